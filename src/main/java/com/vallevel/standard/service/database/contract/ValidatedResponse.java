package com.vallevel.standard.service.database.contract;

/**
 * A package read from the SD card; it names the storage it was made for.
 */
public class ValidatedResponse {
    String storagePath;

    /** True when the package was made for the SD card or the default storage of this device. */
    public boolean validate(String sdCardPath, String defaultPath) {
        if (storagePath == null || storagePath.length() == 0)
            return false;
        return storagePath.equalsIgnoreCase(sdCardPath) || storagePath.equalsIgnoreCase(defaultPath);
    }
}
