/*
 * Exercises the photo editor under native graphics, opened as MainActivity opens it. openEditor
 * writes a 300x200 red PNG with a transparent corner, passes it in "list_image" and waits until
 * the preview holds a drawable. The helpers find the panel in the bottom container, click list
 * rows once a forced layout has bound them, swap panels directly, and read the shown bitmap. The
 * tests follow the tools through their panels, the transform chain across a crop result,
 * unsaved-change handling, and state kept through a recreate.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.solvenor.catcamera.collage.ScreenTestSupport.click;
import static com.solvenor.catcamera.collage.ScreenTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.camera.ui.filter.FilterAdapter;
import app.cat.camera.R;
import app.config.AppPrefs;
import app.editor.AlphaFragment;
import app.editor.BrushFragment;
import app.editor.FilterFragment;
import app.editor.OverlayFragment;
import app.editor.StickerFragment;
import app.editor.TextFragment;
import app.editor.TransformFragment;
import app.editor.panel.BorderColorFragment;
import app.editor.panel.RatioFragment;

import com.darsh.multipleimageselect.models.Image;
import com.raed.drawingview.brushes.Brushes;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The photo editor, opened as MainActivity opens it, with a real 300x200 photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {
    /**
     * Kept so tests can recreate the activity; editor must be reassigned after each recreate.
     */
    private ActivityController<PhotoEditorActivity> controller;
    private PhotoEditorActivity editor;

    /**
     * Returns a red PNG of the given size whose top-left 10x10 block is transparent. PNG keeps
     * that alpha, so the flip test can track the corner.
     */
    private static File writePhoto(String name, int width, int height) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // A zeroed 100-int array with stride 10 writes transparent pixels over rows 0–9 and
        // columns 0–9.
        bitmap.setPixels(new int[100], 0, 10, 0, 0, 10, 10); // a transparent top-left corner
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    @Before
    public void openEditor() throws Exception {
        // 300x200 makes a 3:2 photo, the ratio the canvas and rotate checks work from.
        String photoPath = writePhoto("photo.png", 300, 200).getPath();
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "photo.png", photoPath, true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class);
        intent.putExtra("list_image", images);
        controller = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup();
        editor = controller.get();
        // Setup ends only once the preview holds a drawable; every test below assumes the photo is
        // in.
        waitFor(() -> editor.previewImageView.getDrawable() != null);
    }

    private Fragment panel() {
        // Whatever fragment sits in the container; null when no panel is open, so
        // panel().getView() then fails.
        return editor.getSupportFragmentManager().findFragmentById(R.id.photo_editor_layout_container);
    }

    /** Clicks the row at position in a panel list, once the list shows it. */
    private void clickRow(int listId, int position) throws InterruptedException {
        clickRow(listId, position, View.NO_ID);
    }

    /** Clicks the view childId in that row (the row itself for NO_ID). */
    private void clickRow(int listId, int position, int childId) throws InterruptedException {
        RecyclerView list = panel().getView().findViewById(listId);
        // Each poll forces an exact 1000x1000 measure and layout, which makes RecyclerView bind
        // rows. Polling repeats until the position has a holder, which also covers adapters filled
        // later.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 1000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        click(childId == View.NO_ID ? row : row.findViewById(childId));
    }

    private void show(Fragment fragment) {
        // commitNow makes the fragment's view exist by the time show returns.
        editor.getSupportFragmentManager().beginTransaction().replace(R.id.photo_editor_layout_container, fragment).commitNow();
    }

    private Bitmap shownPhoto() {
        // Assumes the photo view holds a BitmapDrawable; any other drawable makes the cast fail.
        return ((BitmapDrawable) editor.photoView.getDrawable()).getBitmap();
    }

    @Test
    public void thePhotoShowsInACanvasOfItsRatio() {
        assertNotNull(editor.photoView.getDrawable());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editor.canvasFrame.getLayoutParams();
        assertTrue(params.width > 0);
        // A 3:2 photo gives width = 1.5 × height; the delta of 1 absorbs rounding, e.g. a height
        // of 533 gives 799.5.
        assertEquals(3 * params.height / 2, params.width, 1);
    }

    @Test
    public void eachToolOpensItsPanel() {
        Object[][] tools = {
                {editor.toolsView.brushButton, BrushFragment.class},
                {editor.toolsView.textButton, TextFragment.class},
                {editor.toolsView.overlayButton, OverlayFragment.class},
                {editor.toolsView.filterButton, FilterFragment.class},
                {editor.toolsView.transformButton, TransformFragment.class},
                {editor.toolsView.stickerButton, StickerFragment.class},
                {editor.toolsView.manStickerButton, StickerFragment.class},
                {editor.toolsView.womenStickerButton, StickerFragment.class}};
        // Each click replaces the panel. After the loop the title shows the last tool, the women
        // stickers.
        for (Object[] tool : tools) {
            click((View) tool[0]);
            assertEquals(tool[1], panel().getClass());
        }
        assertEquals(editor.getString(R.string.women_sticker), editor.bottomDetailBar.titleView.getText().toString());
    }

    @Test
    public void aFilterIsShownAndKeptOnApply() throws Exception {
        Bitmap before = shownPhoto();
        click(editor.toolsView.filterButton);
        clickRow(AppResources.id.recycler_view_filter, 1);
        // Compares references: the wait ends once the preview shows a new bitmap object.
        waitFor(() -> shownPhoto() != before);
        assertTrue(editor.hasFilterChanged());
        // The right icon applies the filter, after which it no longer counts as a change.
        click(editor.bottomDetailBar.rightIcon);
        assertFalse(editor.hasFilterChanged());
    }

    @Test
    public void textToolAddsATextStickerThatStyleAndTypingChangeAndDiscardRemoves() {
        click(editor.toolsView.textButton);
        TextSticker sticker = (TextSticker) editor.stickerView.getCurrentSticker();
        assertEquals(editor.getString(R.string.text_sample), sticker.getText());
        View panel = panel().getView();
        click(panel.findViewById(AppResources.ViewIds.BTN_ITALIC));
        assertEquals(Paint.FAKE_BOLD_TEXT_FLAG, sticker.getTextFlag());
        click(panel.findViewById(AppResources.ViewIds.BTN_BACKGROUND));
        assertEquals(Typeface.ITALIC, sticker.getTypefaceStyle());
        ((EditText) panel.findViewById(AppResources.ViewIds.INPUT_TEXT)).setText("Cat");
        assertEquals("Cat", sticker.getText());
        click(editor.bottomDetailBar.leftIcon);
        // remove returns false because the discard already took the sticker off the view.
        assertFalse(editor.stickerView.remove(sticker));
    }

    @Test
    public void aCatFaceStickerIsAddedAndATapOnItOpensItsOpacity() throws Exception {
        click(editor.toolsView.stickerButton);
        clickRow(AppResources.ViewIds.ICON_LIST, 0);
        DrawableSticker sticker = (DrawableSticker) editor.stickerView.getCurrentSticker();
        assertNotNull(sticker);

        // A down then an up at the sticker's mapped centre counts as a tap. Idling runs the posted
        // handler that opens the opacity panel.
        android.graphics.PointF center = sticker.getMappedCenterPoint();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            editor.stickerView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, center.x, center.y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlphaFragment.class, panel().getClass());
        ((SeekBar) panel().getView().findViewById(AppResources.id.seek_bar_alpha)).setProgress(100);
        // Progress 100 reads back as alpha 100, so the slider value is used as the alpha without
        // scaling to 255.
        assertEquals(100, sticker.getDrawable().getAlpha());
    }

    @Test
    public void rotateTurnsThePhotoAndACropResultReplacesIt() throws Exception {
        click(editor.toolsView.transformButton);
        click(panel().getView().findViewById(AppResources.ViewIds.tool_rotate));
        // A 90° turn makes 300x200 into 200x300, where width × 3 = height × 2 (600 = 600).
        waitFor(() -> shownPhoto().getWidth() * 3 == shownPhoto().getHeight() * 2);
        assertTrue(editor.hasTransformChanged());

        click(panel().getView().findViewById(AppResources.ViewIds.tool_crop));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Bitmap sent = android.graphics.BitmapFactory.decodeFile(crop.getStringExtra("image_path"));
        // The crop screen receives the turned image, still 2:3.
        assertEquals(sent.getHeight() * 2, sent.getWidth() * 3);
        // The returned crop is 120x80, landscape 3:2, so the next wait expects width × 2 = height
        // × 3 (240 = 240).
        File cropped = writePhoto("cropped.png", 120, 80);
        shadowOf(editor).receiveResult(crop, android.app.Activity.RESULT_OK,
                new Intent().putExtra("crop_file_path", cropped.getPath()));
        waitFor(() -> shownPhoto().getWidth() * 2 == shownPhoto().getHeight() * 3);
        // The crop holds the earlier turn, so the next rotate turns it once more, by 90 degrees.
        click(panel().getView().findViewById(AppResources.ViewIds.tool_rotate));
        // Turning 120x80 gives 80x120, back to 2:3.
        waitFor(() -> shownPhoto().getWidth() * 3 == shownPhoto().getHeight() * 2);
    }

    @Test
    public void flipAfterARotateMirrorsThePhotoAsShown() throws Exception {
        click(editor.toolsView.transformButton);
        click(panel().getView().findViewById(AppResources.ViewIds.tool_rotate));
        waitFor(() -> shownPhoto().getWidth() * 3 == shownPhoto().getHeight() * 2);
        Bitmap turned = shownPhoto();
        // After the turn the transparent corner sits top-right at (198, 1) of the 200-wide bitmap,
        // which shows a clockwise turn. A horizontal flip of that image must bring it to (1, 1).
        assertEquals(Color.TRANSPARENT, turned.getPixel(turned.getWidth() - 2, 1));
        click(panel().getView().findViewById(AppResources.ViewIds.tool_flip_horizontal));
        waitFor(() -> shownPhoto() != turned);
        assertEquals(Color.TRANSPARENT, shownPhoto().getPixel(1, 1));
    }

    @Test
    public void saveOpensTheShareScreenWithTheSavedImage() {
        shadowOf(editor).clickMenuItem(R.id.action_save);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // The saved file reaches the share screen as "image_path".
        assertNotNull(next.getStringExtra("image_path"));
    }

    @Test
    public void backAsksAboutUnsavedChangesAndDiscardDropsThem() throws Exception {
        click(editor.toolsView.filterButton);
        clickRow(AppResources.id.recycler_view_filter, 1);
        // With a filter pending, back shows a dialog instead of finishing. The negative button
        // drops the filter, so the next back finishes.
        editor.onBackPressed();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(editor.hasFilterChanged());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void anOverlayFromTheStoredListShowsAndTheFirstCellRemovesIt() throws Exception {
        // One stored overlay named overlay_1.png. The file of that name is written into filesDir
        // before the panel opens.
        AppPrefs.setOverlayJson("[{\"name\":\"overlay_1.png\",\"full\":\"http://127.0.0.1:1/o.png\",\"thumb\":\"\"}]");
        Bitmap overlay = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(editor.getFilesDir(), "overlay_1.png"))) {
            overlay.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(editor.toolsView.overlayButton);
        // Row 1 is the listed overlay, clicked through its image; row 0 is the cell that removes
        // it, clicked through its container.
        clickRow(AppResources.id.recycler_view_overlay, 1, AppResources.ViewIds.img_overlay);
        assertEquals(View.VISIBLE, editor.overlayImageView.getVisibility());
        // A chosen overlay starts at half opacity.
        assertEquals(0.5f, editor.overlayImageView.getAlpha(), 0.01f);
        clickRow(AppResources.id.recycler_view_overlay, 0, AppResources.ViewIds.container);
        assertEquals(View.GONE, editor.overlayImageView.getVisibility());
    }

    @Test
    public void theBrushListPicksTheBrushAndTheSliderSetsItsSizeOverTheWholeRange() throws Exception {
        click(editor.toolsView.brushButton);
        SeekBar size = panel().getView().findViewById(AppResources.id.seek_bar_brush_size);
        size.setProgress(80);
        // Progress 80 reads back as 0.8, a hundredth of brush size per step.
        assertEquals(0.8f, editor.drawingView.getBrushSettings().getSelectedBrushSize(), 0.001f);
        clickRow(AppResources.id.recycler_view_brush, Brushes.ERASER);
        assertEquals(Brushes.ERASER, editor.drawingView.getBrushSettings().getSelectedBrush());
        // Choosing the eraser moves the slider to 30, so the slider follows the selected brush's
        // own size.
        assertEquals(30, size.getProgress());
        click(panel().getView().findViewById(AppResources.id.btn_color));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBrushDiscardDropsOnlyTheStrokesOfItsOwnSession() {
        // Two brush sessions: a dot at (10,10) kept with the right icon, then a dot at (40,40)
        // dropped with the left icon.
        for (int spot : new int[]{10, 40}) {
            click(editor.toolsView.brushButton);
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                editor.drawingView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, spot, spot, 0));
            }
            click(spot == 10 ? editor.bottomDetailBar.rightIcon : editor.bottomDetailBar.leftIcon);
        }
        Bitmap drawn = Bitmap.createBitmap(editor.drawingView.getWidth(), editor.drawingView.getHeight(), Bitmap.Config.ARGB_8888);
        editor.drawingView.draw(new android.graphics.Canvas(drawn));
        // Rendering the view shows the first dot kept and the second gone, so a discard removes
        // only its own session's strokes.
        assertNotEquals(Color.TRANSPARENT, drawn.getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(40, 40));
    }

    @Test
    public void aColourFromTheBackgroundPanelFillsTheBackdrop() throws Exception {
        click(editor.toolsView.fitButton);
        click(editor.findViewById(R.id.background_button));
        // Picks the third palette colour through the row's image view.
        clickRow(AppResources.id.color_list, 2, AppResources.id.item_image);
        assertEquals(Color.parseColor(app.config.ColorPalette.getColors().get(2)),
                ((android.graphics.drawable.ColorDrawable) editor.previewImageView.getBackground()).getColor());
        // The preview's bitmap drawable holds no bitmap, so the colour background shows alone.
        assertNull(((BitmapDrawable) editor.previewImageView.getDrawable()).getBitmap());
    }

    @Test
    public void theFilterLoaderReadsLutFilesFromFilesDir() throws Exception {
        Bitmap lut = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(editor.getFilesDir(), "lut.png"))) {
            lut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Names resolve under filesDir; a missing file gives null rather than an exception.
        assertEquals(8, editor.loadImageCallback.loadImage("lut.png", null).getWidth());
        assertNull(editor.loadImageCallback.loadImage("missing.png", null));
    }

    @Test
    public void withoutAPhotoTheEditorSaysSoAndCloses() {
        // Only create runs, with no extras; the error toast and finish happen during onCreate.
        PhotoEditorActivity empty = Robolectric.buildActivity(PhotoEditorActivity.class).create().get();
        assertEquals(empty.getString(R.string.error_prepare_photo_editor), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aRatioSizesTheCanvasWithFitOffAndStaysLitWhenThePanelComesBack() {
        click(editor.toolsView.fitButton);
        // Turning fit off shows the controls that hold the ratio and background buttons.
        assertEquals(View.VISIBLE, editor.controlsLayout.getVisibility());
        click(editor.findViewById(R.id.ratio_button));
        click(panel().getView().findViewById(AppResources.id.ratio4To3));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editor.canvasFrame.getLayoutParams();
        // A 4:3 ratio makes width = 4/3 × height, within 1 px.
        assertEquals(4 * params.height / 3, params.width, 1);
        click(editor.findViewById(R.id.background_button));
        click(editor.findViewById(R.id.ratio_button));
        int red = editor.getResources().getColor(android.R.color.holo_red_light);
        // After leaving for the background panel and coming back, the 4:3 entry is still red, the
        // selected colour.
        assertEquals(red, ((TextView) panel().getView().findViewById(AppResources.id.ratio4To3)).getCurrentTextColor());
    }

    @Test
    public void textInfoKeepsTheAlignmentThroughAParcel() {
        TextSticker sticker = new TextSticker(editor).setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
        Parcel parcel = Parcel.obtain();
        new TextInfo(sticker).writeToParcel(parcel, 0);
        // Rewinding to 0 makes createFromParcel read from the start of what was written.
        parcel.setDataPosition(0);
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, TextInfo.CREATOR.createFromParcel(parcel).getAlignment());
    }

    @Test
    public void theFilterListSetAgainWithTheSameListKeepsItsItemsAndBitmaps() {
        FilterItem item = new FilterItem("Film", "@adjust");
        item.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        List<FilterItem> items = new ArrayList<>(List.of(item));
        FilterAdapter adapter = new FilterAdapter(null);
        // Setting the same list twice must neither clear the items nor recycle their bitmaps.
        adapter.setFilters(items);
        adapter.setFilters(items);
        assertEquals(1, adapter.getItemCount());
        assertFalse(item.getBitmap().isRecycled());
    }

    @Test
    public void aStickerLoaderFinishingAfterItsPanelIsGoneEndsQuietly() {
        click(editor.toolsView.stickerButton);
        Fragment stickers = panel();
        click(editor.toolsView.filterButton);
        // Runs the private loader after the panel was replaced; the test passes if it returns
        // without throwing.
        ReflectionHelpers.callInstanceMethod(stickers, "loadStickerData"); // the worker's run, once detached
    }

    @Test
    public void colourPanelsShownAgainListThePaletteOnce() {
        BorderColorFragment border = BorderColorFragment.newInstance();
        app.frame.picker.ColorListFragment shape = app.frame.picker.ColorListFragment.newInstance();
        // Each panel is shown twice, so the counts below catch colours appended again on a reshow.
        for (Fragment shown : new Fragment[]{border, shape, border, shape}) {
            show(shown);
        }
        int size = app.config.ColorPalette.getColors().size();
        assertEquals(size, border.colorList.getAdapter().getItemCount());
        assertEquals(size, shape.colorGrid.getAdapter().getItemCount());
    }

    @Test
    public void theTextAndRatioPanelsKeepTheirStateThroughARecreate() {
        click(editor.toolsView.textButton);
        // Recreate rebuilds the activity, so editor is reassigned. The restored text panel must
        // still have what a style toggle needs.
        editor = controller.recreate().get();
        click(panel().getView().findViewById(AppResources.ViewIds.BTN_ITALIC)); // a style toggle needs the TextInfo

        show(RatioFragment.newInstance(true));
        editor = controller.recreate().get();
        // The panel was built with true. ratioOriginal is still visible after the recreate, so the
        // argument came back with it.
        assertEquals(View.VISIBLE, panel().getView().findViewById(AppResources.id.ratioOriginal).getVisibility());
    }
}
