package com.vallevel.activity.view.ObservableScrollView;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Scroll helpers for the list screens.
 */
public final class ScrollViewHelper {

    private ScrollViewHelper() {
    }

    /**
     * Runs the action once, after the next layout pass of the view.
     */
    public static void onLayoutReady(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }
}
