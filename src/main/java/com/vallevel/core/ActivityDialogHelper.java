/*
 * Gathers the dialog, toast, orientation, broadcast-receiver and lifecycle chores that an Android
 * activity or fragment hands to one helper instance. Most show methods post to a Handler on the
 * activity's main looper, build an AppAlertDialog or ProgressDialog there, and keep the dialogs
 * that must be closed later in fields that the matching dismiss methods null out. The host
 * forwards its lifecycle calls: onCreate restores the saved orientation, afterViews runs
 * initialize (the cookie check, receiver registration, then the host's InitImpl),
 * onSaveInstanceState stores the orientation and onDestroy closes the spinner and unregisters the
 * receivers. While a progress, lesson or session-finish dialog is shown, the requested orientation
 * is set to the current one, and dismissProgress puts back the saved default. Host-specific
 * choices come from getCallbacks, which returns the fragment or activity when it implements
 * AppHost.
 */
package com.vallevel.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.vallevel.activity.view.AppAlertDialog;
import com.vallevel.activity.view.EQLCheckBoxView;
import com.vallevel.api.EQLHelper;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.core.broadcast.ResultCallback;
import com.vallevel.domain.Refreshable;
import com.vallevel.domain.SessionView;
import com.vallevel.gifview.GifView;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.api.EQLServiceUtils;
import com.vallevel.standard.service.permission.PermissionUtils;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;

import java.util.Arrays;
import java.util.HashMap;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * One instance serves one host. It holds the dialogs it opened, the receivers it registered and
 * the orientation to restore, so every show, dismiss and lifecycle call for that host must go to
 * the same instance.
 */
public class ActivityDialogHelper {
    /**
     * Work that runDelayed runs later on the main thread; a null action is skipped rather than
     * failing.
     */
    public interface DelayedAction {
        public void execute();
    }

    /** Begin toast相关 */
    // toast 字符串
    public static HashMap<String, Toast> toastCache = new HashMap<String, Toast>();

    /** 其它 */
    private Activity activity;
    /**
     * Set only by the fragment constructor. When it is non-null, callbacks come from the fragment,
     * and the saved orientation comes from the session instead of defaultOrientation.
     */
    private Fragment fragment;
    /**
     * registerReceivers creates and registers both receivers, and releaseResources unregisters
     * them.
     */
    BroadcastReceiver offlineStatusReceiver;
    /**
     * Listens for the logout action. sendLogoutBroadcast sends that same action, so a logout
     * closes the offline dialog of every helper that has this receiver registered.
     */
    BroadcastReceiver refreshReceiver;
    // 加载网络的dialog
    public ProgressDialog progressDialog;
    // session 断开网络的dialog
    AlertDialog sessionOfflineDialog;
    // 断开网络的dialog
    AlertDialog offlineDialog;
    /**
     * Kept so that dismissSdcardDialog can close it from either button and before a new one is
     * shown.
     */
    AlertDialog sdcardPermissionDialog;
    // 加载session的进度dialog
    public Dialog lessonLoadingDialog;

    /**
     * Created in initialize only when the cookie check passes; it stays null when the host is sent
     * to the login screen instead.
     */
    public ClickChecker clickChecker;

    /**
     * Passed to ApiClient.setTimeout for builders created after it is set; 0 or less leaves the
     * builder's default.
     */
    private int timeoutMs = 0;
    /**
     * Cancelled, with interrupt, when the user cancels the spinner built by showProgress; null
     * means there is nothing to abort.
     */
    public RequestHandle requestHandle = null;
    // 设置默认方向
    private int defaultOrientation = 0;
    /**
     * Assigned in initialize from the application context; unset before that.
     */
    public EQLApplication app;
    /**
     * Filled by loadSessionKey during initialize and again on each offline status broadcast.
     */
    public String baseUrl;
    /**
     * Both constructors bind it to the activity's main looper, so every posted Runnable touches
     * views on the UI thread even when the caller runs on another thread.
     */
    private Handler handler;
    /**
     * A determinate bar dialog, separate from progressDialog. setProgress drives it and
     * dismissProgressDialog closes it.
     */
    private ProgressDialog horizontalProgressDialog;

    public ActivityDialogHelper(Activity activity) {
        this.activity = activity;
        handler = new Handler(activity.getMainLooper());
    }

    /**
     * Takes the activity from the fragment, so the fragment must already be attached;
     * getActivity() returns null otherwise, and creating the Handler then throws.
     */
    public ActivityDialogHelper(
            Fragment fragment) {
        this.fragment = fragment;
        activity = fragment.getActivity();
        handler = new Handler(activity.getMainLooper());
    }

    /**
     * When a fragment was given, only the fragment is checked, even if the activity implements
     * AppHost. Returns null when the chosen host does not implement it, and every caller checks
     * for that null.
     */
    private AppHost getCallbacks() {
        if (fragment != null) {
            if (fragment instanceof AppHost) {
                return (AppHost) fragment;
            }
        } else if (activity != null) {
            if (activity instanceof AppHost) {
                return (AppHost) activity;
            }
        }
        return null;
    }

