package com.vallevel.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws its text as a watermark: repeated over the whole view, turned by -30 degrees, in the text
 * colour at a low alpha. An empty text draws nothing.
 */
public class WaterMarkText extends TextView {

    private static final float ANGLE = -30F;
    private static final int ALPHA = 60;

    public WaterMarkText(Context context) {
        super(context);
    }

    public WaterMarkText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        int w = getWidth();
        int h = getHeight();
        if (text == null || text.length() == 0 || w == 0 || h == 0) {
            return;
        }
        String s = text.toString();
        Paint paint = new Paint(getPaint());
        int color = getCurrentTextColor();
        paint.setColor(Color.argb(ALPHA, Color.red(color), Color.green(color), Color.blue(color)));
        float stepX = paint.measureText(s) + paint.getTextSize() * 3;
        float stepY = paint.getTextSize() * 5;
        // The rotated grid must still cover the corners, so it spans the diagonal around the centre.
        float diagonal = (float) Math.sqrt((double) w * w + (double) h * h);
        canvas.save();
        canvas.rotate(ANGLE, w / 2F, h / 2F);
        for (float y = (h - diagonal) / 2; y < (h + diagonal) / 2; y += stepY) {
            for (float x = (w - diagonal) / 2; x < (w + diagonal) / 2; x += stepX) {
                canvas.drawText(s, x, y, paint);
            }
        }
        canvas.restore();
    }
}
