/*
 * Login screen that starts the local HTTP service, gets runtime permissions, connects to the local
 * server, copies site files when needed and then shows a QR login page served by that local
 * server. The page loads only once both filesCopied and serviceStarted are true, so
 * launchLoginWithQr is called from several paths and does nothing until both flags hold. A
 * service-status broadcast sets serviceStarted and can raise retry or host-changed dialogs, and a
 * second receiver stores client counts. An advanced panel, whose tabs are switched by a radio
 * group, clears caches, edits and saves the server host and port, restarts the service, shows the
 * device id, and checks for, downloads and installs an APK update. Background threads and HTTP
 * callbacks post their UI work through handler2.
 */
package com.vallevel.standard.service.activity;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.vallevel.standard.service.api.EQLServiceUtils;
import com.vallevel.standard.service.common.FileDownloadResponseHandler;
import com.vallevel.standard.service.common.FileExporter;
import com.vallevel.standard.service.common.HttpDownloader;
import com.vallevel.standard.service.common.SessionDownloader;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.common.sdcard.SdCardManager;
import com.vallevel.standard.service.common.sdcard.SdCardPathStore;
import com.vallevel.standard.service.core.AppApplication;
import com.vallevel.standard.service.core.CustomSSLSocketFactory;
import com.vallevel.standard.service.core.DownloadFiles;
import com.vallevel.standard.service.core.HttpService;
import com.vallevel.standard.service.database.contract.DownloadProgressInfo;
import com.vallevel.standard.service.database.contract.VersionResponse;
import com.vallevel.standard.service.permission.PermissionUtils;
import com.vallevel.standard.service.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to the advanced panel's radio group to switch tabs, and routes most button taps through
 * the single onClick below.
 */
