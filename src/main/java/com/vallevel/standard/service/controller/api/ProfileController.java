/*
 * Serves school colour profiles and app texts that earlier downloads kept in the local database.
 * The colour route is tried first. The texts route accepts any group segment, takes the school
 * from the schoolid query parameter and flattens the items of every culture group returned into
 * one JSON array.
 */
package com.vallevel.standard.service.controller.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.j256.ormlite.stmt.SelectArg;
import com.jaltedor.service.download.CultureRepository;
import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.Profile;
import com.vallevel.standard.service.database.contract.CultureGroup;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * api/profile/school/{id}/names/{a,b,c}: those colour profiles of the school that the downloads kept ([{name, value}]).
 * api/resource/group/App?schoolid={id}: the school's texts that the downloads kept ([{name, value}]).
 */
public class ProfileController implements Controller {
    private static final Pattern COLORS = Pattern.compile("api/profile/school/([^/]+)/names/([^/]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern TEXTS = Pattern.compile("api/resource/group/[^/]+", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        Matcher colors = COLORS.matcher(path);
        if (colors.matches())
            return colors(colors.group(1), colors.group(2).split(","));
        if (!TEXTS.matcher(path).matches())
            return null;
        JsonArray texts = new JsonArray();
        // The parameter key is looked up exactly as schoolid; an absent one passes null to
        // getCultureGroups.
        for (CultureGroup group : new CultureRepository(Utils.appContext).getCultureGroups(session.getParms().get("schoolid")))
            texts.addAll(new Gson().toJsonTree(group.getItems()).getAsJsonArray());
        return SessionController.json(texts.toString());
    }

    private static NanoHTTPD.Response colors(String schoolId, String[] names) {
        List<SelectArg> args = new ArrayList<>();
        for (String name : names)
            args.add(new SelectArg(name));
        try {
            // Rows must match the lowercased school id and any one of the names; Gson serializes
            // the resulting Profile list as the reply.
            return SessionController.json(new Gson().toJson(DatabaseHelper.getInstance(Utils.appContext).getDao(Profile.class).queryBuilder()
                    .where().eq("SchoolId", new SelectArg(schoolId.toLowerCase())).and().in("Name", args).query()));
        } catch (Exception e) {
            // Any failure, including a database error, answers through SessionController.result
            // with the exception's message.
            return SessionController.result(false, e.getMessage());
        }
    }
}
