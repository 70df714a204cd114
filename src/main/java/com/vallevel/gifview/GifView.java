package com.vallevel.gifview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a GIF image resource. The first frame is decoded and shown as the cover image.
 */
public class GifView extends ImageView {

    /**
     * COVER: show the first frame as a cover image.
     */
    public enum GifImageType {
        COVER
    }

    GifImageType imageType = GifImageType.COVER;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageType(GifImageType type) {
        imageType = type;
    }

    public void setGifImage(int resId) {
        // Only COVER exists, so the first frame is what is shown.
        setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }
}
