/*
 * Turns raw touch gestures into numbered swipe events and double taps for one listener.
 * createDetector builds a GestureDetector around an internal listener and adds a double-tap
 * listener. Flings are sorted by their larger axis and must travel past a dimension resource to
 * count, giving codes 0 up, 1 down, 2 left and 3 right. A long press reports code 4. Each
 * notification is dropped when no listener was given.
 */
package com.vallevel.core;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.vallevel.standard.activity.sdk.R;

/**
 * swipe detector
 */

public class SwipeDetector {

    /**
     * whichSide carries the codes 0 to 4 set out in onFling and onLongPress.
     */
    public interface SwipeListener {

        void onSwipe(int whichSide);

        void onDoubleTap(MotionEvent event);

    }

    private Context context;

    private float downX;

    private float downY;

    private long downTime;

    private SwipeListener listener;

    public SwipeDetector(Context context, SwipeListener listener) {
        this.context = context;
        this.listener = listener;

        ContextUtils.init(this.context);
    }

    /**
     * Each call builds a new GestureDetector. The caller must feed it the view's touch events for
     * any callback to run.
     */
    public GestureDetector createDetector() {
        GestureDetector gestureDetector = new GestureDetector(this.context, gestureListener);

        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Returning false leaves single taps unconsumed. Only double taps are turned into
                // events.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                notifyDoubleTap(e);
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        return gestureDetector;
    }


    /**
     * Shared by every detector made by createDetector, since all of them use this one field.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            downX = e.getX();
            downY = e.getY();
            downTime = e.getEventTime();
            // Its result becomes the return value of GestureDetector.onTouchEvent, so returning
            // true lets a view that returns it keep getting the rest of the gesture.
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                               final float velocityX, final float velocityY) {

            final float distanceX = e2.getX() - e1.getX(); // 横方向的滑动距离
            final float distanceY = e2.getY() - e1.getY(); // 竖直方向的滑动距离

            // The threshold is read from resources on each fling, in pixels scaled for the screen
            // density.
            float length = context.getResources().getDimension(R.dimen.gesture_size);

            // A tie between axes counts as horizontal. For example, with length 100, dx -120 and
            // dy 40 gives horizontal, and since dx is below -100 it reports 2 (left).
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                // 说明手势主要是横向的
                if ((distanceX > length) || (distanceX < -length)) {
                    // 确定为向左或者向右滑动
                    if (distanceX > 0) {
                        notifySwipe(3); // right
                    } else if (distanceX <= 0) {
                        notifySwipe(2); // left
                    }
                }
            } else {
                // 说明手势竖直方向滑动为主
                if ((distanceY > length) || (distanceY < -length)) {
                    if (distanceY > 0) {
                        notifySwipe(1); // down
                    } else if (distanceY <= 0) {
                        notifySwipe(0); // up
                    }
                }
            }
            // The fling is reported as consumed even when it was too short to produce a swipe.
            return true;
        }

        public void onLongPress(final MotionEvent e) {
            notifySwipe(4); // long press
        }
    };

    public void notifySwipe(int whichSide) {
        if (this.listener != null) {
            this.listener.onSwipe(whichSide);
        }
    }

    public void notifyDoubleTap(MotionEvent e) {
        if (this.listener != null) {
            this.listener.onDoubleTap(e);
        }
    }

}
