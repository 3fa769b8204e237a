/*
 * Wraps a bitmap as a movable entity on a layer: the constructor picks a starting scale from the
 * canvas-to-bitmap size ratios and the device's screen size class, then records the bitmap's
 * corners. Drawing maps the bitmap through the inherited matrix. The reported size is always the
 * bitmap's own pixel size, not the scaled size.
 */
package com.dorvolor.lettrix.widget.entity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvolor.lettrix.view.Layer;

public class ImageEntity extends MotionEntity {

    private Bitmap bitmap;
    private Activity activity;

    public ImageEntity(@NonNull Layer layer, @NonNull Bitmap bitmap, @IntRange(from = 1) int canvasWidth, @IntRange(from = 1) int canvasHeight, Activity activity) {
        super(layer, canvasWidth, canvasHeight);

        this.bitmap = bitmap;
        final float width = bitmap.getWidth();
        final float height = bitmap.getHeight();

        this.activity = activity;
        // These ratios are how many times the bitmap fits across and down the canvas; a 1080x1920
        // canvas with a 540x960 bitmap gives 2 and 2.
        float x_scale = canvasWidth * 1.0f / width;
        float y_scale = canvasHeight * 1.0f / height;

        String screenSize = "";
        // Masking keeps only the size-class bits of screenLayout, so the switch compares against
        // the SCREENLAYOUT_SIZE constants.
        int isScreenLarge = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // initial scale depends on the device's screen size class
        switch (isScreenLarge) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSize = "Large screen";
                scale = (float) Math.max(x_scale+0.41, y_scale +0.58);
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSize = "Normal screen";
                // With the example ratios of 2 and 2, a normal screen takes max(2, 2.81), so scale
                // is 2.81.
                scale = (float) Math.max(x_scale, y_scale +0.81);
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSize = "Small screen";
                scale = Math.max(x_scale, y_scale);
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSize = "XLarge screen";
                scale = (float) Math.max(x_scale+4.75, y_scale);
                break;
            // For any other size class, scale is not assigned here and keeps its inherited value.
            default:
                screenSize = "Screen size is neither large, normal or small";
        }

        Log.e("Screen resolution","::>>>>>" + screenSize);
        // Corners in the bitmap's own coordinates run clockwise from the top left: (0,0), (w,0),
        // (w,h), (0,h).
        points[0] = 0;
        points[1] = 0;
        points[2] = width;
        points[3] = 0;
        points[4] = width;
        points[5] = height;
        points[6] = 0;
        points[7] = height;
        points[8] = 0;
        points[8] = 0;
    }

    @Override
    public void drawContent(@NonNull Canvas canvas, @Nullable Paint drawingPaint) {
        // The bitmap is drawn through the entity's matrix, so moving or scaling the entity changes
        // only the matrix.
        canvas.drawBitmap(bitmap, matrix, drawingPaint);
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public void release() {
        // The check means repeated release calls recycle the bitmap only once.
        if (!bitmap.isRecycled())
            bitmap.recycle();
    }
}
