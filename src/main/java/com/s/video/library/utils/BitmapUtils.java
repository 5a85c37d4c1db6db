/*
 * Draws a bitmap through a rounded-rect path into a pooled bitmap of the same size, so only the
 * chosen corners are cut away.
 */
package com.s.video.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Bitmap drawing helpers for Glide transformations.
 */
public class BitmapUtils {

    /**
     * Returns a copy of the bitmap, taken from the pool, whose corners named true are rounded
     * with the radius in pixels; the other corners stay square.
     */
    public static Bitmap roundedCorners(BitmapPool pool, Bitmap toTransform, int radius,
                                        boolean leftTop, boolean rightTop,
                                        boolean leftBottom, boolean rightBottom) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP only matters past the edges; the path covers exactly the source size, so each
        // source pixel lands on the same spot.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        float r = radius;
        // addRoundRect takes x and y radius pairs clockwise from the top left: top left, top
        // right, bottom right, bottom left, which is why the bottom right pair comes before the
        // bottom left.
        float[] radii = new float[] {
                leftTop ? r : 0, leftTop ? r : 0,
                rightTop ? r : 0, rightTop ? r : 0,
                rightBottom ? r : 0, rightBottom ? r : 0,
                leftBottom ? r : 0, leftBottom ? r : 0};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);

        Canvas canvas = new Canvas(result);
        canvas.drawPath(path, paint);
        // Detaching the canvas leaves it no reference to the result, which now belongs to Glide.
        canvas.setBitmap(null);
        return result;
    }
}
