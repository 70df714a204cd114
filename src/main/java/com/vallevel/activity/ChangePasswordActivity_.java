/*
 * Wraps ChangePasswordActivity so that its views are bound, its intent extras are loaded and
 * several of its methods run on the main thread. onCreate installs this activity's
 * OnViewChangedNotifier, registers the activity as listener and loads extras before the parent's
 * onCreate runs, then sets the layout. That setContentView call fires onViewChanged, which looks
 * up the views, attaches the submit and cancel click handlers and finally calls startActivity. The
 * overridden showError, reauthAndChangePassword, requestPasswordChange and showSuccessAndClose
 * each post the parent's method to the main thread. ChangePasswordIntentBuilder builds and
 * launches intents that target this class.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePasswordActivity_ extends ChangePasswordActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds this activity's view-change listener. It is the current notifier only while init_ and
     * super.onCreate run, so the registration in init_ lands here, and every later setContentView
     * call fires it directly.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry points for callers. The builder targets this class rather than ChangePasswordActivity,
     * so an activity launched through it gets the view binding and thread handling below.
     */
    public static ChangePasswordIntentBuilder intent(Context context) {
        return new ChangePasswordIntentBuilder(context);
    }

    public static ChangePasswordIntentBuilder intent(Fragment supportFragment) {
        return new ChangePasswordIntentBuilder(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The notifier must be current before init_ registers the listener,
        // and the previous notifier is restored afterwards so other instances are unaffected.
        // setContentView comes after the restore because it notifies through the field, not
        // through the current notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_change_password);
    }

    /**
     * Runs before super.onCreate, so the parent's onCreate already sees currentPassword taken from
     * the extras and the effects of AddActivity.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras_();
        AddActivity();
    }

    // Only the password extra is kept; the other extras are read but unused.
    private void loadIntentExtras_() {
        // getExtras returns null when the intent has no extras, and currentPassword then keeps its
        // previous value. A key that is present with a null value sets currentPassword to null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("loginUserName")) {
                extras_.getString("loginUserName");
            }
            if (extras_.containsKey("loginPassword")) {
                currentPassword = extras_.getString("loginPassword");
            }
            if (extras_.containsKey("loginSchool")) {
                extras_.getString("loginSchool");
            }
            if (extras_.containsKey("loginRole")) {
                extras_.getString("loginRole");
            }
        }
    }

    @Override
    void showError(final int code, final String m) {
        // The parent's method is posted to the main thread's queue rather than called directly. It
        // therefore runs later even when the caller is already on the main thread, and code after
        // this call must not assume the error is already shown.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_showError(code, m);
            }
        }, 0L);
    }

    /**
     * Lets the anonymous Runnable reach the parent's implementation, because super inside the
     * Runnable would refer to the Runnable's own supertype.
     */
    private void _super_showError(int code, String m) {
        super.showError(code, m);
    }

    @Override
    void reauthAndChangePassword(final String oldPassword, final String newPassword, final ChangePasswordActivity.PasswordCallback callback) {
        // Uses the same posting pattern. The callback is passed on unchanged, and any call to it
        // comes from the parent method running on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_reauthAndChangePassword(oldPassword, newPassword, callback);
            }
        }, 0L);
    }

    private void _super_reauthAndChangePassword(String oldPassword, String newPassword, ChangePasswordActivity.PasswordCallback callback) {
        super.reauthAndChangePassword(oldPassword, newPassword, callback);
    }

    @Override
    void requestPasswordChange(final String oldPassword, final String newPassword, final ChangePasswordActivity.PasswordCallback callback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_requestPasswordChange(oldPassword, newPassword, callback);
            }
        }, 0L);
    }

    private void _super_requestPasswordChange(String oldPassword, String newPassword, ChangePasswordActivity.PasswordCallback callback) {
        super.requestPasswordChange(oldPassword, newPassword, callback);
    }

    @Override
    void showSuccessAndClose() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_showSuccessAndClose();
            }
        }, 0L);
    }

    private void _super_showSuccessAndClose() {
        super.showSuccessAndClose();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the current layout. The unchecked
        // cast in internalFindViewById throws ClassCastException at this assignment if the found
        // view's type does not match the field's type.
        changePasswordCurrentPassword = hasViews.internalFindViewById(R.id.currentPasswordText);
        changePasswordNewPassword = hasViews.internalFindViewById(R.id.newPasswordText);
        changePasswordSubmitBtn = hasViews.internalFindViewById(R.id.changePasswordBtn);
        changePasswordCancelBtn = hasViews.internalFindViewById(R.id.mBtnBack);
        changePasswordCurrentPasswordLabel = hasViews.internalFindViewById(R.id.mTextCurrentPassword);
        changePasswordNewPasswordLabel = hasViews.internalFindViewById(R.id.mTextNewPassword);
        changePasswordTitle = hasViews.internalFindViewById(R.id.mTextTitle);
        View submitView = changePasswordSubmitBtn;
        // With these null checks, a layout without the button simply gets no handler instead of
        // crashing.
        if (submitView!= null) {
            submitView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    submitPasswordChange();
                }
            });
        }
        View cancelView = changePasswordCancelBtn;
        if (cancelView!= null) {
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    closeActivity();
                }
            });
        }
        // Called only after every field is bound and both handlers are attached, so the parent can
        // rely on them. It runs on every content change, not just once.
        startActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies after the parent has installed the layout, so
        // onViewChanged always binds against the new hierarchy.
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // After super.setIntent, getIntent returns the new intent, so reloading here makes
        // currentPassword follow it.
        super.setIntent(newIntent);
        loadIntentExtras_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Searches the activity's window. The caller's target type decides T.
        return ((T) findViewById(id));
    }

    /**
     * Inherits intent and options handling from ActivityIntentBuilder. Its only added state is the
     * optional fragment.
     */
    public static class ChangePasswordIntentBuilder
        extends ActivityIntentBuilder<ChangePasswordIntentBuilder>
    {

        private Fragment fragmentSupport_;

        public ChangePasswordIntentBuilder(Context context) {
            super(context, ChangePasswordActivity_.class);
        }

        public ChangePasswordIntentBuilder(Fragment fragment) {
            // The context is the fragment's host activity at construction time, so the fragment
            // must already be attached when the builder is created.
            super(fragment.getActivity(), ChangePasswordActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three launch paths. Launching through the fragment delivers the result to
            // that fragment's onActivityResult. When the context is an Activity, ActivityCompat is
            // used with any options the builder holds. Otherwise a plain startActivity runs, where
            // requestCode is ignored and no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so that a follow-up step can be chained on the same context after the
            // launch.
            return new PostActivityStarter(context);
        }

    }

}
