/*
 * Subclass of BaseFragmentActivity that calls startActivityNow whenever a content view is set.
 * onCreate temporarily installs this instance's notifier so init_ registers the activity with it,
 * then restores the previous one. Each setContentView overload notifies after the view is in
 * place. The static intent methods build intents for BaseFragmentActivity_, starting it from a
 * Context or from a support Fragment.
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

public final class BaseFragmentActivity_
    extends BaseFragmentActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static BaseFragmentActivityIntentBuilder intent(Context context) {
        return new BaseFragmentActivityIntentBuilder(context);
    }

    public static BaseFragmentActivityIntentBuilder intent(Fragment supportFragment) {
        return new BaseFragmentActivityIntentBuilder(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The replace-register-restore order ties the listener to this instance's notifier without
        // disturbing an outer one.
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
        // Each call, including repeated ones, leads to startActivityNow and the helper's
        // afterViews.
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
        // Runs with the new views attached, so afterViews can look them up.
        startActivityNow();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched view type throws ClassCastException at the caller.
        return ((T) findViewById(id));
    }

    public static class BaseFragmentActivityIntentBuilder
        extends ActivityIntentBuilder<BaseFragmentActivityIntentBuilder>
    {

        private Fragment fragmentSupport_;

        public BaseFragmentActivityIntentBuilder(Context context) {
            super(context, BaseFragmentActivity_.class);
        }

        public BaseFragmentActivityIntentBuilder(Fragment supportFragment) {
            // The fragment's activity is the context; the fragment is kept so startForResult can
            // deliver results to it.
            super(supportFragment.getActivity(), BaseFragmentActivity_.class);
            fragmentSupport_ = supportFragment;
        }

        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment the result goes back to the fragment; otherwise an Activity context
            // starts for a result with lastOptions, and any other context starts the activity
            // without a result.
            if (fragmentSupport_ != null) {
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
