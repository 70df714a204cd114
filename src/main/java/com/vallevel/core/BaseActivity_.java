/*
 * Subclass of BaseActivity that runs startActivity each time a content view is set. onCreate
 * installs this instance's notifier, registers the activity as its listener, runs the parent
 * onCreate and restores the previous notifier. Each setContentView overload then notifies, which
 * calls onViewChanged. The static intent methods return a builder that targets BaseActivity_ from
 * a Context or a support Fragment.
 */
package com.vallevel.core;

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

public final class BaseActivity_
    extends BaseActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static BaseActivityIntentBuilder intent(Context context) {
        return new BaseActivityIntentBuilder(context);
    }

    public static BaseActivityIntentBuilder intent(Fragment supportFragment) {
        return new BaseActivityIntentBuilder(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ attach to it, and
        // restoring the previous one afterwards leaves any outer notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after super so the views exist when startActivity runs; every
        // later setContentView call runs it again.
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
        startActivity();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return ((T) findViewById(id));
    }

    public static class BaseActivityIntentBuilder
        extends ActivityIntentBuilder<BaseActivityIntentBuilder>
    {

        private Fragment fragmentSupport_;

        public BaseActivityIntentBuilder(Context context) {
            super(context, BaseActivity_.class);
        }

        public BaseActivityIntentBuilder(Fragment supportFragment) {
            // Uses the fragment's host activity as the context but keeps the fragment so results
            // can go back to it.
            super(supportFragment.getActivity(), BaseActivity_.class);
            fragmentSupport_ = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start sends the result to the fragment, an Activity context passes
            // lastOptions, and any other context starts the activity with requestCode ignored and
            // no result returned.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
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
