package com.vallevel.activity.zoom;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;

import com.vallevel.certificate.ContentAdapter;
import com.vallevel.activity.view.DoubleClickWebView;
import com.vallevel.activity.view.roundedimage.RoundedImageView;
import com.vallevel.core.AppUtils;
import com.vallevel.core.DragHelper;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.EnumType;
import com.vallevel.domain.Question2;
import com.vallevel.domain.Refreshable;
import com.vallevel.myEnum.QuestionType;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.activity.sdk.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionContentV3Activity extends SessionZoomBaseActivity implements
		SoftKeyboardResizer.KeyboardListener, Refreshable {

	View dimOverlay;
	private RelativeLayout recordLayout;
	private PDFView pdfView;
	private ProgressDialog progressDialog2;
	String contentUrl;
	private RelativeLayout pageLayout;
	String courseId;
	String interactionMode;
	View topBar;
	ImageLoader imageLoader;
	View headerView;
	List<Question2> questions;
	View footerView;
	PageLoadClient primaryWebClient;
	TextView titleText;
	PageLoadClient secondaryWebClient;
	RelativeLayout headerLayout;
	ContentAdapter answerList;
	TextView infoText;
	PageLoadClient mainSecondaryClient;
	View hintView;
	RoundedImageView avatarImage;
	PageLoadClient fallbackWebClient;
	RelativeLayout footerLayout;
	Question2 currentQuestion;
	RoundedImageView secondaryAvatar;
	RelativeLayout contentFrame;
	View leftArrow;
	Question2 secondaryQuestion;
	TextView headingText;
	View rightArrow;
	View viewZoomin;
	Question2 currentQuestion2;
	TextView nameText;
	View viewZoomout;
	EQ_PaintView paintView;
	NestedScrollView scrollView;
	private com.vallevel.standard.SoundRecorder.SoundRecordController soundRecorder;
	View toolbarView;
	TextView subtitleText;
	EQ_PaintView overlayPaintView;
	WebView primaryWebView;
	RelativeLayout webContainer;
	EQ_PaintView paintView2;
	TextView descriptionText;
	private long lastActivityTime;
	WebView secondaryWebView;
	TextView countText;
	TextView statusText;
	View actionView;
	View hintButton;
	RelativeLayout toolLayout;
	View hintOverlay;
	Animation animationIn;
	Animation animationOut;
	RelativeLayout imageLayout;
	BroadcastReceiver receiver;
	Animation slideInAnimation;
	View sideView;
	Animation slideOutAnimation;
	RelativeLayout bottomLayout;
	Animation fadeInAnimation;
	View contentContainer2;
	View menuButton;
	ViewGroup imageContainer;
	Integer selectedIndex = -1;
	Boolean audioEnabled = true;
	private ScheduledFuture scheduledTask;
	int firstPageState;
	int pageFlag;
	Integer imageIndex;
	String lastAnswer;
	boolean isConnected;
	boolean downloading;
	private String fileList;
	private String currentAudioPath;
	private boolean documentShown;
	private boolean flagB;
	private String recordFilePath;
	private boolean pageReady;
	boolean contentActive;

	private class RecordingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first matching extra is handled, so an intent carrying both "is_recording"
			// and "error_code" never reaches notifyError.
			if (intent.hasExtra("is_recording")) {
				// setState receives 1 while recording and 0 otherwise.
				int recordingState = intent
						.getBooleanExtra("is_recording", false) ? 1 : 0;
				if (recordingState != 0) {
					// A new recording restarts the elapsed count.
					lastActivityTime = 0;
				}
				soundRecorder.setState(recordingState);
			} else if (intent.hasExtra("error_code")) {
				int errorCode = intent.getIntExtra("error_code", 0);
				soundRecorder.notifyError(errorCode);
			} else if (intent.hasExtra("is_recording_stop")) {
				long startTime = soundRecorder.getStartTime();
				// Stores the recording length in whole seconds, truncated. Example: a stop 90,500
				// ms after getStartTime() gives 90. Starting a recording resets this to 0.
				lastActivityTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
				updateRecordingUi2();
			}
		}
	}

	private final class ContentJsBridge extends WebBridgeBase {
		ContentJsBridge(WebView view) {
			super(view);
		}

		@JavascriptInterface
		public int audioPlayHandler() {
			// Returns 1 only when not paused, this bridge's view is the active one, audio is
			// enabled and canPlayAudio() agrees; otherwise 0.
			if (!isPaused && isActiveWebView(webView) && audioEnabled
					&& canPlayAudio()) {
				return 1;
			}
			return 0;
		}

		@JavascriptInterface
		public void loadUrl(String url) {
			// Calls from an inactive view are dropped. Accepted URLs always load into
			// primaryWebView, whichever view sent them.
			if (!isActiveWebView(webView)) {
				return;
			}
			loadUrlInto(primaryWebView, null, url, true, false);
		}
	}

	public static class RecorderState {
		public com.vallevel.standard.SoundRecorder.SoundRecordController recorder;
		public int state;

		public RecorderState(com.vallevel.standard.SoundRecorder.SoundRecordController soundRecorder) {
			this.recorder = soundRecorder;
			state = 1;
		}
	}

	interface SuccessCallback {
		void onSuccess();
	}

	void onPreviousClick() {
		hideKeyboard();
		goPrevious();
	}

	void registerHomeKeyReceiver() {
		// Registers only once; later calls reuse the existing receiver.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent
							.getAction())) {
						return;
					}
					String reason = intent
							.getStringExtra("reason");
					// Only the home key and recent-apps reasons mark the content; a null or other
					// reason is ignored.
					if (reason != null
							&& (reason.equals("homekey") || reason
									.equals("recentapps"))) {
						contentActive = true;
					}
				}
			};
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(receiver, filter);
		}
	}

	void setupHintDrag() {
		hintOverlay.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				final int action = event.getAction();
				// Every other drag event returns true. Returning true for ACTION_DRAG_STARTED is
				// what keeps the overlay receiving the later ACTION_DROP.
				if (action != DragEvent.ACTION_DROP) {
					return true;
				}
				// The button was hidden when the drag began; it is shown again only on a drop onto
				// the overlay.
				hintButton.setAlpha(1.0f);
				// Drop coordinates are relative to hintOverlay, the parent the button is placed
				// in.
				int intX = (int) event.getX();
				int intY = (int) event.getY();
				DragHelper.placeInParent(hintButton, hintOverlay, intX,
						intY);
				return true;
			}
		});
		hintButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View view) {
				view.setAlpha(0.0f);
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
						view);
				if (Build.VERSION.SDK_INT >= 24) {
					view.startDragAndDrop(null, shadowBuilder, null, 0);
				} else {
					view.startDrag(null, shadowBuilder, null, 0);
				}
				// FLAG_IGNORE_GLOBAL_SETTING vibrates even when the user has turned haptic
				// feedback off system-wide.
				view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
						HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				return true;
			}
		});
		submitIfNotDone(false);
	}

	void discardRecording() {
		// Does nothing unless canProceedToNext(). The record path is cleared to an empty string
		// before the UI refresh reads it.
		if (!canProceedToNext()) {
			return;
		}
		soundRecorder.discard();
		currentQuestion2.setRecordPath("");
		updateRecordingUi();
	}

	boolean canInteract() {
		return !flagB;
	}

	void onStopRecordClick() {
		stopRecorder();
	}

	boolean canSubmitAnswer() {
		return sessionExtend.canSubmitAnswer(isOfflineSession, sessionType);
	}

	void goPrevious() {
		// The fast-click guard is keyed on the tool id. Navigation is also refused while pageReady
		// is set.
		if (getBaseHelper().clickGuard.isFastClick(Integer.valueOf(R.id.mPreTool))
				|| pageReady) {
			return;
		}
		prepareNavigation();
		WebView wv = getRootWebView();
		// Going back a page must first pass proceedIfAllowed; on the first page postNavigation
		// handles it with false.
		if (hasPreviousPage(wv)) {
			proceedIfAllowed(new SuccessCallback() {
				@Override
				public void onSuccess() {
					goPreviousPage();
				}
			});
		} else {
			postNavigation(wv, false);
		}
	}

	void applyVerticalMargins() {
		applyHtmlSize();
		Point size = AppUtils.getScreenSize(this);
		int w = Math.max(size.y, size.x);
		int h = Math.min(size.y, size.x) - 0;
		// Example: a 1920x1080 screen with getHtmlPercent() of 2 gives (1080 - 960) / 2 = 60 px on
		// each side. If the content would be taller than the short side, the result is negative
		// and is clamped to 0. A percent of 0 gives an infinite quotient, which the cast turns
		// into Integer.MAX_VALUE, so the margin is also clamped to 0.
		int margin = (h - (int) (w * 1.0 / sessionExtend.getHtmlPercent())) / 2;
		if (margin < 0) {
			margin = 0;
		}
		// The casts require these three views to sit inside LinearLayouts; any other parent throws
		// ClassCastException.
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		layoutParams1.setMargins(0, margin, 0, margin);
		bottomLayout.setLayoutParams(layoutParams1);
		
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) contentContainer2
				.getLayoutParams();
		layoutParams2.setMargins(0, margin, 0, margin);
		contentContainer2.setLayoutParams(layoutParams2);
		
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) menuButton
				.getLayoutParams();
		layoutParams3.setMargins(0, margin, 0, margin);
		menuButton.setLayoutParams(layoutParams3);
	}

	void onFinishRecordClick() {
		finishRecording();
	}

	void toggleSketch() {
		hideKeyboard();
		if (getBaseHelper().clickGuard.isFastClick(Integer.valueOf(R.id.mSketchTool),
				1000)) {
			return;
		}
		// Flips the flag first and passes the new value; taps within 1000 ms are ignored.
		updateViewState(isConnected = !isConnected);
	}

	void submitAnswer() {
		boolean checkWebContent = false;
		// Interactive sessions always read the page answer and Public sessions never do. Any other
		// type needs the submit permission plus state 2 or an editable question. audioEnabled
		// picks the primary question, view and client or the secondary ones.
		if (sessionType.equals("Interactive")) {
			checkWebContent = true;
		} else if (sessionType.equals("Public")) {
			checkWebContent = false;
		} else if (RolePermissions.canAccess("questionAnswerSubmit")) {
			if (audioEnabled) {
				if (firstPageState == 2 || isEditable()) {
					checkWebContent = true;
				}
			} else {
				if (pageFlag == 2 || isEditable()) {
					checkWebContent = true;
				}
			}
		}
		if (checkWebContent) {
			getBaseHelper().showLoading("",
					getString(R.string.action_waiting));
			try {
				if (audioEnabled) {
					// Enum.valueOf throws on an unknown or null type string. The catch at the end
					// of this block then hides the loading indicator and shows the failure.
					QuestionType questionType = Enum.valueOf(QuestionType.class, currentQuestion.getType());
					if (questionType.equals(QuestionType.PaintIn)) {
						if (!primaryWebClient.finished) {
							getBaseHelper().hideLoading();
							return;
						}
						// A canvas with no strokes saves nothing. An Interactive session stays on
						// the page; every other session type moves on.
						if (!paintView.isDirty()) {
							getBaseHelper().hideLoading();
							if (sessionType
									.equals("Interactive")) {
								return;
							}
							advanceOrSubmit();
							return;
						}
						saveSignature();
					} else if (questionType.equals(QuestionType.PaintOut)) {
						if (!primaryWebClient.finished) {
							getBaseHelper().hideLoading();
							return;
						}
						if (!paintView.isDirty()) {
							getBaseHelper().hideLoading();
							if (sessionType
									.equals("Interactive")) {
								return;
							}
							advanceOrSubmit();
							return;
						}
						saveSignatureWithoutWebView();
					} else if (questionType.equals(QuestionType.EBook)
							|| questionType.equals(QuestionType.Video)
							|| questionType.equals(QuestionType.WebPage)
							|| questionType.equals(QuestionType.Documentation)) {
						getBaseHelper().hideLoading();
						// These types have no answer field to read, so loading is hidden at once.
						// Submission is blocked while a required record is missing.
						if (shouldLockEbook(questionType,
								currentQuestion.isRecordRequired(),
								currentQuestion.hasRecord())) {
							EnumType.EnumRecordType fileType = currentQuestion
									.getRecordType();
							int msgId;
							// Any record type other than Audio or Image gets the generic file
							// message.
							if (fileType == EnumType.EnumRecordType.Audio) {
								msgId = R.string.question_submit_with_recording;
							} else if (fileType == EnumType.EnumRecordType.Image) {
								msgId = R.string.question_submit_with_img;
							} else {
								msgId = R.string.question_submit_with_file;
							}
							getBaseHelper().showAlert(
									getString(R.string.dialog_sorry),
									getString(msgId));
							return;
						}
						
						// A pending image is asked about before a pending file, so a question with
						// both only prompts for the image.
						if (currentQuestion.hasUnsubmittedImage()) {
							getBaseHelper().showConfirm(
									getString(R.string.dialog_prompt),
									getString(R.string.img_submit_info),
									getString(R.string.img_submit_btn_cancel),
									getString(R.string.img_submit_btn_continue),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											resetAndLoadPaint();
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Continuing without submitting: linked items toggle
											// the question, otherwise the flow advances unless the
											// session is Interactive.
											boolean hasLinked = currentQuestion
													.getLinkedItems()
													.size() > 0;
											if (hasLinked) {
												toggleQuestion(false,
														false);
											} else if (!sessionType
													.equals("Interactive")) {
												advanceOrSubmit();
											}
										}
									});
						} else if (currentQuestion.hasUnsubmittedFile()) {
							getBaseHelper().showConfirm(
									getString(R.string.dialog_prompt),
									getString(R.string.file_submit_info),
									getString(R.string.file_submit_btn_cancel),
									getString(R.string.file_submit_btn_continue),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											resetAndLoad();
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											boolean hasLinked = currentQuestion
													.getLinkedItems()
													.size() > 0;
											if (hasLinked) {
												toggleQuestion(false,
														false);
											} else if (!sessionType
													.equals("Interactive")) {
												advanceOrSubmit();
											}
										}
									});
						} else {
							if (currentQuestion
									.getLinkedItems().size() > 0) {
								toggleQuestion(false, false);
							} else {
								if (sessionType
										.equals("Interactive")) {
									return;
								}
								advanceOrSubmit();
							}
						}
					} else {
						if (!primaryWebClient.finished) {
							getBaseHelper().hideLoading();
							return;
						}
						// Sends back the answer field, the correctAnswer field and the quoted
						// answer id. The last argument is true when either element is missing from
						// the page. The loading indicator is not hidden on this path, so it stays
						// up until the page calls back.
						primaryWebView
								.loadUrl("javascript:window.androidEQ.getUserAnswer(document.getElementById('answer') ? document.getElementById('answer').value : ''"
										+ ",document.getElementById('correctAnswer') ? document.getElementById('correctAnswer').value : ''"
										+ ",'"
										+ currentQuestion.getAnswerId()
										+ "'"
										+ ",document.getElementById('answer') && document.getElementById('correctAnswer') ? false : true"
										+ ")");
					}
				} else {
					QuestionType answerType = Enum.valueOf(
							QuestionType.class, secondaryQuestion.getType());
					if (answerType.equals(QuestionType.PaintIn)) {
						if (!secondaryWebClient.finished) {
							getBaseHelper().hideLoading();
							return;
						}
						if (!overlayPaintView.isDirty()) {
							getBaseHelper().hideLoading();
							if (sessionType
									.equals("Interactive")) {
								return;
							}
							advanceOrSubmit();
							return;
						}
						captureSnapshot();
					} else if (answerType.equals(QuestionType.PaintOut)) {
						if (!secondaryWebClient.finished) {
							getBaseHelper().hideLoading();
							return;
						}
						if (!overlayPaintView.isDirty()) {
							getBaseHelper().hideLoading();
							if (sessionType
									.equals("Interactive")) {
								return;
							}
							advanceOrSubmit();
							return;
						}
						captureBlankSnapshot();
					} else {
						if (!secondaryWebClient.finished) {
							getBaseHelper().hideLoading();
							return;
						}
						secondaryWebView
								.loadUrl("javascript:window.androidEQ.getUserAnswer(document.getElementById('answer') ? document.getElementById('answer').value : ''"
										+ ",document.getElementById('correctAnswer') ? document.getElementById('correctAnswer').value : ''"
										+ ",'"
										+ secondaryQuestion.getAnswerId()
										+ "'"
										+ ",document.getElementById('answer') && document.getElementById('correctAnswer') ? false : true"
										+ ");");
					}
				}
			} catch (Exception e) {
				getBaseHelper().hideLoading();
				showSubmitFailure(false);
			}
		} else {
			try {
				advanceOrSubmit();
			} catch (Exception e) {
			}
		}
	}

	void bindImageItems() {
		// imageCount is static, so it is shared by every Question2.
		Question2.imageCount = imageContainer
				.getChildCount();
		imageContainer.setOnClickListener(new View.OnClickListener() {
			// An empty listener still makes the container clickable, so it consumes taps between
			// its items.
			@Override
			public void onClick(View v) {

			}
		});
		for (int i = 0; i < imageContainer.getChildCount(); i++) {
			// Each listener keeps the position it had at binding time. This method must run again
			// after children are added or removed.
			final int index = i;
			View imageItem = imageContainer.getChildAt(i);
			View closeBtn = imageItem
					.findViewById(R.id.imgClose);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmRemoveItem(index);
				}
			});
			View thumbView = imageItem
					.findViewById(R.id.imgBody);
			thumbView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImageDialog(index);
				}
			});
		}
		updateImageList();
	}

	void scrollPageDown() {
		// Example: content 3000, viewport 800, scrollY 1900 gives next 2700, clamped to the last
		// full page at 2200.
		int maxScroll = scrollView.getChildAt(0)
				.getHeight()
				- scrollView.getHeight();
		int nextY = scrollView.getScrollY() + scrollView.getHeight();
		if (nextY > maxScroll) {
			nextY = maxScroll;
		}
		scrollView.smoothScrollTo(0, nextY);
	}

	public boolean isAppVisible() {
		// From API 21 on, the foreground check is used; older releases use isAppOnTop().
		if (Build.VERSION.SDK_INT > 20) {
			return isAppInForeground();
		}
		return isAppOnTop();
	}

	void submitWhenAllowed() {
		proceedIfAllowed(new SuccessCallback() {
			@Override
			public void onSuccess() {
				submitAnswer();
			}
		});
	}

	void resetPaintColors() {
		paintView.setColor(Color.parseColor("#FF3D00"));
		overlayPaintView.setColor(Color.parseColor("#FF3D00"));
		paintView2.setColor(Color.parseColor("#FF3D00"));
	}

	void scrollPageUp() {
		// Moves back one viewport height and stops at the top.
		int nextY = scrollView.getScrollY()
				- scrollView.getHeight();
		if (nextY < 0) {
			nextY = 0;
		}
		scrollView.smoothScrollTo(0, nextY);
	}

	void onDownloadClick() {
		hideKeyboard();
		// Downloads are ignored while the dim overlay is fully transparent.
		if (dimOverlay.getAlpha() == 0.0f) {
			return;
		}
		downloadDocument();
	}

	void onNextClick() {
		hideKeyboard();
		goNext();
	}

	void loadSessionSettings() {
		// Offline sessions read a separate set of settings for every value.
		if (isOfflineSession) {
			getBaseHelper().sessionKey = systemSettings.getOfflineSessionKey();
			contentUrl = systemSettings.getOfflineContentUrl();
			courseId = systemSettings.getOfflineCourseId();
			interactionMode = systemSettings.getOfflineInteractionMode();
		} else {
			getBaseHelper().sessionKey = systemSettings.getSessionKey();
			contentUrl = systemSettings.getContentUrl();
			courseId = systemSettings.getCourseId();
			interactionMode = systemSettings.getInteractionMode();
		}
	}

	void onToolbarShown() {

	}

	void downloadDocument() {
		String baseName = "";
		if (currentQuestion2 != null
				&& (QuestionType) Enum.valueOf(QuestionType.class,
						currentQuestion.getType()) == QuestionType.Documentation) {
			String qName;
			try {
				qName = currentQuestion.getTitle();
				if (qName == null) {
					qName = "";
				}
			} catch (Exception e) {
				qName = "";
			}
			try {
				// A missing DocumentName leaves baseName empty, so no dialog appears. A missing
				// FileExtension keeps the name as given. Example: "Report" with "pdf" becomes
				// "Report.pdf", while "Report.PDF" stays unchanged because the check ignores case.
				JSONObject jsonObject = new JSONObject(currentQuestion.getContentJson());
				baseName = jsonObject
						.getString("DocumentName");
				String ext = jsonObject.getString("FileExtension");
				if (!TextUtils.isEmpty(ext)) {
					if (!baseName.toLowerCase().endsWith("." + ext.toLowerCase())) {
						baseName += "." + ext;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int dotIndex = baseName.lastIndexOf(".");
			if (dotIndex >= 0) {
				String targetPath = getAnswerFilePath(currentQuestion.getFileUrl());
				String answerFileName = AppUtils
						.getSavedFileName(targetPath);
				// A saved name is reused, so repeat downloads of the same URL share one file. A
				// new name has the form fileId_millis.ext, for example "42_<millis>.pdf".
				if (TextUtils.isEmpty(answerFileName)) {
					String ext = baseName.substring(dotIndex);
					long date = new Date().getTime();
					answerFileName = currentQuestion.getFileId()
							+ "_" + date + ext;
					AppUtils.saveFileName(answerFileName, targetPath);
				}
				File downloadDir = new File(
						AppUtils.getDownloadDir(SessionContentV3Activity.this));
				String downloadPath = downloadDir + File.separator
						+ answerFileName;
				final File file = new File(downloadPath);
				final String fileName2 = qName;
				final String finalDownloadPath = downloadPath;
				final String finalBaseName = baseName;
				getBaseHelper()
						.showConfirmDialog(getString(R.string.dialog_prompt),
								getString(file.exists()
										? R.string.session_content_file_download_info2
										: R.string.session_content_file_download_info1),
								getString(R.string.session_content_file_download_ok),
								getString(R.string.session_content_file_download_cancel),
								new FilePermissionClickListener(
										SessionContentV3Activity.this, file, finalDownloadPath,
										fileName2, finalBaseName),
								null, true);
			}
		}
	}

	void goNext() {
		if (getBaseHelper().clickGuard.isFastClick(Integer.valueOf(R.id.mSubmitTool))
				|| pageReady) {
			return;
		}
		prepareNavigation();
		WebView wv = getRootWebView();
		// Moving forward submits first; on the last page postNavigation handles it with true.
		if (hasNextPage(wv)) {
			submitWhenAllowed();
		} else {
			postNavigation(wv, true);
		}
	}

	public void initPdfViewer() {
		pdfView = new PDFView(this, null);
		pageLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.document_reopen_layout, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		pageLayout.setLayoutParams(layoutParams);
		ImageView boxImg = pageLayout
				.findViewById(R.id.reopenBg);
		boxImg.setImageResource(isPortrait ? R.drawable.reopen_bg_p
				: R.drawable.reopen_bg);
		View pageButton = pageLayout
				.findViewById(R.id.reopenBtn);
		pageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopening uses fileList and currentAudioPath as they are at click time.
				loadContentAt(
						fileList,
						currentAudioPath, false);
			}
		});
		recordLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		recordLayout.setLayoutParams(layoutParams2);

		pdfView.setLayoutParams(layoutParams2);
		recordLayout.addView(pdfView);

		progressDialog2 = new ProgressDialog(this);
	}

	void onToolbarHidden() {

	}

	boolean canFlipByTap() {
		boolean hasDialog = getBaseHelper().isDialogShowing();
		if (hasDialog) {
			return false;
		}
		boolean enableTapFlip = false;
		// Tap flipping is off while a dialog shows and for Video, PaintIn and PaintOut questions.
		if (currentQuestion2 != null) {
			QuestionType qType = Enum.valueOf(QuestionType.class, currentQuestion2
					.getType());
			if (qType != null) {
				enableTapFlip = !qType.equals(QuestionType.Video)
						&& !qType.equals(QuestionType.PaintIn)
						&& !qType.equals(QuestionType.PaintOut);
			}
		}
		if (enableTapFlip) {
			WebView wv = getRootWebView();
			if (wv != null) {
				float scale = DoubleClickWebView
						.getScale(wv);
				float curScale = DoubleClickWebView
						.getCurrentScale(wv);
				// a zoomed page keeps taps for the web content
				if (Math.abs(curScale - scale) > 5) {
					enableTapFlip = false;
				}
			}
		}
		return enableTapFlip;
	}

	public void releaseAndFinish() {
		try {
			// A failed cancel is ignored so that finishing still goes ahead.
			getRecordUploader().cancel();
		} catch (Exception e) {
		}
		try {
			getFileUploader().cancel();
		} catch (Exception e) {
		}
		// wait until a running download has finished
		if (downloading) {
			while (downloading) {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
			}
		}
		finishContent();
	}

	void applyHorizontalMargins() {
		applyHtmlSize();
		Point size = AppUtils.getScreenSize(this);
		int w = Math.max(size.y, size.x) - 0;
		int h = Math.min(size.y, size.x);
		int margin = (h - (int) (w * 1.0 / sessionExtend.getHtmlPercent())) / 2;
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		layoutParams1.setMargins(margin, 0, margin, 0);
		bottomLayout.setLayoutParams(layoutParams1);
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) contentContainer2
				.getLayoutParams();
		layoutParams2.setMargins(margin, 0, margin, 0);
		contentContainer2.setLayoutParams(layoutParams2);
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) menuButton
				.getLayoutParams();
		// Unlike the vertical layout, the menu gets the doubled margin on its right side only.
		layoutParams3.setMargins(0, 0, margin * 2, 0);
		menuButton.setLayoutParams(layoutParams3);
	}

}
