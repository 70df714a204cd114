/*
 * Runs the v3 login landing screen: buttons lead to settings, user login, session-code login and
 * an About Us web page whose URL comes from a common-config request. Results chain through request
 * codes: settings (1) reloads config, user login (11) and session-code login (12) open the hotspot
 * settings with codes 21 and 22, and a successful 21 or 22 refreshes the session key and opens the
 * matching login screen again. The commonConfig field and the About Us visibility are shared
 * between loadCommonConfig, its callback and the configuration-change path, which reuses a loaded
 * config when stateHolder is set. onResume clears the application's session, user data and session
 * state each time the screen resumes.
 */
package com.vallevel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallevel.api.LoginHelper;
import com.vallevel.api.StartBaseActivity;
import com.vallevel.api.callback.CommCallBack;
import com.vallevel.api.domain.CommonConfig;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.core.broadcast.ResultCallback;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.UserInfo;
import com.vallevel.standard.activity.sdk.R;

public class LoginActivity_v3 extends StartBaseActivity {
    /**
     * View fields are never assigned in this class and must be bound before onCreateImpl,
     * updateButtonAlpha or loadCommonConfig use them.
     */
    protected Button settingButton;
    protected Button userLoginButton;
    protected Button sessionCodeButton;
    protected TextView signInText;
    protected TextView aboutUsText;
    protected View aboutUsButton;
    /**
     * Null until a configuration change; its presence alone tells onCreateImpl to reuse
     * commonConfig instead of requesting it again.
     */
    protected LoginViewState stateHolder;
    /**
     * Latest common config; null while a request is in flight and after a failed one, since
     * loadCommonConfig clears it first.
     */
    protected CommonConfig commonConfig;
    BroadcastHelper broadcastHelper;

    /**
     * Empty marker type; only whether an instance exists matters.
     */
    private static class LoginViewState {
    }

    /**
     * Created once and reused, so registration in onCreate and unregistration in onDestroy act on
     * the same helper.
     */
    protected BroadcastHelper getBroadcastHelper() {
        if (broadcastHelper == null) {
            broadcastHelper = new BroadcastHelper(this);
        }
        return broadcastHelper;
    }

    // 21 / 22: hotspot settings confirmed after the user login / session code login
    protected void goToLoginPage(int requestCode) {
        // Dismisses any progress first; for 21 the user login opens with auto-login off and result
        // code 11, for 22 the session-code login opens with 12, and any other code only dismisses
        // the progress. Both result codes lead back into onActivityResult.
        getBaseHelper().dismissProgress();
        if (requestCode == 21) {
            LoginByUserActivity_v3_.intent(this)
                    .extra("needAutoLogin", false)
                    .startForResult(11);
        } else if (requestCode == 22) {
            LoginBySessionCodeActivity_v3_.intent(this)
                    .startForResult(12);
        }

    }

