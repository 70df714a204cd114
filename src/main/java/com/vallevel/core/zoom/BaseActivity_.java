/*
 * Companion subclass, built on the AndroidAnnotations API, that turns each setContentView call
 * into a views-changed notification. During onCreate it installs its own notifier as the current
 * one and registers itself as the listener. After super.onCreate it puts the previous notifier
 * back. Every setContentView overload then notifies this activity, whose onViewChanged calls
 * onHelperReady so the helper is initialized only once a layout exists. Static intent factories
 * build launches of this class from a context or a support fragment.
 */
package com.vallevel.core.zoom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseActivity_ extends BaseActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private void registerListenerAndInit(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be restored once super.onCreate returns. The
        // registration in between goes to this activity's notifier.
        OnViewChangedNotifier localNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerListenerAndInit(savedInstanceState);
        // If the superclass sets the content view during this call, the notifier already fires
        // here, so onHelperReady runs before onCreate returns.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(localNotifier);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        onHelperReady();
    }

    public static BaseActivityIntentBuilder intent(Context context) {
        return new BaseActivityIntentBuilder(context);
    }

    public static BaseActivityIntentBuilder intent(Fragment supportFragment) {
        return new BaseActivityIntentBuilder(supportFragment);
    }

    public static class BaseActivityIntentBuilder extends ActivityIntentBuilder<BaseActivityIntentBuilder> {
        private Fragment fragment;

        public BaseActivityIntentBuilder(Context context) {
            super(context, BaseActivity_.class);
        }

        public BaseActivityIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), BaseActivity_.class);
            this.fragment = fragment;
        }

        /**
         * A fragment launch goes through the fragment so the result returns to that fragment. A
         * context that is not an activity cannot receive results, so it falls back to
         * startActivity and the request code is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the view's type is not checked here, so a mismatch only shows up where
        // the caller uses the result.
        return (T) findViewById(id);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        notifier.notifyViewChanged(this);
    }

}
