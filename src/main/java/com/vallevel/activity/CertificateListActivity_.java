/*
 * Subclass of CertificateListActivity that connects it to its intent, layout and the main thread.
 * onCreate reads the "myStudentId" extra, then inflates activity_certificate_list. Each
 * setContentView call, including the one in onConfigurationChanged, fires onViewChanged, which
 * binds the back button, list body and search views before calling startActivity. handleLoadResult
 * and setSearchKeyword are re-routed onto the UI thread, so calls from load callbacks and from the
 * search pool's threads touch views only there. IntentBuilder starts the screen from a Context or
 * a Fragment.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CertificateListActivity_
    extends CertificateListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while init_ and the parent's onCreate run, so the
        // listener registered in init_ goes to it. The earlier one is restored before the layout
        // is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_certificate_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    /**
     * Leaves myStudentId unchanged when the extras or the "myStudentId" key are missing.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("myStudentId")) {
                myStudentId = extras_.getString("myStudentId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout change rebinds the views, so the fields point at the current layout after
        // each call.
        super.setContentView(layoutResID);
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
        backButton = ((TextView) hasViews.internalFindViewById(R.id.backBtn));
        sessionListBody = ((LinearLayout) hasViews.internalFindViewById(R.id.sessionListBody));
        searchText = ((EditText) hasViews.internalFindViewById(R.id.listSearchText));
        searchLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.listSearchLayout));
        // Called only after all four views are bound.
        startActivity();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static CertificateListActivity_ .IntentBuilder intent(Context context) {
        return new CertificateListActivity_.IntentBuilder(context);
    }

    public static CertificateListActivity_ .IntentBuilder intent(Fragment supportFragment) {
        return new CertificateListActivity_.IntentBuilder(supportFragment);
    }

    @Override
    void handleLoadResult(final int resultCode, final String message) {
        // Posted to the UI thread with no delay; the parameters are final so the Runnable can
        // capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CertificateListActivity_ .super.handleLoadResult(resultCode, message);
            }
        }
        , 0L);
    }

    @Override
    public void setSearchKeyword(final String keyword) {
        // SearchTask calls this from a scheduler thread, so the filtering and list update are
        // moved onto the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CertificateListActivity_ .super.setSearchKeyword(keyword);
            }
        }
        , 0L);
    }

    /**
     * Builds the launch intent for this screen; a "myStudentId" extra set through it is read back
     * by readExtras.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<CertificateListActivity_ .IntentBuilder>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder(Context context) {
            super(context, CertificateListActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), CertificateListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
