package com.dorvolor.lettrix.widget.entity;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dorvolor.lettrix.view.Layer;

/**
 * An item drawn on a motion view's canvas, such as ImageEntity. The subclass sets the starting
 * scale and its corner points (x,y pairs) and draws its content through matrix.
 */
public abstract class MotionEntity {

    protected float scale = 1.0f;
    protected final float[] points = new float[10];
    protected final Matrix matrix = new Matrix();

    public MotionEntity(Layer layer, int canvasWidth, int canvasHeight) {
    }

    public abstract void drawContent(Canvas canvas, Paint drawingPaint);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Frees what the content holds, such as a bitmap.
     */
    public abstract void release();
}
