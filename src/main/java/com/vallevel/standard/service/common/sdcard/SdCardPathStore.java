package com.vallevel.standard.service.common.sdcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.vallevel.standard.service.common.Utils;

/**
 * Where the data packages are read from: the folder tree the user picked (kept as a tree Uri
 * string) and the storage paths of this device.
 */
public class SdCardPathStore {
    private static final String SETTINGS = "SdCardSetting";
    private static final String KEY_ZIP_PATH = "ZipPath";
    private static String zipPath;

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    /** The picked tree Uri, or "" when none is kept. */
    public static String currentZipPath() {
        if (zipPath == null && Utils.appContext != null)
            zipPath = settings(Utils.appContext).getString(KEY_ZIP_PATH, "");
        return zipPath == null ? "" : zipPath;
    }

    /** In SD-card mode the root of the packages is the picked tree. */
    public static String getExternalPath() {
        return currentZipPath();
    }

    /** Keeps the tree picked in pickZipDir; persist also keeps the access after a restart. */
    public static void saveZipPath(Context context, Intent data, boolean persist) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null)
            return;
        zipPath = uri.toString();
        if (persist) {
            context.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            settings(context).edit().putString(KEY_ZIP_PATH, zipPath).apply();
        }
    }

    /** Lets the user pick the folder tree; the result comes back to onActivityResult. */
    public static void pickZipDir(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public String deviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The name of the data folder and of the storage device that holds it. */
    public String specialTagName() {
        return "EQLSDCard";
    }

    /** The path of the first mounted SD card or USB stick, or "" without one. */
    public String resolve(Context context) {
        for (SdCardStatus.StorageVolume volume : SdCardStatus.getVolumes(context)) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()))
                return volume.getPath();
        }
        return "";
    }

    public String getDefaultPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
