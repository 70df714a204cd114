/*
 * Wires SelectSchoolActivity to its views, extras and click handlers, and provides an intent
 * builder for starting it. onCreate reads the "data" and "churchData" extras before the base
 * onCreate runs, then sets the layout. Every setContentView variant notifies onViewChanged, which
 * looks up the views, attaches the back and submit handlers and calls startActivity(). The builder
 * starts the screen for a result from either a fragment or an activity.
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
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.domain.RegRequest;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectSchoolActivity_ extends SelectSchoolActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    public static SelectSchoolActivity_.SelectSchoolIntentBuilder intent(Context context) {
        return new SelectSchoolActivity_.SelectSchoolIntentBuilder(context);
    }

    public static SelectSchoolActivity_.SelectSchoolIntentBuilder intent(Fragment fragment) {
        return new SelectSchoolActivity_.SelectSchoolIntentBuilder(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped for this instance's own while init_ registers the
        // listener, then restored, so the registration goes only to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate, so regRequest and churchData are already set when
        // the base-class setup runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so views and click handlers are bound
        // after the base onCreate work is done.
        setContentView(R.layout.activity_reg_v4_select_school);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change, including the one in onConfigurationChanged, binds the views again
        // through onViewChanged.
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

    private void readExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        // A missing key leaves the field at its current value instead of clearing it.
        if (extras_ != null) {
            if (extras_.containsKey("data")) {
                this.regRequest = ((RegRequest) extras_.getSerializable("data"));
            }
            if (extras_.containsKey("churchData")) {
                this.churchData = extras_.getString("churchData");
            }
        }

    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent is read again, so the fields follow the new extras.
        readExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        hasViews.internalFindViewById(R.id.bodyLayout);
        ViewGroup bottomLayout = (ViewGroup) hasViews.internalFindViewById(R.id.bottomLayout);
        View view_mBtnBack = hasViews.internalFindViewById(R.id.mBtnBack);
        View view_submitBtn = hasViews.internalFindViewById(R.id.submitBtn);
        // A handler is attached only when its view exists in the current layout.
        if (view_mBtnBack != null) {
            view_mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectSchoolActivity_.this.mBtnBack();
                }
            });
        }
        if (view_submitBtn != null) {
            view_submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectSchoolActivity_.this.submitBtn();
                }
            });
        }
        // Runs after every binding, so it also runs again when a configuration change sets the
        // layout anew.
        startActivity();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static class SelectSchoolIntentBuilder extends ActivityIntentBuilder<SelectSchoolActivity_.SelectSchoolIntentBuilder> {

        private Fragment fragment;

        public SelectSchoolIntentBuilder(Context context) {
            super(context, SelectSchoolActivity_.class);
        }

        public SelectSchoolIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), SelectSchoolActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start delivers the result to the fragment, and an activity context
            // receives it with any stored options. Any other context only starts the screen,
            // because it cannot receive a result.
            if (fragment != null) {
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
