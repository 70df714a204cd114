/*
 * Subclass of EPubActivity that fills the reader fields from intent extras, binds the reopen
 * button, runs openFile on the UI thread and downloadAndOpen on a background thread. onCreate
 * installs its own view-change notifier while init_ registers this activity and injects extras,
 * then restores the previous notifier and sets the layout. Setting the layout notifies
 * onViewChanged, which wires the button and calls startActivity. IntentBuilder_ launches this
 * activity from a context or a fragment.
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

import com.vallevel.domain.UnViewFileStatus;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EPubActivity_
    extends EPubActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs while onCreate's notifier is installed, so the registration attaches to this activity's
     * notifier.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-injects extras; keys absent from it leave the earlier values in place.
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Each setContentView variant notifies listeners so views are looked up again after the layout
     * changes.
     */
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

    /**
     * Entry points for building the launch intent from a context or a fragment.
     */
    public static EPubActivity_.IntentBuilder_ intent(Context context) {
        return new EPubActivity_.IntentBuilder_(context);
    }

    public static EPubActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EPubActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored before the layout is set, so only this activity is
        // notified by the setContentView below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds views and calls startActivity.
        setContentView(R.layout.activity_epub);
    }

    /**
     * If the layout has a reopen button, a click reloads the book; startActivity runs on every
     * view change, including after onConfigurationChanged sets the layout again.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        View view = ((View) hasViews.internalFindViewById(R.id.reopenBtn));
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EPubActivity_.this.reloadBook();
                }
            });
        }
        startActivity();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EPubActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, EPubActivity_.class);
        }

        /**
         * Uses the fragment's activity as context and keeps the fragment so the result is
         * delivered to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EPubActivity_.class);
            fragment_ = fragment;
        }

        /**
         * A fragment receives the result itself; an Activity context uses ActivityCompat with any
         * stored options; any other context just starts the activity and requestCode is unused.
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

    /**
     * Only keys present in the extras are copied, so missing keys keep the defaults, e.g.
     * isPortrait stays true.
     */
    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("url")) {
                url = extras_.getString("url");
            }
            if (extras_.containsKey("fileNamePrefix")) {
                fileNamePrefix = extras_.getString("fileNamePrefix");
            }
            if (extras_.containsKey("fileName")) {
                fileName = extras_.getString("fileName");
            }
            if (extras_.containsKey("isPortrait")) {
                isPortrait = extras_.getBoolean("isPortrait");
            }
            if (extras_.containsKey("unViewFileStatus")) {
                unViewFileStatus = ((UnViewFileStatus) extras_.getSerializable("unViewFileStatus"));
            }
        }
    }

    /**
     * openBook starts another activity and finishes this one, so it is posted to the UI thread
     * with no delay whatever thread calls it.
     */
    @Override
    public void openFile(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EPubActivity_.super.openFile(path);
            }
        }, 0L);
    }

    /**
     * The download setup runs on a background thread; any Throwable is passed to the default
     * uncaught-exception handler.
     */
    @Override
    public void downloadAndOpen(final String url, final String filePath) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EPubActivity_.super.downloadAndOpen(url, filePath);
                }
                catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

}
