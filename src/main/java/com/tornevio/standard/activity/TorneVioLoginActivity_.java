/*
 * Makes the login screen bind its views and click handlers as soon as a layout is set, and moves
 * selected parent methods onto the main thread or a background thread. onCreate registers the
 * instance with its own view-change notifier, runs the parent's onCreate, then sets the login
 * layout. Each setContentView overload fires that notifier, which calls onViewChanged to fill the
 * view fields and attach the button listeners. The nested builder makes intents that open this
 * activity from a context or a support fragment.
 */
package com.tornevio.standard.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.api.domain.AndroidVersionV2;
import com.vallevel.api.domain.LoginUser;
import com.tornevio.standard.R;
import com.tornevio.standard.activity.view.CheckBoxView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, wires click handlers and moves selected parent methods onto the UI or
 * a background thread for TorneVioLoginActivity.
 */
public final class TorneVioLoginActivity_
    extends TorneVioLoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance and fired by every setContentView overload; init_ registers this
     * activity as its listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the registration in init_ lands on
        // it; the previous notifier is put back once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent's onCreate, so the view fields are still null
        // during that call and are filled when this call triggers onViewChanged.
        setContentView(R.layout.activity_tornevio_login_by_user_v3);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier look up views through the activity's own findViewById.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to this
        // instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        BaseInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after the layout is attached lets onViewChanged find the new views; the other two
        // overloads do the same.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TorneVioLoginActivity_ .IntentBuilder_ intent(Context context) {
        return new TorneVioLoginActivity_ .IntentBuilder_(context);
    }

    public static TorneVioLoginActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new TorneVioLoginActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the layout lacks that id; a cast fails only when the id exists
        // with a different view type.
        usernameText = ((EditText) hasViews.internalFindViewById(R.id.usernameText));
        passwordText = ((EditText) hasViews.internalFindViewById(R.id.passwordText));
        mBtnGo = ((Button) hasViews.internalFindViewById(R.id.mBtnGo));
        rememberMeView = ((CheckBoxView) hasViews.internalFindViewById(R.id.rememberMeView));
        bodyLayout = hasViews.internalFindViewById(R.id.bodyLayout);
        bottomLayout = hasViews.internalFindViewById(R.id.bottomLayout);
        serviceLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.serviceLayout));
        serviceSpinner = ((NiceSpinner) hasViews.internalFindViewById(R.id.serviceSpinner));
        languageSpinner = ((NiceSpinner) hasViews.internalFindViewById(R.id.languageSpinner));
        spinnerLayout = hasViews.internalFindViewById(R.id.spinnerLayout);
        // These two buttons only receive listeners, so they are kept in locals rather than fields.
        View view_regBtn = hasViews.internalFindViewById(R.id.regBtn);
        View view_forgetBtn = hasViews.internalFindViewById(R.id.forgetBtn);
        // Listeners are attached only when the view exists, so a layout without one of these
        // buttons still loads.
        if (view_regBtn!= null) {
            view_regBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    reg();
                }
            }
            );
        }
        if (view_forgetBtn!= null) {
            view_forgetBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    forgetPass();
                }
            }
            );
        }
        if (mBtnGo!= null) {
            mBtnGo.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    loginByUsername();
                }
            }
            );
        }
        // Called after all fields and listeners are bound, so the parent's startActivity() sees
        // them set.
        startActivity();
    }

    @Override
    protected void checkVersion(final AndroidVersionV2 version) {
        // Hands the parent's version check to the main thread with no added delay, so it can be
        // called from any thread; goWhenCheckVersionSuccess, loginFailed and loginSuccess are
        // redirected the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TorneVioLoginActivity_.super.checkVersion(version);
            }
        }
        , 0L);
    }

    @Override
    protected void goWhenCheckVersionSuccess() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TorneVioLoginActivity_.super.goWhenCheckVersionSuccess();
            }
        }
        , 0L);
    }

    @Override
    void loginFailed(final int what, final String errMsg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TorneVioLoginActivity_.super.loginFailed(what, errMsg);
            }
        }
        , 0L);
    }

    @Override
    void loginSuccess(final LoginUser loginUser, final int inMCHView) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TorneVioLoginActivity_.super.loginSuccess(loginUser, inMCHView);
            }
        }
        , 0L);
    }

    @Override
    protected void goWaitCheckVersion() {
        // Runs the parent's wait step on a background thread; any throwable goes to the default
        // uncaught-exception handler instead of being swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TorneVioLoginActivity_.super.goWaitCheckVersion();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder <TorneVioLoginActivity_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TorneVioLoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context for the intent, while the
            // fragment itself is kept to start it.
            super(fragment.getActivity(), TorneVioLoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment is used first so its onActivityResult gets the result; an activity
            // context starts for result with any options set on the builder; any other context
            // starts without a request code, so no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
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
