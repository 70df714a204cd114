/*
 * Extends LiveMeetingActivity and wires it to the AndroidAnnotations runtime. It binds the
 * layout's views to the parent's fields and attaches click handlers that call the parent's
 * methods. It also sends selected parent methods to either a background thread or the UI thread,
 * and offers an intent builder for starting the activity. The sequence is as follows: onCreate
 * installs this instance's notifier, and each setContentView call then notifies it. That
 * notification runs onViewChanged, which binds views, sets listeners and finally calls
 * initSession.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LiveMeetingActivity_ extends LiveMeetingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that setContentView uses to trigger onViewChanged on this activity
     * after every layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        // Registers this activity with whichever notifier is currently installed, which is this
        // instance's own notifier because onCreate swaps it in before calling init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Entry point for building an intent that starts this activity from a Context; an Activity
     * context can also start it for a result.
     */
    public static LiveMeetingActivity_ .LiveMeetingIntentBuilder_ intent(Context context) {
        return new LiveMeetingActivity_ .LiveMeetingIntentBuilder_(context);
    }

    public static LiveMeetingActivity_ .LiveMeetingIntentBuilder_ intent(Fragment fragment) {
        return new LiveMeetingActivity_ .LiveMeetingIntentBuilder_(fragment);
    }

    @Override
    void reconnectHub() {
        // Queues the parent's reconnectHub on a background thread after a 5000 ms delay, so the
        // caller returns immediately and the reconnect does not block the UI.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000L, "") {


            @Override
            public void execute() {
                try {
                    LiveMeetingActivity_.super.reconnectHub();
                } catch (Throwable throwable) {
                    // Any failure in the background task goes to the default uncaught-exception
                    // handler instead of being dropped silently on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    @Override
    public void setOrientation(final int orientation) {
        // Posts the orientation change to the UI thread with no delay, so it may be called from
        // any thread, such as the hub's background work.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveMeetingActivity_.super.setOrientation(orientation);
            }

        }
        , 0L);
    }

    @Override
    void showToastMessage(final String msg) {
        // Toasts must be shown from the UI thread, so the message is handed to the parent there,
        // whatever thread called this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveMeetingActivity_.super.showToastMessage(msg);
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final String msg, final int duration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveMeetingActivity_.super.showToast(msg, duration);
            }

        }
        , 0L);
    }

    @Override
    public void dismissProgress() {
        // Dismissing a dialog touches views, so the call is moved to the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveMeetingActivity_.super.dismissProgress();
            }

        }
        , 0L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: if a layout id refers to a view of another type, the
        // ClassCastException appears at the caller's assignment, not here.
        return ((T) findViewById(id));
    }

    @Override
    void setupHub() {
        // Runs the parent's setupHub on a background thread with no delay. Errors go to the
        // default uncaught-exception handler, as in reconnectHub.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LiveMeetingActivity_.super.setupHub();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier globally, so the init_ call below registers with it;
        // the previous notifier is kept so it can be restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // If the parent's onCreate calls setContentView, the overrides below fire
        // notifyViewChanged, and onViewChanged binds the views during this call.
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier after creation, so later registrations elsewhere are not
        // attached to this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every lookup returns null when the current layout lacks that id, which is why each
        // listener below is attached only behind a null check.
        backButton = ((ImageButton) hasViews.internalFindViewById(R.id.sessionDescMenuBtn));
        hasViews.internalFindViewById(R.id.liveSessionBottomBtnLayout);
        retryButton = ((Button) hasViews.internalFindViewById(R.id.sessionQuestionSendBtn));
        lessonCountBadge = ((Button) hasViews.internalFindViewById(R.id.sessionQuestionListBtn));
        lectureView = hasViews.internalFindViewById(R.id.liveSessionDescLayout);
        examView = hasViews.internalFindViewById(R.id.liveSessionQuestionListLayout);
        breakView = hasViews.internalFindViewById(R.id.sendQuestionLayout);
        sessionList = ((ListView) hasViews.internalFindViewById(R.id.liveSessionQuestionList));
        messageInput = ((EditText) hasViews.internalFindViewById(R.id.liveQuestionSendContent));
        sessionSubtitle = ((TextView) hasViews.internalFindViewById(R.id.liveSessionTitle));
        sessionTopic = ((TextView) hasViews.internalFindViewById(R.id.liveSessionDesc));
        typeLabel = ((TextView) hasViews.internalFindViewById(R.id.liveSessionType));
        leaveButton = ((Button) hasViews.internalFindViewById(R.id.liveSessionLeaveBtn));
        statusText = ((TextView) hasViews.internalFindViewById(R.id.liveSessionQuestionListTitle));
        // These views are held only as locals: they are needed for attaching click handlers, not
        // as parent fields.
        View backgroundView = hasViews.internalFindViewById(R.id.sessionDescCloseBtn);
        View questionListCloseBtn = hasViews.internalFindViewById(R.id.sessionQuestionListCloseBtn);
        View questionSendCloseBtn = hasViews.internalFindViewById(R.id.liveQuestionSendClose);
        View descBodyLayout = hasViews.internalFindViewById(R.id.liveSessionDescBodyLayout);
        View questionListBodyLayout = hasViews.internalFindViewById(R.id.liveSessionQuestionListBodyLayout);
        View sendQuestionBodyLayout = hasViews.internalFindViewById(R.id.sendQuestionBodyLayout);
        View questionSendBtn = hasViews.internalFindViewById(R.id.liveQuestionSendBtn);
        // Each click forwards to a parent method; the pairing goes by layout id, not by field
        // name, so leaveButton calls retryLeave and backButton calls showLectureState.
        if (leaveButton!= null) {
            leaveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.retryLeave();
                }

            }
            );
        }
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.showLectureState();
                }

            }
            );
        }
        if (backgroundView!= null) {
            backgroundView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.onEnd();
                }

            }
            );
        }
        if (lessonCountBadge!= null) {
            lessonCountBadge.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.showExamState();
                }

            }
            );
        }
        if (questionListCloseBtn!= null) {
            questionListCloseBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.onLeaveClick();
                }

            }
            );
        }
        if (retryButton!= null) {
            retryButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.showBreakState();
                }

            }
            );
        }
        if (questionSendCloseBtn!= null) {
            questionSendCloseBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.onExitClick();
                }

            }
            );
        }
        if (examView!= null) {
            examView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.onBackPressedAction();
                }

            }
            );
        }
        if (descBodyLayout!= null) {
            descBodyLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.onPauseAction();
                }

            }
            );
        }
        if (lectureView!= null) {
            lectureView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.onStopAction();
                }

            }
            );
        }
        if (questionListBodyLayout!= null) {
            questionListBodyLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.onIdleAction();
                }

            }
            );
        }
        if (breakView!= null) {
            breakView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.onBackAction();
                }

            }
            );
        }
        if (sendQuestionBodyLayout!= null) {
            sendQuestionBodyLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.onReady();
                }

            }
            );
        }
        if (questionSendBtn!= null) {
            questionSendBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveMeetingActivity_.this.onHiddenAction();
                }

            }
            );
        }
        // Runs after every field is bound and every listener is set, so initSession can use the
        // views. It runs again on each setContentView call, because each call repeats this whole
        // method.
        initSession();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the parent has replaced the content, so the lookups in onViewChanged
        // search the new view hierarchy.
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

    /**
     * Builder for the Intent that starts this activity. Used from a Fragment, it delivers the
     * result to that fragment instead of to its host activity.
     */
    public static class LiveMeetingIntentBuilder_
        extends ActivityIntentBuilder<LiveMeetingActivity_ .LiveMeetingIntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public LiveMeetingIntentBuilder_(Context context) {
            super(context, LiveMeetingActivity_.class);
        }

        public LiveMeetingIntentBuilder_(Fragment fragment) {
            // The fragment's host activity is the context, while the fragment is kept so
            // startForResult can route the result back to it.
            super(fragment.getActivity(), LiveMeetingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // A result can only be requested from an Activity; any other context starts the
                // activity plainly, and the request code is ignored.
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    // Passes any options set earlier on the builder through to the platform start
                    // call.
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
