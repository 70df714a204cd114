package com.vallevel.standard.service.common;

import com.vallevel.core.ServerConfig;

/**
 * Makes the OData-style query urls of the course book screens sendable: the spaces and quotes of
 * their $filter are percent-encoded. Urls for the local server (SD card) carry isSDCard=true.
 */
public class UrlBuilder {

    public static String build(String url, boolean local) {
        return ServerConfig.appendSdCardFlag(url.replace(" ", "%20").replace("'", "%27"), local);
    }

    /** Urls whose reply carries enums (session type, orientation). */
    public static String buildEnumString(String url, boolean local) {
        return build(url, local);
    }
}
