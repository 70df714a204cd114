package com.vallevel.standard.service.controller.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.common.sdcard.SdCardManager;
import com.vallevel.standard.service.controller.Controller;

import fi.iki.elonen.NanoHTTPD;

import java.util.regex.Pattern;

/**
 * api/tag/paging?isSDCard=true: the collections (tags) of the SD-card packages the user (header
 * userId) takes part in, as {items:[...]}.
 */
public class TagController implements Controller {
    private static final Pattern PAGING = Pattern.compile("api/tag/paging", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        if (!PAGING.matcher(path).matches())
            return null;
        if ("true".equalsIgnoreCase(session.getParms().get("isSDCard")))
            return sdCardTags(session.getHeaders().get("userid"));
        return null;
    }

    /** The service program's collections read a label (empty: no header); a package's tags have none. */
    private static NanoHTTPD.Response sdCardTags(String userId) {
        JsonArray tags = new Gson().toJsonTree(new SdCardManager(Utils.appContext).listTags(userId)).getAsJsonArray();
        for (JsonElement tag : tags)
            tag.getAsJsonObject().addProperty("label", "");
        JsonObject reply = new JsonObject();
        reply.add("items", tags);
        return SessionController.json(reply.toString());
    }
}
