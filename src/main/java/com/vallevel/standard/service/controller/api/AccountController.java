package com.vallevel.standard.service.controller.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.stmt.SelectArg;
import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.common.sdcard.SdCardManager;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.UsersBase;
import com.vallevel.standard.service.database.contract.LoginResult;
import com.vallevel.standard.service.database.contract.SchoolBaseInfo;
import com.vallevel.standard.service.database.contract.TeacherInfo;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The local login while the device is offline: POST api/app/login ({accountName, password}) and
 * GET api/login?userName=&password=. A user signs in with the password the cloud last accepted
 * through api/eql/login, once something of theirs is downloaded, or as the teacher or a student of an
 * SD-card package with its login name and token (SdCardManager.loadLogin); the reply is the user
 * (LoginUser) with a local token, also set as cookie. POST api/account/inner/changePassword
 * ({userId, currentPassword, newPassword}), the change screen's first step, sets the password that
 * login accepts to the new one; the screen checked the current one, and after a refused cloud
 * change it posts the current password as both to set it back.
 */
public class AccountController implements Controller {
    private static final String LOGINS = "EQLServiceLogins";
    /** The local tokens handed out, with their user's id. */
    private static final Map<String, String> TOKENS = new java.util.concurrent.ConcurrentHashMap<String, String>();

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        String userName, password;
        if ("api/account/inner/changePassword".equalsIgnoreCase(path) && session.getMethod() == NanoHTTPD.Method.POST) {
            try {
                JSONObject body = body(session);
                changePassword(body.optString("userId"), body.optString("newPassword"));
                return SessionController.json("true");
            } catch (Exception e) {
                return error(e.getMessage());
            }
        }
        if ("api/app/login".equalsIgnoreCase(path) && session.getMethod() == NanoHTTPD.Method.POST) {
            try {
                JSONObject body = body(session);
                userName = body.optString("accountName", body.optString("userName"));
                password = body.optString("password");
            } catch (Exception e) {
                return error(e.getMessage());
            }
        } else if ("api/login".equalsIgnoreCase(path)) {
            userName = session.getParms().get("userName");
            password = session.getParms().get("password");
        } else {
            return null;
        }
        try {
            String kept = Utils.appContext.getSharedPreferences(LOGINS, Context.MODE_PRIVATE).getString(key(userName), null);
            JSONObject user = kept == null ? null : new JSONObject(kept);
            List<UsersBase> found = usersNamed(userName);
            if (user == null || found.isEmpty() || !user.getString("hash").equals(hash(userName, password)))
                user = sdCardUser(userName, password);
            if (user == null)
                return error("The user name or password is incorrect.");
            user.remove("hash");
            String token = UUID.randomUUID().toString();
            user.put("token", token);
            TOKENS.put(token, user.optString("id"));
            user.put("sessionStudentStatus", "");
            NanoHTTPD.Response response = SessionController.json(user.toString());
            response.addHeader("Set-Cookie", "localToken=" + token + "; Path=/");
            return response;
        } catch (Exception e) {
            return error(e.getMessage());
        }
    }

    /** The kept users of that name in any letter case (the login is kept under the lower-cased name, key). */
    static List<UsersBase> usersNamed(String userName) throws java.sql.SQLException {
        return DatabaseHelper.getInstance(Utils.appContext).getDao(UsersBase.class).queryBuilder().where()
                .raw("UserName = ? COLLATE NOCASE", new SelectArg("UserName", userName)).query();
    }

    /**
     * The id of the user the request's userid header names (the app's user signed in now), else of
     * the user whose local token its cookie carries.
     */
    public static String userOf(NanoHTTPD.IHTTPSession session) {
        String id = session.getHeaders().get("userid");
        String token = session.getCookies().read("localToken");
        return id != null ? id : token == null ? null : TOKENS.get(token);
    }

    /** Keeps a user the cloud signed in (id, names, school, roles, schools) for the offline login. */
    static void keep(String userName, String password, JSONObject cloudUser) throws Exception {
        JSONObject user = new JSONObject();
        for (String field : new String[]{"id", "userName", "fullName", "schoolId", "roles", "schools"})
            user.put(field, cloudUser.opt(field));
        user.put("hash", hash(userName, password));
        SharedPreferences.Editor edit = Utils.appContext.getSharedPreferences(LOGINS, Context.MODE_PRIVATE).edit();
        edit.putString(key(userName), user.toString()).apply();
    }

    /**
     * The password the offline login accepts for the user kept with that id becomes the new one;
     * a user the cloud never signed in here has none to change.
     */
    private static void changePassword(String userId, String newPassword) throws Exception {
        SharedPreferences logins = Utils.appContext.getSharedPreferences(LOGINS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : logins.getAll().entrySet()) {
            JSONObject user = new JSONObject(String.valueOf(entry.getValue()));
            if (userId.equalsIgnoreCase(user.optString("id"))) {
                user.put("hash", hash(entry.getKey(), newPassword));
                logins.edit().putString(entry.getKey(), user.toString()).apply();
            }
        }
    }

    /**
     * The SD-card package's user with that login name and token, else null; with the role the login
     * matched in the package's school, in the roles and schools that a kept user has from the cloud.
     */
    private static JSONObject sdCardUser(String userName, String token) throws Exception {
        LoginResult login = new SdCardManager(Utils.appContext).loadLogin(userName, token, "", "", false);
        if (login.getState() != 3)
            return null;
        TeacherInfo user = login.getSession().getUser();
        SchoolBaseInfo school = login.getSession().getSchool();
        JSONArray roles = new JSONArray().put(login.getSession().getRole());
        return new JSONObject().put("id", user.getUserId()).put("userName", user.getUserName())
                .put("fullName", user.getPersonName()).put("schoolId", school.getId()).put("roles", roles)
                .put("schools", new JSONArray().put(new JSONObject().put("id", school.getId()).put("name", school.getName()).put("roles", roles)));
    }

    /** A POST's JSON body. */
    static JSONObject body(NanoHTTPD.IHTTPSession session) throws Exception {
        return new JSONObject(postData(session));
    }

    /** A POST's body as sent. */
    static String postData(NanoHTTPD.IHTTPSession session) throws Exception {
        Map<String, String> files = new HashMap<String, String>();
        session.parseBody(files);
        return files.get("postData");
    }

    private static String key(String userName) {
        return String.valueOf(userName).toLowerCase();
    }

    private static String hash(String userName, String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((key(userName) + ":" + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static NanoHTTPD.Response error(String message) {
        String body = "{}";
        try {
            body = new JSONObject().put("message", message).put("code", 10010).toString();
        } catch (Exception ignored) {
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "application/json", body);
    }
}
