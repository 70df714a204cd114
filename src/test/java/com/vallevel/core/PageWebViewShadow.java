package com.vallevel.core;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView keeps a javascript: URL as its page URL; a device's WebView runs the
 * script in the page it shows and keeps that page's URL. The latest script is kept for the test
 * to run what the page would.
 */
@Implements(WebView.class)
public class PageWebViewShadow extends ShadowWebView {
    public String script;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url == null || !url.startsWith("javascript:")) super.loadUrl(url);
        else script = url;
    }
}
