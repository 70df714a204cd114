/*
 * Extends the horizontal scroll view so that each change in its scroll position is passed to one
 * optional listener, set through setOnScrollListener. onScrollChanged runs the base handling
 * first, then calls the listener with this view and the new and old offsets.
 */
package com.vallevel.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {

        public void onScroll(View view, int x, int y, int oldx, int oldy);
    }

    /**
     * Holds only one listener; setting another replaces it, and null stops forwarding.
     */
    private OnScrollListener scrollListener;

    public CustomHorizontalScrollView(Context context) {
      super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
      
      super.onScrollChanged(x, y, oldx, oldy);
      
      // With no listener set, the view still scrolls normally.
      if(scrollListener!=null) {
         scrollListener.onScroll(this, x, y, oldx, oldy);
      }
    }

    public void setOnScrollListener(OnScrollListener listener) {
      this.scrollListener = listener;
    }

}
