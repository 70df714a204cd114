/*
 * Adds view wiring to CloudFragment. onCreate makes this instance's notifier current just while
 * init_ registers the fragment as a listener, then puts the previous one back. onViewCreated later
 * fires that notifier, and onViewChanged looks up the spinner and label in the inflated view and
 * calls setupSpinner. onDestroyView clears those references so the null checks in CloudFragment
 * see no view.
 */
package com.vallevel.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CloudFragment_
		extends CloudFragment
		implements HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView has run and after onDestroyView, so lookups made then
		// find nothing.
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
		// A view from the base class wins; the region layout is inflated only when that view is
		// null.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.activity_select_lesson_cloud_v3, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		regionSpinner = null;
		regionLabel = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Both lookups run against contentView_, which onCreateView has already set, so
		// setupSpinner works on the widgets of this layout.
		regionSpinner = ((NiceSpinner) hasViews.internalFindViewById(R.id.cloudAddressSpinner_cloud));
		regionLabel = ((TextView) hasViews.internalFindViewById(R.id.mTextCloudRegion));
		setupSpinner();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

}
