/*
 * Acts on the outcome of the file permission request started by FilePermissionClickListener and
 * reads all of its data from that listener.
 */
package com.vallevel.activity.zoom;

import com.vallevel.standard.service.permission.PermissionUtils;

class FilePermissionResultListener implements PermissionUtils.PermissionListener {
    final FilePermissionClickListener clickListener;

    FilePermissionResultListener(FilePermissionClickListener clickListener) {

        this.clickListener = clickListener;
    }

    @Override
    public void Success() {
        // Opens the local copy if it already exists. Otherwise it downloads from the stored URL
        // into the stored folder and path, passing false as the last flag.
        if (clickListener.file.exists())
            clickListener.activity.openFile(clickListener.filePath);
        else
            clickListener.activity.downloadAndOpen(clickListener.url, clickListener.folder, clickListener.filePath, false);
    }

    @Override
    public void Failed() {
    }
}
