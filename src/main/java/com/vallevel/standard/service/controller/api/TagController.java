package com.vallevel.standard.service.controller.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.common.sdcard.SdCardManager;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.CourseBookTagBase;
import com.vallevel.standard.service.database.bean.TagBase;

import fi.iki.elonen.NanoHTTPD;

import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * api/tag/paging: the collections of the course books downloaded on this device ({items:[{id,name,type,...}]});
 * with isSDCard=true the collections (tags) of the SD-card packages the user (header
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
        return downloadedTags();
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

    private static NanoHTTPD.Response downloadedTags() {
        JsonObject reply = new JsonObject();
        try {
            reply.add("items", tags(null));
        } catch (SQLException e) {
            return SessionController.result(false, e.getMessage());
        }
        return SessionController.json(reply.toString());
    }

    /** The collections the downloads wrote (Tag), or those of one course book (CourseBookTag), as the app reads them. */
    static JsonArray tags(String courseBookId) throws SQLException {
        DatabaseHelper db = DatabaseHelper.getInstance(Utils.appContext);
        QueryBuilder<TagBase, ?> query = db.getDao(TagBase.class).queryBuilder();
        if (courseBookId != null) {
            QueryBuilder<CourseBookTagBase, ?> links = db.getDao(CourseBookTagBase.class).queryBuilder().selectColumns("TagId");
            links.where().eq("CourseBookId", new SelectArg(courseBookId.toLowerCase()));
            query.where().in("Id", links);
        }
        JsonArray items = new JsonArray();
        for (TagBase t : query.query()) {
            JsonObject tag = new Gson().toJsonTree(t).getAsJsonObject();
            tag.addProperty("type", "CourseBook");
            items.add(tag);
        }
        return items;
    }
}
