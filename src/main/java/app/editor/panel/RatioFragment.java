/*
 * Offers a row of aspect-ratio options and reports the picked one to the host activity as a width
 * and height pair, or as a reset when the original option is tapped. The chosen option is colored
 * red and the rest white. selectedIndex records the choice as a numeric code so a rebuilt view can
 * highlight it again through highlightSelected. The showFull flag, set through newInstance and
 * kept across saved state, decides whether the original option is shown.
 */
package app.editor.panel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;

public class RatioFragment extends BaseEditorFragment  {
    /**
     * Shared key for the argument bundle and the saved-state bundle.
     */
    private static final String SHOW_FULL_KEY = "show_full";
    /**
     * True unless newInstance(false) was used; false hides the original option.
     */
    private boolean showFull = true;
    /**
     * Null when the host does not implement RatioListener; taps then only change the highlight.
     */
    private RatioListener listener;

    /**
     * Scrolled by onRatioClick so the tapped option ends up centered.
     */
    public HorizontalScrollView scrollView;
    public TextView ratioOriginal;
    public TextView ratio1To1;
    public TextView ratio3To4;
    public TextView ratio4To5;
    public TextView ratio4To3;
    public TextView ratio5To4;
    public TextView ratio2To3;
    public TextView ratio3To2;
    public TextView ratio9To16;
    public TextView ratio16To9;
    public TextView ratio1To2;
    public TextView ratio2To1;

    /**
     * Code of the highlighted option: 0 original, 1 for 1:1, 2 for 4:5, 3 for 5:4, 4 for 3:4, 5
     * for 4:3, 6 for 2:3, 7 for 3:2, 8 for 9:16, 9 for 16:9, 10 for 1:2, 11 for 2:1.
     * highlightSelected, onRatioClick and setSelectedIndex share these codes.
     */
    private int selectedIndex = 0;

    public RatioFragment() {

    }

    /**
     * Applies selectedIndex to freshly bound views; a code outside 0 to 11 leaves the original
     * option as the one colored red.
     */
    private void highlightSelected() {
        // With showFull false the original option is hidden each time the view is built.
        if (!showFull) {
            ratioOriginal.setVisibility(View.GONE);
        }
        TextView textView = ratioOriginal;

        switch (selectedIndex) {
            case 0:
                textView = ratioOriginal;
                break;
            case 1:
                textView = ratio1To1;
                break;
            case 2:
                textView = ratio4To5;
                break;
            case 3:
                textView = ratio5To4;
                break;
            case 4:
                textView = ratio3To4;
                break;
            case 5:
                textView = ratio4To3;
                break;
            case 6:
                textView = ratio2To3;
                break;
            case 7:
                textView = ratio3To2;
                break;
            case 8:
                textView = ratio9To16;
                break;
            case 9:
                textView = ratio16To9;
                break;
            case 10:
                textView = ratio1To2;
                break;
            case 11:
                textView = ratio2To1;
                break;
        }
        textView.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
    }

    /**
     * Must run before bindListeners, highlightSelected or any tap, since all of them read these
     * fields.
     */
    private void bindViews(View view) {
        scrollView = view.findViewById(AppResources.id.ratioScrollView);
        ratioOriginal = view.findViewById(AppResources.id.ratioOriginal);
        ratio1To1 = view.findViewById(AppResources.id.ratio1To1);
        ratio4To5 = view.findViewById(AppResources.id.ratio4To5);
        ratio5To4 = view.findViewById(AppResources.id.ratio5To4);
        ratio3To4 = view.findViewById(AppResources.id.ratio3To4);
        ratio4To3 = view.findViewById(AppResources.id.ratio4To3);
        ratio2To3 = view.findViewById(AppResources.id.ratio2To3);
        ratio3To2 = view.findViewById(AppResources.id.ratio3To2);
        ratio9To16 = view.findViewById(AppResources.id.ratio9To16);
        ratio16To9 = view.findViewById(AppResources.id.ratio16To9);
        ratio1To2 = view.findViewById(AppResources.id.ratio1To2);
        ratio2To1 = view.findViewById(AppResources.id.ratio2To1);
    }
    /**
     * Adapts resetSelection to the click-listener signature for the original option.
     */
    private void onResetClick(View view) {
        resetSelection();
    }

    public static RatioFragment newInstance() {
        return new RatioFragment();
    }

