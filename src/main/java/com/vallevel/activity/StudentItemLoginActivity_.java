/*
 * Supplies StudentItemLoginActivity at runtime with intent extras, views and click listeners,
 * following the AndroidAnnotations generated-subclass pattern. onCreate swaps in this instance's
 * view-change notifier while init_ registers the listener and copies extras into fields, then
 * restores the previous notifier before the layout is set. Setting the content view notifies that
 * notifier, whose onViewChanged looks up the views, wires the back and sign-in buttons and then
 * calls startActivity. The nested builder creates intents aimed at this class, starting from
 * either a Context or a Fragment.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentItemLoginActivity_
    extends StudentItemLoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance; it holds the listener registered in init_ and fires it on each
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry point for callers that start the screen from a Context.
     */
    public static StudentItemLoginActivity_.StudentItemLoginIntentBuilder intent(Context context) {
        return new StudentItemLoginActivity_.StudentItemLoginIntentBuilder(context);
    }

    public static StudentItemLoginActivity_.StudentItemLoginIntentBuilder intent(Fragment fragment) {
        return new StudentItemLoginActivity_.StudentItemLoginIntentBuilder(fragment);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is why onCreate swaps in
        // onViewChangedNotifier_ first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each field is written only when its key is present; for example, an intent without "mIsLive"
     * leaves it false, so a non-on-site session takes the offline-service path.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mySessionId")) {
                mySessionId = extras_.getString("mySessionId");
            }
            if (extras_.containsKey("mySessionCode")) {
                mySessionCode = extras_.getString("mySessionCode");
            }
            if (extras_.containsKey("mySessionType")) {
                mySessionType = extras_.getString("mySessionType");
            }
            if (extras_.containsKey("name")) {
                name = extras_.getString("name");
            }
            if (extras_.containsKey("photo")) {
                photo = extras_.getString("photo");
            }
            if (extras_.containsKey("username")) {
                username = extras_.getString("username");
            }
            if (extras_.containsKey("mIsLive")) {
                mIsLive = extras_.getBoolean("mIsLive");
            }
            if (extras_.containsKey("liveUrl")) {
                liveUrl = extras_.getString("liveUrl");
            }
            if (extras_.containsKey("mSessionTitle")) {
                mSessionTitle = extras_.getString("mSessionTitle");
            }
            if (extras_.containsKey("mSessionDesc")) {
                mSessionDesc = extras_.getString("mSessionDesc");
            }
            if (extras_.containsKey("liveMeetingId")) {
                liveMeetingId = extras_.getString("liveMeetingId");
            }
            if (extras_.containsKey("mRealSessionType")) {
                mRealSessionType = extras_.getString("mRealSessionType");
            }
            if (extras_.containsKey("mSessionAnim")) {
                mSessionAnim = ((SessionAnim) extras_.getSerializable("mSessionAnim"));
            }
            if (extras_.containsKey("mSessionExtend")) {
                mSessionExtend = ((SessionExtend) extras_.getSerializable("mSessionExtend"));
            }
            if (extras_.containsKey("isAllowEditAfterSubmit")) {
                isAllowEditAfterSubmit = extras_.getBoolean("isAllowEditAfterSubmit");
            }
            if (extras_.containsKey("mSessionIsPortrait")) {
                mSessionIsPortrait = extras_.getBoolean("mSessionIsPortrait");
            }
            if (extras_.containsKey("clientShowResult")) {
                clientShowResult = extras_.getString("clientShowResult");
            }
            if (extras_.containsKey("isOfflineSession")) {
                isOfflineSession = extras_.getBoolean("isOfflineSession");
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller asks for decides T, and a mismatch shows up later as
        // a ClassCastException.
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register with this instance's notifier instead of whatever notifier
        // was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Extras are already in the fields when the base onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored; the override below notifies
        // onViewChangedNotifier_ directly, so the views are still bound.
        setContentView(R.layout.activity_student_item_login_v2);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        backButton = ((TextView) hasViews.internalFindViewById(R.id.student_item_back));
        nameText = ((TextView) hasViews.internalFindViewById(R.id.student_name));
        enterText = ((TextView) hasViews.internalFindViewById(R.id.stduent_enter_text));
        userImage = ((ImageView) hasViews.internalFindViewById(R.id.student_user_image));
        passwordInput = ((EditText) hasViews.internalFindViewById(R.id.student_item_input_password));
        signInButton = ((Button) hasViews.internalFindViewById(R.id.btn_sgin_in));
        passwordCheckText = ((TextView) hasViews.internalFindViewById(R.id.password_check));
        // Each listener is attached only if its view exists in the layout; a missing view just
        // leaves that button unwired.
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StudentItemLoginActivity_.this.goBack();
                }
            });
        }
        if (signInButton!= null) {
            signInButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StudentItemLoginActivity_.this.login();
                }
            });
        }
        // Called only after every view field has been assigned.
        startActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload notifies, so views are bound however the layout is set.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent overwrites only the fields whose keys it carries; the others keep their
        // earlier values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class StudentItemLoginIntentBuilder
        extends ActivityIntentBuilder<StudentItemLoginActivity_.StudentItemLoginIntentBuilder>
    {

        /**
         * Stays null when the builder is created from a Context.
         */
        private Fragment fragment_;

        public StudentItemLoginIntentBuilder(Context context) {
            super(context, StudentItemLoginActivity_.class);
        }

        public StudentItemLoginIntentBuilder(Fragment fragment) {
            // The fragment's activity becomes the builder's context, and the fragment is kept so
            // that results are delivered to it.
            super(fragment.getActivity(), StudentItemLoginActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result; an Activity context uses ActivityCompat with
            // lastOptions; any other context starts the screen without a result, so requestCode is
            // ignored.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else
                    context.startActivity(intent);
                    }
            // Returned for every route, built on the builder's context.
            return new PostActivityStarter(context);
        }
    }

}
