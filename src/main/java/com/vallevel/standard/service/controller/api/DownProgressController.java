/*
 * Reports and stops downloads tracked by time stamp. serve tries the stop route first, then the
 * progress route, and returns null for a path matching neither. Progress is read from
 * DownloadTracker by id, time stamp and numeric data type and serialized with Gson. Its numeric
 * step is then rewritten as the step's enum name, so the caller reads names, not numbers.
 */
package com.vallevel.standard.service.controller.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltedor.service.download.DownloadTracker;
import com.vallevel.standard.service.common.SessionDownloader;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.DownloadProgressBase.DataTypeEnum;
import com.vallevel.standard.service.database.bean.DownloadProgressDetailBase.StepEnum;
import com.vallevel.standard.service.database.contract.DownloadProgress2;
import com.vallevel.standard.service.database.contract.DownloadProgressBaseData;

import fi.iki.elonen.NanoHTTPD;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * api/download/data/{id}/type/{Session|CourseBook}/timestamp/{ts}: the progress of that download
 * (step by name, progress 0-100, file counts, message); before it starts, step RequestingData.
 * api/download/stop/timestamp/{ts}: the download running under that time stamp stops.
 */
public class DownProgressController implements Controller {
    private static final Pattern STOP = Pattern.compile("api/download/stop/timestamp/([^/]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PROGRESS = Pattern.compile("api/download/data/([^/]+)/type/([^/]+)/timestamp/([^/]+)", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        Matcher stop = STOP.matcher(path);
        if (stop.matches())
            return stop(stop.group(1));
        Matcher m = PROGRESS.matcher(path);
        if (!m.matches())
            return null;
        // Only "session" (in any case) selects Session; every other type segment, including a
        // misspelt one, falls back to CourseBook.
        DataTypeEnum type = "session".equalsIgnoreCase(m.group(2)) ? DataTypeEnum.Session : DataTypeEnum.CourseBook;
        DownloadProgressBaseData data = new DownloadTracker(Utils.appContext).findBase(new DownloadProgress2(m.group(1), m.group(3), type.value));
        // With no record yet the reply starts empty, so the loop below leaves step at
        // RequestingData.
        JsonObject status = data == null ? new JsonObject() : new Gson().toJsonTree(data).getAsJsonObject();
        String step = StepEnum.RequestingData.name();
        // Each enum value is compared with the stored number; a stored number that no StepEnum
        // value carries also ends as RequestingData.
        for (StepEnum s : StepEnum.values()) {
            if (status.has("step") && s.value == status.get("step").getAsInt())
                step = s.name();
        }
        status.addProperty("step", step);
        status.addProperty("dataType", type.name());
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", status.toString());
    }

    /** Stops the downloader, if one runs under the time stamp; answers once it has stopped. */
    private static NanoHTTPD.Response stop(String timeStamp) {
        SessionDownloader downloader = SessionDownloader.getInstance(timeStamp);
        // With no downloader under the time stamp nothing is aborted, yet the reply still reports
        // success.
        if (downloader != null)
            downloader.abort();
        return SessionController.result(true, null);
    }
}
