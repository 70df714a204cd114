/*
 * Groups UI feedback and HTTP requests for these screens around shared static state. That state is
 * one progress dialog plus the orientation it pins. showProgress locks the activity's orientation
 * and dismissProgress restores it, while dismissProgressWithNoUI closes the dialog but keeps the
 * lock. doGetData and doPostData each build a fresh ApiClient through createClient. They then hand
 * the reply to wrap, which turns a ResponseCallback into a CommCallBackWithOrigErrorCode and reads
 * error details from the failure body. The remembered-login getters and setters pass straight
 * through to EQLApplication and AppUtils.
 */
package com.vallevel.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.PersistentCookieStore;
import com.vallevel.api.callback.CommCallBackWithOrigErrorCode;
import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.LanguageHelper;
import com.vallevel.core.ResponseCallback;
import com.vallevel.standard.activity.sdk.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Static helpers of the sign-up, forgot-password and white-label login screens: toasts, one
 * progress dialog, alerts, the remembered login, and requests to the current server
 * (EQLApplication.getBaseUrl + a relative path) whose errors are read from {"message","code"}.
 */
public class EQLHelper {

    /**
     * Thirty seconds, applied by createClient to every request made through doGetData and
     * doPostData.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    /**
     * Static, so only one dialog exists across all screens; a new showProgress replaces whatever
     * was open.
     */
    private static ProgressDialog progressDialog;
    /**
     * The orientation the activity had before the first lock, put back by dismissProgress.
     */
    private static int savedOrientation;
    /**
     * Set once a lock is taken, so a second showProgress does not overwrite savedOrientation with
     * the already locked value.
     */
    private static boolean orientationLocked;

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * One dialog at a time. An activity keeps its orientation while it shows, so a rotation
     * cannot drop the dialog in the middle of a request.
     */
    public static void showProgress(Context context, String title, String message) {
        // Closes any earlier dialog but leaves orientationLocked untouched, so the first saved
        // orientation survives back-to-back calls.
        dismissProgressWithNoUI(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing activity gets no dialog; the earlier one is already closed and
            // progressDialog stays null.
            if (activity.isFinishing()) {
                return;
            }
            // Example: showProgress twice in a row saves the orientation only on the first call,
            // and the second call reuses it.
            if (!orientationLocked) {
                savedOrientation = activity.getRequestedOrientation();
            }
            orientationLocked = true;
            // Pins the activity to whatever AppUtils.getOrientation returns for it; a non-Activity
            // context skips the whole lock.
            activity.setRequestedOrientation(AppUtils.getOrientation(activity));
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // The back key cannot close it, so only a dismiss call ends it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Closes the dialog and gives the activity its orientation back. */
    public static void dismissProgress(Context context) {
        // Read before clearing, so only the first dismissProgress after a lock restores the
        // orientation and a repeat call does nothing.
        boolean wasShowing = orientationLocked;
        orientationLocked = false;
        dismissProgressWithNoUI(context);
        // A non-Activity context still clears the flag but changes no orientation.
        if (wasShowing && context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(savedOrientation);
        }
    }

    /** Closes the dialog only; the screen stays locked for the step that follows. */
    public static void dismissProgressWithNoUI(Context context) {
        // Any exception from dismiss is swallowed, so the field is still cleared below.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        // Cleared in every case, so a later call never tries to dismiss the same dialog again.
        progressDialog = null;
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // No alert for a finishing activity; any other context still shows one.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The OK button has no listener, so it only closes the alert.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.operation_ok), null)
                .show();
    }

    /** 0 and 408 mean the network is not stable; any other code is a failed request. */
    public static void checkResponseStatusCode(Context context, int statusCode) {
        // Example: status 500 picks request_error2.
        showAlertDialog(context, context.getString(R.string.dialog_warning),
                context.getString(statusCode == 0 || statusCode == 408 ? R.string.request_error1 : R.string.request_error2));
    }

    public static String getString(Context context, int resId) {
        return AppUtils.getString(resId, context);
    }

    public static Context attachBaseContext(Activity activity) {
        return LanguageHelper.attachBaseContext(activity);
    }

    public static void addStartActivity(Activity activity) {
        EQLApplication.getInstance().trackActivity(activity);
    }

    // ---------------------------------------------------------------- remembered login

    public static String getRememberUserName() {
        return EQLApplication.getInstance().getUserName();
    }

    public static String getRememberPassword() {
        return EQLApplication.getInstance().getPassword();
    }

    public static String getRememberSchool() {
        return EQLApplication.getInstance().getSchool();
    }

    public static String getRememberRole() {
        return EQLApplication.getInstance().getRole();
    }

    public static boolean IsRemember() {
        return EQLApplication.getInstance().isRemember();
    }

    public static void RememberUserLoginInfo(Context context, String userName, String password, String school,
                                             String role, boolean remember) {
        AppUtils.saveLoginInfo(userName, password, school, role, remember, context);
    }

    public static void SetOfflineStatus(boolean offline) {
        EQLApplication.getInstance().setOfflineMode(offline);
    }

    public static boolean CheckNetworkAvailable(Context context) {
        return EQLApplication.isNetworkAvailable(context);
    }

    public static void getSchoolRoleData(Context context, boolean saveOnline, String userName, String password,
                                         SchoolRoleHelper.ResultCallBackWithErrorCode<String> callBack) {
        // A new SchoolRoleHelper for each call; every result reaches the caller only through
        // callBack.
        new SchoolRoleHelper(context).getData(saveOnline, userName, password, callBack);
    }

    // ---------------------------------------------------------------- requests

    public static void resetMyCookieStore(Context context) {
        EQLApplication.getInstance().resetCookieStore(context);
    }

    /**
     * GET base URL + relativePath. withCookie sends and keeps the app's cookies; json asks for a
     * JSON answer.
     */
    public static void doGetData(Context context, String relativePath, boolean withCookie,
                                 CommCallBackWithOrigErrorCode<String> callBack, boolean json) {
        // A fresh client per request, so headers and cookie settings never carry over between
        // calls.
        ApiClient client = createClient(context, withCookie);
        if (json) {
            client.addHeader("Accept", "application/json");
        }
        // Plain concatenation with no separator added; relativePath must fit how the base URL
        // ends.
        client.getRequest(EQLApplication.getInstance().getBaseUrl(context) + relativePath, wrap(callBack));
    }

    /** POST the entity to base URL + relativePath, as JSON when json is set, else as a form. */
    public static void doPostData(Context context, String relativePath, StringEntity entity, boolean withCookie,
                                  CommCallBackWithOrigErrorCode<String> callBack, boolean json) {
        ApiClient client = createClient(context, withCookie);
        // The json flag picks only the Content-Type; the entity is sent as given.
        client.postEntity(context, EQLApplication.getInstance().getBaseUrl(context) + relativePath, entity,
                json ? "application/json" : "application/x-www-form-urlencoded", wrap(callBack));
    }

    private static ApiClient createClient(Context context, boolean withCookie) {
        ApiClient client = new ApiClient(context);
        // No progress from the client itself and no login required, since these requests run
        // before or without a session.
        client.setShowProgress(false);
        client.setLoginRequired(false);
        client.setTimeout(TIMEOUT_MS);
        client.addHeader("Accept-Language", EQLApplication.getInstance().getAcceptLanguage(context));
        PersistentCookieStore store = EQLApplication.getInstance().getCookieStore();
        // Cookies are attached only when asked for and the app has a store; otherwise ApiClient
        // keeps its own default.
        if (withCookie && store != null) {
            client.setCookieStore(store);
        }
        return client;
    }

    /**
     * A null callBack makes both outcomes silent no-ops.
     */
    private static ResponseCallback wrap(final CommCallBackWithOrigErrorCode<String> callBack) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (callBack != null) {
                    callBack.onSuccess(statusCode, AppUtils.bytesToString(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callBack == null) {
                    return;
                }
                // Trimmed so surrounding whitespace does not change the parse or the '<' test
                // below.
                String body = AppUtils.bytesToString(responseBody).trim();
                // Stays the HTTP status unless the body supplies its own code.
                int code = statusCode;
                String message = "";
                try {
                    // Example: status 400 with body {"message":"Bad","code":1002} gives
                    // onFailure(400, 1002, "Bad", 400).
                    JsonElement element = JsonParser.parseString(body);
                    if (element.isJsonObject()) {
                        JsonObject obj = element.getAsJsonObject();
                        // A code that is not numeric makes getAsInt throw, so the catch runs and
                        // the whole body text becomes the message.
                        if (obj.has("code") && obj.get("code").isJsonPrimitive()) {
                            code = obj.get("code").getAsInt();
                        }
                        if (obj.has("message") && obj.get("message").isJsonPrimitive()) {
                            message = obj.get("message").getAsString();
                        }
                    } else if (element.isJsonPrimitive()) {
                        message = element.getAsString();
                    }
                } catch (Exception e) {
                    // Not JSON: plain text is shown as it is, an HTML error page is not.
                    if (!body.startsWith("<")) {
                        message = body;
                    }
                }
                // The HTTP status is passed both first and last; message is never null here.
                callBack.onFailure(statusCode, code, TextUtils.isEmpty(message) ? "" : message, statusCode);
            }
        };
    }
}
