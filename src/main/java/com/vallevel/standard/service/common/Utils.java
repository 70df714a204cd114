package com.vallevel.standard.service.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import com.google.gson.Gson;
import com.vallevel.standard.service.database.contract.QuestionOption;
import com.vallevel.standard.service.database.enums.EnumType.EnumQuestionType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Settings, paths and helpers of the offline service. */
public class Utils {
    private static final String SETTINGS = "EQLServiceSetting";
    private static final String KEY_REMOTE_HOST = "RemoteHost";

    public static Context appContext;
    /** The remote server last saved; getServerUrl() reads the saved setting. */
    public static String SERVER_URL = "";

    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.length() == 0)
            return null;
        return new Gson().fromJson(json, type);
    }

    public static String readText(File file) throws IOException {
        return new String(readBytes(file), StandardCharsets.UTF_8);
    }

    public static byte[] readBytes(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0)
                    break;
                read += n;
            }
            return read == data.length ? data : Arrays.copyOf(data, read);
        }
    }

    /** Open-ended on either side when a date is missing. */
    public static boolean isWithinDateRange(Date startDate, Date endDate) {
        Date now = new Date();
        return (startDate == null || !now.before(startDate)) && (endDate == null || !now.after(endDate));
    }

    /** User ids are stored in lower case. */
    public static String formatUserId(String userId) {
        return userId == null ? null : userId.toLowerCase();
    }

    /** Values of an SQL string literal: quotes doubled. */
    public static String sqlEscape(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * 1 right, 0 wrong; 2 answered where there is nothing to judge (open-ended, paint or no right
     * answer).
     */
    public static int getAnswerResult(EnumQuestionType type, boolean isCorrect, boolean noRightAnswer) {
        if (noRightAnswer || type == EnumQuestionType.OpenEnded || type == EnumQuestionType.PaintIn
                || type == EnumQuestionType.PaintOut)
            return 2;
        return isCorrect ? 1 : 0;
    }

    /** The options of a choice question body: {"options":[{"id","content","isRightAnswer"}]}. */
    public static List<QuestionOption> getChoiceOptions(String body) {
        List<QuestionOption> options = new ArrayList<QuestionOption>();
        try {
            JSONArray items = new JSONObject(body).optJSONArray("options");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                QuestionOption option = new QuestionOption();
                option.setId(item.optString("id"));
                option.setContent(item.optString("content"));
                option.setRightAnswer(item.optBoolean("isRightAnswer"));
                options.add(option);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return options;
    }

    /** The right answer of each blank of a fill-blank question body: {"answers":["…"]}. */
    public static List<String> getFillBlankAnswers(String body) {
        List<String> answers = new ArrayList<String>();
        try {
            JSONArray items = new JSONObject(body).optJSONArray("answers");
            for (int i = 0; items != null && i < items.length(); i++)
                answers.add(items.optString(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return answers;
    }

    private static SharedPreferences settings() {
        return appContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    /** Keeps the remote server the service downloads from and uploads to. */
    public static void saveServer(Context context, String localAddress, String remoteHost, int serverVersion, int deviceId) {
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("LocalAddress", localAddress)
                .putString(KEY_REMOTE_HOST, remoteHost == null ? "" : remoteHost)
                .putInt("ServerVersion", serverVersion)
                .putInt("DeviceId", deviceId)
                .apply();
        SERVER_URL = remoteHost == null ? "" : remoteHost;
    }

    /** The remote server the service downloads from and uploads to. */
    public static String getServerUrl() {
        String host = settings().getString(KEY_REMOTE_HOST, "");
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    public static String getOrigin() {
        return getServerUrl();
    }

    /** Resources are served from the local server's root, so their URLs stay relative. */
    public static String getResourceUrl() {
        return "";
    }

    public static boolean isScopedStorage(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }

    /** Downloaded session and course book files. */
    public static String getDownloadRoot() {
        return new File(appContext.getFilesDir(), "download").getPath();
    }

    /** Data unpacked from SD-card packages. */
    public static String getDataRoot() {
        return new File(appContext.getFilesDir(), "data").getPath();
    }

    public static String getCachePath() {
        return new File(appContext.getCacheDir(), "sdcard").getPath();
    }

    public static String getUnzipPath() {
        return new File(getCachePath(), "unzip").getPath();
    }

    /** Answer media files, named by the answer id. */
    public static String getContentFilePath(String fileId) {
        return new File(new File(getDownloadRoot(), "answers"), fileId).getPath();
    }

    public static String getPaintImageUrl(String answerId) {
        return "/answers/" + answerId;
    }

    public static String getRecordingFilePath(String recordingId, String fileExtension) {
        String ext = fileExtension == null ? "" : fileExtension;
        if (ext.length() > 0 && !ext.startsWith("."))
            ext = "." + ext;
        return new File(new File(getDownloadRoot(), "recordings"), recordingId + ext).getPath();
    }

    /** A downloaded file by its path relative to the download root. */
    public static File getFile(String relativePath) {
        if (relativePath == null)
            return null;
        return normalizeFile(new File(getDownloadRoot(), relativePath), false);
    }

    /** The partial file a download is written to before it completes. */
    public static File getTempFile(File file, boolean create) {
        File temp = new File(file.getPath() + ".tmp");
        if (create && temp.getParentFile() != null)
            temp.getParentFile().mkdirs();
        return temp;
    }

    /** The absolute, dot-free form of the path; createParent makes its folder. */
    public static File normalizeFile(File file, boolean createParent) {
        File result;
        try {
            result = file.getCanonicalFile();
        } catch (IOException e) {
            result = file.getAbsoluteFile();
        }
        if (createParent && result.getParentFile() != null)
            result.getParentFile().mkdirs();
        return result;
    }

    public static boolean matchesSearch(String loginName, String personName, String search) {
        if (search == null || search.length() == 0)
            return false;
        String s = search.toLowerCase();
        return (loginName != null && loginName.toLowerCase().contains(s))
                || (personName != null && personName.toLowerCase().contains(s));
    }

    /** A package user matches a login by login name, ignoring case. */
    public static boolean matchesLogin(String loginName, String personName, String schoolId, String role,
                                       String userName, String courseId, String classId) {
        return loginName != null && loginName.equalsIgnoreCase(userName);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteTree(child);
        }
        file.delete();
    }

    public static void clearDownloadData() {
        deleteTree(new File(getDataRoot()));
    }

    public static void clearDownloadFiles() {
        deleteTree(new File(getDownloadRoot()));
    }

    public static void clearDownloadCache() {
        deleteTree(new File(getCachePath()));
    }

    /** Settings of the download queue. */
    public static SharedPreferences getDownloadSettings() {
        return appContext.getSharedPreferences("DownloadSettings", Context.MODE_PRIVATE);
    }

    /** The server serves downloaded files plain, so none is decrypted while it is written. */
    public static boolean isEncryptedFile(File file) {
        return false;
    }

    /** Plain files: the chunk starting at the stream offset is kept as it is. */
    public static byte[] decrypt(byte[] data, long offset) {
        return data;
    }

    // ---- start of the offline service (EQLServiceUtils, HttpService)
    private static final int LOCAL_PORT = 8882;
    private static final int SEARCH_PORT = 8885;
    private static final String WEB_SITE = "website";
    /** True while the service serves this device only, on 127.0.0.<local type>. */
    public static boolean isOnlyLocal = true;
    private static int localType = 2;
    private static String hostPackage;
    private static String servicePackage;
    private static String localIp;
    private static List<String> networkAddresses = new ArrayList<String>();

    /**
     * Keeps how the host app runs the service; initLocal reads it back where the service runs.
     * Broadcasts between the two are prefixed with hostPackage.
     */
    public static void applyConfig(Context context, boolean onlyLocal, int type, String servicePkg, String hostPkg, String secretKey) {
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit()
                .putBoolean("OnlyLocal", onlyLocal)
                .putInt("LocalType", type)
                .putString("HostPackage", hostPkg)
                .apply();
        isOnlyLocal = onlyLocal;
        localType = type;
        hostPackage = hostPkg;
        setupPackage(context, servicePkg);
    }

    /** The package the service runs under. */
    public static void setupPackage(Context context, String packageName) {
        servicePackage = packageName;
    }

    public static String getHostPrefix(Context context) {
        return hostPackage != null ? hostPackage : context.getPackageName();
    }

    /** Reads back the applyConfig settings; a service for this device only gets its address. */
    public static void initLocal(Context context) {
        SharedPreferences p = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        isOnlyLocal = p.getBoolean("OnlyLocal", isOnlyLocal);
        localType = p.getInt("LocalType", localType);
        hostPackage = p.getString("HostPackage", hostPackage);
        if (isOnlyLocal)
            localIp = getLocalAddress(context, "127.0.0." + localType);
    }

    /** The local address kept by saveServer, else the given one. */
    public static String getLocalAddress(Context context, String fallback) {
        String kept = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("LocalAddress", "");
        return kept.length() > 0 ? kept : fallback;
    }

    /** Reloads the remote server kept by saveServer. */
    public static void initCache(Context context) {
        SERVER_URL = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(KEY_REMOTE_HOST, "");
    }

    /** The IPv4 addresses of the network interfaces that are up, loopback left out. */
    public static void loadNetworkInterfaces(Context context) {
        List<String> found = new ArrayList<String>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback())
                    continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address)
                        found.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        networkAddresses = found;
    }

    /**
     * A service for the whole network listens on the local address kept by saveServer, else on the
     * first address found; null without one.
     */
    public static void refreshIpAddress(Context context) {
        String kept = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("LocalAddress", "");
        localIp = kept.length() > 0 ? kept : networkAddresses.isEmpty() ? null : networkAddresses.get(0);
    }

    /** The address the local servers listen on. */
    public static String getLocalIp() {
        return localIp;
    }

    public static int getLocalPort() {
        return LOCAL_PORT;
    }

    public static int getWebSocketPort() {
        return getLocalPort() + 1;
    }

    public static int getSearchPort() {
        return SEARCH_PORT;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className))
                return true;
        }
        return false;
    }

    /** The web site the local HTTP server serves, copied from the assets folder "website". */
    public static String getWebSitePath() {
        return new File(appContext.getFilesDir(), WEB_SITE).getPath();
    }

    /** The build of the app the copied web site came from. */
    private static String webSiteVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode + "_" + info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isWebSiteCopied(Context context) {
        try {
            return webSiteVersion(context).equals(readText(new File(getWebSitePath(), ".version")));
        } catch (IOException e) {
            return false;
        }
    }

    /** A web site folder left from another build is moved aside before the new copy. */
    public static boolean needsSourceRename() {
        return new File(getWebSitePath()).exists() && !isWebSiteCopied(appContext);
    }

    public static void renameSource() {
        File source = new File(getWebSitePath());
        File old = new File(source.getPath() + ".old");
        deleteTree(old);
        if (source.renameTo(old))
            deleteTree(old);
    }

    public static void copyWebSite(Context context) throws IOException {
        File root = new File(getWebSitePath());
        copyAssets(context.getAssets(), WEB_SITE, root);
        try (FileOutputStream out = new FileOutputStream(new File(root, ".version"))) {
            out.write(webSiteVersion(context).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An asset path without children is a file. */
    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        target.mkdirs();
        String[] children = assets.list(path);
        for (int i = 0; children != null && i < children.length; i++) {
            String child = path + "/" + children[i];
            File file = new File(target, children[i]);
            String[] grandChildren = assets.list(child);
            if (grandChildren != null && grandChildren.length > 0) {
                copyAssets(assets, child, file);
                continue;
            }
            file.getParentFile().mkdirs();
            try (InputStream in = assets.open(child); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
        }
    }

    // ---- the service program's own screens (MainActivity, LoginWebActivity, web pages, course books)
    private static final String SERVICE_SETTINGS = "ServiceSystemSetting";
    private static final String SDCARD_FOLDER = "EQLSDCard";

    private static SharedPreferences serviceSettings() {
        return appContext.getSharedPreferences(SERVICE_SETTINGS, Context.MODE_MULTI_PROCESS);
    }

    public static String getServerHost() {
        return serviceSettings().getString("ServiceSystemSetting_Host", "");
    }

    public static String getServerPort() {
        return serviceSettings().getString("ServiceSystemSetting_Port", "80");
    }

    /** 0: one of the cloud addresses, 1: an address typed in. */
    public static int getServerModel() {
        return serviceSettings().getInt("ServiceSystemSetting_Model", 0);
    }

    /** The cloud address picked in the list. */
    public static int getServerSelect() {
        return serviceSettings().getInt("ServiceSystemSetting_Select", 0);
    }

    /** The host and port set on the settings screen become the remote server (getServerUrl). */
    public static void setServerHost(String host) {
        serviceSettings().edit().putString("ServiceSystemSetting_Host", host).commit();
        applyRemoteServer();
    }

    public static void setServerPort(String port) {
        serviceSettings().edit().putString("ServiceSystemSetting_Port", port).commit();
        applyRemoteServer();
    }

    public static void setServerModel(int model) {
        serviceSettings().edit().putInt("ServiceSystemSetting_Model", model).commit();
    }

    public static void setServerSelect(int select) {
        serviceSettings().edit().putInt("ServiceSystemSetting_Select", select).commit();
    }

    /** Port 443 is reached over https, any other over http. */
    private static void applyRemoteServer() {
        String host = getServerHost();
        if (host.length() == 0)
            return;
        String port = getServerPort();
        String url = ("443".equals(port) ? "https://" : "http://") + host + ":" + port;
        settings().edit().putString(KEY_REMOTE_HOST, url).commit();
        SERVER_URL = url;
    }

    /** After an in-process (re)start the screens ask the servers for the connection counts again. */
    public static void onServiceStarted(Context context) {
        context.sendBroadcast(new android.content.Intent(getHostPrefix(context) + ".connection.manager.broadcast.get"));
    }

    /** The local server's root, ending in "/". */
    public static String getBaseUrl() {
        return "http://" + getLocalIp() + ":" + getLocalPort() + "/";
    }

    /** The page the service opens first: the teacher's login with its QR code. */
    public static String getDefaultUrl() {
        return "LoginWithQR";
    }

    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }

    /** Screens opened with no service settings loaded (e.g. restored after the process died) close. */
    public static boolean isAppReady(Context context) {
        return appContext != null;
    }

    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void hideSoftKeyboard(android.app.Activity activity) {
        android.view.View view = activity.getCurrentFocus();
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(view != null ? view.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** "Do not remind" of the prompt for access to a plugged SD card or USB stick. */
    public static boolean isExternalPromptDisabled(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getBoolean("ExternalPromptDisabled", false);
    }

    public static void setExternalPromptDisabled(Context context, boolean disabled) {
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putBoolean("ExternalPromptDisabled", disabled).apply();
    }

    /** Makes the data folder on a plugged SD card or USB stick, where it can be made without a picked tree. */
    public static void prepareExternalDevices(Context context) {
        com.vallevel.standard.service.common.sdcard.SdCardChecker.ensureFolder(context, SDCARD_FOLDER, true);
    }

    /** The network interface the local servers listen on. */
    public static class NetworkInfo {
        private final String name;
        private final String address;
        private String description;

        NetworkInfo(String name, String address, String description) {
            this.name = name;
            this.address = address;
            this.description = description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getAddress() {
            return address;
        }

        @Override
        public String toString() {
            return description == null || description.length() == 0 ? name : name + " " + description;
        }
    }

    /** null when the servers have no address or no interface holds it. */
    public static NetworkInfo getCurrentNetwork(Context context) {
        String ip = getLocalIp();
        if (ip == null)
            return null;
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
            if (ni != null)
                return new NetworkInfo(ni.getName(), ip, ni.getDisplayName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** A folder tree (SD card or USB stick) was picked for the data packages. */
    public static boolean isSdCardTreeMode() {
        return com.vallevel.standard.service.common.sdcard.SdCardPathStore.currentZipPath().length() > 0;
    }

    /** The data folder on the device's storage, or "" without one. */
    public static String getSdCardPath() {
        File folder = com.vallevel.standard.service.common.sdcard.SdCardChecker.getFolder(appContext, SDCARD_FOLDER, false);
        return folder == null ? "" : folder.getPath();
    }

    /** An absolute path as it is, else a path under the download root. */
    public static File getLocalFile(String path) {
        if (path == null)
            return null;
        return new File(path).isAbsolute() ? new File(path) : getFile(path);
    }

    /** From Android 11 on, files on shared storage need all-files access. */
    public static boolean usesFileAccessPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Whether all-files access is granted; when not, the screen in front asks for it (result code 102). */
    public static boolean checkFileAccessPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || android.os.Environment.isExternalStorageManager())
            return true;
        android.app.Activity activity = appContext instanceof com.vallevel.standard.service.core.AppApplication
                ? ((com.vallevel.standard.service.core.AppApplication) appContext).currentActivity : null;
        if (activity != null) {
            android.content.Intent intent = new android.content.Intent(
                    android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    android.net.Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivityForResult(intent, 102);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /** The data folder can be reached: a tree was picked or the folder is on storage. */
    public static boolean needsSdCardDirectory() {
        return isSdCardTreeMode() || com.vallevel.standard.service.common.sdcard.SdCardChecker.hasFolder(appContext, SDCARD_FOLDER);
    }

    public static String getLocalizedString(int id, Context context) {
        return context.getString(id);
    }

    public static com.nostra13.universalimageloader.core.ImageLoader getImageLoader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited())
            loader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        return loader;
    }

    /** ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or _PORTRAIT, as the screen is now. */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** Files are fetched with the token as their signature, as the downloads do. */
    public static String getUrlWithToken(String url, String token) {
        if (url == null || token == null || token.length() == 0)
            return url;
        return url + (url.contains("?") ? "&" : "?") + "signature=" + token;
    }

    public static android.util.DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
