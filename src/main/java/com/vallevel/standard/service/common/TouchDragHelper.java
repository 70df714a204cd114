/*
 * Lets a view drag the window it sits in. The touch listener moves the view's great-grandparent by
 * changing its FrameLayout margins inside that container's parent, keeping it within the parent's
 * bounds. The container must use FrameLayout.LayoutParams, or the cast on the first move throws.
 */
package com.vallevel.standard.service.common;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TouchDragHelper {

    private static class DragTouchListener implements View.OnTouchListener{
        private int lastX, lastY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used, so offsets stay correct while the view
                    // itself moves under the finger.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the previous event, because lastX and lastY are
                    // reset after every move.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    View windowContainer = (View)view.getParent().getParent().getParent();
                    View screen = (View)windowContainer.getParent();//screen

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) windowContainer.getLayoutParams();
                    int left = layoutParams.leftMargin + dx;
                    int top = layoutParams.topMargin + dy;

                    // right and bottom are the gaps left to the parent's edges; a negative value
                    // means the container would cross that edge.
                    int bottom = screen.getHeight() - top - windowContainer.getHeight();
                    int right = screen.getWidth() - left - windowContainer.getWidth();

                    if (left < 0) {
                        right = screen.getWidth() - windowContainer.getWidth();
                        left = 0;
                    }

                    if (top < 0) {
                        bottom = screen.getHeight() - windowContainer.getHeight();
                        top = 0;
                    }

                    // With a parent 1080 wide, a container 300 wide at leftMargin 900 and dx 100,
                    // left 1000 gives right -220. So left becomes 780 and right 0, against the
                    // right edge.
                    if (right < 0) {
                        left = screen.getWidth() - windowContainer.getWidth();
                        right = 0;
                    }

                    if (bottom < 0) {
                        top = screen.getHeight() - windowContainer.getHeight();
                        bottom = 0;
                    }

                    layoutParams.leftMargin = left;
                    layoutParams.topMargin = top;
                    layoutParams.bottomMargin = bottom;
                    layoutParams.rightMargin = right;

                    windowContainer.setLayoutParams(layoutParams);

                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    windowContainer.postInvalidate();
                    break;
            }

            // Every event is consumed, so the view's own onTouchEvent does not run and its click
            // listeners do not fire.
            return true;
        }
    }

    public static void enableDrag(View v){
        v.setOnTouchListener(new DragTouchListener());
    }
}
