/*
 * Companion subclass of SessionZoomBaseActivity, built on the AndroidAnnotations API, that binds
 * its views and click handlers once a content view is set. onCreate installs this activity's
 * notifier, registers the activity, runs onPreInit and calls the superclass, then restores the
 * previous notifier. Each setContentView overload then fires onViewChanged. That method looks up
 * the meeting root, panel, button strip and drag handle, wires the increase, decrease and panel
 * clicks, and finally calls onHelperReady. Static intent factories build launches from a context
 * or a support fragment.
 */
package com.vallevel.core.zoom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionZoomBaseActivity_ extends SessionZoomBaseActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private void registerListenerAndInit(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // onPreInit runs before super.onCreate, so before the intent's screen settings are read
        // and before any layout is set.
        onPreInit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier localNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerListenerAndInit(savedInstanceState);
        // If the superclass sets the content view during this call, onViewChanged and
        // onHelperReady run before onCreate returns.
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
        // Each lookup gives null when the current layout lacks the id. The two buttons and
        // contentView are wired only when they are present.
        contentRoot = hasViews.internalFindViewById(R.id.meetingContentRoot);
        contentView = hasViews.internalFindViewById(R.id.meetingContent);
        buttonLayout = hasViews.internalFindViewById(R.id.meetingBtnLayout);
        dragView = hasViews.internalFindViewById(R.id.meetingDrag);
        {
            View view = hasViews.internalFindViewById(R.id.meetingIncrease);
            if (view != null) {
                // Each click moves the panel one zoom step. At either end of the range 1 to 3 the
                // click changes nothing.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        enlargeContent();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.meetingDecrease);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        shrinkContent();
                    }

                });
            }
        }
        if (contentView != null) {
            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onContentClick();
                }

            });
        }
        // Called last so it sees the views found above. Every later setContentView call runs it
        // again, which resets the zoom to level 2 and calls bindService again.
        onHelperReady();
    }

    public static SessionZoomIntentBuilder intent(Context context) {
        return new SessionZoomIntentBuilder(context);
    }

    public static SessionZoomIntentBuilder intent(Fragment supportFragment) {
        return new SessionZoomIntentBuilder(supportFragment);
    }

    public static class SessionZoomIntentBuilder extends ActivityIntentBuilder<SessionZoomIntentBuilder> {
        private Fragment fragment;

        public SessionZoomIntentBuilder(Context context) {
            super(context, SessionZoomBaseActivity_.class);
        }

        public SessionZoomIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), SessionZoomBaseActivity_.class);
            this.fragment = fragment;
        }

        /**
         * The fragment is tried first, then an activity context with the last options. Any other
         * context gets a plain start with no result.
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
