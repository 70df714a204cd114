/*
 * Runs the registration screen on top of TorneVioRegActivity. onCreate points the shared static
 * notifier at this instance's own notifier, registers the activity as its listener, runs the
 * parent's onCreate, then restores the notifier and inflates the layout. Inflating fires
 * onViewChanged, which fills the view fields, wires the back and submit buttons, and only then
 * calls startActivity(). The four *Finish callbacks are re-posted through UiThreadExecutor, so the
 * parent's versions run on the main thread whichever thread reports the result. IntentBuilder_
 * builds the launch intent and starts it from a Context or a support Fragment.
 */
package com.tornevio.standard.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.tornevio.standard.R;
import com.tornevio.standard.activity.view.XRadioGroup;
import com.tornevio.standard.bean.RegRequest;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds view binding, click wiring, UI-thread dispatch and an intent builder on top of
 * TorneVioRegActivity. Launch this subclass, not the parent; otherwise none of the fields below are
 * set.
 */
public final class TorneVioRegActivity_
    extends TorneVioRegActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier and returns the old one. That way the
        // registration in init_ lands on this instance's notifier rather than on one shared with
        // other screens.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // View fields are still null while the parent's onCreate runs, because they are only bound
        // after setContentView below.
        super.onCreate(savedInstanceState);
        // The previous notifier is restored before inflating, since this instance's listener is
        // already held by onViewChangedNotifier_.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, which triggers onViewChanged once the views exist.
        setContentView(R.layout.activity_tornevio_reg);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The return type T is inferred at each call site, so the casts in onViewChanged decide
        // the view type.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which is onViewChangedNotifier_ because of
        // the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so each new layout re-binds every field and
        // re-wires the listeners.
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

    public static TorneVioRegActivity_ .IntentBuilder_ intent(Context context) {
        return new TorneVioRegActivity_ .IntentBuilder_(context);
    }

    public static TorneVioRegActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new TorneVioRegActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null, and an id bound to a different widget type throws
        // ClassCastException here.
        usernameEdit = ((EditText) hasViews.internalFindViewById(R.id.usernameEdit));
        passEdit = ((EditText) hasViews.internalFindViewById(R.id.passEdit));
        lastNameEdit = ((EditText) hasViews.internalFindViewById(R.id.lastNameEdit));
        firstNameEdit = ((EditText) hasViews.internalFindViewById(R.id.firstNameEdit));
        genderRadioGroup = ((XRadioGroup) hasViews.internalFindViewById(R.id.genderRadioGroup));
        emailEdit = ((EditText) hasViews.internalFindViewById(R.id.emailEdit));
        phoneEdit = ((EditText) hasViews.internalFindViewById(R.id.phoneEdit));
        churchEdit = ((EditText) hasViews.internalFindViewById(R.id.churchEdit));
        body = hasViews.internalFindViewById(R.id.body);
        bodyLayout = hasViews.internalFindViewById(R.id.bodyLayout);
        bottomLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.bottomLayout));
        versionLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.versionLayout));
        View view_mBtnBack = hasViews.internalFindViewById(R.id.mBtnBack);
        View view_submitBtn = hasViews.internalFindViewById(R.id.submitBtn);
        // The null check lets a layout without this button skip wiring instead of crashing.
        if (view_mBtnBack!= null) {
            view_mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TorneVioRegActivity_.this.back();
                }
            }
            );
        }
        if (view_submitBtn!= null) {
            view_submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TorneVioRegActivity_.this.submitReg();
                }
            }
            );
        }
        // Called last, so the parent's startActivity() hook sees all fields bound; it runs again
        // each time the content view is set.
        this.startActivity();
    }

    @Override
    void getDataFinish(final boolean isSuccess, final String result) {
        // The empty id and zero delay post the call to the main thread without grouping or delay.
        // Parameters are final so the anonymous Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Qualified super call reaches the parent's implementation; a plain call would
                // re-enter this override and post forever.
                TorneVioRegActivity_.super.getDataFinish(isSuccess, result);
            }

        }
        , 0L);
    }

    @Override
    void checkChurchFinish(final boolean isSuccess, final String result, final RegRequest regRequest) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Hands the caller's regRequest through unchanged to the parent's handler.
                TorneVioRegActivity_.super.checkChurchFinish(isSuccess, result, regRequest);
            }

        }
        , 0L);
    }

    @Override
    void checkEmailFinish(final boolean isSuccess, final String msg, final RegRequest regRequest) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TorneVioRegActivity_.super.checkEmailFinish(isSuccess, msg, regRequest);
            }

        }
        , 0L);
    }

    @Override
    void regFinish(final boolean isSuccess, final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TorneVioRegActivity_.super.regFinish(isSuccess, msg);
            }

        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TorneVioRegActivity_ .IntentBuilder_>
    {

        /**
         * Stays null when the builder is made from a Context, which selects the Activity or
         * Context branch in startForResult.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TorneVioRegActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the Context for building the intent.
            super(fragment.getActivity(), TorneVioRegActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // Starting through the fragment routes the result to the fragment's
                // onActivityResult.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    // A non-Activity Context cannot receive results, so requestCode and
                    // lastOptions are dropped and the screen starts plainly.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
