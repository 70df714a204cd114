/*
 * Runs the main screen as a fragment tab host driven by a custom row of tab buttons, fed by two
 * lazily created loaders: a SessionListManager for sessions and a CourseBookManager for course
 * books. Their listeners share one progress dialog, update the count badges, broadcast the loaded
 * data and decide whether to show the offline message. Tab order comes from NavigationViewHelper,
 * and when a selected tab becomes hidden, currentTab moves to the next visible tab or to the empty
 * placeholder. Scanned QR results arrive in onActivityResult and go to GoBySessionCallback or to
 * check-in.
 */
package com.vallevel.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallevel.activity.view.CustomFragmentTabHost;
import com.vallevel.api.ActivityStart;
import com.vallevel.api.LoginHelper;
import com.vallevel.core.ActivityDialogHelper;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseFragmentActivity;
import com.vallevel.core.CookieStoreProvider;
import com.vallevel.core.CourseBookManager;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.NavigationViewHelper;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SessionController2;
import com.vallevel.core.SessionListManager;
import com.vallevel.core.UnViewCountManager;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.QRCodeInfo;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.SessionStudentRef;
import com.vallevel.domain.SessionView;
import com.vallevel.domain.TypedEntry;
import com.vallevel.domain.ViewItem;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.permission.PermissionUtils;
import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MainActivityV4 extends BaseFragmentActivity implements SessionView, CookieStoreProvider {
	/**
	 * Login and identity values; GoBySessionCallback and SessionStartCallback read serverHost,
	 * username, password and schoolCode directly for the offline-service login.
	 */
	String userId, orgId, tenantId , serverHost, username, password, schoolCode;
	/**
	 * Passed to the session list as its list type; a value of 1 shows the public tab instead of
	 * the self-study tab.
	 */
	int tabType;
	/**
	 * Tab names with their fragment classes, built once in setupTabLayout and kept sorted by
	 * NavigationViewHelper's index; emptyFragment is the fallback tab chosen when no other tab is
	 * visible.
	 */
	List<TypedEntry> tabItems;
	SessionListManager myStuffHelper;
	SessionListManager.StateListener myStuffListener;
	CourseBookManager sessionCountHelper;
	CourseBookManager.CourseBookListener sessionCountListener;

	BroadcastHelper broadcastHelper;

	SessionController2 sessionActionHelper;

	NavigationViewHelper tabViewHelper;

	/**
	 * Stays null until onConfigurationChanged runs; InitImpl requests an initial tab choice only
	 * while it is null.
	 */
	private ConfigChangeState configChangeState;
	/**
	 * Set in InitImpl and cleared the first time the session list reports onRefreshToken, so the
	 * initial tab is picked once, after session data has loaded.
	 */
	boolean pendingInitialTab = false;

	// Set once the configuration has changed, so the initial tab is not chosen again
	private static class ConfigChangeState {
	}

	private BroadcastHelper getBroadcastHelper() {
		if (broadcastHelper == null) {
			broadcastHelper = new BroadcastHelper(this);
		}
		return broadcastHelper;
	}

	private NavigationViewHelper getTabViewHelper() {
		if (tabViewHelper == null) {
			tabViewHelper = new NavigationViewHelper();
		}
		return tabViewHelper;
	}

	private SessionController2 getSessionActionHelper() {
		if (sessionActionHelper == null) {
			sessionActionHelper = new SessionController2(this, getBaseHelper(), null);
		}
		return sessionActionHelper;
	}

	CustomFragmentTabHost tabhost;

	ViewGroup tabContainer;

	ViewGroup tabButtonLayout;

	View homeLayout, publicLayout, selfStudyLayout, lectureLayout, libraryLayout, reportLayout;
	ViewGroup homeBtn, publicBtn, selfStudyBtn, lectureBtn, libraryBtn, reportBtn;
	TextView homeText, publicText, selfStudyText, lectureText, libraryText, reportText;
	ViewGroup homeCountLayout, publicCountLayout, selfStudyCountLayout, lectureCountLayout, libraryCountLayout, reportCountLayout;
	TextView selfStudyCountText, libraryCountText;
	String currentTab;

	/**
	 * startLoadIfNeeded leaves the loading decision to the session list; the unviewed count
	 * refresh runs only when asked.
	 */
	public void refreshData(boolean refreshUnViewCount){
		getPresenter().startLoadIfNeeded();
		if( refreshUnViewCount ){
			UnViewCountManager.getInstance( this ).refreshUnViewCount();
		}
	}

	@Override
	public void InitImpl() {
		EQLApplication.getInstance().getImageLoaderInstance();
		tabhost = findViewById(android.R.id.tabhost);
		FrameLayout realtabcontent = findViewById(R.id.realtabcontent);
		// The tab host must be set up before setupTabLayout, which adds the tabs to it.
		tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabhost.setOnTabChangedListener((tabId) -> highlightTab(tabId));

		if (configChangeState == null) {
			pendingInitialTab = true;
		}
		setupTabLayout();
		// Starts the session and course book loads; their listeners later pick the initial tab and
		// fill the badges.
		initialLoad();
	}


	/**
	 * State rows are matched in order and the first match wins, so the empty catch-all row must
	 * stay last: a view that is selected but not checked matches the second row and gets
	 * selectedColor, while an idle view falls through to normalColor.
	 */
	public ColorStateList createTabTextColors(int normalColor, int selectedColor) {
		return new ColorStateList(
				new int[][]{
						new int[]{android.R.attr.state_checked},
						new int[]{android.R.attr.state_selected},
						new int[]{android.R.attr.state_pressed},
						new int[]{}
				},
				new int[]{
						selectedColor,
						selectedColor,
						selectedColor,
						normalColor
				}
		);
	}

	@Override
	public ActivityDialogHelper getSessionInfo() {
		return getBaseHelper();
	}

	@Override
	public String getOrgId() {
		return orgId;
	}

	@Override
	public String getSubtitle() {
		return tenantId;
	}

	@Override
	public PersistentCookieStore getCookieStore() {
		return EQLApplication.getInstance().getCookieStore();
	}

	/**
	 * Creates the session list on first call, registers the listener once, and passes userId,
	 * orgId, tenantId and tabType only then, so later changes to those fields do not reach it.
	 */
	@Override
	public SessionListManager getPresenter(){
		if( myStuffHelper == null ){
			myStuffHelper = new SessionListManager( this, getBaseHelper());
			myStuffListener = new SessionListManager.StateListener() {
				@Override
				public void onLoadingChanged( boolean isLoading ){
					if( isLoading ){
						showProgress();
					} else {
						hideProgress();
					}
				}

				// Runs after session data is refreshed: updates the self-study badge, keeps the
				// lecture tab valid, and sends the session data out before checking whether to
				// show the offline message.
				@Override
				public void onRefreshToken(String status){
					onResume2();
					ensureVisibleTab();
					hideProgress();
					BroadcastHelper.sendSessionData(MainActivityV4.this);
					syncIfNeeded();
					// Picks the first visible tab once per InitImpl; resolveTabTag(null) scans
					// from the start of tabItems, and lecture visibility has just been updated
					// from the loaded sessions.
					if (pendingInitialTab) {
						pendingInitialTab = false;
						currentTab = resolveTabTag(null);
						if (!TextUtils.isEmpty(currentTab)) {
							selectTab(currentTab);
						}
					}
				}
			};
			myStuffHelper.addListener( myStuffListener );
			myStuffHelper.setStudentId( userId );
			myStuffHelper.setSchoolId( this.orgId );
			myStuffHelper.setTag( tenantId );
			myStuffHelper.setListType( tabType );
		}
		return myStuffHelper;
	}

	@Override
	public CourseBookManager getModel(){
		// Created lazily like the session list; its listener updates the library badge and sends
		// course book data when a load finishes.
		if( sessionCountHelper == null ){
			sessionCountHelper = new CourseBookManager(this, getBaseHelper());
			sessionCountListener = new CourseBookManager.CourseBookListener() {
				@Override
				public void onLoadingChanged(boolean refreshing) {
					if (refreshing) {
						showProgress();
					} else {
						hideProgress();
					}
				}

				@Override
				public void onFinish() {
					MainActivityV4.this.updateLibraryCount();
					hideProgress();
					BroadcastHelper.sendCourseBookData(MainActivityV4.this);
					syncIfNeeded();
				}
			};
			sessionCountHelper.addListener( sessionCountListener );
		}
		return sessionCountHelper;
	}

	/**
	 * SessionView accessors return stored fields under the interface's names: getDate gives
	 * serverHost, getCount gives tabType, getKey gives schoolCode, getLabel gives userId and
	 * getUrl gives username.
	 */
	@Override
	public String getDate() {
		return serverHost;
	}

	@Override
	public int getCount() {
		return tabType;
	}

	@Override
	public String getStatus() {
		return password;
	}

	@Override
	public String getKey() {
		return schoolCode;
	}

	@Override
	public String getLabel() {
		return userId;
	}

	@Override
	public String getUrl() {
		return username;
	}

	@Override
	public void refresh() {
		logoutUser(true);
	}

	@Override
	public void reloadSessions() {
		refreshData(true);
	}

	@Override
	public void updateLibraryCount(){
		// Reads sessionCountHelper directly, so the course book manager must already exist, as it
		// does when called from that manager's onFinish.
		libraryCount = sessionCountHelper.countNewBooks();

		updateCountBadges();
	}

	@Override
	public void offlineStatusChange()
	{
		super.offlineStatusChange();
		// Rebuilds the tab row for the new offline state, then forces a full session reload rather
		// than a conditional one.
		restoreTabs();
		getPresenter().setFirstLoad(true);
		getPresenter().startLoad();
		UnViewCountManager.getInstance(this).refreshUnViewCount();
	}

	void syncIfNeeded()
	{
		// Both listeners call this when they finish, so the decision is made only once neither
		// load is busy.
		if( getModel().isRefreshing() || getPresenter().isLoading() ){
			return;
		}

		int courseCount = getModel().getCourseBooks().size();
		int sessionCount = getPresenter().getSessions().size();
		// Any data counts: for example 0 course books and 3 sessions still dismisses the offline
		// dialog.
		boolean hasData = courseCount != 0 || sessionCount != 0;
		if( !hasData )
		{
			// With nothing loaded, the offline message is shown only while the hotspot is enabled.
			if (EQLApplication.getInstance().isHotspotEnabled()) {
				getBaseHelper().showOfflineMessage();
			}
		}
		else {
			getBaseHelper().dismissOfflineDialogLater();
		}
	}

	void restoreTabs() {
		// Reorders the button views, recomputes which tabs are shown, re-sorts tabItems to match,
		// and then moves currentTab on if its tab has become hidden.
		addTabViews(tabButtonLayout);
		updateTabVisibility();
		sortTabItems();
		updateLectureTabVisibility();
		if (!TextUtils.isEmpty(currentTab) && !"emptyFragment".equals(currentTab)) {
			int resId = getTabViewHelper().getLayoutIndex(currentTab);
			if (resId > 0) {
				ViewGroup v = tabContainer.findViewById(resId);
				if (!NavigationViewHelper.isViewVisible(v)) {
					currentTab = resolveTabTag(currentTab);
				}
			}
		}
		if (!TextUtils.isEmpty(currentTab))
			selectTab(currentTab);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getBroadcastHelper().registerCertificateStatus((data) -> {
			getPresenter().reset();
			getModel().refreshAll();
		});

		getBroadcastHelper().registerChangePassword((data) -> {
			getBaseHelper().applyWindowSettings();
			setResult(RESULT_OK);
			finish();
		});

		getBroadcastHelper().registerLogout((data) -> {
			// RESULT_OK is set only when isLogoutKeepsRemember is false; the activity finishes
			// either way.
			if(!getBaseHelper().app.isLogoutKeepsRemember())
				setResult(RESULT_OK);
			finish();
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getBroadcastHelper().unregisterCertificateStatus();
		getBroadcastHelper().unregisterChangePassword();
		getBroadcastHelper().unregisterLogout();
		if( myStuffHelper != null && myStuffListener != null ){
			myStuffHelper.removeListener( myStuffListener );
		}
		if( sessionCountHelper != null && sessionCountListener != null){
			sessionCountHelper.removeListener( sessionCountListener );
		}
	}

	@Override
	public void onResume2()
	{
		// Reads myStuffHelper directly, so the session list must already exist, as it does when
		// called from its own onRefreshToken.
		selfStudyCount = myStuffHelper.countSelfStudySessions();
		updateCountBadges();
	}

	void startOnSiteSession(QRCodeInfo result){
		getSessionActionHelper().checkIn(new SessionStudentRef(result.sessionId, userId));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; request code 200 carries a QRCodeInfo in the
		// "scanResult" extra.
		if( resultCode == RESULT_OK )
		{
			if( requestCode == 100 )
			{
				getPresenter().refresh();
			}
			else if(requestCode == 11){
				getModel().refreshAssignedBooks();
			}
			else if(requestCode == 200)
				{
				QRCodeInfo result = (QRCodeInfo) data.getSerializableExtra("scanResult");
				if(result != null && result.isSuccess())
				{
					// Case-insensitive host match: a code whose host differs from the active host
					// is rejected with an alert and goes no further.
					if( !EQLApplication.getInstance().getActiveHost(this).equalsIgnoreCase( result.getHost() ) ){
						getBaseHelper().showAlert( getString(R.string.dialog_sorry), AppUtils.getString(R.string.session_check_failed_not_auth, this) );
						return;
					}

					// Non-OnSite codes show a waiting dialog and are looked up by session code.
					if(!"OnSite".equalsIgnoreCase(result.type))
					{
						this.getBaseHelper().showWaiting();
						joinSessionWithCode(result);
					}
					else
					{
						startOnSiteSession(result);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		boolean bReturn = true;
		if( tabhost != null ){
			// The last shown tab fragment gets the back press first when it is a MyStuffFragment;
			// a false return from handleBackPressed consumes it.
			Fragment f = tabhost.getLastTabFragment();
			if( f != null && f  instanceof MyStuffFragment ){
				bReturn = ((MyStuffFragment) f).handleBackPressed();
			}
		}
		if( bReturn ){
			if(EQLApplication.getInstance().isRemember())
			{
				EQLApplication.getInstance().finishAllActivities();
				finish();
			}
			else
			{
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Records that a configuration change happened and rebuilds the tab row; because tabItems
		// is already filled, the existing tabs and currentTab are kept.
		configChangeState = new ConfigChangeState();
		setupTabLayout();
		BroadcastHelper.sendCustomConfigChanged(this);
	}

	void selectTab(String tag)
	{
		// INVISIBLE hides the button row for the empty placeholder tab while keeping its space in
		// the layout.
		if (tabButtonLayout != null)
			tabButtonLayout.setVisibility("emptyFragment".equals(tag) ? View.INVISIBLE : View.VISIBLE);
		highlightTab(tag);
		tabhost.setCurrentTabByTag(tag);
	}

	void joinSessionWithCode( final QRCodeInfo info1 )
	{
		// Whether the loaded list already contains this code decides, in GoBySessionCallback,
		// between direct login and reconnecting first.
		final boolean hasSession = getPresenter().hasSessionMatching(info1.getSessionCode());
		LoginHelper.GoBySessionWithStudent( hasSession, info1.getSessionCode(), this.userId, new GoBySessionCallback( this, hasSession, info1 ), this );
	}

	void setupTabLayout() {
		if (tabContainer == null) {
			return;
		}

		tabContainer.removeAllViews();
		View v = LayoutInflater.from(this).inflate( R.layout.session_list_tab_layout, null,  false);
		// Reorders the inflated buttons to the helper's layout order before the views are looked
		// up.
		addTabViews((ViewGroup)v);
		v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		tabContainer.addView(v);
		tabButtonLayout = v.findViewById(R.id.tabButtonLayout);
		homeLayout = v.findViewById(R.id.homeLayout);
		publicLayout = v.findViewById(R.id.publicLayout);
		selfStudyLayout = v.findViewById(R.id.selfStudyLayout);
		lectureLayout = v.findViewById(R.id.lectureLayout);
		libraryLayout = v.findViewById(R.id.libraryLayout);
		reportLayout = v.findViewById(R.id.reportLayout);

		homeBtn = v.findViewById(R.id.homeBtn);
		publicBtn = v.findViewById(R.id.publicBtnV2);
		selfStudyBtn = v.findViewById(R.id.selfStudyBtn);
		lectureBtn = v.findViewById(R.id.lectureBtn);
		libraryBtn = v.findViewById(R.id.libraryBtn);
		reportBtn = v.findViewById(R.id.reportBtn);

		homeText = v.findViewById(R.id.homeText);
		publicText = v.findViewById(R.id.publicText);
		selfStudyText = v.findViewById(R.id.selfStudyText);
		lectureText = v.findViewById(R.id.lectureText);
		libraryText = v.findViewById(R.id.libraryText);
		reportText = v.findViewById(R.id.reportText);
		homeCountLayout = v.findViewById(R.id.homeCountLayout);
		publicCountLayout = v.findViewById(R.id.publicCountLayout);
		selfStudyCountLayout = v.findViewById(R.id.selfStudyCountLayout);
		lectureCountLayout = v.findViewById(R.id.lectureCountLayout);
		libraryCountLayout = v.findViewById(R.id.libraryCountLayout);
		reportCountLayout = v.findViewById(R.id.reportCountLayout);
		TextView homeCountText = v.findViewById(R.id.homeCount);
		TextView publicCountText = v.findViewById(R.id.publicCount);
		selfStudyCountText = v.findViewById(R.id.selfStudyCount);
		TextView lectureCountText = v.findViewById(R.id.lectureCount);
		libraryCountText = v.findViewById(R.id.libraryCount);
		reportCountLayout = v.findViewById(R.id.reportCountLayout);

		// The tab names in tabItems are taken from these tags, and highlightTab finds the buttons
		// by them with findViewWithTag.
		homeBtn.setTag("home");
		selfStudyBtn.setTag("selfStudy");
		publicBtn.setTag("public");
		lectureBtn.setTag("lecture");
		libraryBtn.setTag("library");
		reportBtn.setTag("report");

		View.OnClickListener tabClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String tag = (String)view.getTag();
				if (tag.equals("lecture")) {
					// Teachers open the live meeting screen instead of switching to the lecture
					// tab.
					if (RolePermissions.isTeacher()) {
						ActivityStart.StartLiveMeetingActivity(MainActivityV4.this, "", "", "", "", "");
						return;
					}

					PermissionUtils.PermissionListener listener = new PermissionUtils.PermissionListener() {
						@Override
						public void Success() {
							currentTab = tag;
							selectTab(currentTab);
						}

						@Override
						public void Failed() {
						}
					};

					// Other users need calendar read and write access; the tab switches only when
					// permission is granted, and a refusal leaves the current tab.
					PermissionUtils.Start( MainActivityV4.this , Arrays.asList(Manifest.permission.WRITE_CALENDAR , Manifest.permission.READ_CALENDAR) , false , listener);
				} else {
					currentTab = tag;
					selectTab(currentTab);
				}
			}
		};

		homeBtn.setOnClickListener(tabClickListener);
		selfStudyBtn.setOnClickListener(tabClickListener);
		publicBtn.setOnClickListener(tabClickListener);
		lectureBtn.setOnClickListener(tabClickListener);
		libraryBtn.setOnClickListener(tabClickListener);
		reportBtn.setOnClickListener(tabClickListener);

		updateTabVisibility();
		refreshTabUi();

		// Tabs are added to the host only on the first build; later rebuilds reuse tabItems and
		// the host's existing tabs.
		if (tabItems == null || tabItems.size() == 0) {
			tabItems = new ArrayList<>();
			tabItems.add(new TypedEntry((String)homeBtn.getTag(), HomeFragment_.class));
			tabItems.add(new TypedEntry((String)selfStudyBtn.getTag(), MyStuffFragment_.class));
			tabItems.add(new TypedEntry((String)publicBtn.getTag(), PublicFragment_.class));
			tabItems.add(new TypedEntry((String)lectureBtn.getTag(), LectureFragment_.class));
			tabItems.add(new TypedEntry((String)libraryBtn.getTag(), CourseBookListFragment_.class));
			tabItems.add(new TypedEntry((String)reportBtn.getTag(), ReportFragment_.class));
			tabItems.add(new TypedEntry("emptyFragment", EmptyFragment_.class));

			sortTabItems();
			for (TypedEntry item : tabItems) {
				// Each indicator is a zero-size view; the custom button row, not the host's
				// indicators, is what the user taps.
				TabHost.TabSpec tabSpec = tabhost.newTabSpec(item.getName());
				View view = new View(this);
				view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
				view.setBackgroundColor(Color.RED);
				tabSpec.setIndicator(view);
				tabhost.addTab(tabSpec, item.getType(), null);
			}
			ensureVisibleTab();
			// With no current tab, resolveTabTag(null) picks the first visible tab in sorted
			// order, or emptyFragment.
			currentTab = resolveTabTag(null);
			if (TextUtils.isEmpty(currentTab))
				return;
		} else {
			ensureVisibleTab();
			if (TextUtils.isEmpty(currentTab)) {
				return;
			}
		}

		selectTab(currentTab);
	}

	public void ensureVisibleTab()
	{
		updateLectureTabVisibility();
		// If lecture is selected but no longer shown, move to the next visible tab after it.
		if ("lecture".equals(currentTab) && lectureLayout.getVisibility() != View.VISIBLE) {
			currentTab = resolveTabTag(currentTab);
			if (!TextUtils.isEmpty(currentTab))
				selectTab(currentTab);
		}
	}

	public void updateLectureTabVisibility()
	{
		// Teachers always see the lecture tab; others see it only when the session list holds a
		// lecture session.
		boolean canViewMeeting = RolePermissions.isTeacher()
				|| getPresenter().hasLectureSession();
		NavigationViewHelper.applyVisibility(lectureLayout,
				canViewMeeting ? View.VISIBLE : View.GONE);
	}

	void highlightTab(String tag) {
		ViewGroup vg;
		// Selection state is set on each button and its direct children so state-based colours
		// such as those from createTabTextColors react; tags matching no view are skipped.
		for( TypedEntry e: tabItems ){

			boolean bSelect = e.getName().equals(tag);
			vg =(ViewGroup)tabContainer.findViewWithTag(e.getName());
			if( vg != null ){
				vg.setSelected(bSelect);
				for( int i =0; i< vg.getChildCount(); i++ ) {
					View child = vg.getChildAt(i);
					child.setSelected(bSelect);
				}
			}
		}

		currentTab = tag;
	}

	void addTabViews(ViewGroup tabContainer) {
		if (tabContainer == null)
			return;
		// The helper's list is read before removeAllViews, then the views are re-added in that
		// order.
		List<ViewItem> list = getTabViewHelper().getLayoutItems(tabContainer);
		tabContainer.removeAllViews();
		for (ViewItem item : list)
			tabContainer.addView(item.getView());
	}

	// Finds the next visible tab after the given one, wrapping around; falls back to the empty tab
	String resolveTabTag(String currentTag) {
		// Returns null only when no tabs exist yet; otherwise a tag is always returned.
		if (tabItems == null || tabItems.size() <= 0)
			return null;

		TypedEntry selected = null;
		int start = -1;
		// If currentTag is empty, is emptyFragment or is not found, start stays -1, the first loop
		// scans the whole list and the wrap-around loop does nothing.
		if (!TextUtils.isEmpty(currentTag)) {
			for (int i = 0; i < tabItems.size(); i++) {
				String tabName = tabItems.get(i).getName();
				if ("emptyFragment".equals(tabName))
					continue;
				if (tabName.equals(currentTag)) {
					start = i;
					break;
				}
			}
		}

		// Example with order home, selfStudy, public, lecture, library, report, emptyFragment and
		// currentTag lecture: start is 3, so library is tried, then report; if neither is visible,
		// home, selfStudy and public are tried. A found current tab is never returned.
		for (int i = start + 1; i < tabItems.size(); i++) {
			TypedEntry item = tabItems.get(i);
			String tabName = item.getName();
			if ("emptyFragment".equals(tabName))
				continue;
			int resId = getTabViewHelper().getLayoutIndex(tabName);
			if (resId <= 0)
				continue;
			ViewGroup v = tabContainer.findViewById(resId);
			if (NavigationViewHelper.isViewVisible(v)) {
				selected = item;
				break;
			}
		}

		if (selected == null && start < tabItems.size()) {
			for (int i = 0; i < start; i++) {
				TypedEntry item = tabItems.get(i);
				String tabName = item.getName();
				if ("emptyFragment".equals(tabName))
					continue;
				int resId = getTabViewHelper().getLayoutIndex(tabName);
				if (resId <= 0)
				continue;
				ViewGroup v = tabContainer.findViewById(resId);
				if (NavigationViewHelper.isViewVisible(v)) {
					selected = item;
					break;
				}
			}
		}

		return selected != null ? selected.getName() : "emptyFragment";
	}


	void updateCountBadges() {
		// Hide the count layouts that show no badge
		homeCountLayout.setVisibility(View.GONE);
		reportCountLayout.setVisibility(View.GONE);
		reportCountLayout.setVisibility(View.INVISIBLE);
		lectureCountLayout.setVisibility(View.GONE);
		publicCountLayout.setVisibility(View.INVISIBLE);

		// Setup My Study (selfStudy) count
		if (selfStudyCount > 0) {
			selfStudyCountLayout.setVisibility(View.VISIBLE);
			// Counts above 99 show as "99+": 150 displays "99+" while 99 displays "99".
			selfStudyCountText.setText(selfStudyCount > 99 ? "99+" : String.valueOf(selfStudyCount));
		} else {
			selfStudyCountLayout.setVisibility(View.GONE);
			selfStudyCountText.setText(String.valueOf(0));
		}

		// Setup Library count
		if (libraryCount > 0) {
			libraryCountLayout.setVisibility(View.VISIBLE);
			libraryCountText.setText(libraryCount > 99 ? "99+" : String.valueOf(libraryCount));
		} else {
			libraryCountLayout.setVisibility(View.GONE);
			libraryCountText.setText(String.valueOf(0));
		}
	}

	/**
	 * Badge counts, set by onResume2 and updateLibraryCount; both start at 0, so no badge shows
	 * before the first load.
	 */
	int selfStudyCount = 0;
	int libraryCount = 0;

	void updateTabVisibility()
	{
		SchoolSettings cfg = EQLApplication.getInstance().getSessionState();
		// Reports need school settings with reports enabled and the viewReport permission; missing
		// settings hide the tab.
		boolean hideReport = cfg == null || !cfg.hasReports() || !RolePermissions.canAccess("viewReport");
		NavigationViewHelper.applyVisibility(reportLayout, hideReport ? View.GONE : View.VISIBLE);
		NavigationViewHelper.applyVisibility(homeLayout, EQLApplication.getInstance().getSessionState().hasHomePageData() ? View.VISIBLE : View.GONE);
		// Public and self-study are both hidden first, then exactly one is shown: tabType 1 shows
		// public, and any other value shows self-study.
		NavigationViewHelper.applyVisibility(publicLayout, View.GONE);
		NavigationViewHelper.applyVisibility(selfStudyLayout, View.GONE);
		NavigationViewHelper.applyVisibility(tabType == 1 ? publicLayout : selfStudyLayout, View.VISIBLE);
		NavigationViewHelper.applyVisibility(lectureLayout, View.VISIBLE);
		NavigationViewHelper.applyVisibility(libraryLayout, View.VISIBLE);
	}

	void setTabTexts() {
		homeText.setText(AppUtils.getString(R.string.tab_button_home, this));
		publicText.setText(AppUtils.getString(R.string.activity_session_list_new_my_study, this));
		selfStudyText.setText(AppUtils.getString(R.string.activity_session_list_new_my_study, this));
		lectureText.setText(AppUtils.getString(R.string.activity_session_list_new_instructor_led_v4, this));
		libraryText.setText(AppUtils.getString(R.string.activity_session_list_new_course_books_v2, this));
		reportText.setText(AppUtils.getString(R.string.report, this));
	}

	Typeface italicFont;
	void applyTabFont() {
		if( italicFont == null ){
			italicFont = Typeface.createFromAsset(getAssets(),
					"website/fonts/Lato-Italic.ttf");
		}
		publicText.setTypeface(italicFont);
		lectureText.setTypeface(italicFont);
		selfStudyText.setTypeface(italicFont);
		homeText.setTypeface(italicFont);
		libraryText.setTypeface(italicFont);
		reportText.setTypeface(italicFont);
	}

	int menuBgColor ;
	void applyMenuColors()
	{
		menuBgColor =  getResources().getColor(R.color.session_list_v5_menu_bg_color);
		int selectedColor = getResources().getColor(R.color.session_list_button_text_color_select);

		ColorPalette domain = EQLApplication.getInstance().getDomainCache();
		// Colours from the domain cache override the resource colours when non-empty; such a value
		// must be a string Color.parseColor accepts, or it throws IllegalArgumentException. The
		// background is changed only when a colour is configured.
		String bgColor = domain.getColor("AppMyStuffColorConfig", "menuBgColor");
		if(!bgColor.equals("")){
			menuBgColor = Color.parseColor(bgColor);
			tabButtonLayout.setBackgroundColor(menuBgColor);
		}

		String textColor = domain.getColor("AppMyStuffColorConfig", "menuTextColor");
		int normalColor;
		if(!textColor.equals("")){
			normalColor = Color.parseColor(textColor);
		}else{
			normalColor = getResources().getColor(R.color.session_list_button_text_color);
		}

		String menuActiveTextColor = domain.getColor("AppMyStuffColorConfig", "menuActiveTextColor");

		if(!menuActiveTextColor.equals("")){
			selectedColor = Color.parseColor(menuActiveTextColor);
		}

		homeText.setTextColor(createTabTextColors(normalColor, selectedColor));
		publicText.setTextColor(createTabTextColors(normalColor, selectedColor));
		selfStudyText.setTextColor(createTabTextColors(normalColor, selectedColor));
		lectureText.setTextColor(createTabTextColors(normalColor, selectedColor));
		libraryText.setTextColor(createTabTextColors(normalColor, selectedColor));
		reportText.setTextColor(createTabTextColors(normalColor, selectedColor));
	}

	void refreshTabUi() {
		setTabTexts();
		applyTabFont();
		applyMenuColors();
		updateCountBadges();
		onTabsReady();
	}

	void onTabsReady() {
	}

	void initialLoad() {
		// The session load starts without an unviewed count refresh, which logoutUser(true) then
		// does once.
		refreshData(false);
		logoutUser(true);
	}

	void sortTabItems() {
		if (tabItems != null && tabItems.size() > 0) {
			List<String> items = new ArrayList<String>();
			for (TypedEntry item : tabItems)
				items.add(item.getName());
			// The helper assigns each name a position, and tabItems is then sorted ascending by
			// that position.
			HashMap<String, Integer> position = getTabViewHelper().assignIndices(items);
			for (TypedEntry item : tabItems) {
				item.setIndex(position.get(item.getName()));
			}
			Collections.sort(tabItems, new Comparator<TypedEntry>() {
				@Override
				public int compare(TypedEntry lhs, TypedEntry rhs) {
					return lhs.getIndex() - rhs.getIndex();
				}
			});
        }
    }

	public void logoutUser(boolean countOnly){
		// Starts the initial course book load; a countOnly value of true also refreshes the
		// unviewed count.
		getModel().initialLoad();
		if( countOnly ){
			UnViewCountManager.getInstance( this ).refreshUnViewCount();
		}
	}

	synchronized void showProgress(){
		// Shows the shared loading dialog only if none is already up, so two loads starting
		// together open one dialog.
		if( !getBaseHelper().isProgressShowing() ){
			getBaseHelper().showLoading("", "");
		}
	}

	synchronized void hideProgress(){
		// Dismisses only when both loads are idle: if course books finish while sessions still
		// load, the dialog stays until the session list reports done.
		if( !getModel().isRefreshing() && !getPresenter().isLoading() ){
			getBaseHelper().dismissProgressDialogLater();
		}
	}

}
