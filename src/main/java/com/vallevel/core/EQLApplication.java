/*
 * Holds process-wide state for the app: which server to reach (stored cloud host and port, an
 * optional temporary override, or the hotspot gateway), login details read from shared
 * preferences, the signed-in user and school settings, tracked activities, the shared image loader
 * and the controller list for the local service. Other code reaches this state through the static
 * getInstance, which onCreate points at the running Application. In the main process, onCreate
 * sets the feature flags and picks default server settings from the time zone. It then loads the
 * stored settings, starts crash reporting (whose URL depends on those settings), builds the image
 * loader and builds the controllers. The URL builders each join getScheme, a host and resolvePort,
 * so private addresses use HTTP and public ones HTTPS.
 */
package com.vallevel.core;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.vallevel.certificate.Culture;
import com.vallevel.activity.EPubActivity;
import com.vallevel.activity.LoginByUserActivity_v3_;
import com.vallevel.activity.MainActivityV4_;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.LiveSessionInfo;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.UserInfo;
import com.vallevel.domain.ZoomSession;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.controller.api.AccountController;
import com.vallevel.standard.service.controller.api.AnswerController;
import com.vallevel.standard.service.controller.api.AppController;
import com.vallevel.standard.service.controller.api.CourseBookController;
import com.vallevel.standard.service.controller.api.DownProgressController;
import com.vallevel.standard.service.controller.api.LoginController;
import com.vallevel.standard.service.controller.api.ProfileController;
import com.vallevel.standard.service.controller.api.QuestionController;
import com.vallevel.standard.service.controller.api.SchoolController;
import com.vallevel.standard.service.controller.api.SessionController;
import com.vallevel.standard.service.controller.api.StudentController;
import com.vallevel.standard.service.controller.api.TagController;
import com.vallevel.standard.service.controller.web.ContentController;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;
import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * State sits mostly in instance fields, so every caller must go through getInstance to share one
 * copy; the static fields are shared regardless.
 */
public class EQLApplication extends Application {
    /**
     * Assigned in onCreate in every process; getInstance only constructs one itself if it is asked
     * before that.
     */
    static EQLApplication instance;
    /**
     * Created eagerly by onCreate in the main process or lazily by getImageLoader;
     * getImageLoaderInstance returns it as is, so it can still be null.
     */
    private static ImageLoader imageLoader;
    private static final String REGION_US = "United States";
    private static final String REGION_CN = "China";
    private static final String REGION_EU = "Europe";
    private static final String REGION_AF = "Africa";
    /**
     * The region list and region-to-host map are built on first use; the map is keyed by the
     * list's entries, so the two must stay in the same order.
     */
    private static List<String> regionNames;
    private static HashMap<String, String> regionHostMap;
    /**
     * When true, getHostFor uses getApiHost instead of the cloud or temporary host, getPort
     * returns getDefaultPort, and getEffectiveSource returns 2.
     */
    private static boolean hotspotEnabled;
    private boolean allowCheckVersion;
    private String androidVersionProfile;
    private String commonProfile;
    private boolean appReady;
    /**
     * The field initialisers on these flags are only defaults; onCreate overwrites them in the
     * main process, and initChildApplication can override them again.
     */
    private boolean canChangeLanguage = false;
    private boolean canDownloadFromWeb = false;
    private boolean canSetting;
    private boolean logoutKeepsRemember;
    private static List<Controller> controllers;
    private PersistentCookieStore cookieStore;
    private Activity currentView;
    private LiveSessionInfo currentsession;
    private EPubActivity ePubActivity;
    private ZoomSession zoomSession;
    private List<Culture> entities;
    private List<Object> extraObjects;
    private boolean networkDisabled = false;
    /**
     * Filled by addActivity, which skips an activity already in the list.
     */
    private List<Activity> registeredActivities = new LinkedList<>();
    /**
     * Created on the first trackActivity call; finishAllActivities does nothing while it is null.
     */
    private List<Activity> openActivities;
    /**
     * These three start non-null, and their getters rebuild a default if a setter stores null.
     */
    private UserInfo userData = UserInfo.getEmptyData();
    private SchoolSettings sessionState = SchoolSettings.createDefault();
    private ColorPalette domainCache = new ColorPalette();
    private String school;
    private String userName;
    private String password;
    private boolean remember;
    private String role;
    private boolean offlineMode;
    private String apiHost;
    private String cloudHost;
    private String cloudPort;
    private boolean needCheckSdCard = true;
    /**
     * sourceModel comes from preference key "SystemSetting_Model" and selectedSource from
     * "SystemSetting_Select"; loadSettings sets both.
     */
    private int sourceModel;
    private int selectedSource;
    /**
     * While enabled, a non-empty tempHost or tempPort replaces cloudHost or cloudPort in
     * getActiveApiHost and getActivePort, each on its own.
     */
    private boolean tempServerEnabled = false;
    private String tempHost;
    private String tempPort;
    private boolean useCloud = true;

