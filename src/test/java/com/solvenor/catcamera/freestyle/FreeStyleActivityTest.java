package com.solvenor.catcamera.freestyle;

import static com.solvenor.catcamera.collage.ScreenTestSupport.click;
import static com.solvenor.catcamera.collage.ScreenTestSupport.images;
import static com.solvenor.catcamera.collage.ScreenTestSupport.tap;
import static com.solvenor.catcamera.collage.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Pair;

import app.config.PointLayout;
import app.editor.panel.ToolsFragment;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.prineto.android.collageviews.CardView;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FreeStyleActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opened as the hubs open it: the picked images in list_image; waits for the cards. */
    private FreeStyleActivity open(ArrayList<Image> picked) throws Exception {
        Intent intent = new Intent(context, FreeStyleActivity.class).putParcelableArrayListExtra("list_image", picked);
        FreeStyleActivity activity = Robolectric.buildActivity(FreeStyleActivity.class, intent).setup().get();
        waitFor(() -> activity.collageView.getCount() == picked.size()
                && activity.collageView.getChildAt(0).getWidth() > 0);
        return activity;
    }

    private FreeStyleActivity open(int count) throws Exception {
        return open(images(context, count, Color.BLUE));
    }

    @Test
    public void opensWithOneCardPerImageCentredOnItsPoint() throws Exception {
        FreeStyleActivity activity = open(3);
        List<Pair<Float, Float>> points = PointLayout.createPointsForCount(3);
        for (int i = 0; i < 3; i++) {
            CardView card = (CardView) activity.collageView.getChildAt(i);
            assertEquals(points.get(i).first * activity.collageView.getWidth(), card.getLeft() + card.getWidth() / 2f, 1f);
            assertEquals(points.get(i).second * activity.collageView.getHeight(), card.getTop() + card.getHeight() / 2f, 1f);
        }
    }

    @Test
    public void aTapSelectsACardAndItsRemoveButtonRemovesIt() throws Exception {
        ArrayList<Image> picked = images(context, 3, Color.BLUE);
        FreeStyleActivity activity = open(picked);
        CardView card = (CardView) activity.collageView.getChildAt(1);

        tap(card, card.getWidth() * 0.75f, card.getHeight() * 0.75f);
        assertEquals(1, activity.collageView.getSelectedPosition());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ToolsFragment);

        // Drawn selected, the card shows the red remove button in its top-left corner.
        card.draw(new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(card, 20, 20);
        assertEquals(2, activity.collageView.getCount());
        assertEquals(-1, activity.collageView.getSelectedPosition());

        // The card now second is the third picture: its tools work on that picture's file.
        CardView third = (CardView) activity.collageView.getChildAt(1);
        tap(third, third.getWidth() * 0.75f, third.getHeight() * 0.75f);
        click(((ToolsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .toolsView.cropTool);
        assertEquals(picked.get(2).path, shadowOf(activity).getNextStartedActivity().getStringExtra("image_path"));
    }

    @Test
    public void addMoreAsksThePickerForWhatIsLeftOfNineAndAddsThePickedCards() throws Exception {
        FreeStyleActivity activity = open(3);

        click(activity.toolsView.addMoreTool);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("type", -1));
        assertEquals(6, pick.getIntExtra("limit", -1));

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("images", images(context, 2, Color.GREEN)));
        waitFor(() -> activity.collageView.getCount() == 5);
    }

    @Test
    public void savingOpensTheShareScreenWithTheSavedImage() throws Exception {
        FreeStyleActivity activity = open(2);

        shadowOf(activity).clickMenuItem(R.id.action_save);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("image_path").length() > 0);
    }
}
