/*
 * Concrete WebPageLandscapeActivity that binds the shared activity_web_page layout and reads the
 * unViewFileStatus extra. Before the parent onCreate, onCreate swaps in its own
 * OnViewChangedNotifier, registers as listener, restores the status and registers with the
 * application. It then puts the earlier notifier back and sets the layout. The layout change fires
 * onViewChanged, which finds the WebView and both close buttons, attaches closeWebPage and
 * finishPage to the buttons, and then calls startActivity. LandscapeIntentBuilder starts this
 * class from a Context or a Fragment.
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

public final class WebPageLandscapeActivity_ extends WebPageLandscapeActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects this instance as listener in onCreate and is notified from each setContentView
     * variant.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public static LandscapeIntentBuilder intent(Fragment fragment) {
        return new LandscapeIntentBuilder(fragment);
    }

    public static LandscapeIntentBuilder intent(Context context) {
        return new LandscapeIntentBuilder(context);
    }

    /**
     * Reads the Serializable stored under unViewFileStatus. If there are no extras or no such key,
     * the field keeps its current value, which may be null.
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
        // Registration in initComponents targets the current notifier, so viewNotifier must be
        // installed first and the previous one reinstated after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the layout is set after super.onCreate, the view fields are filled only from
        // here on.
        setContentView(R.layout.activity_web_page);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying on every content change makes onViewChanged bind the views again for new
        // content.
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
        // A replacement Intent may bring a different status, so the status is read again.
        super.setIntent(intent);
        restoreUnViewFileStatus();
    }

    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.internalFindViewById(R.id.mWebPage));
        closeButton = ((ImageButton) hasViews.internalFindViewById(R.id.closeBtn));
        closeButton2 = ((ImageButton) hasViews.internalFindViewById(R.id.closeBtn2));
        // Without this button in the layout, the field stays null and no listener is set.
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
        // Called only once all three view fields have been assigned.
        startActivity();
    }

    private void initComponents(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreUnViewFileStatus();
        AddActivity();
    }

    public static class LandscapeIntentBuilder
            extends ActivityIntentBuilder<LandscapeIntentBuilder> {

        private Fragment fragment;

        public LandscapeIntentBuilder(Context context) {
            super(context, WebPageLandscapeActivity_.class);
        }

        public LandscapeIntentBuilder(Fragment fragment) {
            // Takes the fragment's activity as the Context and keeps the fragment so the result is
            // delivered to it.
            super(fragment.getActivity(), WebPageLandscapeActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A Fragment launch sends the result to the fragment. An Activity context uses
            // ActivityCompat with the stored options. Any other context starts the activity
            // plainly, and requestCode is ignored.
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
