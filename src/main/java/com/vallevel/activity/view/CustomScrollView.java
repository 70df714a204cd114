/*
 * Extends ScrollView so that one registered listener hears the new and previous vertical scroll
 * offsets each time the platform reports a scroll change. The horizontal values are dropped.
 */
package com.vallevel.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each change of its vertical scroll position.
 */
public class CustomScrollView extends ScrollView {

    public interface ScrollChangedListener {
        void onScrollChanged(int t, int old);
    }

    /**
     * Only one listener is kept: setting another replaces it, and null stops the callbacks.
     */
    private ScrollChangedListener scrollChangedListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(t, oldt);
        }
    }
}
