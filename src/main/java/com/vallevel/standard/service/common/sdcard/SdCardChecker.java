package com.vallevel.standard.service.common.sdcard;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import java.io.File;

/**
 * Looks for the data folder (EQLSDCard) at the root of the mounted storage volumes and for USB
 * storage devices.
 */
public class SdCardChecker {

    /**
     * The folder on the first mounted volume that has it; removable limits the search to SD cards
     * and USB sticks.
     */
    public static File getFolder(Context context, String name, boolean removable) {
        for (SdCardStatus.StorageVolume volume : SdCardStatus.getVolumes(context)) {
            if (removable && !volume.isRemovable())
                continue;
            if (!Environment.MEDIA_MOUNTED.equals(volume.getState()))
                continue;
            File folder = new File(volume.getPath(), name);
            if (folder.isDirectory())
                return folder;
        }
        if (!removable) {
            File folder = new File(Environment.getExternalStorageDirectory(), name);
            if (folder.isDirectory())
                return folder;
        }
        return null;
    }

    public static boolean hasFolder(Context context, String name) {
        File folder = getFolder(context, name, false);
        return folder != null && folder.canRead();
    }

    /** Creates the folder on the first mounted volume (removable ones only, when asked) if no volume has it. */
    public static boolean ensureFolder(Context context, String name, boolean removable) {
        if (getFolder(context, name, removable) != null)
            return true;
        for (SdCardStatus.StorageVolume volume : SdCardStatus.getVolumes(context)) {
            if ((removable && !volume.isRemovable()) || !Environment.MEDIA_MOUNTED.equals(volume.getState()))
                continue;
            if (new File(volume.getPath(), name).mkdirs())
                return true;
        }
        return false;
    }

    /** An SD card or USB stick holding the named folder. */
    public static boolean hasNamedDevice(Context context, String name) {
        return getFolder(context, name, true) != null;
    }

    /** Without the storage permissions the folders of a volume can't be seen. */
    public static boolean hasNamedDeviceWithPermission(Context context, String name, boolean hasPermission) {
        return hasPermission && hasNamedDevice(context, name);
    }

    /** A USB mass storage device is attached. */
    public static boolean hasUsbDevice(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null)
            return false;
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE)
                    return true;
            }
        }
        return false;
    }
}
