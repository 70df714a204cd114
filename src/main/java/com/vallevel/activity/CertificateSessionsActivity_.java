/*
 * Gives CertificateSessionsActivity its views, its intent extras and its threading. onCreate
 * points the static OnViewChangedNotifier at this instance's notifier while init_ registers the
 * listener and reads the extras, then restores the previous notifier and sets the layout. Each
 * setContentView overload fires onViewChanged, which looks the views up again, hooks the back
 * button and calls startActivity(). refreshSessions runs on a background thread, while
 * bindSessionList, resizeListView and onStudentResponses are queued onto the UI thread, so the
 * unlock flags are computed off the UI thread and the list is touched only on it.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.domain.CertificateStudentResponse;
import com.vallevel.standard.activity.sdk.R;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CertificateSessionsActivity_
        extends CertificateSessionsActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier in around init_ and super.onCreate makes the registration
        // in init_ land on onViewChangedNotifier_ and not on whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate so certificateInfo and myStudentId are set before
        // any view binding uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the overrides below notify onViewChangedNotifier_
        // directly, so onViewChanged still fires.
        setContentView(R.layout.activity_certificate_sessions);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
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
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A replaced intent re-reads the extras; keys missing from it leave the old values in place.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        certificateSessionsTitle = ((TextView) hasViews.internalFindViewById(R.id.certificateSessionsTitle));
        certificateSessionList = ((ListView) hasViews.internalFindViewById(R.id.certificateSessionList));
        View view_certificateSessionsBackBtn = hasViews.internalFindViewById(R.id.certificateSessionsBackBtn);
        // Without a back button in the layout no listener is set.
        if (view_certificateSessionsBackBtn != null) {
            view_certificateSessionsBackBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CertificateSessionsActivity_.this.closeActivity();
                }

            });
        }
        startActivity();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static CertificateSessionsActivity_.SessionIntentBuilder intent(Context context) {
        return new CertificateSessionsActivity_.SessionIntentBuilder(context);
    }

    public static CertificateSessionsActivity_.SessionIntentBuilder intent(Fragment supportFragment) {
        return new CertificateSessionsActivity_.SessionIntentBuilder(supportFragment);
    }

    /**
     * Only keys present in the extras overwrite fields; with no extras both fields keep their
     * earlier values, null on first creation.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_ .containsKey("certificateInfo")) {
                certificateInfo = ((CertificateStudentResponse)(extras_.getSerializable("certificateInfo")));
            }
            if (extras_ .containsKey("myStudentId")) {
                myStudentId = extras_.getString("myStudentId");
            }
        }
    }

    @Override
    void onStudentResponses(final List<CertificateStudentResponse> responses) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CertificateSessionsActivity_.super.onStudentResponses(responses);
            }

        }
                , 0L);
    }

    @Override
    void resizeListView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CertificateSessionsActivity_.super.resizeListView();
            }

        }
                , 0L);
    }

    @Override
    void refreshSessions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    CertificateSessionsActivity_.super.refreshSessions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void bindSessionList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CertificateSessionsActivity_.super.bindSessionList();
            }

        }
                , 0L);
    }

    /**
     * Builds the intent that opens this screen, from either a context or a support fragment.
     */
    public static class SessionIntentBuilder
            extends ActivityIntentBuilder<CertificateSessionsActivity_.SessionIntentBuilder> {

        private Fragment fragment_;

        public SessionIntentBuilder(Context context) {
            super(context, CertificateSessionsActivity_.class);
        }

        public SessionIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), CertificateSessionsActivity_.class);
            fragment_ = fragment;
        }

        /**
         * With a fragment, the fragment starts the activity so the result goes to it; an Activity
         * context uses ActivityCompat with any stored options; any other context starts it
         * plainly, so requestCode is dropped and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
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
