/*
 * Binds RegActivity_v4's inputs and buttons from its layout and makes its three result handlers
 * run on the UI thread. onCreate installs this instance's notifier around super.onCreate, then
 * sets the activity_reg_v4 layout. Each setContentView override fires the notifier, whose
 * onViewChanged looks up the inputs, attaches the back and submit click handlers and calls
 * startActivity. The base onConfigurationChanged also calls setContentView, so a rotation rebinds
 * every field and listener to the fresh views. The nested builder launches this activity for a
 * result from an activity or a fragment.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.domain.RegRequest;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegActivity_v4_ extends RegActivity_v4 implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle arg0) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static RegActivityIntentBuilder intent(Context context) {
        return new RegActivityIntentBuilder(context);
    }

    public static RegActivityIntentBuilder intent(Fragment fragment) {
        return new RegActivityIntentBuilder(fragment);
    }

    @SuppressWarnings({
            "hiding",
            "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException at the assignment
        // in onViewChanged, and a missing id gives null.
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored after super.onCreate, so only listeners
        // registered during this creation attach to this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_reg_v4);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        userNameInput = (EditText) hasViews.internalFindViewById(R.id.usernameEdit);
        passwordInput = (EditText) hasViews.internalFindViewById(R.id.passEdit);
        lastNameInput = (EditText) hasViews.internalFindViewById(R.id.lastNameEdit);
        firstNameInput = (EditText) hasViews.internalFindViewById(R.id.firstNameEdit);
        emailInput = (EditText) hasViews.internalFindViewById(R.id.emailEdit);
        phoneInput = (EditText) hasViews.internalFindViewById(R.id.phoneEdit);
        schoolCodeInput = (EditText) hasViews.internalFindViewById(R.id.churchEdit);
        View view_mBtnBack = hasViews.internalFindViewById(R.id.mBtnBack);
        View view_submitBtn = hasViews.internalFindViewById(R.id.submitBtn);
        // Buttons missing from the layout are skipped; the input fields get no such check and
        // become null if absent.
        if (view_mBtnBack != null) {
            view_mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegActivity_v4_.this.goBack();
                }
            });
        }
        if (view_submitBtn != null) {
            view_submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegActivity_v4_.this.validateAndSubmit();
                }
            });
        }
        startActivity();
    }

    /**
     * Network callbacks call these handlers. Re-posting them with zero delay through
     * UiThreadExecutor runs the base logic, which touches dialogs, toasts and views, on the UI
     * thread whichever thread the callback used.
     */
    @Override
    void onRegisterResult(final boolean success, final String body) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegActivity_v4_.super.onRegisterResult(success, body);
            }
        }, 0L);
    }

    @Override
    void onSchoolLookupResult(final boolean success, final String body, final RegRequest data) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegActivity_v4_.super.onSchoolLookupResult(success, body, data);
            }
        }, 0L);
    }

    @Override
    void onEmailCheckResult(final boolean success, final String errorMsg, final RegRequest data) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegActivity_v4_.super.onEmailCheckResult(success, errorMsg, data);
            }
        }, 0L);
    }

    public static class RegActivityIntentBuilder extends ActivityIntentBuilder<RegActivityIntentBuilder> {

        private Fragment fragment;

        public RegActivityIntentBuilder(Context context) {
            super(context, RegActivity_v4_.class);
        }

        public RegActivityIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), RegActivity_v4_.class);
            this.fragment = fragment;
        }

        /**
         * A fragment builder starts through the fragment so the result returns there. A
         * non-Activity context cannot receive results, so it falls back to a plain start and drops
         * requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