    // Public hosts are reached over HTTPS, so the plain HTTP port becomes 443.
    private String resolvePort(String host, String port) {
        return (isPublicAddress(host) && "80".equalsIgnoreCase(port)) ? "443" : port;
    }

    public void initCrashReporter() {
        try {
            // Reports are sent silently as JSON to the base URL plus "api/pad/log"; the URL is
            // computed once here, so a later host change does not move where reports go. Passing a
            // null context is possible because getActiveHost does not read it.
            ACRA.init(this, new ConfigurationBuilder(this).setSendReportsInDevMode(true).setResToastText(R.string.crash_toast_text).setResDialogText(R.string.crash_dialog_text).setReportingInteractionMode(ReportingInteractionMode.SILENT).setReportType(HttpSender.Type.JSON).setFormUri(getInstance().getBaseUrl((Context) null) + "api/pad/log").build());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e2) {
            // NoClassDefFoundError is an Error, not an Exception, so the first catch does not
            // cover it; either way startup continues without crash reporting.
            e2.printStackTrace();
        }
    }

    public String getRole() {
        // A null role is replaced by "" and stored, so callers never receive null; getSchool works
        // the same way.
        if (this.role == null) {
            this.role = "";
        }
        return this.role;
    }

    public String getSchool() {
        if (this.school == null) {
            this.school = "";
        }
        return this.school;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    public boolean isRemember() {
        return this.remember;
    }

    public boolean isOfflineMode() {
        return this.offlineMode;
    }

    public PersistentCookieStore getCookieStore() {
        return this.cookieStore;
    }

    public void resetCookieStore(Context context) {
        // A new store is built on the given context and its persisted cookies are cleared before
        // it replaces the field, so the next requests start with no cookies.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(context);
        persistentCookieStore.clear();
        this.cookieStore = persistentCookieStore;
    }

    public boolean isNetworkDisabled() {
        return this.networkDisabled;
    }

    public static boolean isNetworkAvailable(Context context) {
        // The networkDisabled flag makes this report no network whatever the real connection
        // state; it is read from the singleton, not from the context.
        if (getInstance().isNetworkDisabled()) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, as does one that exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void logInfo(String TAG, String message) {
        // A null message is logged as a fixed placeholder text instead.
        if (message == null) {
            message = "unknown error";
        }
        Log.i(TAG, message);
    }

    public static int getDownloadStatus(Context context, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor query2 = ((DownloadManager) context.getSystemService("download")).query(query);
        // Returns -1 when the download manager has no row for the id; otherwise returns that row's
        // status column, a DownloadManager STATUS_ value.
        int i = -1;
        if (query2.moveToFirst()) {
            i = query2.getInt(query2.getColumnIndex("status"));
        }
        query2.close();
        return i;
    }

    public static long getVersionUpdateId(Context context) {
        // Reads preference file "versionUpdate" in private mode; -1 means no update download id
        // was stored.
        return context.getSharedPreferences("versionUpdate", 0).getLong("versionUpdateId", -1L);
    }

    public static boolean openDownloadedFile(Context context, long downloadId) {
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService("download");
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor query2 = downloadManager.query(query);
            String string = null;
            // The local_filename column gives the file path; the installer is only started if that
            // file still exists, otherwise the method returns false.
            if (query2 != null && query2.moveToFirst()) {
                string = query2.getString(query2.getColumnIndex("local_filename"));
            }
            query2.close();
            if (string != null && new File(string).exists()) {
                // The content URI comes from the download manager and is opened with the APK MIME
                // type, which hands it to the package installer.
                Uri parse = downloadManager.getUriForDownloadedFile(downloadId);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(parse, "application/vnd.android.package-archive");
                // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed because the given context may not be an
                // Activity. The installer is allowed to read the download's content URI.
                intent.setFlags(268435456 | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            // Any failure while querying or starting the installer is printed and the method
            // returns false.
            e.printStackTrace();
        }
        return false;
    }

    public boolean isHotspotEnabled() {
        return hotspotEnabled;
    }

    public void setHotspotEnabled(boolean enabled) {
        hotspotEnabled = enabled;
    }

    private static List<String> getRegionNames() {
        if (regionNames == null) {
            // The insertion order fixes each region's index: 0 US, 1 China, 2 Europe, 3 Africa,
            // which getRegionName and the host map both rely on.
            regionNames = new ArrayList<>();
            regionNames.add(REGION_US);
            regionNames.add(REGION_CN);
            regionNames.add(REGION_EU);
            regionNames.add(REGION_AF);
        }
        return regionNames;
    }

    private static HashMap<String, String> getRegionHostMap() {
        if (regionHostMap == null) {
            List<String> regionNames = getRegionNames();
            regionHostMap = new HashMap<>();
            // Map keys are read back from the name list by index, so renaming a region there
            // carries over to the map.
            regionHostMap.put(regionNames.get(0), "www.cloud-one.example");
            regionHostMap.put(regionNames.get(1), "www.cloud-two.example");
            regionHostMap.put(regionNames.get(2), "www.cloud-one.example");
            regionHostMap.put(regionNames.get(3), "portal.cloud-three.example");
        }
        return regionHostMap;
    }

    public static List<String> getRegionList() {
        return getRegionNames();
    }

    public static String getRegionName(int index) {
        List<String> regionNames = getRegionNames();
        // An out-of-range index falls back to 0; for example getRegionName(7) returns "United
        // States".
        if (index < 0 || index >= regionNames.size()) {
            index = 0;
        }
        return regionNames.get(index);
    }

    public static String getRegionHost(String region) {
        HashMap<String, String> regionHostMap = getRegionHostMap();
        // An unknown region name, including null, gets the first region's host instead of null.
        if (!regionHostMap.containsKey(region)) {
            region = getRegionNames().get(0);
        }
        return regionHostMap.get(region);
    }

    private String getScheme(String ipAddress) {
        return isPublicAddress(ipAddress) ? "https://" : "http://";
    }

    public static boolean isPublicAddress(String ipAddress) {
        if (ipAddress == null || ipAddress.equals("")) {
            return false;
        }
        // Each rule is a string prefix test on the dotted text, so 10.x, 192.168.x and 127.x count
        // as private and any hostname counts as public.
        if (ipAddress.startsWith("10.") || ipAddress.startsWith("192.168.") || ipAddress.startsWith("127.")) {
            return false;
        }
        if (ipAddress.startsWith("172.")) {
            String[] split = ipAddress.split("\\.");
            if (split.length == 4) {
                int i = 0;
                try {
                    // A non-numeric second part leaves i at 0, which is outside 16..31, so such an
                    // address counts as public.
                    i = Integer.parseInt(split[1]);
                } catch (Exception e) {
                }
                if (i >= 16 && i <= 31) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String[] getHotspotSourceNames(Context context) {
        // The order cloud, hotspot, custom defines the index that getHotspotSourceName accepts.
        return new String[]{context.getString(R.string.setting_hs_source_cloud), context.getString(R.string.setting_hs_source_hotspot), context.getString(R.string.setting_hs_source_custom)};
    }

    public static String getHotspotSourceName(Context context, int index) {
        // Only indexes 0 to 2 exist; any other falls back to the cloud entry.
        if (index < 0 || index >= 3) {
            index = 0;
        }
        return getHotspotSourceNames(context)[index];
    }

    /**
     * The Wi-Fi gateway, which is the teacher's device when this one is on its hotspot; 0 without
     * Wi-Fi.
     */
    public int getHotspotIp() {
        // A missing WifiManager or missing DHCP info also gives 0.
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        android.net.DhcpInfo info = wifi == null ? null : wifi.getDhcpInfo();
        return info == null ? 0 : info.gateway;
    }

    /**
     * An IPv4 address as Android's DhcpInfo gives it (lowest byte first), in dotted form.
     */
    public static String formatIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    public static String getHotspotSourceSimpleName(Context context, int index) {
        // Same cloud, hotspot, custom order and index fallback as the full names above.
        String[] strArr = {context.getString(R.string.setting_hs_source_cloud_simple), context.getString(R.string.setting_hs_source_hotspot_simple), context.getString(R.string.setting_hs_source_custom_simple)};
        if (index < 0 || index >= 3) {
            index = 0;
        }
        return strArr[index];
    }

    public void setSourceModel(int model) {
        this.sourceModel = model;
    }

    public static void ClearImageCache() {
        try {
            // Disk cache is cleared before memory cache; any exception, including one from a
            // loader that was never created, is printed and ignored.
            ImageLoader imageLoaderInstance = getInstance().getImageLoaderInstance();
            imageLoaderInstance.clearDiskCache();
            imageLoaderInstance.clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ActivityIntentBuilder getLoginIntentBuilder(Context context) {
        // Goes through the protected factory so that a subclass can point login at another screen.
        return createLoginIntentBuilder(context);
    }

    protected ActivityIntentBuilder createLoginIntentBuilder(Context context) {
        return LoginByUserActivity_v3_.intent(context);
    }

    /**
     * The signed-in main screen, which a session screen returns to.
     */
    public ActivityIntentBuilder getMainIntentBuilder(Context context) {
        return MainActivityV4_.intent(context);
    }

    public static void setOpenLiveFlag(Context context, boolean yes) {
        // Stored in preference file "sharedKeyApplication" with apply, so the write finishes in
        // the background.
        context.getSharedPreferences("sharedKeyApplication", 0).edit().putBoolean("sharedKeyApplicationOpenLive", yes).apply();
    }

    public void addActivity(Activity activity) {
        // contains compares with equals, so an activity already registered is not added a second
        // time.
        if (!this.registeredActivities.contains(activity)) {
            this.registeredActivities.add(activity);
        }
    }

    public static synchronized EQLApplication getInstance() {
        // Synchronized so concurrent first calls cannot build two objects; once onCreate has run,
        // instance is the framework's Application.
        if (instance == null) {
            instance = new EQLApplication();
        }
        return instance;
    }

    public Locale getAppConfigurationLocale() {
        return LanguageHelper.getAppConfigurationLocale(this);
    }

    public void setEPubActivity(EPubActivity ePubActivity) {
        this.ePubActivity = ePubActivity;
    }

    public EPubActivity getEPubActivity() {
        return this.ePubActivity;
    }

    public ZoomSession getZoomSession() {
        return this.zoomSession;
    }

    public void setZoomSession(ZoomSession zoomSession) {
        // The session gets a copy of the current canDownloadFromWeb value; later changes to that
        // flag do not reach a session that is already set.
        if (zoomSession != null) {
            zoomSession.setCanDownloadFileFromWeb(this.canDownloadFromWeb);
        }
        this.zoomSession = zoomSession;
    }

    public List<Object> getExtraObjects() {
        // Creates the list on first call and returns the stored list itself, so callers can add to
        // it directly; getEntities does the same.
        if (this.extraObjects == null) {
            this.extraObjects = new ArrayList<>();
        }
        return this.extraObjects;
    }

    public List<Culture> getEntities() {
        if (this.entities == null) {
            this.entities = new ArrayList<>();
        }
        return this.entities;
    }

    public String getHostWithPort(Context context) {
        // Port "80" is left out of the result; in hotspot mode getPort gives "8882", so the result
        // is the host plus ":8882".
        if ("80".equals(getPort())) {
            return getActiveHost(context);
        }
        return getActiveHost(context) + ":" + getPort();
    }

    public UserInfo getUserData() {
        if (this.userData == null) {
            this.userData = UserInfo.getEmptyData();
        }
        return this.userData;
    }

    public SchoolSettings getSessionState() {
        if (this.sessionState == null) {
            this.sessionState = SchoolSettings.createDefault();
        }
        return this.sessionState;
    }

    public ColorPalette getDomainCache() {
        if (this.domainCache == null) {
            this.domainCache = new ColorPalette();
        }
        return this.domainCache;
    }

    public LiveSessionInfo getSession() {
        return this.currentsession;
    }

    public void setUserData(UserInfo userInfo, boolean offlineUser) {
        // The offline flag is written onto the user object before it is stored; a null user is
        // stored as is, and getUserData later replaces it with empty data.
        if (userInfo != null) {
            userInfo.setOfflineUser(offlineUser);
        }
        this.userData = userInfo;
    }

    public String getCloudHost() {
        return this.cloudHost;
    }

    public String getCloudPort() {
        return this.cloudPort;
    }

    /**
     * Reads two preference files in private mode. The host and source defaults come from
     * ServerConfig, which onCreate may already have changed by time zone, and every value is
     * applied through getInstance.
     */
    void loadSettings() {
        SharedPreferences sharedPreferences = getSharedPreferences("SystemSetting", 0);
        // Missing keys fall back to ServerConfig.domain, port "80", online mode, model 0 and
        // ServerConfig.mode.
        String string = sharedPreferences.getString("SystemSetting_Host", ServerConfig.domain);
        String string2 = sharedPreferences.getString("SystemSetting_Port", "80");
        boolean offline = sharedPreferences.getBoolean("SystemSetting_Offline", false);
        int i = sharedPreferences.getInt("SystemSetting_Model", 0);
        int i2 = sharedPreferences.getInt("SystemSetting_Select", ServerConfig.mode);
        getInstance().setCloudHost(string);
        getInstance().setCloudPort(string2);
        getInstance().setOfflineMode(offline);
        getInstance().setSourceModel(i);
        getInstance().setSelectedSource(i2);
        SharedPreferences sharedPreferences2 = getSharedPreferences("LoginInfo", 0);
        String string3 = sharedPreferences2.getString("UserName", "");
        String string4 = sharedPreferences2.getString("Password", "");
        String string5 = sharedPreferences2.getString("School", "");
        String string6 = sharedPreferences2.getString("Role", "");
        // When "IsRemember" was never stored, ServerConfig.sdCardMode decides the default.
        boolean isRemember = sharedPreferences2.getBoolean("IsRemember", ServerConfig.sdCardMode);
        getInstance().setUserName(string3);
        getInstance().setPassword(string4);
        getInstance().setSchool(string5);
        getInstance().setRole(string6);
        getInstance().setRemember(isRemember);
    }

    public void setSession(LiveSessionInfo liveSessionInfo) {
        this.currentsession = liveSessionInfo;
    }

    public void setSessionState(SchoolSettings schoolSettings) {
        // AppUtils.allowOffline mirrors the new settings and is false for null; storing null makes
        // getSessionState build a default object later, but does not recompute the flag.
        boolean allowOffline = false;
        if (schoolSettings != null) {
            allowOffline = schoolSettings.isAllowOffline();
        }
        AppUtils.allowOffline = allowOffline;
        this.sessionState = schoolSettings;
    }

    public void setDomainCache(ColorPalette colorPalette) {
        this.domainCache = colorPalette;
    }

    public void setCookieStore(PersistentCookieStore persistentCookieStore) {
        this.cookieStore = persistentCookieStore;
    }

    public boolean isFeatureEnabled() {
        // Returns false; subclasses can override this hook.
        return false;
    }

    /**
     * The login screen's about-us link is offered unless a build hides it.
     */
    public boolean isAboutUsHidden() {
        return false;
    }

    /**
     * Empty hook for subclasses; setBaseCookie(String) forwards its argument here.
     */
    public void notifyHostChanged(String host) {
    }

    public boolean isAllowCheckVersion() {
        return this.allowCheckVersion;
    }

    public boolean isSessionValid() {
        // Null settings give false; otherwise the settings' isBusiness value decides.
        if (this.sessionState == null) {
            return false;
        }
        return this.sessionState.isBusiness();
    }

    public boolean isCanDownloadFromWeb() {
        return this.canDownloadFromWeb;
    }

    public void setTempServerEnabled(boolean tempServerEnabled) {
        this.tempServerEnabled = tempServerEnabled;
        // Disabling also clears the temporary host and port, so turning the override back on needs
        // new values through enableTempServer.
        if (!tempServerEnabled) {
            this.tempHost = "";
            this.tempPort = "";
        }
    }

    public boolean isTempServerEnabled() {
        return this.tempServerEnabled;
    }

    public int getSelectedSource() {
        return this.selectedSource;
    }

    public boolean isCanSetting() {
        return this.canSetting;
    }

    public void enableTempServer(String host, String port) {
        // The flag is set before the values because calling setTempServerEnabled with false would
        // clear them; with true it leaves them untouched.
        setTempServerEnabled(true);
        this.tempHost = host;
        this.tempPort = port;
    }

    protected boolean isMainProgress() {
        // Compares the running process name with the main package name, so secondary processes
        // skip the main-process setup in onCreate.
        return isMainProgressByName("com.vallevel.standard.activity");
    }

    protected boolean isMainProgressByName(String processName) {
        return AppUtils.isCurrentProcess(this, processName);
    }

    public String getLanguageSuffix(Context context) {
        // For example zh_TW gives "-zh-rTW", zh_CN gives "-zh" and en_US gives "". A failure
        // reading the locale also ends with "".
        String suffix = "";
        if (context == null) {
            return "";
        }
        Locale appConfigurationLocale = LanguageHelper.getAppConfigurationLocale(context);
        try {
            String lowerCase = appConfigurationLocale.getLanguage().toLowerCase();
            String lowerCase2 = appConfigurationLocale.getCountry().toLowerCase();
            if (lowerCase.equals("zh")) {
                suffix = lowerCase2.equals("tw") ? "-zh-rTW" : "-zh";
            }
        } catch (Exception unused) {
        }
        return suffix;
    }

    public boolean isNeedCheckSDCard() {
        return this.needCheckSdCard;
    }

    public void setNeedCheckSDCard(boolean needCheck) {
        this.needCheckSdCard = needCheck;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public void setCloudHost(String host) {
        this.cloudHost = host;
    }

    public void setCloudPort(String port) {
        this.cloudPort = port;
    }

    public void setApiHost(String host) {
        this.apiHost = host;
    }

    public void setCanDownloadFileFromWeb(boolean canDownload) {
        this.canDownloadFromWeb = canDownload;
    }

    public void setEntities(List<Culture> entities2) {
        this.entities = entities2;
    }

    public void setAppReady(boolean appReady2) {
        this.appReady = appReady2;
    }

    public void setBaseCookie(PersistentCookieStore persistentCookieStore) {
        getInstance().setCookieStore(persistentCookieStore);
    }

    public void setBaseCookie(String uri) {
        getInstance().notifyHostChanged(uri);
    }

    public void setBaseUserInfo(String json) {
        UserInfo userInfo;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            userInfo = gsonBuilder.create().fromJson(json, UserInfo.class);
        } catch (Exception unused) {
            userInfo = new UserInfo();
        }
        getInstance().setUserData(userInfo, false);
    }

    public void setCanChangeLanguage(boolean canChange) {
        this.canChangeLanguage = canChange;
    }

    /**
     * Empty hook; the argument is not stored.
     */
    public void setNeedContractPermission(boolean needPermission) {
    }

    public void setCommonProfile(String profile) {
        this.commonProfile = profile;
    }

    public void setAndroidVersionProfile(String profile) {
        this.androidVersionProfile = profile;
    }

    public void setAllowCheckVersion(boolean allow) {
        this.allowCheckVersion = allow;
    }

    public void setLogoutNotCancelRememberMe(boolean keepRemember) {
        this.logoutKeepsRemember = keepRemember;
    }

    public void setCanSetting(boolean canSetting) {
        this.canSetting = canSetting;
    }

    public void setNetworkDisabled(boolean disabled) {
        this.networkDisabled = disabled;
    }

    public void setSelectedSource(int selectedSource2) {
        this.selectedSource = selectedSource2;
    }

    public void setSharedPreference(String cloudHost2) {
        // The port defaults to "80", which getHostWithPort leaves out of the address.
        setSharedPreference(cloudHost2, "80");
    }

    public void setSharedPreference(String cloudHost2, String cloudPort2) {
        // The flags are reset before the new host is written, so they stay off until something
        // sets them again.
        this.canSetting = false;
        this.allowCheckVersion = false;
        this.logoutKeepsRemember = false;
        this.androidVersionProfile = "";
        this.commonProfile = "";
        setSharedPreferenceSimple(cloudHost2, cloudPort2);
    }

    public String getSessionToken() {
        // The session token is the settings id, or "" when no settings are stored.
        if (this.sessionState == null) {
            return "";
        }
        return this.sessionState.getId();
    }

    public String getActiveHost(Context context) {
        return getHostFor(isOfflineMode(), context);
    }

    public String getHostFor(boolean offline, Context context) {
        // In hotspot mode the API host is used, which is the stored apiHost or
        // ServerConfig.localHost; otherwise the cloud or temporary host is used.
        if (isHotspotEnabled()) {
            return getApiHost();
        }
        return getActiveApiHost();
    }

    public String getActiveApiHost() {
        // For example, with tempServerEnabled true but tempHost "", the cloud host is still
        // returned.
        return (this.tempServerEnabled && !TextUtils.isEmpty(this.tempHost)) ? this.tempHost : this.cloudHost;
    }

    public String getActiveUrl() {
        String activeApiHost = getActiveApiHost();
        return getScheme(activeApiHost) + activeApiHost + ":" + resolvePort(activeApiHost, getActivePort()) + "/";
    }

    public String getActivePort() {
        return (this.tempServerEnabled && !TextUtils.isEmpty(this.tempPort)) ? this.tempPort : this.cloudPort;
    }

    public String getPort() {
        // Hotspot mode always uses the fixed default port; otherwise the temporary or cloud port
        // applies.
        return isHotspotEnabled() ? getDefaultPort() : getActivePort();
    }

    public String getDefaultPort() {
        // The fixed port used for the API host and for every address in hotspot mode.
        return "8882";
    }

    public String getCloudUrl() {
        String cloudHost2 = getCloudHost();
        // Built only from the stored cloud settings, so both the temporary override and hotspot
        // mode are ignored here.
        return getScheme(cloudHost2) + cloudHost2 + ":" + resolvePort(cloudHost2, getCloudPort()) + "/";
    }

    public int getSourceModel() {
        return this.sourceModel;
    }

    public int getEffectiveSource() {
        // Hotspot mode reports source 2 whatever the stored model says.
        return isHotspotEnabled() ? 2 : this.sourceModel;
    }

    public boolean isUseCloud() {
        return this.useCloud;
    }

    public void setUseCloud(boolean useCloud) {
        this.useCloud = useCloud;
    }

    public String getApiHost() {
        String str = this.apiHost;
        // With no apiHost set, the host comes from ServerConfig.localHost.
        return str == null ? ServerConfig.localHost() : str;
    }

    public String getApiHostWithPort() {
        // The check uses getPort, but the suffix appended is always getDefaultPort.
        if ("80".equals(getPort())) {
            return getApiHost();
        }
        return getApiHost() + ":" + getDefaultPort();
    }

    public String getBaseUrl(Context context) {
        String activeHost = getActiveHost(context);
        return getScheme(activeHost) + activeHost + ":" + resolvePort(activeHost, getPort()) + "/";
    }

    public String getApiUrl() {
        String apiHost2 = getApiHost();
        // Always uses the fixed default port, whatever port the cloud or temporary settings hold.
        return getScheme(apiHost2) + apiHost2 + ":" + resolvePort(apiHost2, getDefaultPort()) + "/";
    }

    public void setSharedPreferenceSimple(String host, String port) {
        SharedPreferences.Editor edit = getSharedPreferences("SystemSetting", 0).edit();
        edit.putString("SystemSetting_Host", host);
        edit.putString("SystemSetting_Port", port);
        // commit writes to disk synchronously, so the stored host and port are saved before the
        // in-memory values change.
        edit.commit();
        getInstance().setCloudHost(host);
        getInstance().setCloudPort(port);
        getInstance().getBaseUrl(this);
    }

    public boolean isLocalUser() {
        // With no user stored, the user counts as local.
        UserInfo userInfo = this.userData;
        if (userInfo != null) {
            return userInfo.isLocalUser();
        }
        return true;
    }

    public boolean isLogoutKeepsRemember() {
        return this.logoutKeepsRemember;
    }

    public void setExtraObjects(List<Object> list) {
        this.extraObjects = list;
    }

    public boolean isAppReady() {
        return this.appReady;
    }

    /**
     * Unlike addActivity, this keeps duplicates. Activities destroyed since the last call are
     * dropped here.
     */
    public void trackActivity(Activity activity) {
        if (this.openActivities == null) {
            this.openActivities = new ArrayList<>();
        }
        // Activities destroyed since the last call are pruned first, so the list does not keep
        // growing with finished screens.
        for (Iterator<Activity> it = this.openActivities.iterator(); it.hasNext(); ) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
        this.openActivities.add(activity);
    }

    public void finishAllActivities() {
        if (this.openActivities != null) {
            // Each finish is wrapped on its own so that one failure does not stop the rest. The
            // list is not cleared here; destroyed entries are removed on the next trackActivity
            // call.
            for (Activity activity : this.openActivities) {
                try {
                    activity.finish();
                } catch (Exception unused) {
                }
            }
        }
    }

    public void setCurrentActivity(Activity activity) {
        this.currentView = activity;
    }

    public Activity getCurrentActivity() {
        return this.currentView;
    }

    public ImageLoader getImageLoader(Context context) {
        // Built once and kept in the static field; in the main process onCreate has usually built
        // it already.
        if (imageLoader == null) {
            imageLoader = createImageLoader(context);
        }
        return imageLoader;
    }

    static ImageLoader createImageLoader(Context context) {
        // The disk cache lives in ".temp_tmp" under the app storage root; the directory is created
        // before the library is given it.
        String str = AppUtils.getStorageRoot(context) + "/.temp_tmp";
        new File(str).mkdirs();
        File ownCacheDirectory = StorageUtils.getOwnCacheDirectory(context, str);
        // Unlimited disk cache plus a weak-reference memory cache, so the garbage collector can
        // reclaim cached bitmaps under memory pressure.
        ImageLoaderConfiguration build = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(AppUtils.defaultImageOptionsBuilder().build()).discCache(new UnlimitedDiscCache(ownCacheDirectory)).memoryCache(new WeakMemoryCache()).build();
        // The library's shared ImageLoader is configured here and returned, so every holder uses
        // the same configured object.
        ImageLoader loader = ImageLoader.getInstance();
        loader.init(build);
        return loader;
    }

    public ImageLoader getImageLoaderInstance() {
        return imageLoader;
    }

    public String getAndroidVersionProfile() {
        return this.androidVersionProfile;
    }

    public String getCommonProfile() {
        return this.commonProfile;
    }

    public String getAcceptLanguage(Context context) {
        Locale appConfigurationLocale = ((EQLApplication) context.getApplicationContext()).getAppConfigurationLocale();
        // The language and country fill a header value; for example en_US gives "en-US,en;q=0.5".
        return String.format("%1$s-%2$s,%1$s;q=%3$s", new Object[]{appConfigurationLocale.getLanguage(), appConfigurationLocale.getCountry(), "0.5"});
    }

    public boolean isCanChangeLanguage() {
        return this.canChangeLanguage;
    }

    protected void initChildApplication() {
        // Runs after onCreate sets its flags, so these values win; subclasses override this to
        // change them.
        setCanDownloadFileFromWeb(false);
        setCanChangeLanguage(true);
        setNeedCheckSDCard(true);
    }

    public static void initControllers() {
        // Each call builds a new list and replaces the old one. The api and web packages each
        // supply their own AccountController and SessionController, so both versions are
        // registered.
        controllers = new ArrayList<>();
        controllers.add(new AccountController());
        controllers.add(new AnswerController());
        controllers.add(new AppController());
        controllers.add(new CourseBookController());
        controllers.add(new DownProgressController());
        controllers.add(new LoginController());
        controllers.add(new ProfileController());
        controllers.add(new QuestionController());
        controllers.add(new SchoolController());
        controllers.add(new SessionController());
        controllers.add(new StudentController());
        controllers.add(new TagController());
        controllers.add(new com.vallevel.standard.service.controller.web.AccountController());
        controllers.add(new ContentController());
        controllers.add(new com.vallevel.standard.service.controller.web.SessionController());
    }

    /**
     * The controllers that the local service (AssetHttpServer) asks in turn; the service program,
     * which has no EQLApplication, has them built on its server's start.
     */
    public static List<Controller> getControllers() {
        // Builds the list on first use when onCreate did not build it, such as in a process where
        // the main setup is skipped.
        if (controllers == null)
            initControllers();
        return controllers;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The language is reapplied after any configuration change, and the new configuration is
        // then broadcast.
        LanguageHelper.attachBaseContext(this);
        BroadcastHelper.sendAppConfig(this);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The base context is wrapped with the app language before it is attached; MultiDex is
        // installed right after, while the app is still starting up.
        super.attachBaseContext(LanguageHelper.attachBaseContext(context));
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Set first and in every process, so getInstance returns this object during the rest of
        // startup.
        instance = this;
        int myPid = Process.myPid();
        Log.d("ApplicationCreate", "pending:" + myPid);
        // Only the main process loads settings, crash reporting, the image loader and the
        // controllers.
        if (isMainProgress()) {
            Log.d("ApplicationCreate", "begin:" + myPid);
            this.allowCheckVersion = true;
            this.logoutKeepsRemember = false;
            this.appReady = true;
            this.androidVersionProfile = "AndroidVersionV2";
            this.commonProfile = "EqlAppConfig";
            this.canSetting = true;
            this.canChangeLanguage = false;
            this.needCheckSdCard = true;
            this.canDownloadFromWeb = false;
            initChildApplication();
            // Pick the default server region from the device time zone.
            String lowerCase = TimeZone.getDefault().getID().toLowerCase();
            // "Asia/Shanghai" selects the China defaults (mode 1) and any "Africa/" zone selects
            // the Africa defaults (mode 3); other zones keep the ServerConfig defaults.
            if (lowerCase.equalsIgnoreCase("asia/shanghai")) {
                ServerConfig.domain = "www.cloud-two.example";
                ServerConfig.mode = 1;
            } else if (lowerCase.startsWith("africa/")) {
                ServerConfig.domain = "portal.cloud-three.example";
                ServerConfig.mode = 3;
            }
            // Settings are loaded after the time-zone defaults, so those defaults only apply where
            // nothing has been stored yet.
            loadSettings();
            // Crash reporting starts after loadSettings because its report URL is built from the
            // loaded host and port.
            initCrashReporter();
            imageLoader = createImageLoader(this);
            initControllers();
        }
        // Permissions and language are set up in every process; super.onCreate runs last.
        RolePermissions.init(this);
        LanguageHelper.initAppLanguageWithO(this);
        super.onCreate();
    }
}
