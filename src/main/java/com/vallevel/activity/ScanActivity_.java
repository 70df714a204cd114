/*
 * Binds ScanActivity's scanner container, flash indicator and buttons from the activity_scan
 * layout. onCreate installs this instance's notifier around super.onCreate, then sets the layout.
 * Each setContentView override fires the notifier, whose onViewChanged binds the fields, wires the
 * flash and back buttons to toggleFlashlight and closeScanner, and calls startActivity. The nested
 * builder starts the scanner for a result, so the caller receives the scanResult extra in its
 * onActivityResult.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanActivity_ extends ScanActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle arg0) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static ScanActivityIntentBuilder intent(Context context) {
        return new ScanActivityIntentBuilder(context);
    }

    public static ScanActivityIntentBuilder intent(Fragment fragment) {
        return new ScanActivityIntentBuilder(fragment);
    }

    @SuppressWarnings({
            "hiding",
            "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires the notifier, so views are bound and startActivity runs at
        // the end of onCreate.
        setContentView(R.layout.activity_scan);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setupScanner uses scannerContainer without a null check. A layout lacking
        // scannerViewLayout makes the rebuild fail inside its swallowed exception.
        scannerContainer = (ViewGroup) hasViews.internalFindViewById(R.id.scannerViewLayout);
        flashStatusImage = (ImageView) hasViews.internalFindViewById(R.id.flashLightStatusImg);
        flashStatusText = (TextView) hasViews.internalFindViewById(R.id.flashLightStatusText);
        View view_backBtn = hasViews.internalFindViewById(R.id.backBtn);
        View view_flashLightBtn = hasViews.internalFindViewById(R.id.flashLightBtn);
        // Click handlers are attached only when the buttons exist in the layout.
        if (view_flashLightBtn != null) {
            view_flashLightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScanActivity_.this.toggleFlashlight();
                }
            });
        }
        if (view_backBtn != null) {
            view_backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScanActivity_.this.closeScanner();
                }
            });
        }
        startActivity();
    }

    public static class ScanActivityIntentBuilder extends ActivityIntentBuilder<ScanActivityIntentBuilder> {

        private Fragment fragment;

        public ScanActivityIntentBuilder(Context context) {
            super(context, ScanActivity_.class);
        }

        public ScanActivityIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ScanActivity_.class);
            this.fragment = fragment;
        }

        /**
         * A fragment builder routes the result to that fragment. An Activity context starts with
         * the last options set on the builder. Any other context cannot receive results, so it
         * starts plainly and requestCode is dropped.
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
}
