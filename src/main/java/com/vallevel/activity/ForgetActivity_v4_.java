/*
 * Binds the views and click handlers of ForgetActivity_v4 and gives it an intent builder for
 * starting it. onCreate installs this instance's notifier while super.onCreate runs, then loads
 * the layout. Every setContentView variant fires onViewChanged, which looks up the views again and
 * wires the back and submit buttons. handleResult is overridden to run its parent on the UI
 * thread, so view updates from the request callbacks happen there.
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

public final class ForgetActivity_v4_ extends ForgetActivity_v4 implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static ForgetActivity_v4_.ForgetActivityIntentBuilder intent(Context context) {
        return new ForgetActivity_v4_.ForgetActivityIntentBuilder(context);
    }

    public static ForgetActivity_v4_.ForgetActivityIntentBuilder intent(Fragment supportFragment) {
        return new ForgetActivity_v4_.ForgetActivityIntentBuilder(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap sends any listener registration during super.onCreate to this instance's
        // notifier; the previous notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout here triggers onViewChanged, so the fields are bound before any click
        // can arrive.
        setContentView(R.layout.activity_forget_v4);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout load, including the one in onConfigurationChanged, rebinds the fields to the
        // new views.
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
    public void onViewChanged(HasViews hasViews) {
        usernameEdit = hasViews.internalFindViewById(R.id.usernameEdit);
        infoText = hasViews.internalFindViewById(R.id.infoText);
        submitLayout = hasViews.internalFindViewById(R.id.submitLayout);
        View view_mBtnBack = hasViews.internalFindViewById(R.id.mBtnBack);
        View view_submitBtn = hasViews.internalFindViewById(R.id.submitBtn);
        // The null checks let a layout without a back or submit button load without crashing; the
        // missing button simply gets no handler.
        if (view_mBtnBack!=null) {
            view_mBtnBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ForgetActivity_v4_.this.goBack();
                    }
                }
            );
        }
        if (view_submitBtn!=null) {
            view_submitBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ForgetActivity_v4_.this.requestReset();
                    }
                }
            );
        }
        startActivity();
    }

    public static class ForgetActivityIntentBuilder
        extends ActivityIntentBuilder<ForgetActivity_v4_.ForgetActivityIntentBuilder> {

        private Fragment fragment_;

        public ForgetActivityIntentBuilder(Context context) {
            super(context, ForgetActivity_v4_.class);
        }

        /**
         * Keeps the fragment so that a result is delivered to it rather than to its host activity.
         */
        public ForgetActivityIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ForgetActivity_v4_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent,requestCode);
            } else {
                // Only an Activity can receive a result; a plain Context gets an ordinary start,
                // and the request code is dropped.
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
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast, so asking for the wrong T for an id fails at the caller with
        // a ClassCastException.
        return (T) findViewById(id);
    }

    @Override
    void handleResult(final boolean success, final int errorCode, final String errorMsg) {
        // A zero delay posts the parent call to the UI thread; the parameters are final so that
        // the Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ForgetActivity_v4_.super.handleResult(success, errorCode, errorMsg);
            }
        }, 0L);
    }

}
