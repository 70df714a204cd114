/*
 * Runs the main screen of a local HTTP service. It shows three connection steps, opens the QR
 * login web page, and offers an advanced panel for clearing downloads, editing the server address,
 * restarting the service and updating the app. onCreate binds the views, registers two broadcast
 * receivers, restarts or reuses the service and copies the web site files. The shared flags
 * filesCopied and serviceStarted gate launchLoginWebIfReady, so the login page opens only after
 * both the copy and the service startup succeed. The update path is checkVersion, then
 * showLatestVersion, then startUpdate and downloadApk, and finally installApk, driven by
 * setDownloadState. View tags carry the version name and download URL between these steps.
 */
package com.vallevel.standard.service.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.common.FileDownloadResponseHandler;
import com.vallevel.standard.service.common.HttpDownloader;
import com.vallevel.standard.service.common.SessionDownloader;
import com.vallevel.standard.service.core.AppApplication;
import com.vallevel.standard.service.core.CustomSSLSocketFactory;
import com.vallevel.standard.service.core.HttpService;
import com.vallevel.standard.service.core.LaunchService;
import com.vallevel.standard.service.database.contract.DownloadProgressInfo;
import com.vallevel.standard.service.database.contract.VersionResponse;
import com.vallevel.standard.service.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Serves as the click listener for most buttons and as the checked-change listener for the
 * advanced panel's radio group. Most UI work from worker threads and callbacks is posted through
 * handler so that it runs on the main thread.
 */