    protected void updateAboutUsVisibility(boolean commonConfigLoaded) {
        // All five conditions must hold: a loaded config whose URL is "" still hides the button,
        // and commonConfigLoaded false hides it even when a config object is set.
        boolean hotspotShown =
                (!EQLApplication.getInstance().isAboutUsHidden() &&
                        commonConfigLoaded &&
                        commonConfig != null &&
                        commonConfig.getAboutUsUrl() != null &&
                        !commonConfig.getAboutUsUrl().equals("")
                );
        // Any exception here is swallowed, which includes aboutUsButton still being null when a
        // config callback arrives.
        try {
            aboutUsButton.setVisibility(hotspotShown ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    void openSettingHotspot(int requestCode) {
        boolean needSetting;
        // Port "8886" applies the default hotspot and tells the settings screen no setting is
        // needed; any other port applies the fallback hotspot and asks for setting. requestCode
        // (21 or 22 from onActivityResult) is passed through for matching the result.
        String schoolId = EQLApplication.getInstance().getPort();
        if (schoolId.equals("8886")) {
            needSetting = false;
            SettingHotspotActivity.applyDefaultHotspot(this);
        } else {
            needSetting = true;
            SettingHotspotActivity.applyFallbackHotspot(this);
        }
        SettingHotspotActivity_.intent(this)
                .extra("mNeedSetting", needSetting)
                .startForResult(requestCode);
    }

    protected void startUserLogin(boolean cancelAutoLoginTask) {
        // With true the progress is dismissed and the login screen is asked to auto-login; with
        // false the progress is left alone and auto-login is off.
        if (cancelAutoLoginTask) {
            getBaseHelper().dismissProgress();
        }
        LoginByUserActivity_v3_.intent(this)
                .extra("needAutoLogin", cancelAutoLoginTask)
                .startForResult(11);
    }

    @Override
    protected boolean canResume() {
        return true;
    }

    @Override
    protected boolean canCheckVersion() {
        return false;
    }


    protected void openAboutUs() {
        // Rapid repeat taps are ignored, then the URL checks stop silently when there is no config
        // or the URL is empty, so nothing opens before loadCommonConfig succeeds.
        if (getBaseHelper().clickChecker.isFastClick(R.id.aboutUSBtn)) {
            return;
        }
        if (
                commonConfig == null ||
                        commonConfig.getAboutUsUrl() == null ||
                        commonConfig.getAboutUsUrl().equals("")
        ) return;
        String url = commonConfig.getAboutUsUrl();
        if (url == null || url.equals("")) return;
        WebPageActivity_.intent(this).extra("url", url).start();
    }

    @Override
    protected void goImpl() {
        // Shows the waiting dialog, then startUserLogin(true) dismisses it again before launching
        // the user login with auto-login on.
        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        startUserLogin(true);
    }

    protected void loadCommonConfig() {
        // Hides the button and clears the old config before the request, so an earlier URL cannot
        // be opened while loading or after a failure. Success stores the response and passes true;
        // failure passes false, keeping the button hidden.
        aboutUsButton.setVisibility(View.GONE);
        commonConfig = null;
        LoginHelper.GetCommonConfig(getBaseHelper().app.getCommonProfile(), new CommCallBack<CommonConfig>() {
            @Override
            public void onSuccess(int statusCode, CommonConfig response) {
                commonConfig = response;
                updateAboutUsVisibility(true);
            }

            @Override
            public void onFailure(final int settings, final String msg) {
                updateAboutUsVisibility(false);
            }
        }, this);
    }

    protected void goToSessionCodeLogin() {
        LoginBySessionCodeActivity_v3_.intent(this).startForResult(12);
    }

    protected void goToUserLogin() {
        startUserLogin(false);


    }

    protected void goToSettings() {
        // Both guards return silently: settings disabled, where updateButtonAlpha makes the button
        // transparent but it still receives taps, or a fast repeat click.
        if (!getBaseHelper().app.isCanSetting()) {
            return;
        }
        if (getBaseHelper().clickChecker.isFastClick(R.id.mBtnSetting)) {
            return;
        }
        SettingHotspotActivity_.intent(this).extra("mNeedSetting", true).startForResult(1);

    }

    synchronized
    protected void refreshAppState() {
        // Saves the source model, calls getHostFor and getPort with their results discarded, then
        // writes the saved model back, so on exit the model equals its value on entry; the
        // selected source read after those calls is written back only when that model is 0. The
        // method is synchronized, so two refreshes cannot interleave these reads and writes.
        int org = EQLApplication.getInstance().getSourceModel();
        EQLApplication.getInstance().getHostFor(false, this);
        EQLApplication.getInstance().getPort();
        int  def = EQLApplication.getInstance().getSelectedSource();
        EQLApplication.getInstance().setSourceModel(org);
        if (org == 0) {
            EQLApplication.getInstance().setSelectedSource(def);
        }

    }

    // The setting button is only visible when settings are enabled
    protected void updateButtonAlpha() {
        // Alpha only changes drawing; the button keeps its space and its click handler.
        if (!getBaseHelper().app.isCanSetting()) {
            settingButton.setAlpha(0f);
        } else {
            settingButton.setAlpha(1f);
        }
    }

    @Override
    public void offlineStatusChange() {
        reloadConfig();
        updateButtonAlpha();
    }

    protected void reloadConfig() {
        // The base URL is re-read from the application first, then source state and the common
        // config are refreshed in that order.
        getBaseHelper().baseUrl = EQLApplication.getInstance().getBaseUrl(this);
        refreshAppState();
        loadCommonConfig();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A non-null stateHolder makes onCreateImpl reuse commonConfig rather than request it
        // again, and the layout is set anew for the new configuration.
        stateHolder = new LoginViewState();
        setContentView(R.layout.activity_login_v3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first block routes results from settings and the two login screens before the base
        // class sees them; the second, after super, handles the hotspot screen's 21 and 22
        // results. Non-OK results only reach super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                reloadConfig();

            } else if (requestCode == 12) {
                openSettingHotspot(22);
            } else if (requestCode == 11) {
                openSettingHotspot(21);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 21 || requestCode == 22) {
                getBaseHelper().refreshSessionKey();
                goToLoginPage(requestCode);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A language-change broadcast recreates the activity; onDestroy unregisters this callback.
        getBroadcastHelper().registerLanguageType(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                recreate();
            }
        });
    }

    @Override
    protected void onCreateImpl() {
        // The session-code label is set through AppUtils, then four Lato weights are loaded from
        // the assets folder and applied to the buttons and texts.
        sessionCodeButton.setText(AppUtils.getString(R.string.login_v3_session_code, this));
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Heavy.ttf");
        Typeface typeface2 = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Black.ttf");
        Typeface typeface3 = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Semibold.ttf");
        Typeface typeface4 = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Regular.ttf");
        settingButton.setTypeface(typeface2);
        userLoginButton.setTypeface(typeface3);
        sessionCodeButton.setTypeface(typeface3);
        signInText.setTypeface(typeface1);
        aboutUsText.setTypeface(typeface4);

        updateButtonAlpha();
        getBaseHelper().setTimeout(15000);
        refreshAppState();
        // After a configuration change the loaded config is reused
        if (stateHolder == null) {
            loadCommonConfig();
        } else {
            updateAboutUsVisibility(commonConfig != null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getBroadcastHelper().unregisterLanguageType();
    }

    @Override
    protected void onResume() {
        // Session, user data and session state are cleared before the base onResume runs, so its
        // logic sees them already reset.
        EQLApplication.getInstance().setSession(null);
        EQLApplication.getInstance().setUserData((UserInfo) null, false);
        EQLApplication.getInstance().setSessionState((SchoolSettings) null);
        super.onResume();
    }
}
