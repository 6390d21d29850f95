package com.lorlavan.core.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the navigation drawer icon: three bars at level 0 that turn into a back arrow as the level
 * goes to 1, so the icon follows the drawer's slide.
 */
public class DrawerIconDrawable extends Drawable {

    /** The three bars as line segments (x0, y0, x1, y1) around the centre, in units of 1/48 side. */
    private static final float[] BARS = {-9, -6, 9, -6, -9, 0, 9, 0, -9, 6, 9, 6};
    /** The same segments at level 1: the upper head, the shaft and the lower head of the arrow. */
    private static final float[] ARROW = {-8, 0, 0, -8, -8, 0, 8, 0, -8, 0, 0, 8};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mPoints = new float[BARS.length];
    private int mWidth;
    private int mHeight;
    private int mPaddingHorizontal;
    private int mPaddingVertical;
    private float mLevel = 0f;

    /**
     * @param width intrinsic width in pixels
     * @param height intrinsic height in pixels
     * @param paddingHorizontal space left and right of the drawing area, in pixels
     * @param paddingVertical space above and below the drawing area, in pixels
     */
    public DrawerIconDrawable(int width, int height, int paddingHorizontal, int paddingVertical) {
        mWidth = width;
        mHeight = height;
        mPaddingHorizontal = paddingHorizontal;
        mPaddingVertical = paddingVertical;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * @param level 0 for the bars, 1 for the arrow, and the shapes between for values in between.
     */
    public void setLevel(float level) {
        mLevel = level;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float unit = Math.min(bounds.width() - 2 * mPaddingHorizontal,
                bounds.height() - 2 * mPaddingVertical) / 48f;
        for (int i = 0; i < mPoints.length; i++) {
            float centre = i % 2 == 0 ? bounds.exactCenterX() : bounds.exactCenterY();
            mPoints[i] = centre + unit * (BARS[i] + (ARROW[i] - BARS[i]) * mLevel);
        }
        mPaint.setStrokeWidth(2 * unit);
        canvas.drawLines(mPoints, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
