package com.vallevel.standard.service.database.contract;

import com.google.gson.annotations.Expose;

/** The latest build of the service app: {"data":{"versionCode","versionName","downloadUrl"}}. */
public class VersionResponse {
    @Expose
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @Expose
        int versionCode;
        @Expose
        String versionName;
        @Expose
        String downloadUrl;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
