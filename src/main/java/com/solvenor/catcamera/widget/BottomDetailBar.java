/*
 * Builds a bottom bar from an inflated layout that holds a title and a left and a right icon,
 * styled from XML attributes, and reports icon taps to one listener. Each constructor runs init.
 * init binds the child views, reads the attributes into fields, and then calls updateViews to push
 * those fields into the children, so the reads must come first. A tap on an icon goes from its
 * click handler through notifyLeftClick or notifyRightClick to the listener. Callers can also
 * invoke those notify methods directly. The title and action visibility can be changed later
 * through their setters.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import app.camera.AppResources;

public class BottomDetailBar extends ConstraintLayout {
    /**
     * Child views found in the inflated layout; they are public so callers can reach them
     * directly, and they stay set for the bar's whole life once init has run.
     */
    public TextView titleView;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public ConstraintLayout container;

    /**
     * Receives icon taps; while it is null, taps are dropped.
     */
    private OnBottomDetailBarClickListener listener;

    private String title;
    private int leftIconRes;
    private int rightIconRes;
    /**
     * Holds a color resource id, not a color value; 0 means the attribute was absent, and
     * updateViews then swaps in the default id.
     */
    private int textColor;
    private int backgroundColor;
    private boolean leftIconVisible;
    private boolean rightIconVisible;
    /**
     * Whether both icons are shown; false makes them invisible.
     */
    private boolean actionVisible;
    private int spacing;

    private ConstraintLayout.LayoutParams leftLayoutParams;
    private ConstraintLayout.LayoutParams rightLayoutParams;
    private ConstraintSet helper;

    public BottomDetailBar(Context context) {
        super(context);
        // With no attribute set, obtainStyledAttributes yields only the defaults, so the bar
        // starts with no title, no icon images and white text on black.
        init(context, null);
    }

    public BottomDetailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomDetailBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // inflate attaches the layout to this view and returns this view, so bindViews searches
        // the bar's own children.
        bindViews(inflate(context, AppResources.layout.layout_bottom_detail_bar, this));

        // The attributes must be read before updateViews, which turns the fields into view state;
        // the TypedArray is recycled only after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.BottomDetailBar);

        title = a.getString(AppResources.styleable.BottomDetailBar_title);
        // A missing icon attribute gives 0, which updateViews treats as no icon.
        leftIconRes = a.getResourceId(AppResources.styleable.BottomDetailBar_leftIcon, 0);
        rightIconRes = a.getResourceId(AppResources.styleable.BottomDetailBar_rightIcon, 0);
        textColor = a.getResourceId(AppResources.styleable.BottomDetailBar_textColor, 0);
        backgroundColor = a.getResourceId(AppResources.styleable.BottomDetailBar_backgroundColor, 0);
        // Each visibility flag defaults to true when its attribute is absent.
        leftIconVisible = a.getBoolean(AppResources.styleable.BottomDetailBar_leftIconVisible, true);
        rightIconVisible = a.getBoolean(AppResources.styleable.BottomDetailBar_rightIconVisible, true);
        actionVisible = a.getBoolean(AppResources.styleable.BottomDetailBar_actionVisible, true);
        a.recycle();

        helper = new ConstraintSet();

        updateViews();
        // Hidden actions keep the icons' space, as setActionVisible(false) does.
        if (!actionVisible) setActionVisible(false);
    }


    private void bindViews(View view) {
        leftIcon = view.findViewById(AppResources.id.icon_left);
        rightIcon = view.findViewById(AppResources.id.icon_right);
        titleView = view.findViewById(AppResources.id.title_view);
        container = view.findViewById(AppResources.id.container);

        leftIcon.setOnClickListener(this::handleLeftClick);
        rightIcon.setOnClickListener(this::handleRightClick);
    }

    private void handleLeftClick(View v) {
        notifyLeftClick();
    }

    private void handleRightClick(View v) {
        notifyRightClick();
    }


    private void updateViews() {
        // This first sets visibility from whether an icon id was given, but the flag-based calls
        // at the end of the method set the final value. For example, with no left icon and
        // leftIconVisible true, the left icon ends VISIBLE with no drawable.
        leftIcon.setVisibility(leftIconRes == 0 ? GONE : VISIBLE);
        rightIcon.setVisibility(rightIconRes == 0 ? GONE : VISIBLE);

        // Zero ids fall back to the platform white and black color resources, and the fields keep
        // the substituted ids afterwards.
        textColor = textColor == 0 ? DEFAULT_TEXT_COLOR : textColor;
        backgroundColor = backgroundColor == 0 ? DEFAULT_BACKGROUND_COLOR : backgroundColor;

        // backgroundColor holds a color resource id, not a color value
        container.setBackgroundColor(getContext().getResources().getColor(backgroundColor));

        titleView.setText(title);
        // getColor turns the resource id into an ARGB value before it reaches the text view.
        titleView.setTextColor(getContext().getResources().getColor(textColor));

        leftIcon.setImageResource(leftIconRes);
        rightIcon.setImageResource(rightIconRes);

        leftIcon.setVisibility(leftIconVisible ? View.VISIBLE : View.GONE);
        rightIcon.setVisibility(rightIconVisible  ? View.VISIBLE : View.GONE);
    }


    /**
     * Public, so code can fire the same callback as a tap on the left icon; it does nothing when
     * no listener is set.
     */
    public void notifyLeftClick() {
        if (listener != null) {
            listener.onLeftClick();
        }
    }

    public void notifyRightClick() {
        if (listener != null) {
            listener.onRightClick();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops callbacks.
     */
    public void setOnBottomDetailBarClickListener(OnBottomDetailBarClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        this.titleView.setText(title);
    }

    /**
     * Resolves the string resource at once, so title holds the text rather than the id; an unknown
     * id makes getString throw Resources.NotFoundException.
     */
    public void setTitle(int titleRes) {
        this.title = getContext().getResources().getString(titleRes);
        this.titleView.setText(title);
    }

    /**
     * Color resource ids used when the textColor or backgroundColor attribute is absent.
     */
    private static final int DEFAULT_TEXT_COLOR = android.R.color.white;
    private static final int DEFAULT_BACKGROUND_COLOR = android.R.color.black;

    /**
     * Callback for taps on the bar's two icons, one method per side.
     */
    public interface OnBottomDetailBarClickListener {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * Sets both icons together, whatever leftIconVisible and rightIconVisible say; calling it with
     * true shows both icons even if one was hidden by its flag.
     */
    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
        leftIcon.setVisibility(actionVisible ? VISIBLE : INVISIBLE);
        rightIcon.setVisibility(actionVisible ? VISIBLE : INVISIBLE);
    }

}
