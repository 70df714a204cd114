package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One school colour profile: name (e.g. "AppMyStuffColorConfig") and value, a JSON object string
 * mapping colour keys (e.g. "mainBgColor") to colours.
 */
public class ColorEntry {
    @Expose
    private String name;
    @Expose
    private String value;

    public String getName() {
        return name;
    }

    /**
     * The colour stored under key; throws when value is not JSON or lacks the key.
     */
    public String getColor(String key) throws JSONException {
        return new JSONObject(value).getString(key);
    }
}
