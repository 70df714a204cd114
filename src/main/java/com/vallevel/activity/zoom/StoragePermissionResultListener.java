/*
 * Acts on the storage permission outcome from StoragePermissionClickListener. On success it shows
 * a loading indicator, whose cancel stops all session-helper work, then downloads the stored URL;
 * a denial does nothing.
 */
package com.vallevel.activity.zoom;

import com.vallevel.standard.service.permission.PermissionUtils;

class StoragePermissionResultListener implements PermissionUtils.PermissionListener {
    final StoragePermissionClickListener clickListener;

    StoragePermissionResultListener(StoragePermissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void Success() {
        CancelDialogListener cancelDialogListener = new CancelDialogListener(StoragePermissionResultListener.this);
        clickListener.activity.getBaseHelper().showLoading(cancelDialogListener);
        clickListener.activity.downloadFile(clickListener.fileUrl);
    }

    @Override
    public void Failed() {

    }

}
