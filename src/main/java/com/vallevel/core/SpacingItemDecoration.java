/*
 * Adds spacing between RecyclerView items laid out as a single column or as a grid of spanCount
 * columns.
 */
package com.vallevel.core;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private int spanCount=1;
	private int spacing;
	
	public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
        this.spanCount=1;
    }

	public void setSpanCount(int spanCount){
    	this.spanCount=spanCount;
    }
	
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    	// In a single column, every item except position 0 gets top spacing. In a grid, items past
    	// the first row get top spacing and items not in the first column get left spacing. For
    	// example, with spanCount 3, position 4 gets both, position 3 gets top only, and position
    	// 1 gets left only.
    	if (this.spanCount<=1){
	    	if (parent.getChildAdapterPosition(view) != 0) {
	    		outRect.top = spacing;
	    	}
    	}
    	else{
    		if (parent.getChildAdapterPosition(view)>this.spanCount-1){
	    		outRect.top = spacing;
	    	}
    		else{
    			outRect.top =0 ;
    		}

    		if (parent.getChildAdapterPosition(view)%this.spanCount!=0){
	    		outRect.left = spacing;
	    	}
    		else{
    			outRect.left =0 ;
    		}
    	}
    }
}