public class MainActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Set when the login web activity returns with webType 1. The next launchLoginWebIfReady then
     * waits 1 ms instead of 1000 ms, and hiding the advanced panel reopens the login page.
     */
    private boolean returnedFromWeb = false;
    AppApplication app;
    /**
     * Filled by countReceiver from connection-manager broadcasts; refreshStepStatus uses these
     * counts to enable steps 1 and 2 (students) and step 3 (teachers).
     */
    int studentCount = 0;
    int teacherCount = 0;
    /**
     * Set true once the web site files exist or were copied. It is reset to false at the start of
     * each copy and when a copy fails.
     */
    boolean filesCopied = false;
    /**
     * Cleared at the start of every restartService. It is set true only when the startup broadcast
     * reports state 1 or when an already running service is reused.
     */
    boolean serviceStarted = false;
    /**
     * Created lazily and reused for every stop/start pair in restartService.
     */
    Intent serviceIntent;
    /**
     * Used only when HttpService.isDebug is on; the service then runs as a plain object inside
     * this activity instead of through startService.
     */
    HttpService httpService;
    Handler handler;
    View advancedPanel;
    /**
     * Maps each radio button id of the advanced panel to the content layout it reveals; filled in
     * setupAdvancedPanel.
     */
    HashMap<Integer, View> contentViews;
    RadioGroup modeGroup;
    TextView step1Text;
    TextView awaitingText;
    TextView deviceCountText;
    TextView step2Text;
    TextView step3Text;
    Spinner cloudAddressSpinner;
    EditText hostInput;
    EditText portInput;
    RadioButton ipSelectRadio;
    RadioButton ipInputRadio;
    BroadcastReceiver startupReceiver;
    BroadcastReceiver countReceiver;
    /**
     * Acquired in startApkDownload and released in installApk once the download reaches state 4.
     */
    PowerManager.WakeLock wakeLock = null;
    ProgressDialog progressDialog;
    Button checkUpdateButton;
    TextView currentVersionText;
    TextView newVersionText;
    Button updateButton;
    Button closeButton;
    TextView statusText;
    ProgressBar downloadProgressBar;
    TextView averageSpeedText;
    TextView timeRemainingText;
    TextView percentageText;
    TextView fractionText;
    LinearLayout downloadLayout;
    /**
     * Time of the last progress update that was sent to the UI; onProgress uses it to send at most
     * one update per second.
     */
    long lastProgressTime;

    /**
     * The restart passes true, so the service is stopped and started again even when it is already
     * running.
     */
    private void setupRestartButton() {
        ((Button) findViewById(R.id.advancedRestart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.showToast("Restarting...", 0);
                restartService(true);
            }
        });
    }

    private void setupClearButton() {
        ((Button) findViewById(R.id.advancedClear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new SizedAlertDialogBuilder(MainActivity.this);
                builder.setTitle("");
                builder.setMessage(R.string.clear_warning);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress("", "Clearing...");
                        // The clear runs on a worker thread so the dialog stays responsive;
                        // dismissing and the toast are posted back because views may only be
                        // touched on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SessionDownloader.clearAllDownloads();

                                handler.post(new Runnable() {
                                    public void run() {
                                        dismissProgress();
                                        app.showToast("Clear Success", 0);
                                    }
                                });
                            }
                        }).start();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Binds the server form and restores stored values. The spinner listener is attached before
     * setSelection, and in select mode its callback can overwrite the host and port fields with
     * the preset host and port 80.
     */
    private void setupServerSettings() {

        hostInput = findViewById(R.id.mTVSettingHost);
        portInput = findViewById(R.id.mTVSettingPort);
        cloudAddressSpinner = findViewById(R.id.cloudAddressSpinner);
        ipInputRadio = findViewById(R.id.ipModelInput);
        ipSelectRadio = findViewById(R.id.ipModelSelect);
        ((Button) findViewById(R.id.advancedServerSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettingsFromForm();
            }
        });

        // Spinner positions 0 to 2 are passed straight to applyCloudAddress, which treats position
        // 1 differently from the rest.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.my_spinner, new String[]{"Brightclass US", "Brightclass China", "Brightclass Europe"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cloudAddressSpinner.setAdapter(adapter);
        cloudAddressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Picking an entry rewrites host and port only in select mode, so values typed in
                // input mode are kept.
                if (ipSelectRadio.isChecked()) {
                    applyCloudAddress(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                if (ipSelectRadio.isChecked()) {
                    applyCloudAddress(0);
                }
            }

        });

        String host = Utils.getServerHost();
        String port = Utils.getServerPort();
        // model follows the convention of selectIpMode and saveSettingsFromForm: 0 means choose
        // from the list, 1 means manual host/port input.
        int select = Utils.getServerSelect();
        int model = Utils.getServerModel();

        // Runs before the radio listeners are attached, so restoring the stored mode does not call
        // applyCloudAddress through them.
        selectIpMode(model);
        cloudAddressSpinner.setSelection(select);

        ipSelectRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectIpMode(0);
                    // Switching to select mode refills host and port from the entry the spinner
                    // currently shows.
                    applyCloudAddress(cloudAddressSpinner.getSelectedItemPosition());
                }
            }
        });
        ipInputRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectIpMode(1);
                }
            }
        });
        hostInput.setText(host);
        portInput.setText(port);
    }

    /**
     * Starts with the panel hidden. updateContentVisibility shows only the content whose radio
     * button is checked; when none is checked (id -1), all four content views stay hidden.
     */
    private void setupAdvancedPanel() {
        Button closeBtn = findViewById(R.id.hideAdvanced);
        closeBtn.setOnClickListener(this);

        contentViews = new HashMap<Integer, View>();
        contentViews.put(R.id.radio_clear, (LinearLayout) findViewById(R.id.content_clear));
        contentViews.put(R.id.radio_server, (LinearLayout) findViewById(R.id.content_server));
        contentViews.put(R.id.radio_restart, (LinearLayout) findViewById(R.id.content_restart));
        contentViews.put(R.id.radio_update, (LinearLayout) findViewById(R.id.content_update));
        advancedPanel = findViewById(R.id.content_advanced);

        advancedPanel.setVisibility(View.GONE);
        modeGroup = findViewById(R.id.radio_group);
        modeGroup.setOnCheckedChangeListener(this);
        updateContentVisibility();
    }

    private void setupUpdateViews() {
        currentVersionText = findViewById(R.id.advancedUpdateCurVersion);
        checkUpdateButton = findViewById(R.id.advancedUpdateBtnCheck);
        checkUpdateButton.setOnClickListener(this);
        newVersionText = findViewById(R.id.advancedUpdateNewVersion);
        updateButton = findViewById(R.id.advancedUpdateBtnUpdate);
        updateButton.setOnClickListener(this);

        // Stays empty when the package lookup throws, so the label then ends in "V " with no
        // number.
        String versionName = "";
        try {
            String packageName = getPackageName();
            PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (Exception ex) {
        }
        currentVersionText.setText("Current Version : V " + versionName);

        // The new-version line and the update button stay hidden until showLatestVersion reports a
        // result.
        newVersionText.setVisibility(View.GONE);
        newVersionText.setText("");
        updateButton.setVisibility(View.GONE);
    }

    private void setupStepViews() {
        Button restartServiceBtn = findViewById(R.id.restartServiceBtn);
        restartServiceBtn.setOnClickListener(this);
        Button settingBtn = findViewById(R.id.mBtnSetting);
        settingBtn.setOnClickListener(this);
        Button backBtn = findViewById(R.id.mBtnGoBack);
        backBtn.setOnClickListener(this);
        Button loginBtn = findViewById(R.id.mBtnLogin);
        loginBtn.setOnClickListener(this);

        step1Text = findViewById(R.id.step1);
        step2Text = findViewById(R.id.step2);
        awaitingText = ((TextView) findViewById(R.id.step1_2));
        deviceCountText = ((TextView) findViewById(R.id.step1_3));
        TextView step2SubText = findViewById(R.id.step2_2);
        step3Text = findViewById(R.id.step3);

        ((TextView) findViewById(R.id.step1_2)).setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Awaiting Connections..."));
        ((TextView) findViewById(R.id.step1)).setText(Html.fromHtml("1.&nbsp;&nbsp;<b>Connect to the Brightclass Network</b> using your laptop or device"));
        ((TextView) findViewById(R.id.step3)).setText(Html.fromHtml("3.&nbsp;&nbsp;Click <b>\"Begin Brightclass Interactive Lesson\"</b>"));

        // At this point both counts are still 0, so the steps start disabled and "Awaiting
        // Connections..." is shown.
        refreshStepStatus();
    }

    /**
     * Asks the connection manager to report its counts. The counts come back to countReceiver on
     * the action package name + ".connection.manager.broadcast".
     */
    private void requestConnectionStatus() {
        String action = getPackageName() + ".connection.manager.broadcast.get";
        Intent intent = new Intent(action);
        // Utils.appContext is set in onCreate, which always runs before onResume.
        Utils.appContext.sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        app.currentActivity = this;
        requestConnectionStatus();

        // If LaunchService is not running, HttpService is stopped and started again; any exception
        // from the check or the restart is ignored.
        try {
            boolean needRestart = !Utils.isServiceRunning(this, LaunchService.class.getName()
                    .toString());
            if (needRestart) {
                Intent intent = new Intent(this, HttpService.class);
                stopService(intent);
                startService(intent);
            }
        } catch (Exception ex) {
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the two receivers registered in onCreate; in debug mode the in-process
        // service object is also shut down.
        unregisterReceiver(countReceiver);
        unregisterReceiver(startupReceiver);
        app.mainActivity = null;
        if (HttpService.isDebug && httpService != null) {
            httpService.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * If the site is already copied, this takes the fast path and may launch at once. Otherwise it
     * copies on a worker thread behind a progress dialog. launchLoginWebIfReady may be called from
     * that worker thread because it only posts to handler.
     */
    private void copyFilesIfNeeded() {
        filesCopied = false;
        if (Utils.isWebSiteCopied(MainActivity.this)) {
            filesCopied = true;
            launchLoginWebIfReady();
            return;
        }

        showProgress("", "Copying Files...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.copyWebSite(MainActivity.this);
                    filesCopied = true;
                    launchLoginWebIfReady();
                } catch (Exception ex) {
                    // On failure the flag is cleared and the toast shown on the main thread, so
                    // the login page does not open.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            app.showToast("Copy files failed", 0);
                            filesCopied = false;
                        }
                    });
                }
                // Posted after both success and failure, so the "Copying Files..." dialog always
                // closes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }
        }).start();
    }

    /**
     * Needs both filesCopied and serviceStarted; each caller (copy, startup broadcast, restart,
     * login button, closing the panel) retries, and whichever comes last opens the page. Request
     * code 22 is matched in onActivityResult.
     */
    void launchLoginWebIfReady() {
        if (filesCopied && serviceStarted) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    returnedFromWeb = false;
                    advancedPanel.setVisibility(View.GONE);

                    Intent intent = new Intent(MainActivity.this, LoginWebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    String host = Utils.getLocalIp();
                    String port = String.valueOf(Utils.getLocalPort());

                    intent.putExtra("url", String.format("http://%1$s:%2$s/LoginWithQR", host, port));
                    intent.putExtra("host", host);
                    intent.putExtra("port", port);

                    startActivityForResult(intent, 22);
                }
            }, returnedFromWeb ? 1 : 1000);
        }
    }

    /**
     * Order matters here. handler must exist before bindDownloadViews, because setDownloadState
     * posts to it. Utils.appContext must be set before restartService uses it. Both receivers must
     * be registered before the restart, so the startup broadcast is caught.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        app = (AppApplication) getApplicationContext();
        app.mainActivity = this;
        setContentView(R.layout.activity_main);

        setupStepViews();
        setupAdvancedPanel();
        setupRestartButton();
        setupClearButton();
        setupUpdateViews();
        bindDownloadViews();

        Utils.appContext = getApplicationContext();

        // Missing extras default to 0. The receiver is registered without a handler, so onReceive
        // runs on the main thread and updates views directly.
        countReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                studentCount = intent.getIntExtra(
                        getPackageName() + ".connection.manager.student.count",
                        0);
                teacherCount = intent.getIntExtra(
                        getPackageName() + ".connection.manager.teacher.count",
                        0);
                refreshStepStatus();
            }
        };
        IntentFilter filter2 = new IntentFilter(getPackageName() + ".connection.manager.broadcast");
        registerReceiver(countReceiver, filter2);

        // State 1 means the service started. Any other value, including a missing extra (default
        // 0), marks it not started and offers a retry through restartService(true).
        startupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final int state = intent.getIntExtra(getPackageName()
                        + HttpService.studentStatusAction, 0);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state == 1) {
                            app.showToast("Service startup success", 0);
                            serviceStarted = true;
                        } else {
                            MainActivity.this.showConfirmDialog(
                                "Warning",
                                "Service startup failed! Do you need to try again?", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        restartService(true);
                                    }
                                }, null);
                            serviceStarted = false;
                        }
                        // Called in both branches; after a failure it does nothing because
                        // serviceStarted is false.
                        launchLoginWebIfReady();
                    }
                });
            }
        };

        IntentFilter filter = new IntentFilter(getPackageName() + HttpService.serviceStatusAction);
        registerReceiver(startupReceiver, filter);

        // Passing false reuses an already running service and sets serviceStarted at once;
        // otherwise the startup broadcast sets it later.
        restartService(false);
        copyFilesIfNeeded();

        setupServerSettings();
    }

    /**
     * The percentage uses integer division: 512 of 2048 bytes gives 51200 / 2048 = 25, shown as
     * "25%".
     */
    void showProgressDetails(DownloadProgressInfo progress) {
        averageSpeedText.setText(getString(R.string.kilobytes_per_second, DownloadProgressInfo.formatSpeed(progress.averageSpeed)));
        timeRemainingText.setText(getString(R.string.time_remaining, DownloadProgressInfo.formatTimeRemaining(progress.timeRemaining)));
        percentageText.setText(Long.toString(progress.currentBytes * 100 / progress.totalBytes) + "%");
        fractionText.setText(DownloadProgressInfo.formatProgress(progress.currentBytes, progress.totalBytes));
    }

    void bindDownloadViews() {
        downloadLayout = findViewById(R.id.downloadMain);
        downloadProgressBar = findViewById(R.id.progressBar);
        averageSpeedText = findViewById(R.id.progressAverageSpeed);
        timeRemainingText = findViewById(R.id.progressTimeRemaining);
        percentageText = findViewById(R.id.progressAsPercentage);
        fractionText = findViewById(R.id.progressAsFraction);
        statusText = findViewById(R.id.statusText);
        closeButton = findViewById(R.id.downloadClose);
        closeButton.setOnClickListener(this);
        setDownloadState(-1);
    }

    /**
     * Steps 1 and 2 turn on when at least one student is counted, and step 3 when a teacher is.
     * The device count line replaces the awaiting line at that point. Step 2 is rebuilt each time
     * because the local address can change after a restart.
     */
    void refreshStepStatus() {
        step1Text.setEnabled(studentCount > 0);
        awaitingText.setEnabled(studentCount > 0);
        awaitingText.setVisibility(studentCount > 0 ? View.GONE : View.VISIBLE);
        deviceCountText.setEnabled(studentCount > 0);
        deviceCountText.setVisibility(studentCount > 0 ? View.VISIBLE : View.GONE);

        step2Text.setEnabled(studentCount > 0);
        step3Text.setEnabled(teacherCount > 0);
        deviceCountText.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + studentCount + " Devices Authenticated"));
        step2Text.setText(Html.fromHtml("2.&nbsp;&nbsp;Browse to <b>http://" + String.format("%1$s:%2$s", Utils.getLocalIp(), Utils.getLocalPort()) + "</b>"));
    }

    /**
     * The wake lock keeps the screen on during the download and is released in installApk. State 0
     * shows the idle panel before the worker thread begins the download.
     */
    void startApkDownload(final String apkUrl) {
        wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "BrightclassService:DownloadApk");
        wakeLock.acquire();

        setDownloadState(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApk(apkUrl);
            }
        }).start();
    }

    /**
     * Mode 1 enables manual host and port input and disables the spinner; any other mode does the
     * reverse.
     */
    void updateInputEnabled(int mode) {
        if (mode == 1) {
            cloudAddressSpinner.setEnabled(false);
            hostInput.setEnabled(true);
            portInput.setEnabled(true);
        } else {
            cloudAddressSpinner.setEnabled(true);
            hostInput.setEnabled(false);
            portInput.setEnabled(false);
        }
    }

    /**
     * Sets both radio buttons explicitly so that exactly one is checked, then matches the input
     * fields to the mode.
     */
    void selectIpMode(int mode) {
        RadioButton selectRadio = ipSelectRadio;
        if (mode == 1) {
            selectRadio.setChecked(false);
            ipInputRadio.setChecked(true);
        } else {
            selectRadio.setChecked(true);
            ipInputRadio.setChecked(false);
        }
        updateInputEnabled(mode);
    }

    // States: -1 hidden, 0 idle, 1 connecting, 2 downloading, 3 failed, 4 downloaded
    void setDownloadState(final int downloadState) {
        // All changes are posted, so download callbacks and worker threads can call this safely.
        // Unknown states fall to the default case: a visible panel with an indeterminate bar and
        // the unknown-status text.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int statusStringId = R.string.state_unknown;
                boolean visibility = false;
                boolean button = false;
                boolean install = false;
                boolean indeterminate = false;

                switch (downloadState) {
                    case -1:
                        break;

                    case 0:
                        visibility = true;
                        statusStringId = R.string.state_idle;
                        break;

                    case 1:
                        indeterminate = true;
                        visibility = true;
                        statusStringId = R.string.state_connecting;
                        break;

                    case 2:
                        visibility = true;
                        statusStringId = R.string.state_downloading;
                        break;

                    case 3:
                        visibility = true;
                        // Only the failed state shows the close button; clicking it calls
                        // setDownloadState(-1), which hides the panel.
                        button = true;
                        statusStringId = R.string.state_failed_download;
                        break;

                    case 4:
                        // Hide the panel and install the downloaded package
                        install = true;
                        break;

                    default:
                        visibility = true;
                        indeterminate = true;
                        break;
                }

                downloadLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
                closeButton.setVisibility(button ? View.VISIBLE : View.GONE);
                statusText.setText(statusStringId);
                downloadProgressBar.setIndeterminate(indeterminate);
                // Runs after the panel is hidden, so state 4 hides the download UI and then opens
                // the installer.
                if (install) {
                    installApk();
                }
            }
        });
    }

    /**
     * A versionCode of -1 marks a failed check. The local code is at least 0, or stays 0 when the
     * lookup throws, so -1 always yields "No New Version". For example, local 12 and server 13
     * show the update button. The tags set here are later read by getApkFile and getUpdateUrl.
     */
    void showLatestVersion(final int versionCode, final String versionName, final String updateUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Closes the "Waiting..." dialog opened by checkVersion, on both the success and
                // the failure path.
                dismissProgress();
                int localVersionCode = 0;
                try {
                    String packageName = getPackageName();
                    PackageInfo info = getPackageManager()
                        .getPackageInfo(packageName, 0);
                    localVersionCode = info.versionCode;
                } catch (Exception ex) {
                }
                if (localVersionCode < versionCode) {
                    newVersionText.setText("New Version : V " + versionName);
                    newVersionText.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.VISIBLE);
                    newVersionText.setTag(versionName);
                    updateButton.setTag(updateUrl);

                } else {
                    newVersionText.setText("No New Version");
                    newVersionText.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.GONE);
                }
            }
        });
    }

    void updateDownloadProgress(final DownloadProgressInfo progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDetails(progress);
                // The bar shows whole percent rounded down: 1500 of 4000 bytes gives 37.5, shown
                // as 37.
                downloadProgressBar.setProgress((int)Math.floor(progress.currentBytes * 1.0 / progress.totalBytes * 100));
            }
        });
    }

    /**
     * Any earlier dialog is dismissed first. The new one has an indeterminate bar and cannot be
     * cancelled. An exception while showing it is ignored.
     */
    public void showProgress(String title, String message) {
        dismissProgress();
        try {
            progressDialog = ProgressDialog.show(this, title, message, true,
                    false);
        } catch (Exception ex) {
        }
    }

    /**
     * Stored under the "ServiceSystemSetting" preferences with commit, which writes synchronously.
     * The same values are then copied into Utils, whose getters setupServerSettings reads on the
     * next start.
     */
    public void saveSettings(String host, String port, int model, int select) {
        Context context = getApplicationContext();
        SharedPreferences settings = context.getSharedPreferences(
                "ServiceSystemSetting",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ServiceSystemSetting_Host", host);
        editor.putString("ServiceSystemSetting_Port", port);
        editor.putInt("ServiceSystemSetting_Model", model);
        editor.putInt("ServiceSystemSetting_Select", select);
        editor.commit();

        Utils.setServerHost(host);
        Utils.setServerPort(port);
        Utils.setServerModel(model);
        Utils.setServerSelect(select);
    }

    /**
     * Position 1 maps to one preset host; every other position, including 0, 2 and the -1
     * fallback, maps to the other. The port is always set to 80.
     */
    void applyCloudAddress(int addressIndex) {
        String host;
        if (addressIndex != 1) {
            host = "net.brightclass.example";
        } else {
            host = "cn.brightclass.example";
        }
        hostInput.setText(host);
        portInput.setText("80");
    }

    /**
     * model is 0 when the select radio is checked and 1 otherwise. The spinner position is saved
     * in both modes. The forced restart then applies the new address to the service.
     */
    void saveSettingsFromForm() {
        app.showToast("Saving...", 0);
        saveSettings(hostInput.getText().toString(), portInput.getText()
                .toString(), ipSelectRadio.isChecked() ? 0 : 1, cloudAddressSpinner.getSelectedItemPosition());
        restartService(true);
        app.showToast("Save Success", 0);
    }

    /**
     * The URL comes from the update button's tag and is empty when the button is hidden or has no
     * tag.
     */
    void startUpdate() {
        startApkDownload(getUpdateUrl());
    }

    /**
     * Clears the previous result and both tags first, so a stale version name or URL cannot be
     * used while the new request is pending.
     */
    void checkVersion() {
        showProgress("", "Waiting...");
        newVersionText.setText("");
        newVersionText.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        updateButton.setTag(null);
        newVersionText.setTag(null);

        String requestUrl = Utils.getServerUrl() + "/api/profile/AndroidServiceVersion";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(CustomSSLSocketFactory.getSocketFactory());
        // The first argument of 0 disables retries.
        client.setMaxRetriesAndTimeout(0, 0);

        client.get(requestUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                showLatestVersion(-1, "", "");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Gson maps only the fields of VersionResponse that carry the @Expose
                    // annotation.
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBuilder.create();
                    VersionResponse version = gson.fromJson(json, VersionResponse.class);
                    showLatestVersion(version.getData().getVersionCode(), version.getData().getVersionName(), version.getData().getDownloadUrl());
                } catch (Exception ex) {
                    showLatestVersion(-1, "", "");
                }
            }
        });
    }

    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Yes or No. Each button dismisses the
     * dialog and then calls its listener only when that listener is not null.
     */
    public void showConfirmDialog(String title, String message, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new SizedAlertDialogBuilder(MainActivity.this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton("Yes",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, id);
                    }
                }
            }
        );
        builder.setNegativeButton("No",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, id);
                    }
                }
            }
        );
        builder.show();
    }

    /**
     * With needRestart false, a running service is reused; with true, it is always stopped and
     * started. serviceStarted is cleared first, so the login page waits for the startup broadcast
     * unless a running service is reused.
     */
    public void restartService(boolean needRestart) {
        serviceStarted = false;

        // The configuration, local settings and cache are set up on every call, before the service
        // itself is started.
        Utils.applyConfig(Utils.appContext, false, 0,
                "com.vallevel.standard.service",
                "com.vallevel.standard.service",
                "BrightclassService"
                );
        Utils.initLocal(getApplicationContext());
        Utils.initCache(Utils.appContext);

        // In debug mode the in-process instance is torn down and started again directly, and
        // Utils.onServiceStarted stands in for the startup broadcast.
        if (HttpService.isDebug) {
            if (httpService == null) {
                httpService = new HttpService();
            }

            httpService.onDestroy();
            httpService.onStart(null, 0);
            Utils.onServiceStarted(this);
        } else {
            boolean isRunning = !needRestart && Utils.isServiceRunning(Utils.appContext, HttpService.class.getName().toString());
            if (isRunning) {
                serviceStarted = true;
            } else {
                if (serviceIntent == null) {
                    serviceIntent = new Intent(this, HttpService.class);
                }
                try {
                    // Stopping first makes startService begin a fresh run. Exceptions are ignored,
                    // leaving serviceStarted false.
                    stopService(serviceIntent);
                    startService(serviceIntent);
                } catch (Exception ex) {
                    // ignore
                }
            }
        }

        ((TextView) findViewById(R.id.ipInfo)).setText(String.format("%1$s:%2$s", Utils.getLocalIp(), Utils.getLocalPort()));
        // Refreshes step 2 and the address label for a possibly new local address; the launch
        // attempt succeeds only if the service was reused and the files are already copied.
        refreshStepStatus();
        launchLoginWebIfReady();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 forces a restart. Request 22 with webType 1 reopens the advanced panel and
        // marks returnedFromWeb. Any other result does nothing here.
        if (resultCode == RESULT_OK) {
            if(requestCode==1){
                restartService(true);
            } else if (requestCode == 22
                && data != null && data.hasExtra("webType") && data.getIntExtra("webType", 0) == 1) {
                advancedPanel.setVisibility(View.VISIBLE);
                returnedFromWeb = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the advanced panel and only leaves the activity when the panel is
        // already hidden.
        if (advancedPanel.getVisibility() == View.VISIBLE) {
            advancedPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the one content view that matches the checked radio button and hides the other three.
     */
    void updateContentVisibility() {
        int selectedId = modeGroup.getCheckedRadioButtonId();
        for (int child : contentViews.keySet()) {
            View view = contentViews.get(child);
            view.setVisibility(child == selectedId ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateContentVisibility();
    }

    /**
     * Dispatches clicks by view id. Closing the advanced panel reopens the login page only after a
     * return from the web activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.restartServiceBtn) {
            restartService(true);
        } else if (id == R.id.mBtnSetting) {
            advancedPanel.setVisibility(View.VISIBLE);
        } else if (id == R.id.hideAdvanced) {
            advancedPanel.setVisibility(View.GONE);
            if (returnedFromWeb) {
                launchLoginWebIfReady();
            }
        } else if (id == R.id.mBtnGoBack) {
            finish();
        } else if (id == R.id.advancedUpdateBtnCheck) {
            checkVersion();
        } else if (id == R.id.advancedUpdateBtnUpdate) {
            startUpdate();
        } else if (id == R.id.downloadClose) {
            setDownloadState(-1);
        } else if (id == R.id.mBtnLogin) {
            launchLoginWebIfReady();
        }
    }

    /**
     * Runs on the worker thread from startApkDownload. The state goes to 1 while connecting, to 2
     * when the transfer starts, to 4 on success (which installs) and to 3 on failure. A null
     * target file falls back to idle (0).
     */
    public void downloadApk(final String apkUrl) {
        setDownloadState(1);

        File file = getApkFile();
        if (file == null) {
            setDownloadState(0);
            return;
        }
        // An old file is deleted so the download starts fresh; otherwise the download directory is
        // created if it is missing.
        if (file!=null && file.exists()) {
            file.delete();
        } else if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        lastProgressTime = System.currentTimeMillis();
        final long startTime = System.currentTimeMillis();

        new HttpDownloader(this).download(apkUrl, file, true, new FileDownloadResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                setDownloadState(4);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                setDownloadState(3);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Speed is bytes per millisecond since start. For example, 2,000,000 bytes after
                // 4000 ms gives 500 bytes/ms; with 3,000,000 bytes left, the remaining time is
                // 6000 ms.
                final float bytesPerMillisecond = bytesWritten * 1.0f / (System.currentTimeMillis() - startTime);
                long currentProgressTime = System.currentTimeMillis();
                // Progress is sent only when more than 1000 ms have passed since the last update,
                // which limits how often runnables are posted to the UI.
                if (currentProgressTime - lastProgressTime > 1000) {
                    DownloadProgressInfo progress = new DownloadProgressInfo(totalSize, bytesWritten, (long) ((totalSize - bytesWritten) / bytesPerMillisecond), bytesPerMillisecond);
                    updateDownloadProgress(progress);
                    lastProgressTime = currentProgressTime;
                }
            }

            @Override
            public void onStart() {
                setDownloadState(2);
            }
        });
    }

    /**
     * The file name is built from the version name stored in the new-version tag. It returns null
     * when there is no tag or the resulting path falls outside the download root, for example with
     * a version name containing "../".
     */
    File getApkFile() {
        if (newVersionText.getTag() != null) {
            String downloadDir = String.valueOf(Utils.getDownloadRoot());
            File file = new File(downloadDir + "/Brightclass_Service_(" + newVersionText.getTag().toString() + ").apk");
            if (isInsideDirectory(file, new File(downloadDir + "/"))) {
                return file;
            }
        }
        return null;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. A trailing
     * separator is added so that a sibling such as "dl2" does not count as inside "dl". An
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File file, File dir) {
        try {
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException ex) {
            return false;
        }
    }

    String getUpdateUrl() {
        if (updateButton.getVisibility() == View.VISIBLE && updateButton.getTag() != null) {
            return updateButton.getTag().toString();
        }
        return "";
    }

    /**
     * Releases the wake lock first, then rebuilds the file path from the current tag. If
     * checkVersion cleared the tag meanwhile, nothing is installed. Otherwise the file is opened
     * in a new task with the package-archive MIME type.
     */
    void installApk() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        File file = getApkFile();
        if (file != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
}
