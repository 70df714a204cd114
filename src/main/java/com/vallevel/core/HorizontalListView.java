/*
 * Builds one child view per adapter item and places them left to right from a single scroll
 * offset, which drags, flings and setSelection change and each layout pass clamps. Data changes
 * only set a flag and request a layout; onLayout then rebuilds every child, measures them at the
 * list's inner height and places them. Taps are hit-tested against the children, whose index
 * equals the adapter position because every item is added in order.
 */
package com.vallevel.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its rows out side by side and scrolls sideways (drag and fling). Every row is
 * as tall as the list; a tap on a row reports it to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * True until onLayout rebuilds the children; it starts true so the first layout builds them.
     */
    private boolean dataChanged = true;
    /**
     * Pixels scrolled from the left. It may go out of range between layouts; onLayout clamps it to
     * 0..maxOffset.
     */
    private int scrollOffset;
    /**
     * Total width of the rows minus the inner width, never below 0. onLayout sets it, and a fling
     * uses it as its bound.
     */
    private int maxOffset;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            // Unlike onChanged, invalidated data also returns the list to its start.
            scrollOffset = 0;
            requestLayout();
        }
    };

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // Advances the fling by one frame. Once the scroller is done, or onDown has
            // force-finished it, the runnable stops posting itself.
            if (scroller.computeScrollOffset()) {
                scrollOffset = scroller.getCurrX();
                requestLayout();
                post(this);
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x. Dragging the finger 30 px left
                // adds 30, which moves the rows left.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling (negative velocity) must raise the
                // offset. The 0..maxOffset range keeps the fling inside the content.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                post(flingStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // Child index i is the adapter position, since onLayout adds every item as
                        // a child in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the row at the position starts at the left edge (as far as the list allows).
     */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // A child's left edge minus the padding is the row's start minus the current offset,
            // so adding it moves the offset to the row's start. E.g. with 100 px rows, offset 50
            // and position 2, the difference is 150 and the offset becomes 200; onLayout clamps it
            // later.
            scrollOffset += getChildAt(position).getLeft() - getPaddingLeft();
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see each event first. The gesture detector then sees every event too, so drags
        // work even over rows that consume touches.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        if (dataChanged) {
            dataChanged = false;
            // Rebuilds from scratch: each view is created with no convertView to reuse. A view
            // without params gets WRAP_CONTENT width and MATCH_PARENT height.
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // preventRequestLayout is true, so adding a child does not request another layout
                // from inside this pass.
                addViewInLayout(child, -1, params, true);
            }
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unspecified, so each row takes its own width; height is forced to the inner
            // height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            total += child.getMeasuredWidth();
        }
        // E.g. three 120 px rows in a 300 px inner width give a total of 360 and a maxOffset of
        // 60. An offset of 80 is then clamped to 60.
        maxOffset = Math.max(0, total - (right - left - getPaddingLeft() - getPaddingRight()));
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        // Rows are placed edge to edge, starting scrollOffset pixels left of the left padding.
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + height);
            x += w;
        }
    }
}
