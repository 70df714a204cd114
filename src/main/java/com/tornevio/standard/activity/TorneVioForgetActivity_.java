/*
 * Adds AndroidAnnotations wiring to the forget-password activity: it binds the view fields and
 * click handlers from the layout, runs submitFinish on the UI thread and provides an intent
 * builder for starting the screen. In onCreate this instance's notifier is made current, the
 * activity registers itself as a listener on it, super.onCreate runs, the previous notifier is
 * restored, and then the layout is loaded. Each setContentView overload notifies the listener, so
 * onViewChanged runs after every layout load, including the reload in onConfigurationChanged, and
 * rebinds all fields to the new views.
 */
package com.tornevio.standard.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.tornevio.standard.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TorneVioForgetActivity_ extends TorneVioForgetActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier here makes the registration in init_ land on this activity's own
        // notifier rather than whichever one was current before. It is swapped back before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_tornevio_forget);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the type the caller expects; findViewById returns null when the id is
        // not in the current layout.
        return(T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TorneVioForgetActivity_.IntentBuilder_ intent(Context context) {
        return new TorneVioForgetActivity_.IntentBuilder_(context);
    }

    public static TorneVioForgetActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new TorneVioForgetActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        usernameEdit = ((EditText) hasViews.internalFindViewById(R.id.usernameEdit));
        infoText = ((TextView) hasViews.internalFindViewById(R.id.infoText));
        submitLayout = hasViews.internalFindViewById(R.id.submitLayout);
        View view = hasViews.internalFindViewById(R.id.mBtnBack);
        View view_ = hasViews.internalFindViewById(R.id.submitBtn);
        // The back and submit buttons are wired only when the loaded layout contains them, so a
        // layout without them leaves them unbound instead of failing.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    back();
                }

            }
            );
        }
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    submitReg();
                }

            }
            );
        }
        startActivity();
    }

    @Override
    void submitFinish(final boolean isSuccess, final int errCode, final String response) {
        // Network callbacks reach submitFinish through this override. The base method dismisses
        // the progress indicator and updates views, so it is posted to the UI thread with zero
        // delay and an empty task id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TorneVioForgetActivity_.super.submitFinish(isSuccess, errCode, response);
            }

        }
        , 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TorneVioForgetActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TorneVioForgetActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TorneVioForgetActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A builder made from a fragment starts through that fragment, so the result returns
            // to it. An Activity context uses ActivityCompat with any stored options. Any other
            // context can only start the activity, so requestCode is dropped on that path.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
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
