/*
 * Subclass of EPubAutoActivity that fills the reader fields, including isPersonalFile, from intent
 * extras, binds the reopen button and moves openFile to the UI thread and downloadAndOpen to a
 * background thread. onCreate swaps in its own view-change notifier so init_ can register this
 * activity and inject extras, restores the old notifier, then sets the layout, which triggers
 * onViewChanged and startActivity. IntentBuilder_ starts this activity from a context or a
 * fragment.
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

public final class EPubAutoActivity_
    extends EPubAutoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs under onCreate's notifier, so the listener registration attaches to this activity.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras from the new intent overwrite only the keys they contain.
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Each setContentView variant notifies listeners so views are found again after the layout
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
    public static EPubAutoActivity_.IntentBuilder_ intent(Context context) {
        return new EPubAutoActivity_.IntentBuilder_(context);
    }

    public static EPubAutoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EPubAutoActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The old notifier is restored before the layout is set, so setContentView below notifies
        // only this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds views and calls startActivity.
        setContentView(R.layout.activity_epub);
    }

    /**
     * A reopen button, when the layout has one, reloads the book on click; startActivity runs
     * after each view change, including after a configuration change resets the layout.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        View view = ((View) hasViews.internalFindViewById(R.id.reopenBtn));
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EPubAutoActivity_.this.reloadBook();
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
        extends ActivityIntentBuilder<EPubAutoActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, EPubAutoActivity_.class);
        }

        /**
         * Takes the fragment's activity as context and keeps the fragment so the result returns to
         * it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EPubAutoActivity_.class);
            fragment_ = fragment;
        }

        /**
         * A fragment gets the result directly; an Activity context goes through ActivityCompat
         * with stored options; any other context starts the activity without a result and ignores
         * requestCode.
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
     * Copies only keys present in the extras; isPersonalFile stays false unless it is passed, so
     * books go to the per-user dir by default.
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
            if (extras_.containsKey("isPersonalFile")) {
                isPersonalFile = extras_.getBoolean("isPersonalFile");
            }
        }
    }

    /**
     * Opening starts another activity and finishes this one, so it is posted to the UI thread with
     * no delay whatever thread calls it.
     */
    @Override
    public void openFile(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EPubAutoActivity_.super.openFile(path);
            }
        }, 0L);
    }

    /**
     * The download setup runs on a background thread, and any Throwable goes to the default
     * uncaught-exception handler.
     */
    @Override
    public void downloadAndOpen(final String url, final String filePath) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EPubAutoActivity_.super.downloadAndOpen(url, filePath);
                }
                catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

}
