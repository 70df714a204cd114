/*
 * Drives a school header bar inside an activity. bind() looks up the header's child views,
 * reverses the order of the right-hand buttons, wires their clicks, and then fills in brand
 * colors, school name and logo, avatar, search box and unread badge. Typed search text is
 * debounced on a scheduled executor, and the final keyword reaches SearchListener on the main
 * thread through mainHandler. registerReceivers and unregisterReceivers pair the broadcast
 * subscriptions for avatar changes and unread counts, and unregistering also shuts the executor
 * down. View fields stay null until bind runs, so bind must come before any other method that
 * touches views; compactMode decides whether the school name sits in the top or bottom text and
 * whether the bottom layout and search button show.
 */
package com.vallevel.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevel.activity.MeActivity_;
import com.vallevel.activity.PersonalFileListActivity_;
import com.vallevel.activity.ScanActivity_;
import com.vallevel.activity.view.roundedimage.RoundedImageView;
import com.vallevel.api.ActivityStart;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.core.broadcast.ResultCallback;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.SessionView;
import com.vallevel.domain.UserInfo;
import com.vallevel.domain.ViewItem;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.permission.PermissionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SchoolHeaderView {

    /**
     * The handler is bound to the activity's main looper because debounced searches finish on
     * executor threads, while listeners must be called on the UI thread.
     */
    public SchoolHeaderView(Activity act,boolean compactMode) {
        this.activity = act;
        this.imageLoader = EQLApplication.getInstance().getImageLoaderInstance();
        this.compactMode = compactMode;
        mainHandler = new Handler(this.activity.getMainLooper());
    }

    Activity activity;
    RoundedImageView schoolLogoView;
    TextView schoolNameView;

    TextView schoolBottomNameView;

    View headerView;
    ImageLoader imageLoader;
    boolean compactMode = false;
    RoundedImageView headButton;

    ViewGroup headRightLayout;
    View headRightMargin;

    ImageButton sortButton;
    ImageButton calendarButton;
    ImageButton searchButton;
    ImageButton searchCloseButton;
    ImageButton qrCodeButton;
    View inboxButton;
    TextView inboxUnViewCount;
    View inboxUnViewCountLayout;
    EditText searchText;
    LinearLayout listSearchLayout;

    View infoLayout;
    View searchLayout;

    View headBottomLayout;

    BroadcastHelper broadcastHelper;

    /**
     * Created lazily, so registration and unregistration go through the same instance.
     */
    private BroadcastHelper getBroadcastHelper() {
        if (broadcastHelper == null) {
            broadcastHelper = new BroadcastHelper(activity);
        }
        return broadcastHelper;
    }

    NavigationViewHelper chipFactory;

    private NavigationViewHelper getChipFactory() {
        if (chipFactory == null) {
            chipFactory = new NavigationViewHelper();
        }
        return chipFactory;
    }


    HeaderClickListener headerClickListener;
    public void setHeaderClickListener(HeaderClickListener l) {
        headerClickListener = l;
    }
    public interface HeaderClickListener {
        void onClick(View v);
    }

    private InputMethodManager inputMethodManager;

    /**
     * Does nothing until setupSearchBox has set inputMethodManager, or when no view has focus.
     */
    private void hideKeyboard() {
        if (this.inputMethodManager != null) {
            View focusView = this.activity.getCurrentFocus();
            if (focusView != null) {
                this.inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                this.searchText.clearFocus();
            }
        }
    }

    /**
     * Latest text seen by the watcher; SearchRunnable compares its query against this, so a
     * scheduled query that the user has since changed is dropped.
     */
    private String searchQuery;

    SearchListener searchListener;
    // Debounces typing: a search is submitted one second after the last change
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // While searchPaused is set, changes neither update searchQuery nor schedule a search.
            // Typing "m" then "ma" within a second cancels the "m" task, and only "ma" is
            // submitted 1000 ms after the last key.
            if (!searchPaused) {
                searchQuery = charSequence.toString();
                pendingSearch = scheduleSearch(new SearchRunnable(charSequence.toString()), 1 * 1000);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    Handler mainHandler;

    public void setSearchListener(SearchListener l) {
        this.searchListener = l;
    }

    private ScheduledFuture pendingSearch = null;
    /**
     * Replaced by scheduleSearch with a new pool once shut down by unregisterReceivers.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10);

    public interface SearchListener {
        void onSubmit(String keyword);
    }

    /**
     * Last submitted keyword, trimmed and lower-cased; setupSearchBox restores it into the box.
     */
    private String keyword="";
    /**
     * The watcher is removed before setText and added back afterwards, so restoring the keyword
     * does not schedule a search; searchQuery is synced to the same text.
     */
    private void setupSearchBox() {
        Typeface tf = Typeface.createFromAsset(this.activity.getAssets(), "website/fonts/Lato-Web.ttf");
        this.searchText.setTypeface(tf);

        this.inputMethodManager = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.listSearchLayout.setVisibility(View.VISIBLE);
        cancelPendingSearch();
        if (this.textWatcher != null) {
            this.searchText.removeTextChangedListener(this.textWatcher);
        }
        this.searchText.setText(keyword);
        this.searchQuery = keyword;
        this.searchText.addTextChangedListener(textWatcher);
        this.searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Search action submits the trimmed text at once, skipping the
                // debounce; returning false leaves default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchText.getText().toString().trim();
                    submitSearch(text);
                    hideKeyboard();
                }
                return false;
            }
        });
        hideKeyboard();
    }

    /**
     * cancel(true) may interrupt a task already running; any error from cancelling is ignored.
     */
    private void cancelPendingSearch() {
        try {
            if (pendingSearch != null) {
                pendingSearch.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on a scheduler thread; it submits only if its query still equals searchQuery, which
     * guards against a task that escaped cancellation.
     */
    class SearchRunnable implements Runnable {
        String query;
        public SearchRunnable(String q) {
            this.query = q;
        }
        @Override
        public void run() {
            if (this.query != null && this.query.equals(searchQuery)) {
                submitSearch(query);
            }
        }
    }

    /**
     * Cancels the previous task first, so pendingSearch tracks at most one outstanding search.
     */
    public ScheduledFuture<?> scheduleSearch(Runnable r,long milliseconds) {
        cancelPendingSearch();
        if (scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(10);
        }
        pendingSearch = scheduler.schedule(r, milliseconds, TimeUnit.MILLISECONDS);
        return pendingSearch;
    }


    public void clearSearchFocus() {
        this.searchText.clearFocus();
    }

    /**
     * Counts above 99 show "99+" (150 gives "99+", 7 gives "7"); zero or negative hides the badge
     * and resets the text to "0".
     */
    void setUnViewCount(int unViewCount) {
        if (unViewCount > 0) {
            this.inboxUnViewCountLayout.setVisibility(View.VISIBLE);
            this.inboxUnViewCount.setText(unViewCount > 99?"99+":String.valueOf(unViewCount));
        } else {
            this.inboxUnViewCountLayout.setVisibility(View.GONE);
            this.inboxUnViewCount.setText(String.valueOf(0));
        }
    }

    public void bind(View view, String kw) {
        this.keyword = kw;
        this.headerView = view;
        this.schoolLogoView = view.findViewById(R.id.schoolLogo);
        this.schoolNameView = view.findViewById(R.id.schoolName);
        this.schoolBottomNameView = view.findViewById(R.id.schoolBottomName);

        this.headRightLayout = view.findViewById(R.id.headRightLayout);
        // The button items are taken from the layout and added back last to first, so the final
        // item becomes the first child.
        List<ViewItem> buttons = this.getChipFactory().getButtonItems(this.headRightLayout);
        this.headRightLayout.removeAllViews();
        for(int i=buttons.size()-1;i>=0;i--) {
            this.headRightLayout.addView(buttons.get(i).getView());
        }


        this.sortButton = view.findViewById(R.id.sortBtn);
        this.searchButton = view.findViewById(R.id.searchBtn);
        this.searchCloseButton = view.findViewById(R.id.searchCloseBtn);
        this.calendarButton = view.findViewById(R.id.calendarBtn);
        this.inboxButton = view.findViewById(R.id.inboxBtn);
        this.inboxUnViewCountLayout = view.findViewById(R.id.inboxUnViewCountLayout);
        this.inboxUnViewCount = view.findViewById(R.id.inboxUnViewCount);
        this.qrCodeButton = view.findViewById(R.id.qrCodeBtn);


        this.searchLayout = view.findViewById(R.id.searchLayout);
        this.infoLayout = view.findViewById(R.id.infoLayout);

        this.headRightLayout.setVisibility(View.VISIBLE);
        this.headRightMargin = view.findViewById(R.id.headRightMargin);
        this.headRightMargin.setVisibility(View.VISIBLE);

        this.searchText = view.findViewById(R.id.listSearchText);
        this.listSearchLayout = view.findViewById(R.id.listSearchLayout);


        this.headBottomLayout = view.findViewById(R.id.headBottomLayout);
        // The bottom name row exists only in compact mode, where bindSchool moves the school name
        // into it.
        this.headBottomLayout.setVisibility(this.compactMode?View.VISIBLE:View.GONE);

        this.headButton = view.findViewById(R.id.headBtn);
        final int searchTextColor=this.activity.getResources().getColor(R.color.session_list_expand_layout_search_text_color);
        // Starts in info mode, with the search layout hidden but keeping its space (INVISIBLE).
        showInfo();
        SchoolHeaderView.this.sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SchoolHeaderView.this.headerClickListener!=null){
                    SchoolHeaderView.this.headerClickListener.onClick(v);
                }
            }
        });
        this.calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStart.StartCalendarActivity(activity);
            }
        });
        this.inboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalFileListActivity_.intent(activity).start();
            }
        });

        this.qrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera permission is requested first; on success the scan screen starts with
                // request code 200, and on refusal nothing happens.
                PermissionUtils.Start(activity, Arrays.asList(Manifest.permission.CAMERA), false, new PermissionUtils.PermissionListener() {
                    @Override
                    public void Success() {
                        ScanActivity_.intent(activity).startForResult(200);
                    }

                    @Override
                    public void Failed() {

                    }
                });
            }
        });

        updateButtonVisibility();

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearch();
            }
        });
        this.searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfo();
            }
        });

        View.OnClickListener myStufflistener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = activity;
                // Only activities implementing SessionView open the profile screen, and its
                // getters' values are forwarded under these extra keys exactly as given;
                // overridePendingTransition(0, 0) turns off the transition animation.
                if (act instanceof SessionView) {
                    SessionView sessionView = (SessionView) act;
                    MeActivity_.intent(act).extra("myStudentId", sessionView.getLabel()).extra("listType", sessionView.getCount()).extra("loginUserName", sessionView.getDate()).extra("loginPassword", sessionView.getUrl()).extra("loginSchool", sessionView.getStatus()).extra("loginRole", sessionView.getKey()).start();
                    act.overridePendingTransition(0, 0);
                }
            }
        };
        this.headButton.setOnClickListener(myStufflistener);

        Typeface tf = Typeface.createFromAsset(this.activity.getAssets(), "website/fonts/Lato-Regular.ttf");
        this.schoolNameView.setTypeface(tf);
        this.schoolBottomNameView.setTypeface(tf);

        // These steps need the views found above: colors, school info, avatar and search box, and
        // then the stored unread count for the badge.
        applyColors();
        this.bindSchool();
        this.loadAvatar();
        this.setupSearchBox();

        this.applyDefaultQuery();

    }

    /**
     * Null becomes "", and the text is trimmed and lower-cased, so "  Math " is delivered as
     * "math". The posted runnable reads keyword when it runs, on the main thread.
     */
    public void submitSearch(String text) {
        this.keyword = text != null ? text : "";
        this.keyword = this.keyword.trim().toLowerCase();
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SchoolHeaderView.this.searchListener != null) {
                    SchoolHeaderView.this.searchListener.onSubmit(SchoolHeaderView.this.keyword);
                }
            }
        });

    }

    boolean searchPaused = false;
    public void setSearchPaused(boolean state) {
        searchPaused = state;
    }


    public void registerReceivers() {

        // Any head-change broadcast reloads the avatar whatever its Boolean result; unread counts
        // update the badge only when the object's type is 1.
        this.getBroadcastHelper().registerChangeHead(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                loadAvatar();
            }
        });

        this.getBroadcastHelper().registerUnViewCount(new ResultCallback<BroadcastHelper.UnViewCountObj>() {
            @Override
            public void onResult(BroadcastHelper.UnViewCountObj unViewCountObj) {
                if (unViewCountObj != null && unViewCountObj.type == 1) {
                    setUnViewCount(unViewCountObj.count);
                }
            }
        });
    }

    public void resetSearchText(String keyword) {
        this.searchText.setText("");
    }

    /**
     * Call this when the view goes away, pairing registerReceivers.
     */
    public void unregisterReceivers() {
        this.getBroadcastHelper().unregisterChangeHead();
        this.getBroadcastHelper().unregisterUnViewCount();
        // Lets a search already scheduled still run, then the pool threads end; scheduleSearch
        // creates a new pool when needed.
        scheduler.shutdown();
    }

    void showInfo() {
        this.infoLayout.setVisibility(View.VISIBLE);
        this.searchLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Each of the three brand colors is applied only when the palette returns a non-empty string,
     * and Color.parseColor throws IllegalArgumentException on a malformed one.
     */
    void applyColors() {
        final ColorPalette brand = EQLApplication.getInstance().getDomainCache();
        String schoolIconFrameColor = brand.getColor("AppMyStuffColorConfig", "schoolIconFrameColor");
        if (!schoolIconFrameColor.equals("")) {
            this.schoolLogoView.setBorderProgressColor(Color.parseColor(schoolIconFrameColor));
        }

        String headerBgColor = brand.getColor("AppMyStuffColorConfig", "headerBgColor");
        if (!headerBgColor.equals("")) {
            this.headerView.setBackgroundColor(Color.parseColor(headerBgColor));
        }

        String schoolTextColor = brand.getColor("AppMyStuffColorConfig", "schoolTextColor");
        if (!schoolTextColor.equals("")) {
            this.schoolNameView.setTextColor(Color.parseColor(schoolTextColor));
            this.schoolBottomNameView.setTextColor(Color.parseColor(schoolTextColor));
        }

        int bgColor = this.activity.getResources().getColor(R.color.course_book_list_search_text_color);
        int textColor = this.activity.getResources().getColor(R.color.course_book_list_search_hint_text_color);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(this.activity.getResources().getDimension(R.dimen.course_book_list_search_height_half));
        drawable.setColor(Color.parseColor("#cce8cf"));

        Drawable[] ldd = {drawable};
        LayerDrawable lds = new LayerDrawable(ldd);
        lds.setLayerInset(0, 0, 0, 0, 0);
    }

    void bindSchool() {
        final SchoolSettings session = EQLApplication.getInstance().getSessionState();
        // Outside compact mode the name shows in the top view; in compact mode it moves to the
        // bottom view. Without a session, both texts and the logo are cleared.
        this.schoolNameView.setSelected(!compactMode);
        if (session != null) {

            this.schoolNameView.setText(compactMode?"":session.getSchoolName());
            this.schoolBottomNameView.setText(compactMode?session.getSchoolName():"");
            String schoolLogo = session.getLogo();
            this.imageLoader.displayImage(AppUtils.getImageUrl(schoolLogo), this.schoolLogoView);

        } else {
            this.schoolNameView.setText("");
            this.schoolBottomNameView.setText("");
            this.imageLoader.displayImage("", this.schoolLogoView);
        }

    }

    public void loadAvatar() {
        UserInfo userData = EQLApplication.getInstance().getUserData();
        DisplayImageOptions options = AppUtils.getImageOptionsBuilder()
                .showImageOnLoading(R.drawable.avatar).
                        showImageOnFail(R.drawable.avatar)
                .build();
        String photoUri = userData != null ? AppUtils.getImageUrl(userData.getPhoto()) : "";
        if (TextUtils.isEmpty(photoUri)) {
            photoUri = "drawable://" + R.drawable.avatar;
        }
        this.imageLoader.displayImage(photoUri, this.headButton, options, null);
    }


    void showSearch() {
        this.infoLayout.setVisibility(View.INVISIBLE);
        this.searchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Calendar, inbox and QR buttons each show only when their port check and role permission both
     * pass. The search button shows only in compact mode, and the head button always shows.
     */
    public void updateButtonVisibility() {
        if (!AppUtils.isPortBlocked(EQLApplication.getInstance().getPort()) && RolePermissions.canAccess("viewCalendar")) {
            NavigationViewHelper.applyVisibility(this.calendarButton, View.VISIBLE);
        } else {
            NavigationViewHelper.applyVisibility(this.calendarButton, View.GONE);
        }

        if (!EQLApplication.getInstance().getPort().equals("8886") && !EQLApplication.getInstance().isHotspotEnabled() && RolePermissions.canAccess("viewPersonalFile")) {
            NavigationViewHelper.applyVisibility(this.inboxButton, View.VISIBLE);
        } else {
            NavigationViewHelper.applyVisibility(this.inboxButton,View.GONE);
        }

        if(!AppUtils.isPortRestricted(EQLApplication.getInstance().getPort()) && RolePermissions.canAccess("qrCode")){
            NavigationViewHelper.applyVisibility(this.qrCodeButton,View.VISIBLE);
        }else{
            NavigationViewHelper.applyVisibility(this.qrCodeButton,View.GONE);
        }

        NavigationViewHelper.applyVisibility(this.searchButton, this.compactMode ? View.VISIBLE : View.GONE);

        NavigationViewHelper.applyVisibility(this.headButton, View.VISIBLE);
    }

    /**
     * Seeds the badge from UnViewCountManager's stored count until an unread-count broadcast
     * arrives.
     */
    void applyDefaultQuery() {
        final int unViewCount = UnViewCountManager.getInstance(activity).getUnViewCount();
        this.setUnViewCount(unViewCount);
    }

}
