/*
 * Draws an icon as a filled circle at (centerX, centerY), with the drawable drawn over it by
 * BaseSticker.draw. It relays touch down, move and up to an optional IconEventListener and does
 * nothing when none is set. The radius also sizes the sticker's drawRect, which getWidth and
 * getHeight report. The gravity value is only stored and returned here.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.solvenor.storyview.widget.StoryView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.main.storyview.base.BaseSticker;

/**
 * 悬浮图标
 */
public class StoryIcon extends BaseSticker implements IconEventListener {

    public static final int POSITION_TOP_LEFT = 0;
    public static final int POSITION_TOP_RIGHT = 1;
    public static final int POSITION_BOTTOM_LEFT = 2;
    public static final int POSITION_BOTTOM_RIGHT = 3;
    public static final int POSITION_CENTER = 4;
    public static final int POSITION_LEFT = 5;
    public static final int POSITION_RIGHT = 6;
    public static final int POSITION_BOTTOM = 7;

    public static final float DEFAULT_RADIUS = 30f;

    //控制图标在框内的布局方式
    @Retention(RetentionPolicy.SOURCE)
    public @interface GravityMode{}

    /**
     * Assigning radius directly leaves drawRect at its old size; setRadius resizes both.
     */
    public float radius = DEFAULT_RADIUS;

    public float centerX;
    public float centerY;
    public @GravityMode int gravity = POSITION_TOP_LEFT;

    private IconEventListener eventListener;

    public StoryIcon(Drawable drawable, @GravityMode int gravityMode){
        super(drawable);
        this.gravity = gravityMode;

        // The side is 2r minus the truncated half radius: r = 30 gives 60 − 15 = 45, and r = 25
        // gives 50 − 12 = 38.
        setDrawRect(new RectF(0, 0, getRadius()*2-(int)(getRadius()*0.5f), getRadius()*2-(int)(getRadius()*0.5f)));
    }

    @Override
    public int getHeight(){
        // Falls back to BaseSticker's height when no drawRect is set. Otherwise it truncates the
        // float height, e.g. 38.6 becomes 38.
        return drawRect==null? super.getHeight(): (int) drawRect.height();
    }

    /**
     * 绘制图标
     * @param canvas 画布
     * @param boxPaint 绘制边框的Paint
     */
    public void drawIcon(Canvas canvas, Paint boxPaint){
        // Overwrites the caller's paint style and colour, and they stay changed after return.
        boxPaint.setStyle(Paint.Style.FILL);
        boxPaint.setColor(Color.parseColor("#3F51B5"));

        canvas.drawCircle(centerX, centerY, radius, boxPaint);

        // Drawn after the circle so the drawable sits on top of it.
        super.draw(canvas);
    }

    @Override
    public int getWidth(){
        return drawRect==null? super.getWidth(): (int) drawRect.width();
    }

    @Override
    public void onIconDown(StoryView view, MotionEvent event) {
        // Each of the three handlers forwards unchanged to eventListener when one is set.
        if(eventListener!=null){
            eventListener.onIconDown(view, event);
        }
    }

    @Override
    public void onIconUp(StoryView view, MotionEvent event) {
        if(eventListener!=null){
            eventListener.onIconUp(view, event);
        }
    }

    @Override
    public void onIconMove(StoryView view, MotionEvent event) {
        if(eventListener!=null){
            eventListener.onIconMove(view, event);
        }
    }

    // ---------- 以下为 get/set 方法 ------------

    public IconEventListener getListener() {
        return eventListener;
    }

    public float getRadius() {
        return radius;
    }

    public int getGravity() {
        return gravity;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }


    public void setListener(IconEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Keeps drawRect in step with the new radius, using the same formula as the constructor.
     */
    public void setRadius(float radius) {
        this.radius = radius;

        setDrawRect(new RectF(0, 0, getRadius()*2-(int)(getRadius()*0.5f), getRadius()*2-(int)(getRadius()*0.5f)));
    }

    public void setGravity(@GravityMode int gravity) {
        this.gravity = gravity;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }
}
