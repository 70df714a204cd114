/*
 * Wraps LiveSessionContentActivity so that its session id, URL, title and subtitle come from
 * intent extras, its views are looked up by id once the layout is set, and clicks on those views
 * call the base class's state-switching methods. The base reconnect and createHubConnection run on
 * the library's background executor, while question, message, error and page-timeout callbacks are
 * posted to the main thread before reaching the base code. onCreate fixes the order: extras are
 * read and AddActivity runs before the base onCreate, then setting the layout fires onViewChanged,
 * which binds fields, attaches listeners and finally calls startActivity(). The nested builder
 * creates intents for this class from a Context or a Fragment.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.domain.NoteRecord;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LiveSessionContentActivity_ extends LiveSessionContentActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that onCreate makes current only while the listener is registered;
     * every setContentView overload fires it, so onViewChanged rebinds the views each time the
     * layout is replaced.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    /**
     * The builder targets this class, so the extras read by loadExtras are the ones the caller
     * puts on it.
     */
    public static LiveSessionContentIntentBuilder intent(Context context) {
        return new LiveSessionContentIntentBuilder(context);
    }

    public static LiveSessionContentIntentBuilder intent(Fragment fragment) {
        return new LiveSessionContentIntentBuilder(fragment);
    }

    /**
     * Copies each extra only when its key is present, so a missing key, or a null extras bundle,
     * leaves the field with the value it already had. Keys are exact strings and must match what
     * the launcher puts; for example "liveUrl" fills url and "mSessionDesc" fills subtitle.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mySessionId")) {
                sessionId = extras_.getString("mySessionId");
            }
            if (extras_.containsKey("liveUrl")) {
                url = extras_.getString("liveUrl");
            }
            if (extras_.containsKey("mSessionTitle")) {
                title = extras_.getString("mSessionTitle");
            }
            if (extras_.containsKey("mSessionDesc")) {
                subtitle = extras_.getString("mSessionDesc");
            }
        }
    }

    /**
     * Runs before the base onCreate, so the fields already hold the launch values when AddActivity
     * and the base setup run, and the registration lands on viewNotifier.
     */
    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
        AddActivity();
    }

    @Override
    void reconnect() {
        // Runs the base reconnect on the background executor after a 5000 ms delay with an empty
        // serial; any throwable is handed to the thread's default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000L, "") {


            @Override
            public void execute() {
                try {
                    LiveSessionContentActivity_.super.reconnect();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void removeQuestion(final int nid) {
        // Posts the base removal to the main thread with no delay, so callers on any thread may
        // request it; nid is captured for the later run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveSessionContentActivity_.super.removeQuestion(nid);
            }

        }, 0L);
    }

    @Override
    void onLoadTimeout(final LiveSessionContentActivity.PageLoadClient loadClient, final String url) {
        // Same main-thread hop as removeQuestion; the page client and URL are captured and passed
        // unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveSessionContentActivity_.super.onLoadTimeout(loadClient, url);
            }

        }, 0L);
    }

    @Override
    void addQuestion(final NoteRecord strContend) {
        // Adding a record also hops to the main thread before the base method touches the question
        // views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveSessionContentActivity_.super.addQuestion(strContend);
            }

        }, 0L);
    }

    @Override
    void showMessage(final String message) {
        // The message is captured and shown from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveSessionContentActivity_.super.showMessage(message);
            }

        }, 0L);
    }

    @Override
    void showAddError() {
        // Add-failure feedback is posted to the main thread like the other UI callbacks.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveSessionContentActivity_.super.showAddError();
            }

        }, 0L);
    }

    @Override
    void showDeleteError() {
        // Delete-failure feedback is posted to the main thread as well.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LiveSessionContentActivity_.super.showDeleteError();
            }

        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so the registration inside initialize attaches to
        // it; the previous notifier is put back right after super.onCreate so other components
        // keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; the override below still fires viewNotifier, which
        // calls onViewChanged and so binds views and listeners and calls startActivity().
        setContentView(R.layout.activity_live_session_content);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks that id; the listener blocks below check
        // for this, but the fields themselves can stay null.
        webView = ((WebView) hasViews.internalFindViewById(R.id.liveSessionWeb));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.liveSessionWebProgress));
        backButton = ((ImageButton) hasViews.internalFindViewById(R.id.sessionDescMenuBtn));
        hasViews.internalFindViewById(R.id.liveSessionBottomBtnLayout);
        firstButton = ((Button) hasViews.internalFindViewById(R.id.sessionQuestionSendBtn));
        questionCountButton = ((Button) hasViews.internalFindViewById(R.id.sessionQuestionListBtn));
        waitingView = hasViews.internalFindViewById(R.id.liveSessionDescLayout);
        questionView = hasViews.internalFindViewById(R.id.liveSessionQuestionListLayout);
        replyView = hasViews.internalFindViewById(R.id.sendQuestionLayout);
        questionList = ((ListView) hasViews.internalFindViewById(R.id.liveSessionQuestionList));
        questionInput = ((EditText) hasViews.internalFindViewById(R.id.liveQuestionSendContent));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.liveSessionTitle));
        subtitleView = ((TextView) hasViews.internalFindViewById(R.id.liveSessionDesc));
        typeLabel = ((TextView) hasViews.internalFindViewById(R.id.liveSessionType));
        leaveButton = ((Button) hasViews.internalFindViewById(R.id.liveSessionLeaveBtn));
        headerView = ((TextView) hasViews.internalFindViewById(R.id.liveSessionQuestionListTitle));
        // These views are kept only as locals to attach click handlers and are not stored in
        // fields.
        View view_cancelStateOne_ = hasViews.internalFindViewById(R.id.sessionDescCloseBtn);
        View view_cancelViewGroupTwo_ = hasViews.internalFindViewById(R.id.sessionQuestionListCloseBtn);
        View view_userAddQuestionCancel_ = hasViews.internalFindViewById(R.id.liveQuestionSendClose);
        View view_userAddQuestionEndOver_ = hasViews.internalFindViewById(R.id.liveSessionDescBodyLayout);
        View view_userAddQuestionEndOverTwo_ = hasViews.internalFindViewById(R.id.liveSessionQuestionListBodyLayout);
        View view_userAddQuestionEndOverTher_ = hasViews.internalFindViewById(R.id.sendQuestionBodyLayout);
        View view_addQuestionFromReply_ = hasViews.internalFindViewById(R.id.liveQuestionSendBtn);
        // Leave closes the activity, the menu button opens state two, the question-list button
        // state three and the send button state four; close buttons and the outer layouts return
        // toward state one through different base methods.
        if (leaveButton!= null) {
            leaveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.closeActivity();
                }

            });
        }
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.showStateTwo();
                }

            });
        }
        if (view_cancelStateOne_!= null) {
            view_cancelStateOne_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.backToStateOne();
                }

            });
        }
        if (questionCountButton!= null) {
            questionCountButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.showStateThree();
                }

            });
        }
        if (view_cancelViewGroupTwo_!= null) {
            view_cancelViewGroupTwo_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.backToStateOneOnError();
                }

            });
        }
        if (firstButton!= null) {
            firstButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.showStateFour();
                }

            });
        }
        if (view_userAddQuestionCancel_!= null) {
            view_userAddQuestionCancel_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.backToStateOneAfterAdd();
                }

            });
        }
        if (waitingView!= null) {
            waitingView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.backToStateOneFromBack();
                }

            });
        }
        // The body layouts inside each panel are routed to onNoAction, onPauseNoop and onIdle
        // rather than to the return-to-state-one handlers of their outer layouts.
        if (view_userAddQuestionEndOver_!= null) {
            view_userAddQuestionEndOver_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.onNoAction();
                }

            });
        }
        if (questionView!= null) {
            questionView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.backToStateOneFromTimer();
                }

            });
        }
        if (view_userAddQuestionEndOverTwo_!= null) {
            view_userAddQuestionEndOverTwo_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.onPauseNoop();
                }

            });
        }
        if (replyView!= null) {
            replyView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.returnToDefault();
                }

            });
        }
        if (view_userAddQuestionEndOverTher_!= null) {
            view_userAddQuestionEndOverTher_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.onIdle();
                }

            });
        }
        if (view_addQuestionFromReply_!= null) {
            view_addQuestionFromReply_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LiveSessionContentActivity_.this.submitQuestion();
                }

            });
        }
        // Called last, after every field and listener is bound; because any setContentView call
        // re-runs this method, startActivity() runs again each time the layout is replaced.
        startActivity();
    }

    @Override
    void createHubConnection() {
        // Builds the hub connection on the background executor with no delay; failures go to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LiveSessionContentActivity_.super.createHubConnection();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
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
    public void setIntent(Intent newIntent) {
        // Re-reads extras so a replacement intent updates the fields; keys absent from the new
        // intent keep their old values.
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type must match the view at that id, otherwise a
        // ClassCastException appears where the result is assigned.
        return (T) findViewById(id);
    }

    public static class LiveSessionContentIntentBuilder
        extends ActivityIntentBuilder<LiveSessionContentIntentBuilder>
    {

        /**
         * Set only by the Fragment constructor; when present, startForResult goes through the
         * fragment so the result is delivered to it.
         */
        private Fragment fragment;

        public LiveSessionContentIntentBuilder(Context context) {
            super(context, LiveSessionContentActivity_.class);
        }

        public LiveSessionContentIntentBuilder(Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment has to be attached
            // when the builder is created.
            super(fragment.getActivity(), LiveSessionContentActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes priority; otherwise an Activity context starts for a result with
            // any stored options, and a plain Context just starts the activity, dropping
            // requestCode since only activities receive results.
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
