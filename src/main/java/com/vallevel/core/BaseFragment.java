/*
 * Fragment base that creates its ActivityDialogHelper from this fragment and forwards onCreate and
 * onDestroy to it, while onResume only calls super. startActivityNow runs the helper's afterViews
 * step, and the AppHost answers are the same defaults as in BaseActivity.
 */
package com.vallevel.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements AppHost {

	public ActivityDialogHelper baseHelper;
	public ActivityDialogHelper getBaseHelper() {
		if(null == baseHelper){
			// Created on first use, so onDestroy works even if onCreate never stored it.
			baseHelper = new ActivityDialogHelper(this);
		}
		return baseHelper;
	}

	@Override
	public void InitImpl() {

	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseHelper = getBaseHelper();
		baseHelper.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
	}


	public void onDestroy() {
		baseHelper = getBaseHelper();
		// The helper is torn down before super.onDestroy.
		baseHelper.onDestroy();
		super.onDestroy();
	}

	protected void startActivityNow(){
		baseHelper = getBaseHelper();
		baseHelper.afterViews();
	}

	protected boolean isFragmentVisible() {
		return isVisible();

	}

	@Override
	public void offlineStatusChange() {

	}

	@Override
	public boolean NeedCheckCookie() {
		return true;
	}

	@Override
	public boolean canCheckOfflineService(){
		return true;
	}


	public boolean canHideNavigationBar() {
		return false;
	}

}
