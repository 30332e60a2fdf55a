/*
 * Edits one text item through an input field and buttons for text color, background color, font,
 * bold, italic, underline, strike-through and three alignments. The TextInfo arrives as a
 * parcelable argument, is read back from saved state on recreation, and is painted onto the
 * buttons when the view is created, with the accent color marking active styles. The style toggles
 * change the TextInfo's paint flags or italic value here and then notify the host. Color, font and
 * add requests go only to the host, which sends picked colors back through setTextColor and
 * setBgColor.
 */
package app.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;

import com.solvenor.catcamera.photoeditor.TextInfo;

import java.util.Objects;

// Editor panel for a text item: content, colors, font, style flags and alignment.
public class TextFragment extends BaseEditorFragment {

    // ── Callback interface ────────────────────────────────────────────────────
    public interface TextListener {
        /**
         * The setText in applyTextInfo does not reach this, because the watcher is attached after
         * it.
         */
        void onTextChanged(String text);

        void onStrikeThroughToggled();

        void onAlignmentChanged(Layout.Alignment alignment);

        /**
         * Only a request; the chosen color comes back through setTextColor.
         */
        void onRequestTextColor();

        /**
         * Only a request; the chosen color comes back through setBgColor.
         */
        void onRequestBgColor();

        void onRequestFont();

        void onItalicToggled();

        void onUnderlineToggled();

        /**
         * Sent after the bold bit has already been flipped in this fragment's TextInfo.
         */
        void onBoldChanged();

        void onAddTextRequested();
    }

    /**
     * Stays null when the host does not implement TextListener, and every host notification is
     * then skipped.
     */
    private TextListener listener;
    private static final String KEY_TEXT_INFO = "text_key";

    /**
     * Read in onCreate. The toggles and color setters use it without a null check, so they need a
     * TextInfo to have been passed in.
     */
    private TextInfo textInfo;

    public ImageView btnAddText;
    public ImageView btnTextColor;
    public ImageView btnBgColor;
    public ImageView btnFont;
    public ImageView btnBold;
    public ImageView btnItalic;
    public ImageView btnUnderline;
    public ImageView btnStrikeThrough;
    public ImageView btnAlignStart;
    public ImageView btnAlignCenter;
    public ImageView btnAlignEnd;
    public EditText inputText;

