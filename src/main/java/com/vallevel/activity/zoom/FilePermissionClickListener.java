/*
 * Dialog button handler that asks for external storage read and write permissions when pressed. It
 * passes the outcome to a FilePermissionResultListener, which opens or downloads the file. It
 * holds the activity, local file, file path, remote URL and folder so that listener can read them
 * once permission is granted.
 */
package com.vallevel.activity.zoom;

import android.Manifest;
import android.content.DialogInterface;

import com.vallevel.standard.service.permission.PermissionUtils;

import java.io.File;
import java.util.Arrays;

class FilePermissionClickListener implements DialogInterface.OnClickListener {
    final SessionContentV3Activity activity;
    final File file;
    final String filePath;
    final String url;
    final String folder;

    FilePermissionClickListener(SessionContentV3Activity activity, File file, String filePath, String url, String folder) {
        this.activity = activity;
        this.file = file;
        this.filePath = filePath;
        this.url = url;
        this.folder = folder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The permission list and the false flag go to PermissionUtils.Start unchanged, and the
        // result listener keeps a reference back to this object.
        PermissionUtils.Start(FilePermissionClickListener.this.activity, Arrays.asList(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}), false, new FilePermissionResultListener(FilePermissionClickListener.this));
    }
}
