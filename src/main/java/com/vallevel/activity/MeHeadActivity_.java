/*
 * Subclass that wires MeHeadActivity to its layout and threads in the AndroidAnnotations style.
 * onCreate installs its own view-change notifier, then inflates the layout. Every setContentView
 * overload then fires onViewChanged, which looks up views, attaches the click handlers and finally
 * calls startActivity(). compressAndUpload is moved onto BackgroundExecutor, while applyPhotoUrl,
 * showError and finishWithSuccess are posted to the UI thread so they can be reached from that
 * background path. IntentBuilder starts the screen from an Activity, a Fragment or another
 * Context.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeHeadActivity_ extends MeHeadActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Receives the listener registration made while onCreate has this notifier installed.
     */
    private final OnViewChangedNotifier changeNotifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static MeHeadActivity_.IntentBuilder intent(Context context) {
        return new MeHeadActivity_.IntentBuilder(context);
    }

    public static MeHeadActivity_.IntentBuilder intent(Fragment fragment) {
        return new MeHeadActivity_.IntentBuilder(fragment);
    }

    /**
     * Searches the activity's current content view.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * With a Fragment, the result is delivered to that fragment rather than to its activity.
     */
    public static class IntentBuilder extends ActivityIntentBuilder<MeHeadActivity_.IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, MeHeadActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), MeHeadActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives onActivityResult itself. An Activity context uses ActivityCompat
            // with any stored options. Any other Context cannot get a result, so it starts plainly
            // and ignores requestCode.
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
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while super.onCreate runs, so registrations made then
        // land here; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(changeNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, so views are bound right after inflation.
        setContentView(R.layout.activity_me_head);
    }

    /**
     * Each overload notifies, so views are rebound whenever the layout is replaced, including on a
     * configuration change.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        changeNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        changeNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        changeNotifier.notifyViewChanged(this);
    }

    /**
     * Each button is checked for null in case the layout lacks it. The back button is bound only
     * to closeScreen and kept in no field. startActivity() runs last, once all views and listeners
     * are in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        headerImage = hasViews.internalFindViewById(R.id.headerImg);
        cameraButton = hasViews.internalFindViewById(R.id.cameraBtn);
        libraryButton = hasViews.internalFindViewById(R.id.libraryBtn);
        submitButton = hasViews.internalFindViewById(R.id.submitBtn);
        View _id_backBtn = hasViews.internalFindViewById(R.id.backBtn);
        if (cameraButton != null) {
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeHeadActivity_.this.openCamera();
                }
            });
        }
        if (libraryButton != null) {
            libraryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeHeadActivity_.this.openLibrary();
                }
            });
        }
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeHeadActivity_.this.onSubmitClick();
                }
            });
        }
        if (_id_backBtn != null) {
            _id_backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeHeadActivity_.this.closeScreen();
                }
            });
        }
        startActivity();
    }

    /**
     * Compression and file copying run off the UI thread. Any throwable goes to the default
     * uncaught handler.
     */
    @Override
    void compressAndUpload(final Uri photoUri) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MeHeadActivity_.super.compressAndUpload(photoUri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void applyPhotoUrl(final String photoUrl) {
        // A delay of 0 posts the call to the UI thread without waiting.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MeHeadActivity_.super.applyPhotoUrl(photoUrl);
            }
        }, 0);
    }

    @Override
    void showError(final String errMsg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MeHeadActivity_.super.showError(errMsg);
            }
        }, 0);
    }

    @Override
    void finishWithSuccess() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MeHeadActivity_.super.finishWithSuccess();
            }
        }, 0);
    }

}
