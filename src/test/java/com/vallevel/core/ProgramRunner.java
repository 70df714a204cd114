package com.vallevel.core;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Drives a program under Robolectric the way a device would: the replacement server runs on
 * 127.0.0.1, the app's server setting points at it, the launcher starts, and every activity and
 * service the app starts is created in turn.
 */
public class ProgramRunner {
    public final StubServer server;
    public Activity current;
    private final List<Activity> activities = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    public ProgramRunner() throws Exception {
        server = StubServer.start();
    }

    /**
     * What the app's settings screen (Custom tab) saves: a custom server (model 2) at host:port,
     * here the replacement server; the app then reads it back with its own loadSettings.
     */
    public void useCustomServer() {
        SharedPreferences.Editor edit = app().getSharedPreferences("SystemSetting", 0).edit();
        edit.putString("SystemSetting_Host", "127.0.0.1");
        edit.putString("SystemSetting_Port", String.valueOf(server.port()));
        edit.putInt("SystemSetting_Model", 2);
        edit.commit();
        // The app's local service listens on the loopback address its settings keep.
        app().getSharedPreferences("EQLServiceSetting", 0).edit().putString("LocalAddress", "127.0.0.1").commit();
        ((EQLApplication) app()).loadSettings();
        // The start sets the crash reporter's address after loadSettings (ACRA sets up once a process).
        resetCrashReporter();
        ((EQLApplication) app()).initCrashReporter();
    }

