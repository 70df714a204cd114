package com.vallevel.standard.service.database.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

/**
 * The latest build of the service app, as the cloud's profiles answer it: {"value": a JSON string
 * of {"data":{"versionCode","versionName","downloadUrl"}}}.
 */
public class VersionResponse {
    @Expose
    String value;
    Data data;

    public Data getData() {
        return value == null ? data : new Gson().fromJson(value, VersionResponse.class).data;
    }

    public static class Data {
        int versionCode;
        String versionName;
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
