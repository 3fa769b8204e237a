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

    protected final Layer layer;
    protected final int canvasWidth, canvasHeight;
    protected float scale = 1.0f;
    protected final float[] points = new float[10];
    protected final Matrix matrix = new Matrix();

    public MotionEntity(Layer layer, int canvasWidth, int canvasHeight) {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public abstract void drawContent(Canvas canvas, Paint drawingPaint);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Frees what the content holds, such as a bitmap.
     */
    public abstract void release();
}
