/*
 * Reads and writes this app's session entries in the device calendar. queryEvents, insertEvents
 * and addEvent each start a new thread through runInBackground and hand their result to deliver,
 * which runs the callback on the main thread. For each entry, write looks up an existing entry by
 * syncId with findEvent. It updates that entry if found, or otherwise picks a calendar with
 * findCalendar and inserts a new one, adding a reminder when needed. getCalendarAccounts is the
 * one call that runs on the caller's own thread.
 */
package com.vallevel.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Keeps the sessions' entries in the device calendar through CalendarContract. Each entry is marked
 * with this app's package, its syncId (UID_2445) and its scheduleKey (CUSTOM_APP_URI), so the app
 * finds its own entries again. The provider work runs off the UI thread and the result comes back
 * on the main looper; without calendar permission the lists are empty and additions fail.
 */
public class CalendarHelper {

    /**
     * Runs on the main thread once the background work ends; when the callback passed in is null,
     * the work still runs but no result is posted.
     */
    public interface CalendarResultCallback<T> {
        void onResult(T result);
    }

    public static class CalendarAccount {
        public long id;
        public String accountName;
        public String displayName;
    }

    /**
     * Order matters: queryEvents reads the cursor by position, 0 for _ID through 8 for
     * CUSTOM_APP_URI, so reordering these columns would fill the wrong fields.
     */
    private static final String[] EVENT_COLUMNS = {
            CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.HAS_ALARM,
            CalendarContract.Events.RRULE, CalendarContract.Events.UID_2445, CalendarContract.Events.CUSTOM_APP_URI};

