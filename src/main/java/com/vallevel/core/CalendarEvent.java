package com.vallevel.core;

/**
 * A device calendar entry for a scheduled session. syncId ("{userId}_{sessionId}") ties it to the
 * session, scheduleKey to the session's schedule; eventId is the calendar's own id once stored.
 */
public class CalendarEvent {
    public String eventId;
    public String title;
    public String description;
    public long startTime;
    public long endTime;
    public int hasAlarm;
    public String rrule;
    public String syncId;
    public String scheduleKey;

    /**
     * Both entries belong to the same session.
     */
    public boolean matches(CalendarEvent other) {
        return other != null && syncId != null && syncId.equals(other.syncId);
    }

    /**
     * Both entries have the same schedule.
     */
    public boolean isSameAs(CalendarEvent other) {
        return other != null && scheduleKey != null && scheduleKey.equals(other.scheduleKey);
    }

    /**
     * The entry belongs to the session with this sync id.
     */
    public boolean matchesId(String id) {
        return syncId != null && syncId.equals(id);
    }
}