    public static TextFragment newInstance(TextInfo textInfo) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_TEXT_INFO, textInfo);
        TextFragment f = new TextFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Applies textInfo state to all views.
     */
    private void applyTextInfo() {
        // With no TextInfo, the views keep their layout state and no text watcher is attached.
        if (null == textInfo) return;

        inputText.setText(textInfo.getText());
        btnTextColor.setColorFilter(textInfo.getTextColor());
        btnBgColor.setColorFilter(textInfo.getBackgroundColor());

        Layout.Alignment align = textInfo.getAlignment();
        // A missing alignment is shown as centered.
        if (null == align) align = Layout.Alignment.ALIGN_CENTER;
        // Only active states are tinted with the accent color here; inactive buttons keep the look
        // the layout gives them.
        int accentColor = Objects.requireNonNull(getContext()).getResources().getColor(AppResources.ColorIds.ACCENT);
        switch (align) {
            case ALIGN_NORMAL:
                btnAlignStart.setColorFilter(accentColor);
                break;
            case ALIGN_CENTER:
                btnAlignCenter.setColorFilter(accentColor);
                break;
            case ALIGN_OPPOSITE:
                btnAlignEnd.setColorFilter(accentColor);
                break;
        }
        if (textInfo.isItalic())
            btnItalic.setColorFilter(accentColor);
        // Bold, underline and strike-through are bits of one paint flag. For example, a flag
        // holding FAKE_BOLD and UNDERLINE lights those two buttons but not strike-through. Italic
        // is read separately.
        if ((textInfo.getTextFlag() & Paint.FAKE_BOLD_TEXT_FLAG) != 0) btnBold.setColorFilter(accentColor);
        if ((textInfo.getTextFlag() & Paint.UNDERLINE_TEXT_FLAG) != 0)
            btnUnderline.setColorFilter(accentColor);
        if ((textInfo.getTextFlag() & Paint.STRIKE_THRU_TEXT_FLAG) != 0)
            btnStrikeThrough.setColorFilter(accentColor);

        // Forward text edits to the listener
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != listener) listener.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void bindClickListeners() {
        // Each button goes through a private handler to the matching public method, so the host
        // can call those methods directly with the same effect.
        btnAddText.setOnClickListener(this::onAddTextClicked);
        btnTextColor.setOnClickListener(this::onTextColorClicked);
        btnBgColor.setOnClickListener(this::onBgColorClicked);
        btnFont.setOnClickListener(this::onFontClicked);
        btnBold.setOnClickListener(this::onBoldClicked);
        btnItalic.setOnClickListener(this::onItalicClicked);
        btnUnderline.setOnClickListener(this::onUnderlineClicked);
        btnStrikeThrough.setOnClickListener(this::onStrikeThroughClicked);
        btnAlignStart.setOnClickListener(this::onAlignStartClicked);
        btnAlignCenter.setOnClickListener(this::onAlignCenterClicked);
        btnAlignEnd.setOnClickListener(this::onAlignEndClicked);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TextListener)
            listener = (TextListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            // Replaced just below when saved state exists.
            textInfo = getArguments().getParcelable(KEY_TEXT_INFO);
        }
        // Recreated from saved state, the arguments are cleared; the TextInfo saved below is used.
        if (null != savedInstanceState) textInfo = savedInstanceState.getParcelable(KEY_TEXT_INFO);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the TextInfo together with the toggles' changes, and onCreate reads it back in
        // place of the arguments.
        outState.putParcelable(KEY_TEXT_INFO, textInfo);
    }

    private void bindViews(View root) {
        btnAddText = root.findViewById(AppResources.ViewIds.BTN_BACK);
        btnTextColor = root.findViewById(AppResources.ViewIds.BTN_TEXT_COLOR);
        btnBgColor = root.findViewById(AppResources.ViewIds.BTN_BG_COLOR);
        btnFont = root.findViewById(AppResources.ViewIds.BTN_FONT);
        // The style buttons' ids differ from what each toggles (see fragment_text.xml).
        btnBold = root.findViewById(AppResources.ViewIds.BTN_ITALIC);
        btnItalic = root.findViewById(AppResources.ViewIds.BTN_BACKGROUND);
        btnUnderline = root.findViewById(AppResources.ViewIds.BTN_BOLD);
        btnStrikeThrough = root.findViewById(AppResources.ViewIds.BTN_UNDERLINE);
        btnAlignStart = root.findViewById(AppResources.ViewIds.BTN_ALIGN_START);
        btnAlignCenter = root.findViewById(AppResources.ViewIds.BTN_ALIGN_CENTER);
        btnAlignEnd = root.findViewById(AppResources.ViewIds.BTN_ALIGN_END);
        inputText = root.findViewById(AppResources.ViewIds.INPUT_TEXT);
    }

    @Override
    public @Nullable View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle sis) {

        // Views are bound and filled here, in onCreateView, before onViewCreated clears the
        // arguments.
        View root = inflater.inflate(AppResources.LayoutIds.FRAGMENT_TEXT, container, false);
        bindViews(root);
        bindClickListeners();
        applyTextInfo();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle sis) {
        // The TextInfo is already held in the field. A fragment recreated from saved state reads
        // it from the state that onSaveInstanceState wrote.
        super.onViewCreated(view, sis);
        // Clear arguments once the views are set up.
        if (null != getArguments()) getArguments().clear();
    }

    // ── Click handlers ────────────────────────────────────────────────────────
    private void onAddTextClicked(View v) {
        addText();
    }

    private void onTextColorClicked(View v) {
        openTextColorPicker();
    }

    private void onBgColorClicked(View v) {
        openBgColorPicker();
    }

    private void onFontClicked(View v) {
        openFontPicker();
    }

    private void onBoldClicked(View v) {
        toggleBold();
    }

    private void onItalicClicked(View v) {
        toggleItalic();
    }

    private void onUnderlineClicked(View v) {
        toggleUnderline();
    }

    private void onStrikeThroughClicked(View v) {
        toggleStrikeThrough();
    }

    private void onAlignStartClicked(View v) {
        alignStart();
    }

    private void onAlignCenterClicked(View v) {
        alignCenter();
    }

    private void onAlignEndClicked(View v) {
        alignEnd();
    }

    public void addText() {
        if (null != listener) listener.onAddTextRequested();
    }

    public void alignCenter() {
        // Each alignment method tints its own button with the accent color and the other two
        // white, so exactly one alignment button stands out. The TextInfo is not changed here; the
        // new alignment is only reported to the host.
        int accentColor = getContext().getResources().getColor(AppResources.ColorIds.ACCENT);
        btnAlignCenter.setColorFilter(accentColor);
        btnAlignStart.setColorFilter(Color.WHITE);
        btnAlignEnd.setColorFilter(Color.WHITE);
        if (null != listener) listener.onAlignmentChanged(Layout.Alignment.ALIGN_CENTER);
    }

    public void alignStart() {
        int accentColor = getContext().getResources().getColor(AppResources.ColorIds.ACCENT);
        btnAlignStart.setColorFilter(accentColor);
        btnAlignCenter.setColorFilter(Color.WHITE);
        btnAlignEnd.setColorFilter(Color.WHITE);
        if (null != listener) listener.onAlignmentChanged(Layout.Alignment.ALIGN_NORMAL);
    }

    public void alignEnd() {
        int accentColor = getContext().getResources().getColor(AppResources.ColorIds.ACCENT);
        btnAlignEnd.setColorFilter(accentColor);
        btnAlignStart.setColorFilter(Color.WHITE);
        btnAlignCenter.setColorFilter(Color.WHITE);
        if (null != listener) listener.onAlignmentChanged(Layout.Alignment.ALIGN_OPPOSITE);
    }

    public void openTextColorPicker() {
        if (null != listener) listener.onRequestTextColor();
    }

    public void toggleBold() {
        // XOR flips only the bold bit. For example, a flag holding UNDERLINE becomes UNDERLINE
        // plus FAKE_BOLD and nowBold is true; a second call clears that bit again and keeps
        // UNDERLINE.
        int newFlag = textInfo.getTextFlag() ^ Paint.FAKE_BOLD_TEXT_FLAG;
        boolean nowBold = (newFlag & Paint.FAKE_BOLD_TEXT_FLAG) != 0;
        textInfo.setTextFlag(newFlag);
        btnBold.setColorFilter(nowBold
                ? getResources().getColor(AppResources.ColorIds.ACCENT) : Color.WHITE);
        if (null != listener) listener.onBoldChanged();
    }

    public void toggleStrikeThrough() {
        // Same XOR toggle, applied to the strike-through bit.
        int newFlag = textInfo.getTextFlag() ^ Paint.STRIKE_THRU_TEXT_FLAG;
        boolean nowStrikeThrough = (newFlag & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
        textInfo.setTextFlag(newFlag);
        btnStrikeThrough.setColorFilter(nowStrikeThrough
                ? getResources().getColor(AppResources.ColorIds.ACCENT) : Color.WHITE);
        if (null != listener) listener.onStrikeThroughToggled();
    }

    public void toggleItalic() {
        // Italic is a separate boolean, not a paint flag, so it is simply negated.
        boolean newVal = !textInfo.isItalic();
        textInfo.setItalic(newVal);
        btnItalic.setColorFilter(newVal
                ? getResources().getColor(AppResources.ColorIds.ACCENT) : Color.WHITE);
        if (null != listener) listener.onItalicToggled();
    }

    public void openBgColorPicker() {
        if (null != listener) listener.onRequestBgColor();
    }

    public void toggleUnderline() {
        // Same XOR toggle, applied to the underline bit.
        int newFlag = textInfo.getTextFlag() ^ Paint.UNDERLINE_TEXT_FLAG;
        boolean nowUnderline = (newFlag & Paint.UNDERLINE_TEXT_FLAG) != 0;
        textInfo.setTextFlag(newFlag);
        btnUnderline.setColorFilter(nowUnderline
                ? getResources().getColor(AppResources.ColorIds.ACCENT) : Color.WHITE);
        if (null != listener) listener.onUnderlineToggled();
    }

    public void openFontPicker() {
        if (null != listener) listener.onRequestFont();
    }

    public void setTextColor(int color) {
        // Does nothing unless the fragment is added. Otherwise the color is stored in the TextInfo
        // and shown as the button's tint.
        if (!isAdded()) return;
        textInfo.setTextColor(color);
        btnTextColor.setColorFilter(color);
    }

    public void setBgColor(int color) {
        // Same steps as setTextColor, applied to the background color.
        if (!isAdded()) return;
        textInfo.setBackgroundColor(color);
        btnBgColor.setColorFilter(color);
    }
}
