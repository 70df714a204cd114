/*
 * Lists the device's storage volumes as path, removable flag and mount state, which the other
 * storage classes filter themselves. getVolumes builds a fresh list on each call, empty below API
 * 24 or without a StorageManager, and isRemovable scans that list for a mounted removable volume.
 */
package com.vallevel.standard.service.common.sdcard;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage volumes of the device: SD cards and USB sticks are the removable ones.
 */
public class SdCardStatus {

    /**
     * A fixed copy of one volume's path, removable flag and state taken when getVolumes runs; it
     * doesn't follow later mounts or removals.
     */
    public static class StorageVolume {
        private final String path;
        private final boolean removable;
        private final String state;

        StorageVolume(String path, boolean removable, String state) {
            this.path = path;
            this.removable = removable;
            this.state = state;
        }

        public String getPath() {
            return path;
        }

        public boolean isRemovable() {
            return removable;
        }

        public String getState() {
            return state;
        }
    }

    /** Volumes without a path on this device are left out. */
    public static ArrayList<StorageVolume> getVolumes(Context context) {
        ArrayList<StorageVolume> volumes = new ArrayList<StorageVolume>();
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // getStorageVolumes exists only from API 24 (N), so older devices report no volumes at
        // all.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return volumes;
        for (android.os.storage.StorageVolume volume : manager.getStorageVolumes()) {
            String path = null;
            // getDirectory exists from API 30 (R); earlier, the hidden getPath is called by
            // reflection, and any failure leaves path null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                File dir = volume.getDirectory();
                path = dir == null ? null : dir.getPath();
            } else {
                try {
                    path = (String) volume.getClass().getMethod("getPath").invoke(volume);
                } catch (Exception ignored) {
                }
            }
            // A volume whose path stays null is skipped.
            if (path != null)
                volumes.add(new StorageVolume(path, volume.isRemovable(), volume.getState()));
        }
        return volumes;
    }

    /** True when a removable volume is mounted. */
    public static boolean isRemovable(Context context) {
        for (StorageVolume volume : getVolumes(context)) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()))
                return true;
        }
        return false;
    }
}
