/*
 * Hosts a StoryView inside a container and constrains its aspect ratio with a ConstraintSet. The
 * ratio comes from an XML attribute written as "w:h", defaults to 1:1, and is parsed into a
 * StoryRatio. invalidate is overridden to reapply that ratio, so any redraw request and every size
 * change pushes the current ratio onto the story view. Clicks on the board are forwarded to the
 * story view's sticker listener as background clicks, and construction adds one default sticker.
 */
package com.solvenor.storyview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.camera.AppResources;
import app.modules.icons.sticker.StickerItem;

import com.solvenor.storyview.model.StoryRatio;

import java.util.Locale;

public class StoryBoard extends ConstraintLayout {
    private static final String TAG = StoryBoard.class.getName();
    private StoryView storyView;
    private StoryRatio storyRatio;
    private ConstraintSet constraintSet;
    private ConstraintLayout storyContainer;

    /**
     * Used when the ratio attribute is missing or empty.
     */
    private static final String DEFAULT_RATIO = "1:1";

    public StoryBoard(Context context) {
        super(context);
        init(context, null);
    }
    public StoryBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StoryBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Adds one default StickerItem to the story view during init.
     */
    private void addStickerItem(){
        StickerItem stickerItem = new StickerItem();
        storyView.addSticker(stickerItem);
    }

    private void init(Context context, AttributeSet attrs) {
        View rootView = ViewGroup.inflate(context, AppResources.LayoutIds.story_board, this);
        storyView = rootView.findViewById(AppResources.ViewIds.story_view);
        storyContainer = rootView.findViewById(AppResources.ViewIds.story_container);
        constraintSet = new ConstraintSet();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.StoryBoard);
        String ratioText = typedArray.getString(AppResources.StyleableIds.StoryBoard_ratio);
        typedArray.recycle();
        // Example: "4:5" splits into ["4", "5"] and becomes StoryRatio(4, 5); text without a colon
        // or with non-numbers throws here, and parts after a second colon are ignored.
        if (ratioText == null || ratioText.isEmpty()){
            ratioText = DEFAULT_RATIO;
        }
        String[] ratioArray = ratioText.split(":");
        storyRatio = new StoryRatio(Integer.valueOf(ratioArray[0]), Integer.valueOf(ratioArray[1]));

        // Goes through the overridden invalidate, which applies the parsed ratio now that
        // storyContainer and constraintSet exist.
        invalidate();

        setOnClickListener(this::onBoardClicked);

        addStickerItem();
    }

    /**
     * Does nothing unless the story view has a sticker operation listener.
     */
    private void onBoardClicked(View v) {
        if (storyView.getOnStickerOperationListener() != null) {
            storyView.getOnStickerOperationListener().onBackgroundClicked();
        }
    }

    private void applyRatio() {
        // Returns early when no ratio is set, for example after setStoryRatio(null).
        if (storyRatio == null) return;
        // Locale.US keeps plain ASCII digits whatever the device locale; weights 16 and 9 give
        // "16:9".
        String ratio = String.format(Locale.US, "%d:%d", storyRatio.getWidthWeight(), storyRatio.getHeightWeight());
        // Cloning copies the container's current constraints, so applyTo changes only the story
        // view's dimension ratio.
        constraintSet.clone(storyContainer);
        constraintSet.setDimensionRatio(AppResources.ViewIds.story_view, ratio);
        constraintSet.applyTo(storyContainer);
    }

    /**
     * Stores the ratio without applying it; it takes effect on the next invalidate or size change.
     * Returns this so calls can be chained.
     */
    public StoryBoard setStoryRatio(StoryRatio ratio){
        this.storyRatio = ratio;
        return this;
    }
    /**
     * Returns the same object as getStoryRatio.
     */
    public StoryRatio getPosterRatio(){
        return storyRatio;
    }
    public StoryRatio getStoryRatio(){
        return storyRatio;
    }

    public StoryView getStoryView(){
        return storyView;
    }

    /**
     * Every redraw request also reapplies the ratio constraint.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        applyRatio();
    }

    /**
     * A new size reapplies the ratio through the overridden invalidate.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }
}
