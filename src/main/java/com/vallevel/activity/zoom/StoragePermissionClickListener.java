/*
 * Dialog button handler that requests external storage read and write permissions when pressed.
 * Through StoragePermissionResultListener, it downloads the file at the stored URL once they are
 * granted, and it keeps the activity and URL for that listener.
 */
package com.vallevel.activity.zoom;

import android.Manifest;
import android.content.DialogInterface;

import com.vallevel.standard.service.permission.PermissionUtils;

import java.util.Arrays;

class StoragePermissionClickListener implements DialogInterface.OnClickListener {
    final SessionContentV3Activity activity;
    final String fileUrl;

    StoragePermissionClickListener(SessionContentV3Activity activity, String fileUrl) {
        this.activity = activity;
        this.fileUrl = fileUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionUtils.Start(activity, Arrays.asList(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}), false, new StoragePermissionResultListener(StoragePermissionClickListener.this));
    }
}
