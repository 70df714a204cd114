// Stand-in for the folioreader fork's FolioReader: holds the reader settings and listeners and opens a book in
// one of the reader activities (ui.activity.FolioActivity and its fixed-orientation subclasses).
package com.folioreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.folioreader.model.HighLight;
import com.folioreader.model.locators.ReadLocator;
import com.folioreader.ui.activity.FolioActivity;
import com.folioreader.ui.base.OnSaveHighlight;
import com.folioreader.util.AppUtil;
import com.folioreader.util.OnHighlightListener;
import com.folioreader.util.ReadLocatorListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FolioReader {
    public interface OnClosedListener {
        void onFolioReaderClosed();
    }

    private static FolioReader singleton;
    // The reader that opened the last book, and its activity: they outlive clear().
    private static FolioReader opened;
    private static WeakReference<Activity> readerActivity;

    private boolean needPermissionExternalStorage = true;
    private Locale locale;
    private int portNumber;
    private OnHighlightListener onHighlightListener;
    private ReadLocatorListener readLocatorListener;
    private OnClosedListener onClosedListener;
    private ReadLocator readLocator;
    private Config config;
    private final List<HighLight> highLights = new ArrayList<>();

    public static synchronized FolioReader get() {
        if (singleton == null) {
            singleton = new FolioReader();
        }
        return singleton;
    }

    /** Drops the shared instance; a reader already open keeps its own settings. */
    public static synchronized void clear() {
        singleton = null;
    }

    public FolioReader setNeedPermissionExternalStorage(boolean need) {
        needPermissionExternalStorage = need;
        return this;
    }

    public FolioReader setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public FolioReader setPortNumber(int portNumber) {
        this.portNumber = portNumber;
        return this;
    }

    public FolioReader setOnHighlightListener(OnHighlightListener listener) {
        onHighlightListener = listener;
        return this;
    }

    public FolioReader setReadLocatorListener(ReadLocatorListener listener) {
        readLocatorListener = listener;
        return this;
    }

    public FolioReader setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
        return this;
    }

    public FolioReader setReadLocator(ReadLocator readLocator) {
        this.readLocator = readLocator;
        return this;
    }

    /** overrideConfig true stores the settings for later runs; false keeps settings saved earlier, if any. */
    public FolioReader setConfig(Config config, boolean overrideConfig) {
        Context context = applicationContext();
        Config saved = AppUtil.getSavedConfig(context);
        if (overrideConfig || saved == null) {
            AppUtil.saveConfig(context, config);
            this.config = config;
        } else {
            this.config = saved;
        }
        return this;
    }

    public void openBook(String path, Class activityClass) {
        synchronized (FolioReader.class) {
            opened = this;
        }
        Context context = applicationContext();
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(FolioActivity.EXTRA_BOOK_PATH, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Keeps highlights received from elsewhere (maps, as parsed from JSON), then reports completion. */
    public void saveReceivedHighLights(ArrayList list, OnSaveHighlight onSaveHighlight) {
        List<HighLight> received = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                if (item instanceof Map) {
                    received.add(new HighLight(uuidOf((Map<?, ?>) item), (Map<?, ?>) item));
                }
            }
        }
        synchronized (highLights) {
            highLights.addAll(received);
        }
        if (onSaveHighlight != null) {
            onSaveHighlight.onFinished();
        }
    }

    /** Closes the open reader screen, if any. */
    public void close() {
        Activity activity;
        synchronized (FolioReader.class) {
            activity = readerActivity != null ? readerActivity.get() : null;
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Called by the reader activity as it starts: the reader whose settings it uses. */
    public static synchronized FolioReader attachReader(Activity activity) {
        readerActivity = new WeakReference<>(activity);
        return opened != null ? opened : get();
    }

    /** Called by the reader activity when the chapter shown changes. */
    public void readerMoved(ReadLocator locator) {
        readLocator = locator;
        if (readLocatorListener != null) {
            readLocatorListener.saveReadLocator(locator);
        }
    }

    /** Called by the reader activity when it is destroyed. */
    public void readerClosed(Activity activity, boolean finishing) {
        synchronized (FolioReader.class) {
            if (readerActivity != null && readerActivity.get() == activity) {
                readerActivity = null;
            }
        }
        if (finishing && onClosedListener != null) {
            onClosedListener.onFolioReaderClosed();
        }
    }

    public boolean isNeedPermissionExternalStorage() {
        return needPermissionExternalStorage;
    }

    public Locale getLocale() {
        return locale;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public ReadLocator getReadLocator() {
        return readLocator;
    }

    public Config getConfig() {
        return config != null ? config : new Config();
    }

    private static String uuidOf(Map<?, ?> item) {
        for (Map.Entry<?, ?> entry : item.entrySet()) {
            if ("uuid".equalsIgnoreCase(String.valueOf(entry.getKey())) && entry.getValue() != null) {
                return entry.getValue().toString();
            }
        }
        return UUID.randomUUID().toString();
    }

    // FolioReader.get() takes no Context, so the running application is asked for.
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
