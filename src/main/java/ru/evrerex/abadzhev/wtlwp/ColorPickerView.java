/*
 * Draws a ring filled with a sweep gradient and a disc in the middle that shows the current pick.
 * Dragging a finger turns the touch angle around the center into a fraction of a turn. That
 * fraction picks a color from the same array the gradient uses, which repaints the disc and is
 * reported to the listener.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    private final OnColorChangedListener colorChangedListener;
    private final Paint mPaint;
    private final Paint mCenterPaint;
    private final int[] mColors;
    private static final float PI = 3.1415925f;
    /**
     * These are static, so every instance shares them and each constructor recomputes them from
     * the screen size.
     */
    private static int CENTER_X;
    private static int CENTER_RADIUS;


    interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * Sizes come from the shorter screen side: on a 1080 x 1920 portrait screen CENTER_X is 360
     * and CENTER_RADIUS is 120, which gives a 720 x 720 view with a 120-pixel ring stroke.
     */
    ColorPickerView(Context c, int initialColor, OnColorChangedListener l) {
        super(c);
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (width > height) {
            CENTER_X = (height / 3);
            CENTER_RADIUS = (CENTER_X / 3);
        } else {
            CENTER_X = (width / 3);
            CENTER_RADIUS = (CENTER_X / 3);
        }
        colorChangedListener = l;
        // Black sits at both ends so the sweep joins with no seam; interpColor reads this same
        // array, so touch colors match the drawn ring.
        mColors = new int[]{0xFF000000, 0xFF0000FF, 0xFF00FF00, 0xFF00FFFF, 0xFFFF0000, 0xFFFF00FF, 0xFFFFFF00, 0xFFFFFFFF, 0xFF000000,};
        SweepGradient s = new SweepGradient(0, 0, mColors, null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(s);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CENTER_RADIUS);
        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setColor(initialColor);
        mCenterPaint.setStrokeWidth(5);
    }

    @SuppressLint("DrawAllocation")
    @Override protected void onDraw(Canvas canvas) {
        // Pulls the stroke centerline in by half the stroke width so the ring fits inside the
        // view: with CENTER_X 360 and stroke 120, r is 300 and the ring spans 240 to 360 pixels
        // from the center.
        float r = CENTER_X - mPaint.getStrokeWidth() * 0.5f;
        // Moves the origin to the view center, where the gradient's (0, 0) center lands.
        canvas.translate(CENTER_X, CENTER_X);
        canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
        canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(CENTER_X * 2, CENTER_X * 2);
    }

    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }

    /**
     * Blends the two neighbouring colors channel by channel. With nine colors and unit 0.3, p is
     * 2.4, so it mixes colors[2] and colors[3] at 40%. Units outside 0..1 clamp to the end colors.
     */
    private int interpColor(int colors[], float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }
        float p = unit * (colors.length - 1);
        int i = (int)p;
        p -= i;
        int c0 = colors[i];
        int c1 = colors[i+1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        return Color.argb(a, r, g, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - CENTER_X;
        float y = event.getY() - CENTER_X;
        // Only drags change the color; a plain tap leaves it as it is.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // map the angle around the center to a position in the color ring
            float angle = (float)Math.atan2(y, x);
            // atan2 gives -PI..PI, so this is -0.5..0.5; adding 1 to negative values maps it onto
            // 0..1 for the full turn.
            float unit = angle / (2 * PI);
            if (unit < 0) {
                unit += 1;
            }
            mCenterPaint.setColor(interpColor(mColors, unit));
            colorChangedListener.colorChanged(mCenterPaint.getColor());
            invalidate();
        }
        // Returning true claims the gesture, so the view keeps getting the move events that
        // follow.
        return true;
    }
}
