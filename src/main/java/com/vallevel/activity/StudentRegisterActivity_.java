/*
 * Subclass that fills the parent's fields from the launching intent before the parent's onCreate
 * runs. Each time a layout is set, it binds the parent's view fields and click handlers, and it
 * hands several parent steps to the UI thread. Its intent builder starts the screen from an
 * activity, a fragment or a plain context.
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

import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;
import com.vallevel.domain.UserInfo;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentRegisterActivity_ extends StudentRegisterActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds this instance's view listeners; it is installed as the current notifier only while
     * onCreate runs.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that the registration in init_ lands on it; the
        // previous notifier is put back once creation ends.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier_);
        // Extras are read before super.onCreate so that regType and sessionExtend are set when the
        // parent picks its layout.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    public static StudentRegisterIntentBuilder intent(Context context) {
        return new StudentRegisterIntentBuilder(context);
    }

    public static StudentRegisterIntentBuilder intent(Fragment fragment) {
        return new StudentRegisterIntentBuilder(fragment);
    }

    /**
     * A field is overwritten only when its key is present; an absent key keeps the current value,
     * e.g. a missing mRegType leaves regType at 0.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("mySessionId")) {
                sessionId = extras_.getString("mySessionId");
            }
            if (extras_.containsKey("mySessionCode")) {
                extras_.getString("mySessionCode");
            }
            if (extras_.containsKey("schoolId")) {
                schoolId = extras_.getString("schoolId");
            }
            if (extras_.containsKey("mySessionType")) {
                sessionType = extras_.getString("mySessionType");
            }
            if (extras_.containsKey("isAllowEditAfterSubmit")) {
                allowEditAfterSubmit = extras_.getBoolean("isAllowEditAfterSubmit");
            }

            if (extras_.containsKey("mSessionIsPortrait")) {
                sessionIsPortrait = extras_.getBoolean("mSessionIsPortrait");
            }
            if (extras_.containsKey("mIsLive")) {
                isLive = extras_.getBoolean("mIsLive");
            }
            if (extras_.containsKey("liveUrl")) {
                liveUrl = extras_.getString("liveUrl");
            }
            if (extras_.containsKey("mSessionTitle")) {
                sessionTitle = extras_.getString("mSessionTitle");
            }
            if (extras_.containsKey("mSessionDesc")) {
                sessionDesc = extras_.getString("mSessionDesc");
            }
            if (extras_.containsKey("liveMeetingId")) {
                liveMeetingId = extras_.getString("liveMeetingId");
            }
            if (extras_.containsKey("mRealSessionType")) {
                realSessionType = extras_.getString("mRealSessionType");
            }
            if (extras_.containsKey("mSessionAnim")) {
                // The extra must hold a SessionAnim, or the cast throws ClassCastException; the
                // same holds for SessionExtend below.
                sessionAnim = (SessionAnim) extras_.getSerializable("mSessionAnim");
            }
            if (extras_.containsKey("mSessionExtend")) {
                sessionExtend = (SessionExtend) extras_.getSerializable("mSessionExtend");
            }
            if (extras_.containsKey("clientShowResult")) {
                clientShowResult = extras_.getString("clientShowResult");
            }
            if (extras_.containsKey("isOfflineSession")) {
                isOfflineSession = extras_.getBoolean("isOfflineSession");
            }
            if (extras_.containsKey("mRegType")) {
                regType = extras_.getInt("mRegType");
            }
        }
    }

    @Override
    void onLoginFinished(final UserInfo user) {
        // Runs the parent step on the UI thread with no delay, whatever thread the login callback
        // calls from, because it touches views and dialogs.
        UiThreadExecutor.runTask("",  () -> StudentRegisterActivity_.super.onLoginFinished(user), 0);
    }

    @Override
    void navigateToSession() {
        // Same UI-thread hand-off, since it starts activities and shows a toast after the
        // enrollment reply.
        UiThreadExecutor.runTask("", new Runnable() {
                                     @Override
                                     public void run() {
                                         StudentRegisterActivity_.super.navigateToSession();
                                     }
                                 }
                , 0);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller's assignment asks for; a wrong id type
        // fails only at that assignment.
        return (T) findViewById(id);
    }

    @Override
    void submitSignUp() {
        // The registration check reads the inputs and focuses fields, so it is also run on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
                                     @Override
                                     public void run() {
                                         StudentRegisterActivity_.super.submitSignUp();
                                     }
                                 }
                , 0);
    }

    @Override
    void loginAfterRegister() {
        // Reached from the registration reply callback; the UI-thread hand-off keeps the spinner
        // and the next request on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
                                     @Override
                                     public void run() {
                                         StudentRegisterActivity_.super.loginAfterRegister();
                                     }
                                 }
                , 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout change triggers onViewChanged, including the reload in
        // onConfigurationChanged, so the fields always point at the current views.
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
        super.setIntent(newIntent);
        // A replaced intent is read again, overwriting the fields for any keys it carries.
        readIntentExtras();
    }

    /**
     * Looks up each view by id in the current layout. The back link and back button both close the
     * screen, and the sign-up button starts registration.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        backLink = hasViews.internalFindViewById(R.id.student_register_back);
        firstNameInput = hasViews.internalFindViewById(R.id.edit_text_firstname);
        lastNameInput = hasViews.internalFindViewById(R.id.edit_text_lastname);
        userNameInput = hasViews.internalFindViewById(R.id.edit_text_username);
        passwordInput = hasViews.internalFindViewById(R.id.edit_text_password);
        signUpButton = hasViews.internalFindViewById(R.id.btn_sgin_up);
        signUpText = hasViews.internalFindViewById(R.id.mTextSignUp);
        nameLabel = hasViews.internalFindViewById(R.id.mTextName);
        emailLabel = hasViews.internalFindViewById(R.id.mTextEmail);
        passwordLabel = hasViews.internalFindViewById(R.id.mTextPassword);
        backButton = hasViews.internalFindViewById(R.id.mBtnBack);
        // Views missing from the current layout come back null and get no listener.
        if (backLink != null) {
            backLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StudentRegisterActivity_.this.onBackClicked();
                }
            });
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StudentRegisterActivity_.this.goBack();
                }
            });
        }
        if (signUpButton != null) {
            signUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StudentRegisterActivity_.this.onSignUpClicked();
                }
            });
        }
        // Called after every binding, so it runs again after each setContentView, not only at
        // creation.
        startActivity();
    }

    /**
     * Builds the launch intent for this screen; extras are added through the base builder before
     * starting.
     */
    public static class StudentRegisterIntentBuilder
            extends ActivityIntentBuilder<StudentRegisterIntentBuilder> {

        private Fragment fragment_;

        public StudentRegisterIntentBuilder(Context context) {
            super(context, StudentRegisterActivity_.class);
        }

        public StudentRegisterIntentBuilder(Fragment fragment) {
            // Uses the fragment's activity as the context and keeps the fragment so that a result
            // goes back to it.
            super(fragment.getActivity(), StudentRegisterActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result itself; an activity context starts it for result with any
            // stored options.
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                // A context that is not an activity starts the screen without a result, and
                // requestCode is dropped.
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }
    }

}
