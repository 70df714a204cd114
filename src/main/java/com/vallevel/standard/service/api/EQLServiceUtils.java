/*
 * Entry point the host app uses to run the offline local HTTP service and to manage course content
 * on SD cards and USB storage. StartOfflineService applies the configuration, saves the server
 * settings and copies the web site on a background thread. It then runs HttpService either
 * in-process (debug) or as an Android service. Status broadcasts on the package-prefixed
 * serviceStatusAction are turned into ServiceStatusListener calls by RegisterReceiver. Many other
 * methods delegate to a lazily created SdCardManager, SdCardPathStore, Utils or DAO classes. The
 * two ClearSDCard async helpers run on a new thread and post their result to the main looper.
 */
package com.vallevel.standard.service.api;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.jaltedor.service.download.CourseBookCleaner;
import com.jaltedor.service.download.SchoolDao;
import com.vallevel.standard.service.common.SessionDownloader;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.common.sdcard.SdCardChecker;
import com.vallevel.standard.service.common.sdcard.SdCardManager;
import com.vallevel.standard.service.common.sdcard.SdCardPathStore;
import com.vallevel.standard.service.common.sdcard.SdCardStatus;
import com.vallevel.standard.service.core.HttpService;
import com.vallevel.standard.service.database.contract.SchoolBaseInfo;
import com.vallevel.standard.service.database.contract.listener.AnswerUploadListener;
import com.yanzhenjie.permission.AndPermission;

public class EQLServiceUtils {
    /**
     * Used for services, receivers, resources and DAOs. StartOfflineService derives the
     * application context from it for service configuration.
     */
    Context _context;

    public EQLServiceUtils(Context context) {
        this._context = context;
    }

    /**
     * Created on the first non-debug start and reused afterwards. StopOfflineService stops the
     * service only when this exists.
     */
    Intent service;
    SdCardManager sdCardHelper;

    public static String readZipPath() {
        return SdCardPathStore.currentZipPath();
    }

    public static void writeZipPath(Context context, Intent data, boolean persist) {
        SdCardPathStore.saveZipPath(context, data, persist);
    }

    public static String getDeviceId(Context context) {
        return new SdCardPathStore().deviceId(context);
    }

    public static String getDeviceSpecialTagName() {
        return new SdCardPathStore().specialTagName();
    }

    /**
     * The fixed codes 101, 103 and 102 from these three getters are distinct, so a caller's
     * activity-result handling can tell the zip-folder pick, the pick during init and the
     * all-files request apart.
     */
    public static int getFindZipRequestCode() {
        return 101;
    }

    public static int getFindZipWithInitRequestCode() {
        return 103;
    }

    public static int getAccessAllFileRequestCode() {
        return 102;
    }

    public static void selectZipDir(Activity activity, int requestCode) {
        SdCardPathStore.pickZipDir(activity, requestCode);
    }

    /**
     * Decides whether the saved zip-folder tree URI has to be checked. If it is checked and is
     * empty, unparsable or unreadable, permission is needed. hasRemovable is set only when no USB
     * device was found and removable storage is present.
     */
    public static ExternalDevicePermission checkExternalDeviceNeedPermission(Context context) {
        boolean needPermission = false;
        boolean hasUsbDevice = false;
        boolean hasUsbNotDevice = false;

        // A found USB device also needs the saved tree URI to be readable
        boolean checkPermission = true;
        if (Utils.isScopedStorage(context)) {
            hasUsbDevice = SdCardChecker.hasUsbDevice(context);
            if (!hasUsbDevice) {
                checkPermission = SdCardStatus.isRemovable(context);
                hasUsbNotDevice = checkPermission;
            }
        } else {
            // Without scoped storage, the named device is looked up using the storage-permission
            // state. Removable storage triggers the URI check only when those permissions are
            // missing. For example, no named device, removable storage present and permissions
            // granted gives needPermission false and hasRemovable true.
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            boolean hasPermission = AndPermission.hasPermissions(context, permissions);
            hasUsbDevice = SdCardChecker.hasNamedDeviceWithPermission(context, "EQLSDCard", hasPermission);
            if (!hasUsbDevice) {
                checkPermission = SdCardStatus.isRemovable(context);
                hasUsbNotDevice = checkPermission;
                checkPermission = checkPermission && !hasPermission;
            }
        }
        if (checkPermission) {
            String zipUri = SdCardPathStore.currentZipPath();
            DocumentFile root = null;
            try {
                // Any exception while parsing or opening the tree URI is treated the same as
                // having no readable root.
                if (!TextUtils.isEmpty(zipUri)) {
                    DocumentFile newRoot = DocumentFile.fromTreeUri(context, Uri.parse(zipUri));
                    if (newRoot != null && newRoot.canRead()) {
                        root = newRoot;
                    }
                }
            } catch (Exception ignored) {
            }
            if (root == null) {
                needPermission = true;
            }
        }
        return new ExternalDevicePermission(needPermission, hasUsbDevice, hasUsbNotDevice);
    }

