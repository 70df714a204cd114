package com.vallevel.api.domain;

import com.google.gson.annotations.Expose;

/**
 * The app profile (api/profile/EqlAppConfig "value" JSON).
 */
public class CommonConfig {
    @Expose
    private String aboutUsUrl;

    public String getAboutUsUrl() {
        return aboutUsUrl;
    }
}
