/*
 * Shows the course book library as a grouped grid with a collection dropdown, a search header and
 * a sort/tag menu, and runs the per-book actions: offline download, details and delete. InitImpl
 * builds the views and starts courseBookManager.initialLoad; the course book data broadcast
 * registered in onCreate then applies the selected tag through selectTagAt and updateHeader, which
 * filter the manager's books and pass them, sorted and grouped by CourseBookManager.sortAndGroup,
 * to the grid adapter. A download runs as a chain: reconnect, get an access token, check for an
 * existing link, fetch the lesson list, then download the lessons one at a time while polling
 * progress keyed by a random time stamp. The timeStamp field, guarded by syncLock, and the
 * downloading and cancelled flags are shared by these steps. Deletion is handed to
 * DeleteBookCallback and DeleteResponseHandler.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallevel.certificate.CollectionInfoAdapter;
import com.vallevel.certificate.CourseBookListAdapter;
import com.vallevel.certificate.GridSpanLookup;
import com.vallevel.certificate.SortAdapter;
import com.vallevel.activity.view.GridAutoFitLayoutManager;
import com.vallevel.api.LoginHelper;
import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseFragment;
import com.vallevel.core.CourseBookManager;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.RetryingApiClient;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SchoolHeaderView;
import com.vallevel.core.ServerConfig;
import com.vallevel.core.ServerConnector;
import com.vallevel.core.SortMenu;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.domain.CourseBookBaseResponse;
import com.vallevel.domain.CourseBookResponse;
import com.vallevel.domain.CourseBookSimpleResponse;
import com.vallevel.domain.CourseBookTag;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.Deck2;
import com.vallevel.domain.DownloadStatus;
import com.vallevel.domain.SessionView;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseBookListFragment extends BaseFragment {
	ImageLoader imageLoader;
	InputMethodManager inputMethodManager;
	SchoolHeaderView searchView;
	/**
	 * Full-screen progress dialog for the running download. showDownloadDialog creates it and
	 * dismissDownloadDialog sets it back to null, so the progress updates check it for null before
	 * touching its views.
	 */
	public Dialog downloadingDialog;
	RelativeLayout headerLayout;

	BroadcastHelper broadcastHelper;
	CourseBookManager courseBookManager;
	SortMenu tagPopup;

	/**
	 * Token read from the offline login response. It is kept across downloads, so a later download
	 * skips authenticateOffline, and it is reset to null when a download ends in failure.
	 */
	String accessToken;

	/**
	 * Callback of the lesson chain built in startDownload. It passes itself on for each next
	 * lesson and is cleared by onDownloadFinished.
	 */
	LessonDownloadCallback pendingDownloadCallback;

	View anchorView;

	CourseBookOperationPopup operationPopup;

	//offline login
	String userName = "";
	/**
	 * Together with userName, schoolId and role, copied from the hosting SessionView in InitImpl.
	 * These values feed the login URL, the pass header of every lesson download,
	 * LoginWithOfflineService and the details screen.
	 */
	String password = "";
	String schoolId = "";
	String role = "";

	//列表的情况
	CollectionInfoAdapter listAdapter;

	CourseBookListAdapter gridAdapter;

	View filterButton;
	RelativeLayout gridContainer;//gridView的跟布局
	ScrollView scrollView;
	RecyclerView gridView;//显示的层
	TextView leftTabText;
	TextView rightTabText;
	LinearLayout loadingLayout;
	RelativeLayout optionsAnchor;
	ImageView backgroundImage;//背景图片
	ListView dropdownList;
	LinearLayout listContainer;
	TextView titleText;
	TextView headerTitleText;
	TextView subtitleText;
	ImageView coverImage;//头图

	View touchBlocker;
	SwipeRefreshLayout swipeRefresh;//下拉刷新
	TextView sortButton;//排序
	/**
	 * -1 means no pending position; onItemsLoaded resets any non-negative value to -1.
	 */
	int pendingPosition = -1;
	View closeButton;

	/**
	 * True from InitImpl until the course book data broadcast arrives. onResume only calls
	 * resetSdCardBooks once it is false again.
	 */
	boolean loading = false;
	private String searchKeyword = "";
	/**
	 * Random key of the lesson currently downloading. The progress poll stops as soon as it
	 * changes, and cancelDownload treats a null or empty value as nothing to stop.
	 */
	private String timeStamp;
	/**
	 * Lock for timeStamp, which network callbacks read and write through getTimeStamp and
	 * setTimeStamp.
	 */
	private Object syncLock = new Object();

	/**
	 * Set by cancelDownload and checked only between lessons, so the lesson already requested
	 * still finishes before the chain stops.
	 */
	boolean cancelled;
	boolean downloading = false;
	/**
	 * Orientation that was requested before the download dialog locked it. It is null while
	 * nothing is locked, so a second showDownloadDialog keeps the first saved value rather than
	 * saving the locked one.
	 */
	Integer savedOrientation = null;

	/**
	 * Builds the screen, or rebuilds it when refreshAll calls it again. The grid view from the
	 * first run is reused: its adapter is cleared and the view is detached from its old parent
	 * before it is added to gridContainer, because a view can have only one parent. The initial
	 * load starts last, after every listener is in place.
	 */
	@Override
	public void InitImpl() {
		if (getActivity() == null) {
			return;
		}

		// Credentials are read from the SessionView getters as they stand: userName from getDate,
		// password from getUrl, schoolId from getStatus and role from getKey.
		if (getActivity() instanceof SessionView) {
			SessionView sesion = (SessionView) getActivity();
			userName = sesion.getDate();
			password = sesion.getUrl();
			schoolId = sesion.getStatus();
			role = sesion.getKey();
		}

		// The loading flag makes onResume skip resetSdCardBooks until the course book broadcast
		// clears it.
		loading = true;
		refreshActivityState();

		createTagPopup();

		getSearchView().bind(headerLayout, "");

		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		Typeface latoRegular = Typeface.createFromAsset(getActivity().getAssets(), "website/fonts/Lato-Regular.ttf");
		leftTabText.setTypeface(latoRegular);
		rightTabText.setTypeface(latoRegular);

		titleText.setTypeface(latoRegular);
		headerTitleText.setTypeface(latoRegular);
		subtitleText.setTypeface(latoRegular);

		imageLoader = EQLApplication.getInstance().getImageLoaderInstance();
		setupTouchBlocker();
		applyBackgroundColor();
		showAllCollectionInfo();

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The spinner stops at once. The reload is left to the activity, after the
				// manager's first-load flag is set.
				CourseBookListFragment.this.swipeRefresh.setRefreshing(false);
				if (getActivity() == null)
					return;
				if (getActivity() instanceof SessionView) {
					courseBookManager.setFirstLoad(true);
					((SessionView) getActivity()).refresh();
				}
			}
		});

		// gridView is null only on the first call. Later calls take the else branch and reuse the
		// same view and adapter.
		if (gridView == null) {
			gridAdapter = new CourseBookListAdapter(this, new CourseBookListAdapter.CourseBookListener() {

				@Override
				public void onListChanged(List<View> gridViews) {
					onItemsLoaded(gridViews);
				}

				@Override
				public void onSectionSelected(String sectionId) {
				}
			});
			gridView = createGridView();
			gridView.setAdapter(gridAdapter);
			// The column count comes from the item width dimension. This layout manager replaces
			// the LinearLayoutManager set in createGridView.
			GridAutoFitLayoutManager lLayout = new GridAutoFitLayoutManager(getActivity(), getResources().getDimensionPixelSize(R.dimen.course_book_list_grid_item_width));
			lLayout.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.course_book_list_grid_view_horizontal_spacing));
			lLayout.setSpanSizeLookup(new GridSpanLookup(gridAdapter,lLayout));
			gridView.setLayoutManager(lLayout);
		}
		else {
			gridAdapter.clearAll();
			if (gridView.getParent() != null) {
				((ViewGroup) gridView.getParent()).removeView(gridView);
			}
		}

		gridContainer.addView(gridView);

		listAdapter = new CollectionInfoAdapter(getActivity(), hasScrollView());
		dropdownList.setAdapter(listAdapter);
		dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the clicked collection and asks scrollToItem for the grid index of that
				// collection's section; scrollToItem ignores a negative index.
				listAdapter.setSelectedPosition(position);
				hideLoadingBar(false);
				scrollToItem(gridAdapter.findSectionIndex(listAdapter.getItem(position).getId()));
			}
		});
		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLoadingIndicator(true);
			}
		});
		sortButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLoadingIndicator(false);
			}
		});
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLoadingBar(false);
			}
		});

		courseBookManager.initialLoad();
	}

	/**
	 * Creates the sort/tag menu only once. A type 1 selection carries a sort mode as a numeric
	 * string and a type 2 selection carries a tag id. Nothing happens before gridAdapter exists.
	 */
	void createTagPopup() {
		if (tagPopup == null) {
			tagPopup = new SortMenu(anchorView, getContext(), 0, 0, new SortAdapter.SortAdapterListener() {
				@Override
				public void onSortSelected(int type, String value) {
					if (gridAdapter != null) {
						if (type == 1) {
							if (isFragmentVisible()) {
								getBaseHelper().showLoading("", "");
							}
							// Integer.valueOf throws NumberFormatException when value is not a
							// decimal integer.
							int sort = Integer.valueOf(value);
							loadCollection(sort);
						}
						else if (type == 2) {
							List<CourseBookTag> tags = courseBookManager.getTagFilter().getTags();
							// Tag ids are compared without regard to case and the first match
							// wins. An unknown id leaves index at -1, so the current selection
							// stays unchanged.
							int index = -1;
							if (tags != null) {
								for (int i = 0; i < tags.size(); i++) {
									if (tags.get(i).getId().equalsIgnoreCase(value)) {
										index = i;
										break;
									}
								}
							}
							if (index >= 0) {
								selectTagAt(index);
							}
						}
					}
				}
			});
		}
	}

	public void refreshActivityState() {
		if (getActivity() == null)
			return;
		if (getActivity() instanceof SessionView) {
			((SessionView) getActivity()).updateLibraryCount();
		}
	}

	/**
	 * Header texts for the whole library. They are used at startup and whenever updateHeader finds
	 * no selected tag.
	 */
	void showAllCollectionInfo() {
		if(getActivity()==null){
			return;
		}
		imageLoader.displayImage("", coverImage);
		headerTitleText.setText(AppUtils.getString(R.string.course_book_collection_tag_info_all_full_title, getActivity()));
		subtitleText.setText(AppUtils.getString(R.string.course_book_collection_tag_info_all, getActivity()));
	}

	/**
	 * Starts from the resource colour and replaces it with the configured library colour when that
	 * setting is non-empty. Color.parseColor throws IllegalArgumentException for a string it
	 * cannot parse.
	 */
	void applyBackgroundColor() {
		EQLApplication instance = EQLApplication.getInstance();
		ColorPalette colors = instance.getDomainCache();
		backgroundImage.setBackgroundColor(getResources().getColor(R.color.course_book_list_main_bg_color));
		String color = colors.getColor("CourseColorConfig", "coursebookLibBgColor");
		if (!color.equals("")) {
			backgroundImage.setBackgroundColor(Color.parseColor(color));
		}
		prepareActivity();
	}

	void prepareActivity() {
		getActivity();
	}

	/**
	 * Search is paused while the tag index changes and updateHeader clears the search text and
	 * rebuilds the grid, then resumed.
	 */
	void selectTagAt(int index) {
		getSearchView().setSearchPaused(true);
		hideLoadingIndicator(false);
		courseBookManager.getTagFilter().setSelectedIndex(index);
		updateHeader();
		getSearchView().setSearchPaused(false);
	}

	/**
	 * Rebuilds the header and the grid for the selected tag. The header shows the tag's name and
	 * its description, or a default text when the description is empty. A null tag or the
	 * all-collection id keeps every book of the manager; any other tag drops the books whose
	 * status for that tag is 20. The loading indicator shown here is dismissed in applyItems.
	 */
	void updateHeader() {
		CourseBookTag selectedTag = courseBookManager.getTagFilter().getSelectedTag();
		List<CourseBookTag> allTags = courseBookManager.getTagFilter().getSelectedTags();
		List<CourseBookSimpleResponse> books = new ArrayList<CourseBookSimpleResponse>();

		if (selectedTag != null) {
			if (hasScrollView()) {

			}
			headerTitleText.setText(selectedTag.getName());

			String tagDescription = selectedTag.getDescription();
			if (tagDescription.equals("")) {
				tagDescription = AppUtils.getString(R.string.course_book_collection_tag_info, getActivity());
			}
			subtitleText.setText(tagDescription);
		}
		else {
			showAllCollectionInfo();
		}

		getSearchView().resetSearchText("");

		List<CourseBookSimpleResponse> raw = courseBookManager.getCourseBooks();
		if (selectedTag != null && !selectedTag.getId().equals(CourseBookSimpleResponse.Id_All_Collection)) {
			// Filter by tag selection
			for (CourseBookSimpleResponse book : raw) {
				if (book.getCourseBookStatusByTag(selectedTag) == 20) {
					continue;
				}
				books.add(book);
			}
		}
		else {
			books.addAll(raw);
		}

		gridAdapter.setOfflineMode(courseBookManager.isOnline());

		if (isFragmentVisible()) {
			getBaseHelper().showLoading("", "");
		}

		refreshItems(books, allTags);
	}

	/**
	 * Passes the empty collectionMap and collections to sortAndGroup as outputs, together with the
	 * adapter's current sort mode and its uncategorized collection, and then hands all four to the
	 * adapter.
	 */
	void refreshItems(List<CourseBookSimpleResponse> books, List<CourseBookTag> allCollections) {
		HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap = new HashMap<CourseBookTag, List<CourseBookSimpleResponse>>();
		List<CourseBookTag> collections = new ArrayList<CourseBookTag>();
		CourseBookManager.sortAndGroup(gridAdapter.getSortMode(), books, allCollections, collectionMap, collections, gridAdapter.getUncategorizedCollection(), getActivity());
		applyItems(books, allCollections, collectionMap, collections);
	}

	void applyItems(List<CourseBookSimpleResponse> books, List<CourseBookTag> allCollections, HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap, List<CourseBookTag> collections) {
		gridAdapter.setBooks(books, allCollections, collectionMap, collections);
		getBaseHelper().dismissProgress();
	}

	//category 和sort by的排序操作
	void loadCollection(final int sortBy) {
		// Regroups only the books the adapter currently shows after filtering, using the newly
		// chosen sortBy instead of the stored sort mode. applyCollections also passes sortBy on to
		// the adapter.
		List<CourseBookSimpleResponse> books = gridAdapter.getFilteredBooks();
		List<CourseBookTag> allCollections = gridAdapter.getAllCollections();

		HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap = new HashMap<CourseBookTag, List<CourseBookSimpleResponse>>();
		List<CourseBookTag> collections = new ArrayList<CourseBookTag>();
		CourseBookManager.sortAndGroup(sortBy, books, allCollections, collectionMap, collections, gridAdapter.getUncategorizedCollection(), getActivity());

		applyCollections(sortBy, collectionMap, collections);
	}

	//category 和sort by的排序操作
	void applyCollections(int sortBy, HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap, List<CourseBookTag> collections) {
		gridAdapter.updateSortedData(sortBy, collectionMap, collections);
		getBaseHelper().dismissProgress();
	}

	/**
	 * Plain RecyclerView placed below a top margin. The LinearLayoutManager set here is replaced
	 * by the grid layout manager in InitImpl.
	 */
	RecyclerView createGridView() {
		RecyclerView grid = new RecyclerView(getActivity());

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.course_book_list_grid_view_margin_top), 0, 0);
		grid.setLayoutParams(layoutParams);

		grid.setPadding(0, 0, 0, 0);
		grid.setBackground(null);

		grid.setLayoutManager(new LinearLayoutManager(getActivity()));
		return grid;
	}

	/**
	 * Called through the grid adapter's listener after its list changes. It fills the dropdown
	 * with every collection except the uncategorized one and dismisses the progress shown by the
	 * caller.
	 */
	public void onItemsLoaded(List<View> gridViews) {
		getBaseHelper().dismissProgress();

		hideLoadingBar(false);

		listAdapter.setItems(gridAdapter.getNonUncategorizedCollections());

		if (pendingPosition >= 0) {
			pendingPosition = -1;
		}
	}

	void hideLoadingIndicator(boolean isHideLoadingAnim) {
		loadingLayout.setVisibility(View.GONE);
	}

	void hideLoadingBar(boolean isHideLoadingAnim) {
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Returns early for a negative position or for one beyond the grid's attached children.
	 * getChildCount counts only child views currently laid out, not every item in the adapter.
	 */
	void scrollToItem(int position) {
		if (position < 0) {
			return;
		}

		int childCount = gridView.getChildCount();
		if (childCount <= 0) {
			return;
		}

		if (position >= childCount) {
			return;
		}

		View child = gridView.getChildAt(position);
		int[] childLoc = new int[2];
		child.getLocationOnScreen(childLoc);
		int[] containerLoc = new int[2];
		if (!hasScrollView()) {
			listContainer.getLocationOnScreen(containerLoc);
		}
		else {
			gridContainer.getLocationOnScreen(containerLoc);
		}
		int childAbsTop = childLoc[1];
		int containerAbsTop = containerLoc[1];
	}

	/**
	 * The adapter's standard Filter runs the keyword filter asynchronously and publishes the
	 * results later.
	 */
	private void applyFilter(String keyword) {
		gridAdapter.getFilter().filter(keyword);
	}

	/**
	 * A null message is dropped without a toast.
	 */
	void showMessage(String message) {
		if (message != null)
			getBaseHelper().showToast(message, 0);
	}

	/**
	 * Chooses which container scrollToItem measures against and which mode is passed to
	 * CollectionInfoAdapter.
	 */
	private boolean hasScrollView() {
		return scrollView != null;
	}

	/**
	 * Full-screen popup holding the book action buttons. The upload button is always hidden, and
	 * the download, details and delete buttons carry tags 1, 2 and 3, which the shared listener
	 * switches on. Cancel only dismisses the popup.
	 */
	static class CourseBookOperationPopup extends PopupWindow {

		private View contentView;

		private Button downloadButton;

		private Button detailsButton;

		private Button cancelButton;

		private Button deleteButton;

		public CourseBookOperationPopup(Activity context, View.OnClickListener listener) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.course_book_operation, null);

			contentView.findViewById(R.id.courseBookUpload).setVisibility(View.GONE);

			downloadButton = contentView.findViewById(R.id.courseBookDownload);
			downloadButton.setTag(1);

			detailsButton = contentView.findViewById(R.id.courseBookDetails);
			detailsButton.setText(AppUtils.getString(R.string.course_book_operation_book_details, context));
			detailsButton.setTag(2);

			cancelButton = contentView.findViewById(R.id.cancelBtn);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			deleteButton = contentView.findViewById(R.id.courseBookDelete);
			deleteButton.setTag(3);

			detailsButton.setOnClickListener(listener);
			downloadButton.setOnClickListener(listener);
			deleteButton.setOnClickListener(listener);

			setContentView(contentView);

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

			// Focusable, so the popup takes key input while it is shown.
			setFocusable(true);

			this.setAnimationStyle(R.style.CourseBookPopupAnimation);

			ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.transparent));
			this.setBackgroundDrawable(colorDrawable);
		}

		public Button getDownloadButton() {
			return downloadButton;
		}

		public void setDeleteVisible(boolean visible) {
			deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		public void setDownloadVisible(boolean visible) {
			downloadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

	}

	void fetchLessons(final CourseBookSimpleResponse response, final String token) {
		String url = String.format(getBaseHelper().baseUrl + "api/coursebook/%1$s?owner=%2$s", response.getId(), response.getOwnerId());
		getBaseHelper().createRequestBuilderWithCookies(true).getRequest(url, new ResponseCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				List<Deck2> lessons = new ArrayList<Deck2>();
				try {
					String resString = new String(responseBody);
					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.excludeFieldsWithoutExposeAnnotation();
					CourseBookResponse colletion = gsonBuilder.create().fromJson(resString, CourseBookResponse.class);
					List<Deck2> items = colletion.getLessons();
					lessons.addAll(items);
				} catch (Exception e) {
				}

				startDownload(response, token, lessons);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
				startDownload(response, token, null);
			}
		});
	}

	/**
	 * Runs the lessons strictly one at a time. On success the callback moves to index + 1, after
	 * the last lesson it finishes with complete set to true, and a failure or a cancel ends the
	 * chain early. Example with 3 lessons: success at 0 and 1 starts lessons 1 and 2; success at 2
	 * gives index + 1 = 3, which is not below 3, so the download finishes as complete.
	 */
	void startDownload(CourseBookSimpleResponse response, String token, final List<Deck2> lessons) {
		if (lessons == null || lessons.size() == 0) {
			dismissDownloadDialog();
			showMessage(AppUtils.getString(R.string.offline_download_failed, getActivity()));
			return;
		}

		// Without a token only the dialog is closed; no message is shown.
		if (token == null || token.equals("")) {
			dismissDownloadDialog();
			return;
		}

		downloading = true;
		cancelled = false;

		final CourseBookSimpleResponse r = response;
		final String t = token;
		pendingDownloadCallback = new LessonDownloadCallback() {

			@Override
			public void onLessonResult(int index, boolean success) {
				boolean complete = false;
				if (success) {
					if (index + 1 < lessons.size()) {
						if (cancelled) {
							onDownloadFinished(false, index);
						}
						else {
							// The callback passes itself along, so one object handles every lesson
							// result of this download.
							downloadNextLesson(r, t, index + 1, lessons, pendingDownloadCallback);
						}
						return;
					}
					else {
						complete = true;
					}
				}
				onDownloadFinished(complete, index);
			}
		};
		downloadNextLesson(response, token, 0, lessons, pendingDownloadCallback);
	}

	/**
	 * Shows a 1-based counter, for example "1/3" for index 0 of 3 lessons. It then resets the
	 * progress to the requesting state before the lesson request is sent.
	 */
	void downloadNextLesson(CourseBookSimpleResponse response, String token, final int index, final List<Deck2> lessons, final LessonDownloadCallback callback) {
		updateDownloadIndex(index + 1, lessons.size());
		updateProgress(DownloadStatus.createRequesting());
		downloadLesson(response, lessons.get(index).getId(), token, index, callback);
	}

	/**
	 * A value of -1 for either argument clears the counter. Nothing changes when no dialog is
	 * open.
	 */
	void updateDownloadIndex(int i, int size) {
		if (downloadingDialog != null) {
			try {
				TextView textView = downloadingDialog.getWindow().findViewById(R.id.courseBookDownloadingIndex);
				if (i == -1 || size == -1) {
					textView.setText("");
				}
				else {
					textView.setText(i + "/" + size);
				}
			}
			catch (Exception ex) {
			}

		}
	}

	/**
	 * Every status is also shown as a toast. The bar is updated only when both the dialog and the
	 * status exist, so a status that failed to parse leaves the bar unchanged.
	 */
	void updateProgress(DownloadStatus status) {
		showMessage(AppUtils.getStatusText(status, getActivity()));
		if (downloadingDialog != null && status != null) {
			try {
				ProgressBar progress = downloadingDialog.getWindow().findViewById(R.id.courseBookDownloadingProgress);
				progress.setProgress(status.getProgress());
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * inProgress is true when every lesson completed or when lastLesson is above 0. Example: a
	 * failure at lesson 0 gives false, so the method ends at once with a failure message. A
	 * failure at lesson 2 gives true, so the offline login still runs before failure is reported.
	 * Clearing the time stamp on either path stops the progress poll.
	 */
	void onDownloadFinished(boolean complete, final int lastLesson) {
		pendingDownloadCallback = null;

		boolean inProgress = complete || lastLesson > 0;
		if (!inProgress) {
			dismissDownloadDialog();
			downloading = false;
			accessToken = null;
			showMessage(AppUtils.getString(R.string.offline_download_failed, getActivity()));
			setTimeStamp(null);
			return;
		}

		final boolean success = complete;

		LoginHelper.LoginWithOfflineService(this.userName, this.password, this.schoolId, this.role, false, getActivity(), new LoginHelper.LoginWithOfflineServiceCallBack() {
			@Override
			public void onFinish() {
				dismissDownloadDialog();
				downloading = false;
				int messageId;
				if (success) {
					messageId = R.string.offline_download_success;
				}
				else {
					accessToken = null;
					messageId = R.string.offline_download_failed;
				}
				showMessage(AppUtils.getString(messageId, getActivity()));
				courseBookManager.refreshAssignedBooks();
				setTimeStamp(null);
			}
		});
	}

	/**
	 * Each lesson gets a fresh random time stamp. It is stored before fetchDownloadData starts
	 * polling and is sent in the time_stamp header, so the poll, the download and cancelDownload's
	 * stop request all use the same key. The cache tag is the book id, or "id--lessonId" when a
	 * lesson id is present.
	 */
	private void downloadLesson(CourseBookSimpleResponse response, String lessonId, String token, final int lessonIndex, final LessonDownloadCallback callback) {
		String id = response.getId();
		String ownerId = response.getOwnerId();

		setTimeStamp(UUID.randomUUID().toString() + Math.ceil(Math.random() * 100000));

		String url = String.format( ServerConfig.baseUrl + "api/coursebook/%1$s/owner/%2$s/download?lessonId=%3$s", id, ownerId, lessonId);
		String cacheTag = id;
		if (!TextUtils.isEmpty(lessonId)) {
			cacheTag = id + "--" + lessonId;
		}
		final String timeStamp = getTimeStamp();
		fetchDownloadData(cacheTag, timeStamp);
		ApiClient apiClient = new RetryingApiClient(true, getActivity());
		// 3600000 ms is one hour; the same limit is used for the login, poll and stop requests.
		apiClient.setTimeout(3600000);
		apiClient.setShowProgress(false);
		apiClient.addHeader("access_token", token);
		apiClient.addHeader("pass", password);
		apiClient.addHeader("time_stamp", timeStamp);
		apiClient.getRequest(url, new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				callback.onLessonResult(lessonIndex, true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) throws JSONException {
				callback.onLessonResult(lessonIndex, false);
			}
		});
	}

	/**
	 * Ignores the click when isFastClick reports a repeat for this book and action. Otherwise it
	 * reconnects, opens the download dialog over the anchor, and either logs in first or reuses
	 * the stored token.
	 */
	public void downloadBook(final View anchor, final CourseBookSimpleResponse response) {
		String identifier = R.id.scroll + "_download_" + response.getId() + "_" + response.getOwnerId();
		if (getBaseHelper().clickChecker.isFastClick(identifier)) {
			return;
		}

		getBaseHelper().showLoading("", "");

		ServerConnector connector = new ServerConnector(getActivity());
		connector.reconnect(new ServerConnector.ConnectCallback() {
			@Override
			public void Failed() {
				getBaseHelper().dismissProgress();
				showMessage(AppUtils.getString(R.string.offline_download_failed_try, getActivity()));
			}

			@Override
			public void Success() {
				getBaseHelper().dismissProgress();

				showDownloadDialog(anchor);

				if (accessToken == null || accessToken.equals("")) {
					authenticateOffline(response, anchor);
				}
				else {
					checkHasLink(response, accessToken, anchor);
				}
			}
		});
	}

	/**
	 * Logs in with the stored credentials, which are URL-encoded here, so the client's own
	 * encoding is turned off. If the body cannot be parsed, a message is shown but checkHasLink
	 * still runs, and it only closes the dialog when no token is present.
	 */
	private void authenticateOffline(final CourseBookSimpleResponse response, final View anchor) {
		String url = String.format(ServerConfig.baseUrl + "api/eql/login?userName=%1$s&password=%2$s&schoolId=%3$s&role=%4$s&isOffline=false", AppUtils.urlEncode(userName), AppUtils.urlEncode(password), AppUtils.urlEncode(schoolId), AppUtils.urlEncode(role));
		ApiClient apiClient = new RetryingApiClient(true, getActivity());
		apiClient.setUrlEncodingEnabled(false);
		apiClient.setTimeout(3600000);
		apiClient.setShowProgress(false);
		apiClient.getRequest(url, new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody);
					JSONObject jsonObject = new JSONObject(json);
					accessToken = jsonObject.getString("access_token");
				} catch (Exception e) {
					showMessage(AppUtils.getString(R.string.offline_authentication_failed, getActivity()));
				}

				checkHasLink(response, accessToken, anchor);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
				showMessage(AppUtils.getString(R.string.offline_authentication_failed, getActivity()));
				dismissDownloadDialog();
			}
		});
	}

	/**
	 * A body of "true", in any case, means a link already exists and the user is asked before the
	 * download continues. Any other body, or a failed request, goes straight on to fetchLessons.
	 */
	private void checkHasLink(final CourseBookSimpleResponse response, final String token, final View anchor) {
		if (token == null || token.equals("")) {
			dismissDownloadDialog();
			return;
		}
		String id = response.getId();
		String ownerId = response.getOwnerId();
		String url = String.format(ServerConfig.baseUrl + "api/coursebook/%1$s/owner/%2$s/checkHasLink", id, ownerId);
		ApiClient apiClient = new RetryingApiClient(true, getActivity());
		apiClient.setTimeout(60000);
		apiClient.setShowProgress(false);
		apiClient.addHeader("access_token", accessToken);
		apiClient.getRequest(url, new ResponseCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				boolean hasLink = false;
				try {
					String res = new String(responseBody);
					hasLink = "true".equalsIgnoreCase(res);
				} catch (Exception e) {
				}
				showOverwriteConfirm(hasLink, response, token, anchor);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
				showOverwriteConfirm(false, response, token, anchor);
			}
		});
	}

	/**
	 * With a link, lessons are fetched only when the dialog's listener fires; otherwise they are
	 * fetched at once.
	 */
	void showOverwriteConfirm(boolean hasLink, final CourseBookSimpleResponse response, final String token, final View anchor) {
		if (hasLink) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fetchLessons(response, token);
				}
			};
			getBaseHelper().showSessionOfflineDialog(listener);
		}
		else {
			fetchLessons(response, token);
		}
	}

	/**
	 * Polls the download progress by sending a new request after each successful answer, for as
	 * long as downloading is true and the stored stamp still matches this lesson's stamp. A new
	 * lesson, a finish or a cancel changes or clears the stamp and so ends this poll. onFailure
	 * does nothing, so the poll also stops there.
	 */
	void fetchDownloadData(String deckId, final String timeStamp) {
		final String id = deckId;
		if (!downloading)
			return;
		if (!timeStamp.equalsIgnoreCase(getTimeStamp()))
			return;
		final String url = String.format(ServerConfig.baseUrl + "api/download/data/%1$s/type/%2$s/timestamp/%3$s", id, "CourseBook", timeStamp);
		ApiClient apiClient = new RetryingApiClient(true, getActivity());
		apiClient.setTimeout(3600000);
		apiClient.setShowProgress(false);
		apiClient.addHeader("time_stamp", timeStamp);
		apiClient.getRequest(url, new ResponseCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				DownloadStatus status = null;
				try {
					String json = new String(response);
					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.excludeFieldsWithoutExposeAnnotation();
					status = gsonBuilder.create().fromJson(json, DownloadStatus.class);
				}
				catch (Exception ex) {
				}
				// Checked again because the stamp may change while the request is out.
				if (downloading && timeStamp.equalsIgnoreCase(getTimeStamp())) {
					updateProgress(status);
					fetchDownloadData(id, timeStamp);
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) throws JSONException {
			}
		});
	}

	private void setTimeStamp(String timeStamp) {
		synchronized (syncLock) {
			this.timeStamp = timeStamp;
		}
	}

	private String getTimeStamp() {
		synchronized (syncLock) {
			return timeStamp;
		}
	}

	/**
	 * Uses the same fast-click guard and reconnect as downloadBook. The rest runs in
	 * DeleteBookCallback and DeleteResponseHandler, which call selectTag after a successful
	 * delete.
	 */
	public void deleteBook(final CourseBookSimpleResponse response) {
		String identifier = R.id.scroll + "_delete_" + response.getId() + "_" + response.getOwnerId();
		if (getBaseHelper().clickChecker.isFastClick(identifier)) {
			return;
		}

		getBaseHelper().showLoading("", "");

		ServerConnector connector = new ServerConnector(getActivity());
		connector.reconnect(new DeleteBookCallback(this, response));
	}

	/**
	 * Removes the course book with this id from the manager once the server has confirmed the
	 * delete.
	 */
	void selectTag(String collectionId) {
		courseBookManager.removeCourseBook(collectionId);
	}

	/**
	 * Regroups the adapter's currently filtered books with the stored sort mode and passes them to
	 * updateData; no data is loaded from the server.
	 */
	public void refreshAndReload() {
		if (isFragmentVisible()) {
			getBaseHelper().showLoading("", "");
		}
		regroupCollections();
	}

	void regroupCollections() {
		List<CourseBookSimpleResponse> books = gridAdapter.getFilteredBooks();
		List<CourseBookTag> allCollections = gridAdapter.getAllCollections();

		HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap = new HashMap<CourseBookTag, List<CourseBookSimpleResponse>>();
		List<CourseBookTag> collections = new ArrayList<CourseBookTag>();
		CourseBookManager.sortAndGroup(gridAdapter.getSortMode(), books, allCollections, collectionMap, collections, gridAdapter.getUncategorizedCollection(), getActivity());
		refreshAdapter(collectionMap, collections);
	}

	void refreshAdapter(HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap, List<CourseBookTag> collections) {
		gridAdapter.updateData(collectionMap, collections);
		getBaseHelper().dismissProgress();
	}

	/**
	 * Replaces any open dialog with a full-screen one whose body is placed over the anchor, at the
	 * anchor's screen position and size. It then locks the current orientation and saves the
	 * earlier orientation request only once, so dismissDownloadDialog can restore it. Back and
	 * outside touches cannot cancel the dialog; its cancel image calls cancelDownload.
	 */
	public void showDownloadDialog(final View anchor) {
		try {


			if (downloadingDialog != null) {
				downloadingDialog.dismiss();
				downloadingDialog = null;
			}
			if (getActivity().isFinishing())
				return;

			downloadingDialog = new AlertDialog.Builder(getActivity(), R.style.Dialog_NotTitle).create();
			Window dialogWindow = downloadingDialog.getWindow();
			dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
			dialogWindow.getAttributes().windowAnimations = R.style.Lesson_Dialog;
			downloadingDialog.show();
			downloadingDialog.setCancelable(false);
			downloadingDialog.setCanceledOnTouchOutside(false);
			downloadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			downloadingDialog.setContentView(R.layout.course_book_downloading);

			((ProgressBar) dialogWindow.findViewById(R.id.courseBookDownloadingProgress)).setProgress(0);

			((ImageView) dialogWindow.findViewById(R.id.courseBookDownloadingCancel)).setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelDownload(null);
				}
			});

			View body = dialogWindow.findViewById(R.id.courseBookDownloadingBody);
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(anchor.getWidth(), anchor.getHeight());
			bodyLayoutParams.setMargins(location[0], location[1], 0, 0);
			body.setLayoutParams(bodyLayoutParams);
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams params = downloadingDialog.getWindow().getAttributes();
			Point size = new Point();
			display.getSize(size);
			// The window takes the full display size so that the anchor's screen coordinates, used
			// as margins, line up inside the dialog.
			params.width = size.x;
			params.height = size.y;
			downloadingDialog.getWindow().setAttributes(params);
			if (savedOrientation == null) {
				savedOrientation = getActivity().getRequestedOrientation();
			}
			lockOrientation(AppUtils.getOrientation(getActivity()));
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * With no stored stamp, the callback receives success at once. Otherwise cancelled is set, so
	 * the lesson chain stops after the current lesson, and the server is asked to stop the
	 * download for this stamp. Only a successful answer closes the dialog; a failure just reports
	 * false.
	 */
	private void cancelDownload(final CancelCallback callback) {
		if (TextUtils.isEmpty(getTimeStamp())) {
			if (callback != null) {
				callback.onResult(true);
			}
			return;
		}

		cancelled = true;
		getBaseHelper().showLoading("", "");
		String url = String.format(ServerConfig.baseUrl + "api/download/stop/timestamp/%1$s", getTimeStamp());
		ApiClient apiClient = new RetryingApiClient(true, getActivity());
		apiClient.setTimeout(3600000);
		apiClient.setShowProgress(false);
		apiClient.getRequest(url, new ResponseCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				getBaseHelper().dismissProgress();
				dismissDownloadDialog();
				if (callback != null) {
					callback.onResult(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) throws JSONException {
				getBaseHelper().dismissProgress();
				if (callback != null) {
					callback.onResult(false);
				}
			}
		});
	}

	/**
	 * Restores the orientation request saved by showDownloadDialog and then closes the dialog.
	 * When nothing is open it does nothing, because both steps check for null.
	 */
	public void dismissDownloadDialog() {
		try {
			if (savedOrientation != null) {
				lockOrientation(savedOrientation);
				savedOrientation = null;
			}
			if (downloadingDialog != null) {
				boolean needRefresh = ((SessionView) getActivity()).getSessionInfo().isProgressShowing();
				hideLoadingBar(needRefresh);
				downloadingDialog.dismiss();
				downloadingDialog = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Books stored on the SD card get neither download nor delete. For other books, delete is
	 * shown when the hotspot is on or the book is downloaded. Download needs the courseBookOffline
	 * permission, the hotspot off and allowOffline set; a downloaded book is offered only as a
	 * re-download, and only when its files are not marked as successfully downloaded.
	 */
	public void showOperationPopup(View optionsButton, final CourseBookSimpleResponse response) {
		if (operationPopup == null) {
			operationPopup = new CourseBookOperationPopup(getActivity(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (int) v.getTag();
					if (tag == 1) {//download
						CourseBookListFragment.this.downloadBook(optionsButton, response);
					}
					else if (tag == 2) {//detail
						CourseBookListFragment.this.openBookDetails(response);
					}
					else if (tag == 3) {//delete
						CourseBookListFragment.this.deleteBook(response);
					}
					operationPopup.dismiss();
				}
			});
			operationPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Setting the popup to null on dismiss makes the next showOperationPopup build
					// a new one with a listener for that call's book.
					operationPopup = null;
				}
			});
		}
		boolean isOfflineMode = response.isSDCard();
		boolean canDownload = false, canDelete = false;
		if(!isOfflineMode) {
			canDelete = EQLApplication.getInstance().isHotspotEnabled() || response.isDownloaded();
			operationPopup.getDownloadButton().setText(R.string.course_book_operation_download);
			boolean canDownloadOffline = RolePermissions.canAccess("courseBookOffline") && !EQLApplication.getInstance().isHotspotEnabled() && AppUtils.allowOffline;
			if (canDownloadOffline) {
				if (response.isDownloaded()) {
					boolean isOfflineDataExist = response.isDownloadFileSuccess();
					if (!isOfflineDataExist) {
						operationPopup.getDownloadButton().setText(R.string.course_book_operation_re_download);
						canDownload = true;
					}
				} else {
					canDownload = true;
				}
			}
		}
		operationPopup.setDownloadVisible(canDownload);
		operationPopup.setDeleteVisible(canDelete);
		operationPopup.showAtLocation(optionsAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Closes the popup and any progress, sets the first-load flag and rebuilds the whole screen
	 * through InitImpl.
	 */
	void refreshAll() {
		dismissOperationPopup();
		getBaseHelper().dismissProgress();
		courseBookManager.setFirstLoad(true);
		InitImpl();
	}

	public void dismissOperationPopup() {
		try {
			if (operationPopup != null){
				operationPopup.dismiss();
			}
		}catch (Exception e){

		}
	}

	/**
	 * Sets the requested orientation only when it differs from the current request.
	 */
	public void lockOrientation(int orientation) {
		if (orientation != getActivity().getRequestedOrientation()) {
			getActivity().setRequestedOrientation(orientation);
		}
	}

	/**
	 * Built lazily. A submitted keyword is stored, applied as a filter to the grid, and then the
	 * keyboard is hidden; the sort button toggles the tag menu made in createTagPopup.
	 */
	private SchoolHeaderView getSearchView() {
		if (searchView == null) {
			searchView = new SchoolHeaderView(getActivity(), true);
			searchView.setSearchListener(new SchoolHeaderView.SearchListener() {
				@Override
				public void onSubmit(String keyword) {
					searchKeyword = keyword;
					reloadWithKeyword();
					hideKeyboardAndCollapse();
				}
			});
			searchView.setHeaderClickListener(new SchoolHeaderView.HeaderClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getId() == R.id.sortBtn) {
						tagPopup.togglePanel();
					}
				}
			});
		}

		return searchView;
	}

	private void hideKeyboardAndCollapse() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		// Returns without clearing the search focus when no view has focus.
		if (inputMethodManager != null) {
			View focusedView = activity.getCurrentFocus();
			if (focusedView == null) {
				return;
			}

			inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			getSearchView().clearSearchFocus();
		}
	}

	public void reloadWithKeyword() {
		getBaseHelper().showLoading("", "");
		applyFilter(searchKeyword);
	}

	private BroadcastHelper getBroadcastHelper() {
		if (broadcastHelper == null) {
			broadcastHelper = new BroadcastHelper(getActivity());
		}

		return broadcastHelper;
	}

	/**
	 * Takes the manager from a SessionView activity and registers the receivers that onDestroy
	 * unregisters. The course book data broadcast updates the sort options, applies the manager's
	 * selected tag index, refreshes the library count, dismisses the progress and clears the
	 * loading flag set in InitImpl.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Activity activity = getActivity();

		if (activity instanceof SessionView) {
			courseBookManager = ((SessionView) activity).getModel();
		}

		getSearchView().registerReceivers();
		getBroadcastHelper().registerCourseBookData(new com.vallevel.core.broadcast.ResultCallback<Boolean>() {
			@Override
			public void onResult(Boolean success) {
				tagPopup.updateSortItems(courseBookManager.getSortFilterOptions());
				selectTagAt(courseBookManager.getSelectedIndex());
				refreshActivityState();
				getBaseHelper().dismissProgress();
				loading = false;
			}
		});
		getBroadcastHelper().registerSessionCleared(new com.vallevel.core.broadcast.ResultCallback<Boolean>() {
			@Override
			public void onResult(Boolean success) {
				courseBookManager.refreshAssignedBooks();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getBroadcastHelper().unregisterCourseBookData();
		getBroadcastHelper().unregisterSessionCleared();
		getSearchView().unregisterReceivers();
	}

	/**
	 * Stops any running download first and rebuilds the screen once the stop request answers,
	 * whether it succeeded or not.
	 */
	@Override
	public void offlineStatusChange() {
		super.offlineStatusChange();
		getSearchView().updateButtonVisibility();
		cancelDownload(new CancelCallback() {
			@Override
			public void onResult(boolean success) {
				refreshAll();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		if (loading == false) {
			courseBookManager.resetSdCardBooks();
		}
	}

	interface CancelCallback {
		void onResult(boolean success);
	}

	/**
	 * Passes the book and the stored credentials to the details screen, started with request code
	 * 11. When the hotspot is on, the book is marked as downloaded first.
	 */
	public void openBookDetails(CourseBookSimpleResponse courseBook) {
		if(getActivity() == null) {
			return;
		}
		CourseBookBaseResponse courseBookInfo = new CourseBookBaseResponse(courseBook, userName, password, schoolId, role);
		if (EQLApplication.getInstance().isHotspotEnabled()) {
			courseBookInfo.setDownloaded(true);
		}
		CourseBookInfoActivity_.intent(getActivity()).extra("courseBookInfo", courseBookInfo).startForResult(11);
	}

	/**
	 * Consumes every touch, so the views beneath it receive none.
	 */
	void setupTouchBlocker() {
		touchBlocker.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * index is the zero-based position of the lesson in the list given to startDownload.
	 */
	interface LessonDownloadCallback {
		void onLessonResult(int index, boolean success);
	}
}