    public void ClearSession() {
        SessionDownloader.clearAllDownloads();
    }

    /**
     * The extras are keyed by the package name plus HttpService constants. Status 1 reports
     * success with the URL and the local port; any other value, including the default 0 when the
     * extra is missing, reports failure.
     */
    public void RegisterReceiver() {
        serviceStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without a listener, received broadcasts are ignored.
                if (_serviceStatusListener != null) {
                    int status = intent.getIntExtra(_context.getPackageName() + HttpService.studentStatusAction, 0);
                    String url = intent.getStringExtra(_context.getPackageName() + HttpService.studentUrlAction);
                    if (status == 1) {
                        _serviceStatusListener.Success(status, url, Utils.getLocalPort());
                    } else {
                        _serviceStatusListener.Failed(status);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(_context.getPackageName() + HttpService.serviceStatusAction);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(_context, serviceStatusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Saves the server settings, then broadcasts remoteHostStatusAction under the host prefix. The
     * broadcast goes through Utils.appContext, which StartOfflineService assigns.
     */
    public void ResetServerSetting(String localAddress, String remoteHost, int serverVersion, int deviceId) {
        Utils.saveServer(_context.getApplicationContext(), localAddress, remoteHost, serverVersion, deviceId);

        Intent resetIntent = new Intent(Utils.getHostPrefix(_context.getApplicationContext()) + HttpService.remoteHostStatusAction);
        Utils.appContext.sendBroadcast(resetIntent);
    }

    /**
     * Sets the debug flag and Utils.appContext before applyConfig and saveServer use them.
     * startCopyWebSite returns at once, so the service starts without waiting for the copy to
     * finish.
     */
    public void StartOfflineService(boolean reset, String localAddress, String remoteHost, int serverVersion, int deviceId, String secretKey) {
        HttpService.isDebug = IsDebug;
        Context serviceContext = _context.getApplicationContext();
        Utils.appContext = serviceContext;
        Utils.applyConfig(serviceContext, IsOnlyLocal, LocalType, "com.vallevel.standard.service", _context.getPackageName(), secretKey);
        Utils.saveServer(serviceContext, localAddress, remoteHost, serverVersion, deviceId);
        startCopyWebSite();
        if (HttpService.isDebug) {
            Utils.setupPackage(_context, "com.vallevel.standard.service");
            Utils.initLocal(serviceContext);
            Utils.initCache(serviceContext);

            // Debug mode runs HttpService in this process. Calling onDestroy before onStart
            // restarts an instance that is already running.
            if (httpService == null)
                httpService = new HttpService();
            httpService.onDestroy();
            httpService.onStart(null, 0);
        } else {
            // A restart happens only when reset is requested or the service is not running.
            // Stopping before starting makes it begin fresh, and start failures are ignored.
            if (reset || !Utils.isServiceRunning(Utils.appContext, HttpService.class.getName().toString())) {
                if (service == null)
                    service = new Intent(_context, HttpService.class);
                try {
                    _context.stopService(service);
                    _context.startService(service);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void StopOfflineService() {
        UnRegisterReceiver();
        if (service != null) {
            _context.stopService(service);
        }
    }

    /**
     * 关键----取消注册广播
     */
    public void UnRegisterReceiver() {
        // Does nothing when no receiver is currently registered.
        if (serviceStatusReceiver != null) {
            _context.unregisterReceiver(serviceStatusReceiver);
            // Clearing the field lets a later RegisterReceiver register a new receiver.
            serviceStatusReceiver = null;
        }

    }

    public interface ServiceStatusListener {
        /**
         * The receiver passes Utils.getLocalPort() as the third argument.
         */
        void Success(int status, String url, int serviceVersion);

        void Failed(int status);
    }

    /**
     * Decides on the caller's thread what work is needed. Start is called on the caller's thread,
     * End on the worker thread, and Nothing when there is no work.
     */
    private void startCopyWebSite() {
        boolean needCopySoure = Utils.needsSourceRename();
        boolean needCopyWebSite = !Utils.isWebSiteCopied(_context);
        if (needCopySoure || needCopyWebSite) {
            if (_copyWebSiteListener != null) {
                _copyWebSiteListener.Start();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays false unless the rename and the copy both finish without an exception;
                    // the rename always runs before the copy.
                    boolean goal = false;
                    try {
                        if (needCopySoure) {
                            Utils.renameSource();
                        }
                        if (needCopyWebSite) {
                            Utils.copyWebSite(_context);
                        }
                        goal = true;
                    } catch (Exception ignored) {
                    }
                    if (_copyWebSiteListener != null) {
                        _copyWebSiteListener.End(goal);
                    }
                }
            }).start();
        } else {
            if (_copyWebSiteListener != null) {
                _copyWebSiteListener.Nothing();
            }
        }
    }

    public interface CopyWebSiteListener {
        void Start();

        void Nothing();

        void End(boolean success);
    }

    /**
     * StartOfflineService reads these public settings, so they must be set before calling it.
     */
    public boolean IsDebug = false;
    public boolean IsOnlyLocal = true;
    public int LocalType = 2;
    ServiceStatusListener _serviceStatusListener;
    CopyWebSiteListener _copyWebSiteListener;
    HttpService httpService;
    BroadcastReceiver serviceStatusReceiver;

    public boolean canUnZipAllFiles() {
        return getSdCardHelper().isAvailable();
    }

    public void checkNeedUnZipAllFilesAsync(final UnZipListener listener) {
        getSdCardHelper().unzipAsync(listener);
    }

    public void setServiceStatusListener(ServiceStatusListener listener) {
        this._serviceStatusListener = listener;
    }

    public void setCopyWebSiteListener(CopyWebSiteListener listener) {
        this._copyWebSiteListener = listener;
    }

    /**
     * Created on first use and then reused, so the SD-card calls share one SdCardManager.
     */
    SdCardManager getSdCardHelper() {
        if (sdCardHelper == null)
            sdCardHelper = new SdCardManager(_context);
        return sdCardHelper;
    }

    public void unZipAllFilesAsync(final UnZipListener listener) {
        getSdCardHelper().processAsync(listener);
    }

    public void clearUnZipAllFilesAsync(final UnZipListener listener) {
        getSdCardHelper().syncAsync(listener);
    }

    /**
     * Reports true once clearOld returns, delivered on the main thread.
     */
    public void ClearSDCardCacheAsync(final CommonListener<Boolean> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                SdCardManager.clearOld();

                new Handler(_context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(true);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Blocking call. The result comes only from CourseBookCleaner, and SdCardManager.clearAll runs
     * whatever that result is.
     */
    public boolean ClearSDCardCourseBook() {
        boolean result = new CourseBookCleaner(_context).clean();
        SdCardManager.clearAll();
        return result;
    }

    public void ClearSDCardCourseBookAsync(final CommonListener<Boolean> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = ClearSDCardCourseBook();
                new Handler(_context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    public boolean checkHasImportAnswersDir() {
        return getSdCardHelper().packCache();
    }

    public void uploadCourseBookSessionAnswer(String studentId, String courseBookSessionId, final AnswerUploadListener listener) {
        getSdCardHelper().uploadAnswers(studentId, courseBookSessionId, listener);
    }

    public boolean exportCourseBookSessionAnswer(String studentId, String courseBookSessionId) {
        return getSdCardHelper().exportAnswers(studentId, courseBookSessionId);
    }

    /**
     * Returns false when the JSON parses to null; otherwise it returns the DAO's update result.
     */
    public boolean updateSchoolBaseInfo(String schoolBaseInfoString) {
        SchoolBaseInfo schoolBaseInfo = Utils.fromJson(schoolBaseInfoString, SchoolBaseInfo.class);
        if (schoolBaseInfo != null) {
            return new SchoolDao(_context).updateSchool(schoolBaseInfo);
        }
        return false;
    }

    public static class ExternalDevicePermission {
        public boolean needPermission;
        public boolean hasUsb;
        public boolean hasRemovable;

        public ExternalDevicePermission(boolean needPermission, boolean hasUsb, boolean hasRemovable) {
            this.needPermission = needPermission;
            this.hasUsb = hasUsb;
            this.hasRemovable = hasRemovable;
        }
    }

    public interface CommonListener<T> {
        void onResult(T t);
    }

    public interface UnZipListener {
        void onResult(boolean result);
    }

    /**
     * Looks for the device named "EQLSDCard" without a permission flag, unlike the legacy branch
     * of checkExternalDeviceNeedPermission.
     */
    public static boolean CheckHasUsbWithNoRemovableDevice(Context context) {
        return SdCardChecker.hasNamedDevice(context, "EQLSDCard");
    }
}
