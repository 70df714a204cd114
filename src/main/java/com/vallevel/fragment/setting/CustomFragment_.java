/*
 * Connects CustomFragment to its layout. onCreate briefly makes this fragment's notifier current
 * so init_ can register the fragment with it. onViewCreated then fires it, and onViewChanged binds
 * the address input and label from the inflated view and calls setupViews. onDestroyView drops the
 * content view and both widget references, which makes getConfig return null until a new view
 * exists.
 */
package com.vallevel.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomFragment_
		extends CustomFragment
		implements HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// With no view yet, or one already destroyed, callers get null.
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
		// The previous notifier is restored so that registrations made elsewhere after this point
		// do not land on this fragment's notifier.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// The custom-address layout is inflated only when the base class supplies no view.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.activity_select_lesson_custom_v3, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		ipInput = null;
		ipLabel = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		ipInput = ((EditText) hasViews.internalFindViewById(R.id.edit_custom));
		ipLabel = ((TextView) hasViews.internalFindViewById(R.id.mTextCustomIP));
		setupViews();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

}
