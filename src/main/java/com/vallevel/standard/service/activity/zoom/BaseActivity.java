/*
 * Gives meeting screens a Handler and one progress dialog, which is built on the first
 * showLoading, reused by later calls and dismissed in onDestroy.
 */
package com.vallevel.standard.service.activity.zoom;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import us.zoom.sdk.MeetingActivity;

/**
 * Base of the service's meeting screens: the meeting activity with a main-thread handler and a
 * loading dialog.
 */
public class BaseActivity extends MeetingActivity {
    protected Handler handler;
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // new Handler() binds to the looper of the thread running onCreate, which is the main
        // thread, and it is set before super.onCreate runs.
        handler = new Handler();
        super.onCreate(savedInstanceState);
    }

    public void showLoading(String title, String message, boolean cancelable) {
        try {
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog.show(this, title, message, true, cancelable);
            } else {
                // This is the reuse after hideLoading: hide keeps the dialog, so only its texts
                // and cancelable flag are reset before it is shown again.
                loadingDialog.setTitle(title);
                loadingDialog.setMessage(message);
                loadingDialog.setCancelable(cancelable);
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            if (loadingDialog != null)
                loadingDialog.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // dismiss frees the dialog's window, which hide only hid; an exception here is
            // swallowed so super.onDestroy still runs.
            if (loadingDialog != null)
                loadingDialog.dismiss();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
