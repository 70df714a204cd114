/*
 * Concrete WebPageActivity that binds its views from the activity_web_page layout and reads the
 * unViewFileStatus extra. Before the parent onCreate, onCreate installs its own
 * OnViewChangedNotifier, registers itself as listener, restores the status and registers with the
 * application. It then puts the previous notifier back and sets the layout. Setting the layout
 * fires onViewChanged, which looks up the WebView and both close buttons, wires the buttons to
 * closeWebPage and finishPage, and then calls startActivity. IntentBuilder lets a Context or a
 * Fragment launch this class.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.domain.UnViewFileStatus;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebPageActivity_ extends WebPageActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects this instance as listener during onCreate and is fired from each setContentView
     * variant.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public static IntentBuilder intent(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Reads the Serializable stored under unViewFileStatus. Without extras or that key, the field
     * keeps its current value, which may be null.
     */
    private void restoreUnViewFileStatus() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("unViewFileStatus")) {
                unViewFileStatus = ((UnViewFileStatus) extras_.getSerializable("unViewFileStatus"));
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in initComponents goes to whichever notifier is current, so
        // viewNotifier must be installed first and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the view fields are only bound from this
        // point on.
        setContentView(R.layout.activity_web_page);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so the views are bound again whenever the content
        // is replaced.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent) {
        // A replacement Intent may carry a different status, so the status is read again.
        super.setIntent(intent);
        restoreUnViewFileStatus();
    }

    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.internalFindViewById(R.id.mWebPage));
        closeButton = ((ImageButton) hasViews.internalFindViewById(R.id.closeBtn));
        closeButton2 = ((ImageButton) hasViews.internalFindViewById(R.id.closeBtn2));
        // If the layout lacks a button, its field stays null and no listener is attached.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    closeWebPage();
                }

            }
            );
        }
        if (closeButton2 != null) {
            closeButton2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finishPage();
                }

            }
            );
        }
        // Reached only after all three view fields have been assigned.
        startActivity();
    }

    private void initComponents(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreUnViewFileStatus();
        AddActivity();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<WebPageActivity_.IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, WebPageActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // Uses the fragment's activity as the Context and keeps the fragment, so a result goes
            // back to the fragment.
            super(fragment.getActivity(), WebPageActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A Fragment launch returns the result to the fragment. An Activity context uses
            // ActivityCompat with the stored options. Any other context starts the activity
            // without a result, and requestCode is ignored.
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
