/*
 * Robolectric tests for three tool widgets built in code. BottomDetailBar and ItemToolView take
 * their title, icons and colours from attribute sets made with Robolectric.buildAttributeSet,
 * while ImageDetailToolsView gets only a context. Each test reads the child views through
 * package-visible fields or ids to check that the attributes reached them, and checks that clicks
 * on those views reach the matching listener method.
 */
package com.solvenor.catcamera.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.elrelin.neonphotoeffect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bottomDetailBarShowsItsTitleHidesItsActionsAsSetAndPassesBothIconTapsToItsListener() {
        // The title is given as literal text, and actionVisible is false.
        BottomDetailBar bar = new BottomDetailBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Filter")
                .addAttribute(R.attr.leftIcon, "@drawable/ic_bar_close")
                .addAttribute(R.attr.rightIcon, "@drawable/ic_bar_done")
                .addAttribute(R.attr.actionVisible, "false")
                .build());
        List<String> taps = new ArrayList<>();
        bar.setOnBottomDetailBarClickListener(new BottomDetailBar.OnBottomDetailBarClickListener() {
            @Override
            public void onLeftClick() {
                taps.add("left");
            }

            @Override
            public void onRightClick() {
                taps.add("right");
            }
        });
        assertEquals("Filter", bar.titleView.getText().toString());
        // actionVisible false leaves both icons INVISIBLE, not GONE, so they keep their space in
        // the bar.
        assertEquals(View.INVISIBLE, bar.leftIcon.getVisibility());
        assertEquals(View.INVISIBLE, bar.rightIcon.getVisibility());

        // performClick runs the click listener even on an invisible view, so these taps still
        // reach the listener.
        bar.findViewById(R.id.icon_left).performClick();
        bar.findViewById(R.id.icon_right).performClick();
        // setTitle also takes a string resource; detail_tool_crop resolves to "Crop".
        bar.setTitle(R.string.detail_tool_crop);

        assertEquals(Arrays.asList("left", "right"), taps);
        assertEquals("Crop", bar.titleView.getText().toString());
    }

    @Test
    public void itemToolViewShowsTitleIconAndBackgroundFromItsAttributes() {
        // The title is a @string reference that the view resolves to "Rotate", and the colour is a
        // hex string.
        ItemToolView tool = new ItemToolView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "@string/detail_tool_rotate")
                .addAttribute(R.attr.src, "@drawable/ic_detail_rotate")
                .addAttribute(R.attr.backgroundColor, "#ff8e24aa")
                .build());

        assertEquals("Rotate", tool.getTitleItem());
        assertEquals(R.drawable.ic_detail_rotate, shadowOf(tool.iconView.getDrawable()).getCreatedFromResId());
        // The hex colour ends up as a ColorDrawable on backgroundLayout.
        assertEquals(0xff8e24aa, ((ColorDrawable) tool.backgroundLayout.getBackground()).getColor());
    }

    @Test
    public void imageDetailToolsCallTheirOwnListenerMethodAndCanBeHidden() {
        ImageDetailToolsView tools = new ImageDetailToolsView(context);
        List<String> calls = new ArrayList<>();
        tools.setOnImageDetailToolsClickListener(new ImageDetailToolsView.OnImageDetailToolsClickListener() {
            public void onChangePhotoSelected() { calls.add("changePhoto"); }
            public void onCropSelected() { calls.add("crop"); }
            public void onEffectSelected() { calls.add("effect"); }
            public void onFlipHorSelected() { calls.add("flipHor"); }
            public void onFlipVerSelected() { calls.add("flipVer"); }
            public void onRotateSelected() { calls.add("rotate"); }
            public void onToTopSelected() { calls.add("toTop"); }
            public void onZoomInSelected() { calls.add("zoomIn"); }
            public void onZoomOutSelected() { calls.add("zoomOut"); }
        });
        // The views are clicked in an order unlike the listener's method order, so the recorded
        // list shows that each view calls its own method.
        int[] ids = {R.id.change_photo_tool, R.id.to_top_tool, R.id.effect_tool, R.id.crop_tool, R.id.flip_hor_tool,
                R.id.flip_ver_tool, R.id.zoom_in_tool, R.id.zoom_out_tool, R.id.rotate_tool};
        for (int id : ids) {
            tools.findViewById(id).performClick();
        }
        // Hides only the crop tool; its title stays set.
        tools.setCropVisibility(View.GONE);

        assertEquals(Arrays.asList("changePhoto", "toTop", "effect", "crop", "flipHor", "flipVer", "zoomIn", "zoomOut",
                "rotate"), calls);
        assertEquals("Crop", ((ItemToolView) tools.findViewById(R.id.crop_tool)).getTitleItem());
        assertEquals(View.GONE, tools.findViewById(R.id.crop_tool).getVisibility());
    }
}
