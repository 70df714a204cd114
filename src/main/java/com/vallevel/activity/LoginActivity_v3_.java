/*
 * Extends LoginActivity_v3 with view binding, click wiring and thread hops for the login screen.
 * onCreate makes this activity's notifier current while initialize registers the listener and
 * calls BaseInject, runs the base onCreate, restores the previous notifier and sets the layout;
 * that setContentView fires onViewChanged, which binds the buttons, attaches click handlers and
 * calls startActivity(). UI-changing overrides are posted to the main thread, goToLoginPage with a
 * 1000 ms delay, and the version wait runs on a background executor. The nested builder starts
 * this class from a Context or a Fragment.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.api.domain.AndroidVersionV2;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_v3_ extends LoginActivity_v3
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload, including the one the base onConfigurationChanged
     * calls, so a configuration change rebinds all fields and listeners and runs startActivity()
     * again.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public static LoginActivityIntentBuilder intent(Context context) {
        return new LoginActivityIntentBuilder(context);
    }

    public static LoginActivityIntentBuilder intent(Fragment fragment) {
        return new LoginActivityIntentBuilder(fragment);
    }

    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        BaseInject();
    }

    @Override
    protected void goToLoginPage(final int requestCode) {
        // Delays the base goToLoginPage by one second on the main thread, so the progress
        // dismissal and the next login launch both wait; requestCode is captured for the delayed
        // run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_v3_.super.goToLoginPage(requestCode);
            }

        }, 1000L);
    }

    @Override
    protected void updateAboutUsVisibility(final boolean commonConfigLoaded) {
        // Posting to the main thread lets the common-config callback call this from whatever
        // thread it is delivered on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_v3_.super.updateAboutUsVisibility(commonConfigLoaded);
            }

        }, 0L);
    }

    @Override
    protected void checkVersion(final AndroidVersionV2 resultDta) {
        // The version result is captured and handled on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_v3_.super.checkVersion(resultDta);
            }

        }, 0L);
    }

    @Override
    protected void goWaitCheckVersion() {
        // Runs the version wait on the background executor with no delay; throwables go to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_v3_.super.goWaitCheckVersion();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void goWhenCheckVersionSuccess() {
        // The success continuation returns to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_v3_.super.goWhenCheckVersionSuccess();
            }

        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so initialize registers on it, then restores the
        // previous one after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Still reaches onViewChanged after the notifier is restored, because the overrides notify
        // viewNotifier directly.
        setContentView(R.layout.activity_login_v3);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the fields the base class uses in onCreateImpl, updateButtonAlpha and
        // loadCommonConfig; an id missing from the layout leaves its field null.
        settingButton = ((Button) hasViews.internalFindViewById(R.id.mBtnSetting));
        userLoginButton = ((Button) hasViews.internalFindViewById(R.id.mBtnGoByUser));
        sessionCodeButton = ((Button) hasViews.internalFindViewById(R.id.mBtnGoBySessionCode));
        signInText = ((TextView) hasViews.internalFindViewById(R.id.mTextSignIn));
        ImageView imageView_ = ((ImageView) hasViews.internalFindViewById(R.id.loginLogo));
        aboutUsText = ((TextView) hasViews.internalFindViewById(R.id.aboutUSText));
        aboutUsButton = hasViews.internalFindViewById(R.id.aboutUSBtn);
        // Each of the four views gets a handler only if found; the base methods apply their own
        // guards, such as fast-click and settings-enabled checks.
        if (settingButton!= null) {
            settingButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_v3_.this.goToSettings();
                }

            });
        }
        if (userLoginButton!= null) {
            userLoginButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_v3_.this.goToUserLogin();
                }

            });
        }
        if (sessionCodeButton!= null) {
            sessionCodeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_v3_.this.goToSessionCodeLogin();
                }

            });
        }
        if (aboutUsButton!= null) {
            aboutUsButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_v3_.this.openAboutUs();
                }

            });
        }
        // Runs after every field and handler is bound.
        startActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type must match the view at that id.
        return (T) findViewById(id);
    }

    public static class LoginActivityIntentBuilder
        extends ActivityIntentBuilder<LoginActivityIntentBuilder>
    {

        private Fragment fragment;

        public LoginActivityIntentBuilder(Context context) {
            super(context, LoginActivity_v3_.class);
        }

        public LoginActivityIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_v3_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes priority; otherwise an Activity context starts for a result with
            // stored options, and a plain Context starts the activity without requestCode.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
