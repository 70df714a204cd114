package com.vallevel.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * A line that clears the pixels under it to transparent, in the paint's width.
 */
public class EraserStroke extends Stroke {

    public EraserStroke(float x, float y, Paint paint) {
        super(x, y, paint, 1);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
}
