/*
 * Static helpers used across the app, with a little shared state: one Gson instance for all JSON
 * work, one login wait dialog, and three public flags read elsewhere. Resource strings pass
 * through getLocalizedString, which prefers a label from EQLApplication's loaded objects over the
 * packaged text. Dialogs are shown in the order beforeDialogShow, show, afterDialogShow,
 * completeDialogShow, so a hidden navigation bar stays hidden. Storage helpers place every folder
 * under the root from getStorageRoot and create it on each call. The file helpers close the
 * streams handed to them.
 */
package com.vallevel.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.OpenableColumns;
import android.database.Cursor;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.vallevel.domain.DownloadStatus;
import com.vallevel.domain.Question2;
import com.vallevel.standard.activity.sdk.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import cz.msebera.android.httpclient.cookie.Cookie;

/**
 * The app's static helpers: localized strings, JSON, dialog window flags, screen metrics, server
 * and port checks, login memory, storage folders, files, dates, URLs and image options.
 */
public class AppUtils {

    /** The school's offline permission, copied in by EQLApplication.setSessionState. */
    public static boolean allowOffline = false;
    /**
     * The build's offline mode (CourseBookManager's first lines read it as isOfflineMode): on, non-local
     * users also see the offline (local service) lists, and so a downloaded session's Upload.
     */
    public static boolean debugMode = true;
    /** When set, remote sessions are also checked against the local service before joining. */
    public static boolean checkServerSession = false;

    /** The local (hotspot / offline service) port. */
    private static final String LOCAL_PORT = "8882";
    /** A deployment port on which calendar and QR code are not offered (inbox is handled inline). */
    private static final String RESTRICTED_PORT = "8886";
    /**
     * Names of the SharedPreferences files this class writes. Each is opened with mode 0, private
     * to the app.
     */
    private static final String LOGIN_INFO = "LoginInfo";
    private static final String VIEW_STATUS = "ViewStatus";
    private static final String SESSION_PROGRESS = "SessionProgress";
    private static final String SDCARD_SETTING = "SdCardSetting";

    /**
     * One Gson instance is shared by every JSON helper and by the label lookup; Gson instances can
     * be used from several threads.
     */
    private static final Gson gson = new Gson();
    /**
     * The single login wait dialog. It is only replaced or dismissed inside runOnMain, and showing
     * a new one first dismisses the old.
     */
    private static ProgressDialog loginLoading;

    /**
     * Tells the caller a cookie sync has finished, so a WebView page load can follow it.
     */
    public interface Callback {
        void onComplete();
    }

    // ---------------------------------------------------------------- strings

