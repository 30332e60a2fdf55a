/*
 * Shows a horizontal strip of sticker categories above a five-column grid with the selected
 * category's icons, plus an alpha slider row that can take the grid's place. In onViewCreated the
 * type argument picks one of three loaders. Each loader runs on a new thread, builds a category
 * list from preference JSON (and, for plain stickers, built-in cat and dog face categories), and
 * attaches a drawable to each parsed category from a typed array. It then posts the list to the UI
 * thread, which fills both adapters and shows the first category's icons. Icon taps and slider
 * moves reach the host activity through StickerListener, which is set only when the activity
 * implements it.
 */
package app.editor;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.core.content.ContextCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;
import app.config.AppPrefs;
import app.config.StickerCatalog;
import sticker.adapter.StickerAdapter;
import sticker.adapter.StickerCategoryAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel listing sticker categories and their icons, with an alpha slider.
 */
public class StickerFragment extends BaseEditorFragment
        implements StickerCategoryAdapter.OnCategoryClickListener,
        StickerAdapter.OnStickerClickListener {

    // ── Constants ────────────────────────────────────────────────────────────

    /** Argument key for the sticker type passed to newInstance() */
    private static final String KEY_STICKER_TYPE = "sticker_type";

    /**
     * Values for the type argument. loadByStickerType maps each one to a loader.
     */
    public static final int TYPE_STICKERS = 0;
    public static final int TYPE_MAN_MAKEUP = 1;
    public static final int TYPE_WOMEN_MAKEUP = 2;

    // ── Listener interface ────────────────────────────────────────────────────

    /**
     * Implemented by the host activity.
     */
    public interface StickerListener {
        /** An icon was picked from the icon list */
        void onIconSelected(StickerIcon icon);
        /** The alpha slider changed */
        void onAlphaChanged(int value);
    }

    // ── Listener fields ───────────────────────────────────────────────────────

    private StickerListener stickerListener;

    // ── Adapters ─────────────────────────────────────────────────────────────

    private StickerCategoryAdapter categoryAdapter;
    /**
     * Holds the icons of one category at a time. A loader fills it first with category 0, and
     * onCategoryClick replaces it later.
     */
    private StickerAdapter         iconAdapter;

    // ── UI flags ─────────────────────────────────────────────────────────────

    /**
     * setIconAlpha() may be called before onViewCreated → the value is kept and applied later.
     */
    private boolean hasPendingShow = false;
    /**
     * Meaningful only while hasPendingShow is true.
     */
    private int     pendingAlpha;
    /**
     * Set true near the end of onViewCreated and false in onDestroyView. setIconAlpha checks it to
     * decide whether to touch the views or store the value.
     */
    private boolean isViewReady    = false;

    // ── View binding ──────────────────────────────────────────────────────────

    public ConstraintLayout rootLayout;
    /**
     * The public view fields are assigned in bindViews, so they stay null until onViewCreated has
     * run.
     */
    public RecyclerView      categoryList;
    public SeekBar           alphaSeekBar;
    public RecyclerView      iconList;
    public LinearLayout      iconContainer;

    /** Which sticker set to load; read from the arguments */
    private int  stickerType = TYPE_STICKERS;

    // ── Views / visibility toggle ─────────────────────────────────────────────

    private void setIconListVisible(boolean visible) {
        iconList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setIconContainerVisible(boolean visible) {
        iconContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // ── Data loading ──────────────────────────────────────────────────────────

    private void loadStickers()    { new Thread(this::loadStickerData).start(); }
    /**
     * Like loadStickers, this starts a new thread on every call. Results come back through
     * runOnUiThread, so the adapters are only changed on the UI thread.
     */
    private void loadManMakeup()   { new Thread(this::loadManMakeupData).start(); }
    private void loadWomenMakeup() { new Thread(this::loadWomenMakeupData).start(); }

    /**
     * Forwards every progress change to the host, including changes made by setProgress in
     * onViewCreated and setIconAlpha, where fromUser is false. Progress runs from 0 to 255, as set
     * in onViewCreated.
     */
    private SeekBar.OnSeekBarChangeListener alphaListener = new SeekBar.OnSeekBarChangeListener() {
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (null != stickerListener) stickerListener.onAlphaChanged(progress);
        }
        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override public void onStopTrackingTouch(SeekBar seekBar)  {}
    };

    // ── Entry ─────────────────────────────────────────────────────────────────

    private void bindViews(View root) {
        // Each lookup uses an id from AppResources. An id missing from the inflated layout leaves
        // its field null.
        categoryList  = root.findViewById(AppResources.ViewIds.CATEGORY_LIST);
        iconList      = root.findViewById(AppResources.ViewIds.ICON_LIST);
        alphaSeekBar  = root.findViewById(AppResources.ViewIds.ALPHA_SEEK_BAR);
        iconContainer = root.findViewById(AppResources.ViewIds.ICON_CONTAINER);
        rootLayout    = root.findViewById(AppResources.ViewIds.ROOT_LAYOUT);
    }

    // ── Loaders per sticker type (results applied on the UI thread) ───────────

    private void applyStickerCategories(List<StickerCategory> list) {
        // Runs on the UI thread. The list must hold at least one category, because the grid starts
        // with the icons of the category at index 0.
        categoryAdapter.setCategories(list);
        iconAdapter.setStickers(list.get(0).getList());
    }

    /**
     * Runs on a background thread and builds the list in order: cat faces, then dog faces (each
     * only if the catalog returns non-null), then the categories stored as JSON in preferences.
     * Only the stored ones get a drawable here, matched by index. For example, stored category 2
     * takes entry 2 of the typed array, or the fallback drawable when that entry holds no
     * resource.
     */
    private void loadStickerData() {
        // Read once: the fragment may be detached while this runs, and getContext() then gives null.
        Context context = getContext();
        if (null == context) return;
        Gson gson = new Gson();
        List<StickerCategory> list = new ArrayList<>();
        StickerCategory catFaces = StickerCatalog.createCatFaceCategory(context);
        if (null != catFaces) list.add(catFaces);
        StickerCategory dogFaces = StickerCatalog.createDogFaceCategory(context);
        if (null != dogFaces) list.add(dogFaces);
        // With no stored stickers only the built-in categories are posted.
        List<StickerCategory> storedCategories = !AppPrefs.hasSticker() ? new ArrayList<>() : gson.fromJson(AppPrefs.getStickerJson(),
                new TypeToken<List<StickerCategory>>() {}.getType());
        // Indexed in step with storedCategories, not with the full list, so the built-in
        // categories use none of its entries.
        TypedArray imgs = context.getResources().obtainTypedArray(AppResources.ArrayIds.TYPE_ZERO_ICONS);
        try {
            for (int i = 0; i < storedCategories.size(); i++) {
                Drawable dr = ContextCompat.getDrawable(context,
                        imgs.getResourceId(i, AppResources.DrawableIds.FALLBACK));
                storedCategories.get(i).setDrawable(dr);
            }
        } catch (OutOfMemoryError e) { e.printStackTrace(); }
        // Recycled after the loop even when a caught OutOfMemoryError cut it short. Categories
        // after that point then get no drawable from here.
        imgs.recycle();
        // Stored categories follow the built-in ones, so index 0 is the cat face category whenever
        // the catalog returned it.
        list.addAll(storedCategories);
        // The activity is checked because the fragment may have been detached while the thread
        // ran; in that case the built list is dropped.
        if (null != getActivity())
            getActivity().runOnUiThread(() -> applyStickerCategories(list));
    }

    /**
     * Same steps as applyStickerCategories, applied to the man makeup list.
     */
    private void applyManMakeupCategories(List<StickerCategory> list) {
        categoryAdapter.setCategories(list);
        iconAdapter.setStickers(list.get(0).getList());
    }

    /**
     * Returns at once when no JSON is stored, which leaves both adapters untouched. Otherwise each
     * parsed category takes the drawable at its own index in the man makeup typed array, and the
     * list is posted to the UI thread.
     */
    private void loadManMakeupData() {
        if (AppPrefs.getManMakeupJson().isEmpty()) return;
        Context context = getContext();
        if (null == context) return;
        Gson gson = new Gson();
        List<StickerCategory> list = gson.fromJson(AppPrefs.getManMakeupJson(),
                new TypeToken<List<StickerCategory>>() {}.getType());
        TypedArray imgs = context.getResources().obtainTypedArray(AppResources.ArrayIds.TYPE_ONE_ICONS);
        try {
            for (int i = 0; i < list.size(); i++) {
                Drawable dr = ContextCompat.getDrawable(context,
                        imgs.getResourceId(i, AppResources.DrawableIds.FALLBACK));
                list.get(i).setDrawable(dr);
            }
        } catch (OutOfMemoryError e) { e.printStackTrace(); }
        imgs.recycle();
        if (null != getActivity())
            getActivity().runOnUiThread(() -> applyManMakeupCategories(list));
    }

    /**
     * Same steps as applyStickerCategories, applied to the women makeup list.
     */
    private void applyWomenMakeupCategories(List<StickerCategory> list) {
        categoryAdapter.setCategories(list);
        iconAdapter.setStickers(list.get(0).getList());
    }

    /**
     * Mirrors loadManMakeupData, using the women makeup JSON and its typed array.
     */
    private void loadWomenMakeupData() {
        if (AppPrefs.getWomenMakeupJson().isEmpty()) return;
        Context context = getContext();
        if (null == context) return;
        Gson gson = new Gson();
        List<StickerCategory> list = gson.fromJson(AppPrefs.getWomenMakeupJson(),
                new TypeToken<List<StickerCategory>>() {}.getType());
        TypedArray imgs = context.getResources().obtainTypedArray(AppResources.ArrayIds.TYPE_TWO_ICONS);
        try {
            for (int i = 0; i < list.size(); i++) {
                Drawable dr = ContextCompat.getDrawable(context,
                        imgs.getResourceId(i, AppResources.DrawableIds.FALLBACK));
                list.get(i).setDrawable(dr);
            }
        } catch (OutOfMemoryError e) { e.printStackTrace(); }
        imgs.recycle();
        if (null != getActivity())
            getActivity().runOnUiThread(() -> applyWomenMakeupCategories(list));
    }

    // ── Dispatch by type ──────────────────────────────────────────────────────

    private void loadByStickerType() {
        // A type outside the three constants matches no case, so nothing is loaded.
        switch (stickerType) {
            case TYPE_MAN_MAKEUP:   loadManMakeup();   break;
            case TYPE_WOMEN_MAKEUP: loadWomenMakeup(); break;
            case TYPE_STICKERS:     loadStickers();    break;
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public static StickerFragment newInstance(int type) {
        // The type travels in the arguments, which the framework keeps when it recreates the
        // fragment, and onCreate reads it back.
        Bundle args = new Bundle();
        args.putInt(KEY_STICKER_TYPE, type);
        StickerFragment f = new StickerFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Shows the alpha slider with the given value, or keeps it until the view exists.
     */
    public void setIconAlpha(int alpha) {
        // Before onViewCreated, or after onDestroyView, only the latest value is kept; a second
        // early call overwrites the first.
        if (!isViewReady) {
            hasPendingShow = true;
            pendingAlpha   = alpha;
            return;
        }
        // Shows the slider row in place of the icon grid; onCategoryClick() switches back.
        setIconContainerVisible(true);
        setIconListVisible(false);
        // When the value differs from the current progress, this also fires alphaListener, so the
        // host receives onAlphaChanged with it.
        alphaSeekBar.setProgress(alpha);
    }

    // ── Category / icon interaction ───────────────────────────────────────────

    @Override
    public void onStickerClick(int position) {
        if (null == stickerListener) return;
        stickerListener.onIconSelected(iconAdapter.getStickerOrNull(position));
    }

    @Override
    public void onCategoryClick(int position) {
        // Switches from the slider row back to the icon grid, then shows the tapped category's
        // icons.
        setIconListVisible(true);
        setIconContainerVisible(false);
        iconAdapter.setStickers(categoryAdapter.getCategory(position).getList());
        iconAdapter.notifyDataSetChanged();
    }

    /**
     * Brings the icon grid back in place of the slider row, as the panel opens.
     */
    public void clearSelection() {
        // Uses the same visibility pair as onCategoryClick but leaves the shown icons unchanged.
        setIconListVisible(true);
        setIconContainerVisible(false);
    }

    /**
     * Hides the icon list and the slider row.
     */
    public void hideIconPanel() {
        // Sets both views GONE directly. The fields are null until onViewCreated has bound them.
        iconList.setVisibility(View.GONE);
        iconContainer.setVisibility(View.GONE);
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement StickerListener, the field stays null and icon taps and
        // slider changes are ignored.
        if (context instanceof StickerListener)
            stickerListener  = (StickerListener)  context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != getArguments()) {
            // Without arguments, stickerType keeps TYPE_STICKERS.
            stickerType = getArguments().getInt(KEY_STICKER_TYPE);
        }

        // The adapters are created once per fragment, not per view, so a rebuilt view attaches the
        // same instances.
        categoryAdapter = new StickerCategoryAdapter(getContext());
        iconAdapter     = new StickerAdapter(getContext());
        categoryAdapter.notifyDataSetChanged();
        categoryAdapter.setOnCategoryClickListener(this);
        iconAdapter.setOnStickerClickListener(this);
    }

    // ── Views ─────────────────────────────────────────────────────────────────

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.FRAGMENT_STICKER, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, setIconAlpha calls are stored as pending until the next onViewCreated.
        isViewReady   = false;
    }

    /**
     * Binds views, wires listeners, then loads data based on stickerType argument.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);

        // Category list
        LinearLayoutManager mgr1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(mgr1);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setAdapter(categoryAdapter);

        // Icon list
        GridLayoutManager mgr2 = new GridLayoutManager(getContext(), 5);
        iconList.setLayoutManager(mgr2);
        iconList.setItemAnimator(new DefaultItemAnimator());
        iconList.setAdapter(iconAdapter);

        // Alpha slider
        alphaSeekBar.setMax(255);
        // The listener is attached after this call, so this starting value of 255 is not reported
        // to the host.
        alphaSeekBar.setProgress(255);
        alphaSeekBar.setOnSeekBarChangeListener(alphaListener);

        // Default: hide icon container
        iconContainer.setVisibility(View.GONE);

        // Set before the pending check, so setIconAlpha calls from now on act on the views
        // directly.
        isViewReady = true;

        // Apply pending alpha set before view was ready
        if (hasPendingShow) {
            // Unlike setIconAlpha, this shows the slider row without hiding the icon grid. Its
            // setProgress reports to the host when pendingAlpha differs from 255.
            hasPendingShow = false;
            setIconContainerVisible(true);
            alphaSeekBar.setProgress(pendingAlpha);
        }

        // Loading starts after both adapters are attached, so the posted results land in lists
        // that are already on screen.
        loadByStickerType();
    }
}
