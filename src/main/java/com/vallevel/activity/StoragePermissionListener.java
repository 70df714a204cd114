/*
 * After storage permissions are granted, downloads the stored URL behind a progress dialog whose
 * cancellation stops all web requests.
 */
package com.vallevel.activity;

import com.vallevel.standard.service.permission.PermissionUtils;

class StoragePermissionListener implements PermissionUtils.PermissionListener {
    final StoragePermissionClickListener clickListener;

    StoragePermissionListener(StoragePermissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void Success() {
        // The dialog is shown before the download starts so that it can be cancelled while the
        // download runs.
        clickListener.activity.getBaseHelper().showProgressDialog(new PermissionCancelListener(this));
        clickListener.activity.downloadFile(clickListener.url);
    }

    @Override
    public void Failed() {

    }
}
