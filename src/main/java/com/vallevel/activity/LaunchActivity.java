/*
 * Launch screen that hands off to the user login screen and, on configuration changes, fills its
 * background with the login_bg_v4 layout. The delay, child and permission hooks are left empty.
 */
package com.vallevel.activity;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallevel.api.LaunchBaseActivity;
import com.vallevel.standard.activity.sdk.R;

public class LaunchActivity extends LaunchBaseActivity{

    /**
     * Bound to bgLayout by LaunchActivity_ once the layout loads; onConfigurationChanged assumes
     * that has already happened.
     */
    ViewGroup loginBackground;

    @Override
    protected void onCreateImpl() {
        LoginByUserActivity_v3_.intent(LaunchActivity.this).start();
    }

    @Override
    protected void initDelayTime() {
        // not used
    }

    @Override
    protected void initChild() {
        // not used
    }

    @Override
    protected void initServiceLocalType() {
        setServiceLocalType(6);
    }

    @Override
    protected void initPermissions()
    {
        //not used
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The view is inflated with a null parent, so its match-parent size has to be set by hand
        // before it is added.
        View view = LayoutInflater.from(this).inflate(R.layout.login_bg_v4, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        // bgLayout holds only this background, so the one from an earlier change is replaced.
        loginBackground.removeAllViews();
        loginBackground.addView(view);
    }
}
