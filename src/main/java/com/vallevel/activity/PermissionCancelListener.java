/*
 * Cancels all of the session activity's pending web requests when the download progress dialog is
 * cancelled, reaching the activity through the permission listener chain.
 */
package com.vallevel.activity;

import android.content.DialogInterface;

class PermissionCancelListener implements DialogInterface.OnCancelListener {
    final StoragePermissionListener listener;

    PermissionCancelListener(StoragePermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.clickListener.activity.getWebHelper().cancelAll();
    }
}
