/*
 * Holds process-wide static server settings and a helper that adds an SD card flag to media URLs.
 */
package com.vallevel.core;

public class ServerConfig {
    public static String domain = "www.sample-portal.example";
    public static int lastOctet = 2;
    public static String localHost() {
        return "127.0.0."+String.valueOf(lastOctet);
    }
    public static String baseUrl = String.format("http://%1$s:%2$s/", localHost(), "8882");


    public static int mode = 0;
    public static boolean sdCardMode = false;


    /**
     * Adds the flag only when mediaFile is true, with '&' if a query already exists: "a?b=1"
     * becomes "a?b=1&isSDCard=true", and "a" becomes "a?isSDCard=true".
     */
    public static String appendSdCardFlag(String url, boolean mediaFile)
    {
        if (mediaFile) {
            url += (url.contains("?") ? "&" : "?") + "isSDCard=true";
        }
        return url;
    }

}
