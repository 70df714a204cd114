package com.vallevel.api.domain;

import com.google.gson.annotations.Expose;

/**
 * The app version profile (api/profile/AndroidVersionV2 "value" JSON): the latest published
 * version, which the start screen compares with the installed one.
 */
public class AndroidVersionV2 {
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @Expose
        private int versionCode;
        @Expose
        private String versionName;
        @Expose
        private String downloadUrl;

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
