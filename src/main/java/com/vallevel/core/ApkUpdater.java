/*
 * Downloads an APK update on a background thread while a progress dialog shows its state, then
 * starts the system installer. startDownload takes a screen wake lock, builds the dialog in
 * showDialog and starts a thread that runs doDownload. HttpHelper drives the transfer in blocking
 * mode, and its FileDownloadHandler callbacks report through updateState and updateProgress. Those
 * two post to a main-looper Handler because the callbacks fire on the download thread. State 4
 * makes updateState call installApk, which releases the wake lock, builds a URI for the APK and
 * dismisses the dialog. The dialog views and fileName are shared fields, so showDialog must run
 * before any posted state or progress update touches them.
 */
package com.vallevel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.vallevel.standard.activity.sdk.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class ApkUpdater {

    Activity activity;
    /**
     * Bound to the activity's main looper; every view update goes through it because download
     * callbacks arrive on the worker thread.
     */
    Handler handler;
    AlertDialog dialog;
    Thread downloadThread;

    /**
     * Time of the last progress post; onProgress compares the current time against it to limit UI
     * updates to about one per second.
     */
    long lastUpdateTime;
    ProgressBar progressBar;
    TextView averageSpeedView;
    TextView timeRemainingView;
    TextView percentageView;
    TextView fractionView;
    TextView statusView;
    Button closeButton;

    /**
     * doDownload replaces this with a name that carries the version, so version v yields
     * update(v).apk. installApk resolves the same name again, so it must not change between
     * download and install.
     */
    String fileName = "update.apk";

    /**
     * Held from startDownload until installApk, the close button or a dialog build failure
     * releases it.
     */
    PowerManager.WakeLock wakeLock = null;

    public ApkUpdater(Activity activity) {
        this.activity = activity;
        handler = new Handler(activity.getMainLooper());
    }

    /**
     * Builds the path from the storage directory returned by AppUtils plus the separator and the
     * file name.
     */
    private File getDownloadFile(String fileName) {
        String dir = AppUtils.getStorageDir(activity);
        dir += File.separator + fileName;
        File target = new File(dir);
        if (!target.exists()) {
            target.mkdirs();                //1. 创建文件夹
        }
        return target;
    }

    /**
     * Maps a page state to the status text, the bar mode and the close button on the main thread.
     * -1 gives the unknown text, 0 idle, 1 connecting with an indeterminate bar, 2 downloading, 3
     * failed with the close button, and 4 starts the install. Any other value keeps the unknown
     * text with an indeterminate bar.
     */
    private void updateState(final int pageState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int textId = R.string.state_unknown;
                boolean indeterminate = false;
                boolean closeable = false;
                boolean install = false;

                int newState = pageState;

                // 0，初始状态；1，连接状态；2，下载中状态；3，下载失败；4，下载成功；
                switch (newState) {
                    case -1:
                        break;

                    case 0:
                        textId = R.string.state_idle;
                        break;

                    case 1:
                        indeterminate = true;
                        textId = R.string.state_connecting;
                        break;

                    case 2:
                        textId = R.string.state_downloading;
                        break;

                    case 3:
                        closeable = true;
                        textId = R.string.state_failed_download;
                        break;

                    case 4:
                        install = true;
                        break;

                    default:
                        indeterminate = true;
                        break;
                }

                // Each call sets all three widgets again, so the close button stays visible only
                // while state 3 is the latest state posted.
                closeButton.setVisibility(closeable ? View.VISIBLE : View.GONE);
                statusView.setText(textId);
                progressBar.setIndeterminate(indeterminate);
                // The install is started from this posted runnable, so startActivity and
                // dialog.dismiss run on the main thread.
                if (install) {
                    installApk();
                }
            }
        });
    }

    /**
     * Runs on the download thread. An empty or null URL returns with no state change, so the
     * dialog keeps showing the idle state.
     */
    private void doDownload(String packageUrl, String version) {
        if (packageUrl == null || packageUrl.equals("")) {
            return;
        }
        // The connecting state is posted before the file is prepared, so the bar spins while any
        // old copy is removed.
        updateState(1);
        this.fileName = "update(" + version + ").apk";
        File target = getDownloadFile(this.fileName);
        if (target == null) {
            updateState(0);
            return;
        }
        // A leftover copy of the same version is deleted, so the new transfer writes a fresh file.
        if (target.exists()) {
            target.delete();
        } else {
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
        }

        // Both clocks start now: startTime feeds the average speed and lastUpdateTime feeds the
        // one-second throttle.
        lastUpdateTime = System.currentTimeMillis();
        final long startTime = System.currentTimeMillis();

        // The client behind HttpHelper is synchronous, so this call blocks the download thread
        // until the transfer ends, and the callbacks below run on this thread.
        HttpHelper httpClient = new HttpHelper(activity);
        httpClient.download(packageUrl, target, true, new FileDownloadHandler(target) {
            @Override
            public void onProgress(long progress, long max) {
                // Average speed in bytes per millisecond, which equals kilobytes per second in
                // decimal units. For example, 500000 bytes after 2000 ms gives 250, and the time
                // remaining, (max - progress) / speed, is then in milliseconds.
                float speed = progress * 1.0f / (System.currentTimeMillis() - startTime);

                // 更新进度栏和文字
                long currentTime = System.currentTimeMillis();
                // Only a tick more than 1000 ms after the previous post is shown, so a fast stream
                // does not flood the main thread; the last few ticks before completion may not be
                // drawn.
                if (currentTime - lastUpdateTime > 1000) {
                    updateProgress(new UpdateProgressInfo(max, progress, (long) ((max - progress) / speed), speed));
                    lastUpdateTime = currentTime;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                updateState(3);

            }

            @Override
            public void onStart() {
                updateState(2);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                updateState(4);
            }
        });
    }

    /**
     * Builds an ACTION_VIEW intent with the APK MIME type. Under scoped storage the URI comes from
     * MediaStoreDownloads; on API 24 and above it comes from the app's FileProvider authority
     * (package name plus .fileprovider); otherwise it is a plain file URI.
     */
    void installApk() {
        releaseWakeLock();
        File target = getDownloadFile(fileName);
        if (target != null) {
            Intent intent = new Intent();
            //为这个新apk开启一个新的activity栈
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //设置intent的动作为安装
            intent.setAction(Intent.ACTION_VIEW);
            //设置intent的data和Type属性。
            Uri fileUri;
            if (AppUtils.isScopedStorage()) {
                fileUri = MediaStoreDownloads.findOrCreateDownload(activity, target.getPath(), AppUtils.getRelativeDir(), true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", target);
                // The installer opens the APK through the content URI, so it needs this read grant
                // to read the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(target);
            }
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(fileUri, type);
            activity.startActivity(intent);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Posts the text fields and the bar together. The bar value is floor(progress / total * 100),
     * so 750 of 1000 bytes gives 75.
     */
    void updateProgress(final UpdateProgressInfo updateProgressInfo) {
        handler.post(new Runnable() {
            public void run() {
                showProgress(updateProgressInfo);
                progressBar.setProgress((int) Math.floor(updateProgressInfo.progress * 1.0 / updateProgressInfo.total * 100));
            }
        });
    }

    /**
     * Builds and shows the dialog directly, so it belongs on the UI thread. It keeps the screen
     * bright for the whole download and hands the network work to a new thread, so the caller
     * returns at once.
     */
    public void startDownload(final String url, final String version) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Vallevel:DownloadApk");
        wakeLock.acquire();

        showDialog();
        if (wakeLock == null) {
            return;
        }
        // Posts to the main looper run in order, so the idle state is drawn before the connecting
        // state that the worker thread posts next.
        updateState(0);
        this.downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doDownload(url, version);
            }
        });
        this.downloadThread.start();
    }

    /**
     * The dialog is shown before setContentView and made non-cancelable, so only the close button
     * dismisses it, and updateState shows that button only in the failed state.
     */
    void showDialog() {
        try {
            dialog = new AlertDialog.Builder(activity, R.style.Dialog_NotTitle_With_Bg).create();
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            dialog.setContentView(R.layout.download_apk);

            window.findViewById(R.id.downloadClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting -1 hides the close button again before the dialog is dismissed.
                    updateState(-1);
                    releaseWakeLock();
                    dialog.dismiss();
                }
            });

            // 初始化控件
            progressBar = window.findViewById(R.id.progressBar);
            averageSpeedView = window.findViewById(R.id.progressAverageSpeed);
            timeRemainingView = window.findViewById(R.id.progressTimeRemaining);
            percentageView = window.findViewById(R.id.progressAsPercentage);
            fractionView = window.findViewById(R.id.progressAsFraction);
            statusView = window.findViewById(R.id.statusText);
            // The status line stays hidden; updateState still sets its text on every call.
            statusView.setVisibility(View.GONE);
            this.closeButton = window.findViewById(R.id.downloadClose);

            updateState(-1);
        } catch (Exception ex) {
            releaseWakeLock();
            return;
        }
    }

    /**
     * The percentage uses integer division, so 750 * 100 / 1000 gives 75. The speed, time and
     * fraction strings come from the UpdateProgressInfo formatters.
     */
    void showProgress(UpdateProgressInfo info) {
        averageSpeedView.setText(activity.getString(R.string.kilobytes_per_second, UpdateProgressInfo.formatSpeed(info.speed)));
        timeRemainingView.setText(UpdateProgressInfo.formatTime(info.timeRemaining));
        percentageView.setText(Long.toString((info.progress * 100) / info.total) + "%");
        fractionView.setText(UpdateProgressInfo.formatFraction(info.progress, info.total));
    }

    /**
     * Setting the field to null after release makes later calls from the close button, installApk
     * or the dialog error path do nothing.
     */
    void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
