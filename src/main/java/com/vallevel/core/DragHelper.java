/*
 * Moves views inside a FrameLayout parent by rewriting their four margins, clamped so the view
 * stays within the parent's bounds. enableDrag installs a touch listener that applies finger
 * movement to the view three levels above the touched one. placeInParent centres a view on a given
 * point using the same clamping rules.
 */
package com.vallevel.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DragHelper {
    public static void enableDrag(View view) {
        view.setOnTouchListener(new DragTouchListener());
    }

    /**
     * Keeps the last raw screen position between events. Raw coordinates are used because the
     * dragged view moves under the finger, so view-relative positions would shift along with it.
     */
    private static class DragTouchListener implements View.OnTouchListener {
        private int lastX;
        private int lastY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    // The touched view acts as a handle: the view that moves is its
                    // great-grandparent, and the bounds come from that view's parent.
                    View viewRotate = (View) view.getParent().getParent().getParent();
                    View parentView = (View) viewRotate.getParent();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewRotate.getLayoutParams();
                    // For example, a leftMargin of 100 with dx 30 gives left 130; in a 1000 px
                    // wide parent with a 300 px view, right becomes 570.
                    int left = lp.leftMargin + dx;
                    int top = lp.topMargin + dy;
                    int bottom = parentView.getHeight() - top - viewRotate.getHeight();
                    int right = parentView.getWidth() - left - viewRotate.getWidth();
                    // Each clamp pins one edge at zero and recomputes the opposite margin. When
                    // the view is larger than its parent, the right and bottom checks run last and
                    // leave a negative left or top.
                    if (left < 0) {
                        left = 0;
                        right = parentView.getWidth() - viewRotate.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = parentView.getHeight() - viewRotate.getHeight();
                    }
                    if (right < 0) {
                        right = 0;
                        left = parentView.getWidth() - viewRotate.getWidth();
                    }
                    if (bottom < 0) {
                        bottom = 0;
                        top = parentView.getHeight() - viewRotate.getHeight();
                    }
                    lp.leftMargin = left;
                    lp.topMargin = top;
                    lp.bottomMargin = bottom;
                    lp.rightMargin = right;
                    viewRotate.setLayoutParams(lp);
                    // Moving the reference point to the current finger position means the next
                    // move applies only the new delta.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    viewRotate.postInvalidate();
                    break;
                }
            }
            // Returning true consumes ACTION_DOWN, which the view needs in order to receive the
            // later move events.
            return true;
        }
    }

    /**
     * Uses the view's current width and height, so the view must already be laid out. For example,
     * a 200 by 100 view centred at (50, 400) gives left -50, which is clamped to 0.
     */
    public static void placeInParent(View view, View parentView, int x, int y) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        int cx = view.getWidth();
        int cy = view.getHeight();

        int left = x - cx / 2;
        int top = y - cy / 2;
        int right = parentView.getWidth() - left - cx;
        int bottom = parentView.getHeight() - top - cy;
        if (left < 0) {
            left = 0;
            right = parentView.getWidth() - cx;
        }
        if (top < 0) {
            top = 0;
            bottom = parentView.getHeight() - cy;
        }
        if (right < 0) {
            left = parentView.getWidth() - cx;
            right = 0;
        }
        if (bottom < 0) {
            top = parentView.getHeight() - cy;
            bottom = 0;
        }

        lp.leftMargin = left;
        lp.topMargin = top;
        lp.bottomMargin = bottom;
        lp.rightMargin = right;
        view.setLayoutParams(lp);
        view.postInvalidate();
    }
}
