package com.vallevel.standard.service.common;

import com.vallevel.standard.service.database.contract.UrlDescriptor;

public class UrlUtils {

    /*
     * if url is null, the default url is used.
     * a url in JSON form is read through its descriptor,
     * a relative url gets the base url in front.
     */
    public static String resolveUrl(String url)
    {
        try {
            if (url == null)
                url = Utils.getDefaultUrl();

            // A leading "{" marks a JSON UrlDescriptor. A parse failure ends in the empty-string
            // return.
            if (url.startsWith("{")) {
                UrlDescriptor enc = Utils.fromJson(url, UrlDescriptor.class);
                return enc.getUrl();
            } else {
                // The case-insensitive "http" prefix also matches https. Anything else is appended
                // to the base url with no separator added.
                if (url.toLowerCase().startsWith("http"))
                    return url;
                else
                    return String.format("%1$s%2$s", Utils.getBaseUrl(), url);
            }
        }
        catch (Exception e){
        }

        // Reached only through an exception, including a null default url.
        return "";
    }

    /*
    * if url is null, the default url is used.
    * returns the url only when it is relative, else an empty string.
    */
    public static String getRelativePath(String url)
    {
        try {
            if (url == null)
                url = Utils.getDefaultUrl();

            // JSON descriptors count as absolute.
            if (url.startsWith("{"))
                return "";
            else {
                if (url.toLowerCase().startsWith("http"))
                    return "";
                else
                    return url;
            }
        }
        catch (Exception e){
        }

        return "";
    }
}
