package com.vallevel.activity.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A ShapeDrawable that draws its shape with the drawable's paint and then outlines it with a
 * stroke of its own width and colour. The outline is kept inside the bounds.
 */
public class RoundedShapeDrawable extends ShapeDrawable {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedShapeDrawable(Shape shape) {
        super(shape);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0);
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidateSelf();
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        shape.draw(canvas, paint);
        float w = strokePaint.getStrokeWidth();
        if (w > 0) {
            canvas.save();
            // The shape is resized to the bounds minus the stroke, so the whole line stays visible.
            int width = getBounds().width();
            int height = getBounds().height();
            shape.resize(width - w, height - w);
            canvas.translate(w / 2, w / 2);
            shape.draw(canvas, strokePaint);
            shape.resize(width, height);
            canvas.restore();
        }
    }
}
