package com.vallevel.activity.view.ObservableScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that wraps a scrolling list; it lays out and passes touches like a FrameLayout.
 */
public class TouchInterceptionFrameLayout extends FrameLayout {

    public TouchInterceptionFrameLayout(Context context) {
        super(context);
    }

    public TouchInterceptionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
