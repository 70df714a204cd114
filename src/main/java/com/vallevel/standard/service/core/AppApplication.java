package com.vallevel.standard.service.core;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.vallevel.standard.service.database.contract.ZoomInfo;

/**
 * The service program's application: knows its screens in front and keeps the meeting data that
 * the meeting screen reads through SessionContentAIDLService.
 */
public class AppApplication extends Application {
    /** The screen in front; its dialogs and permission requests go there. */
    public Activity currentActivity;
    public Activity mainActivity;
    public Activity loginActivity;
    private ZoomInfo zoomInfo;

    /** Shown on the main thread whatever thread asks. */
    public void showToast(final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppApplication.this, text, duration).show();
            }
        });
    }

    public ZoomInfo getZoomInfo() {
        return zoomInfo;
    }

    public void setZoomInfo(ZoomInfo zoomInfo) {
        this.zoomInfo = zoomInfo;
    }
}
