/*
 * Shows one course book's cover, description and lesson list, and lets the user open, download or
 * delete lessons. Lessons come from the online server, or from a local offline API when the book
 * is downloaded or on an SD card; the downloaded flag and courseBook.isSDCard() choose the base
 * URL throughout. A download first ensures an access token and checks for an existing link, then
 * starts the download request and polls its progress with the same timestamp until the download
 * ends. Finishing or deleting a download updates the downloaded flag, sets RESULT_OK for the
 * caller and reloads the lesson list through refreshContent.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.animation.ObjectAnimator;
import com.vallevel.certificate.LessonListAdapter;
import com.vallevel.activity.view.CustomScrollView;
import com.vallevel.api.ActivityStart;
import com.vallevel.api.LoginHelper;
import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.ConnectionManager;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.RetryingApiClient;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.ServerConfig;
import com.vallevel.core.ServerConnector;
import com.vallevel.domain.CourseBookBaseResponse;
import com.vallevel.domain.CourseBookResponse;
import com.vallevel.domain.Deck2;
import com.vallevel.domain.DownloadStatus;
import com.vallevel.domain.SessionExtend;
import com.vallevel.domain.Session2;
import com.vallevel.domain.ZoomSession;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseBookInfoActivity extends BaseActivity {
	
	int screenHeight;
	int screenWidth;
	/**
	 * Must be set before InitImpl runs; nearly every method reads its id, owner, login data and SD
	 * card flag.
	 */
	CourseBookBaseResponse courseBook;
	/**
	 * Replaced by refreshContent and filled by requestCourseBook; with offline-only data it holds
	 * only successfully downloaded lessons.
	 */
	List<Deck2> lessons;
	CourseBookResponse courseBookResponse;
	LessonListAdapter lessonAdapter;
	
	LinearLayout descriptionLayout;
	LinearLayout coverLayout;
	LinearLayout infoPanel;
	ImageView coverImage;
	ImageView backgroundImage;
	TextView titleText;
	TextView authorText;
	TextView descriptionText;
	LinearLayout headerPlaceholder;
	LinearLayout stickyHeader;
	/**
	 * Refers to the same view as stickyHeader once InitImpl has run; the scroll listener reads it.
	 */
	LinearLayout stickyHeaderTop;
	LinearLayout floatingHeader;
	TextView backText;
    TextView infoTab;
    TextView lessonTab;
    ListView lessonListView;
    CustomScrollView scrollView;
    RelativeLayout lessonPanel;
    CustomScrollView outerScrollView;
    ImageView arrowTop, arrowMiddle;
    ImageView bottomArrow;
    /**
     * Makes the first InitImpl call load lessons from the server, while later calls only resize
     * the list.
     */
    boolean firstLoad = true;
    /**
     * Copied from the course book in InitImpl and updated after a download or delete; together
     * with the SD card flag it makes requests go to the local API.
     */
    boolean downloaded = false;
	/**
	 * True from the start of a download until its request succeeds or fails; progress polling runs
	 * only while it is set.
	 */
	boolean downloading = false;
	/**
	 * Cached after the first login so later downloads skip authentication; cleared when a download
	 * fails.
	 */
	String accessToken;
	/**
	 * Holds the id of the running download and is null or empty when no download is active;
	 * stopDownload relies on this to decide whether to call the server.
	 */
	String downloadTimeStamp;

	public void showWaiting(){
		getBaseHelper().showLoading("", "");
	}
	
	public void hideWaiting(){
		getBaseHelper().dismissProgress();
	}
	
	void finishActivity(){
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
        // Inflates the layout again without binding the view fields again.
        setContentView(R.layout.activity_course_book_info);
    }
	
	@Override
	public void offlineStatusChange(){
		super.offlineStatusChange();
		// Stops any running download and then reloads the lesson list, whether or not the stop
		// succeeded.
		stopDownload(new StopCallback(){
			@Override
			public void onStopResult(boolean succ) {
				reloadLessons();
			}
		
		});
		
	}
	
	interface StopCallback{
		void onStopResult(boolean succ);
	}

	private void animateArrow(ImageView arrow){
		if(arrow != null){
			// Moves the arrow down by one sixth of the scroll-down height and back.
			ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "translationY", new float[]{0, getResources().getDimension(R.dimen.course_book_info_scroll_down_height) / 6});
	        animator.setDuration(650L);
	        // -1 repeats without end, and repeat mode 2 reverses each cycle, so the arrow bobs up
	        // and down.
	        animator.setRepeatCount(-1);
	        animator.setRepeatMode(2);
	        animator.start();
		}
		
	}

	private void stopDownload(final StopCallback callback){
		//if download in process, stop download
		if(downloadTimeStamp == null || "".equals(downloadTimeStamp) ){
			if(callback != null){
				// With no download running there is nothing to stop, so it reports success without
				// a request.
				callback.onStopResult(true);
			}
			return;
		}
		getBaseHelper().showLoading("", "");
		String url = String.format(ServerConfig.baseUrl + "api/download/stop/timestamp/%1$s", downloadTimeStamp);
		ApiClient client = new RetryingApiClient(true, CourseBookInfoActivity.this);
		// 60 * 60 * 1000 = 3,600,000 ms, a one-hour timeout.
		client.setTimeout(60 * 60 * 1000);
		client.setShowProgress(false);
		client.getRequest(url, new ResponseCallback(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] arg2) {
				getBaseHelper().dismissProgress();
				hideWaiting();
				if(callback != null){
					callback.onStopResult(true);
				}
			}

			@Override
			public void onFailure(int responseCode, Header[] header, byte[] responseBody,
					Throwable ex) throws JSONException {
				getBaseHelper().dismissProgress();
				if(callback != null){
					callback.onStopResult(false);
				}
			}
			
		});
	}
	
	private void openLessonSession(Session2 session, Deck2 lesson) {
		// Maps the localized session type text to the value the session screen expects; any other
		// text stays "Public".
		String type = "Public";
		if (session.getType().equals(getString(R.string.session_list_interactive))) {
			type = "Interactive";
		}
		else if(session.getType().equals(getString(R.string.session_list_selfpaced))){
			type = "SelfPaced";
		}
		
		// The session counts as offline when the book is on an SD card, or the book is downloaded
		// and this lesson downloaded successfully.
		boolean isOffline = courseBook.isSDCard()||(downloaded && lesson.isDownloadSuccess());
		// Interactive sessions are refused offline with a warning instead of being opened.
		if(isOffline && type =="Interactive"){
			getBaseHelper().postAlert(this.getString(R.string.dialog_warning), AppUtils.getLocalizedString(R.string.session_use_in_offline_error, this));
		}else{
			// Zoom sessions pass their settings in a ZoomSession object; other sessions pass the
			// same values as intent extras.
			if(session.isUseZoom()){
				ZoomSession zoomSession = new ZoomSession();
				zoomSession.setMySessionId(session.getId2());
				zoomSession.setMySessionType(type);
				zoomSession.setmScreenRatio(AppUtils.getScreenRatio(this));
				zoomSession.setmSessionContentGoBackType(3);
				zoomSession.setAllowEditAfterSubmit(session.isAllowEditAfterSubmit());
				zoomSession.setClientShowResult(session.getClientShowResult());
				zoomSession.setOfflineSession(isOffline);
				zoomSession.setmSessionTitle(session.getTitle());
				zoomSession.setmSessionAnim(session.getAnim());
				zoomSession.setmSessionIsPortrait(session.isPortrait());
				zoomSession.setBusiness(EQLApplication.getInstance().isSessionValid());
				zoomSession.setSchoolLogo(EQLApplication.getInstance().getSessionState().getLogo());
				zoomSession.setCourseBookLogoUrl(this.courseBook.getLogoMark());
				
				SessionExtend sessionExtend = session.buildExtend();
				sessionExtend.setSDCard(courseBook.isSDCard());
				sessionExtend.setNeedCheckSDCard(getBaseHelper().app.isNeedCheckSDCard());
				zoomSession.setSessionExtend(sessionExtend);
				ActivityStart.StartSessionContentWithZoomStartActivity(this, session.getZoomMeetingIdValue(), session.getZoomMeetingPwd(), zoomSession);
			}else{
				SessionExtend sessionExtend = session.buildExtend();
				sessionExtend.setSDCard(courseBook.isSDCard());
				sessionExtend.setNeedCheckSDCard(getBaseHelper().app.isNeedCheckSDCard());

				SessionContentV3Activity_.intent(this).extra("mySessionId", session.getId2()).extra(
				        "mySessionType", type).extra("screenRatio",
				        AppUtils.getScreenRatio(this)).extra("sessionContentGoBackType",
				        3).extra(
				        "isAllowEditAfterSubmit", session.isAllowEditAfterSubmit()).extra(
				        "clientShowResult", session.getClientShowResult()).extra(
				        "isOfflineSession", isOffline).extra("courseBookLogoUrl",
				        courseBook.getLogoMark()).extra(
				        "mSessionTitle", session.getTitle()).extra(
				        "mSessionAnim", session.getAnim()).extra(
				        "mSessionIsPortrait", session.isPortrait()).extra(
				        "mSessionExtend", sessionExtend).start();
				
			}
		}
	}
	
	void showToast(String message){
		if(message != null){
			getBaseHelper().showToast(message, Toast.LENGTH_SHORT);
		}
	}
	
	private void onLessonSelected(final Deck2 lesson){
		if(courseBook.isSDCard()){
			// SD card books ask for confirmation first; the cancel button has no listener, so
			// cancelling loads nothing.
			getBaseHelper().showConfirmDialog(getString(R.string.dialog_prompt), getString(R.string.sdcard_decompress_info), getString(R.string.operation_continue), getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadLessonFromServer(lesson);
				}
			}, null);
		}else{
			loadLessonFromServer(lesson);
		}
		
	}

	private void loadLessonFromServer(final Deck2 lesson){
		getBaseHelper().showLoading("", getString(R.string.action_waiting));
		// Uses the online base URL unless the lesson is offline, in which case it uses
		// computeLessonBase() with the SD card flag appended.
		String url = !(courseBook.isSDCard()||(downloaded && lesson.isDownloadSuccess()))?
				getBaseHelper().baseUrl + "api/coursebook/%1$s/lesson/%2$s/ownerId/%3$s":
				ServerConfig.appendSdCardFlag(computeLessonBase() + "api/coursebook/%1$s/lesson/%2$s/ownerId/%3$s", courseBook.isSDCard());
		url = String.format(url, courseBook.getId(), lesson.getId(), courseBook.getOwnerId());
		ApiClient client = new ApiClient(this);
		// SD card loads get a 20-minute timeout and hide the client's own progress, because the
		// loading dialog above is already shown.
		if(courseBook.isSDCard()){
			client.setShowProgress(false);
			client.setTimeout(20*60*1000);
		}
		client.setCookieStore(EQLApplication.getInstance().getCookieStore());
		client.getRequest(url, new ResponseCallback(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					final String json = new String(responseBody);
					GsonBuilder builder = new GsonBuilder();
			    	builder.excludeFieldsWithoutExposeAnnotation();
			    	final Gson gson = builder.create();
					// Offline lessons first log in to the offline service with the course book's
					// stored credentials, and the session opens only when that login finishes.
					if(courseBook.isSDCard()||(downloaded && lesson.isDownloadSuccess())){
						LoginHelper.LoginWithOfflineService(courseBook.getLoginUsername(), courseBook.getLoginPassword(), courseBook.getLoginSchool(), courseBook.getLoginRole(), false, CourseBookInfoActivity.this, new LoginHelper.LoginWithOfflineServiceCallBack() {
						    
						    @Override
						    public void onFinish() {
						        openLessonSession(gson.fromJson(json, Session2.class), lesson);
						    }
						});
					}else{
                        openLessonSession(gson.fromJson(json, Session2.class), lesson);
					}
				} catch (Exception ex) {
					getBaseHelper().showRequestErrorQuietly(statusCode);
				}finally{
					getBaseHelper().dismissProgress();
				}
			}

			@Override
			public void onFailure(int responseCode, Header[] header, byte[] responseBody,Throwable ex) throws JSONException {
				// Shows the "message" field of a JSON error body; a null body, a body that is not
				// JSON or a missing key falls back to the generic error.
				try{
					String x = new String(responseBody);
					JSONObject xb = new JSONObject(x);
					String msg = xb.getString("message");
					getBaseHelper().postAlert(getString(R.string.dialog_sorry), msg);
				}catch(Exception ex2){
					getBaseHelper().showRequestErrorQuietly(responseCode);
				}finally{
					getBaseHelper().dismissProgress();
				}
			}
			
		});
		
	}

	@Override
	public void InitImpl() {
		// Reads the downloaded state before refreshContent is called below, because the base URL
		// choice depends on it.
		downloaded = courseBook.isDownloaded();
        // Without a floating header, the layout uses two tabs that switch between the info panel
        // and the lesson panel, each scrolled back to the top.
        if (floatingHeader == null) {
            infoTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outerScrollView.fullScroll(View.FOCUS_UP);
                    infoPanel.setVisibility(View.VISIBLE);
                    lessonPanel.setVisibility(View.GONE);
                }

            });
            lessonTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outerScrollView.fullScroll(View.FOCUS_UP);
                    lessonPanel.setVisibility(View.VISIBLE);
                    infoPanel.setVisibility(View.GONE);
                }

            });
        }

        backText.setText(AppUtils.getLocalizedString(R.string.course_book_info_back_text, this));
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "website/fonts/Lato-Black.ttf");
        infoTab.setText(AppUtils.getLocalizedString(R.string.course_book_info_lesson_text, this));
        infoTab.setTypeface(tf);

        // lessonTab and other optional views may be absent from the current layout, so they are
        // checked for null.
        if (lessonTab != null) {
            lessonTab.setTypeface(tf);
        }

        // Must run before computeContentHeight, which reads screenHeight.
        measureScreen();


		// The adapter is created once and kept across InitImpl calls, so its lessons survive
		// re-initialization.
		if(lessonAdapter == null)
			lessonAdapter = new LessonListAdapter(this, courseBook.isSDCard());
        coverLayout.setMinimumHeight(computeContentHeight());
		String description = courseBook.getDescription();
		
		if(descriptionLayout != null){
			// An empty or null description hides the description block and the lesson tab.
			if(description != null && !"".equals(description)){
				descriptionLayout.setVisibility(View.VISIBLE);
				descriptionLayout.setMinimumHeight(computeContentHeight());
			}else{
				descriptionLayout.setVisibility(View.GONE);
				if (lessonTab != null) {
					lessonTab.setVisibility(View.INVISIBLE);
				}
			}
		}
		if(stickyHeader != null && headerPlaceholder != null){
			stickyHeader.setVisibility(View.INVISIBLE);
			headerPlaceholder.setVisibility(View.GONE);
			stickyHeaderTop = stickyHeader;
		}
		infoPanel.setMinimumHeight(computeContentHeight());
		// Sizes the cover for the longer screen side, so one image fits both orientations.
		courseBook.setBackground(coverImage, Math.max(screenHeight, screenWidth), false, true);
		backgroundImage.setBackgroundColor(Color.WHITE);
		
		// A cover image replaces the text title. Otherwise the title is built, for example
		// "Algebra" and "Part 1" become "Algebra: Part 1", and an author "Lee" becomes "By Lee".
		if(courseBook.hasImage()){
			titleText.setText("");
			authorText.setText("");
		}else{
			titleText.setText(courseBook.getTitle() + ("".equals(courseBook.getSubTitle()) ? "" : ": " + courseBook.getSubTitle()));
			authorText.setText("".equals(courseBook.getAuthor()) ? "" : "By " + courseBook.getAuthor());
		}
		
		descriptionText.setText(description);
		lessonListView.setFocusable(false);
		lessonListView.setAdapter(lessonAdapter);
		lessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The fast-click key includes the position, so only repeated taps on the same row
				// are ignored.
				if(getBaseHelper().clickChecker.isFastClick(R.id.courseBookInfoLessonList + "_" + position))
					return;
				final Deck2 lesson = lessonAdapter.getItem(position);
				onLessonSelected(lesson);
			}
		});
		if(firstLoad){
			firstLoad = false;
			refreshContent();
		}else{
			updateListHeight();
		}
		if(scrollView != null){
			scrollView.setOnScrollChangedListener(new CustomScrollView.ScrollChangedListener(){

				@Override
				public void onScrollChanged(int t, int old) {
					// Compares the screen Y of the sticky header with that of the floating header.
					// Once the sticky header sits lower on screen, the floating header is shown in
					// its place.
					updateFloatingHeader();
					int[] loc1 = new int[2];
					stickyHeaderTop.getLocationOnScreen(loc1);
					int[] loc2 = new int[2];
					
					floatingHeader.getLocationOnScreen(loc2);
					if (loc1[1] > loc2[1]) {
						stickyHeaderTop.setVisibility(View.INVISIBLE);
						floatingHeader.setVisibility(View.VISIBLE);	
					} else {
						stickyHeaderTop.setVisibility(View.VISIBLE);
						floatingHeader.setVisibility(View.INVISIBLE);
					}
					
				    // Fades both headers by the sticky header's screen Y as a share of the screen
				    // height, clamped to 0..1; for example Y 480 on a 1920-pixel screen gives
				    // alpha 0.25.
				    float ratio = 1.0f * loc1[1] / screenHeight;
				    if(ratio > 1){
                        ratio = 1;
                    }else if(ratio < 0){
				        ratio = 0;
                    }
					stickyHeaderTop.setAlpha(ratio);
					floatingHeader.setAlpha(ratio);	
				}
			});
		}
		animateArrow(arrowTop);
		animateArrow(arrowMiddle);
		animateArrow(bottomArrow);
		updateFloatingHeader();
	}

	private void updateFloatingHeader() {
		if (floatingHeader != null && scrollView != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatingHeader.getLayoutParams();
			// Top margin is contentHeight minus the scroll-down height plus scrollY, so the
			// floating header keeps the same place on screen while the content scrolls.
			params.setMargins(0, (int)(computeContentHeight()-getResources().getDimension(R.dimen.course_book_info_scroll_down_height)+scrollView.getScrollY()), 0, 0);
			floatingHeader.setLayoutParams(params);
		}
	}

	void showServerMessage(DownloadStatus data) {
		String msg = AppUtils.getDownloadStatusMessage(data, this);
		showToast(msg);
	}
	
	public void deleteLesson(final String lessonId){
		// The key is per course book and owner, so rapid taps on delete for any lesson of this
		// book count as one click.
		if(getBaseHelper().clickChecker.isFastClick(R.id.scroll + "_delete_" + courseBook.getId() + "_" + courseBook.getOwnerId()))
			return;
		getBaseHelper().showLoading("", "");
		ServerConnector connector = new ServerConnector(this);
		connector.reconnect(new LessonDeleteCallback(this, lessonId));
	}
	
	public void downloadLesson(final String lessonId){
		if(getBaseHelper().clickChecker.isFastClick(R.id.scroll + "_download_" + courseBook.getId() + "_" + courseBook.getOwnerId()))
			return;
		getBaseHelper().showLoading("", "");
		ServerConnector connector = new ServerConnector(this);
		// Reconnects to the server first; a failure ends with a retry toast.
		connector.reconnect(new ServerConnector.ConnectCallback(){
			@Override
			public void Failed(){
				getBaseHelper().dismissProgress();
				showToast(getResources().getString(R.string.offline_download_failed_try));
			}
				
			@Override
			public void Success(){
				getBaseHelper().dismissProgress();
				showWaiting();
				// Logs in only when no token is cached; otherwise it goes straight to the link
				// check.
				if(accessToken == null || accessToken.equals("")){
					authenticateOffline(lessonId);
				}else{
					checkLessonLink(accessToken, lessonId);
				}
			}
		});
	}

    private void authenticateOffline(final String lessonId) {
        // The credentials are URL-encoded here, so the client's own URL encoding is turned off
        // below.
        String url = String.format(ServerConfig.baseUrl + "api/eql/login?userName=%1$s&password=%2$s&schoolId=%3$s&role=%4$s&isOffline=" + false, AppUtils.urlEncode(courseBook.getLoginUsername()), AppUtils.urlEncode(courseBook.getLoginPassword()), AppUtils.urlEncode(courseBook.getLoginSchool()), AppUtils.urlEncode(courseBook.getLoginRole()));
        ApiClient client = new RetryingApiClient(true, CourseBookInfoActivity.this);
        client.setUrlEncodingEnabled(false);
        client.setTimeout(60 * 60 * 1000);
        client.setShowProgress(false);
        client.getRequest(url, new ResponseCallback(){

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] arg2) {
                try{
                    String json = new String(arg2);
                    JSONObject dataTypes = new JSONObject(json);
                    accessToken = dataTypes.getString("access_token");
                }catch(Exception e){
                    showToast(getResources().getString(R.string.offline_authentication_failed));
                }
                checkLessonLink(accessToken, lessonId);
            }

            @Override
            public void onFailure(int responseCode, Header[] header, byte[] responseBody,
                                  Throwable ex) throws JSONException {
                showToast(getResources().getString(R.string.offline_authentication_failed));
                hideWaiting();
            }
        });
    }

    private void checkLessonLink(final String token, final String lessonId){
        // With no token, the flow ends here by hiding the waiting dialog.
        if(token != null && !token.equals("")){
            String courseBookId = courseBook.getId();
            String ownerId = courseBook.getOwnerId();
            String url = String.format(ServerConfig.baseUrl + "api/coursebook/%1$s/owner/%2$s/checkHasLink?lessonId=%3$s", courseBookId, ownerId, lessonId);
            ApiClient client = new RetryingApiClient(true, CourseBookInfoActivity.this);
            client.setTimeout(1 * 60 * 1000);
            client.setShowProgress(false);
            client.addHeader("access_token",accessToken);

            client.getRequest(url, new ResponseCallback(){
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] arg2) {
                    boolean succ = false;
                    try{
                        // Only the body "true", in any letter case, counts as an existing link;
                        // any other body, or a failed request, counts as no link.
                        succ = "true".equalsIgnoreCase(new String(arg2));
                    }catch(Exception ex){

                    }
                    handleLinkCheck(succ, token, lessonId);
                }

                @Override
                public void onFailure(int responseCode, Header[] header, byte[] responseBody,
                                      Throwable ex) throws JSONException {
                    handleLinkCheck(false, token, lessonId);
                }
            });
        }else{
            hideWaiting();
        }
    }

    void handleLinkCheck(boolean linked, final String token, final String lessonId){
        // No link means the download starts at once. An existing link first shows the session
        // offline dialog, and the download starts only when the dialog's listener is invoked.
        if(!linked){
            downloadCourseBook(token, lessonId);
        }else{
            hideWaiting();
            getBaseHelper().showSessionOfflineDialog(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showWaiting();
                    downloadCourseBook(token, lessonId);
                }
            });

        }
    }

	private void downloadCourseBook(final String token, final String lessonId){
		if(token != null && !token.equals("")){
			String courseBookId = courseBook.getId();
			String ownerId = courseBook.getOwnerId();
			// The timestamp is a UUID followed by Math.ceil of a random value; ceil returns a
			// double, so the suffix looks like "42137.0".
			downloadTimeStamp = UUID.randomUUID().toString()+ Math.ceil(Math.random()*100000.0);
			String url = String.format(ServerConfig.baseUrl + "api/coursebook/%1$s/owner/%2$s/download?lessonId=%3$s", courseBookId, ownerId, lessonId);
			// Set before polling starts, because fetchDownloadData returns at once while
			// downloading is false.
			downloading = true;
			// The progress key is the course book id alone, or "courseBookId--lessonId" when a
			// lesson is given, for example "cb1--L2".
			String key = lessonId == null || "".equals(lessonId)? courseBookId:courseBookId + "--" + lessonId;
			fetchDownloadData(key, downloadTimeStamp);
			ApiClient client = new RetryingApiClient(true, CourseBookInfoActivity.this);
			client.setTimeout(60 * 60 * 1000);
			client.setShowProgress(false);
			client.addHeader("access_token",accessToken);
			client.addHeader("pass",courseBook.getLoginPassword());
			client.addHeader("time_stamp",downloadTimeStamp);

			client.getRequest(url, new ResponseCallback(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] arg2) {
					// After the download, the app logs in to the offline service before marking
					// the book as downloaded.
					LoginHelper.LoginWithOfflineService(courseBook.getLoginUsername(), courseBook.getLoginPassword(), courseBook.getLoginSchool(), courseBook.getLoginRole(), false, CourseBookInfoActivity.this, new LoginHelper.LoginWithOfflineServiceCallBack() {

						@Override
						public void onFinish() {
							hideWaiting();
							downloading = false;
							markDownloadComplete();
							showToast(getResources().getString(R.string.offline_download_success));
							// Clearing the timestamp tells stopDownload that no download is
							// running.
							downloadTimeStamp = null;
						}
					});

				}

				@Override
				public void onFailure(int responseCode, Header[] header, byte[] responseBody,
						Throwable ex) throws JSONException {
					hideWaiting();
					downloading = false;
					// Clearing the token makes the next download log in again.
					accessToken = null;
					showToast(getResources().getString(R.string.offline_download_failed));
					downloadTimeStamp = null;
				}
				
			});
		}else{
			hideWaiting();
		}
	}
	
	// polls the download progress until the download is no longer running
	void fetchDownloadData(final String id, final String timeStamp){
		// Stops the chain once the download request has finished or failed.
		if(!downloading)
			return;
		String url = String.format(ServerConfig.baseUrl + "api/download/data/%1$s/type/%2$s/timestamp/%3$s", id, "CourseBook", timeStamp);
		ApiClient client = new RetryingApiClient(true, CourseBookInfoActivity.this);
		client.setTimeout(60 * 60 * 1000);
		client.setShowProgress(false);
		// The same timestamp as the download request identifies which download to report.
		client.addHeader("time_stamp",timeStamp);
		client.getRequest(url, new ResponseCallback(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				DownloadStatus status = null;
				try{
					String json = new String(responseBody);
					GsonBuilder builder = new GsonBuilder();
					builder.excludeFieldsWithoutExposeAnnotation();
					Gson gson = builder.create();
					// A body that cannot be parsed leaves status null, and the next request is
					// still made.
					status = gson.fromJson(json, DownloadStatus.class);
				}catch(Exception ex){
					
				}
				// Each successful reply starts the next request, so polling runs back to back with
				// no delay; a failed request ends the polling.
				if(downloading){
					showServerMessage(status);
					fetchDownloadData(id, timeStamp);
				}
			}

			@Override
			public void onFailure(int responseCode, Header[] header, byte[] responseBody,
					Throwable ex) throws JSONException {
				
			}
			
		});
	}
	
	void markLessonDownloaded(String lessonId){
		// RESULT_OK tells the calling screen that the download state has changed.
		setResult(Activity.RESULT_OK);
		boolean downloaded = false;
		if(lessons != null){
			for(Deck2 lesson:lessons){
				// Looks for any other lesson still marked as downloaded. For example, with lessons
				// A and B both downloaded, deleting A leaves the book downloaded, while deleting
				// the only downloaded lesson makes it false.
				if(lesson.getId().equalsIgnoreCase(lessonId) || !lesson.isDownloadSuccess())
					continue;
				downloaded = true;
				break;
			}
		}
		courseBook.setDownloaded(downloaded);
		this.downloaded = downloaded;
		refreshContent();
	}
	
	void markDownloadComplete(){
		setResult(Activity.RESULT_OK);
		courseBook.setDownloaded(true);
		this.downloaded = true;
		refreshContent();
	}
	
	int computeContentHeight(){
		// Screen height minus the back bar and separator heights; for example 1920 - 120 - 2 =
		// 1798.
		return (int)(screenHeight - getResources().getDimension(R.dimen.course_book_info_back_height) - getResources().getDimension(R.dimen.course_book_info_line_height));
	}
	
	void measureScreen(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenHeight = size.y;
		screenWidth = size.x;
	}
	
	String computeLessonBase(){
		// Downloaded and SD card books read from the application's API URL; the rest read from the
		// helper's base URL.
		return downloaded||courseBook.isSDCard() ? EQLApplication.getInstance().getApiUrl() : getBaseHelper().baseUrl;
	}

	void reloadLessons(){
		refreshContent();
	}
	
	void updateListHeight(){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lessonListView.getLayoutParams();
		View view = getLayoutInflater().inflate(R.layout.item_course_book_info_lession_list, null);
		view.measure(0, 0);
		// Sets the height to item height times count plus dividers between items, so the full list
		// is laid out at once. For example, 3 rows of 150 with a divider of 2 give 454, and an
		// empty list gives 0.
		params.height = view.getMeasuredHeight() * lessons.size() + lessonListView.getDividerHeight() * Math.max(0, lessons.size() - 1);
		lessonListView.setLayoutParams(params);
	}
	
	void refreshContent(){
		getBaseHelper().showLoading("", getString(R.string.action_waiting));
		// Resets the list before loading; if the connection fails, onLessonsLoaded(false) then
		// shows an empty list.
		lessons = new ArrayList<Deck2>();
		lessonAdapter.clearLessons();
		// Local sources need no connection check, so they are requested directly.
		if(downloaded||courseBook.isSDCard()){
			requestCourseBook();
		}else{
			ConnectionManager.getInstance(this).connect(new ConnectionManager.ConnectCallback() {
				@Override
				public void onResult(boolean succ) {
					if(succ)
						requestCourseBook();
					else
						onLessonsLoaded(false);
				}
			}, false);
			
		}
	}
	
	void onLessonsLoaded(boolean hasCache){
		hideWaiting();
		// Offline-only data keeps only the successfully downloaded lessons and, further down,
		// disables downloading.
		if(hasCache){
			List<Deck2> cached = new ArrayList<Deck2>();
			for(Deck2 lesson:lessons){
				if(lesson.isDownloadSuccess()){
					cached.add(lesson);
				}
			}
			lessons.clear();
			lessons.addAll(cached);			
		}
		if(lessons != null && lessons.size() > 0 && ! courseBook.isSDCard()){
			// Puts downloaded lessons first. For example, o1 downloaded and o2 not gives 0 - 1 =
			// -1. Collections.sort is stable, so each group keeps its server order. SD card books
			// keep the server order.
			Collections.sort(lessons, new Comparator<Deck2>(){

				@Override
				public int compare(Deck2 o1, Deck2 o2) {
					int ret = 0;
					ret += o1.isDownloadSuccess() ? 0 : 1;
					ret -= o2.isDownloadSuccess() ? 0 : 1;
					return ret;
				}
			});
		}
		lessonAdapter.setLessons(lessons);
		lessonAdapter.setDownloadEnabled(!hasCache);
		updateListHeight();
	}

	void requestCourseBook(){
			String url = String.format(ServerConfig.appendSdCardFlag(computeLessonBase() + "api/coursebook/%1$s?owner=%2$s", courseBook.isSDCard()), courseBook.getId(), courseBook.getOwnerId());
		getBaseHelper().createRequestBuilderWithCookies(true).getRequest(url, new ResponseCallback(){

			@Override
			public void onFailure(int responseCode, Header[] header, byte[] responseBody,Throwable ex) throws JSONException {
				try{
					String x = new String(responseBody);
					JSONObject xb = new JSONObject(x);
					String msg = xb.getString("message");
					getBaseHelper().postAlert(getString(R.string.dialog_sorry), msg);
				}catch(Exception ex2){
					getBaseHelper().showRequestErrorQuietly(responseCode);
				}finally{
					getBaseHelper().dismissProgress();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					lessons.clear();
					String json = new String(responseBody);
					GsonBuilder builder = new GsonBuilder();
			    	builder.excludeFieldsWithoutExposeAnnotation();
			    	Gson gson = builder.create();
		    		courseBookResponse = gson.fromJson(json, CourseBookResponse.class);
		    		lessons.addAll(courseBookResponse.getLessons());
					// A downloaded online book shows its full list only when offline use is
					// allowed, the network is available and the connection succeeds; otherwise it
					// shows cached lessons only.
					if(!courseBook.isSDCard() && downloaded){
						if(RolePermissions.canAccess("courseBookOffline") && AppUtils.allowOffline && EQLApplication.isNetworkAvailable(CourseBookInfoActivity.this)){
							ConnectionManager.getInstance(CourseBookInfoActivity.this).connect(new ConnectionManager.ConnectCallback() {
								@Override
								public void onResult(boolean succ) {
									onLessonsLoaded(!succ);
								}
							}, false);
						}else{
							onLessonsLoaded(true);
						}
					}else{
						onLessonsLoaded(false);
					}
		    		
				} catch (Exception ex) {
					// A body that cannot be parsed ends the load with a generic error and leaves
					// the list empty.
					getBaseHelper().dismissProgress();
					getBaseHelper().showRequestErrorQuietly(statusCode);
				}				
				
			}
			
		});
	}
    
    void scrollToLessons(){
    	
    	// Scrolls down by one seventh of the content height, for example 1798 / 7 = 256 pixels per
    	// call.
    	int y = scrollView.getScrollY() + computeContentHeight()/7;
    	int max = (int) (coverLayout.getHeight() + descriptionLayout.getHeight() + getResources().getDimension(R.dimen.course_book_info_line_height));
    	// Stops at the top of the lesson list, the cover plus the description plus the separator,
    	// and hides the floating header there.
    	if(y >= max){
    		floatingHeader.setVisibility(View.INVISIBLE);
    		y = max;
    	}
    	scrollView.scrollTo(0, y);
        
    }
	
}
