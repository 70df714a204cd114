/*
 * Answers a request for one school's settings by its id. It looks in the device's school table
 * first and, only when the school is absent there, in the SD-card packages. It replies with a JSON
 * object of the school's name, icon settings and SDK fields, or 404 when neither source has the
 * school.
 */
package com.vallevel.standard.service.controller.api;

import com.google.gson.JsonObject;
import com.jaltedor.service.download.SchoolDao;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.common.sdcard.SdCardManager;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.School;
import com.vallevel.standard.service.database.contract.BeanConverter;
import com.vallevel.standard.service.database.contract.SchoolBaseInfo;

import fi.iki.elonen.NanoHTTPD;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * api/school/{id}: the settings of a school kept on this device (SchoolSettings), or of an SD-card
 * package's school (SdCardManager.findSchool); 404 for another.
 */
public class SchoolController implements Controller {
    /**
     * The id must be exactly 36 hex digits or hyphens, the length of a UUID in its usual text
     * form; matches() needs the whole path, and the api/school prefix must be lower-case.
     */
    private static final Pattern SCHOOL = Pattern.compile("api/school/([0-9a-fA-F-]{36})");

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        Matcher m = SCHOOL.matcher(path);
        if (!m.matches())
            return null;
        School school = new SchoolDao(Utils.appContext).findSchool(m.group(1));
        // The SD card is read only when the device has no such school, so a school found in both
        // places comes from the device.
        SchoolBaseInfo sdCard = school == null ? new SdCardManager(Utils.appContext).findSchool(m.group(1)) : null;
        if (sdCard != null)
            school = BeanConverter.toSchool(sdCard);
        if (school == null)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "application/json", "{\"message\":\"School not found\"}");
        JsonObject settings = new JsonObject();
        // id and schoolId carry the same value.
        settings.addProperty("id", school.getId());
        settings.addProperty("schoolId", school.getId());
        settings.addProperty("schoolName", school.getSchoolName());
        settings.addProperty("topIcons", school.getTopIcons());
        settings.addProperty("bottomIcons", school.getBottomIcons());
        settings.addProperty("sdkKey", school.getSdkKey());
        settings.addProperty("sdkSecret", school.getSdkSecret());
        return SessionController.json(settings.toString());
    }
}
