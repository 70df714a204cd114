// Stand-in for Picasso's entry point: a small image loader that decodes content/file URIs off the main thread.
package com.squareup.picasso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Picasso {
    private static Picasso singleton;

    final Context context;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "picasso-decode");
            thread.setDaemon(true);
            return thread;
        }
    });
    // The latest request for each view; an older request that finishes later is dropped.
    private final Map<ImageView, RequestCreator> targets = new WeakHashMap<>();

    private Picasso(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Picasso with(Context context) {
        if (singleton == null) {
            singleton = new Picasso(context);
        }
        return singleton;
    }

    public RequestCreator load(android.net.Uri uri) {
        return new RequestCreator(this, uri);
    }

    synchronized void setTarget(ImageView view, RequestCreator request) {
        targets.put(view, request);
    }

    synchronized boolean isTarget(ImageView view, RequestCreator request) {
        if (targets.get(view) != request) {
            return false;
        }
        targets.remove(view);
        return true;
    }
}