    /** A new process starts without ACRA and the default exception handler it installs. */
    private static void resetCrashReporter() {
        clear(org.acra.ACRA.class, "mApplication");
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * The EQL app from its start to the main screen: launcher, user login screen, user name and
     * password typed, Go tapped. Returns the main screen.
     */
    public com.vallevel.activity.MainActivityV4 logInToMain(String user, String password) {
        launch(com.vallevel.activity.LaunchActivity_.class);
        Activity login = runUntil(com.vallevel.activity.LoginByUserActivity_v3.class, 20000);
        ((android.widget.EditText) login.findViewById(com.vallevel.standard.activity.sdk.R.id.usernameText)).setText(user);
        ((android.widget.EditText) login.findViewById(com.vallevel.standard.activity.sdk.R.id.passwordText)).setText(password);
        tap(login.findViewById(com.vallevel.standard.activity.sdk.R.id.mBtnGo));
        Activity main = runUntil(com.vallevel.activity.MainActivityV4.class, 20000);
        if (!(main instanceof com.vallevel.activity.MainActivityV4)) {
            throw new AssertionError(describe());
        }
        return (com.vallevel.activity.MainActivityV4) main;
    }

    /**
     * A finger's tap on v: fails when v isn't shown, is 0 px wide or high or sits in a holder that
     * is, lies outside its window with no scrolling holder (one that has is scrolled to it), or
     * lies under another view that takes a touch at its centre; else the first clickable view
     * that holds what the touch reaches (v or a view in it) is clicked, unless it is disabled, which
     * fails, or a list's row is picked.
     */
    public static void tap(View v) {
        tap(v, 0.5f, 0.5f);
    }

    /** tap(v) at a point of v other than its centre: (x, y) in parts of v's shown width and height. */
    public static void tap(View v, float x, float y) {
        for (View c = reachable(v, x, y); c != null; c = holder(c)) {
            if (c.isClickable()) {
                enabled(v, c);
                c.performClick();
                return;
            }
            if (c.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError(name(v) + " is in no view that takes a tap");
    }

    /** A finger's long press on v, with tap's checks. */
    public static void longPress(View v) {
        for (View c = reachable(v, 0.5f, 0.5f); c != null; c = holder(c)) {
            if (c.isLongClickable()) {
                enabled(v, c);
                c.performLongClick();
                return;
            }
        }
        throw new AssertionError(name(v) + " is in no view that takes a long press");
    }

    /**
     * A finger's stroke on v, with tap's checks: down at the first point, a move to each point
     * after it and up at the last (x, y pairs in v's own pixels), sent through the window's root.
     */
    public static void stroke(View v, float... points) {
        int[] at = new int[2];
        reachable(v, 0.5f, 0.5f);
        v.getLocationInWindow(at);
        long start = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i += 2) {
            int p = Math.min(i, points.length - 2);
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i < points.length ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(start, start + i * 10L, action, at[0] + points[p], at[1] + points[p + 1], 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static View reachable(View v, float x, float y) {
        if (v == null) {
            throw new AssertionError("no view to tap");
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (v.getRootView().isLayoutRequested()) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        for (View c = v; !v.isShown(); c = (View) c.getParent()) {
            if (c.getVisibility() != View.VISIBLE || !(c.getParent() instanceof View)) {
                throw new AssertionError(name(v) + " is not shown" + (c == v ? "" : ": " + name(c) + " holding it is hidden"));
            }
        }
        View scroller = null;
        for (View c = v; c != null; c = holder(c)) {
            if (c.getWidth() == 0 || c.getHeight() == 0) {
                throw new AssertionError(name(v) + (c == v ? "" : " sits in " + name(c) + ", which") + " is " + c.getWidth() + "x" + c.getHeight() + " px");
            }
            if (scroller == null && c != v && (c instanceof android.widget.ScrollView || c instanceof android.widget.HorizontalScrollView
                    || c instanceof android.widget.AbsListView || c instanceof androidx.core.view.ScrollingView)) {
                scroller = c;
            }
        }
        android.graphics.Rect shown = new android.graphics.Rect();
        if (!v.getGlobalVisibleRect(shown) && scroller != null) {
            v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        if (!v.getGlobalVisibleRect(shown)) {
            throw new AssertionError(name(v) + " lies outside its window " + v.getRootView().getWidth() + "x" + v.getRootView().getHeight()
                    + (scroller == null ? " with no scrolling holder" : ""));
        }
        View touched = touched(v.getRootView(), shown.left + x * shown.width(), shown.top + y * shown.height());
        for (View c = touched; c != null; c = holder(c)) {
            if (c == v) {
                return touched;
            }
        }
        for (View c = v; c != touched; c = holder(c)) {
            if (c == null) {
                throw new AssertionError(name(v) + " lies under " + (touched == null ? "nothing that takes a touch" : name(touched))
                        + ", which a touch there reaches");
            }
        }
        return v;
    }

    /**
     * The view that a finger's touch at (x, y) of the window reaches: a touch is sent down through
     * the window's root as the device sends it, followed along the views that took it, and cancelled.
     */
    private static View touched(View root, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        View touched = root.dispatchTouchEvent(down) ? root : null;
        try {
            java.lang.reflect.Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            for (Object target; touched instanceof ViewGroup && (target = first.get(touched)) != null; ) {
                java.lang.reflect.Field child = target.getClass().getDeclaredField("child");
                child.setAccessible(true);
                touched = (View) child.get(target);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        android.view.MotionEvent cancel = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, x, y, 0);
        root.dispatchTouchEvent(cancel);
        down.recycle();
        cancel.recycle();
        return touched;
    }

    /** Fails when c, the view that takes v's tap or long press, is disabled: a finger's touch there does nothing. */
    private static void enabled(View v, View c) {
        if (!c.isEnabled()) {
            throw new AssertionError(name(v) + (c == v ? "" : " sits in " + name(c) + ", which") + " is disabled");
        }
    }

    /** The view that holds v, else null. */
    private static View holder(View v) {
        return v.getParent() instanceof View ? (View) v.getParent() : null;
    }

    private static String name(View v) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        try {
            return v.getResources().getResourceEntryName(v.getId()) + text;
        } catch (RuntimeException e) {
            return v.getClass().getSimpleName() + text;
        }
    }

    public static Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    public <T extends Activity> T launch(Class<T> launcher) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(launcher, new Intent(app(), launcher)).setup();
        T activity = controller.get();
        controllers.put(activity, controller);
        activities.add(activity);
        current = activity;
        return activity;
    }

    /**
     * Runs the main looper and the app's background work until the screen is an instance of
     * target (or the time runs out), creating each activity and service the app starts.
     */
    public Activity runUntil(Class<?> target, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (target.isInstance(current) && !current.isFinishing()) {
                return current;
            }
        }
        // Time is up: let the calls in the works be answered and handled (a slow machine), at most 20 s more.
        long limit = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < limit && (server.quietForMs() < 500
                || !Shadows.shadowOf(Looper.getMainLooper()).isIdle())) {
            step();
            if (target.isInstance(current) && !current.isFinishing()) {
                return current;
            }
        }
        return current;
    }

    /** Runs the app (as runUntil does) until the condition holds or the time runs out. */
    public boolean runUntil(java.util.function.BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            step();
        }
        return done.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    public void step() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // A screen the app recreated (Activity.recreate) goes on as its new instance, as on a device.
        for (Activity old : new ArrayList<>(controllers.keySet())) {
            Activity now = controllers.get(old).get();
            if (now != old) {
                controllers.put(now, controllers.remove(old));
                activities.add(now);
                current = current == old ? now : current;
            }
        }
        ShadowApplication shadowApp = Shadows.shadowOf((android.app.Application) app());
        Intent service;
        List<String> stopped = new ArrayList<>();
        while ((service = shadowApp.getNextStoppedService()) != null) {
            stopped.add(service.getComponent().getClassName());
        }
        while ((service = shadowApp.getNextStartedService()) != null) {
            try {
                String name = service.getComponent().getClassName();
                // A stop followed by a start of the same service restarts it, as on a device.
                if (stopped.remove(name)) {
                    stopService(name);
                }
                // A start of a running service goes to that service, as on a device.
                ServiceController<? extends Service> running = runningService(name);
                if (running != null) {
                    running.withIntent(service).startCommand(0, 1);
                    continue;
                }
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                services.add(Robolectric.buildService(cls, service).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String name : stopped) {
            stopService(name);
        }
        // The running services as the device lists them (ActivityManager.getRunningServices).
        List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ServiceController<? extends Service> s : services) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(app(), s.get().getClass());
            running.add(info);
        }
        Shadows.shadowOf((android.app.ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        for (Activity a : new ArrayList<>(activities)) {
            Intent next;
            while ((next = Shadows.shadowOf(a).getNextStartedActivity()) != null) {
                open(next);
            }
        }
        Intent next;
        while ((next = shadowApp.getNextStartedActivity()) != null) {
            open(next);
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        // A system screen (the permission dialog a screen asks through): not the app's, left to the test.
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Single top: the screen in front of the same class gets the intent, as on a device.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && cls.isInstance(current) && !current.isFinishing()) {
                controllers.get(current).newIntent(intent);
                return;
            }
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            controllers.put(activity, controller);
            activities.add(activity);
            current = activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The screen as a person sees it: the activity and the texts shown on it.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder("Screen: ").append(current.getClass().getName()).append('\n');
        collect(current.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                sb.append("  [").append(view.getClass().getSimpleName()).append("] ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /**
     * The program ends as its process would: its screens close (their managers drop listeners and
     * timers), the calls in flight are answered, its services and the server stop, and what a new
     * process starts without is reset, so nothing of this test runs in the next one.
     */
    public void stop() {
        for (Activity a : activities) {
            try {
                if (!a.isDestroyed()) {
                    androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
                }
            } catch (Throwable ignored) {
            }
        }
        awaitThreads("com\\.loopj\\..*");
        for (ServiceController<? extends Service> service : services) {
            try {
                // Destroying a service idles the main looper: late work of the closed screens runs there.
                service.destroy();
            } catch (Throwable ignored) {
            }
        }
        services.clear();
        server.stop();
        awaitThreads("com\\.(vallevel|jaltedor|tornevio|loopj)\\..*");
        ConnectionManager.instance = null;
        EQLApplication.getInstance().setHotspotEnabled(false);
        EQLApplication.instance = null;
        Object db = clear(com.jaltedor.service.download.DatabaseHelper.class, "instance");
        if (db != null) {
            ((com.jaltedor.service.download.DatabaseHelper) db).close();
        }
        clear(com.vallevel.standard.service.common.sdcard.SdCardPathStore.class, "zipPath");
        resetCrashReporter();
    }

    /**
     * The current screen has finished: its result goes back to the screen that started it for a
     * result, as the system hands it, and that screen is current again.
     */
    public Activity returnTo(Activity caller) {
        Activity done = current;
        Shadows.shadowOf(caller).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(),
                Shadows.shadowOf(done).getResultIntent());
        current = caller;
        step();
        return caller;
    }

    /**
     * These services answer a bind as on a device: the service is created and its onBind binder
     * reaches the screen's connection (Robolectric otherwise hands a null binder).
     */
    @SafeVarargs
    public final void bindable(Class<? extends Service>... classes) {
        for (Class<? extends Service> cls : classes) {
            Intent intent = new Intent(app(), cls);
            ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create();
            services.add(service);
            Shadows.shadowOf((android.app.Application) app()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new android.content.ComponentName(app(), cls), service.get().onBind(intent));
        }
    }

    /** The finished screens are destroyed, as the system does once they leave. */
    public void closeFinished() {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (Activity a : activities) {
            if (a.isFinishing() && !a.isDestroyed()) {
                system.callActivityOnPause(a);
                system.callActivityOnStop(a);
                system.callActivityOnDestroy(a);
            }
        }
    }
    private ServiceController<? extends Service> runningService(String className) {
        for (ServiceController<? extends Service> s : services) {
            if (s.get().getClass().getName().equals(className)) {
                return s;
            }
        }
        return null;
    }

    private void stopService(String className) {
        for (ServiceController<? extends Service> s : new ArrayList<>(services)) {
            if (s.get().getClass().getName().equals(className)) {
                s.destroy();
                services.remove(s);
            }
        }
    }

    /**
     * The service program pointed at the replacement server: the cloud address typed in its
     * settings (model 1), and its local servers on the loopback address kept as its local address.
     */
    public void useServiceCloud() {
        app().getSharedPreferences("ServiceSystemSetting", 0).edit()
                .putString("ServiceSystemSetting_Host", "127.0.0.1")
                .putString("ServiceSystemSetting_Port", String.valueOf(server.port()))
                .putInt("ServiceSystemSetting_Model", 1).commit();
        app().getSharedPreferences("EQLServiceSetting", 0).edit()
                .putString("RemoteHost", "http://127.0.0.1:" + server.port())
                .putString("LocalAddress", "127.0.0.1").commit();
        // A device has shared storage (Environment.isExternalStorageManager reads its first folder).
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage");
        // The teacher allowed the storage, camera and microphone the service asks for.
        Shadows.shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    /** Waits (at most 10 s) until no other thread runs code of these classes, so none posts to the next test's looper. */
    private static void awaitThreads(String classes) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && busyThread(classes) != null) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static Thread busyThread(String classes) {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (t.getKey() != Thread.currentThread() && frame.getClassName().matches(classes)) {
                    return t.getKey();
                }
            }
        }
        return null;
    }

    /** Empties a static field of the app (a new process starts without it) and returns what it held. */
    private static Object clear(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            Object old = field.get(null);
            field.set(null, null);
            return old;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
