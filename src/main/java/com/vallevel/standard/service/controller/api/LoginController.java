/*
 * Proxies a sign-in to the cloud: the query parameters become a JSON POST body for the server's
 * /api/app/login, and the cloud's reply decides the answer. On success the credentials and user go
 * to AccountController.keep before a reduced identity object is returned. Refusals pass the
 * cloud's body through unchanged, and any exception on the way becomes a 500 carrying the message
 * as a JSON string.
 */
package com.vallevel.standard.service.controller.api;

import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * api/eql/login?userName=&password=&schoolId=&role=: signs the teacher in to the cloud and answers
 * the token the downloads and uploads use ({access_token, userId, userName, schoolId, roles}); a
 * refused sign-in answers the cloud's status and message.
 */
public class LoginController implements Controller {
    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        if (!"api/eql/login".equalsIgnoreCase(path))
            return null;
        Map<String, List<String>> query = session.getParameters();
        try {
            JSONObject body = new JSONObject();
            // Missing parameters are sent as empty strings (see first), so the body always has all
            // four keys.
            body.put("accountName", first(query, "userName"));
            body.put("password", first(query, "password"));
            body.put("schoolId", first(query, "schoolId"));
            body.put("role", first(query, "role"));
            HttpURLConnection connection = (HttpURLConnection) new URL(Utils.getServerUrl() + "/api/app/login").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, since HttpURLConnection
            // throws when the input stream of such a reply is opened.
            String reply = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (status >= 400) {
                // lookup maps the cloud's code to NanoHTTPD's status, for example 401 to
                // UNAUTHORIZED; a code NanoHTTPD has no constant for is answered as 400.
                NanoHTTPD.Response.Status refused = NanoHTTPD.Response.Status.lookup(status);
                return NanoHTTPD.newFixedLengthResponse(refused != null ? refused : NanoHTTPD.Response.Status.BAD_REQUEST, "application/json", reply);
            }
            JSONObject user = new JSONObject(reply);
            AccountController.keep(first(query, "userName"), first(query, "password"), user);
            JSONObject identity = new JSONObject();
            identity.put("access_token", user.optString("token"));
            identity.put("userId", user.optString("id"));
            identity.put("userName", user.optString("userName"));
            identity.put("fullName", user.optString("fullName"));
            identity.put("schoolId", user.optString("schoolId"));
            // optString gives "" for absent fields, but roles goes through String.valueOf, so an
            // absent roles field becomes the text "null" and an array becomes its JSON text.
            identity.put("roles", String.valueOf(user.opt("roles")));
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", identity.toString());
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "application/json",
                    JSONObject.quote(String.valueOf(e.getMessage())));
        }
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        // getErrorStream may be null when the reply has no body; that reads as an empty string.
        if (in == null)
            return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