    /**
     * The resource text, replaced by the school's label of the same name when one was loaded
     * (customize labels first, then the culture entries of api/resource/group/App).
     */
    public static String getLocalizedString(int resId, Context context) {
        // The packaged text is read first, so it is the answer whenever the label lookup fails or
        // finds nothing.
        String text = context.getString(resId);
        try {
            // The lookup key is the resource entry name: R.string.state_downloading gives
            // state_downloading, and a label named State_Downloading matches because case is
            // ignored. Any exception from resources, the application or Gson falls back to the
            // packaged text.
            String label = findLabel(context.getResources().getResourceEntryName(resId));
            // A label that exists but is empty does not override the packaged text.
            if (!TextUtils.isEmpty(label)) {
                return label;
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    public static String getString(int resId, Context context) {
        return getLocalizedString(resId, context);
    }

    public static String getLocalString(int resId, Context context) {
        return getLocalizedString(resId, context);
    }

    public static String getResString(int resId, Context context) {
        return getLocalizedString(resId, context);
    }

    public static String getStringRes(int resId, Context context) {
        return getLocalizedString(resId, context);
    }

    public static String getResourceText(int resId, Context context) {
        return getLocalizedString(resId, context);
    }

    public static String localizeString(int resId, Context context) {
        return getLocalizedString(resId, context);
    }

    public static String getFormattedString(int resId, Context context) {
        return getLocalizedString(resId, context);
    }

    private static String findLabel(String name) {
        EQLApplication app = EQLApplication.getInstance();
        // Extra objects are copied into a new list and entities appended to that copy. The
        // application's lists stay unchanged, and when both hold the same name the extra object
        // wins because it is searched first.
        List<Object> labels = new ArrayList<>(app.getExtraObjects());
        labels.addAll(app.getEntities());
        for (Object label : labels) {
            if (label == null) {
                continue;
            }
            // Each object is turned into a JSON tree so its name and value fields can be read
            // whatever its class is; a null entry or a tree that is not a JSON object is skipped.
            JsonElement tree = gson.toJsonTree(label);
            if (!tree.isJsonObject()) {
                continue;
            }
            JsonObject obj = tree.getAsJsonObject();
            String key = readString(obj, "name");
            // The first match ends the search, even when its value is missing and readString
            // returns null.
            if (key != null && key.equalsIgnoreCase(name)) {
                return readString(obj, "value");
            }
        }
        return null;
    }

    private static String readString(JsonObject obj, String key) {
        // Keys are compared ignoring case, so "Name" or "NAME" match "name". Only a primitive
        // value is returned; a nested object or array under the key counts as absent.
        for (String k : obj.keySet()) {
            if (k.equalsIgnoreCase(key) && obj.get(k).isJsonPrimitive()) {
                return obj.get(k).getAsString();
            }
        }
        return null;
    }

    public static String bytesToString(byte[] bytes) {
        // Decodes as UTF-8; null becomes an empty string, so the JSON helpers below then return
        // null instead of failing.
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean hasValue(String value) {
        return !isEmpty(value);
    }

    public static int parseInt(String value) {
        try {
            // Surrounding spaces are trimmed, e.g. " 42 " gives 42. Null, blank, non-numeric or
            // out-of-int-range text all give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String value) {
        return parseInt(value);
    }

    public static String formatNumber(float value, String pattern) {
        // A new DecimalFormat per call; the pattern "0.0" turns 3.14f into "3.1".
        return new DecimalFormat(pattern).format(value);
    }

    public static String formatFileSize(Context context, int size) {
        return Formatter.formatFileSize(context, size);
    }

    public static boolean isValidEmail(String email) {
        // Empty or null input is rejected before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---------------------------------------------------------------- JSON

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    public static String toJsonString(Object value) {
        return toJson(value);
    }

    /** Used to hand objects to the other process over AIDL; read back with fromJson. */
    public static String serialize(Object value) {
        return toJson(value);
    }

    /**
     * Returns the JSON text of the given object.
     */
    public static String buildJoinUrl(Object screenConfig) {
        return toJson(screenConfig);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // Gson returns null for null or empty text and throws on malformed JSON; parseJson below
        // turns that exception into null.
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(byte[] json, Class<T> type) {
        return fromJson(bytesToString(json), type);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return fromJson(json, type);
    }

    /** Null instead of an exception when the text is not the expected JSON. */
    public static <T> T parseJson(String json, Class<T> type) {
        // Any exception, including a type mismatch, yields null, so callers must check the result.
        try {
            return fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parseJson(byte[] json, Class<T> type) {
        return parseJson(bytesToString(json), type);
    }

    // ---------------------------------------------------------------- dialog windows

    /**
     * Before show(): the window may not take focus, so showing it does not bring back the
     * navigation bar the activity has hidden.
     */
    public static void beforeDialogShow(Window window) {
        if (window != null) {
            // While the flag is set, showing the window does not take focus from the activity, and
            // the system keeps the activity's hidden bars.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /** After show(): the dialog takes the activity's system UI flags (hidden navigation bar). */
    public static void afterDialogShow(Window window) {
        if (window == null) {
            return;
        }
        // The dialog's context is unwrapped until an Activity is found, so a themed wrapper
        // context still reaches its activity.
        Activity activity = findActivity(window.getContext());
        int flags;
        if (activity != null && activity.getWindow() != null) {
            // The activity's current flags are copied so the dialog matches it exactly, whether or
            // not its bars are hidden.
            flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        } else {
            // Without an activity, the dialog falls back to hiding the navigation bar.
            flags = hideNavigationFlags();
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /** Last: the window may take focus again. */
    public static void completeDialogShow(Window window) {
        if (window != null) {
            // Run after afterDialogShow; clearing the flag earlier would let the focus change
            // bring the bars back before the dialog's own flags are set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static void prepareWindow(Window window) {
        beforeDialogShow(window);
    }

    public static void prepareFullscreen(Window window) {
        beforeDialogShow(window);
    }

    public static void adjustWindow(Window window) {
        afterDialogShow(window);
    }

    public static void styleWindow(Window window) {
        afterDialogShow(window);
    }

    public static void applyFullscreen(Window window) {
        afterDialogShow(window);
    }

    public static void applyWindowSize(Window window) {
        afterDialogShow(window);
    }

    public static void restoreWindow(Window window) {
        completeDialogShow(window);
    }

    public static void finishWindow(Window window) {
        completeDialogShow(window);
    }

    public static void finishDialogShow(Window window) {
        completeDialogShow(window);
    }

    public static void restoreFocus(Window window) {
        completeDialogShow(window);
    }

    public static void restoreDialogFocus(Window window) {
        completeDialogShow(window);
    }

    public static void applyWindowFlags(Window window) {
        completeDialogShow(window);
    }

    /** Hides the navigation bar (immersive) and lets the window take focus. */
    public static void applyImmersiveMode(Window window) {
        if (window != null) {
            // The flags are set before focus is allowed, so the window gains focus with the bar
            // already hidden.
            window.getDecorView().setSystemUiVisibility(hideNavigationFlags());
        }
        completeDialogShow(window);
    }

    public static void applyHideNavigationOptions(Activity activity) {
        if (activity != null) {
            applyImmersiveMode(activity.getWindow());
        }
    }

    private static int hideNavigationFlags() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again; the two
        // LAYOUT flags keep content from jumping when they do.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    private static Activity findActivity(Context context) {
        // Stops at the first Activity in the wrapper chain and returns null when the chain ends at
        // a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void showDialogInfo(String content, String title, String positiveText, String negativeText,
                                      final boolean finishSelf, final Activity activity) {
        // A finishing activity can no longer show a window, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(content);
        // The dialog can only be closed through its buttons, so the finishSelf choice is always
        // reached through the positive button.
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, (dialog, which) -> {
            dialog.dismiss();
            if (finishSelf) {
                activity.finish();
            }
        });
        // The negative button is added only when it has text; it just closes the dialog.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, (dialog, which) -> dialog.dismiss());
        }
        android.app.AlertDialog dialog = builder.create();
        // The three window steps surround show() in this order; see beforeDialogShow,
        // afterDialogShow and completeDialogShow.
        beforeDialogShow(dialog.getWindow());
        dialog.show();
        afterDialogShow(dialog.getWindow());
        completeDialogShow(dialog.getWindow());
    }

    public static void showLoginLoading(final String title, final String message, final Activity activity) {
        // Callers may be on a network thread, so the dialog is created on the main thread.
        runOnMain(() -> {
            // Any earlier dialog is dismissed first, so at most one wait dialog exists at a time.
            dismissLoginLoading();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                // Indeterminate and not cancelable; if the window cannot be attached, the
                // exception is ignored and no dialog is kept.
                loginLoading = ProgressDialog.show(activity, title, message, true, false);
            } catch (Exception ignored) {
            }
        });
    }

    public static void hideLoginLoading(Context context) {
        runOnMain(AppUtils::dismissLoginLoading);
    }

    private static void dismissLoginLoading() {
        try {
            if (loginLoading != null) {
                loginLoading.dismiss();
            }
        } catch (Exception ignored) {
        }
        loginLoading = null;
    }

    private static void runOnMain(Runnable runnable) {
        // Already on the main thread, the work runs at once; otherwise it is posted and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view still supplies a window token for the keyboard
        // call.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftKeyboard(activity);
    }

    /** The login button closes the keyboard before the request starts. */
    public static void prepareForLogin(Activity activity) {
        hideSoftKeyboard(activity);
    }

    /** A one-line code field that ends with Done. */
    public static void setupEditText(EditText editText) {
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    // ---------------------------------------------------------------- screen

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize counts the whole panel, system bars included, unlike getWindowSize below.
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static Point getDisplaySize(Context context) {
        return getScreenSize(context);
    }

    /** The area the app may draw in (without system bars). */
    public static Point getWindowSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    /** x: width taken by a side status bar, y: height of the top status bar. */
    public static Point getStatusBarSize(Activity activity) {
        Rect frame = new Rect();
        // The visible frame's left and top edges give the space taken by the bars; negative values
        // are clamped to 0.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return new Point(Math.max(frame.left, 0), Math.max(frame.top, 0));
    }

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 15 dp at density 1.5 is 22.5, giving 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int adjustColor(int color, float factor) {
        // Each colour channel is scaled and capped at 255 while alpha is kept. Red 200 times 1.5
        // gives 300, capped to 255; times 0.5 gives 100.
        return Color.argb(Color.alpha(color),
                Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)),
                Math.min(255, Math.round(Color.blue(color) * factor)));
    }

    /**
     * The current screen orientation as an ActivityInfo constant, reverse ones included (for
     * locking the screen where it is).
     */
    public static int getOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Decides whether the device's natural orientation is portrait: taller than wide at 0 or
        // 180 degrees, or wider than tall at 90 or 270. A square display counts as natural
        // landscape.
        boolean naturalPortrait = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && dm.heightPixels > dm.widthPixels)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && dm.widthPixels > dm.heightPixels);
        // On a natural-portrait phone, rotating 90 degrees gives LANDSCAPE and 270 gives
        // REVERSE_LANDSCAPE.
        if (naturalPortrait) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        // On a natural-landscape tablet, 90 degrees gives PORTRAIT and 270 gives REVERSE_PORTRAIT.
        switch (rotation) {
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    public static int getCurrentOrientation(Context context) {
        return getOrientation(context);
    }

    public static int getScreenOrientation(Context context) {
        return getOrientation(context);
    }

    public static int getScreenRatio(Context context) {
        return getOrientation(context);
    }

    // ---------------------------------------------------------------- servers and ports

    /** True for the local (hotspot / offline service) port. */
    public static boolean isPortValid(String port) {
        // The port is compared as text, so "08882" or " 8882" is not the local port.
        return LOCAL_PORT.equals(port);
    }

    public static boolean isValidPort(String port) {
        return isPortValid(port);
    }

    public static boolean isPortBlocked(String port) {
        return RESTRICTED_PORT.equals(port);
    }

    public static boolean isPortRestricted(String port) {
        return isPortBlocked(port);
    }

    /** A URL on the local service answers the login with a bare user, not a LoginResponse. */
    public static boolean isLocalServer(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            return isPortValid(String.valueOf(Uri.parse(url).getPort()));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPlainLoginResponseUrl(String url) {
        return isLocalServer(url);
    }

    public static boolean isValidUrl(String host, String port) {
        // A host containing a slash or space is rejected before the port is looked at.
        if (TextUtils.isEmpty(host) || host.contains("/") || host.contains(" ")) {
            return false;
        }
        // Unparsable or blank ports become 0, which fails the range check, as does "70000".
        int p = parseInt(port);
        // The host and port are joined into a URL so the platform's web URL pattern checks the
        // host's form.
        return p > 0 && p <= 65535 && Patterns.WEB_URL.matcher("http://" + host + ":" + p).matches();
    }

    // ---------------------------------------------------------------- login

    /** Stores what EQLApplication.loadSettings reads back; the password only when remembered. */
    public static void saveLoginInfo(String userName, String password, String school, String role,
                                     boolean remember, Context context) {
        // Without remember, an empty password is stored in preferences and in the application, so
        // no password stays in memory either.
        String savedPassword = remember ? password : "";
        // apply() writes in the background, but the application fields set next already hold the
        // new values.
        context.getSharedPreferences(LOGIN_INFO, 0).edit()
                .putString("UserName", userName)
                .putString("Password", savedPassword)
                .putString("School", school)
                .putString("Role", role)
                .putBoolean("IsRemember", remember)
                .apply();
        EQLApplication app = EQLApplication.getInstance();
        app.setUserName(userName);
        app.setPassword(savedPassword);
        app.setSchool(school);
        app.setRole(role);
        app.setRemember(remember);
    }

    public static boolean isRememberPassword(Context context, boolean defaultValue) {
        return context.getSharedPreferences(LOGIN_INFO, 0).getBoolean("IsRemember", defaultValue);
    }

    /** The broadcast action that closes the signed-in screens (see BroadcastHelper.registerLogout). */
    public static String getLogoutAction(Context context) {
        return "logout";
    }

    /**
     * Run when a session screen comes back. Where the host allows it and the app works through
     * the local service (hotspot), the service is probed; when it no longer answers, the offline
     * status broadcast tells the screens (whose offline dialog leads back to the login).
     */
    public static void logout(final Activity activity, boolean checkOfflineService) {
        // Nothing is checked unless the caller asks, an activity is given and the hotspot is on.
        if (!checkOfflineService || activity == null || !EQLApplication.getInstance().isHotspotEnabled()) {
            return;
        }
        // Success needs no action; only a failed probe reports anything.
        new ServerConnector(activity).connect(new ServerConnector.ConnectCallback() {
            @Override
            public void Success() {
            }

            @Override
            public void Failed() {
                // The failed probe is broadcast as an offline status change rather than logging
                // the user out directly.
                NetStateReceiver.sendOfflineStatusBroadcast(activity);
            }
        });
    }

    /** Logged in elsewhere: the login is dropped and the signed-in screens close. */
    public static void forceLogout(Activity activity) {
        EQLApplication app = EQLApplication.getInstance();
        // The user data and cookies are cleared before the broadcast, so screens closing on it
        // find no login left.
        app.setUserData(null, false);
        app.resetCookieStore(activity);
        sendLogout(activity);
        activity.finish();
    }

    private static void sendLogout(Context context) {
        Intent intent = new Intent(getLogoutAction(context));
        // Limiting the intent to this package keeps the logout broadcast inside the app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** No network any more: a pending re-login cannot finish, so its wait dialog goes. */
    public static void handleOffline(Context context) {
        hideLoginLoading(context);
    }

    /** A local (hotspot) login watches the network, so the app re-logs in when it changes. */
    public static void checkLocalNetwork(Context context) {
        // Starting an already running service only hands it another start command, so repeated
        // calls do not create a second instance.
        context.startService(new Intent(context, NetStateService.class));
    }

    /** Files cached from an earlier server are dropped before a local session starts. */
    public static void clearLocalData(Context context) {
        // Both folders are deleted with their contents; dir() recreates them empty the next time
        // their paths are requested.
        deleteFile(new File(getTempDirPath(context)));
        deleteFile(new File(getCacheDirPath(context)));
    }

    /** A new school was loaded: images cached for the previous one are dropped. */
    public static void refreshUserCache(Context context) {
        EQLApplication.ClearImageCache();
    }

    /** The on-site check flow ended: back to the student list. */
    public static void handleSessionFinish(Activity activity) {
        activity.finish();
    }

    public static boolean isCurrentProcess(Context context, String processName) {
        // The process name is searched by pid in the running-process list; any failure there
        // leaves the name unset.
        String name = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // On API 28 and later, Application.getProcessName is tried next.
        if (TextUtils.isEmpty(name) && Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            // The last fallback is the package name, which is the default name of the main
            // process.
            name = context.getPackageName();
        }
        // A null processName never matches.
        return processName != null && processName.equals(name);
    }

    public static boolean isDebuggable(Context context) {
        // True only for a build whose manifest marks it debuggable; a null context gives false.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ---------------------------------------------------------------- cookies for WebViews

    /** Copies the HTTP client's cookies into the WebView cookie jar, then calls back. */
    public static void syncCookies(Context context, List<Cookie> cookies, Callback callback) {
        CookieManager manager = CookieManager.getInstance();
        // Cookies must be accepted before setCookie calls take effect.
        manager.setAcceptCookie(true);
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                String domain = cookie.getDomain();
                if (TextUtils.isEmpty(domain)) {
                    continue;
                }
                // The leading dot is dropped only from the URL; the domain attribute keeps it so
                // subdomains still receive the cookie.
                if (domain.startsWith(".")) {
                    domain = domain.substring(1);
                }
                // A cookie without a path is set for the whole site.
                String path = TextUtils.isEmpty(cookie.getPath()) ? "/" : cookie.getPath();
                // A cookie "sid" = "x" for ".example.com" with no path becomes "sid=x;
                // domain=.example.com; path=/".
                String value = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain() + "; path=" + path;
                manager.setCookie((cookie.isSecure() ? "https://" : "http://") + domain + path, value);
            }
        }
        // flush() writes the cookie jar to storage before the callback lets a page load.
        manager.flush();
        if (callback != null) {
            callback.onComplete();
        }
    }

    public static void syncWebCookies(Context context, List<Cookie> cookies, Callback callback) {
        syncCookies(context, cookies, callback);
    }

    /** The WebView jar is emptied first, then refilled from the given cookies. */
    public static void refreshCookies(final Context context, final List<Cookie> cookies, final Callback callback) {
        // Removal runs asynchronously, so the sync waits in its completion callback; done the
        // other way round, the removal could wipe the fresh cookies.
        CookieManager.getInstance().removeAllCookies(value -> syncCookies(context, cookies, callback));
    }

    /** No app cookies to pass: the page loads with the WebView's own cookies. */
    public static void prepareCookies(Context context, Callback callback) {
        syncCookies(context, null, callback);
    }

    // ---------------------------------------------------------------- offline and views kept on the device

    public static void markViewed(String viewId, Context context) {
        // An empty id is ignored, so nothing is stored under a key ending in "_".
        if (!TextUtils.isEmpty(viewId)) {
            context.getSharedPreferences(VIEW_STATUS, 0).edit().putBoolean(viewKey(viewId), true).apply();
        }
    }

    public static void logSessionView(String sessionId, Context context) {
        markViewed(sessionId, context);
    }

    public static boolean resolveView(String viewId, Context context) {
        // Unknown or empty ids read as not viewed.
        return !TextUtils.isEmpty(viewId)
                && context.getSharedPreferences(VIEW_STATUS, 0).getBoolean(viewKey(viewId), false);
    }

    private static String viewKey(String id) {
        // Keys start with the logged-in user's id, so users sharing a device keep separate flags:
        // user "u1" and session "s9" give "u1_s9". A user must be logged in.
        return EQLApplication.getInstance().getUserData().getId() + "_" + id;
    }

    /** The progress kept on the device for a restricted session, or null. */
    public static String getProgressText(String sessionId, Context context) {
        // Uses the same user-prefixed key as the view flags, so another user's saved progress is
        // never returned.
        return context.getSharedPreferences(SESSION_PROGRESS, 0).getString(viewKey(sessionId), null);
    }

    /** Keeps a downloaded session's progress (its processing, as the local service lists it) on the device. */
    public static void saveProgressText(String sessionId, String progress, Context context) {
        context.getSharedPreferences(SESSION_PROGRESS, 0).edit().putString(viewKey(sessionId), progress).apply();
    }

    /** A question is skipped while paging when there is none. */
    public static boolean isQuestionAvailable(Question2 question, boolean offlineSession, Context context) {
        return question != null;
    }

    public static String getDownloadStatusText(DownloadStatus status, Context context) {
        // The localized "downloading" text is used alone when there is no status.
        String text = getLocalizedString(R.string.state_downloading, context);
        if (status == null) {
            return text;
        }
        // Progress 40 with 3 of 10 files gives the label followed by " 40% (3/10)".
        text += " " + status.getProgress() + "%";
        // The file count is left out when the total is 0.
        if (status.getFileTotalCount() > 0) {
            text += " (" + status.getFileDownloadedCount() + "/" + status.getFileTotalCount() + ")";
        }
        return text;
    }

    public static String getDownloadStatusMessage(DownloadStatus status, Context context) {
        return getDownloadStatusText(status, context);
    }

    public static String getStatusText(DownloadStatus status, Context context) {
        return getDownloadStatusText(status, context);
    }

    public static void setSdcardPermissionNotRemind(Context context, boolean notRemind) {
        context.getSharedPreferences(SDCARD_SETTING, 0).edit().putBoolean("NotRemind", notRemind).apply();
    }

    // ---------------------------------------------------------------- storage

    /** Scoped storage (Android 10+): shared files go through MediaStore. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean useMediaStore() {
        return isScopedStorage();
    }

    public static boolean isSdCardExportEnabled() {
        return isScopedStorage();
    }

    /** Android 11+ needs "all files access" to read a whole SD card / USB volume. */
    public static boolean isAllFilesAccessRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** The Downloads sub folder (MediaStore relative path) the app shares files in. */
    public static String getRelativeDir() {
        Context context = EQLApplication.getInstance();
        String name = "app";
        try {
            // The app's visible label is the folder name: an app labelled "My App" gives
            // "Download/My App". If the label cannot be read, "app" is used.
            name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString().trim();
        } catch (Exception ignored) {
        }
        return Environment.DIRECTORY_DOWNLOADS + File.separator + name;
    }

    public static String getDownloadFolder() {
        return getRelativeDir();
    }

    public static String getSdCardPath() {
        return getRelativeDir();
    }

    /** True when the app's storage is on removable media (SD card). */
    public static boolean isSdCardRequired(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null && Environment.isExternalStorageRemovable(dir);
    }

    public static boolean isSdCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A second, removable volume (SD card or USB) is mounted. */
    public static boolean hasUsbStorage() {
        Context context = EQLApplication.getInstance();
        // One entry per storage volume; unavailable volumes give null entries, which are skipped.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return false;
        }
        for (File dir : dirs) {
            // Removable alone is not enough; the volume must also be mounted at this moment.
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                return true;
            }
        }
        return false;
    }

    /** The storage root is created when missing. */
    public static void checkSdCardState(Context context) {
        new File(getStorageRoot(context)).mkdirs();
    }

    public static String getStorageRoot(Context context) {
        // The external files folder is null when external storage is not available, so internal
        // files storage is the fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getStorageDir(Context context) {
        return getStorageRoot(context);
    }

    public static String getStorageDir() {
        return getStorageRoot(EQLApplication.getInstance());
    }

    public static String getStoragePath(Context context) {
        return getStorageRoot(context);
    }

    private static String dir(Context context, String name) {
        // The folder is created on every call and its path returned even if creating it failed.
        File dir = new File(getStorageRoot(context), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getDownloadDir(Context context) {
        return dir(context, "download");
    }

    public static String getEpubDir(Context context) {
        return dir(context, "epub");
    }

    public static String getFileDir(Context context) {
        return dir(context, "files");
    }

    public static String getPersonalFileDir(Context context) {
        return dir(context, "personal");
    }

    public static String getPhotoDirectory(Context context) {
        return dir(context, "photo");
    }

    public static String getRecordDirPath(Context context) {
        return dir(context, "record");
    }

    public static String getDataDirPath(Context context) {
        return dir(context, "data");
    }

    public static String getAnswerDirectory(Context context) {
        return dir(context, "answer");
    }

    public static String getVoicesSoundDir(Context context) {
        return dir(context, "voices");
    }

    public static String getVoicesCacheDir(Context context) {
        return dir(context, "voices_cache");
    }

    public static String getImageSoundDir(Context context) {
        return dir(context, "image_sound");
    }

    public static String getCompleteSoundDir(Context context) {
        return dir(context, "complete_sound");
    }

    public static String getConfigureCacheDir() {
        return dir(EQLApplication.getInstance(), "configure_cache");
    }

    public static String getCacheDirPath(Context context) {
        return dir(context, "cache");
    }

    public static String getCompressDir(Context context) {
        return dir(context, "compress");
    }

    public static String getUploadTempDir(Context context) {
        return dir(context, "upload_temp");
    }

    public static String getTempDirPath(Context context) {
        return dir(context, "temp");
    }

    public static String getTempFilePath(Context context) {
        return getTempDirPath(context);
    }

    // ---------------------------------------------------------------- files

    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete fails on a non-empty folder; any failed
        // delete is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static void flushQuietly(Flushable flushable) {
        try {
            if (flushable != null) {
                flushable.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Takes ownership of the input stream: it is closed in every case, including a failed write.
     */
    private static boolean copy(InputStream in, String target) {
        if (in == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(target);
            // Missing parent folders of the target are created before writing.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyFile(String source, String target) {
        try {
            // A missing or unreadable source throws before copy runs and gives false.
            return copy(new FileInputStream(source), target);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyToFile(Context context, Uri uri, String target) {
        try {
            return copy(context.getContentResolver().openInputStream(uri), target);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyToLocalFile(Context context, Uri uri, String target) {
        return copyToFile(context, uri, target);
    }

    public static boolean isContentUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    /** Where a content URI is copied to: the cache folder, under the document's own name. */
    public static String getCachePath(Context context, Uri uri) {
        String name = null;
        // The provider's display name is preferred because a content URI's path rarely holds the
        // real file name.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        // Falls back to the URI's last path segment.
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // As a last resort the current time in milliseconds names the file, so a name always
        // exists.
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // The name is sanitized, so a display name "notes:v2.pdf" is stored as "notes_v2.pdf" in
        // the cache folder.
        return getCacheDirPath(context) + File.separator + sanitizeFileName(name);
    }

    public static String getRealPath(Context context, Uri uri) {
        return getCachePath(context, uri);
    }

    /** The document behind a URI (a tree when tree is set), or null when it does not exist. */
    public static DocumentFile getDocumentFile(Context context, Uri uri, boolean tree) {
        if (uri == null) {
            return null;
        }
        DocumentFile file;
        // A file URI is wrapped directly; the tree flag only chooses how a content URI is opened.
        if ("file".equals(uri.getScheme())) {
            file = DocumentFile.fromFile(new File(uri.getPath()));
        } else if (tree) {
            file = DocumentFile.fromTreeUri(context, uri);
        } else {
            file = DocumentFile.fromSingleUri(context, uri);
        }
        // A document that cannot be opened or does not exist gives null, so callers need one check
        // only.
        return file != null && file.exists() ? file : null;
    }

    public static DocumentFile findDocumentFile(Context context, Uri uri, boolean tree) {
        return getDocumentFile(context, uri, tree);
    }

    /** The path of a file in the download folder; null when it is missing, unless create is set. */
    public static String findLocalFile(Context context, String fileName, boolean create) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // The name is sanitized first, so any folder part in it is dropped and the file is looked
        // up directly in the download folder.
        File file = new File(getDownloadDir(context), sanitizeFileName(fileName));
        // create does not make the file; it only returns the path even when nothing is there yet.
        return file.exists() || create ? file.getAbsolutePath() : null;
    }

    /** Writes the answer's file name into its record file. */
    public static void saveFileName(String fileName, String targetPath) {
        try {
            // The UTF-8 bytes of the name replace the target file's content; a null name throws
            // inside and is ignored.
            copy(new java.io.ByteArrayInputStream(fileName.getBytes(StandardCharsets.UTF_8)), targetPath);
        } catch (Exception ignored) {
        }
    }

    /** The file name saveFileName wrote into the record file; null when there is none. */
    public static String getSavedFileName(String targetPath) {
        // A missing path or a folder gives null before any read is tried.
        if (targetPath == null || !new File(targetPath).isFile()) {
            return null;
        }
        byte[] bytes = readFileBytes(targetPath);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8).trim();
    }

    public static byte[] readFileBytes(String path) {
        try {
            return readAll(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readBytes(String path) {
        return readFileBytes(path);
    }

    public static byte[] readUriBytes(Context context, Uri uri) throws IOException {
        return readAll(context.getContentResolver().openInputStream(uri));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // openInputStream can return null, which becomes an IOException, so callers handle one
        // failure path.
        if (in == null) {
            throw new IOException("no stream");
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed whether the read completes or fails.
            closeQuietly(in);
        }
    }

    public static void scanFile(Context context, String path) {
        // The scan is queued with the file's guessed MIME type so the file shows up in media and
        // file apps.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{getMimeType(path)}, null);
    }

    /** The file name part of a path, without characters a file system refuses. */
    public static String sanitizeFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        // Both slash kinds count, so "a/b\\c.png" gives "c.png".
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        // A query part is cut off: "/files/report.pdf?token=1" gives "report.pdf".
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // Characters refused by common file systems become "_": "a:b*c" gives "a_b_c".
        return name.replaceAll("[:*?\"<>|]", "_");
    }

    public static String getMimeType(String path) {
        // The platform parser returns an empty extension for names it cannot read, such as those
        // with spaces.
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        // The fallback takes the text after the last dot: "My File.PDF" gives "PDF", lower-cased
        // to "pdf" for the lookup.
        if (TextUtils.isEmpty(ext) && path != null && path.lastIndexOf('.') >= 0) {
            ext = path.substring(path.lastIndexOf('.') + 1);
        }
        String type = TextUtils.isEmpty(ext) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    // ---------------------------------------------------------------- dates

    /** Dates as the server sends them (UTC). */
    public static SimpleDateFormat getServerDateFormat() {
        // A new formatter on each call, since SimpleDateFormat must not be shared across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Older server dates, without fraction of a second. */
    public static SimpleDateFormat getLegacyServerDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** A session date in the session's zone. */
    public static SimpleDateFormat getDateFormat(TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    public static SimpleDateFormat getFallbackDateFormat(TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    public static SimpleDateFormat getDateTimeFormat() {
        // Uses the device's locale and time zone, unlike the server formats, which parse as UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    public static SimpleDateFormat getDayFormat() {
        return new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
    }

    public static SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public static Date parseServerDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // A trailing "Z" is removed because the pattern has no zone field; the formatter's UTC
        // zone supplies it.
        String value = text.endsWith("Z") ? text.substring(0, text.length() - 1) : text;
        try {
            // Tried first with the fraction trimmed or padded to milliseconds.
            return getServerDateFormat().parse(normalizeFraction(value));
        } catch (ParseException e) {
            try {
                // A value without a fraction fails the pattern above and is read here unchanged;
                // if both fail, the result is null.
                return getLegacyServerDateFormat().parse(value);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    /** The fraction of a second as exactly three digits (milliseconds). */
    public static String normalizeFraction(String value) {
        // The dot is searched only after the "T", so dots in the date part are never taken. With
        // no "T", the search starts at the beginning.
        int dot = value.indexOf('.', value.indexOf('T') + 1);
        if (dot < 0) {
            return value;
        }
        int end = dot + 1;
        while (end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        // The digits are padded or truncated, never rounded: ".5" becomes ".500" and ".1234567"
        // becomes ".123". Text after the digits is kept.
        String digits = (value.substring(dot + 1, end) + "000").substring(0, 3);
        return value.substring(0, dot + 1) + digits + value.substring(end);
    }

    public static long toMillis(Date date) {
        return date == null ? 0 : date.getTime();
    }

    public static String formatDateKey(Date date) {
        // Uses the device's time zone; null gives an empty key.
        return date == null ? "" : new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
    }

    /** RFC 5545 UNTIL value (UTC). */
    public static String formatRRuleDate(Date date) {
        // The trailing "Z" is written literally, so the zone must be UTC for the value to be
        // correct.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }

    // ---------------------------------------------------------------- URLs and images

    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+", a "/" becomes "%2F", and a literal "+" becomes
            // "%2B".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String encodeQueryParam(String value) {
        return urlEncode(value);
    }

    /** One path segment: spaces as %20 and "/" encoded. */
    public static String encodePathParam(String value) {
        // Only spaces were turned into "+", so replacing "+" is safe: "a b/c" gives "a+b%2Fc",
        // then "a%20b%2Fc".
        return urlEncode(value).replace("+", "%20");
    }

    /** Server paths become full URLs on the current server; full and local URLs stay as they are. */
    public static String getImageUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Anything with a scheme, http or a local file URL alike, is returned unchanged.
        if (path.contains("://")) {
            return path;
        }
        String base = EQLApplication.getInstance().getBaseUrl(null);
        // One leading slash is dropped before appending, e.g. "/img/a.png" becomes base +
        // "img/a.png".
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String toImageUrl(String path) {
        return getImageUrl(path);
    }

    public static String toFullUrl(String path) {
        return getImageUrl(path);
    }

    public static String formatPhotoUrl(String path) {
        return getImageUrl(path);
    }

    public static String buildImageUrl(String path) {
        return getImageUrl(path);
    }

    /** A full URL carrying a query part, so parameters can be appended with "&". */
    public static String resolveUrl(String url) {
        String full = getImageUrl(url);
        // "x?a=1" stays as it is; "x" becomes "x?". An empty path gives just "?".
        return full.contains("?") ? full : full + "?";
    }

    public static DisplayImageOptions.Builder defaultImageOptionsBuilder() {
        // Caches in memory and on disk, rotates by EXIF data, and decodes without alpha at two
        // bytes per pixel. Callers can add options before build().
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions.Builder createImageOptionsBuilder() {
        return defaultImageOptionsBuilder();
    }

    public static DisplayImageOptions.Builder getImageOptionsBuilder() {
        return defaultImageOptionsBuilder();
    }

    public static DisplayImageOptions.Builder imageOptions() {
        return defaultImageOptionsBuilder();
    }
}