    /**
     * Unregisters the two receivers from registerReceivers, skipping any that were never created,
     * then the app config receiver held by the broadcast helper.
     */
    protected void releaseResources() {
        if (offlineStatusReceiver != null) {
            activity.unregisterReceiver(offlineStatusReceiver);
        }
        if (refreshReceiver != null) {
            activity.unregisterReceiver(refreshReceiver);
        }
        getBroadcastHelper().unregisterAppConfig();
    }

    public int getOrientation() {
        return AppUtils.getOrientation(activity);
    }

    /**
     * A null store leaves ApiClient with its own cookie handling. A timeoutMs of 0 leaves its
     * timeout untouched.
     */
    public ApiClient createRequestBuilder(PersistentCookieStore store) {
        // Each call builds a new client bound to the activity; nothing is cached here.
        ApiClient builder = new ApiClient(activity);
        if (timeoutMs > 0) {
            builder.setTimeout(timeoutMs);
        }
        if (store != null) {
            builder.setCookieStore(store);
        }
        return builder;
    }

    /**
     * true passes the application-wide cookie store, so these requests share its cookies; false
     * passes null, and the builder keeps its own handling.
     */
    public ApiClient createRequestBuilderWithCookies(boolean withCookie) {
        return createRequestBuilder(withCookie ? EQLApplication.getInstance()
                .getCookieStore() : null);
    }

    public void setOrientation(int newOrientation) {

        // setRequestedOrientation is called only when the value actually changes.
        if (newOrientation != activity.getRequestedOrientation()) {
            activity.setRequestedOrientation(newOrientation);
        }
    }

    /**
     * 显示请求错误
     *
     * @param statusCode
     * @param strict     是否抛出异常，true的时候抛出异常，false表示显示alert
     * @throws NetworkNotStableException
     */
    public void showRequestError(int statusCode, boolean strict)
            throws NetworkNotStableException {
        String title;
        String msg;
        // Status 0 (no HTTP status received) and 408 (request timeout) count as an unstable
        // network. In strict mode the exception is thrown before any string is read or alert is
        // posted. Example: showRequestError(408, true) throws, while showRequestError(500, true)
        // still shows request_error2.
        if (statusCode == 0 || statusCode == 408) {
            if (strict) {
                throw new NetworkNotStableException();
            }
            title = activity.getResources().getString(R.string.dialog_warning);
            msg = activity.getResources().getString(R.string.request_error1);
        } else {
            title = activity.getResources().getString(R.string.dialog_warning);
            msg = activity.getResources().getString(R.string.request_error2);
        }
        // postAlert posts to the handler and showAlertWithCallback posts again, so the alert
        // appears two main-thread turns later, with one OK button and no callback.
        postAlert(title, msg);
    }

    public void showProgressDialog(
            DialogInterface.OnCancelListener onCancelListener) {
        // Closes any earlier bar dialog first, so at most one horizontal dialog exists at a time.
        dismissProgressDialog();
        try {
            // No dialog is built for a finishing activity.
            if (activity.isFinishing()) {
                return;
            }
            horizontalProgressDialog = new ProgressDialog(activity);
            if (!activity.isFinishing()) {
                // A determinate horizontal bar that starts at 0; setProgress moves it later,
                // capped at 100.
                horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                horizontalProgressDialog.setProgress(0);
                horizontalProgressDialog.setIndeterminate(false);
                // Back cancels it and reaches onCancelListener, but taps outside the dialog do
                // not.
                horizontalProgressDialog.setCancelable(true);
                horizontalProgressDialog.setCanceledOnTouchOutside(false);

                horizontalProgressDialog.setOnCancelListener(onCancelListener);
                // Here the AppUtils window calls wrap show() every time, whereas the alert dialogs
                // make them only when shouldHideNavigationBar is true.
                AppUtils.beforeDialogShow(horizontalProgressDialog.getWindow());
                horizontalProgressDialog.show();
                AppUtils.afterDialogShow(horizontalProgressDialog.getWindow());
                AppUtils.completeDialogShow(horizontalProgressDialog.getWindow());
            }
        } catch (Exception e) {
        }
    }

