/*
 * Finds the account's school and role choices from one login POST that carries blank school and
 * role. The reply is flattened into choices of school id, role and school name. Outcomes come
 * through the three callback methods. onFailure covers empty input, an unreadable or empty reply
 * and HTTP errors. On success, onSuccess gets the raw body, and then onSelect gets the pair,
 * picked at once or from a list dialog.
 */
package com.vallevel.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ResponseCallback;
import com.vallevel.domain.LoginWithSchoolRoleRequest;
import com.vallevel.standard.activity.sdk.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Finds the schools and roles of an account before the real login. The credentials are sent to
 * api/app/login with no school and role; the reply lists the account's schools with their roles.
 * One school with one role is chosen at once, several are offered in a list.
 */
public class SchoolRoleHelper {

    /**
     * In onFailure, the first int is a LoginHelper error constant and the second is the server's
     * or HTTP code (0 for input checks).
     */
    public interface ResultCallBackWithErrorCode<T> {
        void onSuccess(int code, T result);

        void onFailure(int code, int errorCode, String msg);

        void onSelect(String school, String role);
    }

    private final Context context;

    public SchoolRoleHelper(Context context) {
        this.context = context;
    }

    /**
     * saveOnline asks the cloud server; otherwise the server the app is set to (hotspot or temp).
     */
    public void getData(boolean saveOnline, String userName, String password, final ResultCallBackWithErrorCode<String> callBack) {
        // Input is checked before any request is built.
        if (TextUtils.isEmpty(userName)) {
            callBack.onFailure(LoginHelper.Error_UserNameEmpty, 0, context.getString(R.string.login_error_username_msg));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            // An empty password is reported under Error_ServerMsg with the password message.
            callBack.onFailure(LoginHelper.Error_ServerMsg, 0, context.getString(R.string.login_error_msg_password));
            return;
        }
        // The path is appended to whichever base is chosen.
        String url = (saveOnline ? EQLApplication.getInstance().getCloudUrl() : EQLApplication.getInstance().getBaseUrl(context)) + "api/app/login";
        ApiClient client = new ApiClient(context);
        client.setShowProgress(false);
        client.setTimeout(15000);
        // The loginType header is sent only while the hotspot is enabled.
        if (EQLApplication.getInstance().isHotspotEnabled()) {
            client.addHeader("loginType", "1");
        }
        // Blank school and role turn the login into a lookup of the account's choices.
        StringEntity entity = new StringEntity(AppUtils.toJsonString(new LoginWithSchoolRoleRequest(userName, password, "", "", "")), "UTF-8");
        client.postEntity(context, url, entity, "application/json", new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                List<String[]> choices = new ArrayList<>();
                try {
                    JSONObject root = new JSONObject(new String(responseBody));
                    // The user object may sit under "userInfo" or be the root itself.
                    JSONObject user = root.has("userInfo") ? root.getJSONObject("userInfo") : root;
                    JSONArray schools = user.getJSONArray("schools");
                    for (int i = 0; i < schools.length(); i++) {
                        JSONObject school = schools.getJSONObject(i);
                        JSONArray roles = school.getJSONArray("roles");
                        for (int j = 0; j < roles.length(); j++) {
                            // Example: school A with roles [student, teacher] and school B with
                            // [student] give three choices, so a list is shown.
                            choices.add(new String[]{school.getString("id"), roles.getString(j), school.optString("name")});
                        }
                    }
                } catch (Exception e) {
                    // Any missing key or non-JSON body lands here as Error_Exception.
                    callBack.onFailure(LoginHelper.Error_Exception, statusCode, "");
                    return;
                }
                if (choices.isEmpty()) {
                    callBack.onFailure(LoginHelper.Error_NotStudent, statusCode, "");
                    return;
                }
                // onSuccess always comes before onSelect.
                callBack.onSuccess(statusCode, new String(responseBody));
                // Without an Activity no dialog can be shown, so the first choice is taken.
                if (choices.size() == 1 || !(context instanceof Activity)) {
                    callBack.onSelect(choices.get(0)[0], choices.get(0)[1]);
                } else {
                    pick(choices, callBack);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String message = "";
                int apiCode = statusCode;
                try {
                    // A missing or non-JSON body leaves message empty and apiCode at the HTTP
                    // status.
                    JSONObject body = new JSONObject(new String(responseBody));
                    message = body.optString("message");
                    apiCode = body.optInt("code", statusCode);
                } catch (Exception ignored) {
                }
                // Example: status 0 gives Error_Network, 401 with a message gives Error_ServerMsg,
                // and 500 with none gives Error_NetworkOther.
                int code = (statusCode == 0 || statusCode == 408) ? LoginHelper.Error_Network
                        : (TextUtils.isEmpty(message) ? LoginHelper.Error_NetworkOther : LoginHelper.Error_ServerMsg);
                callBack.onFailure(code, apiCode, message);
            }
        });
    }

    private void pick(final List<String[]> choices, final ResultCallBackWithErrorCode<String> callBack) {
        String[] labels = new String[choices.size()];
        for (int i = 0; i < labels.length; i++) {
            // Example label: "North High - student". Closing the list without a tap means onSelect
            // never fires.
            labels[i] = choices.get(i)[2] + " - " + choices.get(i)[1];
        }
        new AlertDialog.Builder(context)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onSelect(choices.get(which)[0], choices.get(which)[1]);
                    }
                })
                .show();
    }
}
