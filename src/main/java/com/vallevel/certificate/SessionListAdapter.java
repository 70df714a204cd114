/*
 * Feeds a RecyclerView with one of three row kinds, chosen by the list type fixed at construction:
 * class cards when it is 12, lecture rows when it is 11, and session rows otherwise. Callers push
 * data through setSessions or setLayoutAndData. Both go through updateData, which copies the
 * groups and items and, for class lists, folds the items into Course objects keyed by group
 * subtitle. Every course, unit or row then gets a color from RandomColors. The bind methods read
 * these copies and two ColorScheme objects built once from resources and the domain color palette,
 * and send taps back to the owning fragment when it is a SessionListNewFragment. Status methods
 * such as markSessionDownloaded change Session2 objects in place and then rebind the whole list.
 */
package com.vallevel.certificate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.activity.SessionListNewFragment;
import com.vallevel.api.ActivityStart;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.RandomColors;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SortMenu;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.CountedObject;
import com.vallevel.domain.Course;
import com.vallevel.domain.LikedObject;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.Session2;
import com.vallevel.standard.activity.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.RowViewHolder> {

	private final Context context;
	private final Fragment fragment;

	private LayoutInflater inflater;	// used to inflate list item views
	
	private final String  adapterId;
	
	/**
	 * Each row picks one of these two schemes by its session type: types listed in highlightTypes
	 * use primaryColors, all others use secondaryColors. The constructor fills both from the same
	 * resources and palette keys, so they hold equal values as built there.
	 */
	ColorScheme primaryColors;
	ColorScheme secondaryColors;
	// session types that use the primary color scheme
	List<Integer> highlightTypes;
	
	/**
	 * Working copies made by updateData. classGroups drives the rows for list type 12 and
	 * sessionItems drives them otherwise. sessions is a separate list kept by setSessions, and the
	 * status-update methods search it by id.
	 */
	Map<Integer, SessionGroup> groupsByKey;
	List<SessionItem> sessionItems;
	List<Session2> sessions;
	List<Course> classGroups;
	
	/**
	 * Starts as SortMenu.resolveSortValue(listType) and is replaced by setListWidth; the adapter
	 * only stores it and returns it.
	 */
	int listWidth;
	
	/**
	 * -1 means nothing is selected; getSelectedBgColor compares this value against highlightTypes.
	 */
	int selectedPosition = -1;

	/**
	 * Resolved once from resources. The download, upload and result buttons all start with
	 * downloadTextColor, and the upload button switches to uploadTextColor or uploadedTextColor
	 * when offline controls are shown.
	 */
	int      uploadTextColor;
	int      uploadedTextColor;
	int      downloadTextColor;
	
	/**
	 * Loaded once from the app assets: the regular face is used for row texts and the italic face
	 * for the row's buttons.
	 */
	Typeface      regularFont;
	Typeface      italicFont;
	
	/**
	 * Chooses the layout, the holder class and the data source for every row. Only the constructor
	 * assigns it, which keeps the casts in onBindViewHolder in line with the holders made by
	 * onCreateViewHolder.
	 */
	int listType;
	
	/**
	 * showUncategorized gates group titles on non-certificate session rows. offlineEnabled must be
	 * set true before the download and upload controls can appear.
	 */
	boolean showUncategorized = true;
	boolean offlineEnabled  = false;

	/**
	 * Title of the class whose like icon should animate on its next bind. highlightClass sets it,
	 * and bindClassHolder resets it to empty once the animation has started.
	 */
	String  expandedClassId;
	
	/**
	 * Builds everything the rows need up front: fonts, button colors, both color schemes and empty
	 * data. getActivity must return a non-null activity here, so the fragment has to be attached
	 * when the adapter is built.
	 */
	public SessionListAdapter(Fragment fragment, int flags, int listType) {
		this.listWidth = SortMenu.resolveSortValue(listType);
		this.fragment  = fragment;
		this.context   = fragment.getActivity();
		this.inflater  = LayoutInflater.from(context);

		// A fresh random UUID, so each adapter instance reports its own id from getAdapterId.
		this.adapterId = UUID.randomUUID().toString();
		
		this.sessions  = new ArrayList<>();

		this.listType = listType;
		
		Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-Heavy.ttf");
		Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-LightItalic.ttf");

		regularFont = Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-Regular.ttf");
		italicFont = Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-Italic.ttf");

		downloadTextColor   = context.getResources().getColor(R.color.session_download_text_color);
		uploadTextColor     = context.getResources().getColor(R.color.session_upload_text_color);
		uploadedTextColor   = context.getResources().getColor(R.color.session_uploaded_text_color);
		
		primaryColors = new ColorScheme();
		secondaryColors = new ColorScheme();
		
		// Each color below follows the same pattern: take the resource default, then override it
		// when the palette entry under AppMyStuffColorConfig is non-empty. Color.parseColor throws
		// IllegalArgumentException on text it cannot parse, so a non-empty palette value must be
		// in a format it accepts.
		ColorPalette colorPalettes = EQLApplication.getInstance().getDomainCache();
		
		// With customBackground true, the bind methods paint a plain color plus a pressed-state
		// drawable instead of using backgroundResId.
		primaryColors.customBackground = true;
		primaryColors.backgroundColor = context.getResources().getColor(R.color.session_list_v5_main_bg_color);
		String value = colorPalettes.getColor("AppMyStuffColorConfig", "mainBgColor");
		if (!value.equals("")) {
			primaryColors.backgroundColor = Color.parseColor(value);
		}
		
		secondaryColors.customBackground = true;
		secondaryColors.backgroundColor = context.getResources().getColor(R.color.session_list_v5_main_bg_color);
		value = colorPalettes.getColor("AppMyStuffColorConfig", "mainBgColor");
		if (!value.equals("")) {
			secondaryColors.backgroundColor = Color.parseColor(value);
		}
		
		primaryColors.classTextColor = context.getResources().getColor(R.color.session_list_v5_class_text_color);
		secondaryColors.classTextColor = context.getResources().getColor(R.color.session_list_v5_class_text_color);
		value = colorPalettes.getColor("AppMyStuffColorConfig", "classTextColor");
		if (!value.equals("")) {
			primaryColors.classTextColor = Color.parseColor(value);
			secondaryColors.classTextColor = Color.parseColor(value);
		}
		
		primaryColors.createTimeColor = context.getResources().getColor(R.color.session_list_v5_create_time_text_color);
		secondaryColors.createTimeColor = context.getResources().getColor(R.color.session_list_v5_create_time_text_color);
		value = colorPalettes.getColor("AppMyStuffColorConfig", "createTimeTextColor");
		if (!value.equals("")) {
			primaryColors.createTimeColor = Color.parseColor(value);
			secondaryColors.createTimeColor = Color.parseColor(value);
		}

		primaryColors.sessionTypeColor = context.getResources().getColor(R.color.session_list_v5_session_type_text_color);
		secondaryColors.sessionTypeColor = context.getResources().getColor(R.color.session_list_v5_session_type_text_color);
		value = colorPalettes.getColor("AppMyStuffColorConfig", "sessionTypeTextColor");
		if (!value.equals("")) {
			primaryColors.sessionTypeColor = Color.parseColor(value);
			secondaryColors.sessionTypeColor = Color.parseColor(value);
		}

		primaryColors.separatorColor = context.getResources().getColor(R.color.session_list_v5_separator_line_color);
		secondaryColors.separatorColor = context.getResources().getColor(R.color.session_list_v5_separator_line_color);
		value = colorPalettes.getColor("AppMyStuffColorConfig", "separatorLineColor");
		if (!value.equals("")) {
			primaryColors.separatorColor = Color.parseColor(value);
			secondaryColors.separatorColor = Color.parseColor(value);
		}

		primaryColors.sessionTextColor = context.getResources().getColor(R.color.session_list_v5_session_text_color);
		secondaryColors.sessionTextColor = context.getResources().getColor(R.color.session_list_v5_session_text_color);
		value = colorPalettes.getColor("AppMyStuffColorConfig", "sessionTextColor");
		if (!value.equals("")) {
			primaryColors.sessionTextColor = Color.parseColor(value);
			secondaryColors.sessionTextColor = Color.parseColor(value);
		}

		// secondaryTextColor reads the same resource and palette key as sessionTextColor. The bind
		// methods use it for the title text and as the tint of the pressed state.
		primaryColors.secondaryTextColor = context.getResources().getColor(R.color.session_list_v5_session_text_color);
		secondaryColors.secondaryTextColor = context.getResources().getColor(R.color.session_list_v5_session_text_color);
		value = colorPalettes.getColor("AppMyStuffColorConfig", "sessionTextColor");
		if (!value.equals("")) {
			primaryColors.secondaryTextColor = Color.parseColor(value);
			secondaryColors.secondaryTextColor = Color.parseColor(value);
		}
		
		primaryColors.progressTextColor = context.getResources().getColor(R.color.session_list_v5_progress_text_color);
		secondaryColors.progressTextColor = context.getResources().getColor(R.color.session_list_v5_progress_text_color);
		value = colorPalettes.getColor("AppMyStuffColorConfig", "percentageTextColor");
		if (!value.equals("")) {
			primaryColors.progressTextColor = Color.parseColor(value);
			secondaryColors.progressTextColor = Color.parseColor(value);
		}
		
		// Session types 1 and 4 get the primary scheme; every other type gets the secondary one.
		highlightTypes = new ArrayList<>();
		highlightTypes.add(1);
		highlightTypes.add(4);

		// Building from empty inputs leaves groupsByKey, sessionItems and classGroups non-null, so
		// getItemCount, clearAll and getItem work before the first real data arrives.
		setSessions(new ArrayList<>(), new HashMap<>(), new ArrayList<>(), new ArrayList<>());
	}

	/**
	 * Rebuilds the working collections from the caller's data but does not notify the
	 * RecyclerView, so callers decide when to refresh. groups and session_items are copied into
	 * new containers, so later changes to the caller's map or list do not change the rows. The
	 * SessionItem and Session2 objects inside are shared, not copied.
	 */
	private void updateData(Map<Integer, SessionGroup> groups, List<SessionItem> session_items, List<LikedObject> likedObjects) {

		groupsByKey = new HashMap<>();
		groupsByKey.putAll(groups);

		sessionItems = new ArrayList<>();
		sessionItems.addAll(session_items);

		// prepare class list
		classGroups = new ArrayList<>();
		// For class lists the items are folded into one Course per distinct group subtitle, in
		// order of first appearance. Example: items with subtitles A, B, A give two courses, A
		// holding two units and B holding one.
		if (listType == 12) {
			if (session_items != null) {
				HashMap<String, Course> position_map = new HashMap<>();
				for (SessionItem session_item : session_items) {
					String group_key = session_item.getSession().getGroupSubtitle();
					Course course;
					// position_map is keyed by subtitle, so a later item with a subtitle already
					// seen only appends its session to that course's units.
					if (position_map.containsKey(group_key)) {
						course = position_map.get(group_key);
					} else {
						course = new Course(session_item.getSession().getGroupSubtitle(), session_item.getSession().getGroupId(), session_item.getSession().getGroupName(), session_item.getSession().isClassType());
						// The group member count is stored as the skipped count, which
						// bindClassHolder shows as the student count. A LikedObject matched on the
						// course title supplies the pending count, shown as the like count, and
						// the loaded flag, which picks the like icon.
						course.setSkippedCount(session_item.getSession().getGroupMemberCount());
						LikedObject objectColors = findMatchingColors(course.getTitle(), likedObjects);
						
						if (objectColors != null) {
							course.setPendingCount(objectColors.getCount());
							course.setLoaded(objectColors.isLike());
						} else {
							// With no matching liked object, the course starts with zero likes and
							// the unliked state.
							course.setPendingCount(0);
							course.setLoaded(false);
						}
							
						classGroups.add(course);
						position_map.put(group_key, course);
					}
					course.getUnits().add(session_item.getSession());
					
				}
			}
			// Colors are assigned only after every course exists, because the color list is
			// requested with the final course count.
			assignRandomOrder();
		} else {
			// Non-class lists color each session row directly.
			assignRandomColors(sessionItems);
		}
	}

	/**
	 * Shared by the lecture row's background and join handlers. When the role may view percentages
	 * and the session is not yet locked, the view is logged and the session locked, so a repeated
	 * tap does not log it again. If the session was editable before locking, the whole list is
	 * rebound and the fragment is told. The click is then forwarded whenever the fragment is a
	 * SessionListNewFragment.
	 */
	private void onSessionClick(int position) {
		if (this.fragment instanceof SessionListNewFragment) {
			Session2 session = sessionItems.get(position).getSession();
			if (RolePermissions.canAccess("viewSessionPercentage")) {
				if (!session.isLocked()) {
					boolean editRemains = session.isEditable();
					AppUtils.logSessionView(session.getId2(), context);
					// Locking comes before the refresh so that the rebind already sees the new
					// state.
					session.setLocked(true);
					if (editRemains) {
						SessionListAdapter.this.notifyDataSetChanged();
						((SessionListNewFragment) this.fragment).onAdapterRefreshed(SessionListAdapter.this);
					}
				}
			}

			((SessionListNewFragment) this.fragment).onSessionClick(SessionListAdapter.this, position);
		}
	}

	/**
	 * Builds a background that shows origColor at rest, and alphaColor at half its alpha when
	 * focused, pressed or selected. Example: alphaColor 0xFF336699 has alpha 255, which integer
	 * division halves to 127, giving 0x7F336699.
	 */
	public StateListDrawable createStateDrawable(int origColor, int alphaColor) {
		int pressedColor = Color.argb(Color.alpha(alphaColor)/2, Color.red(alphaColor), Color.green(alphaColor), Color.blue(alphaColor));
		
	    StateListDrawable states = new StateListDrawable();
	    states.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(pressedColor));
	    states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
	    states.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(pressedColor));
	    // StateListDrawable uses the first entry whose states match, and an empty state set
	    // matches everything. This default must therefore be added last, or it would mask the
	    // pressed entries.
	    states.addState(new int[] { }, new ColorDrawable(origColor));
	    
	    return states;
	}

	/**
	 * Returns the first liked object whose id equals objectId, ignoring case. Returns null when
	 * objectId is null or empty, when the list is null, or when nothing matches.
	 */
	LikedObject findMatchingColors(String objectId, List<LikedObject> likedObjects) {
		LikedObject likedObject = null;

		if (!TextUtils.isEmpty(objectId) && likedObjects != null) {
			for (LikedObject item : likedObjects) {
				if (objectId.equalsIgnoreCase(item.getObjectId())) {
					likedObject = item;
					break;
				}
			}
		}

		return likedObject;
	}

	/**
	 * Returns a Course for class lists and a SessionItem otherwise, so callers must cast according
	 * to the list type.
	 */
	public Object getItem(int position) {
		Object item;
		if (listType == 12) {
			item = classGroups.get(position);
		} else {
			item = sessionItems.get(position);
		}
		
		return item;
	}

	/**
	 * Empties the row sources and refreshes. The sessions list searched by the status methods is
	 * left as it is.
	 */
	public void clearAll() {
		sessionItems.clear();
		groupsByKey.clear();
		classGroups.clear();
		
		notifyDataSetChanged();
	}

	/**
	 * Stores the width before rebuilding, then rebinds every row, since updateData does not
	 * notify.
	 */
	public void setLayoutAndData(int listWidth, Map<Integer, SessionGroup> groups, List<SessionItem> items, List<LikedObject> likeObjects) {
		setListWidth(listWidth);
		this.updateData(groups, items, likeObjects);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Extra views of a lecture row, looked up once per inflated row by LectureViewHolder.
	 */
	public static class LectureViews {
		TextView titleView;
		View     meetingTimeLayout;
		TextView meetingTimeTitle;
		TextView meetingTime;
		View     calendarLayout;
		Button   calendarButton;
		View     joinLayout;
		Button   joinButton;
		View     colorView;
	}

	/**
	 * Holder for list type 11. It adds the meeting time, calendar and join views to the shared
	 * base views.
	 */
	class LectureViewHolder extends BaseSessionViewHolder {

		LectureViews lectureViews;

		public LectureViewHolder(View view) {
			super(view);

			lectureViews = new LectureViews();
			lectureViews.titleView = view.findViewById(R.id.recurringTitle);
			lectureViews.meetingTime = view.findViewById(R.id.meetingTime);
			lectureViews.meetingTimeTitle = view.findViewById(R.id.meetingTimeTitle);
			lectureViews.meetingTimeLayout = view.findViewById(R.id.meetingTimeLayout);
			lectureViews.calendarButton = view.findViewById(R.id.sessionCalendarBtn);
			lectureViews.joinButton = view.findViewById(R.id.sessionJoinBtn);
			lectureViews.calendarLayout = view.findViewById(R.id.sessionCalendarBtnLayout);
			lectureViews.joinLayout = view.findViewById(R.id.sessionJoinBtnLayout);
			lectureViews.colorView = view.findViewById(R.id.randomColor);
		}
	}

	public static class SessionViews {
		View     certifiedIcon;
		View     progressBar;
		TextView processText;
		View     processLayout;
		View     statusView;
		Button   resultButton;
		View     resultLayout;
		Button   downloadButton;
		Button   uploadButton;
		View     downloadLayout;
		View     uploadLayout;
		ImageView warningIcon;
		View     colorView;
	}

	/**
	 * Holder for session rows, used for every list type other than 11 and 12.
	 */
	class SessionViewHolder extends BaseSessionViewHolder {

		SessionViews sessionViews;

		public SessionViewHolder(View view) {
			super(view);

			sessionViews = new SessionViews();
			sessionViews.certifiedIcon = view.findViewById(R.id.certifiedIcon);
			sessionViews.progressBar = view.findViewById(R.id.sessionProgressBar);
			sessionViews.processText = view.findViewById(R.id.sessionProcess);
			sessionViews.processLayout = view.findViewById(R.id.sessionProcessLayout);
			sessionViews.statusView = view.findViewById(R.id.sessionStatusNew);
			sessionViews.resultButton = view.findViewById(R.id.sessionResultBtn);
			sessionViews.resultLayout = view.findViewById(R.id.sessionResultBtnLayout);
			sessionViews.downloadButton = view.findViewById(R.id.sessionDownloadBtn);
			sessionViews.uploadButton = view.findViewById(R.id.sessionUploadBtn);
			sessionViews.downloadLayout = view.findViewById(R.id.sessionDownloadBtnLayout);
			sessionViews.uploadLayout = view.findViewById(R.id.sessionUploadBtnLayout);
			sessionViews.warningIcon = view.findViewById(R.id.downloadWarning);
			sessionViews.colorView = view.findViewById(R.id.myStuffRandomColor);
		}
	}
	
	/**
	 * Views common to lecture and session rows. Every id here must exist in both row layouts,
	 * because the bind code calls methods on each view found.
	 */
	class BaseSessionViewHolder extends RowViewHolder {

		public TextView titleText;
		public View     classLayout;
		public TextView classTitle;
		public TextView typeText;
		public TextView timeText;

		public View  background;
		public View  infoBackground;
		public View  background1;
		public View  background2;
		public View  buttonLayout;
		public View  paddingLayout;

		public View  otherPaddingView;

		public View  separator;
		
		public BaseSessionViewHolder(View view) {
			super(view);
			
			titleText = view.findViewById(R.id.sessionTitle);
			classLayout = view.findViewById(R.id.classLayout);
			classTitle = view.findViewById(R.id.classTitle);
			typeText = view.findViewById(R.id.sessionType);
			timeText = view.findViewById(R.id.sessionTime);
			background = view.findViewById(R.id.sessionBg);
			infoBackground = view.findViewById(R.id.sessionInfoBg);
			background1 = view.findViewById(R.id.sessionBg1);
			background2 = view.findViewById(R.id.sessionBg2);
			buttonLayout = view.findViewById(R.id.sessionBtnLayout);
			
			paddingLayout = view.findViewById(R.id.sessionPaddingLayout);
			
			otherPaddingView = view.findViewById(R.id.otherPaddingView);
			
			separator = view.findViewById(R.id.separatorLine);
		}
	}
	
	/**
	 * Holder for the class cards of list type 12.
	 */
	class ClassViewHolder extends RowViewHolder {

		public ImageView topImage;
		public TextView className;
		public TextView userName;
		public TextView lessonCount;
		public TextView messageCount;
		public TextView reportCount;
		public View    lessonLayout;
		public View    messageLayout;
		public View    reportLayout;
		public TextView lessonText;
		public TextView studentCount;
		public TextView likeCount;
		public View    likeLayout;
		public ImageView likeStatus;
		
		public ClassViewHolder(View view) {
			super(view);
			
			topImage = view.findViewById(R.id.topImg);
			ImageView sessionsImage = view.findViewById(R.id.lessonsImg);
			ImageView messageImage = view.findViewById(R.id.messageImg);
			ImageView reportsImage = view.findViewById(R.id.reportsImg);
			className = view.findViewById(R.id.className);
			userName = view.findViewById(R.id.userName);
			lessonCount = view.findViewById(R.id.lessonCount);
			messageCount = view.findViewById(R.id.messageCount);
			reportCount = view.findViewById(R.id.reportCount);
			lessonLayout = view.findViewById(R.id.lessonLayout);
			messageLayout = view.findViewById(R.id.messageLayout);
			reportLayout = view.findViewById(R.id.reportLayout);
			lessonText = view.findViewById(R.id.lessonText);
			studentCount = view.findViewById(R.id.studentCount);
			likeCount = view.findViewById(R.id.likeCount);
			likeLayout = view.findViewById(R.id.likeLayout);
			likeStatus = view.findViewById(R.id.likeStatus);
		}
	}

	class RowViewHolder extends RecyclerView.ViewHolder {
		public RowViewHolder(View view) {
			super(view);
		}
	}
	
	/**
	 * One row of a session list. type picks the color scheme, the results key, and whether
	 * progress and offline controls apply. visible chooses between the two row backgrounds and
	 * decides whether the row reacts to taps. showGroupName shows the group title above the row.
	 */
	public static class SessionItem {

		int type;
		Session2 session;
		boolean visible = true;
		boolean showGroupName = false;
	    
	    public SessionItem(int type, int color, Session2 session) {
	    	this.type = type;
	    	this.session = session;
	    	this.visible = true;
		}
	    
	    public Session2 getSession() { return session; }
	    public int getType() { return type; }
		public void setType(int type) {}
		public void setVisible(boolean visible) { this.visible = visible; }
	    public boolean isVisible() { return visible; }
	    public void setShowGroupName(boolean showGroupName) { this.showGroupName = showGroupName; }
	    public boolean getShowGroupName() { return showGroupName; }
	}
	
	/**
	 * Holds the rows of one group. The adapter only copies these groups into groupsByKey and
	 * clears them.
	 */
	public static class SessionGroup {
	    List<SessionItem> sessions = new ArrayList<>(); 

	    public SessionGroup(int startYear, String semester) {
		}

		public List<SessionItem> getSessions() {
			return sessions;
		}

		public void addSession(SessionItem sessionItem) {
			sessions.add(sessionItem);
		}
	}

	/**
	 * Colors for one row style. When customBackground is false, binding uses backgroundResId as a
	 * resource in place of backgroundColor.
	 */
	private static class ColorScheme {
		int backgroundColor;
		int classTextColor;
		int createTimeColor;
		int sessionTypeColor;
		int separatorColor;
		int sessionTextColor;
		int secondaryTextColor;
		int progressTextColor;
		boolean customBackground = false;
		int backgroundResId = -1;
	}
	
	/**
	 * Gives each row a color, stored in its Session2 through setSessionNumber and read back by the
	 * bind methods for the color strip. getColors must return at least as many entries as there
	 * are items, since each index i is read. Null entries are skipped but still use up a color.
	 */
	void assignRandomColors(List<SessionItem> items) {
		if (items != null) {
			List<Integer> colors = RandomColors.getColors(items.size());
			for (int i = 0; i < items.size(); i++) {
				SessionItem session_item = items.get(i);
				if (session_item != null) {
					session_item.session.setSessionNumber(colors.get(i));
				}
			}
		}
	}
	
	/**
	 * Replaces the contents of sessions in place, so a list obtained from getSessions sees the new
	 * data, then rebuilds the rows. It does not notify the RecyclerView; callers must refresh, as
	 * setLayoutAndData does.
	 */
	public void setSessions(List<Session2> new_sessions, Map<Integer, SessionGroup> groups, List<SessionItem> session_items, List<LikedObject> likedObjects) {

        sessions.clear();
        sessions.addAll(new_sessions);

        updateData(groups, session_items, likedObjects);
	}
	
	public void setOfflineEnabled(boolean enabled) {
		this.offlineEnabled = enabled;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller affect the searches in
	 * markSessionDownloaded and updateSessionStatus.
	 */
	public List<Session2> getSessions() {
		return this.sessions;
	}
	
	public void setSelectedPosition(int pos) {
	    this.selectedPosition = pos;
	}

	public void setShowUncategorized(boolean showUncategorized) {
		this.showUncategorized = showUncategorized;
	}
	
	/**
	 * Checks whether the selected position appears among the highlight types: positions 1 and 4
	 * pick the primary scheme, and any other value, including -1, picks the secondary one. With
	 * the colors set in the constructor, both choices give the same background.
	 */
	public int getSelectedBgColor() {
		ColorScheme selectedColors;
		if (highlightTypes.contains(selectedPosition)) {
			selectedColors = primaryColors;
		} else {
			selectedColors = secondaryColors;
		}
		
		return selectedColors.backgroundColor;
	}

	public void setListWidth(int listWidth) {
		this.listWidth = listWidth;
	}
	
	public int getSelectedPosition() {
		return this.selectedPosition;
	}
	
	public String getAdapterId() {
		return adapterId;
	}

	public int getListWidth() {
		return listWidth;
	}

	/**
	 * Gives each course a color through setPosition, which bindClassHolder paints on the top
	 * image. Each course's unit sessions get their own colors from a separate list sized to that
	 * course's units. Like assignRandomColors, this relies on getColors returning at least the
	 * requested count.
	 */
	void assignRandomOrder() {
		List<Integer> random_list = RandomColors.getColors(classGroups.size());
		for (int i = 0; i < classGroups.size(); i++) {
			Course course = classGroups.get(i);
			course.setPosition(random_list.get(i));

			List<Session2> units = course.getUnits();
			if (units != null) {
				List<Integer> random_list_v2 = RandomColors.getColors(units.size());
				for (int j = 0; j < units.size(); j++) {
					units.get(j).setSessionNumber(random_list_v2.get(j));
				}
			}
		}
	}

	/**
	 * Counts courses for class lists and session rows otherwise. Hidden rows still count, since
	 * visibility only changes how a row looks.
	 */
	@Override
	public int getItemCount() {
		int size = 0;
		if (listType == 12) {
			size = classGroups.size();
		} else {
			size = sessionItems.size();
		}
		
		return size;
	}

	/**
	 * The id is the position, so an id follows the slot rather than the item when rows move.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * viewType is not consulted. listType alone picks the layout, so all rows of one adapter share
	 * one holder class.
	 */
	@Override
	public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RowViewHolder holder = null;
		if (listType == 12) {
			View view = inflater.inflate(R.layout.item_list_class_session_v5, parent, false);
			holder = new ClassViewHolder(view);
		} else if (listType == 11) {
			View view = inflater.inflate(R.layout.item_list_session_new_lecture_v5, parent, false);
			holder = new LectureViewHolder(view);
		} else {
			View view = inflater.inflate(R.layout.item_list_session_v5, parent, false);
			holder = new SessionViewHolder(view);
		}

		return holder;
	}

	/**
	 * These casts match onCreateViewHolder because both branch on the same listType.
	 */
	@Override
	public void onBindViewHolder(RowViewHolder viewHolder, int position) {
		if (listType == 12) {
			ClassViewHolder holder = (ClassViewHolder) viewHolder;
			bindClassHolder(holder, position);
		} else if (listType == 11) {
			LectureViewHolder holder = (LectureViewHolder) viewHolder;
			bindLectureHolder(holder, position);
		} else {
			SessionViewHolder holder = (SessionViewHolder) viewHolder;
			bindSessionHolder(holder, position);
		}
	}

	/**
	 * Binds a lecture row. Holders are recycled, so every view state and listener set in one
	 * branch is reset or cleared in the other. A position outside sessionItems leaves the holder
	 * untouched.
	 */
	void bindLectureHolder(LectureViewHolder holder, final int position) {
		if (position >= 0 && position < sessionItems.size()) {
			final SessionItem sessionItem = sessionItems.get(position);

			// The color given by assignRandomColors fills the row's color strip.
			holder.lectureViews.colorView.setBackgroundColor(sessionItem.getSession().getSessionNumber());

			int sessionType = sessionItem.getType();
			ColorScheme schemeColors;
			if (highlightTypes.contains(sessionType)) {
				schemeColors = primaryColors;
			} else {
				schemeColors = secondaryColors;
			}

			// With customBackground, the info area gets a state drawable whose pressed color is
			// the title text color at half alpha.
			if (!schemeColors.customBackground) {
				holder.background.setBackgroundResource(schemeColors.backgroundResId);
				holder.infoBackground.setBackgroundResource(schemeColors.backgroundResId);
			} else {
				holder.background.setBackgroundColor(schemeColors.backgroundColor);
				holder.infoBackground.setBackground(createStateDrawable(schemeColors.backgroundColor, schemeColors.secondaryTextColor));
			}

			String classGroup = sessionItem.getSession().getGroupCode();
			// In lecture lists a non-empty group code is always shown. Otherwise the group title
			// shows only when the item asks for it, with the uncategorized label standing in for
			// an empty code.
			if (listType == 11) {
				if (TextUtils.isEmpty(classGroup)) {
					holder.classTitle.setText("");
					holder.classTitle.setVisibility(View.GONE);
					holder.classLayout.setVisibility(View.GONE);
				} else {
					holder.classTitle.setText(classGroup);
					holder.classTitle.setVisibility(View.VISIBLE);
					holder.classLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (sessionItem.getShowGroupName()) {
					holder.classTitle.setText(TextUtils.isEmpty(classGroup) ? context.getString(R.string.uncategorized_group) : classGroup);
					holder.classTitle.setVisibility(View.VISIBLE);
					holder.classLayout.setVisibility(View.VISIBLE);
				} else {
					holder.classTitle.setText("");
					holder.classTitle.setVisibility(View.GONE);
					holder.classLayout.setVisibility(View.GONE);
				}
			}

			holder.lectureViews.meetingTime.setTextColor(schemeColors.progressTextColor);
			holder.lectureViews.meetingTimeTitle.setTextColor(schemeColors.progressTextColor);
			holder.lectureViews.titleView.setTextColor(schemeColors.progressTextColor);

			holder.titleText.setText(sessionItem.getSession().getTitle());
			holder.timeText.setText(sessionItem.getSession().getDateAddedText());

			// An empty type label clears the text instead of formatting the template with nothing.
			String sessionTypeTxt = sessionItem.getSession().getTypeLabel(context);
			if (TextUtils.isEmpty(sessionTypeTxt)) {
				holder.typeText.setText("");
			} else {
				holder.typeText.setText(String.format(context.getResources().getString(R.string.session_list_v5_item_text_session_type), sessionTypeTxt));
			}

			holder.classTitle.setTextColor(schemeColors.classTextColor);
			holder.titleText.setTextColor(schemeColors.secondaryTextColor);
			holder.timeText.setTextColor(schemeColors.createTimeColor);
			holder.typeText.setTextColor(schemeColors.sessionTypeColor);
			holder.separator.setBackgroundColor(schemeColors.separatorColor);
			// The separator is colored but hidden on every row.
			holder.separator.setVisibility(View.GONE);

			holder.classTitle.setTypeface(regularFont);
			holder.titleText.setTypeface(regularFont);
			holder.timeText.setTypeface(regularFont);
			holder.typeText.setTypeface(regularFont);

			holder.lectureViews.titleView.setTypeface(regularFont);
			holder.lectureViews.meetingTime.setTypeface(regularFont);
			holder.lectureViews.meetingTimeTitle.setTypeface(regularFont);
			holder.lectureViews.calendarButton.setTypeface(italicFont);
			holder.lectureViews.joinButton.setTypeface(italicFont);

			boolean isLive = sessionItem.getSession().isOnlineType(context);
			boolean hasStartTime = sessionItem.getSession().hasStartSchedule();
			sessionItem.getSession().isStartValid();

			// All four calendar and join views are reset to visible before the branches below hide
			// the ones that do not apply.
			holder.lectureViews.calendarButton.setVisibility(View.VISIBLE);
			holder.lectureViews.calendarLayout.setVisibility(View.VISIBLE);
			holder.lectureViews.joinButton.setVisibility(View.VISIBLE);
			holder.lectureViews.joinLayout.setVisibility(View.VISIBLE);

			// Live sessions show the start type and the meeting time, falling back to the
			// to-be-announced text when there is no start schedule. Other sessions hide these
			// views and show the extra padding instead.
			if (isLive) {
				holder.lectureViews.titleView.setVisibility(View.VISIBLE);
				holder.lectureViews.meetingTimeLayout.setVisibility(View.VISIBLE);
				holder.otherPaddingView.setVisibility(View.GONE);

				holder.lectureViews.titleView.setText(sessionItem.getSession().getStartTypeLabel(context));

				holder.lectureViews.meetingTimeTitle.setText(context.getResources().getString(R.string.session_list_v5_item_text_meeting_time));
				holder.lectureViews.meetingTime.setText(hasStartTime ? sessionItem.getSession().getMeetingTimeText(context) : context.getResources().getString(R.string.session_list_v5_item_text_to_be_announced));
			} else {
				holder.lectureViews.titleView.setVisibility(View.GONE);
				holder.lectureViews.meetingTimeLayout.setVisibility(View.GONE);
				holder.otherPaddingView.setVisibility(View.VISIBLE);

				holder.lectureViews.titleView.setText("");
				holder.lectureViews.meetingTimeTitle.setText("");
				holder.lectureViews.meetingTime.setText("");
			}

			// Join starts disabled and is enabled only for an active session. When the session is
			// live, scheduled and not in hotspot mode: an active session shows only join, enabled;
			// a hidden one shows join still disabled; any other shows the calendar with join
			// hidden. Every remaining case hides both controls and removes their listeners.
			holder.lectureViews.joinButton.setEnabled(false);
			if (isLive && hasStartTime && !EQLApplication.getInstance().isHotspotEnabled()) {
				if (sessionItem.getSession().isActive()) {
					// hide calendar button and only show join
					holder.lectureViews.calendarLayout.setVisibility(View.GONE);
					holder.lectureViews.calendarButton.setVisibility(View.GONE);

					holder.lectureViews.joinButton.setVisibility(View.VISIBLE);
					holder.lectureViews.joinButton.setEnabled(true);
				} else if (sessionItem.getSession().isHidden()) {
					// hide calendar button and show join, still disabled
					holder.lectureViews.calendarLayout.setVisibility(View.GONE);
					holder.lectureViews.calendarButton.setVisibility(View.GONE);

					holder.lectureViews.joinButton.setVisibility(View.VISIBLE);
				} else {
					// show calendar button and hide join
					holder.lectureViews.calendarButton.setVisibility(View.VISIBLE);

					holder.lectureViews.joinLayout.setVisibility(View.GONE);
					holder.lectureViews.joinButton.setVisibility(View.GONE);
				}
				// These listeners capture the position of this bind; the next bind replaces them.
				holder.lectureViews.calendarButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
							((SessionListNewFragment) SessionListAdapter.this.fragment).addToCalendar(SessionListAdapter.this, position);
						}
					}
				});

				holder.lectureViews.calendarLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
							((SessionListNewFragment) SessionListAdapter.this.fragment).addToCalendar(SessionListAdapter.this, position);
						}
					}
				});

				holder.lectureViews.joinButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's online type is checked again at tap time before the click is
						// forwarded.
						Session2 session2 = sessionItems.get(position).getSession();
						if (session2.isOnlineType(context)) {
							onSessionClick(position);
						}
					}
				});

				holder.lectureViews.joinLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Session2 session2 = sessionItems.get(position).getSession();
						if (session2.isOnlineType(context)) {
							onSessionClick(position);
						}
					}
				});
			} else {
				holder.lectureViews.calendarLayout.setVisibility(View.GONE);
				holder.lectureViews.calendarButton.setVisibility(View.GONE);

				holder.lectureViews.joinLayout.setVisibility(View.GONE);
				holder.lectureViews.joinButton.setVisibility(View.GONE);

				holder.lectureViews.calendarLayout.setOnClickListener(null);
				holder.lectureViews.calendarButton.setOnClickListener(null);
				holder.lectureViews.joinLayout.setOnClickListener(null);
				holder.lectureViews.joinButton.setOnClickListener(null);
			}

			// Visible rows show background1 and react to taps, but a tap or long press acts only
			// on an unlocked session. Hidden rows show background2 and drop both listeners, so a
			// recycled holder does not keep handlers from an earlier row.
			if (sessionItem.isVisible()) {
				holder.background1.setVisibility(View.VISIBLE);
				holder.background2.setVisibility(View.GONE);

				holder.background.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Session2 session2 = sessionItems.get(position).getSession();
						if (!session2.isLocked()) {
							onSessionClick(position);
						}
					}
				});
				holder.background.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
							Session2 session2 = sessionItems.get(position).getSession();
							if (!session2.isLocked()) {
								((SessionListNewFragment) SessionListAdapter.this.fragment).showOperationPopup(SessionListAdapter.this, position);
							}
						}
						// Returning true marks the long press as handled, so no click follows it.
						return true;
					}
				});
			} else {
				holder.background2.setVisibility(View.VISIBLE);
				holder.background1.setVisibility(View.GONE);

				holder.background.setOnClickListener(null);
				holder.background.setOnLongClickListener(null);
			}

			// Setting a listener makes these areas clickable, so taps on them are consumed by
			// these views rather than passing to views behind them.
			holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			holder.paddingLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * Binds a session row for list types other than 11 and 12. Like the lecture binder, it resets
	 * every visibility and listener it may change, because holders are reused, and it ignores
	 * positions outside sessionItems.
	 */
	void bindSessionHolder(SessionViewHolder holder, final int position) {
	    if (position >= 0 && position < sessionItems.size()) {
			final SessionItem sessionItem = sessionItems.get(position);
			
			holder.sessionViews.colorView.setBackgroundColor(sessionItem.getSession().getSessionNumber());
	    
			int sessionTypeInt = sessionItem.getType();
			ColorScheme schemeColors;
			if (highlightTypes.contains(sessionTypeInt)) {
				schemeColors = primaryColors;
			} else {
				schemeColors = secondaryColors;
			}
			
			if (!schemeColors.customBackground) {
				holder.background.setBackgroundResource(schemeColors.backgroundResId);
				holder.infoBackground.setBackgroundResource(schemeColors.backgroundResId);
			} else {
				holder.background.setBackgroundColor(schemeColors.backgroundColor);
				holder.infoBackground.setBackground(createStateDrawable(schemeColors.backgroundColor, schemeColors.secondaryTextColor));
			}
			
			String classGroup = sessionItem.getSession().getGroupCode();
			// Certificate-mode sessions show the group title whenever the item asks for it. Other
			// sessions also need showUncategorized. An empty group code is shown as the
			// uncategorized label.
			if (sessionItem.getSession().isCertificateMode()) {
				if (sessionItem.getShowGroupName()) {
					holder.classTitle.setText(TextUtils.isEmpty(classGroup) ? context.getString(R.string.uncategorized_group) : classGroup);
					holder.classTitle.setVisibility(View.VISIBLE);
					holder.classLayout.setVisibility(View.VISIBLE);
				} else {
					holder.classTitle.setText("");
					holder.classTitle.setVisibility(View.GONE);
					holder.classLayout.setVisibility(View.GONE);
				}
			} else {
				if (showUncategorized) {
					if (sessionItem.getShowGroupName()) {
						holder.classTitle.setText(TextUtils.isEmpty(classGroup) ? context.getString(R.string.uncategorized_group) : classGroup);
						holder.classTitle.setVisibility(View.VISIBLE);
						holder.classLayout.setVisibility(View.VISIBLE);
					} else {
						holder.classTitle.setText("");
						holder.classTitle.setVisibility(View.GONE);
						holder.classLayout.setVisibility(View.GONE);
					}
				} else {
					holder.classTitle.setText("");
					holder.classTitle.setVisibility(View.GONE);
					holder.classLayout.setVisibility(View.GONE);
				}
			}
			
			holder.sessionViews.processText.setTextColor(schemeColors.progressTextColor);

			holder.titleText.setText(sessionItem.getSession().getTitle());
			holder.timeText.setText(sessionItem.getSession().getDateAddedText());
			
			String sessionTypeTxt = sessionItem.getSession().getTypeLabel(context);
			if (TextUtils.isEmpty(sessionTypeTxt)) {
				holder.typeText.setText("");
			} else {
				holder.typeText.setText(String.format(context.getResources().getString(R.string.session_list_v5_item_text_session_type), sessionTypeTxt));
			}
			
			holder.classTitle.setTextColor(schemeColors.classTextColor);
			holder.titleText.setTextColor(schemeColors.secondaryTextColor);
			holder.timeText.setTextColor(schemeColors.createTimeColor);
			holder.typeText.setTextColor(schemeColors.sessionTypeColor);
			holder.separator.setBackgroundColor(schemeColors.separatorColor);
			holder.separator.setVisibility(View.GONE);

			// The text comes from computePercentage while the bar comes from getPercent; the two
			// values are read separately.
			holder.sessionViews.processText.setText(String.format(context.getResources().getString(R.string.session_list_v5_item_text_done), sessionItem.getSession().computePercentage()));
			int progress = sessionItem.getSession().getPercent();
			// Bar color by percent: below 30 is red, 30 to 69 is yellow, and 70 or more is green.
			if (progress < 30) {
				holder.sessionViews.progressBar.setBackground(context.getResources().getDrawable(R.drawable.session_progress_bar_red));
			} else if (progress < 70) {
				holder.sessionViews.progressBar.setBackground(context.getResources().getDrawable(R.drawable.session_progress_bar_yellow));
			} else {
				holder.sessionViews.progressBar.setBackground(context.getResources().getDrawable(R.drawable.session_progress_bar_green));
			}
			Drawable drawable = holder.sessionViews.progressBar.getBackground();
			if (drawable != null && drawable instanceof LayerDrawable) {
				LayerDrawable layerDrawable = (LayerDrawable) drawable;
				// Each progress drawable must be a LayerDrawable whose progress layer is a
				// ClipDrawable, or this cast throws. ClipDrawable levels run from 0 to 10000, so
				// the percent is scaled by 100 and clamped. Example: 45 gives level 4500 on the
				// yellow bar, 150 gives 15000 cut to 10000, and a negative percent becomes 0.
				ClipDrawable clipDrawable = ((ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.progress));
				if (clipDrawable != null) {
					int percent = progress * 100;
					if (percent < 0) percent = 0;
					if (percent > 10000) percent = 10000;
					clipDrawable.setLevel(percent);
				}
			}

			holder.classTitle.setTypeface(regularFont);
			holder.titleText.setTypeface(regularFont);
			holder.timeText.setTypeface(regularFont);
			holder.typeText.setTypeface(regularFont);

			holder.sessionViews.processText.setTypeface(regularFont);

			holder.sessionViews.downloadButton.setTypeface(italicFont);
			holder.sessionViews.uploadButton.setTypeface(italicFont);
			holder.sessionViews.resultButton.setTypeface(italicFont);

			if (sessionItem.getSession().getUpdatedKey() != null) {
				sessionItem.getSession().getUpdatedKey().equals("");
			}

			// The download and upload views start visible and all three button text colors are
			// reset; the branches below then hide what does not apply.
			holder.sessionViews.downloadButton.setVisibility(View.VISIBLE);
			holder.sessionViews.downloadLayout.setVisibility(View.VISIBLE);
			holder.sessionViews.uploadButton.setVisibility(View.VISIBLE);
			holder.sessionViews.uploadLayout.setVisibility(View.VISIBLE);

			holder.sessionViews.downloadButton.setTextColor(downloadTextColor);
			holder.sessionViews.uploadButton.setTextColor(downloadTextColor);
			holder.sessionViews.resultButton.setTextColor(downloadTextColor);
			
			holder.sessionViews.warningIcon.setVisibility(View.GONE);
			// The warning shows for a restricted session whose download did not succeed.
			if (sessionItem.getSession().isRestricted() && !sessionItem.getSession().isDownloadFileSuccess()) {
				holder.sessionViews.warningIcon.setVisibility(View.VISIBLE);
			}

			// Progress shows only on type 1 rows when the role may view percentages; otherwise the
			// padding view takes its place.
			if (RolePermissions.canAccess("viewSessionPercentage") && sessionTypeInt == 1) {
				holder.sessionViews.processLayout.setVisibility(View.VISIBLE);
				holder.otherPaddingView.setVisibility(View.GONE);
			} else {
				holder.sessionViews.processLayout.setVisibility(View.GONE);
				holder.otherPaddingView.setVisibility(View.VISIBLE);
			}

			// The status marker depends on the line above: it needs an editable session and a
			// visible progress area. INVISIBLE keeps its space, so the row layout does not shift.
			if (sessionItem.getSession().isEditable() && holder.sessionViews.processLayout.getVisibility() == View.VISIBLE) {
				holder.sessionViews.statusView.setVisibility(View.VISIBLE);
			} else {
				holder.sessionViews.statusView.setVisibility(View.INVISIBLE);
			}

			holder.sessionViews.certifiedIcon.setVisibility(sessionItem.getSession().isCertificateMode() ? View.VISIBLE : View.GONE);

			// Type 2 reads results as Interactive, type 1 as SelfPaced, and any other type as
			// Public.
			String resultKey;
			if (sessionItem.getType() == 2) {
				resultKey = "Interactive";
			} else if (sessionItem.getType() == 1) {
				resultKey = "SelfPaced";
			} else {
				resultKey = "Public";
			}
			
			boolean enabledResultView = sessionItem.getSession().canViewResults(resultKey);
			// The result button is hidden first and shown again only in the branch below, so a row
			// showing offline controls never shows it.
			holder.sessionViews.resultLayout.setVisibility(View.GONE);
			
			// Offline controls appear only when all of these are false: results are viewable,
			// offline is off, the role lacks sessionOffline, hotspot mode is on,
			// AppUtils.allowOffline is false, the type is not 1, or the session is in certificate
			// mode. If any one is true, both controls are hidden, their listeners are cleared, and
			// the result button may show instead.
			if (enabledResultView || !offlineEnabled || !RolePermissions.canAccess("sessionOffline") || EQLApplication.getInstance().isHotspotEnabled() ||
					!AppUtils.allowOffline || sessionTypeInt != 1 || sessionItem.getSession().isCertificateMode()) {
				
				// The result button also needs both display flags on the session to be set.
				if (enabledResultView && sessionItem.getSession().isDisplayResultButton() && sessionItem.getSession().isDisplaySessionResultButton()) {
					holder.sessionViews.resultLayout.setVisibility(View.VISIBLE);
				}
				
				holder.sessionViews.downloadLayout.setVisibility(View.GONE);
				holder.sessionViews.downloadButton.setVisibility(View.GONE);
				
				holder.sessionViews.uploadLayout.setVisibility(View.GONE);
				holder.sessionViews.uploadButton.setVisibility(View.GONE);
				
				holder.sessionViews.downloadLayout.setOnClickListener(null);
				holder.sessionViews.downloadButton.setOnClickListener(null);
				holder.sessionViews.uploadLayout.setOnClickListener(null);
				holder.sessionViews.uploadButton.setOnClickListener(null);

				holder.sessionViews.uploadLayout.setOnLongClickListener(null);
				holder.sessionViews.uploadButton.setOnLongClickListener(null);
			} else {
				// Only the layouts are toggled here; the buttons inside stay visible from the
				// reset above. A flagged session shows its upload text in the uploaded color.
				if (sessionItem.getSession().isRestricted()) {
					// an upload exists: show the upload button instead of download
					holder.sessionViews.downloadLayout.setVisibility(View.GONE);
					holder.sessionViews.uploadLayout.setVisibility(View.VISIBLE);

					boolean upload_completed = sessionItem.getSession().isFlagged();

					holder.sessionViews.uploadButton.setTextColor(upload_completed ? uploadedTextColor : uploadTextColor);
				} else {
					holder.sessionViews.downloadLayout.setVisibility(View.VISIBLE);
					holder.sessionViews.uploadLayout.setVisibility(View.GONE);
				}
				holder.sessionViews.downloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
							((SessionListNewFragment) SessionListAdapter.this.fragment).downloadSession(SessionListAdapter.this, position);
						}
					}
				});
				holder.sessionViews.downloadLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
							((SessionListNewFragment) SessionListAdapter.this.fragment).downloadSession(SessionListAdapter.this, position);
						}
					}
				});
				holder.sessionViews.uploadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
							SessionItem sessionItem = sessionItems.get(position);
							// An upload goes ahead only after a successful download; otherwise the
							// operation popup opens instead.
							if (!sessionItem.getSession().isDownloadFileSuccess()) {
								((SessionListNewFragment) SessionListAdapter.this.fragment).showOperationPopup(SessionListAdapter.this, position);
							} else {
								((SessionListNewFragment) SessionListAdapter.this.fragment).uploadSession(SessionListAdapter.this, position);
							}
						}
					}
				});
				holder.sessionViews.uploadLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
							SessionItem sessionItem = sessionItems.get(position);
							if (!sessionItem.getSession().isDownloadFileSuccess()) {
								((SessionListNewFragment) SessionListAdapter.this.fragment).showOperationPopup(SessionListAdapter.this, position);
							} else {
								((SessionListNewFragment) SessionListAdapter.this.fragment).uploadSession(SessionListAdapter.this, position);
							}
						}
					}
				});

				holder.sessionViews.uploadButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
							((SessionListNewFragment) SessionListAdapter.this.fragment).showOperationPopup(SessionListAdapter.this, position);
						}
						return true;
					}
				});
				holder.sessionViews.uploadLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
							((SessionListNewFragment) SessionListAdapter.this.fragment).showOperationPopup(SessionListAdapter.this, position);
						}
						return true;
					}
				});
			}
			
			// The result listener follows the visibility just decided, so a hidden result button
			// never keeps a handler from an earlier bind.
			if (holder.sessionViews.resultLayout.getVisibility() == View.VISIBLE) {
				holder.sessionViews.resultButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the row again at tap time and passes the session id, the current
						// user's id and the portrait flag.
						ActivityStart.StartSessionResultsActivity(context, 
								sessionItems.get(position).getSession().getId2(), 
								EQLApplication.getInstance().getUserData().getId(), 
								sessionItems.get(position).getSession().isPortrait());
					}
				});
			} else {
				holder.sessionViews.resultButton.setOnClickListener(null);
			}
			
			// Unlike lecture rows, a tap here is forwarded whether or not the session is locked;
			// locking only stops the same view being logged twice.
			if (sessionItem.isVisible()) {
				holder.background1.setVisibility(View.VISIBLE);
				holder.background2.setVisibility(View.GONE);
				
				holder.background.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
							Session2 session = sessionItems.get(position).getSession();
							if (RolePermissions.canAccess("viewSessionPercentage")) {
								if (!session.isLocked()) {
									boolean editRemains = session.isEditable();
									AppUtils.logSessionView(session.getId2(), context);
									session.setLocked(true);
									if (editRemains) {
										SessionListAdapter.this.notifyDataSetChanged();
										((SessionListNewFragment) SessionListAdapter.this.fragment).onAdapterRefreshed(SessionListAdapter.this);
									}
								}
							}

							((SessionListNewFragment) SessionListAdapter.this.fragment).onSessionClick(SessionListAdapter.this, position);
						}
					}
				});
				
				// The long-press popup is offered only when results cannot be viewed.
				if (!enabledResultView) {
					holder.background.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
								((SessionListNewFragment) SessionListAdapter.this.fragment).showOperationPopup(SessionListAdapter.this, position);
							}

							return true;
						}
					});
				} else {
					holder.background.setOnLongClickListener(null);
				}
			} else {
				holder.background2.setVisibility(View.VISIBLE);
				holder.background1.setVisibility(View.GONE);
				
				holder.background.setOnClickListener(null);
				holder.background.setOnLongClickListener(null);
			}

			holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			holder.paddingLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
	    }
	}

	/**
	 * Binds a class card from classGroups. position is not range-checked, so it must come from
	 * within getItemCount.
	 */
	void bindClassHolder(ClassViewHolder holder, final int position) {

		Course classGroup = classGroups.get(position);

		// The color from assignRandomOrder, stored as the course's position, paints the top image.
		holder.topImage.setBackgroundColor(classGroup.getPosition());

		holder.className.setText(TextUtils.isEmpty(classGroup.getCode()) ? context.getString(R.string.uncategorized_group) : classGroup.getCode());
		holder.userName.setText(classGroup.getSubtitle());

		// Without the viewSessionPercentage role, the lesson count stays 0 and its badge is
		// hidden.
		int full_count = 0;

		if (RolePermissions.canAccess("viewSessionPercentage")) {
			full_count = classGroup.countPassed();
		}
		// Each badge is hidden at zero and capped at 99+. Example: 120 shows 99+, 7 shows 7, and 0
		// hides the badge.
		holder.lessonCount.setVisibility(full_count>0?View.VISIBLE:View.GONE);
		holder.messageCount.setVisibility(classGroup.getPassedCount()>0?View.VISIBLE:View.GONE);
		holder.reportCount.setVisibility(classGroup.getFailedCount()>0?View.VISIBLE:View.GONE);
		holder.lessonCount.setText(full_count>99?"99+":String.valueOf(full_count));

		holder.messageCount.setText(classGroup.getPassedCount()>99?"99+":String.valueOf(classGroup.getPassedCount()));
		holder.reportCount.setText(classGroup.getFailedCount()>99?"99+":String.valueOf(classGroup.getFailedCount()));
		
		holder.studentCount.setText(String.valueOf(classGroup.getSkippedCount()));
		holder.likeCount.setText(String.valueOf(classGroup.getPendingCount()));
		
		// Starts the like animation once for the class marked by highlightClass, then clears the
		// id so later binds of the same card do not replay it.
		if (!TextUtils.isEmpty(expandedClassId)) {
			if (classGroup.getTitle().equalsIgnoreCase(expandedClassId)) {
				if (fragment instanceof SessionListNewFragment) {
					((SessionListNewFragment) fragment).startViewAnimation(holder.likeStatus);
				}
				expandedClassId = "";
			}
		}
		
		// Without the likePost role, the card always shows the liked icon.
		boolean loaded = RolePermissions.canAccess("likePost") ? classGroup.isLoaded() : true;
		
		holder.likeStatus.setImageResource(loaded ? R.drawable.icon_session_like : R.drawable.icon_session_unlike);
		
		// The like control is hidden and loses its listener in hotspot mode, without the likeGet
		// role, or when the course has no title to match likes against. Being INVISIBLE, it keeps
		// its space in the card.
		if (EQLApplication.getInstance().isHotspotEnabled() || !RolePermissions.canAccess("likeGet") || !classGroup.hasTitle()) {
			holder.likeLayout.setVisibility(View.INVISIBLE);
			holder.likeLayout.setOnClickListener(null);
		} else {
			holder.likeLayout.setVisibility(View.VISIBLE);
			holder.likeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
						((SessionListNewFragment) SessionListAdapter.this.fragment).likeItem(SessionListAdapter.this, position);
					}
				}
			});
		}
		
		// The lessons button shows how many unit sessions updateData folded into this course.
		String unitCount = String.valueOf(classGroup.getUnits().size());
		holder.lessonText.setText(String.format(context.getString(R.string.session_list_v5_button_lessons), unitCount));
		
		holder.lessonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
					((SessionListNewFragment) SessionListAdapter.this.fragment).showLessonDetail(SessionListAdapter.this, position);
				}
			}
		});
		
		// A port string of 8886 counts the same as hotspot mode here.
		boolean hotspot = EQLApplication.getInstance().getPort().equals("8886") || EQLApplication.getInstance().isHotspotEnabled();
		// Reports stay hidden unless school settings exist, reports are supported, the course is
		// enabled, hotspot mode is off and the role may view reports.
		boolean disable = true;
		
		SchoolSettings session_state = EQLApplication.getInstance().getSessionState();
		if (session_state != null) {
			disable = !(session_state.hasReports() && classGroup.isEnabled() && !hotspot && RolePermissions.canAccess("viewReport"));
		}
		
		if (disable) {
			holder.reportLayout.setVisibility(View.GONE);
			holder.reportLayout.setOnClickListener(null);
		} else {
			holder.reportLayout.setVisibility(View.VISIBLE);
			holder.reportLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SessionListAdapter.this.fragment instanceof SessionListNewFragment) {
						((SessionListNewFragment) SessionListAdapter.this.fragment).openReport(SessionListAdapter.this, position);
					}
				}
			});
		}
		
		// The message area is hidden on every card.
		holder.messageLayout.setVisibility(View.GONE);
	}

	/**
	 * Finds every class card whose title matches the object id, ignoring case, marks it liked and
	 * gives it the new count. If several cards match, the last title is kept for the animation.
	 * All cards are then rebound. Nothing happens outside class lists or for a null object.
	 */
	public void highlightClass(CountedObject cObject) {
		if (listType == 12 && cObject != null) {
			if (classGroups != null) {
				for (Course classGroup : classGroups) {
					if (classGroup.getTitle().equalsIgnoreCase(cObject.getObjectId())) {
						expandedClassId = classGroup.getTitle();
						
						classGroup.setLoaded(true);
						classGroup.setPendingCount(cObject.getCount());
					}
				}
				
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Searches the sessions list kept by setSessions for ids matching case-insensitively and
	 * clears the certificate status on each match. It rebinds once after the loop, and only if
	 * something matched.
	 */
	public void markSessionDownloaded(String id) {
		if (sessions != null) {
			boolean shouldRefresh = false;
			
			for (Session2 session : sessions) {
				if (session.getId2() != null && session.getId2().equalsIgnoreCase(id)) {
					shouldRefresh = true;
					
					session.clearCertificateStatus();
				}
			}
			
			if (shouldRefresh) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Does the same search as markSessionDownloaded but marks each matching session finished.
	 */
	public void updateSessionStatus(String id) {
		if (sessions != null) {
			boolean shouldRefresh = false;
			
			for (Session2 session : sessions) {
				if (session.getId2() != null && session.getId2().equalsIgnoreCase(id)) {
					shouldRefresh = true;
					
					session.markSessionFinished();
				}
			}
			
			if (shouldRefresh) {
				notifyDataSetChanged();
			}
		}
	}
	
}
