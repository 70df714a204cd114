/*
 * Base activity that forwards the activity lifecycle, back presses and state saving to a lazily
 * created ActivityDialogHelper. It wraps its base context through LanguageHelper and gives the
 * default AppHost answers, which subclasses override. startActivity runs the helper's afterViews
 * step and is meant to be called once views exist.
 */
package com.vallevel.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

public class BaseActivity extends Activity implements AppHost {

	public ActivityDialogHelper baseHelper;
	/**
	 * Creates the helper on first use, so every lifecycle method can call it even before onCreate
	 * has stored it.
	 */
	public ActivityDialogHelper getBaseHelper() {
		if(null == baseHelper){
			baseHelper = new ActivityDialogHelper(this);
		}
		return baseHelper;
	}

	@Override
	public void InitImpl() {}

	public boolean canHideNavigationBar() {
		return false;
	}

	@Override
	public void offlineStatusChange() {

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseHelper = getBaseHelper();
		baseHelper.onCreate(savedInstanceState);
	}

	protected void onDestroy() {
		baseHelper = getBaseHelper();
		// The helper is torn down before super.onDestroy; onResume likewise runs the helper before
		// super.
		baseHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean NeedCheckCookie() {
		return true;
	}

	/**
	 * Called by BaseActivity_ each time a content view is set, which runs afterViews.
	 */
	protected void startActivity() {
		baseHelper = getBaseHelper();
		baseHelper.afterViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        LanguageHelper.attachBaseContext(this);
	}

	@Override
	public boolean canCheckOfflineService(){
		return true;
	}
	@Override
	public void onBackPressed() {
		baseHelper = getBaseHelper();
		baseHelper.onBackPressed();
		super.onBackPressed();
	}

	protected void onResume() {
		baseHelper = getBaseHelper();
		baseHelper.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		baseHelper = getBaseHelper();
		// The helper writes into the bundle after the platform has saved its own state.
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
        // The base context is wrapped before it is attached, so resources resolve through the
        // context LanguageHelper returns.
        super.attachBaseContext(LanguageHelper.attachBaseContext(base));
    }
}
