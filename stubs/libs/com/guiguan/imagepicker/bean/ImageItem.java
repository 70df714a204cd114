// Stand-in for guiguan imagepicker's ImageItem: one picked image.
package com.guiguan.imagepicker.bean;

import android.net.Uri;

public class ImageItem {
    private final String uri;
    public String path;
    private final String name;
    private final long addTime;

    public ImageItem(String uri, String path, String name, long addTime) {
        this.uri = uri;
        this.path = path;
        this.name = name;
        this.addTime = addTime;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }
}
