/*
 * Concrete WebPagePortraitActivity that binds the shared activity_web_page layout and reads the
 * unViewFileStatus extra. Before the parent onCreate, onCreate installs a private
 * OnViewChangedNotifier, registers itself, restores the status and registers with the application.
 * It then reinstates the previous notifier and sets the layout. Setting the layout fires
 * onViewChanged, which finds the WebView and both close buttons, wires the buttons to closeWebPage
 * and finishPage, and then calls startActivity. PortraitIntentBuilder launches this class from a
 * Context or a Fragment.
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

public final class WebPagePortraitActivity_ extends WebPagePortraitActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds this instance as listener from onCreate onward and fires it from each setContentView
     * variant.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public static PortraitIntentBuilder intent(Fragment fragment) {
        return new PortraitIntentBuilder(fragment);
    }

    public static PortraitIntentBuilder intent(Context context) {
        return new PortraitIntentBuilder(context);
    }

    /**
     * Reads the Serializable stored under unViewFileStatus. With no extras or no such key, the
     * field keeps whatever it held before, possibly null.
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
        // initComponents registers with the notifier that is current at that moment, so
        // viewNotifier must be swapped in first and the old one restored after the parent
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is applied after super.onCreate, so the views are bound only at this point.
        setContentView(R.layout.activity_web_page);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change notifies, so onViewChanged binds the views again whenever content is
        // replaced.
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
        // A replacement Intent can carry a different status, so the status is re-read.
        super.setIntent(intent);
        restoreUnViewFileStatus();
    }

    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.internalFindViewById(R.id.mWebPage));
        closeButton = ((ImageButton) hasViews.internalFindViewById(R.id.closeBtn));
        closeButton2 = ((ImageButton) hasViews.internalFindViewById(R.id.closeBtn2));
        // If the layout has no such button, the field stays null and the listener is skipped.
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
        // Runs only after all three view fields have been looked up.
        startActivity();
    }

    private void initComponents(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreUnViewFileStatus();
        AddActivity();
    }

    public static class PortraitIntentBuilder
            extends ActivityIntentBuilder<PortraitIntentBuilder> {

        private Fragment fragment;

        public PortraitIntentBuilder(Context context) {
            super(context, WebPagePortraitActivity_.class);
        }

        public PortraitIntentBuilder(Fragment fragment) {
            // The fragment's activity serves as the Context; the fragment is kept so that the
            // result goes back to it.
            super(fragment.getActivity(), WebPagePortraitActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment launches deliver the result to the fragment. Activity contexts use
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
