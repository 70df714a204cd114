package com.vallevel.certificate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Mirrors one WebView's page load progress in its activity's progress bar: start() when a page
 * starts loading, stop() when it has loaded or is given up.
 */
public class ResourceHelper {
    private static final int INTERVAL_MS = 200;

    private final Activity activity;
    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean tracking;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!tracking) {
                return;
            }
            int progress = webView.getProgress();
            // The activity's bar runs from 0 to 10000.
            activity.setProgress(progress * 100);
            if (progress >= 100) {
                stop();
            } else {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public ResourceHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(poll);
                tracking = true;
                activity.setProgressBarVisibility(true);
                poll.run();
            }
        });
    }

    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                tracking = false;
                handler.removeCallbacks(poll);
                activity.setProgressBarVisibility(false);
            }
        });
    }
}
