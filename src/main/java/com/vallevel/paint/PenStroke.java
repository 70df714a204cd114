package com.vallevel.paint;

import android.graphics.Paint;

/**
 * A line in the paint's colour and width.
 */
public class PenStroke extends Stroke {

    public PenStroke(float x, float y, Paint paint) {
        super(x, y, paint, 0);
    }
}
