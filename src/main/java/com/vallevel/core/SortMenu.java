/*
 * Drives a sort panel: an overlay view that hides when tapped, with a RecyclerView of LevelGroup
 * options backed by a SortAdapter. The constructor finds the views, styles the list background
 * from the domain colour config and creates an empty adapter. updateSortItems later fills it,
 * keeping the adapter's current selection for each level when that value still exists, and
 * otherwise selecting a default from sortLabel. The static helpers choose default sort values from
 * the session state's end-session order.
 */
package com.vallevel.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.certificate.SortAdapter;
import com.vallevel.certificate.SortAdapter.SortAdapterListener;
import com.vallevel.domain.CourseBookSimpleResponse;
import com.vallevel.domain.LevelGroup;
import com.vallevel.domain.LevelItem;
import com.vallevel.standard.activity.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class SortMenu {
	int sortType;
	int sortValue;

	/**
	 * Both defaults are 10; they are used only when the end-session order is not
	 * "ClassSessionName".
	 */
	static int defaultSortValue = 10;
	static int defaultSortValueAlt = 10;
	static String allCollectionId = CourseBookSimpleResponse.Id_All_Collection;
	
	/**
	 * Under the "ClassSessionName" order, 10 or 12 maps to 30 and any other value maps to 31;
	 * otherwise the result is always 10, whatever value is passed.
	 */
	public static int resolveSortValue(int value) {
		
		if ("ClassSessionName".equalsIgnoreCase(EQLApplication.getInstance().getSessionState().getStudentEndSessionOrder())) {
			return (value==10 || value==12) ? 30 : 31;
		}
		
		return defaultSortValueAlt;
	}
	
	/**
	 * Returns 20 under the "ClassSessionName" order (compared without case), and 10 otherwise.
	 */
	public static int defaultSortValue() {
		if ("ClassSessionName".equalsIgnoreCase(EQLApplication.getInstance().getSessionState().getStudentEndSessionOrder())) {
			return 20;
		}
		
		return defaultSortValue;
	}
	
	View sortMain;
	RecyclerView sortList;
	Context context;
	SortAdapter adapter;
	SortAdapterListener callback;
	
	public SortMenu(View parent, Context context, int sortType, int sortValue, SortAdapterListener l) {
		this.sortType = sortType;
		this.sortValue = sortValue;
		this.context = context;
		this.callback = l;

		sortMain = parent.findViewById(R.id.sortMain);
		// Tapping the overlay outside the list hides the panel.
		sortMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				hidePanel();
			}
		});
		
		sortList = parent.findViewById(R.id.sortList);
		
		// A non-empty colour string is parsed with Color.parseColor and passed with 0.9 to
		// adjustColor, then set as a rounded background; an empty string falls back to the
		// sort_background drawable.
		String areaColor = EQLApplication.getInstance().getDomainCache().getColor("AppMyStuffColorConfig", "sortAreaBgColor");
         if (!areaColor.equals("")) {
             int areaColorInt = AppUtils.adjustColor(Color.parseColor(areaColor), 0.9f);
             GradientDrawable shape = new GradientDrawable();
             shape.setCornerRadius(context.getResources().getDimension(R.dimen.sort_layout_body_bg_radius));
             shape.setColor(areaColorInt);
             sortList.setBackground(shape);
        
         } else {
             sortList.setBackgroundResource(R.drawable.sort_background);
         }

		// Taps on the list area are consumed here, so they do not reach sortMain's hide listener.
		sortList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				///Empty
			}
		});
		
		setupRecycler();
	}
	
	/**
	 * Default selection for a level. With sortType 0, level 1 gives defaultSortValue() and level 2
	 * gives the all-collection id. With sortType 1, only level 1 has a default, for example
	 * sortValue 12 under "ClassSessionName" gives "30". Every other case gives "".
	 */
	String sortLabel(int type) {
		if (sortType == 0) {
			switch (type) {
			case 1:
				return String.valueOf(defaultSortValue());
			case 2:
				return allCollectionId;
			}
		} else if (sortType == 1){
			if (type==1) {
				return String.valueOf(resolveSortValue(sortValue));
			}
		}
		
		return "";
	}

	void hidePanel() {
		sortMain.setVisibility(View.GONE);
	}

	/**
	 * Needs the adapter created in the constructor. A group whose stored selection is gone, or
	 * that had none, falls back to sortLabel; if that label matches no item either, nothing in the
	 * group is selected.
	 */
	public void updateSortItems(List<LevelGroup> levelItems) {
		for (LevelGroup lg : levelItems) {
			LevelItem li = adapter.getSelectedItem(lg.level);
			boolean valid = false;
			if (li != null) {
				valid = markSelected(lg.items, li.value);
			}
			if (!valid) markSelected(lg.items, sortLabel(lg.level));
		}
		
		adapter.setItems(levelItems);
	}

	/**
	 * Sets the flag on every item, so earlier selections are cleared, and compares without case.
	 * It returns true if at least one item matched.
	 */
	boolean markSelected(List<LevelItem> items, String value) {
		boolean valid = false;;
		for (LevelItem li : items) {
			li.selected = li.value.equalsIgnoreCase(value);
			valid = li.selected || valid;
		}
		return valid;
	}
	
	/**
	 * Starts with an empty list; the items arrive through updateSortItems.
	 */
	void setupRecycler() {
		sortList.setLayoutManager(new LinearLayoutManager(context));

		List<LevelGroup> listItems = new ArrayList<LevelGroup>();
		adapter = new SortAdapter(context, listItems, callback);
		
		sortList.setAdapter(adapter);
	}
	
	void showPanel() {
		sortMain.setVisibility(View.VISIBLE);
	}

	public void togglePanel() {
		if (sortMain.getVisibility() == View.VISIBLE) {
			hidePanel();
		}
		else {
			showPanel();
		}
	}
	
}
