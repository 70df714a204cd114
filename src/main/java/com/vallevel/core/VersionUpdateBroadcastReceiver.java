/*
 * Handles a download-complete broadcast. If the finished id matches the stored version-update id
 * and DownloadManager reports success, it opens the downloaded file.
 */
package com.vallevel.core;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 直接安装apk的时候 做判断
 */
public class VersionUpdateBroadcastReceiver extends BroadcastReceiver {

    public VersionUpdateBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        long saveVersionUpdateId = EQLApplication.getVersionUpdateId(context);
        // A missing extra reads as -1, and the stored id must differ from -1, so an unset stored
        // id never matches.
        if(completeDownLoadId == saveVersionUpdateId && saveVersionUpdateId != -1) {
            if(EQLApplication.getDownloadStatus(context, saveVersionUpdateId) == DownloadManager.STATUS_SUCCESSFUL) {
                EQLApplication.openDownloadedFile(context, saveVersionUpdateId);
            }

        }
    }

}
