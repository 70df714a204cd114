package com.vallevel.standard.service.database.contract;

import org.json.JSONObject;

/** Colours and images a school sets for its screens: {"group": {"key": "#RRGGBB" or url}}. */
public class ColorConfigs {
    private JSONObject configs;

    public ColorConfigs(String json) {
        try {
            configs = new JSONObject(json);
        } catch (Exception e) {
            configs = new JSONObject();
        }
    }

    /** "" when the group or the key is not set. */
    public String getColorByKey(String group, String key) {
        JSONObject values = configs.optJSONObject(group);
        return values == null ? "" : values.optString(key, "");
    }
}
