/*
 * Binds HotspotFragment to its layout and moves its UI work onto the main thread. View binding
 * follows the same notifier steps as the other setting fragments, plus a click listener on the
 * find button that calls onFindNearClicked. refreshHotspots, updateSpinner, showNotFoundDialog and
 * resetSearch are overridden to hand the inherited method to UiThreadExecutor with no delay. Calls
 * that arrive from search threads through addDiscoveredHosts therefore touch views only on the
 * main thread.
 */
package com.vallevel.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HotspotFragment_
		extends HotspotFragment
		implements HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Null before the view exists and after onDestroyView.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.activity_select_lesson_hotspot_v3, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// All three widget references are dropped with the view, so the fragment holds none of its
		// widgets between views.
		hotspotSpinner = null;
		hotspotLabel = null;
		findButton = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		hotspotSpinner = ((NiceSpinner) hasViews.internalFindViewById(R.id.cloudAddressSpinner_hotspot));
		hotspotLabel = ((TextView) hasViews.internalFindViewById(R.id.mTextHotspot));
		View view_find_nearhotspot = hasViews.internalFindViewById(R.id.find_nearhotspot);
		findButton = ((Button) view_find_nearhotspot);
		// The click listener is set only when the button exists in the layout, but findButton is
		// assigned either way.
		if (view_find_nearhotspot != null) {
			view_find_nearhotspot.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HotspotFragment_.this.onFindNearClicked();
				}
			});
		}
		setupViews();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	void refreshHotspots() {
		// Runs the inherited refreshHotspots on the main thread, whichever thread called it.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				HotspotFragment_.super.refreshHotspots();
			}
		}
		, 0L);
	}

	@Override
	void updateSpinner() {
		// updateSpinner is also called from refreshHotspots and setupViews, and each call is
		// handed to the main thread the same way.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				HotspotFragment_.super.updateSpinner();
			}
		}
		, 0L);
	}

	@Override
	public void showNotFoundDialog() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				HotspotFragment_.super.showNotFoundDialog();
			}
		}
		, 0L);
	}

	@Override
	void resetSearch() {
		// resetSearch is handed off too, so its clearing and its progress dialog run on the main
		// thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				HotspotFragment_.super.resetSearch();
			}
		}
		, 0L);
	}

}
