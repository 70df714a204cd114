/*
 * Runs after storage permissions are granted: it opens the local copy of the file if one exists,
 * and otherwise downloads it from the stored URL and then opens it.
 */
package com.vallevel.activity;

import com.vallevel.standard.service.permission.PermissionUtils;

class FilePermissionListener implements PermissionUtils.PermissionListener {
    final FileOpenClickListener clickListener;

    FilePermissionListener(FileOpenClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void Success() {
        // The existence check happens when the permission is granted, not when the dialog was
        // clicked.
        if (clickListener.file.exists()) {
            clickListener.activity.openFile(clickListener.filePath);
        } else {
            clickListener.activity.downloadAndOpen(clickListener.url, clickListener.fileName, clickListener.filePath, false);
        }
    }

    @Override
    public void Failed() {

    }
}
