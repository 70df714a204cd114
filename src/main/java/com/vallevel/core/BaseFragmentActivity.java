/*
 * FragmentActivity counterpart of BaseActivity: it forwards lifecycle, back presses and state
 * saving to a lazily created ActivityDialogHelper and wraps its base context through
 * LanguageHelper. It gives the same default AppHost answers. Its afterViews hook is
 * startActivityNow, which BaseFragmentActivity_ calls whenever a content view is set.
 */
package com.vallevel.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity implements AppHost{

	public ActivityDialogHelper baseHelper;
	/**
	 * Creates the helper on first use, so later lifecycle calls never see a null helper.
	 */
	public ActivityDialogHelper getBaseHelper() {
		if(null == baseHelper){
			baseHelper = new ActivityDialogHelper(this);
		}
		return baseHelper;
	}

	@Override
	public void InitImpl() {}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseHelper = getBaseHelper();
		baseHelper.onCreate(savedInstanceState);
	}

	protected void onDestroy() {
		baseHelper = getBaseHelper();
		// The helper is torn down before super.onDestroy, and onResume and onBackPressed also run
		// the helper before super.
		baseHelper.onDestroy();
		super.onDestroy();
	}

	public boolean canHideNavigationBar() {
		return false;
	}

	@Override
	public boolean canCheckOfflineService(){
		return true;
	}


	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        LanguageHelper.attachBaseContext(this);
	}

	protected void onResume() {
		baseHelper = getBaseHelper();
		baseHelper.onResume();
		super.onResume();
	}

	public void onBackPressed() {
		baseHelper = getBaseHelper();
		baseHelper.onBackPressed();
		super.onBackPressed();
	}

	/**
	 * Runs afterViews and is called after each content view is set.
	 */
	protected void startActivityNow(){
		baseHelper = getBaseHelper();
		baseHelper.afterViews();
	}

	@Override
	public void offlineStatusChange() {

	}

	@Override
	public boolean NeedCheckCookie() {
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		baseHelper = getBaseHelper();
		// The helper adds its state after the platform has saved its own, and it restores its
		// state after the platform has restored.
		baseHelper.onSaveInstanceState(state);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		baseHelper = getBaseHelper();
		baseHelper.onRestoreInstanceState(state);
	}

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context is attached in place of the original, so resources load through
        // whatever LanguageHelper returns.
        super.attachBaseContext(LanguageHelper.attachBaseContext(base));
    }

}
