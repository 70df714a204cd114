package com.vallevel.api;

import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.google.gson.GsonBuilder;
import com.vallevel.api.callback.CommCallBack;
import com.vallevel.api.domain.AndroidVersionV2;
import com.vallevel.core.ApkUpdater;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.standard.activity.sdk.R;

/**
 * Base of the login screens. Once the views are bound, onCreateImpl builds the screen. Each resume
 * first checks the app version profile (when canCheckVersion) in the background; a newer
 * published version is offered for download, otherwise goWhenCheckVersionSuccess runs goImpl, the
 * screen's automatic login, when the credentials are remembered.
 */
public abstract class StartBaseActivity extends StartServiceBaseActivity {

    private BroadcastHelper broadcastHelper;

    protected abstract void onCreateImpl();

    protected abstract void goImpl();

    protected boolean canCheckVersion() {
        return true;
    }

    protected boolean canResume() {
        return true;
    }

    /**
     * Called by the generated subclass before super.onCreate.
     */
    protected void BaseInject() {
        EQLApplication.getInstance().addActivity(this);
    }

    @Override
    public void InitImpl() {
        onCreateImpl();
    }

    @Override
    protected void serviceGoImpl() {
        goWhenCheckVersionSuccess();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!canResume()) {
            return;
        }
        if (canCheckVersion() && EQLApplication.getInstance().isAllowCheckVersion()) {
            goWaitCheckVersion();
        } else {
            goWhenCheckVersionSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        if (broadcastHelper != null) {
            broadcastHelper.unregisterAppConfig();
        }
        super.onDestroy();
    }

    protected BroadcastHelper getBroadcastHelper() {
        if (broadcastHelper == null) {
            broadcastHelper = new BroadcastHelper(this);
        }
        return broadcastHelper;
    }

    /**
     * Fetches the version profile; the generated subclass runs this off the UI thread.
     */
    protected void goWaitCheckVersion() {
        LoginHelper.GetSchoolConfig(new CommCallBack<String>() {
            @Override
            public void onSuccess(int statusCode, String value) {
                AndroidVersionV2 version = null;
                try {
                    version = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(value, AndroidVersionV2.class);
                } catch (Exception ignored) {
                }
                if (version != null && version.getData() != null) {
                    checkVersion(version);
                } else {
                    goWhenCheckVersionSuccess();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                goWhenCheckVersionSuccess();
            }
        }, EQLApplication.getInstance().getAndroidVersionProfile(), this);
    }

    /**
     * A published version newer than the installed one is offered; declining goes on as if the
     * app were up to date.
     */
    protected void checkVersion(final AndroidVersionV2 androidVersion) {
        final AndroidVersionV2.Data data = androidVersion.getData();
        if (isFinishing() || data.getVersionCode() <= installedVersionCode() || data.getDownloadUrl() == null) {
            goWhenCheckVersionSuccess();
            return;
        }
        getBaseHelper().showConfirmDialog(getString(R.string.dialog_prompt), data.getVersionName(),
                getString(R.string.operation_ok), getString(R.string.operation_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ApkUpdater(StartBaseActivity.this).startDownload(data.getDownloadUrl(), data.getVersionName());
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goWhenCheckVersionSuccess();
                    }
                });
    }

    /**
     * Logs in at once only when the last login was remembered.
     */
    protected void goWhenCheckVersionSuccess() {
        EQLApplication app = EQLApplication.getInstance();
        if (!isFinishing() && app.isRemember() && app.getUserName() != null && !app.getUserName().isEmpty()) {
            goImpl();
        }
    }

    private int installedVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
