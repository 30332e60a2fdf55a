/*
 * Drives FontPickerDialog through a real AlertDialog. It loads every bundled font and taps the
 * second row. The select listener must then get that typeface, only that row shows its preview,
 * and the positive button reads it back through getSelectedTypeface.
 */
package app.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.config.StickerCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FontPickerDialogTest {
    @Test
    public void aTappedFontIsReportedAndKeptAsTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As the editors load it: the font files under assets/fonts, named without the extension.
        List<String> names = new ArrayList<>();
        List<Typeface> typefaces = new ArrayList<>();
        for (String file : StickerCatalog.listFontNames()) {
            // Cuts at the last dot, so NotoMono-Regular.ttf becomes NotoMono-Regular.
            names.add(file.substring(0, file.lastIndexOf('.')));
            typefaces.add(Typeface.createFromAsset(activity.getAssets(), "fonts/" + file));
        }
        List<Typeface> reported = new ArrayList<>();
        Typeface[] applied = new Typeface[1];
        FontPickerDialog picker = new FontPickerDialog(activity);
        // The setters return the picker so they chain; the positive handler reads
        // getSelectedTypeface when clicked, after the row tap.
        picker.setFonts(names, typefaces)
                .setOnFontSelectListener(reported::add)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> applied[0] = picker.getSelectedTypeface());
        AlertDialog dialog = picker.create();
        dialog.show();
        // Draining the looper lets the RecyclerView lay out its rows, so view holders exist for
        // positions 0 and 1.
        shadowOf(getMainLooper()).idle();

        picker.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        // Exactly one report, carrying the typeface at position 1.
        assertEquals(List.of(typefaces.get(1)), reported);
        // The unselected row hides its preview as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ((FontPickerDialog.FontItemHolder) picker.recyclerView.findViewHolderForAdapterPosition(0)).previewView.getVisibility());
        assertEquals(View.VISIBLE, ((FontPickerDialog.FontItemHolder) picker.recyclerView.findViewHolderForAdapterPosition(1)).previewView.getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // assertSame: the selection is the very Typeface instance that was passed in.
        assertSame(typefaces.get(1), applied[0]);
    }
}
