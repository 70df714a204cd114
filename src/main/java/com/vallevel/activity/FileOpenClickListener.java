/*
 * Handles a dialog button press by requesting both external-storage permissions and, through
 * FilePermissionListener, opening the file once they are granted. The fields carry the target
 * file's local path, URL and name through to that listener.
 */
package com.vallevel.activity;

import android.Manifest;
import android.content.DialogInterface;

import com.vallevel.standard.service.permission.PermissionUtils;

import java.io.File;
import java.util.Arrays;

class FileOpenClickListener implements DialogInterface.OnClickListener {
    final String fileName;
    final String filePath;
    final File file;
    final String url;
    final SessionContentV3Activity activity;

    FileOpenClickListener(SessionContentV3Activity activity, File file, String filePath, String url, String fileName) {
        this.activity = activity;
        this.file = file;
        this.filePath = filePath;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener keeps a reference to this object, so it reads the file, path and URL fields
        // only when the permission result arrives.
        PermissionUtils.Start(activity, Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                false, new FilePermissionListener(this));
    }
}
