package com.vallevel.standard.service.database.contract;

/** A url written as JSON: {"url": "..."}. */
public class UrlDescriptor {
    String url;

    public String getUrl() {
        return url;
    }
}