    /**
     * All of this app's entries still in the calendar.
     */
    public static void queryEvents(final CalendarResultCallback<List<CalendarEvent>> callback, final Context context) {
        // The background thread keeps only the application context, not the context that was
        // passed in.
        final Context appContext = context.getApplicationContext();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<CalendarEvent> events = new ArrayList<>();
                // Entries with DELETED set but not yet purged by the provider are skipped, as are
                // entries stamped with any other package.
                try (Cursor c = appContext.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EVENT_COLUMNS,
                        CalendarContract.Events.CUSTOM_APP_PACKAGE + "=? AND " + CalendarContract.Events.DELETED + "=0",
                        new String[]{appContext.getPackageName()}, null)) {
                    while (c != null && c.moveToNext()) {
                        CalendarEvent event = new CalendarEvent();
                        event.eventId = String.valueOf(c.getLong(0));
                        event.title = c.getString(1);
                        event.description = c.getString(2);
                        event.startTime = c.getLong(3);
                        event.endTime = c.getLong(4);
                        event.hasAlarm = c.getInt(5);
                        event.rrule = c.getString(6);
                        event.syncId = c.getString(7);
                        event.scheduleKey = c.getString(8);
                        events.add(event);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Reached on success and on failure alike, so a non-null callback always gets a
                // list, possibly empty.
                deliver(callback, events);
            }
        });
    }

    /**
     * Writes each entry: the app's entry with the same syncId is updated, otherwise a new one is
     * added. The result holds the written entries with their eventId set.
     */
    public static void insertEvents(final List<CalendarEvent> events, final Context context, final CalendarResultCallback<List<CalendarEvent>> callback) {
        final Context appContext = context.getApplicationContext();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<CalendarEvent> written = new ArrayList<>();
                // Entries are written one after another on the same thread; failed ones are just
                // left out, so the result can be shorter than the input. Stored entries are the
                // caller's own objects with eventId filled in by write.
                for (CalendarEvent event : events) {
                    if (write(appContext, event)) {
                        written.add(event);
                    }
                }
                deliver(callback, written);
            }
        });
    }

    /**
     * Writes one entry as insertEvents does; the result tells whether it was stored.
     */
    public static void addEvent(final CalendarEvent event, final Context context, final CalendarResultCallback<Boolean> callback) {
        final Context appContext = context.getApplicationContext();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // The boolean from write is boxed and delivered as is.
                deliver(callback, write(appContext, event));
            }
        });
    }

    /**
     * Every calendar on the device, on the calling thread.
     */
    public static List<CalendarAccount> getCalendarAccounts(Context context) {
        List<CalendarAccount> accounts = new ArrayList<>();
        String[] columns = {CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
        // Unlike findCalendar, there is no visibility or access-level filter; failures are
        // swallowed and give an empty or partial list.
        try (Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, columns, null, null, null)) {
            while (c != null && c.moveToNext()) {
                CalendarAccount account = new CalendarAccount();
                account.id = c.getLong(0);
                account.accountName = c.getString(1);
                account.displayName = c.getString(2);
                accounts.add(account);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    private static boolean write(Context context, CalendarEvent event) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.TITLE, event.title);
            values.put(CalendarContract.Events.DESCRIPTION, event.description);
            values.put(CalendarContract.Events.DTSTART, event.startTime);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.HAS_ALARM, event.hasAlarm);
            // A null or empty rrule means a one-off entry; RRULE and DURATION are set to null
            // explicitly so an update that turns a repeating entry into a one-off clears the old
            // values.
            if (TextUtils.isEmpty(event.rrule)) {
                values.put(CalendarContract.Events.DTEND, event.endTime);
                values.putNull(CalendarContract.Events.RRULE);
                values.putNull(CalendarContract.Events.DURATION);
            } else {
                // A repeating entry has a duration instead of an end.
                values.put(CalendarContract.Events.RRULE, event.rrule);
                // For example, a start of 1,000,000 ms and an end of 4,600,000 ms give "P3600S";
                // an end before the start is clamped to "P0S", and leftover milliseconds are
                // truncated.
                values.put(CalendarContract.Events.DURATION, "P" + Math.max(0, (event.endTime - event.startTime) / 1000) + "S");
                values.putNull(CalendarContract.Events.DTEND);
            }
            values.put(CalendarContract.Events.UID_2445, event.syncId);
            values.put(CalendarContract.Events.CUSTOM_APP_URI, event.scheduleKey);
            values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getPackageName());

            // A null syncId gives -1 here, so such entries are always inserted as new.
            long id = findEvent(context, event.syncId);
            if (id >= 0) {
                // An update keeps the entry's calendar and existing reminders; zero rows changed
                // counts as a failure.
                if (resolver.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), values, null, null) <= 0) {
                    return false;
                }
            } else {
                // A calendar is needed only for a new entry; with no writable visible calendar,
                // nothing is stored.
                long calendarId = findCalendar(context);
                if (calendarId < 0) {
                    return false;
                }
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                id = ContentUris.parseId(uri);
                // Reminders are added only on insert, and the reminder insert's result is not
                // checked, so the entry still counts as written if it fails.
                if (event.hasAlarm != 0) {
                    ContentValues reminder = new ContentValues();
                    reminder.put(CalendarContract.Reminders.EVENT_ID, id);
                    reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    reminder.put(CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.MINUTES_DEFAULT);
                    resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
                }
            }
            // Set on the caller's object for both updated and inserted entries.
            event.eventId = String.valueOf(id);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The id of this app's entry with the given syncId, or -1.
     */
    private static long findEvent(Context context, String syncId) {
        if (syncId == null) {
            return -1;
        }
        // Exceptions are not caught here but propagate to write's catch. If several rows match,
        // the first row the cursor returns is used.
        try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.CUSTOM_APP_PACKAGE + "=? AND " + CalendarContract.Events.UID_2445 + "=? AND "
                        + CalendarContract.Events.DELETED + "=0",
                new String[]{context.getPackageName(), syncId}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /**
     * A visible calendar this app may write to, the primary one first, or -1 when there is none.
     */
    private static long findCalendar(Context context) {
        String[] columns = {CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY};
        long found = -1;
        // Only calendars with at least contributor access are listed. For example, rows A (not
        // primary) then B (primary) give B, while A alone gives A.
        try (Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, columns,
                CalendarContract.Calendars.VISIBLE + "=1 AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null)) {
            while (c != null && c.moveToNext()) {
                if (c.getInt(1) == 1) {
                    return c.getLong(0);
                }
                if (found < 0) {
                    found = c.getLong(0);
                }
            }
        }
        return found;
    }

    private static void runInBackground(Runnable work) {
        // Every call gets its own thread, so separate calls run with no ordering between them.
        new Thread(work, "CalendarHelper").start();
    }

    private static <T> void deliver(final CalendarResultCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        // The Handler is bound to the main looper, so onResult runs on the main thread whichever
        // thread called deliver.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
