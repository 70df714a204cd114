package com.vallevel.core;

import java.net.URI;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.impl.client.DefaultRedirectHandler;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Redirect handler for file downloads: follows redirects only when enabled and keeps the url of
 * the last redirect, so the caller can read the real file name or extension after the download.
 */
public class SessionTimer extends DefaultRedirectHandler {
    private final boolean enableRedirects;
    private String redirectUrl;

    public SessionTimer(boolean enableRedirects) {
        this.enableRedirects = enableRedirects;
    }

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        return enableRedirects && super.isRedirectRequested(response, context);
    }

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        URI uri = super.getLocationURI(response, context);
        if (uri != null) {
            redirectUrl = uri.toString();
        }
        return uri;
    }

    /**
     * The url of the last redirect followed, or null when there was none.
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }
}
