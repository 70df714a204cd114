/*
 * Adds AndroidAnnotations wiring to the launch activity: it registers as a view-change listener
 * during onCreate, loads the login layout, and each time that layout is set it calls startActivity
 * and then init. The same notifier swap as in the other activities keeps the registration tied to
 * this instance. Three base callbacks, copyFileEnd, receiveServiceStatus and serviceGo, are
 * overridden only so that their base versions run on the UI thread. The intent builder offers
 * fragment, Activity and plain-context start paths.
 */
package com.tornevio.standard.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.tornevio.standard.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TorneVioLaunchActivity_ extends TorneVioLaunchActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration and AddActivity both run while this instance's notifier is current and
        // before super.onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the previous notifier is restored; the setContentView
        // override then fires onViewChanged through this activity's own notifier.
        setContentView(R.layout.activity_tornevio_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return(T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        AddActivity();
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

    public static TorneVioLaunchActivity_.IntentBuilder_ intent(Context context) {
        return new TorneVioLaunchActivity_.IntentBuilder_(context);
    }

    public static TorneVioLaunchActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new TorneVioLaunchActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No views are bound here; each layout load just calls startActivity and then init, in
        // that order.
        startActivity();
        init();
    }

    @Override
    protected void copyFileEnd(final boolean isOK) {
        // copyFileEnd, receiveServiceStatus and serviceGo all follow one pattern: the base method
        // is queued on the UI thread with zero delay and an empty id, and final parameters carry
        // the arguments into the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TorneVioLaunchActivity_.super.copyFileEnd(isOK);
            }

        }
        , 0);
    }

    @Override
    protected void receiveServiceStatus(final String intentName, final int statusFlag) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TorneVioLaunchActivity_.super.receiveServiceStatus(intentName, statusFlag);
            }

        }
        , 0);
    }

    @Override
    protected void serviceGo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TorneVioLaunchActivity_.super.serviceGo();
            }

        }
        , 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TorneVioLaunchActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TorneVioLaunchActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TorneVioLaunchActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, then an Activity context with result and options; otherwise a plain
            // start with no result.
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
