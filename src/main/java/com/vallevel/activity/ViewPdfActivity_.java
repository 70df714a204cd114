/*
 * Subclass of ViewPdfActivity that connects it to its launch intent and layout, and is the class
 * the intent builder starts. onCreate reads the fileName, fileUrl and unViewFileStatus extras
 * before the base onCreate runs. It then sets the activity_view_pdf layout, which fires
 * onViewChanged to bind the PDF view and close button and call startActivity(). downloadFile is
 * moved onto BackgroundExecutor, so the base download runs off the calling thread.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.domain.UnViewFileStatus;
import com.vallevel.standard.activity.sdk.R;
import com.github.barteksc.pdfviewer.PDFView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewPdfActivity_ extends ViewPdfActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate; each setContentView overload fires it.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private void setupNotifier(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    /**
     * Static entry points: build the launch intent from a Context or from a support Fragment, then
     * add extras and start it.
     */
    public static ViewPdfActivity_.PdfIntentBuilder intent(Context context) {
        return new ViewPdfActivity_.PdfIntentBuilder(context);
    }

    public static ViewPdfActivity_.PdfIntentBuilder intent(Fragment supportFragment) {
        return new ViewPdfActivity_.PdfIntentBuilder(supportFragment);
    }

    private void readExtras() {
        Bundle bundle = this.getIntent().getExtras();
        // Only keys present in the bundle overwrite fields, so a missing key keeps the value the
        // field already had.
        if (bundle != null) {
            if (bundle.containsKey("fileName")) {
                this.fileName = bundle.getString("fileName");
            }

            if (bundle.containsKey("fileUrl")) {
                this.fileUrl = bundle.getString("fileUrl");
            }

            if (bundle.containsKey("unViewFileStatus")) {
                // The extra must hold a serialized UnViewFileStatus; any other type fails on this
                // cast.
                this.unViewFileStatus = (UnViewFileStatus) bundle.getSerializable("unViewFileStatus");
            }
        }

    }

    @Override
    public void downloadFile(final String url, final String path) {
        // Wraps the base download in a task so it runs on BackgroundExecutor instead of the
        // caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ViewPdfActivity_.super.downloadFile(url, path);
                } catch (Throwable throwable) {
                    // Any throwable from the base download goes to the default uncaught-exception
                    // handler instead of being lost inside the background task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }

            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only while the base onCreate runs, so views
        // registered there attach to it; the previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
        this.setupNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; the overridden setContentView then fires onViewChanged, so
        // views are bound only from this point on.
        this.setContentView(R.layout.activity_view_pdf);
    }

    public void onViewChanged(HasViews view) {
        // Bound before startActivity() runs, since showPdf uses pdfView.
        this.pdfView = view.internalFindViewById(R.id.docViewV2);
        LinearLayout mPdfLayout = view.internalFindViewById(R.id.mPdfLayout);
        RelativeLayout mPdfBody = view.internalFindViewById(R.id.mPdfBody);
        View mPdfBtnClose = view.internalFindViewById(R.id.mPdfBtnClose);
        if (mPdfBtnClose != null) {
            mPdfBtnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ViewPdfActivity_.this.closeActivity();
                }
            });
        }

        // Control passes to the base class only after pdfView and the close button are in place.
        this.startActivity();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.notifier.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.notifier.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.notifier.notifyViewChanged(this);
    }

    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces the three fields from its extras, so the next load uses them.
        this.readExtras();
    }

    /**
     * Starts ViewPdfActivity_, not the base class, so the view binding and extras handling above
     * take effect.
     */
    public static class PdfIntentBuilder extends ActivityIntentBuilder<ViewPdfActivity_.PdfIntentBuilder> {
        private Fragment fragment;

        public PdfIntentBuilder(Context context) {
            super(context, ViewPdfActivity_.class);
        }

        public PdfIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ViewPdfActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result through its own startActivityForResult. An Activity
            // context goes through ActivityCompat with the last options. Any other context starts
            // the screen without a result, because it cannot receive one.
            if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent);
            }

            return new PostActivityStarter(this.context);
        }
    }
}
