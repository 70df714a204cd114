/*
 * Loads a user's session list through a chain of asynchronous HTTP requests, merges the results on
 * the main thread, and keeps the merged lists, like states and a deadline timer for the screens
 * that use them. A full load runs certificates, then likes, then the server session list, then
 * active offline sessions, then student uploads, and ends in finishLoad; shorter entry points join
 * the same chain further along. The shared loading flag makes entry points ignore calls while a
 * chain is running, and it is cleared only when listeners receive a new refresh token at the end.
 * Static helpers order SessionItem rows into groups and give each row a running position number. A
 * java.util.Timer fires at the earliest start or end time among scheduled online sessions and then
 * re-arms itself from the main thread.
 */
package com.vallevel.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.certificate.SessionListAdapter.SessionGroup;
import com.vallevel.certificate.SessionListAdapter.SessionItem;
import com.vallevel.domain.CertificateSession;
import com.vallevel.domain.CertificateStudentResponse;
import com.vallevel.domain.CountedObject;
import com.vallevel.domain.ItemInfo;
import com.vallevel.domain.LearningItem;
import com.vallevel.domain.LikeRequest;
import com.vallevel.domain.LikedObject;
import com.vallevel.domain.PagedResult;
import com.vallevel.domain.Session2;
import com.vallevel.domain.SessionUpload;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionListManager {
    /**
     * Observers of a load. In this class onLoadingChanged is only called with true; the end of a
     * load is reported through onRefreshToken.
     */
    public interface StateListener {
        void onLoadingChanged(boolean loading);

        void onRefreshToken(String refreshToken);
    }

    /**
     * Result of postLike, always delivered on the main thread; on failure the message is the
     * server's "message" field or an empty string.
     */
    public interface LikeCallback {
        void onLikeSuccess(CountedObject liking);

        void onLikeError(String message);
    }

    /**
     * Called from the Timer's own thread when the scheduled deadline passes, not from the main
     * thread.
     */
    public interface TimerListener {
        void onTimeout();
    }

    /**
     * Used for string resources, the main looper, calendar access and stored progress text.
     */
    Context context;

    /**
     * Builds authenticated HTTP clients, supplies baseUrl and shows progress, alerts and errors.
     */
    ActivityDialogHelper apiClient;

    /**
     * Certificates fetched for the student; reset to an empty list at the start of every
     * loadCertificates, and read by buildCertificateSessions.
     */
    List<CertificateStudentResponse> certificates;

    /**
     * Like states for the current user, refilled by loadLikes and updated in place by addLike.
     */
    List<LikedObject> likes;

    /**
     * Merged session list that getSessions returns; finishLoad reorders it and
     * buildCertificateSessions appends certificate rows to it.
     */
    List<Session2> sessions;

    /**
     * Sessions the server reports as active and offline; finishLoad copies their download,
     * progress, deck and flag state onto matching server sessions.
     */
    List<Session2> offlineSessions;

    /**
     * Upload records for the student; an offline session is flagged when one of these has its id
     * and a non-null upload date.
     */
    List<SessionUpload> studentSessions;

    String studentId;

    String schoolId;

    String tag;

    /**
     * Compared with 1 when choosing the request URL and when deciding whether certificates are
     * fetched.
     */
    int listType;

    TimerListener timerListener;

    /**
     * Created lazily by getTimer and replaced by cancelTimer, because a cancelled java.util.Timer
     * cannot accept new tasks.
     */
    Timer timer;

    /**
     * Deadline of the pending timer task, or null when none is pending; rescheduleIfChanged
     * compares against it.
     */
    Date scheduledTime;

    /**
     * While true, startLoad allocates all lists and runs the network chain; after that startLoad
     * only ends the load.
     */
    boolean firstLoad = true;

    /**
     * True only after the server session list was fetched and parsed; finishLoad uses it to choose
     * between merging and showing offline sessions alone.
     */
    boolean loaded = false;

    /**
     * Set by each entry point before a chain starts and cleared in resetAndNotify; the
     * synchronized entry points check it so two chains do not run at once.
     */
    boolean loading = false;

    /**
     * Regenerated by finishLoad and passed to every listener when the load ends, so a listener can
     * tell one finished load from the next.
     */
    private String refreshToken = "";

    /**
     * Bound to the main looper so HTTP and timer callbacks can move list changes and UI work onto
     * the main thread.
     */
    Handler mainHandler;

    List<StateListener> listeners;

    public SessionListManager(Context context, ActivityDialogHelper apiClient) {
        this.context = context;
        this.apiClient = apiClient;
        // The Handler is built from the context's main looper, so everything posted to it runs on
        // the UI thread whatever thread posts it.
        mainHandler = new Handler(context.getMainLooper());
        this.listeners = new ArrayList<>();
    }

    /**
     * Orders one group's rows and appends them to the output list sessions, returning the next
     * free position number; e.g. type 5 with three rows gives them 5, 6 and 7 and returns 8.
     */
    static int layoutSessions(int type, List<SessionItem> sessions3, boolean sortAsc, List<SessionItem> sessions, Context context, int listType) {
        // Rows are first ordered by updated time; the grouping below keeps this order inside each
        // group.
        sortByTimestamp(sessions3, sortAsc);
        // For listType 11 rows stay in timestamp order without sub-grouping, and only the first
        // shows its group name.
        if (listType == 11) {
            for (int k = 0; k < sessions3.size(); k++) {
                SessionItem item = sessions3.get(k);
                item.setType(type);
                item.setShowGroupName(k == 0);
                int j2 = type + 1;
                item.getSession().setProgressOverride(AppUtils.getProgressText(item.getSession().getId2(), context));
                sessions.add(item);
                type = j2;
            }
        } else {
            // Rows are split by the image value of their group info, which serves as the group
            // key; customized and plain infos go to separate maps even when the key is the same.
            HashMap<String, List<SessionItem>> groupedSessions = new HashMap<>();
            HashMap<String, List<SessionItem>> customizedGroupedSessions = new HashMap<>();
            List<ItemInfo> filteredGroups = new ArrayList<>();
            List<String> filteredGroupIds = new ArrayList<>();
            List<SessionItem> ungroupedSessions = new ArrayList<>();
            List<SessionItem> filteredSessions = new ArrayList<>();
            for (SessionItem session : sessions3) {
                ItemInfo groupInfo = session.getSession().getGroupInfo();
                // A row without group info or with an empty image key is placed after all grouped
                // rows.
                if (groupInfo == null || TextUtils.isEmpty(groupInfo.getImage())) {
                    ungroupedSessions.add(session);
                } else {
                    HashMap<String, List<SessionItem>> groups = !groupInfo.isCustomized() ? groupedSessions : customizedGroupedSessions;
                    List<SessionItem> sessionItems = groups.containsKey(groupInfo.getImage()) ? groups.get(groupInfo.getImage()) : null;
                    if (sessionItems == null) {
                        sessionItems = new ArrayList<>();
                        groups.put(groupInfo.getImage(), sessionItems);
                        // filteredGroupIds records each key once, so filteredGroups keeps the
                        // order in which keys first appear in the sorted rows.
                        if (!filteredGroupIds.contains(groupInfo.getImage())) {
                            filteredGroups.add(groupInfo);
                            filteredGroupIds.add(groupInfo.getImage());
                        }
                    }
                    sessionItems.add(session);
                }
            }
            for (ItemInfo group : filteredGroups) {
                String id = group.getImage();
                // For a key present in both maps, the customized rows are laid out before the
                // plain ones.
                if (customizedGroupedSessions.containsKey(id)) {
                    type = layoutGroup(customizedGroupedSessions, id, type, filteredSessions, sessions, context);
                }
                if (groupedSessions.containsKey(id)) {
                    type = layoutGroup(groupedSessions, id, type, filteredSessions, sessions, context);
                }
            }
            type = assignPositions(ungroupedSessions, type, filteredSessions, sessions, context);
            // sessions3 is replaced by the regrouped order so the caller's group holds the same
            // order as the output list.
            sessions3.clear();
            sessions3.addAll(filteredSessions);
        }
        return type;
    }

    /**
     * Same grouping as layoutSessions, but groups are ordered by group title and rows inside each
     * group by session title, both ignoring case.
     */
    static int layoutGroupedSessions(int type, List<SessionItem> sessions3, List<SessionItem> sessions, Context context) {
        HashMap<String, List<SessionItem>> groupedSessions = new HashMap<>();
        HashMap<String, List<SessionItem>> customizedGroupedSessions = new HashMap<>();
        List<ItemInfo> filteredGroups = new ArrayList<>();
        List<String> filteredGroupIds = new ArrayList<>();
        List<SessionItem> ungroupedSessions = new ArrayList<>();
        List<SessionItem> filteredSessions = new ArrayList<>();
        for (SessionItem session : sessions3) {
            ItemInfo groupInfo = session.getSession().getGroupInfo();
            if (groupInfo == null || TextUtils.isEmpty(groupInfo.getImage())) {
                ungroupedSessions.add(session);
            } else {
                HashMap<String, List<SessionItem>> groups = !groupInfo.isCustomized() ? groupedSessions : customizedGroupedSessions;
                List<SessionItem> sessionItems = groups.containsKey(groupInfo.getImage()) ? groups.get(groupInfo.getImage()) : null;
                if (sessionItems == null) {
                    sessionItems = new ArrayList<>();
                    groups.put(groupInfo.getImage(), sessionItems);
                    if (!filteredGroupIds.contains(groupInfo.getImage())) {
                        filteredGroups.add(groupInfo);
                        filteredGroupIds.add(groupInfo.getImage());
                    }
                }
                sessionItems.add(session);
            }
        }
        // Only the first group info seen for each key is in filteredGroups, so its title decides
        // where both the customized and the plain rows of that key appear.
        Collections.sort(filteredGroups, new Comparator<ItemInfo>() {
            public int compare(ItemInfo o1, ItemInfo o2) {
                return o1.getTitle().compareToIgnoreCase(o2.getTitle());
            }
        });
        for (ItemInfo group : filteredGroups) {
            String id = group.getImage();
            if (customizedGroupedSessions.containsKey(id)) {
                type = layoutGroupSorted(customizedGroupedSessions, id, type, filteredSessions, sessions, context, false);
            }
            if (groupedSessions.containsKey(id)) {
                type = layoutGroupSorted(groupedSessions, id, type, filteredSessions, sessions, context, false);
            }
        }
        // Ungrouped rows come last, also sorted by title because showTimestamp is false.
        int type2 = assignPositionsSorted(ungroupedSessions, type, filteredSessions, sessions, context, false);
        sessions3.clear();
        sessions3.addAll(filteredSessions);
        return type2;
    }

    /**
     * Lays out the rows stored under groupId; callers check containsKey first, so the list is
     * never missing.
     */
    static int layoutGroup(HashMap<String, List<SessionItem>> groupedSessions, String groupId, int type, List<SessionItem> filteredSessions, List<SessionItem> sessions, Context context) {
        return assignPositions(groupedSessions.get(groupId), type, filteredSessions, sessions, context);
    }

    static int layoutGroupSorted(HashMap<String, List<SessionItem>> groupedSessions, String groupId, int type, List<SessionItem> filteredSessions, List<SessionItem> sessions, Context context, boolean showTimestamp) {
        return assignPositionsSorted(groupedSessions.get(groupId), type, filteredSessions, sessions, context, showTimestamp);
    }

    /**
     * Numbers rows in their current order, appending each to both the regrouped list and the
     * output list; certificate-mode rows always show their group name, other rows only when first
     * in the group.
     */
    static int assignPositions(List<SessionItem> sessions3, int type, List<SessionItem> filteredSessions, List<SessionItem> sessions, Context context) {
        for (int k = 0; k < sessions3.size(); k++) {
            SessionItem item = sessions3.get(k);
            item.setType(type);
            item.setShowGroupName(item.getSession().isCertificateMode() || k == 0);
            int j2 = type + 1;
            // Progress text is read back by the session's id2 from what loadActiveSessions stored
            // on the device.
            item.getSession().setProgressOverride(AppUtils.getProgressText(item.getSession().getId2(), context));
            filteredSessions.add(item);
            sessions.add(item);
            type = j2;
        }
        return type;
    }

    /**
     * With showTimestamp true the rows are sorted by updated time, otherwise by title ignoring
     * case, before being numbered as in assignPositions.
     */
    static int assignPositionsSorted(List<SessionItem> sessions3, int type, List<SessionItem> filteredSessions, List<SessionItem> sessions, Context context, boolean showTimestamp) {
        if (showTimestamp) {
            sortByTimestamp(sessions3, true);
        } else {
            Collections.sort(sessions3, new Comparator<SessionItem>() {
                public int compare(SessionItem o1, SessionItem o2) {
                    return o1.getSession().getTitle().compareToIgnoreCase(o2.getSession().getTitle());
                }
            });
        }
        for (int k = 0; k < sessions3.size(); k++) {
            SessionItem item = sessions3.get(k);
            item.setType(type);
            if (item.getSession().isCertificateMode()) {
                item.setShowGroupName(true);
            } else {
                item.setShowGroupName(k == 0);
            }
            int j2 = type + 1;
            item.getSession().setProgressOverride(AppUtils.getProgressText(item.getSession().getId2(), context));
            filteredSessions.add(item);
            sessions.add(item);
            type = j2;
        }
        return type;
    }

    /**
     * Returns the group keys in ascending order, e.g. {3, 1, 2} becomes [1, 2, 3], which fixes the
     * order in which groups appear.
     */
    static List<Integer> sortedKeys(Map<Integer, SessionGroup> sessionGroups) {
        ArrayList<Integer> sortedKeys = new ArrayList<>(sessionGroups.keySet());
        Collections.sort(sortedKeys);
        return sortedKeys;
    }

    /**
     * Fills sessionGroups and the flat output list sessions from sessionList; position numbers
     * start at 0 and run on across all groups, so every row gets its own increasing number.
     */
    public static void buildSessionGroups(int sortType, int sessionTypeFilter, List<Session2> sessionList, Map<Integer, SessionGroup> sessionGroups, List<SessionItem> sessions, Context context, int listType) {
        int groupType;
        for (int i = 0; i < sessionList.size(); i++) {
            Session2 sessionData = sessionList.get(i);
            // The group is chosen by comparing the session's label with four localized strings:
            // self study gives 1, lecture 2, remote 3 and public 4; any other label gives -1 and
            // the session is left out.
            String temp = sessionData.getMainTypeLabel(context);
            if (temp.equals(context.getString(R.string.session_list_main_type_lecture))) {
                groupType = 2;
            } else if (temp.equals(context.getString(R.string.session_list_main_type_self_study))) {
                groupType = 1;
            } else if (temp.equals(context.getString(R.string.session_list_main_type_remote))) {
                groupType = 3;
            } else if (temp.equals(context.getString(R.string.session_list_public))) {
                groupType = 4;
            } else {
                groupType = -1;
            }
            // A sessionTypeFilter of -1 keeps every recognised group; any other value keeps only
            // the group with that number.
            if (groupType != -1 && (groupType == 5 || sessionTypeFilter == -1 || sessionTypeFilter == groupType)) {
                // The row remembers i, the session's index in sessionList, as well as its group
                // number.
                SessionItem item = new SessionItem(groupType, i, sessionData);
                SessionGroup sessionGroup = null;
                if (sessionGroups.containsKey(Integer.valueOf(groupType))) {
                    sessionGroup = sessionGroups.get(Integer.valueOf(groupType));
                }
                if (sessionGroup == null) {
                    sessionGroup = new SessionGroup(groupType, "");
                    sessionGroups.put(Integer.valueOf(groupType), sessionGroup);
                }
                if (groupType == 5) {
                    item.setVisible(false);
                }
                sessionGroup.addSession(item);
            }
        }
        List<Integer> groupTypes = sortedKeys(sessionGroups);
        int type = 0;
        int i2 = 0;
        while (i2 < groupTypes.size()) {
            List<SessionItem> sessions2 = sessionGroups.get(groupTypes.get(i2)).getSessions();
            // sortType 30 sorts groups and rows by title, 31 sorts rows by title without
            // sub-grouping, and any other value uses timestamp order, newest first unless sortType
            // is 11.
            if (sortType == 30) {
                type = layoutGroupedSessions(type, sessions2, sessions, context);
            } else if (sortType == 31) {
                type = assignPositionsByName(type, sessions2, sessions, context);
            } else {
                type = layoutSessions(type, sessions2, sortType != 11, sessions, context, listType);
            }
            i2++;
        }
    }

    /**
     * With asc true the row with the larger updated time comes first, e.g. times 100 and 200
     * become 200, 100; with false the order is reversed. A null row or session counts as time 0.
     */
    static void sortByTimestamp(List<SessionItem> sessions, final boolean asc) {
        Collections.sort(sessions, new Comparator<SessionItem>() {
            public int compare(SessionItem o1, SessionItem o2) {
                long time2 = 0;
                long time = (o1 == null || o1.getSession() == null) ? 0 : o1.getSession().getUpdatedTime();
                if (!(o2 == null || o2.getSession() == null)) {
                    time2 = o2.getSession().getUpdatedTime();
                }
                if (time2 > time) {
                    if (asc) {
                        return 1;
                    }
                    return -1;
                } else if (time2 < time) {
                    if (asc) {
                        return -1;
                    }
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    static int assignPositionsByName(int type, List<SessionItem> sessions3, List<SessionItem> sessions, Context context) {
        Collections.sort(sessions3, new Comparator<SessionItem>() {
            public int compare(SessionItem o1, SessionItem o2) {
                return o1.getSession().getTitle().compareToIgnoreCase(o2.getSession().getTitle());
            }
        });
        for (int i = 0; i < sessions3.size(); i++) {
            SessionItem item = sessions3.get(i);
            item.setType(type);
            item.setShowGroupName(i == 0);
            int j2 = type + 1;
            item.getSession().setProgressOverride(AppUtils.getProgressText(item.getSession().getId2(), context));
            sessions.add(item);
            type = j2;
        }
        return type;
    }

    /**
     * Invokes every listener on the calling thread, which for the synchronized entry points is
     * whoever called them.
     */
    private void notifyListeners(boolean loading) {
        for (StateListener stateListener : this.listeners) {
            stateListener.onLoadingChanged(loading);
        }
    }

    /**
     * Ends the current load; see resetAndNotify.
     */
    private void finishLoading() {
        resetAndNotify();
    }

    private void resetAndNotify() {
        if (this.sessions != null) {
            for (Session2 session2 : this.sessions) {
                long updatedTime = session2.getUpdatedTime();
            }
        }
        // Clearing the flag here lets the next refresh, reset or load start; listeners learn the
        // load is over only through onRefreshToken.
        this.loading = false;
        for (StateListener stateListener : this.listeners) {
            stateListener.onRefreshToken(this.refreshToken);
        }
    }

    private void generateRefreshToken() {
        // Math.ceil returns a double, so the suffix reads like "12346.0"; e.g. a random value of
        // 0.123451 gives 12345.1, rounded up to 12346.0.
        this.refreshToken = UUID.randomUUID().toString() + Math.ceil(Math.random() * 100000.0d);
    }

    // Follows the chain of passed and finished sessions to the first one still open.
    CertificateSession resolveLastSession(CertificateSession session, List<CertificateSession> searchList) {
        // A passed and finished session moves on to the session whose previous id is its own id;
        // if none exists the whole chain is done and null is returned. E.g. A passed, B follows A
        // and is open, so A resolves to B.
        if (session.isSuccess() && session.isFinished()) {
            CertificateSession nextSession = findSessionByPreviousId(session.getSessionId(), searchList);
            if (nextSession != null) {
                return resolveLastSession(nextSession, searchList);
            }
            return null;
        }
        return session;
    }

    /**
     * Returns the first session in list order whose previous id equals searchKey; an empty or null
     * key never matches and gives null.
     */
    CertificateSession findSessionByPreviousId(String searchKey, List<CertificateSession> searchList) {
        if (!TextUtils.isEmpty(searchKey)) {
            for (CertificateSession session : searchList) {
                if (searchKey.equals(session.getPreSessionId())) {
                    return session;
                }
            }
        }
        return null;
    }

    /**
     * Clears the cached lists and ends a load without any network request; offlineSessions and
     * studentSessions are created in startLoad's first pass, so startLoad must have run first.
     */
    public synchronized void reset() {
        if (!this.loading) {
            this.loading = true;
            notifyListeners(true);
            if (EQLApplication.getInstance().isHotspotEnabled()) {
                this.sessions.clear();
            }
            this.offlineSessions.clear();
            this.studentSessions.clear();
            // With the offline list just cleared, finishLoad rebuilds sessions from what is left:
            // server sessions if loaded is true and the hotspot check kept them, otherwise an
            // empty list plus certificate rows.
            finishLoad(-1, "");
        }
    }

    public void setListType(int listType2) {
        this.listType = listType2;
    }

    /**
     * Starts the chain at the offline-session step and carries code and error through to
     * finishLoad, which may show them when no sessions remain.
     */
    public synchronized void onLoadFailed(int code, String error) {
        if (!this.loading) {
            this.loading = true;
            notifyListeners(true);
            loadActiveSessions(code, error);
        }
    }

    public void setTimerListener(TimerListener listener) {
        this.timerListener = listener;
    }

    public void addListener(StateListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Reports through onResult whether the calendar check changed anything: false when no session
     * is online with a start schedule, true when calendar events were inserted, otherwise whether
     * any hidden flag changed.
     */
    public void updateSessionStatus(final CalendarHelper.CalendarResultCallback<Boolean> onResult) {
        boolean check = false;
        // The calendar is queried only if at least one session is online and has a start schedule.
        if (this.sessions != null && this.sessions.size() > 0) {
            Iterator<Session2> it = this.sessions.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Session2 session = it.next();
                if (session.isOnlineType(this.context) && session.hasStartSchedule()) {
                    check = true;
                    break;
                }
            }
        }
        if (check) {
            CalendarHelper.queryEvents(new CalendarHelper.CalendarResultCallback<List<CalendarEvent>>() {
                public void onResult(List<CalendarEvent> result) {
                    final List<Session2> cancelSessions = new ArrayList<>();
                    List<CalendarEvent> cancelEvents = new ArrayList<>();
                    boolean hasChanged = false;
                    // Each session's hidden flag is recomputed on every run, so a session with no
                    // matching event, or with no events returned, becomes visible again.
                    for (Session2 session : SessionListManager.this.sessions) {
                        CalendarEvent event = session.buildCalendarEvent(SessionListManager.this.context);
                        boolean hasCancelEvent = false;
                        if (!(event == null || result == null || result.size() <= 0)) {
                            Iterator<CalendarEvent> it = result.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    CalendarEvent calEvent = it.next();
                                    // Only the first matching calendar event is considered
                                    if (calEvent.matches(event)) {
                                        if (!calEvent.isSameAs(event)) {
                                            // A calendar event that matches but is not the same as
                                            // the session's own event hides the session.
                                            hasCancelEvent = true;
                                        } else {
                                            // When the matching event is the same as the session's
                                            // own event, that event is queued for insertion
                                            // together with its session.
                                            cancelSessions.add(session);
                                            cancelEvents.add(event);
                                        }
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        if (session.isHidden() != hasCancelEvent) {
                            hasChanged = true;
                        }
                        session.setHidden(hasCancelEvent);
                    }
                    // Inserted events come back with ids; each queued session takes the id of the
                    // event that matches its unique id.
                    if (cancelEvents.size() > 0) {
                        CalendarHelper.insertEvents(cancelEvents, SessionListManager.this.context, new CalendarHelper.CalendarResultCallback<List<CalendarEvent>>() {
                            public void onResult(List<CalendarEvent> result) {
                                for (Session2 session : cancelSessions) {
                                    String sessionId = session.buildUniqueId();
                                    Iterator<CalendarEvent> it = result.iterator();
                                    while (true) {
                                        if (it.hasNext()) {
                                            CalendarEvent event = it.next();
                                            if (event.matchesId(sessionId)) {
                                                session.parseLegacyDate(event.eventId);
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                }
                                if (onResult != null) {
                                    onResult.onResult(true);
                                }
                            }
                        });
                    } else if (onResult != null) {
                        onResult.onResult(Boolean.valueOf(hasChanged));
                    }
                }
            }, this.context);
        } else if (onResult != null) {
            onResult.onResult(false);
        }
    }

    /**
     * Marks the object as liked with the server's count; every stored like with the same object
     * id, ignoring case, is updated, and a new entry is added only if none matched. A null
     * argument changes nothing.
     */
    void addLike(CountedObject countedObject) {
        boolean isExisted = false;
        if (countedObject != null) {
            // likes can be null after a failed parse in loadLikes, so it is created here before
            // use.
            if (this.likes == null) {
                this.likes = new ArrayList();
            }
            for (LikedObject like : this.likes) {
                if (like.getObjectId().equalsIgnoreCase(countedObject.getObjectId())) {
                    like.setLike(true);
                    like.setCount(countedObject.getCount());
                    isExisted = true;
                }
            }
            if (!isExisted) {
                LikedObject like2 = new LikedObject();
                like2.setLike(true);
                like2.setCount(countedObject.getCount());
                like2.setObjectId(countedObject.getObjectId());
                this.likes.add(like2);
            }
        }
    }

    /**
     * Sends a like of type "Class" for objectId on behalf of userId; a progress dialog is shown
     * during the request and dismissed before the callback runs.
     */
    public void postLike(String objectId, String userId, final LikeCallback callback) {
        ApiClient client = this.apiClient.createRequestBuilderWithCookies(true);
        String url = this.apiClient.baseUrl + "api/like";
        LikeRequest request = new LikeRequest();
        request.setLikeType("Class");
        request.setObjectId(objectId);
        request.setUserId(userId);
        String json = AppUtils.toJson(request);
        // An empty JSON body sends nothing and reports an error with an empty message.
        if (!TextUtils.isEmpty(json)) {
            this.apiClient.showLoading("", "");
            client.postJson(this.context, url, json, new ResponseCallback() {
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    CountedObject liking = null;
                    try {
                        // A body that cannot be parsed leaves result null, which is reported as an
                        // error with an empty message.
                        liking = AppUtils.fromJson(body, CountedObject.class);
                    } catch (Exception e) {
                    }
                    final CountedObject result = liking;
                    SessionListManager.this.mainHandler.post(new Runnable() {
                        public void run() {
                            SessionListManager.this.apiClient.dismissProgress();
                            if (result != null) {
                                // The local like list is updated before the callback so the
                                // callback sees the new state through getLikes.
                                SessionListManager.this.addLike(result);
                                if (callback != null) {
                                    callback.onLikeSuccess(result);
                                    return;
                                }
                                return;
                            }
                            if (callback != null) {
                                callback.onLikeError("");
                            }
                        }
                    });
                }

                public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                    String errorMessage = "";
                    try {
                        // The message is taken from the "message" field of a JSON error body; a
                        // null or non-JSON body leaves it empty.
                        errorMessage = new JSONObject(new String(content)).getString("message");
                    } catch (Exception e) {
                    }
                    final String finalErrorMessage = errorMessage;
                    SessionListManager.this.mainHandler.post(new Runnable() {
                        public void run() {
                            SessionListManager.this.apiClient.dismissProgress();
                            if (callback != null) {
                                callback.onLikeError(finalErrorMessage);
                            }
                        }
                    });
                }
            });
            return;
        }
        this.mainHandler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onLikeError("");
                }
            }
        });
    }

    /**
     * Replaces any pending task with one that fires at date; a null date only cancels. A date
     * already past makes java.util.Timer run the task almost at once.
     */
    public synchronized void scheduleTimer(Date date) {
        // The old Timer is cancelled and a fresh one is created, since a cancelled Timer rejects
        // new tasks.
        cancelTimer(true);
        this.scheduledTime = date;
        Log.d("timerTest", "timer schedule :" + (this.scheduledTime == null ? "null" : this.scheduledTime.toString()));
        if (this.scheduledTime != null) {
            getTimer().schedule(new TimerTask() {
                public void run() {
                    // The listener is called on the Timer thread before scheduledTime is cleared.
                    if (SessionListManager.this.timerListener != null) {
                        SessionListManager.this.timerListener.onTimeout();
                    }
                    Log.d("timerTest", "timer task :" + (SessionListManager.this.scheduledTime == null ? "null" : SessionListManager.this.scheduledTime.toString()));
                    SessionListManager.this.scheduledTime = null;
                    // Rescheduling is posted to the main thread, so after each deadline the next
                    // earliest deadline is armed from the current list.
                    SessionListManager.this.mainHandler.post(new Runnable() {
                        public void run() {
                            SessionListManager.this.rescheduleTimer();
                        }
                    });
                }
            }, this.scheduledTime);
        }
    }

    /**
     * Cancels the Timer and all its tasks; with rerun true a new Timer is created at once,
     * otherwise getTimer creates one when next needed.
     */
    public void cancelTimer(boolean rerun) {
        getTimer().cancel();
        this.timer = null;
        if (rerun) {
            getTimer();
        }
        Log.d("timerTest", "timer cancel :" + (this.scheduledTime == null ? "null" : this.scheduledTime.toString()));
    }

    /**
     * Looks only at offline sessions, matching the id against either id2 or the session code,
     * ignoring case.
     */
    public boolean hasSessionMatching(String sessionId) {
        if (this.offlineSessions != null) {
            for (Session2 session : this.offlineSessions) {
                if (session.getId2().equalsIgnoreCase(sessionId) || session.getSessionCode().equalsIgnoreCase(sessionId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reloads certificates and likes but not the server session list, then merges with the
     * sessions already held.
     */
    public synchronized void refresh() {
        if (!this.loading) {
            this.loading = true;
            notifyListeners(true);
            loadCertificates(false);
        }
    }

    /**
     * Starts the chain at the student-upload step, carrying code and error through to finishLoad.
     */
    public synchronized void refreshOnError(int code, String error) {
        if (!this.loading) {
            this.loading = true;
            notifyListeners(true);
            loadStudentSessions(code, error);
        }
    }

    public void removeListener(StateListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * When the hotspot is enabled, every session whose id2 differs from sessionId is kept and the
     * rest removed; then the offline and upload steps run again before the merge.
     */
    public synchronized void removeSessionById(String sessionId) {
        if (!this.loading) {
            this.loading = true;
            notifyListeners(true);
            if (EQLApplication.getInstance().isHotspotEnabled()) {
                List<Session2> deletedSessions = new ArrayList<>();
                for (Session2 session : this.sessions) {
                    if (!session.getId2().equals(sessionId)) {
                        deletedSessions.add(session);
                    }
                }
                this.sessions.clear();
                this.sessions.addAll(deletedSessions);
            }
            loadActiveSessions(-1, "");
        }
    }

    void loadCertificates(final boolean reload) {
        // Reset before the request, so a skipped, failed or unparsable request leaves an empty
        // list and buildCertificateSessions adds no certificate rows.
        this.certificates = new ArrayList();
        ApiClient client = this.apiClient.createRequestBuilderWithCookies(true);
        // Certificates are fetched only when listType is not 1, the user is a student and the
        // session state has the certificate flag set.
        if (this.listType == 1 || !RolePermissions.isStudent() || !EQLApplication.getInstance().getSessionState().isCertificateFlag()) {
            loadLikes(reload);
        } else {
            client.getRequest(String.format(this.apiClient.baseUrl + "api/certificate/student/%1$s", new Object[]{this.studentId}), new ResponseCallback() {
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    try {
                        String response = new String(body);
                        GsonBuilder builder = new GsonBuilder();
                        // Gson reads only fields marked with @Expose.
                        builder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = builder.create();
                        SessionListManager.this.certificates = (List) gson.fromJson(response, new TypeToken<List<CertificateStudentResponse>>() {
                        }.getType());
                    } catch (Exception e) {
                    } catch (Throwable th) {
                        // Errors other than Exception still move the chain on to loadLikes before
                        // being rethrown.
                        SessionListManager.this.loadLikes(reload);
                        throw th;
                    }
                    // Success and failure both continue to loadLikes, so the chain never stops at
                    // this step.
                    SessionListManager.this.loadLikes(reload);
                }

                public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                    SessionListManager.this.loadLikes(reload);
                }
            });
        }
    }

    /**
     * Synchronized check so only one load starts; startLoad on its own does not check the flag.
     */
    public synchronized void startLoadIfNeeded() {
        if (!this.loading) {
            startLoad();
        }
    }

    /**
     * The token is generated before the main-thread work, so getRefreshToken already returns the
     * new value while the merge is pending.
     */
    void finishLoad(final int code, final String error) {
        generateRefreshToken();
        this.mainHandler.post(new Runnable() {
            public void run() {
                // sessions may still be null if no full load ran before, so it is created before
                // the merge uses it.
                if (SessionListManager.this.sessions == null) {
                    SessionListManager.this.sessions = new ArrayList<>();
                }
                if (SessionListManager.this.offlineSessions != null) {
                    for (Session2 session : SessionListManager.this.offlineSessions) {
                        // Every offline session is marked restricted, and flagged when an upload
                        // with its id and an upload date exists.
                        session.setRestricted(true);
                        if (SessionListManager.this.studentSessions != null) {
                            Iterator it = SessionListManager.this.studentSessions.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    SessionUpload upload = (SessionUpload) it.next();
                                    if (upload.getSessionId().equals(session.getId2()) && upload.getDateUpload() != null) {
                                        session.setFlagged(true);
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
                // After a successful server fetch each server session drops its old flags and
                // copies state from the offline session with the same id2.
                if (SessionListManager.this.loaded) {
                    List<Session2> realSessions = new ArrayList<>();
                    List<Session2> offlineSessionList = new ArrayList<>();
                    for (Session2 session2 : SessionListManager.this.sessions) {
                        session2.setRestricted(false);
                        session2.setFlagged(false);
                        session2.setDownloadFileSuccess(false);
                        if (SessionListManager.this.offlineSessions != null) {
                            Iterator it2 = SessionListManager.this.offlineSessions.iterator();
                            while (true) {
                                if (it2.hasNext()) {
                                    Session2 offlineSession = (Session2) it2.next();
                                    if (offlineSession.getId2().equals(session2.getId2())) {
                                        session2.setRestricted(true);
                                        session2.setDownloadFileSuccess(offlineSession.isDownloadFileSuccess());
                                        session2.setProgressOverride(offlineSession.getProcessingText());
                                        session2.setDeck(offlineSession.getDeck());
                                        session2.setFlagged(offlineSession.isFlagged());
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        // Sessions found offline move to the front and the rest follow, each part
                        // keeping its order; e.g. server [A, B, C] with offline {B} gives [B, A,
                        // C].
                        if (session2.isRestricted()) {
                            realSessions.add(session2);
                        } else {
                            offlineSessionList.add(session2);
                        }
                    }
                    SessionListManager.this.sessions.clear();
                    SessionListManager.this.sessions.addAll(realSessions);
                    SessionListManager.this.sessions.addAll(offlineSessionList);
                } else {
                    // Without a server list the offline sessions alone make up the list.
                    SessionListManager.this.sessions.clear();
                    if (SessionListManager.this.offlineSessions != null) {
                        SessionListManager.this.sessions.addAll(SessionListManager.this.offlineSessions);
                    }
                }
                // An alert is shown only when the list is empty and the server list was not
                // loaded; the message comes from the error's JSON "message" field, and an error
                // that is not JSON falls back to showRequestErrorQuietly with the code.
                if ((SessionListManager.this.sessions == null || SessionListManager.this.sessions.size() == 0) && !SessionListManager.this.loaded) {
                    try {
                        SessionListManager.this.apiClient.showAlert(SessionListManager.this.context.getString(R.string.dialog_sorry), new JSONObject(error).getString("message"));
                    } catch (Exception e) {
                        SessionListManager.this.apiClient.showRequestErrorQuietly(code);
                    }
                }
                // Certificate rows are added before the calendar check, so they are part of the
                // list it scans.
                SessionListManager.this.buildCertificateSessions();
                SessionListManager.this.updateSessionStatus(new CalendarHelper.CalendarResultCallback<Boolean>() {
                    public void onResult(Boolean result) {
                        // The timer is rescheduled and the load ended only after the calendar
                        // check completes, so listeners see the final hidden flags.
                        SessionListManager.this.rescheduleTimer();
                        SessionListManager.this.finishLoading();
                    }
                });
            }
        });
    }

    public void setSchoolId(String schoolId2) {
        this.schoolId = schoolId2;
    }

    /**
     * Fetches the user's likes; with reload true the chain goes on to the server session list,
     * otherwise straight to finishLoad.
     */
    void loadLikes(final boolean reload) {
        this.likes = new ArrayList();
        ApiClient client = this.apiClient.createRequestBuilderWithCookies(true);
        // Without the "likeGet" permission no request is made.
        if (RolePermissions.canAccess("likeGet")) {
            client.getRequest(String.format(this.apiClient.baseUrl + "api/like?userId=%1$s", new Object[]{this.studentId}), new ResponseCallback() {
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    try {
                        String response = new String(body);
                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = builder.create();
                        SessionListManager.this.likes = (List) gson.fromJson(response, new TypeToken<List<LikedObject>>() {
                        }.getType());
                    } catch (Exception e) {
                        // A parse failure leaves likes as the empty list created above and still
                        // continues the chain.
                        if (reload) {
                            SessionListManager.this.loadSessionsFromServer();
                        } else {
                            SessionListManager.this.finishLoad(statusCode, "");
                        }
                        return;
                    } catch (Throwable th) {
                        if (reload) {
                            SessionListManager.this.loadSessionsFromServer();
                        } else {
                            SessionListManager.this.finishLoad(statusCode, "");
                        }
                        throw th;
                    }
                    if (reload) {
                        SessionListManager.this.loadSessionsFromServer();
                    } else {
                        SessionListManager.this.finishLoad(statusCode, "");
                    }
                }

                public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                    String err = "";
                    try {
                        // A null body throws inside the try, so err stays empty.
                        err = new String(content);
                    } catch (Exception e) {
                    }
                    if (reload) {
                        SessionListManager.this.loadSessionsFromServer();
                    } else {
                        SessionListManager.this.finishLoad(statusCode, err);
                    }
                }
            });
        } else if (reload) {
            loadSessionsFromServer();
        } else {
            // Without the permission and without reload, the load ends without finishLoad: no
            // merge, calendar check or timer update, and no new token is generated.
            finishLoadingAsync();
        }
    }

    /**
     * Arms the timer for the earliest deadline in the current list, or only cancels it when there
     * is none.
     */
    public void rescheduleTimer() {
        scheduleTimer(getEarliestDeadline());
    }

    /**
     * Fetches active offline sessions only for users with the "sessionOffline" permission who are
     * local users or in debug mode; any other user goes straight to the upload step.
     */
    void loadActiveSessions(final int code, final String error) {
        if (!RolePermissions.canAccess("sessionOffline") || (!AppUtils.debugMode && !EQLApplication.getInstance().isLocalUser())) {
            loadStudentSessions(code, error);
            return;
        }
        // Cleared first so a failed or unparsable request leaves no offline sessions from an
        // earlier load.
        this.offlineSessions.clear();
        String url = String.format(ServerConfig.baseUrl + "api/session/option/Active/paging/isOffline/%1$s", new Object[]{true});
        String userId = "";
        String userRole = "";
        // Without user data the userId and role headers are sent as empty strings.
        if (EQLApplication.getInstance().getUserData() != null) {
            userId = EQLApplication.getInstance().getUserData().getId();
            userRole = EQLApplication.getInstance().getUserData().getFirstRole();
        }
        ApiClient tmpClient = new RetryingApiClient(true, this.context);
        tmpClient.setCookieStore(EQLApplication.getInstance().getCookieStore());
        tmpClient.getClient().addHeader("userId", userId);
        tmpClient.getClient().addHeader("role", userRole);
        tmpClient.getRequest(url, new ResponseCallback() {
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    JSONObject jsonPaging = new JSONObject(new String(body));
                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithoutExposeAnnotation();
                    // The response is a paging object; only its "items" array is read as sessions.
                    SessionListManager.this.offlineSessions = (List) builder.create().fromJson(jsonPaging.getString("items"), new TypeToken<List<Session2>>() {
                    }.getType());
                    // Each one's progress is kept on the device, where the rows read it (AppUtils.getProgressText).
                    for (Session2 offline : SessionListManager.this.offlineSessions) {
                        AppUtils.saveProgressText(offline.getId2(), offline.getProcessingText(), SessionListManager.this.context);
                    }
                } catch (Exception e) {
                }
                SessionListManager.this.loadStudentSessions(code, error);
            }

            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable throwable) throws JSONException {
                // On failure the code and error passed in are carried on, not this request's
                // status.
                SessionListManager.this.loadStudentSessions(code, error);
            }
        });
    }

    public void setStudentId(String studentId2) {
        this.studentId = studentId2;
    }

    public void setFirstLoad(boolean firstLoad2) {
        this.firstLoad = firstLoad2;
    }

    /**
     * Reschedules when the earliest deadline differs from the pending one or either is null; e.g.
     * pending 1000 and earliest 1000 keeps the task, earliest 900 replaces it.
     */
    public void rescheduleIfChanged() {
        Date earliestDeadline = getEarliestDeadline();
        boolean reschedule = this.scheduledTime == null || earliestDeadline == null || this.scheduledTime.getTime() != earliestDeadline.getTime();
        if (reschedule) {
            scheduleTimer(earliestDeadline);
        }
    }

    /**
     * Uses the same permission and user check as loadActiveSessions, going straight to finishLoad
     * otherwise.
     */
    void loadStudentSessions(final int code, final String error) {
        if (!RolePermissions.canAccess("sessionOffline") || (!AppUtils.debugMode && !EQLApplication.getInstance().isLocalUser())) {
            finishLoad(code, error);
            return;
        }
        // Cleared first so a failed request leaves no upload flags from an earlier load.
        this.studentSessions.clear();
        String url = String.format(ServerConfig.baseUrl + "api/student/%1$s/sessions", new Object[]{this.studentId});
        ApiClient tmpClient = new RetryingApiClient(true, this.context);
        tmpClient.setCookieStore(EQLApplication.getInstance().getCookieStore());
        tmpClient.getRequest(url, new ResponseCallback() {
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    String response = new String(body);
                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithoutExposeAnnotation();
                    SessionListManager.this.studentSessions = (List) builder.create().fromJson(response, new TypeToken<List<SessionUpload>>() {
                    }.getType());
                } catch (Exception e) {
                }
                // The code and error passed in, not this request's status, reach finishLoad.
                SessionListManager.this.finishLoad(code, error);
            }

            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable throwable) throws JSONException {
                SessionListManager.this.finishLoad(code, error);
            }
        });
    }

    public void setTag(String tag2) {
        this.tag = tag2;
    }

    /**
     * Creates an empty list if likes is null, so callers always get a list.
     */
    public List<LikedObject> getLikes() {
        if (this.likes == null) {
            this.likes = new ArrayList();
        }
        return this.likes;
    }

    public List<Session2> getSessions() {
        return this.sessions;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    /**
     * Collects the start time of online scheduled sessions that report started today and the end
     * limit of those that report expired, then returns the smallest; e.g. starts 1000 and 500 with
     * an end of 700 gives 500. Returns null when nothing qualifies.
     */
    public Date getEarliestDeadline() {
        if (this.sessions != null && this.sessions.size() > 0) {
            List<Long> dates = new ArrayList<>();
            for (Session2 session : this.sessions) {
                if (session.isOnlineType(this.context) && session.hasStartSchedule()) {
                    boolean beforeStarted = session.isStartedToday();
                    boolean beforeExpired = session.isExpired();
                    // When a session is neither started nor expired, getCachedSchedule(true) is
                    // called before both flags are read again.
                    if (!beforeStarted && !beforeExpired) {
                        session.getCachedSchedule(true);
                    }
                    boolean afterStarted = session.isStartedToday();
                    boolean afterExpired = session.isExpired();
                    if (afterStarted) {
                        long time = session.getStartDate().getTime();
                        // Equal times are stored once.
                        if (!dates.contains(Long.valueOf(time))) {
                            dates.add(Long.valueOf(time));
                        }
                    }
                    if (afterExpired) {
                        long time2 = session.getEndLimit().getTime();
                        if (!dates.contains(Long.valueOf(time2))) {
                            dates.add(Long.valueOf(time2));
                        }
                    }
                }
            }
            if (dates.size() > 0) {
                Collections.sort(dates, new Comparator<Long>() {
                    public int compare(Long o1, Long o2) {
                        if (o2.longValue() > o1.longValue()) {
                            return -1;
                        }
                        if (o2.longValue() < o1.longValue()) {
                            return 1;
                        }
                        return 0;
                    }
                });
                return new Date(dates.get(0).longValue());
            }
        }
        return null;
    }

    /**
     * Counts editable self-study sessions, but only with the "viewSessionPercentage" permission;
     * as a side effect each self-study session's progress text is refreshed from the device.
     */
    public int countSelfStudySessions() {
        int count = 0;
        if (RolePermissions.canAccess("viewSessionPercentage") && getSessions() != null) {
            for (Session2 sessionItem : getSessions()) {
                if (sessionItem.getMainTypeLabel(this.context).equals(this.context.getString(R.string.session_list_main_type_self_study))) {
                    sessionItem.setProgressOverride(AppUtils.getProgressText(sessionItem.getId2(), this.context));
                    if (sessionItem.isEditable()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public Timer getTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
        }
        return this.timer;
    }

    /**
     * Ends the load on the main thread, for paths that run off it.
     */
    void finishLoadingAsync() {
        this.mainHandler.post(new Runnable() {
            public void run() {
                SessionListManager.this.finishLoading();
            }
        });
    }

    /**
     * True when any session's label equals the localized lecture label.
     */
    public boolean hasLectureSession() {
        if (getSessions() != null) {
            for (Session2 item : getSessions()) {
                if (item.getMainTypeLabel(this.context).equals(this.context.getString(R.string.session_list_main_type_lecture))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Not synchronized and does not check loading; use startLoadIfNeeded to avoid starting over a
     * running load.
     */
    public void startLoad() {
        this.loading = true;
        // Only the first call allocates every list and goes to the network; calling
        // setFirstLoad(true) makes the next call do so again.
        if (this.firstLoad) {
            this.firstLoad = false;
            this.offlineSessions = new ArrayList();
            this.sessions = new ArrayList();
            this.certificates = new ArrayList();
            this.studentSessions = new ArrayList();
            this.likes = new ArrayList();
            notifyListeners(true);
            ConnectionManager.getInstance(this.context).connect(new ConnectionManager.ConnectCallback() {
                public void onResult(boolean result) {
                    // When connected the chain starts with certificates and includes the server
                    // session list; otherwise it runs only the offline steps with loaded set
                    // false.
                    if (result) {
                        SessionListManager.this.loadCertificates(true);
                        return;
                    }
                    SessionListManager.this.loaded = false;
                    SessionListManager.this.loadActiveSessions(0, "");
                }
            }, false);
            return;
        }
        // Later calls end the load at once without a request, so listeners receive the current
        // token again.
        finishLoading();
    }

    void loadSessionsFromServer() {
        // Replaced up front, so until the request returns sessions is empty.
        this.sessions = new ArrayList();
        String url = "";
        ApiClient client = this.apiClient.createRequestBuilderWithCookies(true);
        // The URL depends on listType and role: listType 1 gets public sessions, students and
        // school public accounts get their own sessions (filtered by school and tag when a tag is
        // set), teachers get the first 1000 self-paced sessions without a course book, ordered by
        // title.
        if (this.listType == 1) {
            url = this.apiClient.baseUrl + "api/session/type/public";
        } else if (RolePermissions.isStudent() || RolePermissions.isSchoolPublicAccount()) {
            if (this.tag == null || this.tag.equals("")) {
                url = String.format(this.apiClient.baseUrl + "api/session/student/%1$s", new Object[]{this.studentId});
            } else {
                url = String.format(this.apiClient.baseUrl + "api/Session/school/%1$s/student/%2$s/tag/%3$s", new Object[]{this.schoolId, this.studentId, this.tag});
            }
        } else if (RolePermissions.isTeacher()) {
            url = String.format(this.apiClient.baseUrl + "api/session/option/All/paging?$format=json&$skip=0&$top=1000&$orderby=Title&$filter=CourseBookId+eq+null+and+Type+eq+'SelfPaced'", new Object[0]);
        }
        client.getRequest(url, new ResponseCallback() {
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    String response = new String(body);
                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = builder.create();
                    // Students and public accounts receive a plain array; teachers receive a paged
                    // result whose items are read. For other roles the body is not parsed and
                    // sessions stays empty.
                    if (RolePermissions.isStudent() || RolePermissions.isSchoolPublicAccount()) {
                        SessionListManager.this.sessions = (List) gson.fromJson(response, new TypeToken<List<Session2>>() {
                        }.getType());
                    } else if (RolePermissions.isTeacher()) {
                        SessionListManager.this.sessions = gson.fromJson(response, PagedResult.class).getItems();
                    }
                    if (SessionListManager.this.sessions != null && SessionListManager.this.sessions.size() > 0) {
                        for (int k = 0; k < SessionListManager.this.sessions.size(); k++) {
                            Session2 session = SessionListManager.this.sessions.get(k);
                            // Live and zoom sessions take their type as name and are marked
                            // pending; self-paced sessions with "PublicWithPwd" visibility are
                            // named with the public label.
                            if (session.getType().equals(SessionListManager.this.context.getString(R.string.session_list_live)) || session.getType().equals(SessionListManager.this.context.getString(R.string.session_list_zoom))) {
                                session.setSessionName(session.getType());
                                session.setPending(true);
                            } else if (session.getType().equals(SessionListManager.this.context.getString(R.string.session_list_selfpaced)) && "PublicWithPwd".equalsIgnoreCase(session.getSessionVisibility())) {
                                session.setSessionName(SessionListManager.this.context.getString(R.string.session_list_public));
                            }
                        }
                    }
                    // loaded becomes true only after a successful parse; a parse exception leaves
                    // it unchanged and the chain still continues.
                    SessionListManager.this.loaded = true;
                    SessionListManager.this.loadActiveSessions(-1, "");
                } catch (Exception e) {
                    SessionListManager.this.loadActiveSessions(-1, "");
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                String err = "";
                try {
                    err = new String(content);
                } catch (Exception e) {
                }
                // A failed request sets loaded false, so finishLoad shows offline sessions only
                // and may show this status and body as an error.
                SessionListManager.this.loaded = false;
                SessionListManager.this.loadActiveSessions(statusCode, err);
            }
        });
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isLoading() {
        return this.loading;
    }

    // Replaces certificate-mode sessions with the current open session of every unearned certificate.
    void buildCertificateSessions() {
        // Without certificates or sessions nothing changes, so earlier certificate rows stay.
        if (this.certificates == null || this.sessions == null) {
            return;
        }
        List<Session2> removeList = new ArrayList<>();
        // Earlier certificate-mode rows are removed first, so running this after every load does
        // not duplicate them.
        for (Session2 session : this.sessions) {
            if (!session.isCertificateMode()) {
                removeList.add(session);
            }
        }
        this.sessions.clear();
        this.sessions.addAll(removeList);
        String selfPacedText = this.context.getString(R.string.session_list_selfpaced);
        String unearnText = this.context.getString(R.string.certificate_list_unearn);
        for (CertificateStudentResponse student : this.certificates) {
            // Only certificates whose status equals the localized unearned label produce a row.
            if (student.getStatus().equals(unearnText)) {
                List<CertificateSession> fullSessions = student.getSessions();
                if (fullSessions != null) {
                    List<CertificateSession> activeSessions = new ArrayList<>();
                    for (CertificateSession session2 : fullSessions) {
                        String preSessionId = session2.getPreSessionId();
                        // Sessions whose previous id is empty or equals that fixed text start a
                        // chain.
                        if (TextUtils.isEmpty(preSessionId) || preSessionId.equals("00000000-0000-0000-0000-000000000000")) {
                            activeSessions.add(session2);
                        }
                    }
                    if (activeSessions.size() > 0) {
                        // The group item is customized and keyed by class id, so assignPositions
                        // treats the certificate's rows as their own group; its id is random on
                        // every build.
                        LearningItem item = new LearningItem();
                        item.setCustomized(true);
                        item.setTitle(student.getTitle());
                        item.setDescription(student.getTeacherName());
                        item.setImage(student.getClassId());
                        item.setName(student.getClassName());
                        item.setSort(student.getClassStudentCount());
                        item.setNote(student.getGroupType());
                        item.setId(UUID.randomUUID().toString());
                        CertificateSession activeCert = null;
                        // At most one row per certificate: the first chain start that resolves to
                        // an open session wins; e.g. if the first chain is fully passed and the
                        // second resolves to X, X is used.
                        for (CertificateSession session3 : activeSessions) {
                            if (activeCert == null) {
                                activeCert = resolveLastSession(session3, fullSessions);
                            }
                            if (activeCert != null) {
                                break;
                            }
                        }
                        if (activeCert != null) {
                            activeCert.setReTest(student.isReTest());
                            // The row is built as a self-paced session with the certificate
                            // session's id, title and dates, placed at the end of the list.
                            Session2 targetSession = new Session2(selfPacedText, activeCert.getSessionTitle());
                            targetSession.setId(activeCert.getSessionId());
                            targetSession.setCertificateMode(true);
                            targetSession.setDateAdded(activeCert.getDateAdded());
                            targetSession.setDateUpdated(activeCert.getDateUpdated());
                            targetSession.setCertificateSession(activeCert);
                            targetSession.setGroup(item);
                            targetSession.setStatus("active");
                            this.sessions.add(targetSession);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the Timer and every pending task without creating a new Timer.
     */
    public void stopTimer() {
        cancelTimer(false);
    }
}
