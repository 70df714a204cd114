/*
 * Builds and wires the student list screen. onCreate reads the intent extras into the inherited
 * fields and registers the screen with the application before the base onCreate. It then sets the
 * layout, and each setContentView variant makes onViewChanged look up the four views, attach the
 * register click and call startActivity. startRegistration, loadStudents and triggerSearch are
 * re-posted to the main thread, so the search that fires on a scheduler thread touches views only
 * there. StudentListIntentBuilder starts this screen from a context or a fragment.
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
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentListActivity_v2_
    extends StudentListActivity_v2
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as a view-change listener; it is installed as the static notifier only
     * during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static StudentListActivity_v2_.StudentListIntentBuilder intent(Context context) {
        return new StudentListActivity_v2_.StudentListIntentBuilder(context);
    }

    public static StudentListActivity_v2_.StudentListIntentBuilder intent(Fragment fragment) {
        return new StudentListActivity_v2_.StudentListIntentBuilder(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes the registration in init_ attach here; restoring
        // the previous one afterwards keeps later registrations elsewhere from landing on this
        // screen.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate so the fields and application registration are in place
        // when it runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views.
        setContentView(R.layout.activity_student_list_v2);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
        AddActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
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
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the layout lacks the id; only the register button is checked
        // before use.
        studentList = hasViews.internalFindViewById(R.id.mGVStudent);
        searchText = hasViews.internalFindViewById(R.id.studentListSearchText);
        registerButton = hasViews.internalFindViewById(R.id.btn_register);
        notHereText = hasViews.internalFindViewById(R.id.not_here);
        if (registerButton != null) {
            registerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    StudentListActivity_v2_.this.onRegisterClicked();
                }
            });
        }
        // Called only after the four view fields have been looked up.
        startActivity();
    }

    /**
     * A key that is absent leaves its field unchanged, null or false at first; no extras at all
     * leaves every field untouched.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mySessionId")) {
                sessionId = extras_.getString("mySessionId");
            }
            if (extras_.containsKey("mySessionCode")) {
                sessionCode = extras_.getString("mySessionCode");
            }
            if (extras_.containsKey("mySessionType")) {
                sessionType = extras_.getString("mySessionType");
            }
            if (extras_.containsKey("sessionVisibility")) {
                sessionVisibility = extras_.getString("sessionVisibility");
            }
            if (extras_.containsKey("schoolId")) {
                schoolId = extras_.getString("schoolId");
            }
            if (extras_.containsKey("isAllowEditAfterSubmit")) {
                allowEditAfterSubmit = extras_.getBoolean("isAllowEditAfterSubmit");
            }
            if (extras_.containsKey("mSessionIsPortrait")) {
                portrait = extras_.getBoolean("mSessionIsPortrait");
            }
            if (extras_.containsKey("mIsLive")) {
                live = extras_.getBoolean("mIsLive");
            }
            if (extras_.containsKey("liveUrl")) {
                liveUrl = extras_.getString("liveUrl");
            }
            if (extras_.containsKey("mSessionTitle")) {
                title = extras_.getString("mSessionTitle");
            }
            if (extras_.containsKey("mSessionDesc")) {
                description = extras_.getString("mSessionDesc");
            }
            if (extras_.containsKey("liveMeetingId")) {
                meetingId = extras_.getString("liveMeetingId");
            }
            if (extras_.containsKey("mRealSessionType")) {
                realSessionType = extras_.getString("mRealSessionType");
            }
            if (extras_.containsKey("mSessionAnim")) {
                // The stored Serializable must be of the cast type, or a ClassCastException is
                // thrown.
                sessionAnim = ((SessionAnim) extras_.getSerializable("mSessionAnim"));
            }
            if (extras_.containsKey("mSessionExtend")) {
                sessionExtend = ((SessionExtend) extras_.getSerializable("mSessionExtend"));
            }
            if (extras_.containsKey("clientShowResult")) {
                clientShowResult = extras_.getString("clientShowResult");
            }
            if (extras_.containsKey("isOfflineSession")) {
                offlineSession = extras_.getBoolean("isOfflineSession");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the fields follow the new intent; the student list is not
        // reloaded here.
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view's real class, or the
        // failure surfaces at the assignment.
        return ((T) findViewById(id));
    }

    @Override
    void startRegistration() {
        // Hands the call to the main thread with a zero delay and an empty task id.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StudentListActivity_v2_.super.startRegistration();
            }
        }, 0L);
    }

    @Override
    void loadStudents() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StudentListActivity_v2_.super.loadStudents();
            }
        }, 0L);
    }

    @Override
    void triggerSearch() {
        // SearchTask calls this from a scheduler thread, so the filtering and reading of the
        // search box are moved onto the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                StudentListActivity_v2_.super.triggerSearch();
            }
        }, 0L);
    }

    public static class StudentListIntentBuilder
        extends ActivityIntentBuilder<StudentListActivity_v2_.StudentListIntentBuilder>
    {

        /**
         * Set only by the fragment constructor; when non-null, the result goes back to the
         * fragment.
         */
        private Fragment fragment_;

        public StudentListIntentBuilder(Context context) {
            super(context, StudentListActivity_v2_.class);
        }

        public StudentListIntentBuilder(Fragment fragment) {
            // The fragment must be attached, since its activity serves as the context.
            super(fragment.getActivity(), StudentListActivity_v2_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts for result itself, and an Activity context uses ActivityCompat
            // with the last options. Any other context just starts the intent, so the request code
            // is dropped and no result comes back.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