    public void showSessionOfflineDialog(
            final DialogInterface.OnClickListener onConfirm) {
        // Posted so it can be called from any thread; all the work below runs on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Replaces any session offline dialog still showing, so repeated calls leave only
                // one.
                dismissSessionOfflineDialog();
                try {
                    if (activity.isFinishing()) {
                        return;
                    }
                    AppAlertDialog alert = new AppAlertDialog(
                            activity);
                    alert.setTitle(activity.getString(R.string.dialog_notice));
                    // Not cancelable, so only the OK button closes it, and that button forwards to
                    // onConfirm when one is given.
                    alert.setCancelable(false);
                    alert.setMessage(activity
                            .getString(R.string.session_offline_linked_content));
                    alert.setPositiveButton(activity.getString(R.string.operation_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (onConfirm != null) {
                                        onConfirm.onClick(dialog, which);
                                    }
                                }
                            });
                    sessionOfflineDialog = alert.create();
                    // The AppUtils calls run only when the host allows hiding the navigation bar:
                    // beforeDialogShow before show(), and the other two after it, on the same
                    // window.
                    if (shouldHideNavigationBar())
                        AppUtils.beforeDialogShow(sessionOfflineDialog
                                .getWindow());
                    sessionOfflineDialog.show();
                    if (shouldHideNavigationBar()) {
                        AppUtils.afterDialogShow(sessionOfflineDialog
                                .getWindow());
                        AppUtils.completeDialogShow(sessionOfflineDialog
                                .getWindow());
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    public void showSdcardPermissionDialog(
            final DialogInterface.OnClickListener positiveBtnClick,
            final DialogInterface.OnClickListener negativeBtnClick) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Closes an earlier permission dialog before building a new one.
                    dismissSdcardDialog();
                    if (activity.isFinishing()) {
                        return;
                    }
                    AppAlertDialog alert = new AppAlertDialog(
                            activity);

                    alert.setTitle(R.string.dialog_prompt);
                    alert.setCancelable(false);
                    // The custom layout supplies customMessage and the notRemind box; both are
                    // filled in below, after show().
                    alert.setView(R.layout.dialog_confirm_message);

                    alert.setPositiveButton(activity.getString(R.string.operation_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog,
                                                    final int which) {

                                    // The dialog closes before the permission request starts.
                                    dismissSdcardDialog();
                                    PermissionUtils.Start(activity,
                                            Arrays.asList(
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE),
                                            false, new PermissionUtils.PermissionListener() {
                                                @Override
                                                public void Success() {
                                                    // Once permission is granted, the negative callback
                                                    // runs if the external device no longer needs
                                                    // permission, and no folder picker opens. Otherwise
                                                    // the zip folder picker launches with the init
                                                    // request code, and the positive callback runs after
                                                    // it.
                                                    if (!EQLServiceUtils
                                                            .checkExternalDeviceNeedPermission(activity).needPermission) {
                                                        if (negativeBtnClick != null) {
                                                            negativeBtnClick.onClick(dialog, which);
                                                        }
                                                        return;
                                                    }

                                                    EQLServiceUtils
                                                            .selectZipDir(
                                                                    activity,
                                                                    EQLServiceUtils
                                                                            .getFindZipWithInitRequestCode());
                                                    if (positiveBtnClick != null) {
                                                        positiveBtnClick.onClick(dialog, which);
                                                    }
                                                }

                                                @Override
                                                public void Failed() {
                                                    // A refused permission is also reported through the
                                                    // negative callback, the same outcome as pressing
                                                    // cancel.
                                                    if (negativeBtnClick != null) {
                                                        negativeBtnClick.onClick(dialog, which);
                                                    }
                                                }
                                            });

                                }
                            });
                    alert.setNegativeButton(activity.getString(R.string.operation_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 保存选择状态
                                    if (dialog instanceof AlertDialog) {
                                        AlertDialog ad = (AlertDialog) dialog;
                                        Window adWindow = ad.getWindow();
                                        EQLCheckBoxView notRemind = (EQLCheckBoxView) adWindow
                                                .findViewById(R.id.notRemind);
                                        if (notRemind.getChecked()) {
                                            AppUtils.setSdcardPermissionNotRemind(activity, true);
                                        }
                                    }
                                    // Dismiss
                                    dismissSdcardDialog();

                                    if (negativeBtnClick != null) {
                                        negativeBtnClick.onClick(dialog, which);
                                    }
                                }
                            });
                    sdcardPermissionDialog = alert.create();
                    if (shouldHideNavigationBar()) {
                        AppUtils.beforeDialogShow(sdcardPermissionDialog
                                .getWindow());
                    }
                    sdcardPermissionDialog.show();

                    // 设置文本消息
                    Window adWindow = sdcardPermissionDialog.getWindow();
                    TextView customMessage = (TextView) adWindow
                            .findViewById(R.id.customMessage);
                    customMessage.setText(activity
                            .getString(R.string.sdcard_permission_info));
                    EQLCheckBoxView notRemind = (EQLCheckBoxView) adWindow
                            .findViewById(R.id.notRemind);
                    notRemind.setCheckBoxText(activity
                            .getString(R.string.sdcard_permission_info_not_remind));

