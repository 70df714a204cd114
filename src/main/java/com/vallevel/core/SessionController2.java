/*
 * Runs a student's session check-in and check-out against the server and walks the user through
 * the outcome with dialogs. checkIn posts the reference as JSON and branches on the returned
 * attendance status. A new check-in ends in an alert whose tap fires the finish callback. An
 * existing check-in leads to a yes/no prompt whose yes calls checkOut with the same reference. A
 * check-out that succeeds, or was already done, shows a toast and fires the finish callback. Every
 * request shares the application cookie store, and every reply first dismisses the loading dialog.
 */
package com.vallevel.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.vallevel.domain.SessionAttendance;
import com.vallevel.domain.SessionStudentRef;
import com.vallevel.standard.activity.sdk.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

/**
 * Class to manage student check
 */

public class SessionController2 {

    /**
     * Fired when the flow reaches an end state: after the check-in confirmation alert is tapped,
     * or after a check-out succeeds. Errors and a declined check-out do not fire it.
     */
    public interface FinishCallback {

        void onFinish();

    }

    Context context;

    FinishCallback finishCallback;

    /**
     * Owns all loading, alert, confirm and toast UI, so every callback reports to the user through
     * this helper.
     */
    ActivityDialogHelper dialogs;

    /**
     * The finish callback may be null, and each caller of it checks for null before calling.
     */
    public SessionController2(Context context, ActivityDialogHelper dialogs, FinishCallback finishCallback) {
        this.context = context;
        new Handler(context.getMainLooper());
        this.dialogs = dialogs;
        this.finishCallback = finishCallback;
    }

    /**
     * Send check-in request
     */
    public void checkIn(final SessionStudentRef ref) {
        // checkIn can run while a loading dialog is already up, so it only opens one when none is
        // showing.
        if (!dialogs.isProgressShowing()) {
            dialogs.showLoading("", "");
        }
        ApiClient httpClient = new ApiClient(this.context);
        // Uses the shared application cookie store, so the request carries the current login
        // session cookies.
        httpClient.setCookieStore(EQLApplication.getInstance().getCookieStore());

        final String url = EQLApplication.getInstance().getBaseUrl(context) + "api/Session/checkin";

        httpClient.postJson(this.context, url, AppUtils.toJson(ref), new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The loading dialog is dismissed before the result is handled, so any alert or
                // confirm opened next is not hidden behind it.
                dialogs.dismissProgressDialogLater();
                // A null result, for example from an empty or unparsable body, takes the outer
                // else and shows the generic check-in failure.
                SessionAttendance attendance = AppUtils.parseJson(response, SessionAttendance.class);
                if (attendance != null) {
                    // Status matching ignores case, so "checkinsuccess" also counts. A null status
                    // matches none of the branches and falls to the general failure message.
                    if ("CheckInSuccess".equalsIgnoreCase(attendance.getStatus()))
                        // check-in succeed.
                        confirmCheckIn(attendance.getSessionTitle());
                    else if ("HasCheckIn".equalsIgnoreCase(attendance.getStatus()))
                        // check-in already
                        confirmCheckOut(ref);
                    else if ("NotAuth".equalsIgnoreCase(attendance.getStatus()))
                        // not authorized
                        showError(AppUtils.getStringRes(R.string.session_check_failed_not_auth, context));
                    else
                        // general fail
                        showError(context.getString(R.string.session_check_in_failed));
                }
                else
                    showError(context.getString(R.string.session_check_in_failed));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) throws JSONException {
                dialogs.dismissProgressDialogLater();
                // On transport or HTTP failure the raw response body, decoded as text, is shown to
                // the user as the message.
                showError(AppUtils.bytesToString(errorResponse));
            }

        });
    }

    /**
     * Show error message
     * @param message
     */
    void showError(String message) {
        // Every error shares the same "sorry" title, and only the message text differs between
        // cases.
        dialogs.showAlert(context.getString(R.string.dialog_sorry), message);
    }

    /**
     * Request to check out
     * @param ref
     */
    public void checkOut(final SessionStudentRef ref) {
        // Unlike checkIn, this always opens a loading dialog, because it runs after the confirm
        // dialog and not from an existing progress state.
        dialogs.showLoading("", "");

        ApiClient httpClient = new ApiClient(context);
        httpClient.setCookieStore(EQLApplication.getInstance().getCookieStore());

        final String url = EQLApplication.getInstance().getBaseUrl(context) + "api/Session/checkout";

        httpClient.postJson(context, url, AppUtils.toJson(ref), new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                dialogs.dismissProgressDialogLater();
                SessionAttendance attendance = AppUtils.parseJson(response, SessionAttendance.class);
                if (attendance != null) {
                    // "HasCheckOut" is handled like a fresh success, so checking out twice still
                    // ends the flow with the success toast and the finish callback.
                    if ("CheckOutSuccess".equalsIgnoreCase(attendance.getStatus()) || "HasCheckOut".equalsIgnoreCase(attendance.getStatus()))
                        // check-out ok or already check out
                        onCheckOutSuccess();
                    else if ("NotAuth".equalsIgnoreCase(attendance.getStatus()))
                        // not authorized
                        showError(AppUtils.getStringRes(R.string.session_check_failed_not_auth, context));
                    else
                        // general fail.
                        showError(context.getString(R.string.session_check_out_failed));
                }
                else
                    showError(context.getString(R.string.session_check_out_failed));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) throws JSONException {
                dialogs.dismissProgressDialogLater();
                showError(AppUtils.bytesToString(errorResponse));
            }

        });
    }

    /**
     * After check-in request succeed
     * @param title
     */
    void confirmCheckIn(String title) {
        // The format string takes the user's full name as its first argument and the session title
        // as its second, so the resource must use them in that order.
        String message = String.format(context.getString(R.string.session_check_in_info), EQLApplication.getInstance().getUserData().getFullName(), title);
        dialogs.showAlertWithCallback(context.getString(R.string.dialog_prompt),
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flow only finishes once the user acknowledges the alert, not as soon
                        // as the server replies.
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }
                });
    }

    /**
     * Already checked in: ask whether to check out
     * @param ref
     */
    void confirmCheckOut(final SessionStudentRef ref) {
        String message = context.getString(R.string.session_check_out_info);
        dialogs.showConfirmDialog(context.getString(R.string.dialog_prompt),
                message,
                context.getString(R.string.operation_yes),
                context.getString(R.string.operation_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reuses the same student reference that was sent for check-in.
                        checkOut(ref);
                    }
                },
                new DialogInterface.OnClickListener() {
                    // Choosing no leaves things as they are: there is no request and no finish
                    // callback.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * On check out successfully notification
     */
    void onCheckOutSuccess() {
        // Success is reported with a long toast, not a dialog, so finishing does not wait for user
        // input.
        String message = context.getString(R.string.session_check_out_success);
        showToast(message);
        if (finishCallback != null)
            finishCallback.onFinish();
    }

    void showToast(final String message) {
        dialogs.showToast(message, Toast.LENGTH_LONG);
    }

}
