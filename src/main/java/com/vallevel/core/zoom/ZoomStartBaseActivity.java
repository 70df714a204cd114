/*
 * Abstract launcher activity that applies the app language to its context and then runs a start
 * step, optionally behind a permission request. onCreate calls initViewsBeforePermission first. If
 * the application reports the feature as enabled, it requests the contact read and write
 * permissions and continues through onStartAfterPermissions or onPermissionDenied. Otherwise it
 * starts at once.
 */
package com.vallevel.core.zoom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.vallevel.core.EQLApplication;
import com.vallevel.core.LanguageHelper;
import com.vallevel.standard.service.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ZoomStartBaseActivity extends Activity {

    protected abstract void onStartAfterPermissions();

    protected abstract void initViewsBeforePermission();

    protected abstract void onPermissionDenied();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper.attachBaseContext(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageHelper.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewsBeforePermission();
        // The cast requires the application object to be an EQLApplication.
        boolean featureEnabled=((EQLApplication)getApplicationContext()).isFeatureEnabled();
        if(featureEnabled) {
            List<String> premisions = new ArrayList<>();
            premisions.add(Manifest.permission.READ_CONTACTS);
            premisions.add(Manifest.permission.WRITE_CONTACTS);
            // Start or denial is left to these callbacks, so subclasses must not assume
            // onStartAfterPermissions has run when onCreate returns.
            PermissionUtils.Start(this, premisions, new PermissionUtils.PermissionListener() {
                @Override
                public void Failed() {
                    onPermissionDenied();
                }

                @Override
                public void Success() {
                    onStartAfterPermissions();
                }
            });
        }else{
            onStartAfterPermissions();
        }
    }
}
