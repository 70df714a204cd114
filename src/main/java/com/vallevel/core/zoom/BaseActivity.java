/*
 * Base meeting activity that creates one ActivityDialogHelper on demand and routes lifecycle
 * events into it. Orientation is restored on create, saved with instance state and restored again
 * from the bundle, and the helper's dialogs are dismissed before destruction. Subclasses call
 * onHelperReady once their views exist, which initializes the helper. The remaining overrides give
 * fixed answers to the meeting superclass's hooks.
 */
package com.vallevel.core.zoom;

import android.os.Bundle;

import com.vallevel.core.ActivityDialogHelper;
import com.vallevel.core.AppHost;

import us.zoom.sdk.MeetingActivity;

public class BaseActivity extends MeetingActivity implements AppHost {

    /**
     * Null until the first getBaseHelper call, so code should use that getter rather than read the
     * field directly.
     */
    public ActivityDialogHelper baseHelper;

    public ActivityDialogHelper getBaseHelper() {
        if (baseHelper == null) {
            baseHelper = new ActivityDialogHelper(this);
        }
        return baseHelper;
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed before the superclass destroy step runs, while the helper still
        // holds a live activity.
        getBaseHelper().dismissAll();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. savedInstanceState is null on a fresh start and is passed to
        // the helper unchanged.
        getBaseHelper().restoreOrientation(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getBaseHelper().saveOrientation(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getBaseHelper().restoreOrientationFromBundle(savedInstanceState);
    }

    @Override
    protected void onResume() {
        getBaseHelper().logout();
        super.onResume();
    }

    protected void onHelperReady() {
        getBaseHelper().initialize();
    }

    @Override
    public boolean NeedCheckCookie() {
        return true;
    }

    @Override
    public boolean canCheckOfflineService() {
        return true;
    }


    @Override
    public void offlineStatusChange() {

    }

    @Override
    public void onBackPressed() {
        getBaseHelper().onResumeHook();
        super.onBackPressed();
    }

    @Override
    public boolean canHideNavigationBar() {
        return false;
    }

    @Override
    public void InitImpl() {

    }
}