                    if (shouldHideNavigationBar()) {
                        AppUtils.afterDialogShow(sdcardPermissionDialog
                                .getWindow());
                        AppUtils.completeDialogShow(sdcardPermissionDialog
                                .getWindow());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Falls back to the activity's current requested orientation when the bundle is null or lacks
     * the saved key, as on a first launch.
     */
    public void restoreOrientation(final Bundle savedInstanceState) {
        if (!restoreOrientationFromBundle(savedInstanceState)) {
            setDefaultOrientation(activity.getRequestedOrientation());
        }
    }

    public void runDelayed(final DelayedAction action) {

        // Runs the action 1000 ms later on the main thread. showLessonLoading relies on this, so
        // its action starts one second after the lesson dialog appears.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (action != null) {
                    action.execute();
                }
            }
        }, 1000);

    }

    public void setProgressMessage(final String message) {
        // Posted so the text view is changed on the UI thread; only the spinner from showProgress
        // is affected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setProgressText(message);
            }
        });
    }


    /**
     * 显示toast
     *
     * @param toastMessage 文字
     * @param duration     显示时长
     */
    public void showToast(final String toastMessage, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Example: two LENGTH_SHORT toasts in a row share the key "0", so the first is
                    // cancelled and replaced. A LENGTH_LONG toast uses "1" and leaves it alone.
                    synchronized (toastCache) {
                        try {
                            if (toastCache.containsKey(Integer
                                    .toString(duration))) {
                                Toast toast = toastCache.get(Integer
                                        .toString(duration));
                                toast.cancel();
                            }
                        } catch (Exception e) {
                        }
                        // Uses the application context rather than the activity itself.
                        Toast toast = Toast.makeText(activity.getApplicationContext(),
                                toastMessage, duration);
                        toastCache.put(Integer.toString(duration), toast);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    public void showAlert(final String titleString, final String messageString) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skips a finishing activity. The dialog is kept in no field, so no dismiss
                    // method of this helper can reach it.
                    if (activity.isFinishing())
                        return;

                    AppAlertDialog alert = new AppAlertDialog(
                            activity);
                    alert.setTitle(titleString);
                    alert.setMessage(messageString);
                    AlertDialog alertDialog = alert.create();
                    if (shouldHideNavigationBar())
                        AppUtils.beforeDialogShow(alertDialog.getWindow());
                    alertDialog.show();
                    if (shouldHideNavigationBar()) {
                        AppUtils.afterDialogShow(alertDialog.getWindow());
                        AppUtils.completeDialogShow(alertDialog.getWindow());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showAlertWithCallback(final String titleString,
                                      final String messageString,
                                      final DialogInterface.OnClickListener onConfirm) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity.isFinishing())
                        return;

                    AppAlertDialog alert = new AppAlertDialog(
                            activity);
                    alert.setTitle(titleString);
                    // Not cancelable. The OK button closes it and then calls onConfirm if given;
                    // postAlert always passes null.
                    alert.setCancelable(false);
                    alert.setMessage(messageString);
                    alert.setPositiveButton(activity.getString(R.string.operation_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (onConfirm != null) {
                                        onConfirm.onClick(dialog, whichButton);
                                    }
                                }
                            });
                    AlertDialog alertDialog = alert.create();
                    if (shouldHideNavigationBar())
                        AppUtils.beforeDialogShow(alertDialog.getWindow());
                    alertDialog.show();
                    if (shouldHideNavigationBar()) {
                        AppUtils.afterDialogShow(alertDialog.getWindow());
                        AppUtils.completeDialogShow(alertDialog.getWindow());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showConfirmDialog(final String title, final String message,
                                  final String positiveText,
                                  final String negativeText,
                                  final DialogInterface.OnClickListener positive,
                                  final DialogInterface.OnClickListener negative) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always passes false for cancelable. This post plus the one inside
                // showConfirmDialogWithCancel shows the dialog two main-thread turns after the
                // call.
                showConfirmDialogWithCancel(title, message, positiveText, negativeText, positive, negative, false);
            }
        });
    }

    public void showConfirmDialogWithCancel(
            final String title,
            final String message,
            final String positiveText,
            final String negativeText,
            final DialogInterface.OnClickListener positive,
            final DialogInterface.OnClickListener negative,
            final boolean cancelable
    ) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity.isFinishing())
                        return;

                    AppAlertDialog alert = new AppAlertDialog(
                            activity);
                    alert.setTitle(title);
                    // cancelable decides whether back closes the dialog without calling either
                    // button listener.
                    alert.setCancelable(cancelable);
                    alert.setMessage(message);
                    alert.setPositiveButton(positiveText, positive);
                    alert.setNegativeButton(negativeText, negative);
                    AlertDialog alertDialog = alert.create();
                    if (shouldHideNavigationBar())
                        AppUtils.beforeDialogShow(alertDialog.getWindow());
                    alertDialog.show();
                    if (shouldHideNavigationBar()) {
                        AppUtils.afterDialogShow(alertDialog.getWindow());
                        AppUtils.completeDialogShow(alertDialog.getWindow());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showDialogInfo(String content, String title,
                               String positiveText, String negativeText,
                               boolean finishSelf) {
        // Delegates everything, including finishSelf, to AppUtils with this activity.
        AppUtils.showDialogInfo(content, title, positiveText, negativeText,
                finishSelf, activity);
    }

    public void showProgress(final String title, final String message, final boolean cancelable) {
        // Closing first also restores the saved orientation and leaves the field null, so the
        // branch below normally builds a fresh dialog.
        dismissProgress();
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(cancelable);
                // No cancel listener during show(); the request-cancelling one is attached only
                // after the custom content is set.
                progressDialog.setOnCancelListener(null);
                if (shouldHideNavigationBar()) {
                    AppUtils.beforeDialogShow(progressDialog.getWindow());
                }
                progressDialog.show();
                // A fully transparent background (color 0) and the custom layout replace the
                // standard spinner frame. setContentView runs after show(), and progressText is
                // looked up in this layout below.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                progressDialog.setContentView(R.layout.progressdialog);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(
                                    DialogInterface dialog) {
                                // Cancelling aborts the pending request, interrupting it if it is
                                // running; showLoading(listener) replaces this listener.
                                if (requestHandle != null) {
                                    requestHandle.cancel(true);
                                }
                            }
                        });
            } else {
                // Reuse path: only the texts and cancelability change, while the content view and
                // cancel listener stay as first set.
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);
                if (shouldHideNavigationBar()) {
                    AppUtils.beforeDialogShow(progressDialog.getWindow());
                }
                progressDialog.show();
            }
            if (shouldHideNavigationBar()) {
                AppUtils.afterDialogShow(progressDialog.getWindow());
                AppUtils.completeDialogShow(progressDialog.getWindow());
            }

            TextView progressText = progressDialog.getWindow().findViewById(R.id.progressText);

            // A null or empty message hides the text line instead of leaving a blank gap;
            // setProgressText follows the same rule.
            if (message == null || message.equals("")) {
                progressText.setText("");
                progressText.setVisibility(View.GONE);
            } else {
                progressText.setText(message);
                progressText.setVisibility(View.VISIBLE);
            }

            // Sets the orientation to the current one while the spinner is up; dismissProgress
            // restores getSavedOrientation().
            setOrientation(AppUtils.getCurrentOrientation(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLessonLoading(
            final String title,
            final String message,
            final boolean cancelable,
            final boolean isPortrait,
            final ViewGroup.LayoutParams layoutParam,
            final int contentHeight,
            final DelayedAction action) {
        // Runs 500 ms later on the main thread, so the dialog appears half a second after the
        // call, and the action runs a further 1000 ms later through runDelayed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes any spinner and any earlier lesson dialog first, so only this one
                // remains.
                dismissProgress();
                try {
                    if (lessonLoadingDialog != null) {
                        lessonLoadingDialog.dismiss();
                        lessonLoadingDialog = null;
                    }
                    lessonLoadingDialog = new AlertDialog.Builder(activity, R.style.Dialog_NotTitle).create();
                    Window window = lessonLoadingDialog.getWindow();
                    AppUtils.beforeDialogShow(window);
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.getAttributes().windowAnimations = R.style.Lesson_Dialog;
                    lessonLoadingDialog.show();
                    AppUtils.afterDialogShow(window);
                    AppUtils.completeDialogShow(window);
                    // Back cancels it; taps outside the dialog do not.
                    lessonLoadingDialog.setCancelable(true);
                    lessonLoadingDialog.setCanceledOnTouchOutside(false);
                    lessonLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            // Cancelling reloads an activity that implements Refreshable and
                            // finishes any other activity.
                            if (activity instanceof Refreshable) {
                                ((Refreshable) activity).refresh();
                            } else {
                                activity.finish();
                            }
                        }
                    });
                    // Landscape gets the horizontal layout and portrait the portrait one; both
                    // must contain mLoading.
                    if (!isPortrait) {
                        lessonLoadingDialog.setContentView(R.layout.progress_dialog_loading_lesson_horizontal_v4);
                    } else {
                        lessonLoadingDialog.setContentView(R.layout.progress_dialog_loading_lesson_portrait_v3);
                    }

                    // Plays the loading animation, scaled to cover its view.
                    GifView gifView = window.findViewById(R.id.mLoading);
                    gifView.setGifImageType(GifView.GifImageType.COVER);
                    gifView.setGifImage(R.drawable.loading);


                    // Stretches the window over the whole screen in both directions.
                    WindowManager.LayoutParams params = lessonLoadingDialog.getWindow().getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    lessonLoadingDialog.getWindow().setAttributes(params);
                    runDelayed(action);
                    setOrientation(AppUtils.getCurrentOrientation(activity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    public void showSessionFinish(boolean isTablet, boolean isPortrait,
                                  /* 弹层的layout，用来强制设置弹层大小 */
                                  final ViewGroup.LayoutParams layoutParams, int contentHeight,
                                  boolean showContentBtn, boolean showExport,
                                  /* 点击回调 */ final View.OnClickListener clickListener) {
        // Closes any spinner first so it does not stay on top of the result dialog.
        dismissProgress();
        try {
            if (activity.isFinishing()) {
                return;
            }
            // Not kept in a field: its own buttons dismiss it, and no dismiss method of this
            // helper reaches it.
            final AlertDialog dialog = new AlertDialog.Builder(activity,
                    R.style.Dialog_NotTitle).create();
            Window window = dialog.getWindow();
            AppUtils.beforeDialogShow(window);
            window.setBackgroundDrawable(new ColorDrawable(0));

            dialog.show();
            AppUtils.afterDialogShow(window);
            AppUtils.completeDialogShow(window);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            if (!isPortrait) {
                dialog.setContentView(R.layout.progress_dialog_lesson_finish_horizontal_v4);
            } else {
                dialog.setContentView(R.layout.progress_dialog_lesson_finish_portrait_v3);
            }

            // 设置 width  height
            window.findViewById(R.id.mainLayout).setLayoutParams(layoutParams);

            TextView sessionResultTitle = window.findViewById(R.id.mTextSessionFinish);
            sessionResultTitle.setText(AppUtils.getFormattedString(R.string.session_finish_title, activity));
            Button btnContents = window.findViewById(R.id.mBtnContents);
            Button btnExit = window.findViewById(R.id.mBtnExit);
            Button btnResult = window.findViewById(R.id.mBtnResult);
            Button btnExportAnswer = window.findViewById(R.id.mBtnExportAnswer);
            // Both fonts are loaded from the app assets each time this runs; the heavier one is
            // used for the title.
            Typeface boldFont = Typeface.createFromAsset(activity.getAssets(), "website/fonts/Lato-Heavy.ttf");
            Typeface regularFont = Typeface.createFromAsset(activity.getAssets(), "website/fonts/Lato-Semibold.ttf");
            btnContents.setTypeface(regularFont);
            btnExit.setTypeface(regularFont);
            btnResult.setTypeface(regularFont);
            btnExportAnswer.setTypeface(regularFont);
            sessionResultTitle.setTypeface(boldFont);

            // All four buttons close the dialog and then pass the clicked view to one shared
            // listener, so that listener has to tell the buttons apart from the view it receives.
            btnContents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
            // 设置查看结果按钮
            View resultBtnLayout = window.findViewById(R.id.mResultBtnLayout);
            resultBtnLayout.setVisibility(showContentBtn ? View.VISIBLE : View.GONE);
            btnResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
            // 设置导出答案按钮
            View resultExportAnswerLayout = window.findViewById(R.id.mResultExportAnswerLayout);
            // The export button shows only when exporting is allowed and the result button is
            // hidden. showContentBtn=true hides it whatever showExport is; showContentBtn=false
            // with showExport=true shows it.
            resultExportAnswerLayout.setVisibility(showExport && !showContentBtn ? View.VISIBLE : View.GONE);
            btnExportAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            Point windowSize = AppUtils.getScreenSize(activity);
            // Sizes the window from the screen, giving the longer side to the width in landscape.
            // Example: a 1080x1920 screen gives 1920 wide by 1080 high in landscape and 1080 by
            // 1920 in portrait, however the device is held.
            if (!isPortrait) {
                params.width = Math.max(windowSize.x, windowSize.y);
                params.height = Math.min(windowSize.x, windowSize.y);
            } else {
                params.height = Math.max(windowSize.x, windowSize.y);
                params.width = Math.min(windowSize.x, windowSize.y);
            }
            dialog.getWindow().setAttributes(params);
            setOrientation(AppUtils.getCurrentOrientation(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing false means the exception is never thrown; the catch only satisfies the checked
     * signature.
     */
    public void showRequestErrorQuietly(int statusCode) {
        try {
            showRequestError(statusCode, false);
        } catch (NetworkNotStableException ex) {
        }
    }

    public void setProgressText(String message) {
        try {
            // Only progressDialog is affected; with no spinner, the call does nothing.
            if (progressDialog != null) {
                TextView progressText = progressDialog.getWindow().findViewById(R.id.progressText);
                if (TextUtils.isEmpty(message)) {
                    progressText.setText("");
                    progressText.setVisibility(View.GONE);
                } else {
                    progressText.setText(message);
                    progressText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts an alert with one OK button and no callback, so it can be called from any thread.
     */
    public void postAlert(final String title, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showAlertWithCallback(title,
                        message, null);
            }
        });

    }

    /**
     * Overridable switch that returns true here.
     */
    protected boolean supportsOfflineCheck() {
        return true;
    }

    public boolean restoreOrientationFromBundle(final Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("defaultOrientation")) {
            setDefaultOrientation(savedInstanceState.getInt("defaultOrientation"));
            return true;
        } else
            return false;
    }

    /**
     * Example: with a valid session and an id whose full name is package:string/title, it looks up
     * package:string/title_business and returns that id if it exists. Otherwise, or with no valid
     * session, id comes back unchanged.
     */
    public int getBusinessStringId(int id) {
        EQLApplication app = EQLApplication.getInstance();
        int resId = id;
        if (app.isSessionValid()) {
            final Resources res = activity.getResources();
            final String idString = res.getResourceName(id) + "_business";
            int newId = res.getIdentifier(idString, "string", activity.getPackageName());
            if (newId != 0) {
                resId = newId;
            }
        }
        return resId;
    }

    public void saveOrientation(final Bundle outState) {
        // Writes getSavedOrientation() under the key that restoreOrientationFromBundle reads; for
        // a fragment helper that value comes from the session.
        outState.putInt("defaultOrientation", getSavedOrientation());
    }

    public void showLoading(final String title, final String message) {
        // Not cancelable, so back does not close it.
        showProgress(title, message, false);
    }

    /**
     * A cancellable loading dialog whose cancel goes to the given listener instead of the pending
     * request.
     */
    public void showLoading(DialogInterface.OnCancelListener cancelListener) {
        // Empty title and message keep the text line hidden. The listener set next replaces the
        // request-cancelling one from showProgress, so cancelling here does not abort
        // requestHandle.
        showProgress("", "", true);
        if (progressDialog != null) {
            progressDialog.setOnCancelListener(cancelListener);
        }
    }

    /**
     * Tells the user that the app failed internally (e.g. a request body could not be built).
     */
    public void reportError() {
        showToast(activity.getString(R.string.error_app_internal), Toast.LENGTH_SHORT);
    }

    protected boolean shouldHideNavigationBar() {
        // Without an AppHost, the navigation bar is never hidden around dialogs.
        if (getCallbacks() != null) {
            return getCallbacks().canHideNavigationBar();
        }
        return false;
    }

    /**
     * 强制应用 hideNavigationOptions
     */
    public void applyWindowSettings() {
        AppUtils.applyHideNavigationOptions(activity);
    }

    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void dismissProgressDialog() {
        try {
            if (horizontalProgressDialog != null) {
                // Resets the bar to 0 before dismissing it.
                horizontalProgressDialog.setProgress(0);
                horizontalProgressDialog.dismiss();
                horizontalProgressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public void setDefaultOrientation(int defaultOrientation) {
        // Ignored for fragment helpers, whose saved orientation comes from the session instead.
        if (fragment == null) {
            this.defaultOrientation = defaultOrientation;
        }
    }

    public void dismissLessonDialog() {
        // Posted to the main thread, so it takes effect after work already queued there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lessonLoadingDialog != null) {
                        lessonLoadingDialog.dismiss();
                        lessonLoadingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setProgress(int progress) {
        try {
            if (horizontalProgressDialog != null) {
                // Values above 100 are capped at 100, the bar's default maximum; for example, 130
                // shows as 100.
                horizontalProgressDialog.setProgress(progress > 100 ? 100 : progress);
            }
        } catch (Exception e) {
        }
    }

    public void dismissOfflineDialogLater() {
        // Posted variant that refreshReceiver uses when a logout broadcast arrives.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissOfflineDialog();
            }
        });
    }

    public void dismissOfflineDialog() {
        try {
            // Does nothing when no offline dialog is open; clearing the field lets the next
            // showOfflineMessage start fresh.
            if (offlineDialog != null) {
                offlineDialog.dismiss();
                offlineDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public void dismissSessionOfflineDialog() {
        try {
            if (sessionOfflineDialog != null) {
                sessionOfflineDialog.dismiss();
                sessionOfflineDialog = null;
            }
        } catch (Exception e) {

        }
    }

    public void dismissProgressDialogLater() {
        // Posted variant of dismissProgress, so it also restores the saved orientation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    public void dismissProgress() {
        try {
            // Restores the saved orientation before closing, undoing the change made by
            // showProgress.
            if (progressDialog != null) {
                setOrientation(getSavedOrientation());
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void dismissSdcardDialog() {
        try {
            if (sdcardPermissionDialog != null) {
                sdcardPermissionDialog.dismiss();
                sdcardPermissionDialog = null;
            }
        } catch (Exception e) {

        }
    }

    protected BroadcastHelper broadcastHelper;

    BroadcastHelper getBroadcastHelper() {
        // Created on first use and then reused, so registerAppConfig and unregisterAppConfig act
        // on the same instance.
        if (broadcastHelper == null) {
            broadcastHelper = new BroadcastHelper(
                    activity);
        }
        return broadcastHelper;
    }

    public int getSavedOrientation() {
        // 在content fragment中的跟activity的default orientation是不一样的东西
        if (fragment == null) {
            // For a fragment helper, the activity must implement SessionView; otherwise the cast
            // throws ClassCastException.
            return defaultOrientation;
        } else
            return ((SessionView) activity).getSessionInfo().getDefaultOrientation();
    }

    /**
     * baseUrl holds the application's base URL for this activity.
     */
    protected void loadSessionKey() {
        // Called from initialize and again by refreshSessionKey on each offline status broadcast.
        baseUrl = EQLApplication.getInstance().getBaseUrl(activity);
    }

    public boolean isLessonDialogShowing() {
        // Reports whether the window is actually showing, unlike isProgressShowing.
        if (lessonLoadingDialog != null) {
            return lessonLoadingDialog.isShowing();
        } else
            return false;
    }

    public boolean isProgressShowing() {
        // True while the field is set, from showProgress until a dismiss method clears it,
        // regardless of the window's showing state.
        return progressDialog != null;
    }


    /**
     * Empty hook that onResume calls; subclasses put resume work here.
     */
    public void onResumeHook() {

    }

    public void dismissAll() {
        // Called from onDestroy. Unlike dismissProgress, it does not restore the orientation
        // before closing the spinner.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        releaseResources();
    }

    public void logout() {
        EQLApplication.getInstance().setCurrentActivity(activity);
        // Without an AppHost, the offline service check defaults to on.
        AppUtils.logout(activity,
                getCallbacks() == null ? true : getCallbacks().canCheckOfflineService());
    }

    /**
     * Each receiver is created and registered only while its field is null. Offline status changes
     * refresh baseUrl before notifying the host. The logout action closes the offline dialog.
     * App config changes reapply the language.
     */
    protected void registerReceivers() {
        // Registered on the activity for the action name that NetStateReceiver builds for it.
        if (offlineStatusReceiver == null) {
            offlineStatusReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshSessionKey();
                    if (getCallbacks() != null) {
                        getCallbacks().offlineStatusChange();
                    }
                }
            };

            IntentFilter localIntentFilter = new IntentFilter(
                    NetStateReceiver.getOfflineStatusAction(activity));

            activity.registerReceiver(offlineStatusReceiver, localIntentFilter);
        }

        if (refreshReceiver == null) {
            refreshReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    dismissOfflineDialogLater();
                }
            };

            IntentFilter localIntentFilter = new IntentFilter(
                    AppUtils.getLogoutAction(activity));

            activity.registerReceiver(refreshReceiver, localIntentFilter);
        }
        // The app config receiver belongs to the broadcast helper; on each result, the activity's
        // language context is attached again.
        if (getBroadcastHelper().appConfigReceiver == null) {
            getBroadcastHelper().registerAppConfig(new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    LanguageHelper.attachBaseContext(activity);
                }
            });
        }
    }

    public void refreshSessionKey() {
        loadSessionKey();
    }

    protected void sendLogoutBroadcast() {
        // Every helper with a registered refreshReceiver receives this and closes its offline
        // dialog.
        Intent i = new Intent(AppUtils.getLogoutAction(activity));
        activity.sendBroadcast(i);
    }

    public void showOfflineMessage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissOfflineDialog();
                // The dialog appears only when the hotspot is enabled; otherwise the call just
                // closes any earlier offline dialog.
                if (EQLApplication.getInstance()
                        .isHotspotEnabled()) {

                    try {
                        AppAlertDialog alert = new AppAlertDialog(
                                activity);
                        alert.setTitle(activity.getString(R.string.offline_message3_title));
                        // Not cancelable. Its only button sends the logout broadcast, which in
                        // turn closes this dialog through refreshReceiver.
                        alert.setCancelable(false);
                        alert.setMessage(activity
                                .getString(R.string.offline_message3));
                        alert.setPositiveButton(activity.getString(R.string.offline_message3_btn),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        sendLogoutBroadcast();
                                    }
                                });
                        offlineDialog = alert.create();
                        if (shouldHideNavigationBar())
                            AppUtils.beforeDialogShow(offlineDialog
                                    .getWindow());
                        offlineDialog.show();
                        if (shouldHideNavigationBar()) {
                            AppUtils.afterDialogShow(offlineDialog
                                    .getWindow());
                            AppUtils.completeDialogShow(offlineDialog
                                    .getWindow());
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public void showWaiting() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A non-cancelable spinner with the waiting text, closed by dismissProgress like
                // any other.
                showLoading("", activity.getString(R.string.action_waiting));
            }
        });
    }

    /**
     * With the cookie check on and no cookie store, it opens the login screen, clearing the back
     * stack above it, and finishes. clickChecker, app, baseUrl and the receivers then stay unset.
     */
    public void initialize() {
        // Defaults to checking the cookie when there is no AppHost.
        boolean needCookieCheck = true;

        if (getCallbacks() != null) {
            needCookieCheck = getCallbacks().NeedCheckCookie();
        }

        if (needCookieCheck && (EQLApplication.getInstance().getCookieStore() == null)) {
            ActivityIntentBuilder builder = (((EQLApplication) activity.getApplication()).getLoginIntentBuilder(activity));
            builder.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.start();
            activity.finish();
        } else {
            // Order matters: clickChecker, app and baseUrl are set and the receivers registered
            // before the host's InitImpl runs, so InitImpl can use them.
            EQLHelper.attachBaseContext(activity);
            clickChecker = new ClickChecker();
            app = (EQLApplication) activity.getApplicationContext();

            loadSessionKey();

            // Keeps the soft keyboard hidden when the window first appears.
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            registerReceivers();
            if (getCallbacks() != null) {
                getCallbacks().InitImpl();
            }
        }
    }

    /**
     * The activity's own default orientation; a session fragment's helper reads it through
     * getSavedOrientation.
     */
    public int getDefaultOrientation() {
        return defaultOrientation;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Restores the orientation saved before a recreation, or takes the current one as the
        // default.
        restoreOrientation(savedInstanceState);
    }

    /**
     * Runs once the content view is set: the cookie check, then the host's InitImpl.
     */
    public void afterViews() {
        initialize();
    }

    public void onResume() {
        onResumeHook();
    }

    public void onBackPressed() {
        // Back closes the spinner, which also restores the saved orientation.
        dismissProgress();
    }

    public void onDestroy() {
        // Closes the spinner and unregisters every receiver this helper registered.
        dismissAll();
    }

    public void onSaveInstanceState(Bundle state) {
        saveOrientation(state);
    }

    public void onRestoreInstanceState(Bundle state) {
        // Only reads the saved value; unlike restoreOrientation, it has no fallback when the key
        // is missing.
        restoreOrientationFromBundle(state);
    }

    /**
     * Closes the progress dialog without touching the screen orientation.
     */
    public void dismissProgressWithNoUI() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

}
