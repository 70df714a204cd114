package com.vallevel.api;

import android.os.Handler;

import com.vallevel.core.EQLApplication;

/**
 * Base of the launch screens: once the views are bound, init starts the offline service (and the
 * web site copy); when both have reported, onCreateImpl opens the program's first screen after
 * the delay time, and the launch screen closes.
 */
public abstract class LaunchBaseActivity extends StartServiceBaseActivity {

    private int delayTime = 1000;

    protected abstract void onCreateImpl();

    /**
     * Sets the delay time (setDelayTime) where a launch screen wants another one.
     */
    protected abstract void initDelayTime();

    protected abstract void initChild();

    protected abstract void initPermissions();

    protected void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * Called by the generated subclass before super.onCreate.
     */
    protected void AddActivity() {
        EQLApplication.getInstance().addActivity(this);
    }

    protected void init() {
        initDelayTime();
        initChild();
        initPermissions();
        ServiceInit();
    }

    @Override
    protected void serviceGoImpl() {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onCreateImpl();
                    finish();
                }
            }
        }, delayTime);
    }
}
