/*
 * Shrinks a host's WebView when much of the window is hidden, such as by a soft keyboard. attach
 * registers a global-layout listener on the host's parent view, and that listener is what keeps
 * the instance alive; it is never removed. On each layout pass the visible frame height is
 * compared with the last handled value. On a change, the WebView height is set from its container
 * and the initial scale is re-applied.
 */
package com.vallevel.standard.service.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.vallevel.standard.service.common.Utils;

public class SoftKeyboardResizer {

    public static interface ResizeHost {

        Context getContext();

        View getParentView();

        WebView getWebView();

        int getInitialScale();

    }

    /**
     * Starts at 0, so the first layout with a non-zero visible height triggers a resize.
     */
    private int lastHeight;
    private ResizeHost host;

    private SoftKeyboardResizer(ResizeHost host) {
        this.host = host;

        this.host.getParentView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        resizeWebView();
                    }
                });
    }

    private int measureVisibleHeight() {
        Rect r = new Rect();
        host.getWebView().getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by system windows such as the keyboard.
        return r.bottom - r.top;
    }

    public static void attach(ResizeHost host) {
        new SoftKeyboardResizer(host);
    }

    private void resizeWebView() {
        int visibleHeight = measureVisibleHeight();
        if (visibleHeight != lastHeight) {
            View container = (View) host.getWebView().getParent();
            int containerHeight = container.getHeight();
            if (containerHeight <= 0) {
                // Returns before lastHeight is updated, so the next layout pass retries once the
                // container has a size.
                return;
            }
            View rootView = host.getWebView().getRootView();
            int rootViewHeight = rootView.getHeight();
            // if more than a quarter of the root view is hidden, the bottom
            // area is covered (for example by the keyboard)
            int heightDiff = rootViewHeight - visibleHeight;
            // Root 2000 and visible 1200 give a difference of 800, above 500, so usable height is
            // the container minus 5 dp; visible 1900 gives 100, so the full container is kept.
            int usableHeight = heightDiff > rootViewHeight / 4 ? containerHeight
                    - Utils.dpToPx(host.getContext(), 5.0F)
                    : containerHeight;

            WebView wv = host.getWebView();
            wv.getLayoutParams().height = usableHeight;
            wv.requestLayout();

            // The overview-mode toggle and initial scale are re-applied after every height change.
            wv.getSettings().setLoadWithOverviewMode(true);
            wv.getSettings().setLoadWithOverviewMode(false);
            wv.setInitialScale(host.getInitialScale());
            lastHeight = visibleHeight;
        }
    }

}