    /**
     * Puts showFull in the arguments because the framework recreates fragments through the
     * no-argument constructor and restores only their arguments and state.
     */
    public static RatioFragment newInstance(boolean showFull) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_FULL_KEY, showFull);
        RatioFragment fragment = new RatioFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The original option goes through resetSelection; every other option shares onRatioClick,
     * which tells them apart by view id.
     */
    private void bindListeners() {
        ratioOriginal.setOnClickListener(this::onResetClick);
        ratio1To1.setOnClickListener(this::onRatioClick);
        ratio4To5.setOnClickListener(this::onRatioClick);
        ratio5To4.setOnClickListener(this::onRatioClick);
        ratio3To4.setOnClickListener(this::onRatioClick);
        ratio4To3.setOnClickListener(this::onRatioClick);
        ratio2To3.setOnClickListener(this::onRatioClick);
        ratio3To2.setOnClickListener(this::onRatioClick);
        ratio9To16.setOnClickListener(this::onRatioClick);
        ratio16To9.setOnClickListener(this::onRatioClick);
        ratio1To2.setOnClickListener(this::onRatioClick);
        ratio2To1.setOnClickListener(this::onRatioClick);
    }


    /**
     * Every option, original included, turns white before one is colored red, so at most one stays
     * highlighted.
     */
    private void clearHighlights() {
        ratioOriginal.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio1To1.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio4To5.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio5To4.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio3To4.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio4To3.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio2To3.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio3To2.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio9To16.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio16To9.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio1To2.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio2To1.setTextColor(getContext().getResources().getColor(android.R.color.white));
    }

    /**
     * Callable by the host while the view is bound, as it touches ratioOriginal; unlike
     * onRatioClick, it sets code 0 even when no listener is present.
     */
    public void resetSelection() {
        clearHighlights();
        ratioOriginal.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        if (listener != null) {
            listener.onResetRatio();
        }
        selectedIndex = 0;
    }

    public void onRatioClick(View view) {
        // Centers the tapped option: its left edge minus half the scroll view's width plus half
        // its own width; left 400, scroll width 600 and option width 100 give 400 - 300 + 50 =
        // 150.
        int scrollPos = view.getLeft() - (scrollView.getWidth() / 2) + (view.getWidth() / 2);
        scrollView.smoothScrollTo(scrollPos, 0);

        clearHighlights();

        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        }

        // Without a listener the highlight moves but selectedIndex does not, so a rebuilt view
        // shows the earlier choice.
        if (listener == null) {
            return;
        }
        // The branch order differs from the code order, so each branch sets its code explicitly;
        // 4:3 sends (4, 3) and stores code 5. An id matching no branch sends nothing and keeps the
        // old code.
        int id = view.getId();
        if (id == AppResources.id.ratio1To1) {
            listener.onRatioSelected(1, 1);
            selectedIndex = 1;
        } else if (id == AppResources.id.ratio4To5) {
            listener.onRatioSelected(4, 5);
            selectedIndex = 2;
        } else if (id == AppResources.id.ratio5To4) {
            listener.onRatioSelected(5, 4);
            selectedIndex = 3;
        } else if (id == AppResources.id.ratio4To3) {
            listener.onRatioSelected(4, 3);
            selectedIndex = 5;
        } else if (id == AppResources.id.ratio3To4) {
            listener.onRatioSelected(3, 4);
            selectedIndex = 4;
        } else  if (id == AppResources.id.ratio9To16) {
            listener.onRatioSelected(9, 16);
            selectedIndex = 8;
        } else if (id == AppResources.id.ratio16To9) {
            listener.onRatioSelected(16, 9);
            selectedIndex = 9;
        } else if (id  == AppResources.id.ratio2To3) {
            listener.onRatioSelected(2, 3);
            selectedIndex = 6;
        } else if (id == AppResources.id.ratio3To2){
            listener.onRatioSelected(3, 2);
            selectedIndex = 7;
        } else if (id == AppResources.id.ratio1To2) {
            listener.onRatioSelected(1, 2);
            selectedIndex = 10;
        } else if (id == AppResources.id.ratio2To1) {
            listener.onRatioSelected(2, 1);
            selectedIndex = 11;
        }
    }

    /**
     * onRatioSelected receives the width part as x and the height part as y, so 16:9 arrives as
     * (16, 9); onResetRatio stands for the original option.
     */
    public interface RatioListener {
        void onRatioSelected(int x, int y);
        void onResetRatio();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RatioListener) {
            listener = (RatioListener) context;
        }
    }

    /**
     * Arguments are read here, before onViewCreated clears them. Cleared arguments keep the value
     * already held, and a fragment recreated from saved state takes the one saved below.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showFull = getArguments().getBoolean(SHOW_FULL_KEY, showFull);
        }
        if (savedInstanceState != null) {
            showFull = savedInstanceState.getBoolean(SHOW_FULL_KEY, showFull);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once arguments are cleared after view creation, this saved copy is the only record of
        // the flag for a later recreation.
        outState.putBoolean(SHOW_FULL_KEY, showFull);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.layout.fragmentRatio, container, false);
        bindViews(root);
        // Listeners and the highlight both read the fields bindViews just set, so this order must
        // be kept.
        bindListeners();
        highlightSelected();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once cleared, a later read of SHOW_FULL_KEY finds no key; onCreate then keeps showFull.
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    /**
     * Only stores the code, expected in 0 to 11; it takes effect at the next view creation through
     * highlightSelected and neither recolors the current views nor notifies the listener.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
