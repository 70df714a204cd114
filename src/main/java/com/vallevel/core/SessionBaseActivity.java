/*
 * Base screen for a session view. It fixes the orientation from launch extras and inflates a
 * portrait or landscape layout. Once views exist, it copies the user, session state, cookies and
 * server addresses from the EQLApplication instance into protected fields for subclasses.
 * SessionBaseActivity_ fills the other session extras before this onCreate and calls startActivity
 * when content is set. So every field is ready before getBaseHelper().afterViews() runs.
 */
package com.vallevel.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.ServerSettings;
import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;
import com.vallevel.domain.UserInfo;
import com.vallevel.standard.activity.sdk.R;
import com.loopj.android.http.PersistentCookieStore;

import org.androidannotations.api.builder.ActivityIntentBuilder;

public class SessionBaseActivity extends BaseActivity implements CookieStoreProvider {

    protected boolean sessionFlag;
    protected boolean sessionFlagTwo = false;

    protected SchoolSettings sessionConfig;
    protected SessionExtend sessionExtend;
    protected SessionAnim sessionAnim;
    protected String sessionId;
    protected String sessionType;
    protected String sessionToken;
    protected ServerSettings sessionInfo;
    protected ColorPalette sessionUser;
    protected int goBackType;
    protected String sessionTitle, courseBookLogoUrl;
    protected boolean offlineSession;
    protected boolean allowEditAfterSubmit;
    protected String clientShowResult;
    protected boolean isPortrait;
    protected UserInfo currentUser;
    protected int screenRatio;

    private PersistentCookieStore cookieStore;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // getExtras() must be non-null, since launching without extras throws here; inside the
        // bundle, missing keys default to false and 0.
        isPortrait = getIntent().getExtras().getBoolean("mSessionIsPortrait", false);
        screenRatio = getIntent().getExtras().getInt("screenRatio");
        setRequestedOrientation(isPortrait ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);

        // isPortrait has to be read above this call, because getContentLayoutId picks the layout
        // from it.
        int layoutId = getContentLayoutId();
        setContentView(layoutId);
    }

    /**
     * Registers this activity with the application; SessionBaseActivity_ calls it during its init.
     */
    protected void AddActivity() {
        EQLApplication.getInstance().addActivity(this);
    }

    /**
     * Reloads from the application on each call instead of returning the cached field.
     */
    @Override
    public PersistentCookieStore getCookieStore() {
        return loadCookieStore();
    }

    /**
     * Runs after the content view is set, so afterViews sees both the views and these fields. The
     * "offline" settings take the API URL, host and default port. The other settings take the base
     * URL, host and port for this context.
     */
    @Override
    protected void startActivity() {
        cookieStore = EQLApplication.getInstance().getCookieStore();
        currentUser = EQLApplication.getInstance().getUserData();
        sessionConfig = EQLApplication.getInstance().getSessionState();
        sessionFlag = EQLApplication.getInstance().isSessionValid();
        sessionUser = EQLApplication.getInstance().getDomainCache();
        sessionToken = EQLApplication.getInstance().getSessionToken();
        sessionInfo = new ServerSettings();

        sessionInfo.setSystemSettingOfflinePath(EQLApplication.getInstance().getApiUrl());
        sessionInfo.setSystemSettingOfflinePathSimple(EQLApplication.getInstance().getApiHostWithPort());
        sessionInfo.setSystemSettingOfflineHost(EQLApplication.getInstance().getApiHost());
        sessionInfo.setSystemSettingOfflinePort(EQLApplication.getInstance().getDefaultPort());

        sessionInfo.setSystemSettingPath(EQLApplication.getInstance().getBaseUrl(this));
        sessionInfo.setSystemSettingPathSimple(EQLApplication.getInstance().getHostWithPort(this));

        sessionInfo.setSystemSettingHost(EQLApplication.getInstance().getActiveHost(this));
        sessionInfo.setSystemSettingPort(EQLApplication.getInstance().getPort());

        // The cast requires the application object to be an EQLApplication.
        sessionFlagTwo = ((EQLApplication)getApplicationContext()).isCanDownloadFromWeb();
        getBaseHelper().afterViews();
    }

    /**
     * Retrieve the Cookie store.
     */
    protected PersistentCookieStore loadCookieStore() {
        cookieStore = EQLApplication.getInstance().getCookieStore();
        return cookieStore;
    }

    protected int getContentLayoutId() {
        // Landscape unless isPortrait is true, so a launch without the extra gets the horizontal
        // layout.
        if(!isPortrait) {
            return R.layout.activity_session_content_horizontal_v4;
        }
        return R.layout.activity_session_content_portrait_v3;

    }

    /**
     * Starts the application's main screen with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
     * above an existing instance of it in the task.
     */
    protected void startClearTask() {
        ActivityIntentBuilder intent = ((EQLApplication)getApplication()).getMainIntentBuilder(this);
        intent.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.start();
    }

    /**
     * Empty hooks that subclasses may override; the defaults do nothing, and isSpecialMode reports
     * false.
     */
    protected void onPrepare() {}

    protected boolean isSpecialMode() {
        return false;
    }

    protected void onSessionReady() {}
}
