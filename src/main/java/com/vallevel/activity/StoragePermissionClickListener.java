/*
 * On a dialog button press, asks for both external-storage permissions and hands the result to a
 * StoragePermissionListener, which downloads the stored URL.
 */
package com.vallevel.activity;

import android.Manifest;
import android.content.DialogInterface;

import com.vallevel.standard.service.permission.PermissionUtils;

import java.util.Arrays;

class StoragePermissionClickListener implements DialogInterface.OnClickListener {
    final SessionContentV3Activity activity;
    final String url;

    StoragePermissionClickListener(SessionContentV3Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener holds this object, so the activity and URL are read only once the
        // permission result arrives.
        PermissionUtils.Start(activity, Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                , false, new StoragePermissionListener(this));
    }
}
