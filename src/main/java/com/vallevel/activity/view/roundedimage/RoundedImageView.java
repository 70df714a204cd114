package com.vallevel.activity.view.roundedimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's rounded image view, on top of makeramen's. The "progress" border is the frame drawn
 * around the image.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderProgressColor(int color) {
        setBorderColor(color);
    }
}
