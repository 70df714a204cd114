/*
 * Loads the current user's course books and course-book tags from several server requests and
 * merges them into one display list and one tag filter. The requests run as a chain: the first
 * initialLoad clears SD-card books and connects, then fetchPagedBooks, fetchTags, fetchExtraTags,
 * fetchSdCardBooks, fetchAssignedBooks and fetchOfflineTags run in turn, and rebuildDisplayList
 * ends the chain. Each request starts the next step from both its success and its failure
 * callback. The steps share the list fields and the online and refreshing flags, and listeners
 * hear onLoadingChanged(true) when a refresh starts and onFinish when the list is rebuilt. Static
 * helpers at the end sort and group a finished list for display.
 */
package com.vallevel.core;

import android.content.Context;
import android.os.Handler;

import com.vallevel.domain.CourseBookListResponse;
import com.vallevel.domain.CourseBookSimpleResponse;
import com.vallevel.domain.CourseBookTag;
import com.vallevel.domain.LevelGroup;
import com.vallevel.domain.LevelItem;
import com.vallevel.domain.TagListResponse;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.api.EQLServiceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class CourseBookManager {
    Context context;
    ActivityDialogHelper apiContext;
    Handler handler;
    /**
     * Books returned by the first request in fetchPagedBooks; when online, rebuildDisplayList
     * builds the display list from them.
     */
    List<CourseBookSimpleResponse> pagedBooks;
    /**
     * The list handed out by getCourseBooks; rebuildDisplayList clears and refills this same
     * object, so a caller holding it sees each rebuild.
     */
    List<CourseBookSimpleResponse> courseBooks;
    List<CourseBookTag> courseBookTags;
    /**
     * Books fetched by fetchAssignedBooks; when online, a paged book matching one of these by id
     * and owner is marked downloaded; when not online, these books are the whole list.
     */
    List<CourseBookSimpleResponse> offlineBooks;
    List<CourseBookTag> offlineTags;
    /**
     * Books fetched with the SD-card flag; excludeSdCardBooks puts them in place of matching
     * entries and appends them to the display list.
     */
    List<CourseBookSimpleResponse> sdCardBooks;
    /**
     * Tags fetched with the SD-card flag; mergeTags adds the ones whose ids are not already
     * present to the tag filter.
     */
    List<CourseBookTag> extraTags;
    EQLServiceUtils serviceUtils;
    TagFilterModel tagFilter;
    List<CourseBookListener> listeners;

    /**
     * Tag filter index chosen by the last rebuildDisplayList, reset to 0 when it falls outside the
     * current tag count.
     */
    int selectedIndex = 0;
    /**
     * While true, initialLoad runs the full sequence including the paged-books request; the first
     * call sets it to false.
     */
    boolean firstLoad = true;
    /**
     * Set to true only when the paged books parse and the tag request then also parses; it picks
     * the online or offline branch of rebuildDisplayList.
     */
    boolean online = false;
    /**
     * True from the start of a refresh until rebuildDisplayList sets it back to false, just before
     * onFinish is called.
     */
    boolean refreshing = false;

    /**
     * onLoadingChanged(true) is sent when a refresh starts; onFinish is sent once
     * rebuildDisplayList has filled the list and the tag filter.
     */
    public interface CourseBookListener {
        void onLoadingChanged(boolean isLoading);
        void onFinish();
    }

    public CourseBookManager(Context context, ActivityDialogHelper apiContext) {
        this.context = context;
        this.apiContext = apiContext;
        // The handler runs on the main looper; fetchOfflineTags posts its work through it.
        handler = new Handler(context.getMainLooper());
        tagFilter = new TagFilterModel(this.context);
        listeners = new ArrayList<>();
    }

    public void addListener(CourseBookListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CourseBookListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(boolean isLoading) {
        for (CourseBookListener l : listeners) {
            l.onLoadingChanged(isLoading);
        }
    }

    /**
     * The list fields stay null until resetLists runs here, so refreshAll, removeCourseBook and
     * refreshAssignedBooks need this method to have run first. Later calls skip the paged-books
     * and tag requests and keep the earlier pagedBooks and online value.
     */
    public void initialLoad() {
        if (firstLoad) {
            firstLoad = false;
            refreshing = true;
            resetLists();
            notifyListeners(true);
            // The Boolean result of the clear is not checked; the connection attempt starts in
            // both cases.
            getServiceUtils().ClearSDCardCourseBookAsync(new EQLServiceUtils.CommonListener<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    ConnectionManager.getInstance(context).connect(new ConnectionManager.ConnectCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // A failed connection marks the manager offline and skips the
                            // paged-books and tag requests.
                            if (success)
                                fetchPagedBooks();
                            else {
                                online = false;
                                refreshRemainingSources();
                            }
                        }
                    }, false);
                }
            });
        }
        else {
            refreshing = true;
            notifyListeners(true);
            refreshRemainingSources();
        }
    }

    /**
     * When the hotspot is enabled, the server lists are emptied as well, so an online rebuild
     * shows only SD-card books until the next full load; the paged-books request itself is not run
     * again.
     */
    public void refreshAll() {
        refreshing = true;
        notifyListeners(true);
        if (EQLApplication.getInstance().isHotspotEnabled()) {
            pagedBooks.clear();
            courseBooks.clear();
            courseBookTags.clear();
        }
        offlineBooks.clear();
        offlineTags.clear();
        refreshRemainingSources();
    }

    public void refreshAssignedBooks() {
        refreshing = true;
        notifyListeners(true);
        fetchAssignedBooks();
    }

    /**
     * Removes every entry whose id equals id, whatever its owner, by building filtered copies and
     * refilling the same list objects. Only the assigned-books part of the chain runs after this.
     */
    public void removeCourseBook(String id) {
        refreshing = true;
        notifyListeners(true);
        if (EQLApplication.getInstance().isHotspotEnabled()) {
            List<CourseBookSimpleResponse> newPaged = new ArrayList<>();
            for (CourseBookSimpleResponse book:pagedBooks) {
                if (!book.getId().equals(id))
                    newPaged.add(book);
            }
            pagedBooks.clear();
            pagedBooks.addAll(newPaged);
            List<CourseBookSimpleResponse> newCourseBooks = new ArrayList<>();
            for (CourseBookSimpleResponse book:courseBooks) {
                if (!book.getId().equals(id))
                    newCourseBooks.add(book);
            }
            courseBooks.clear();
            courseBooks.addAll(newCourseBooks);
        }
        fetchAssignedBooks();
    }

    /**
     * Only after the first load has started; reports loading true and then false when the clear
     * finishes, without rebuilding the list or setting refreshing.
     */
    public void resetSdCardBooks() {
        if (!isFirstLoad()) {
            notifyListeners(true);
            getServiceUtils().ClearSDCardCourseBookAsync(new EQLServiceUtils.CommonListener<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    notifyListeners(false);
                }
            });
        }
    }

    void resetLists() {
        pagedBooks = new ArrayList<>();
        courseBooks = new ArrayList<>();
        courseBookTags = new ArrayList<>();
        offlineBooks = new ArrayList<>();
        offlineTags = new ArrayList<>();
        sdCardBooks = new ArrayList<>();
        extraTags = new ArrayList<>();
    }

    /**
     * Runs extra tags, then SD-card books, then the callback that updates the tag filter and
     * starts fetchAssignedBooks, whose chain ends in rebuildDisplayList.
     */
    void refreshRemainingSources() {
        fetchExtraTags(new LoadCallback() {
            @Override
            public void onFinish() {
                updateTagFilter(courseBooks);
                fetchAssignedBooks();
            }
        });
    }

    /**
     * Keeps a merged tag only if at least one book has a status other than 20 for it; an empty
     * book list therefore drops every tag, while a null list keeps them all. mergeTags returns a
     * new list, so clearing it here leaves courseBookTags as it was.
     */
    void updateTagFilter(List<CourseBookSimpleResponse> books) {
        List<CourseBookTag> mergedTags = mergeTags(courseBookTags);
        if (books != null) {
            List<CourseBookTag> filtered = new ArrayList<>();
            for (CourseBookTag tag : mergedTags) {
                boolean showTag = false;
                for (CourseBookSimpleResponse book : books) {
                    if (book.getCourseBookStatusByTag(tag) != 20) {
                        showTag = true;
                        break;
                    }
                }
                if (showTag) filtered.add(tag);
            }
            mergedTags.clear();
            mergedTags.addAll(filtered);
        }
        tagFilter.setTags(mergedTags);
    }

    /**
     * Both lists are replaced with new objects, so anyone holding the old courseBooks list from
     * getCourseBooks no longer sees updates after this.
     */
    void fetchPagedBooks() {
        courseBooks = new ArrayList<>();
        pagedBooks = new ArrayList<>();
        String url = "";
        // Students and school public accounts get a per-user URL; teachers get up to 1000 books in
        // one page.
        if (RolePermissions.isStudent() || RolePermissions.isSchoolPublicAccount())
            url = String.format(apiContext.baseUrl + "api/coursebook/student/%1$s", getCurrentUserId());
        else if (RolePermissions.isTeacher())
            url = apiContext.baseUrl + "api/coursebook/paging?$format=json&$skip=0&$top=1000";
        ApiClient client = apiContext.createRequestBuilderWithCookies(true);
        // getCurrentUserId gives an empty string when no user data is present, and that value is
        // sent as the header.
        client.getClient().addHeader("userId", getCurrentUserId());
        client.getRequest(url, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) throws JSONException {
                // A failed request leaves the new pagedBooks empty and marks the manager offline,
                // but the tag request still runs.
                online = false;
                fetchTags();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                boolean online = false;
                try {
                    String response = new String(responseString);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBuilder.create();
                    if (RolePermissions.isStudent() || RolePermissions.isSchoolPublicAccount()) {
                        // Gson returns null for an empty body, so an empty list takes its place.
                        pagedBooks = gson.fromJson(response, new TypeToken<List<CourseBookSimpleResponse>>(){}.getType());
                        if (pagedBooks == null) pagedBooks = new ArrayList<>();
                    }
                    else if (RolePermissions.isTeacher()) {
                        CourseBookListResponse courseBookListResponse = gson.fromJson(response, CourseBookListResponse.class);
                        List<CourseBookSimpleResponse> courseBookSimpleResponseList =courseBookListResponse.getItems();
                        String status;
                        // Teachers keep only books whose status is "assigned" in any letter case.
                        for (CourseBookSimpleResponse item:courseBookSimpleResponseList) {
                            status = item.getStatus();
                            if ("assigned".equalsIgnoreCase(status)) {
                                String ownerId = item.getOwnerId();
                                // Owner ids matching any value in this condition are replaced with
                                // the current user's id, so the id-and-owner comparisons in
                                // rebuildDisplayList and excludeSdCardBooks compare against that
                                // user.
                                if ((ownerId == null) || ownerId.equals("") || ownerId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
                                    item.setOwnerId(RolePermissions.getCurrentUserId());
                                pagedBooks.add(item);
                            }
                        }
                    }
                    online = true;
                } catch (Exception ex) { }
                CourseBookManager.this.online = online;
                // Books added before a parse exception are still copied into courseBooks.
                if (pagedBooks != null) {
                    courseBooks.addAll(pagedBooks);
                }
                fetchTags();
            }
        });
    }

    /**
     * courseBookTags becomes a new list, so tags from the last load are dropped even when this
     * request fails.
     */
    void fetchTags() {
        courseBookTags = new ArrayList<>();
        String url = apiContext.baseUrl + "api/tag/paging?$format=json&$skip=0&$top=1000&$filter=Type+eq +'CourseBook'";
        ApiClient client = apiContext.createRequestBuilderWithCookies(true);
        client.getClient().addHeader("userId", getCurrentUserId());
        client.getRequest(url, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) throws JSONException {
                online = false;
                refreshRemainingSources();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                boolean success = false;
                try {
                    String response = new String(responseString);
                    Gson gson = new Gson();
                    TagListResponse tagListResponse = gson.fromJson(response, TagListResponse.class);
                    courseBookTags.addAll(tagListResponse.getTags());
                    success = true;
                } catch (Exception e) { }
                // online stays true only if it was already true, so it means both the paged books
                // and these tags were read.
                online = success  && online;
                refreshRemainingSources();
            }
        });
    }

    void fetchOfflineTags() {
        // The request is posted to the main-thread handler; when the permission and the
        // debug-or-local-user check fail, it goes straight to rebuildDisplayList.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (RolePermissions.canAccess("courseBookOffline") && (AppUtils.debugMode || EQLApplication.getInstance().isLocalUser())) {
                    offlineTags.clear();
                    String url = ServerConfig.baseUrl + "api/tag/paging?$format=json&$skip=0&$top=1000&$filter=Type+eq +'CourseBook'";

                    ApiClient client = new RetryingApiClient(true, context);
                    client.setCookieStore(EQLApplication.getInstance().getCookieStore());
                    client.getClient().addHeader("userId", getCurrentUserId());
                    client.getRequest(url, new ResponseCallback() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) throws JSONException {
                            rebuildDisplayList();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                            try {
                                String response = new String(responseString);
                                Gson gson = new Gson();
                                TagListResponse tagListResponse = gson.fromJson(response, TagListResponse.class);
                                offlineTags.addAll(tagListResponse.getTags());
                            } catch (Exception e) {
                            }
                            // A parse failure leaves offlineTags empty or holding the tags added
                            // before the error; the rebuild runs either way.
                            rebuildDisplayList();
                        }
                    });
                }
                else
                    rebuildDisplayList();
            }
        });
    }

    void fetchAssignedBooks() {
        // Same gate as fetchOfflineTags; without it offlineBooks keeps its old contents and the
        // chain moves on.
        if (RolePermissions.canAccess("courseBookOffline") && (AppUtils.debugMode || EQLApplication.getInstance().isLocalUser())) {
            offlineBooks.clear();
            String userId = getCurrentUserId();
            String url = "";
            if (RolePermissions.isStudent() || RolePermissions.isSchoolPublicAccount())
                url = String.format(ServerConfig.baseUrl + "api/coursebook/student/%1$s", userId);
            else if (RolePermissions.isTeacher())
                url = ServerConfig.baseUrl + "api/coursebook/paging";
            ApiClient client = new RetryingApiClient(true, context);
            client.setCookieStore(EQLApplication.getInstance().getCookieStore());
            client.getClient().addHeader("userId", userId);
            client.getRequest(url, new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) throws JSONException {
                    fetchOfflineTags();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                    try {
                        String response = new String(responseString);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = gsonBuilder.create();
                        if (RolePermissions.isStudent() || RolePermissions.isSchoolPublicAccount()) {
                            // For students the whole parsed list replaces offlineBooks; a null
                            // result becomes an empty list.
                            offlineBooks = gson.fromJson(response, new TypeToken<List<CourseBookSimpleResponse>>() {
                            }.getType());
                            if (offlineBooks == null) offlineBooks = new ArrayList<>();
                        } else if (RolePermissions.isTeacher()) {
                            CourseBookListResponse courseBookListResponse = gson.fromJson(response, CourseBookListResponse.class);
                            List<CourseBookSimpleResponse> courseBookSimpleResponseList = courseBookListResponse.getItems();
                            String status;
                            for (CourseBookSimpleResponse item : courseBookSimpleResponseList) {
                                status = item.getStatus();
                                if ("assigned".equalsIgnoreCase(status)) {
                                    String ownerId = item.getOwnerId();
                                    if ((ownerId == null) || ownerId.equals("") || ownerId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
                                        item.setOwnerId(RolePermissions.getCurrentUserId());
                                    offlineBooks.add(item);
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                    // Every path through this method ends in fetchOfflineTags, which in turn ends
                    // in rebuildDisplayList.
                    fetchOfflineTags();
                }
            });
        }
        else
            fetchOfflineTags();
    }

    /**
     * Online, each paged book is matched to an offline book by id and owner, ignoring case;
     * matched books come first and unmatched ones after, each group keeping its paged order. For
     * example, paged [A, B, C] with offline copies of C and A gives [A, C, B]. Not online, the
     * tags come from offlineTags and the list is the offline books, all marked downloaded.
     */
    void rebuildDisplayList() {
        if (courseBooks == null) courseBooks = new ArrayList<>();
        int selectedTab = 0;
        List<CourseBookSimpleResponse> finalList = new ArrayList<>();
        if (online) {
            if (pagedBooks != null) {
                List<CourseBookSimpleResponse> available = new ArrayList<>();
                List<CourseBookSimpleResponse> unavailable = new ArrayList<>();
                for (CourseBookSimpleResponse b : pagedBooks) {
                    boolean checkDownloaded = false, downloadFileSuccess = false, downloadHalf = false;
                    if (offlineBooks != null) {
                        for (CourseBookSimpleResponse ns : offlineBooks) {
                            if (ns.getId().equalsIgnoreCase(b.getId()) && ns.getOwnerId().equalsIgnoreCase(b.getOwnerId())) {
                                checkDownloaded = true;
                                downloadFileSuccess = ns.isDownloadFileSuccess();
                                downloadHalf = ns.isDownloadHalf();
                                // The offline entry is flagged as well as the paged one.
                                ns.setDownloaded(true);
                                break;
                            }
                        }
                    }
                    if (!checkDownloaded) {
                        unavailable.add(b);
                    } else {
                        available.add(b);
                    }
                    // Flags are written on every paged book, so a book matched on an earlier
                    // rebuild loses its downloaded state when no offline match remains.
                    b.setDownloaded(checkDownloaded);
                    b.setDownloadFileSuccess(downloadFileSuccess);
                    b.setDownloadHalf(downloadHalf);
                }
                finalList.addAll(available);
                finalList.addAll(unavailable);
            }
            // Online, the tag filter's current selection is kept.
            selectedTab = tagFilter.getSelectedIndex();
            // Offline, the selection is always 0.
        } else {
            if (offlineTags != null) {
                // courseBookTags is replaced in place by offlineTags.
                courseBookTags.clear();
                courseBookTags.addAll(offlineTags);
            }
            if (offlineBooks != null) {
                for (CourseBookSimpleResponse ns : offlineBooks) {
                    ns.setDownloaded(true);
                    finalList.add(ns);
                }
            }
        }

        courseBooks.clear();
        // SD-card books replace their matches and are appended, and the tag filter is then rebuilt
        // from that final list.
        courseBooks.addAll(excludeSdCardBooks(finalList));
        updateTagFilter(courseBooks);
        // The saved filter index resets to 0 when it falls outside the tag count after the update.
        if (selectedTab < 0 || selectedTab >= tagFilter.getCount()) selectedTab = 0;
        selectedIndex = selectedTab;

        if (courseBooks != null) {
            for (CourseBookSimpleResponse r : courseBooks) {
                long dateUpdatedTime = r.getDateUpdatedTime();
            }
        }

        // refreshing is cleared before onFinish so listeners reading isRefreshing see false.
        refreshing = false;
        for (CourseBookListener l : listeners) l.onFinish();
    }

    /**
     * Clears extraTags before the request; on success or failure it passes the same callback on to
     * fetchSdCardBooks.
     */
    void fetchExtraTags(final LoadCallback callback) {
        extraTags.clear();
        String url = ServerConfig.appendSdCardFlag(ServerConfig.baseUrl + "api/tag/paging?$format=json&$skip=0&$top=1000&$filter=Type+eq +'CourseBook'", true);

        ApiClient client = new RetryingApiClient(true, context);
        client.setCookieStore(EQLApplication.getInstance().getCookieStore());
        client.getClient().addHeader("userId", getCurrentUserId());
        client.getRequest(url, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) throws JSONException {
                fetchSdCardBooks(callback);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                try {
                    String response = new String(responseString);
                    Gson gson = new Gson();
                    TagListResponse tagListResponse = gson.fromJson(response, TagListResponse.class);
                    extraTags.addAll(tagListResponse.getTags());
                } catch (Exception e) {
                }
                fetchSdCardBooks(callback);
            }
        });
    }

    /**
     * Uses the same role-based URLs as fetchAssignedBooks, with the SD-card flag appended, and
     * calls the callback on success and on failure; a null callback is allowed.
     */
    void fetchSdCardBooks(final LoadCallback callback) {
        sdCardBooks.clear();
        String userId = getCurrentUserId();
        String url = "";
        if (RolePermissions.isStudent() || RolePermissions.isSchoolPublicAccount())
            url = String.format(ServerConfig.baseUrl + "api/coursebook/student/%1$s", userId);
        else if (RolePermissions.isTeacher())
            url = ServerConfig.baseUrl + "api/coursebook/paging";
        url = ServerConfig.appendSdCardFlag(url, true);

        ApiClient client = new RetryingApiClient(true, context);
        client.setCookieStore(EQLApplication.getInstance().getCookieStore());
        client.getClient().addHeader("userId", userId);
        client.getRequest(url, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) throws JSONException {
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                try {
                    String response = new String(responseString);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBuilder.create();
                    if (RolePermissions.isStudent() || RolePermissions.isSchoolPublicAccount()) {
                        // For students the parsed list replaces sdCardBooks; a null result becomes
                        // an empty list.
                        sdCardBooks = gson.fromJson(response, new TypeToken<List<CourseBookSimpleResponse>>() {
                        }.getType());
                        if (sdCardBooks == null) sdCardBooks = new ArrayList<>();
                    } else if (RolePermissions.isTeacher()) {
                        CourseBookListResponse courseBookListResponse = gson.fromJson(response, CourseBookListResponse.class);
                        List<CourseBookSimpleResponse> courseBookSimpleResponseList = courseBookListResponse.getItems();
                        String status;
                        for (CourseBookSimpleResponse item : courseBookSimpleResponseList) {
                            status = item.getStatus();
                            if ("assigned".equalsIgnoreCase(status)) {
                                String ownerId = item.getOwnerId();
                                if ((ownerId == null) || ownerId.equals("") || ownerId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
                                    item.setOwnerId(RolePermissions.getCurrentUserId());
                                sdCardBooks.add(item);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                if (callback != null) callback.onFinish();
            }
        });
    }

    /**
     * Drops each source book that matches an SD-card book by id and owner, ignoring case, then
     * appends every SD-card book marked as SD-card. For example, source [A, B] with an SD-card
     * copy B' of B gives [A, B']; an SD-card book with no match in the source is still appended.
     */
    List<CourseBookSimpleResponse> excludeSdCardBooks(List<CourseBookSimpleResponse> source) {
        List<CourseBookSimpleResponse> result = new ArrayList<>();
        for (CourseBookSimpleResponse item : source) {
            boolean add = true;
            for (CourseBookSimpleResponse local : sdCardBooks) {
                if (local.getId().equalsIgnoreCase(item.getId()) && local.getOwnerId().equalsIgnoreCase(item.getOwnerId())) {
                    add = false;
                    break;
                }
            }
            if (add) {
                result.add(item);
            }
        }
        for (CourseBookSimpleResponse item : sdCardBooks) {
            item.setSDCard(true);
            result.add(item);
        }
        return result;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public TagFilterModel getTagFilter() {
        return tagFilter;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public EQLServiceUtils getServiceUtils() {
        if (serviceUtils == null)
            serviceUtils = new EQLServiceUtils(context);
        return serviceUtils;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The first group offers the order codes 10, 11 and 20 as strings, which sortAndGroup reads as
     * newest first, oldest first and by title. The tag group is added only when the filter returns
     * a non-null tag list.
     */
    public List<LevelGroup> getSortFilterOptions() {
        List<LevelGroup> relationships = new ArrayList<>();
        List<LevelItem> items = Arrays.asList(
                new LevelItem(AppUtils.getString(R.string.sort_by_date_desc, context), String.valueOf(10)),
                new LevelItem(AppUtils.getString(R.string.sort_by_date_asc, context), String.valueOf(11)),
                new LevelItem(AppUtils.getString(R.string.sort_by_course_name, context), String.valueOf(20))
        );
        LevelGroup group = new LevelGroup(AppUtils.getString(R.string.sort_title, context), 1, items);
        relationships.add(group);

        List<LevelItem> tags = new ArrayList<>();
        List<CourseBookTag> tagFilters = tagFilter.getTags();
        if (tagFilters != null) {
            for (CourseBookTag t: tagFilters) {
                LevelItem item = new LevelItem(t.getName(), t.getId());
                tags.add(item);
            }
            group = new LevelGroup(AppUtils.getString(R.string.filter_title, context), 2, tags);
            relationships.add(group);
        }
        return relationships;
    }

    /**
     * Assigns each book's view as it counts, so it changes the books as well as returning the
     * number whose isNew is true.
     */
    public int countNewBooks() {
        int count = 0;
        List<CourseBookSimpleResponse> bookList = getCourseBooks();
        if (bookList != null) {
            for (CourseBookSimpleResponse item : bookList) {
                item.setView(AppUtils.resolveView(item.getViewId(), context));
                if (item.isNew()) {
                    count++;
                }
            }
        }
        return count;
    }

    // order 11: oldest first, 20: by title, 21: grouped by tag, anything else: newest first
    public static void sortAndGroup(int order, List<CourseBookSimpleResponse> sourceList, List<CourseBookTag> sourceTags, HashMap<CourseBookTag, List<CourseBookSimpleResponse>> groupedList, List<CourseBookTag> displayTags, CourseBookTag allTag, Context c) {
        for (CourseBookSimpleResponse b : sourceList) {
            b.setView(AppUtils.resolveView(b.getViewId(), c));
        }
        boolean dateDescending = true;
        if (order == 11)
            dateDescending = false;
        else if (order == 20) {
            groupIntoSingleGroup(sourceList, groupedList, displayTags, allTag);
            return;
        }
        else if (order == 21) {
            groupByTag(sourceList, sourceTags, groupedList, displayTags, allTag);
            return;
        }
        groupByDate(dateDescending, sourceList, groupedList, displayTags, allTag);
    }

    /**
     * Returns an empty string when no user data is present.
     */
    String getCurrentUserId() {
        String currentId = "";
        if (EQLApplication.getInstance().getUserData() != null)
            currentId = EQLApplication.getInstance().getUserData().getId();
        return currentId;
    }

    public List<CourseBookSimpleResponse> getCourseBooks() {
        return courseBooks;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    /**
     * Base tags come first in their own order, then each extra tag whose id, ignoring case, is not
     * in base. For example, base [t1] and extra [T1, t2] give [t1, t2]. Extra tags are compared
     * only with base, so two extra tags sharing an id are both added.
     */
    List<CourseBookTag> mergeTags(List<CourseBookTag> base) {
        List<CourseBookTag> merged = new ArrayList<>();
        merged.addAll(base);
        for (CourseBookTag sdTag : extraTags) {
            boolean add = true;
            for (CourseBookTag bTag : base) {
                if (bTag.getId().equalsIgnoreCase(sdTag.getId())) {
                    add = false;
                    break;
                }
            }
            if (add)
                merged.add(sdTag);
        }
        return merged;
    }

    /**
     * Sorts in place by name, ignoring case.
     */
    private static void sortTagsByName(List<CourseBookTag> displayTags) {
        Collections.sort(displayTags, new Comparator<CourseBookTag>() {
            @Override
            public int compare(CourseBookTag t1, CourseBookTag t2) {
                return t1.getName().compareToIgnoreCase(t2.getName());
            }
        });
    }

    /**
     * Sorts in place by title, ignoring case.
     */
    private static void sortByTitle(List<CourseBookSimpleResponse> items) {
        Collections.sort(items, new Comparator<CourseBookSimpleResponse>() {
            @Override
            public int compare(CourseBookSimpleResponse t1, CourseBookSimpleResponse t2) {
                return t1.getTitle().compareToIgnoreCase(t2.getTitle());
            }
        });
    }

    /**
     * A null entry counts as time 0. With descending true, times 5 and 9 sort as 9 then 5; with
     * false, as 5 then 9.
     */
    private static void sortByDate(boolean descending, List<CourseBookSimpleResponse> items) {
        Collections.sort(items, new Comparator<CourseBookSimpleResponse>() {
            @Override
            public int compare(CourseBookSimpleResponse t1, CourseBookSimpleResponse t2) {
                long first = t1 != null ? t1.getDateUpdatedTime() : 0;
                long second = t2 != null ? t2.getDateUpdatedTime() : 0;
                if (second > first)
                    return descending ? 1 : -1;
                else if (second < first)
                    return descending ? -1 : 1;
                else return 0;
            }
        });
    }

    /**
     * Puts a title-sorted copy of the whole source under allTag.
     */
    private static void groupIntoSingleGroup(List<CourseBookSimpleResponse> source, HashMap<CourseBookTag, List<CourseBookSimpleResponse>> groupedList, List<CourseBookTag> displayTags, CourseBookTag allTag) {
        groupedList.clear();
        displayTags.clear();
        List<CourseBookSimpleResponse> allList = new ArrayList<>();
        allList.addAll(source);
        sortByTitle(allList);
        groupedList.put(allTag, allList);
        displayTags.add(allTag);
    }

    /**
     * Puts a date-sorted copy of the whole source under allTag.
     */
    private static void groupByDate(boolean descending, List<CourseBookSimpleResponse> source, HashMap<CourseBookTag, List<CourseBookSimpleResponse>> groupedList, List<CourseBookTag> displayTags, CourseBookTag allTag) {
        groupedList.clear();
        displayTags.clear();
        List<CourseBookSimpleResponse> allList = new ArrayList<>();
        allList.addAll(source);
        sortByDate(descending, allList);
        groupedList.put(allTag, allList);
        displayTags.add(allTag);
    }

    /**
     * Only books with status 11 can go under tags; other books go into the all list once per UuId.
     * A candidate goes under a tag when its status for that tag is 22 and the tag is not hidden,
     * and into the all list when its status is 21. Tags are ordered by name, with untagged books
     * first, and all groups are flattened into one list under allTag with duplicates removed. For
     * example, candidate X with status 22 for tags Math and Art, plus book Y, gives [Y, X]. A
     * candidate that only has status 22 for hidden tags, and no 21, ends up in no group.
     */
    private static void groupByTag(List<CourseBookSimpleResponse> source, List<CourseBookTag> sourceTags, HashMap<CourseBookTag, List<CourseBookSimpleResponse>> groupedList, List<CourseBookTag> displayTags, CourseBookTag allTag) {
        groupedList.clear();
        displayTags.clear();
        HashMap<CourseBookTag, List<CourseBookSimpleResponse>> tmpMap = new HashMap<>();
        List<CourseBookTag> tagsWithBooks = new ArrayList<>();
        List<String> allIds = new ArrayList<>();
        List<String> tagIds = new ArrayList<>();
        List<CourseBookSimpleResponse> allList = new ArrayList<>();
        // Books with status 11 are sorted into tags below; all others go straight to the "all" group
        List<CourseBookSimpleResponse> allBooks = new ArrayList<>();
        for (CourseBookSimpleResponse b : source) {
            if (b.getCourseBookStatus() == 11) {
                allBooks.add(b);
            } else if (!allIds.contains(b.getUuId())) {
                allIds.add(b.getUuId());
                allList.add(b);
            }
        }
        for (CourseBookTag t : sourceTags) {
            List<CourseBookSimpleResponse> bookList = new ArrayList<>();
            for (CourseBookSimpleResponse b : allBooks) {
                int status = b.getCourseBookStatusByTag(t);
                if (status == 22) {
                    if (!t.isHidden()) {
                        bookList.add(b);
                        if (!tagIds.contains(b.getUuId())) {
                            tagIds.add(b.getUuId());
                        }
                    }
                } else if (status == 21 && !allIds.contains(b.getUuId())) {
                    allIds.add(b.getUuId());
                    allList.add(b);
                }
            }
            if (bookList.size() > 0) {
                sortByTitle(bookList);
                tmpMap.put(t, bookList);
                tagsWithBooks.add(t);
            }
        }
        sortTagsByName(tagsWithBooks);
        if (allList.size() > 0) {
            List<CourseBookSimpleResponse> filteredAll = new ArrayList<>();
            for (CourseBookSimpleResponse e : allList) {
                // Books already placed under a tag are left out of the untagged group.
                if (!tagIds.contains(e.getUuId())) {
                    filteredAll.add(e);
                }
            }
            if (filteredAll.size() > 0) {
                sortByTitle(filteredAll);
                tmpMap.put(allTag, filteredAll);
                // The untagged group goes before the name-sorted tags.
                tagsWithBooks.add(0, allTag);
            }
        }
        List<CourseBookSimpleResponse> allCombined = new ArrayList<>();
        List<String> allCombinedUuIds = new ArrayList<>();
        // A book under several tags is kept only at its first place in this order.
        for (CourseBookTag t : tagsWithBooks) {
            if (tmpMap.containsKey(t)) {
                for (CourseBookSimpleResponse b : tmpMap.get(t)) {
                    if (!allCombinedUuIds.contains(b.getUuId())) {
                        allCombined.add(b);
                        allCombinedUuIds.add(b.getUuId());
                    }
                }
            }
        }
        groupedList.put(allTag, allCombined);
        displayTags.add(allTag);
    }

    /**
     * Called once when the extra-tags and SD-card steps have finished, whether they succeeded or
     * failed.
     */
    interface LoadCallback {
        void onFinish();
    }
}
