/*
 * Cancels all pending session-helper work when the loading indicator is cancelled. It reaches the
 * activity through the StoragePermissionResultListener that created it.
 */
package com.vallevel.activity.zoom;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener  {
    final StoragePermissionResultListener resultListener;

    CancelDialogListener(StoragePermissionResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        resultListener.clickListener.activity.getSessionHelper().cancelAll();
    }
}