public class LoginWebActivity extends WebPageActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Application object. onCreate registers this activity as app.loginActivity and onDestroy
     * clears it. app.currentActivity decides which screen the dialogs are built on.
     */
    AppApplication app;
    /**
     * Maps each tab radio-button id to the panel shown while that radio is checked;
     * updateContentVisibility walks this map.
     */
    HashMap<Integer, View> contentViews;
    /**
     * Container of the advanced settings panel. It starts hidden, the settings button shows it,
     * and the back key or the hide button hides it again.
     */
    View advancedContent;

    // Server Section
    EditText hostInput;
    EditText portInput;
    Spinner cloudAddressSpinner;
    /**
     * Manual-entry mode. Checking it calls selectIpModel(1), which enables the host and port
     * fields and disables the spinner.
     */
    RadioButton ipInputRadio; // 1
    /**
     * Preset-cloud mode. Checking it disables host and port and fills them from the spinner
     * position through fillDefaultHost.
     */
    RadioButton ipSelectRadio; // 0

    // Update Section
    TextView currentVersionText;
    Button checkUpdateButton;
    TextView newVersionText;
    Button updateButton;

    // Download Info
    LinearLayout downloadLayout;
    ProgressBar downloadProgressBar;
    TextView averageSpeedText;
    TextView timeRemainingText;
    TextView percentageText;
    TextView fractionText;
    TextView statusText;
    Button downloadCloseButton;
    /**
     * Time of the last progress UI update. The download handler reads it to throttle updates to
     * about one per second.
     */
    long lastProgressTime;
    /**
     * Dialogs are kept in fields so the dismiss helpers can close them later and reset each one to
     * null.
     */
    AlertDialog permissionDialog;
    AlertDialog networkDialog;
    AlertDialog hostChangedDialog;
    /**
     * Created in onCreate on the main thread, so every Runnable posted to it runs on the UI
     * thread.
     */
    Handler handler2;
    /**
     * One of the two gates in launchLoginWithQr. copyFilesIfNeeded clears it at the start and sets
     * it once the copy succeeds or isn't needed.
     */
    boolean filesCopied = false;
    /**
     * Second gate in launchLoginWithQr. restartService clears it, and it is set again by a success
     * status broadcast or when the service is found already running.
     */
    boolean serviceStarted = false;
    /**
     * Created lazily in restartService and reused for each stop and start of the service.
     */
    Intent serviceIntent;
    /**
     * Created directly only while HttpService.initialized is true. restartService then recycles it
     * through onDestroy and onStart instead of using startService.
     */
    HttpService httpService;
    /**
     * The single shared progress dialog. showProgressDialog dismisses the previous one before
     * creating a new one.
     */
    ProgressDialog progressDialog3;
    int studentCount;
    int teacherCount;
    RadioGroup radioGroup;
    /**
     * Held while the update APK downloads. It is released when no target file exists, when the
     * download fails, or just before install.
     */
    PowerManager.WakeLock wakeLock2 = null;
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver studentCountReceiver;
    BroadcastReceiver serviceStatusReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_page_login;
    }

    @Override
    protected boolean hasTitleBarHidden() {
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh reloads the QR page in place: update=true skips relaunching the
        // activity.
        launchLoginWithQr(true);
    }

    @Override
    protected void onWebError() {
        // On any web error, shows the bundled error page from assets instead of the failed page.
        loadPage("file:///android_asset/website/Error.html", false);
    }

    @Override
    protected void onSettingClick() {
        advancedContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isSdCardSupported() {
        return true;
    }

    @Override
    protected void onDirectoryGranted() {
        // After the user grants an SD or OTG directory, startup continues exactly as it does when
        // no external device prompt is needed.
        startConnection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK restarts the service and reloads login. Every result
        // is still passed to the superclass.
        if (resultCode == RESULT_OK && requestCode == 1) {
            restartService(true, true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isZoomEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the advanced panel is open, back closes it; a second back press leaves the screen.
        if (advancedContent.getVisibility() == View.VISIBLE) {
            advancedContent.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any tab change re-evaluates which single content panel is visible.
        updateContentVisibility();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.restartServiceBtn) {
            restartService(true, true);
        } else if (id == R.id.mBtnSetting) {
            advancedContent.setVisibility(View.VISIBLE);
        } else if (id == R.id.hideAdvanced) {
            advancedContent.setVisibility(View.GONE);
        } else if (id == R.id.mBtnGoBack) {
            finish();
        } else if (id == R.id.advancedUpdateBtnCheck) {
            checkForUpdate();
        } else if (id == R.id.advancedUpdateBtnUpdate) {
            startUpdateDownload();
        } else if (id == R.id.downloadClose) {
            // State -1 hides the download layout.
            setDownloadState(-1);
        } else if (id == R.id.mBtnLogin) {
            proceedToLogin();
        }
    }

    /**
     * Sets up the views, registers the two receivers, then requests permissions. The permission
     * callback drives startup through startConnection, or through the directory picker when an
     * external device needs access.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes before any setup when the app isn't ready. onDestroy and onResume repeat the
        // same check because the fields set below would still be null.
        if (!Utils.isAppReady(this)) {
            finish();
            return;
        }
        // handler2 must exist before initDownloadViews, which posts setDownloadState(-1) through
        // it.
        handler2 = new Handler();
        app = (AppApplication) getApplicationContext();
        app.loginActivity = this;
        setupAdvancedPanel();
        setupAdvancedButtons();
        setupClearButtons();
        setupUpdateSection();
        initDownloadViews();
        // Later network calls, broadcasts and service checks use this shared context. They run
        // only after onCreate, so setting it here is early enough.
        Utils.appContext = getApplicationContext();
        this.studentCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both extras are keyed with the package-name prefix. A missing extra reads as 0.
                studentCount = intent.getIntExtra(getPackageName() + ".connection.manager.student.count", 0);
                teacherCount = intent.getIntExtra(getPackageName() + ".connection.manager.teacher.count", 0);
            }
        };
        IntentFilter f = new IntentFilter(getPackageName() + ".connection.manager.broadcast");
        registerReceiver(studentCountReceiver, f);

        // Register service status broadcast
        this.serviceStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // State 1 means the service started; any other value, including a missing extra
                // (0), is handled as a failure. The restart flag defaults to true when absent.
                final int state = i.getIntExtra(getPackageName() + HttpService.studentStatusAction, 0);
                final boolean restart = i.getBooleanExtra(getPackageName() + HttpService.studentChangedAction,
                        true);
                final String url = i.getStringExtra(getPackageName() + HttpService.studentOldUrlAction);
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starts from whether this screen is showing an external URL, but is
                        // forced off when the current activity reports zoom enabled. The cast
                        // assumes currentActivity implements ZoomSupport.
                        boolean showChangedDialog = isExternalUrl();
                        if (((ZoomSupport) app.currentActivity).isZoomEnabled()) {
                            showChangedDialog = false;
                        }
                        // Failure branch: the service is marked not started, so launchLoginWithQr
                        // stays blocked until a later success.
                        if (state != 1) {
                            serviceStarted = false;

                            if (restart || showChangedDialog) {
                                // confirmHostChange shows its dialog only on a zoom-enabled
                                // ZoomSupport activity; otherwise it runs the callback at once.
                                // The callback offers a full retry that restarts and reloads
                                // login.
                                confirmHostChange(url, new ProceedCallback() {
                                    @Override
                                    public void proceed() {
                                        showConfirm("Warning", "Service startup failed! Do you need to try again?",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        restartService(true, true);
                                                    }
                                                },
                                                null);
                                        proceedToLogin();
                                    }
                                });
                            } else {
                                // This retry passes launchLogin=false, so it restarts the service
                                // without blanking or reloading the page.
                                showConfirm("Warning", "Service startup failed! Do you need to try again?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                restartService(true, false);
                                            }
                                        },
                                        null);
                            }
                        } else {
                            // Success branch: marks the service started, which opens one gate for
                            // the QR page, and closes any network-unavailable dialog.
                            app.showToast("Service startup success", Toast.LENGTH_SHORT);
                            serviceStarted = true;
                            dismissNetworkDialog();
                            if (restart || showChangedDialog) {
                                // The host-change prompt is offered only when the current screen
                                // is a WebPageActivity showing an external URL; otherwise any
                                // stale host-changed dialog is closed.
                                if (app.currentActivity instanceof WebPageActivity
                                        && ((WebPageActivity) app.currentActivity).isExternalUrl()) {
                                    confirmHostChange(url, new ProceedCallback() {
                                        @Override
                                        public void proceed() {
                                            proceedToLogin();
                                        }
                                    });
                                } else {
                                    dismissHostChangedDialog();
                                }
                            }
                        }
                        // Every status broadcast re-pings the server, which first hides the update
                        // controls and then reshows the check button only if the ping answers
                        // "true".
                        pingServer();
                    }
                });
            }
        };
        IntentFilter fs = new IntentFilter(getPackageName() + HttpService.serviceStatusAction);
        registerReceiver(serviceStatusReceiver, fs);

        // Check permission and launch
        List<String> storagePermissions = new ArrayList<>();
        // Storage and audio permissions are always requested; camera is added only when the device
        // has one.
        storagePermissions.add(permission.WRITE_EXTERNAL_STORAGE);
        storagePermissions.add(permission.READ_EXTERNAL_STORAGE);
        if (Utils.hasCamera(this)) {
            storagePermissions.add(permission.CAMERA);
        }
        storagePermissions.add(permission.RECORD_AUDIO);
        PermissionUtils.PermissionListener listener = new PermissionUtils.PermissionListener() {
            @Override
            public void Success() {
                // Unless the user ticked "Do Not Remind" before, external devices are prepared and
                // checked for needed access.
                if (!Utils.isExternalPromptDisabled(LoginWebActivity.this)) {
                    Utils.prepareExternalDevices(LoginWebActivity.this);

                    // When access is needed, a dialog with a checkbox is shown. Ok opens the
                    // directory picker with request 103, and a granted directory continues through
                    // onDirectoryGranted. No stores the opt-out if ticked and continues startup
                    // directly.
                    if (EQLServiceUtils.checkExternalDeviceNeedPermission(LoginWebActivity.this).needPermission) {
                        dismissPermissionDialog();
                        AlertDialog.Builder builder = new SizedAlertDialogBuilder(LoginWebActivity.this);
                        builder.setTitle("Notice");
                        builder.setCancelable(false);
                        builder.setView(R.layout.dialog_confirm_message);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissPermissionDialog();
                                SdCardPathStore.pickZipDir(LoginWebActivity.this, 103);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog instanceof AlertDialog) {
                                    CheckBox doNotRemind = ((AlertDialog) dialog).getWindow().findViewById(R.id.doNotRemind);
                                    if (doNotRemind.isChecked()) {
                                        Utils.setExternalPromptDisabled(LoginWebActivity.this, true);
                                    }
                                }
                                dismissPermissionDialog();
                                startConnection();
                            }
                        });
                        // The message and checkbox text are set on the shown dialog's window,
                        // where the custom layout has been inflated.
                        permissionDialog = builder.show();
                        Window window = permissionDialog.getWindow();
                        TextView customMessage = window.findViewById(R.id.customMessage);
                        customMessage.setText("You have OTG/SD Card plugged. Would you like to enable access to it?");
                        ((CheckBox) window.findViewById(R.id.doNotRemind)).setText("Do Not Remind");
                        // Returning here keeps startConnection from running twice, because the
                        // dialog buttons continue startup themselves.
                        return;
                    }
                }
                startConnection();
            }

            @Override
            public void Failed() {
                // Denied permissions close the screen.
                finish();
            }
        };
        PermissionUtils.Start(this, storagePermissions, false, listener);
    }

    @Override
    protected void onDestroy() {
        // When the app wasn't ready, onCreate returned before registering the receivers, so
        // unregistering them here is skipped.
        if (!Utils.isAppReady(this)) {
            super.onDestroy();
            return;
        }
        unregisterReceiver(studentCountReceiver);
        unregisterReceiver(serviceStatusReceiver);
        app.loginActivity = null;
        // The in-process service instance is torn down only when it was created here and the
        // service reports initialized.
        if (HttpService.initialized && httpService != null) {
            httpService.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!Utils.isAppReady(this)) {
            return;
        }
        // Sends a request broadcast to the connection manager. The counts arrive separately,
        // through studentCountReceiver.
        sendConnectionBroadcast();
        // currentActivity is set before super.onResume, so dialogs built from app.currentActivity
        // target this screen.
        app.currentActivity = this;
        super.onResume();
        // If an external URL is already shown, the QR page is reloaded in place; this still needs
        // both startup flags.
        if (this.isExternalUrl()) {
            launchLoginWithQr(true);
        }
    }

    private void sendConnectionBroadcast() {
        Intent intent = new Intent(getPackageName() + ".connection.manager.broadcast.get");
        Utils.appContext.sendBroadcast(intent);
    }

    /**
     * Maps download states to the UI: -1 hides, 0 idle, 1 connecting with an indeterminate bar, 2
     * downloading, 3 failed with a close button, and 4 hides and installs. Any other value shows
     * "unknown" with an indeterminate bar. For example, state 3 leaves the layout and close button
     * visible with the failure text. The work is posted because the download thread and its
     * callbacks call this.
     */
    public void setDownloadState(final int state) {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                boolean showLayout = true, showButton = false, startInstall = false;
                boolean indeterminate = false;
                int stringId = R.string.state_unknown;

                switch (state) {
                    case -1:
                        // Hide layout
                        showLayout = false;
                        break;

                    case 0:
                        stringId = R.string.state_idle;
                        break;

                    case 1:
                        showButton = false;
                        indeterminate = true;
                        stringId = R.string.state_connecting;
                        break;

                    case 2:
                        showButton = false;
                        stringId = R.string.state_downloading;
                        break;

                    case 3:
                        showButton = true;
                        stringId = R.string.state_failed_download;
                        break;

                    case 4:
                        startInstall = true;
                        showLayout = false;
                        break;

                    default:
                        indeterminate = true;
                        break;
                }

                {
                    downloadLayout.setVisibility(showLayout ? View.VISIBLE : View.GONE);
                    downloadCloseButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
                    statusText.setText(stringId);
                    downloadProgressBar.setIndeterminate(indeterminate);

                    if (startInstall) {
                        // Install starts on the UI thread after the layout has been hidden.
                        installUpdate();
                    }
                }
            }
        });
    }

    protected void openEmptyPage() {
        loadPage("file:///android_asset/website/Empty.html", false);
    }

    private void setupAdvancedPanel() {
        findViewById(R.id.hideAdvanced).setOnClickListener(this);

        // Keys are radio ids and values are the panels they reveal, so adding a tab needs both a
        // radio and an entry here.
        contentViews = new HashMap<>();
        contentViews.put(R.id.radio_clear, (LinearLayout) findViewById(R.id.content_clear));
        contentViews.put(R.id.radio_server, (LinearLayout) findViewById(R.id.content_server));
        contentViews.put(R.id.radio_restart, (LinearLayout) findViewById(R.id.content_restart));
        contentViews.put(R.id.radio_update, (LinearLayout) findViewById(R.id.content_update));
        contentViews.put(R.id.radio_device_info, (LinearLayout) findViewById(R.id.content_device_info));
        advancedContent = findViewById(R.id.content_advanced);
        // The panel stays hidden until the settings button is tapped.
        advancedContent.setVisibility(View.GONE);

        radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        // Applies the initial tab from whichever radio the layout marks as checked.
        updateContentVisibility();
    }

    // Show device info
    private void showDeviceId() {
        ((TextView) findViewById(R.id.content_device_id)).setText(new SdCardPathStore().deviceId(this));
    }

    void updateContentVisibility() {
        // Each panel is visible only if its key equals the checked id; with nothing checked (-1)
        // every panel is hidden.
        for (int id : contentViews.keySet()) {
            contentViews.get(id).setVisibility(id == radioGroup.getCheckedRadioButtonId() ?
                    View.VISIBLE : View.GONE);
        }
    }

    private void setupAdvancedButtons() {
        // The export button stays hidden until the title is tapped ten times. The view tag holds
        // the tap count.
        findViewById(R.id.advancedExport).setVisibility(View.GONE);

        // Tapping the title ten times reveals the export button
        findViewById(R.id.advancedTitle).setTag(0);
        findViewById(R.id.advancedTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag starts at 0, so the tenth tap gives c=10 and reveals the button. Later
                // taps keep counting, and the button stays visible.
                int c = (int) v.getTag() + 1;
                if (c >= 10) {
                    findViewById(R.id.advancedExport).setVisibility(View.VISIBLE);
                }
                v.setTag(c);
            }
        });
        Button button = findViewById(R.id.advancedRestart);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.showToast("Restarting...", Toast.LENGTH_SHORT);
                restartService(true, true);
            }
        });

        findViewById(R.id.advancedExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.showToast("Exporting...", Toast.LENGTH_SHORT);
                // initWebView copies the database file to external storage on a worker thread and
                // reports the result with a toast.
                initWebView();
            }
        });
    }

    private void setupClearButtons() {
        Button advancedButton = findViewById(R.id.advancedClear);
        advancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation, then clears on a worker thread. The progress dialog and
                // toast are handled back on the UI thread through handler2.
                AlertDialog.Builder builder = new SizedAlertDialogBuilder(LoginWebActivity.this);
                builder.setTitle("");
                builder.setMessage(R.string.clear_warning);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog("", "Clearing...");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing runs off the UI thread because it may touch many files.
                                SessionDownloader.clearAllDownloads();
                                handler2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        app.showToast("Cleared Successfully", Toast.LENGTH_SHORT);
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

        Button sdcardCache = findViewById(R.id.sdcardCacheClear);
        sdcardCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new SizedAlertDialogBuilder(LoginWebActivity.this);
                builder.setTitle("");
                builder.setMessage(R.string.clear_sdcard_cache_warning);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog("", "Clearing...");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Same flow as the download clear, but for the SD card cache.
                                SdCardManager.clearAll();
                                handler2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        app.showToast("Cleared Successfully", Toast.LENGTH_SHORT);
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
     * Runs after each connection attempt (from onConnectionResult), so the listeners are
     * reattached and the fields reloaded from Utils each time.
     */
    private void setupServerSettings() {
        hostInput = findViewById(R.id.mTVSettingHost);
        portInput = findViewById(R.id.mTVSettingPort);
        cloudAddressSpinner = findViewById(R.id.cloudAddressSpinner);

        ipInputRadio = findViewById(R.id.ipModelInput);
        ipSelectRadio = findViewById(R.id.ipModelSelect);

        Button advancedSave = findViewById(R.id.advancedServerSave);
        advancedSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveServerSettings();
            }
        });

        // The four spinner positions 0 to 3 match the cases in fillDefaultHost.
        String[] data = {"Sample Cloud US", "Sample Cloud China", "Sample Cloud Europe", "Sample Cloud Africa"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.my_spinner, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cloudAddressSpinner.setAdapter(adapter);
        cloudAddressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a spinner entry overwrites the host only in preset mode, so typed values
                // survive in manual mode.
                if (ipSelectRadio.isChecked()) {
                    fillDefaultHost(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (ipSelectRadio.isChecked()) {
                    fillDefaultHost(0);
                }
            }
        });

        String host = Utils.getServerHost();
        String port = Utils.getServerPort();
        int ipModel = Utils.getServerModel();
        int ipSelected = Utils.getServerSelect();
        // The radio state is restored before the radio listeners below are attached, so the
        // restore doesn't call fillDefaultHost through them.
        selectIpModel(ipModel);
        cloudAddressSpinner.setSelection(ipSelected);

        ipSelectRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectIpModel(0);
                    fillDefaultHost(cloudAddressSpinner.getSelectedItemPosition());
                }
            }
        });

        ipInputRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectIpModel(1);
                }
            }
        });

        // The saved host and port are written after all listeners are set up.
        hostInput.setText(host);
        portInput.setText(port);
    }

    private void setupUpdateSection() {
        currentVersionText = findViewById(R.id.advancedUpdateCurVersion);
        checkUpdateButton = findViewById(R.id.advancedUpdateBtnCheck);
        // Hidden until pingServer gets a "true" reply.
        checkUpdateButton.setVisibility(View.GONE);
        checkUpdateButton.setOnClickListener(this);
        newVersionText = findViewById(R.id.advancedUpdateNewVersion);
        updateButton = findViewById(R.id.advancedUpdateBtnUpdate);
        updateButton.setOnClickListener(this);

        // Get current version name
        String currentVersionName = "";
        // If the lookup fails, the version name stays empty.
        try {
            currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }

        currentVersionText.setText("Current Version : V " + currentVersionName);
        newVersionText.setVisibility(View.GONE);
        newVersionText.setText("");
        updateButton.setVisibility(View.GONE);
    }

    void pingServer() {
        // Clears any previous update result and tags before each ping.
        if (checkUpdateButton != null) {
            checkUpdateButton.setVisibility(View.GONE);
            newVersionText.setText("");
            newVersionText.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            updateButton.setTag(null);
            newVersionText.setTag(null);
        }
        String url = Utils.getServerUrl() + "/api/app/ping";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(CustomSSLSocketFactory.getSocketFactory());
        // Zero retries, so one failed request goes straight to onFailure.
        client.setMaxRetriesAndTimeout(0, 0);
        client.get(Utils.appContext, url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                boolean hasException = false;
                // A 302 whose body is "true" (any case) also counts as reachable; on success, only
                // status 200 with body "true" does. For example, 200 with "TRUE" shows the check
                // button.
                if (statusCode == 302) {
                    hasException = "true".equalsIgnoreCase(new String(responseBody));
                }

                if (hasException) {
                    showCheckUpdateButton();
                } else {
                    onServerUnreachable();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean loggedIn = false;
                if (statusCode == 200) {
                    loggedIn = "true".equalsIgnoreCase(new String(responseBody));
                }

                if (loggedIn) {
                    showCheckUpdateButton();
                } else {
                    onServerUnreachable();
                }
            }
        });
    }

    /**
     * Posted because the HTTP callbacks may call it from off the UI thread.
     */
    void showCheckUpdateButton() {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                if (checkUpdateButton != null) {
                    checkUpdateButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    void onServerUnreachable() {
        // Do nothing
    }

    void saveServerSettings() {
        app.showToast("Saving...", Toast.LENGTH_SHORT);
        String host = hostInput.getText().toString();
        String port = portInput.getText().toString();
        int ipModel = ipSelectRadio.isChecked() ? 0 : 1;
        boolean success;
        try {
            new URI(String.format("http://%1$s:%2$s", host, String.valueOf(port)));
            success = true;
        } catch (Exception ex) {
            success = false;
        }
        if (success) {
            // Once saved, the service restarts and the login page reloads, so the new address
            // takes effect.
            saveSettings(host, port, ipModel, cloudAddressSpinner.getSelectedItemPosition());
            restartService(true, true);
            app.showToast("Save Success", Toast.LENGTH_SHORT);
        } else {
            hostInput.requestFocus();
            AlertDialog.Builder builder = new SizedAlertDialogBuilder(LoginWebActivity.this);
            builder.setTitle("Warning");
            builder.setMessage("Please enter a valid address and try again.");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * 1 means manual entry: host and port are enabled and the spinner is disabled. Any other value
     * gives the reverse.
     */
    void setServerInputsEnabled(int i) {
        if (i == 1) {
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
     * Blanks the page, shows the device id, then contacts the local server. Both outcomes continue
     * in onConnectionResult.
     */
    void startConnection() {
        openEmptyPage();
        showDeviceId();
        connectToServer();
    }

    /**
     * The wake lock is released before the installer opens. In SD tree mode the URI comes from
     * DownloadFiles; on Android N and later a FileProvider content URI with read permission is
     * used, because file URIs can't be shared with other apps there; older versions use a plain
     * file URI.
     */
    void installUpdate() {
        releaseWakeLock();

        File apkFile = getUpdateApkFile();
        if (apkFile != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri data;
            if (Utils.isSdCardTreeMode()) {
                data = DownloadFiles.getOrCreateDownload(this, apkFile.getPath(), SdCardPathStore.getExternalPath(), true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * Only one progress dialog is tracked. If show throws, the exception is swallowed and no
     * dialog appears.
     */
    public void showProgressDialog(String title, String msg) {
        dismissProgressDialog();
        try {
            progressDialog3 = ProgressDialog.show(this, title, msg, true, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismisses the tracked dialog if one was created; errors from dismissing are ignored.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog3 != null) {
                progressDialog3.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the field only after a successful dismiss, so showNetworkUnavailableDialog can build
     * a new one.
     */
    public void dismissNetworkDialog() {
        if (networkDialog != null) {
            try {
                networkDialog.dismiss();
                networkDialog = null;
            } catch (Exception ignored) {
            }
        }
    }

    void dismissPermissionDialog() {
        try {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }
        } catch (Exception e) {
        }
    }

    void dismissHostChangedDialog() {
        if (hostChangedDialog != null) {
            try {
                hostChangedDialog.dismiss();
                hostChangedDialog = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * restart=true forces a stop and start even when the service is running. launchLogin=true
     * blanks the page first and calls proceedToLogin at the end; that call loads the QR page only
     * if both gates are open. The config, network interfaces and IP are refreshed before any
     * restart.
     */
    public void restartService(boolean restart, final boolean launchLogin) {

        if (launchLogin) {
            openEmptyPage();
        }

        // Cleared here so the QR page waits for this restart to report success.
        serviceStarted = false;

        Utils.applyConfig(Utils.appContext, false, 0,
                "com.vallevel.standard.service", "com.vallevel.standard.service", "SampleService");

        // Load network interfaces
        Utils.loadNetworkInterfaces(getApplicationContext());

        // Get IP address
        Utils.refreshIpAddress(Utils.appContext);

        // Without a local IP the error page is shown, but the restart still goes on.
        if (Utils.getLocalIp() == null) {
            onWebError();
        }

        if (HttpService.initialized) { // If the service has started, restart it.

            if (httpService == null) {
                httpService = new HttpService();
            }

            httpService.onDestroy();
            httpService.onStart(null, 0);
            Utils.onServiceStarted(this);

        } else if (restart || !Utils.isServiceRunning(Utils.appContext,
                HttpService.class.getName().toString())) {
            if (serviceIntent == null) {
                serviceIntent = new Intent(this, HttpService.class);
            }

            try {
                // Stopping first makes the started service begin fresh with the config just
                // applied.
                stopService(serviceIntent);
                startService(serviceIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Already running and no restart was asked for, so the service is marked started
            // directly.
            serviceStarted = true;
        }
        if (launchLogin) {
            proceedToLogin();
        }
    }

    /**
     * On a worker thread, copies the database file to the external storage root as
     * SampleService.db. A missing source or any copy exception reports failure in the toast.
     */
    public void initWebView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sync;
                String filePath = "/data/data/" + getPackageName() + "/databases/test3.db";
                File file = new File(filePath);
                sync = false;
                if (file.exists()) {
                    try {
                        FileExporter.copyToFile(new FileInputStream(file), Environment.getExternalStorageDirectory() +
                                File.separator + "SampleService.db");
                        sync = true;
                    } catch (Exception ignored) {
                    }
                }

                final boolean finalSync = sync;
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        app.showToast(finalSync ? "Exported successfully" : "Exported failed", Toast.LENGTH_SHORT);
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the four values to the shared preferences file with a synchronous commit, then
     * mirrors them into Utils so this process sees them without rereading.
     */
    public void saveSettings(String host, String port, int ipModel, int cloudModel) {
        SharedPreferences.Editor e = getApplicationContext().getSharedPreferences("ServiceSystemSetting",
                Context.MODE_MULTI_PROCESS).edit();
        e.putString("ServiceSystemSetting_Host", host);
        e.putString("ServiceSystemSetting_Port", port);
        e.putInt("ServiceSystemSetting_Model", ipModel);
        e.putInt("ServiceSystemSetting_Select", cloudModel);
        e.commit();

        Utils.setServerHost(host);
        Utils.setServerPort(port);
        Utils.setServerModel(ipModel);
        Utils.setServerSelect(cloudModel);
    }

    /**
     * Any value other than 1 selects preset mode. Both radios are set explicitly, then the inputs
     * are enabled to match.
     */
    void selectIpModel(int i) {
        if (i != 1) {
            ipSelectRadio.setChecked(true);
            ipInputRadio.setChecked(false);
        } else {
            ipSelectRadio.setChecked(false);
            ipInputRadio.setChecked(true);
        }
        setServerInputsEnabled(i);
    }

    /**
     * The server's version name is stored in newVersionText's tag, which gives the APK file name,
     * and the download URL in updateButton's tag. A failed check passes -1, and an installed code
     * of 0 or more is never below -1, so "No New Version" is shown.
     */
    void showVersionCheckResult(final int versionCode, final String versionName, final String versionTag) {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();

                // Get current version
                int currentVersionCode = 0;
                try {
                    currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (Exception ex) {
                }

                // For example, installed code 12 and server code 13 show the new version and the
                // update button; 13 against 13 shows "No New Version".
                if (currentVersionCode < versionCode) {
                    newVersionText.setText("New Version : V " + versionName);
                    newVersionText.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.VISIBLE);
                    newVersionText.setTag(versionName);
                    updateButton.setTag(versionTag);
                } else {
                    newVersionText.setText("No New Version");
                    newVersionText.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Clears the previous result and tags, then fetches the version. A parse error, or missing
     * data that throws, falls back to (-1, "", "").
     */
    void checkForUpdate() {
        showProgressDialog("", "Waiting...");
        newVersionText.setText("");
        newVersionText.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        updateButton.setTag(null);
        newVersionText.setTag(null);

        String url = Utils.getServerUrl() + "/api/profile/AndroidServiceVersion";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(CustomSSLSocketFactory.getSocketFactory());
        client.setMaxRetriesAndTimeout(0, 0);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody);
                    GsonBuilder builder = new GsonBuilder();
                    // Only fields marked with @Expose in VersionResponse are read from the JSON.
                    builder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = builder.create();
                    VersionResponse res = gson.fromJson(json, VersionResponse.class);
                    showVersionCheckResult(res.getData().getVersionCode(), res.getData().getVersionName(),
                            res.getData().getDownloadUrl());
                } catch (Exception ex) {
                    showVersionCheckResult(-1, "", "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showVersionCheckResult(-1, "", "");
            }
        });
    }

    void initDownloadViews() {
        downloadLayout = findViewById(R.id.downloadMain);
        downloadProgressBar = findViewById(R.id.progressBar);
        averageSpeedText = findViewById(R.id.progressAverageSpeed);
        timeRemainingText = findViewById(R.id.progressTimeRemaining);
        percentageText = findViewById(R.id.progressAsPercentage);
        fractionText = findViewById(R.id.progressAsFraction);

        statusText = findViewById(R.id.statusText);
        downloadCloseButton = findViewById(R.id.downloadClose);
        downloadCloseButton.setOnClickListener(this);

        // The download panel starts hidden. The call is posted, so it takes effect after onCreate
        // returns.
        setDownloadState(-1);
    }

    void startUpdateDownload() {
        String versionTag = getUpdateTag();
        downloadUpdate(versionTag);
    }

    /**
     * Returns the download URL only while the update button is visible and tagged; otherwise it
     * returns an empty string.
     */
    String getUpdateTag() {
        if (updateButton.getVisibility() == View.VISIBLE && updateButton.getTag() != null) {
            return updateButton.getTag().toString();
        }
        return "";
    }

    /**
     * The name comes from the version-name tag. For example, tag "2.1.0" gives download root +
     * "/Sample_Service_(2.1.0).apk". Without a checked version the result is null.
     */
    File getUpdateApkFile() {
        return newVersionText.getTag() != null
                ? new File(Utils.getDownloadRoot() + "/Sample_Service_(" + newVersionText.getTag().toString() + ").apk")
                : null;
    }

    /**
     * The wake lock is taken before the worker thread starts; downloadApkFile or installUpdate
     * releases it.
     */
    void downloadUpdate(final String versionTag) {
        acquireWakeLock();
        setDownloadState(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApkFile(versionTag);
            }
        }).start();
    }

    void releaseWakeLock() {
        try {
            if (wakeLock2 != null) {
                wakeLock2.release();
                wakeLock2 = null;
            }
        } catch (Exception ex) {
        }
    }

    void acquireWakeLock() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Keeps the screen bright during the download, and ON_AFTER_RELEASE lets it stay on
            // briefly after release.
            wakeLock2 = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE,
                    "SampleService:DownloadApk");
            wakeLock2.acquire();
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the worker thread from downloadUpdate. States move 1 (connecting), then 2 on start,
     * then 4 on success or 3 on failure.
     */
    public void downloadApkFile(String versionTag) {
        setDownloadState(1);
        File apkFile = getUpdateApkFile();

        if (apkFile == null) {
            releaseWakeLock();
            setDownloadState(0);
            return;
        }

        // Any old file of the same name is deleted so the new download starts empty; otherwise the
        // parent directory is created if missing.
        if (apkFile.exists()) {
            apkFile.delete();
        } else {
            if (!apkFile.getParentFile().exists()) {
                apkFile.getParentFile().mkdirs();
            }
        }

        // Resets the throttle, so the first progress update comes only after more than one second.
        lastProgressTime = System.currentTimeMillis();

        class ApkDownloadResponseHandler extends FileDownloadResponseHandler {
            final long startTime;

            ApkDownloadResponseHandler(File file) {
                super(file);
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onStart() {
                setDownloadState(2);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Speed is in bytes per millisecond, so the remaining time is in milliseconds. For
                // example, 500000 bytes after 1000 ms is 500 B/ms; with a total of 2000000,
                // (2000000-500000)/500 = 3000 ms.
                float averageSpeed = ((float) bytesWritten)
                        / (System.currentTimeMillis() - startTime);
                long time = System.currentTimeMillis();

                // At most one UI update per second, which keeps handler2 from filling with
                // progress posts.
                if (time - lastProgressTime > 1000) {
                    updateDownloadProgress(new DownloadProgressInfo(totalSize, bytesWritten,
                            (long) ((totalSize - bytesWritten) / averageSpeed),
                            averageSpeed));
                    lastProgressTime = time;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                // State 4 hides the panel and starts installUpdate on the UI thread.
                setDownloadState(4);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
                releaseWakeLock();
                setDownloadState(3);
            }
        }

        new HttpDownloader(this).download(versionTag, apkFile, true, new ApkDownloadResponseHandler(apkFile));
    }

    void updateDownloadProgress(final DownloadProgressInfo progressInfo) {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                showDownloadInfo(progressInfo);
                // Percentage rounded down, for example 750 of 1000 bytes gives 75.
                downloadProgressBar.setProgress((int) Math.floor(progressInfo.currentBytes * 1.0 / progressInfo.totalBytes * 100.0));
            }
        });
    }

    void showDownloadInfo(DownloadProgressInfo progressInfo) {
        averageSpeedText.setText(getString(R.string.kilobytes_per_second,
                DownloadProgressInfo.formatSpeed(progressInfo.averageSpeed)));
        timeRemainingText.setText(getString(R.string.time_remaining,
                DownloadProgressInfo.formatTimeRemaining(progressInfo.timeRemaining)));
        // Multiplying by 100 before dividing keeps the integer percentage: 333 of 1000 gives
        // 33300/1000 = 33.
        percentageText.setText(Long.toString(progressInfo.currentBytes * 100L / progressInfo.totalBytes) + "%");
        fractionText.setText(DownloadProgressInfo.formatProgress(progressInfo.currentBytes, progressInfo.totalBytes));
    }


    // Connect to server
    void connectToServer() {
        // Calls the local server's connect endpoint over plain HTTP at the local IP and port.
        showProgressDialog("", "Starting...");
        String url = String.format("http://%1$s:%2$s/api/client/connect", Utils.getLocalIp(),
                Utils.getLocalPort());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(CustomSSLSocketFactory.getSocketFactory());
        client.setMaxRetriesAndTimeout(0, 0);
        client.get(Utils.appContext, url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgressDialog();
                onConnectionResult(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgressDialog();
                onConnectionResult(false);
            }
        });
    }

    /**
     * A failed connect forces a restart (restart = !success); a successful one restarts only if
     * the service isn't running. Files, server settings and ping follow. For example, an
     * unreachable endpoint leads to restartService(true, true).
     */
    void onConnectionResult(final boolean success) {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                restartService(!success, true);
                copyFilesIfNeeded();
                setupServerSettings();
                pingServer();
            }
        });
    }

    /**
     * The copy runs on a worker thread when sources need renaming or the website isn't copied yet.
     * Success sets the gate and calls proceedToLogin from that thread, which is fine because
     * launchLoginWithQr posts its UI work. Failure leaves the gate false. The progress dialog is
     * dismissed in both cases.
     */
    private void copyFilesIfNeeded() {
        filesCopied = false;
        final boolean copyFiles = Utils.needsSourceRename();
        final boolean copyPlugins = !Utils.isWebSiteCopied(this);
        if (copyFiles || copyPlugins) {
            showProgressDialog("", "Copying Files...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (copyFiles) {
                            Utils.renameSource();
                        }
                        if (copyPlugins) {
                            Utils.copyWebSite(LoginWebActivity.this);
                        }
                        filesCopied = true;
                        proceedToLogin();
                    } catch (Exception ex) {
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                app.showToast("Copy files failed", Toast.LENGTH_SHORT);
                                filesCopied = false;
                            }
                        });
                    }
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }
            }).start();
        } else {
            filesCopied = true;
            proceedToLogin();
        }
    }

    /**
     * update=false relaunches this activity with the QR URL before loading it.
     */
    void proceedToLogin() {
        launchLoginWithQr(false);
    }

    /**
     * Synchronized so concurrent calls don't race on hostChangedDialog. The dialog is shown only
     * on a zoom-enabled ZoomSupport current activity; otherwise, or if building it throws, the
     * callback runs at once. Cancel drops the callback.
     */
    synchronized void confirmHostChange(String serverAddress, final ProceedCallback c) {
        if (serverAddress == null) {
            serverAddress = "";
        }
        if (app.currentActivity != null && app.currentActivity instanceof ZoomSupport
                && ((ZoomSupport) app.currentActivity).isZoomEnabled()) {
            if (hostChangedDialog != null) {
                try {
                    hostChangedDialog.dismiss();
                    hostChangedDialog = null;
                } catch (Exception ignored) {
                }
            }
            try {
                String ip = Utils.getLocalIp();
                if (ip == null) {
                    ip = "";
                }
                String network = "";
                final Utils.NetworkInfo currentNetworkInfo = Utils.getCurrentNetwork(this);
                if (currentNetworkInfo != null) {
                    // The description is cleared before toString, so it is left out of the network
                    // text in the message.
                    currentNetworkInfo.setDescription("");
                    network = currentNetworkInfo.toString() + "(" + currentNetworkInfo.getAddress() + ")";
                }
                String message = "The connection status of Sample Classroom has changed, please login again!";
                if (!network.equals("")) {
                    message += "\nNetwork : " + network;
                }
                // The old host comes from the broadcast and the new host is the current local IP.
                message += "\nOld Host : " + serverAddress;
                message += "\nNew Host : " + ip;

                AlertDialog.Builder builder = new SizedAlertDialogBuilder(app.currentActivity);
                builder.setTitle("Warning");
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        hostChangedDialog = null;
                    }
                });
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        hostChangedDialog = null;
                        c.proceed();
                    }
                });
                hostChangedDialog = builder.show();
                return;
            } catch (Exception ignored) {
            }
        }
        c.proceed();
    }

    /**
     * Positions 1 to 3 pick the regional hosts; 0 and any other value pick the default host. The
     * port is always reset to 80.
     */
    void fillDefaultHost(int selected) {
        switch (selected) {
            case 1: {
                hostInput.setText("cn.cloud.example");
                break;
            }
            case 2: {
                hostInput.setText("eu.cloud.example");
                break;
            }
            case 3: {
                hostInput.setText("africa.cloud.example");
                break;
            }
            default: {
                hostInput.setText("us.cloud.example");
                break;
            }
        }
        portInput.setText("80");
    }

    /**
     * Does nothing until both files are copied and the service has started. The URL is the local
     * IP and port plus /LoginWithQR. With update=false it also starts this activity with
     * SINGLE_TOP and CLEAR_TOP, which brings an existing instance to the top rather than stacking
     * a new one.
     */
    void launchLoginWithQr(boolean update) {
        if (filesCopied && serviceStarted) {
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    String address = Utils.getLocalIp();
                    String port = String.valueOf(Utils.getLocalPort());
                    String url = String.format("http://%1$s:%2$s/LoginWithQR",
                            address, port);
                    if (!update) {
                        Intent intent = new Intent(LoginWebActivity.this, LoginWebActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("url", url);
                        intent.putExtra("host", address);
                        intent.putExtra("port", port);
                        startActivity(intent);
                    }
                    loadPage(url, true);
                }
            });
        }
    }

    /**
     * Builds a dialog only when none is showing, on the current activity or on this one. "Setting"
     * opens the tethering settings screen through an explicit component, and a failure to open it
     * is ignored.
     */
    public void showNetworkUnavailableDialog() {
        if (networkDialog == null || !networkDialog.isShowing()) {
            dismissNetworkDialog();
            try {
                Context context = app.currentActivity == null ? LoginWebActivity.this : app.currentActivity;
                AlertDialog.Builder builder = new SizedAlertDialogBuilder(context);
                builder.setTitle("Warning");
                builder.setCancelable(false);
                builder.setMessage("The network (WiFi, ETHERNET, etc.) is not available.\n"
                        + "Do you want to turn on portable Wi-Fi hotspot?");
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                networkDialog = null;
                            }
                        });
                builder.setPositiveButton("Setting",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    Intent localIntent = new Intent();
                                    localIntent
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    localIntent
                                            .setComponent(new ComponentName(
                                                    "com.android.settings",
                                                    "com.android.settings.Settings$TetherSettingsActivity"));
                                    startActivity(localIntent);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                networkDialog = builder.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The continuation that runs after the host-change dialog's Ok, or at once when no dialog is
     * shown.
     */
    interface ProceedCallback {
        void proceed();
    }
}
