/*
 * Binds LaunchActivity's background view, supplies an intent builder for starting it, and routes
 * three launch callbacks onto the UI thread. onCreate installs this instance's notifier and
 * registers the activity while super.onCreate runs, then loads activity_launch_v2. That layout
 * load triggers onViewChanged, which binds bgLayout and then calls startActivity and init, in that
 * order.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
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

public final class LaunchActivity_ extends LaunchActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        // This runs before super.onCreate, so both the listener and the AddActivity registration
        // are in place while the parent is being created.
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_launch_v2);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so any layout swap rebinds loginBackground and
        // also reruns startActivity and init.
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

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        AddActivity();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound first so that loginBackground is set before startActivity and init run.
        loginBackground = ((ViewGroup) hasViews.internalFindViewById(R.id.bgLayout));
        startActivity();
        init();
    }

    public static LaunchActivity_.LaunchActivityIntentBuilder intent(Context context) {
        return new LaunchActivity_.LaunchActivityIntentBuilder(context);
    }

    public static LaunchActivity_.LaunchActivityIntentBuilder intent(Fragment supportFragment) {
        return new LaunchActivity_.LaunchActivityIntentBuilder(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast, so a wrong type for the id shows up as a ClassCastException
        // at the caller.
        return (T) findViewById(id);
    }

    public static class LaunchActivityIntentBuilder extends ActivityIntentBuilder<LaunchActivity_.LaunchActivityIntentBuilder> {

        private Fragment fragment_;

        public LaunchActivityIntentBuilder(Context context) {
            super(context, LaunchActivity_.class);
        }

        public LaunchActivityIntentBuilder(Fragment fragment) {
            // Uses the fragment's host activity as the context but keeps the fragment, so results
            // reach the fragment.
            super(fragment.getActivity(), LaunchActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent,requestCode);
            } else {
                // A non-Activity context cannot receive a result, so it gets a plain start and the
                // request code is ignored.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context),intent,requestCode,lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

    @Override
    protected void copyFileEnd(final boolean sucess) {
        // Each of these three overrides posts the parent method to the UI thread with zero delay,
        // so file-copy and service callbacks can update the screen from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LaunchActivity_.super.copyFileEnd(sucess);
            }
        }, 0l);
    }

    @Override
    protected void receiveServiceStatus(final String s, final int status) {
        // The parameters are final so that the Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LaunchActivity_.super.receiveServiceStatus(s, status);
            }
        }, 0l);
    }

    @Override
	protected void serviceGo() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LaunchActivity_.super.serviceGo();
            }
        }, 0l);
    }

}
