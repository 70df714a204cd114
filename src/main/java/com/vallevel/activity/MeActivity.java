/*
 * Shows the signed-in user's account screen: the user's name, a set of option buttons and a
 * remember-me box, with each option shown or hidden by guest status, role permissions and session
 * settings. InitImpl reveals the clear-session button, works out which options are visible, then
 * wires the logout and certificate clicks and applies the name, font and palette colors. Click
 * handlers first ignore fast repeat clicks, then open other screens, upload stored answers behind
 * a progress dialog, or delete cached folders and broadcast that the session was cleared. Results
 * from the password screen (request 10) and the head screen (request 20) become broadcasts in
 * onActivityResult.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.activity.view.RoundedShapeDrawable;
import com.vallevel.api.ActivityStart;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.CalendarHelper;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.AppUtils;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.domain.UserInfo;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.ColorPalette;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.api.EQLServiceUtils;
import com.vallevel.standard.service.database.contract.listener.AnswerUploadListener;

import java.io.File;

public class MeActivity extends BaseActivity {

	ViewGroup userOptionsLayout;

	TextView headName;

	Button userOptionsButton;

	View rememberMeLayout;

	RelativeLayout rememberMeBoxLayout;

	TextView rememberMeBoxText;

	TextView rememberMeText;

	Button certificatesButton;

	Button changeHead;

	Button changePassword;

	Button personalFile;

	Button report;

	Button clearSession;

	Button uploadSDCardAnswer;

	Button logout_eql;

	/**
	 * Read from the intent extras; a value of 1 keeps the certificates button hidden.
	 */
	int listType;

	// The student ID of the user
	String myStudentId;

	/**
	 * The login fields come from the intent extras and are written back through
	 * AppUtils.saveLoginInfo or passed on to the password screen.
	 */
	String loginUserName;

	String loginPassword;

	String loginSchool;

	String loginRole;

	/**
	 * Created lazily by getServiceUtils and kept for later upload checks, uploads and session
	 * clearing.
	 */
	EQLServiceUtils serviceUtils;

	/**
	 * Uses the view fields, so it must run only after the layout's widgets have been bound. Option
	 * visibility is set before the listeners and styling are applied.
	 */
	@Override
	public void InitImpl() {
		clearSession.setVisibility(View.VISIBLE);
		updateOptionsVisibility();
		setupListeners();
	}

	private EQLServiceUtils getServiceUtils() {
		if (serviceUtils == null) {
			serviceUtils = new EQLServiceUtils(this);
		}
		return serviceUtils;
	}

	/**
	 * Shows an empty name when the application has no user data.
	 */
	void updateUserName() {
		UserInfo userInfo = EQLApplication.getInstance().getUserData();
		if (userInfo != null) {
			headName.setText(userInfo.getFullName());
		} else {
			headName.setText("");
		}
	}

	/**
	 * Guests never see the change-head, change-password, personal-file or report options.
	 * Otherwise each option needs its own permission, and the report option also needs session
	 * settings that have reports.
	 */
	void updateOptionsVisibility() {
		boolean isGuest = isGuestUser();
		boolean isGone;
		isGone = isGuest || !RolePermissions.canAccess("changeHead");
		changeHead.setVisibility(isGone ? View.GONE : View.VISIBLE);

		isGone = isGuest || !RolePermissions.canAccess("changePassword");
		changePassword.setVisibility(isGone ? View.GONE : View.VISIBLE);

		isGone = isGuest || !RolePermissions.canAccess("viewPersonalFile");
		personalFile.setVisibility(isGone ? View.GONE : View.VISIBLE);

		SchoolSettings schoolSetting = EQLApplication.getInstance()
				.getSessionState();
		isGone = (schoolSetting == null || !schoolSetting.hasReports())
				|| isGuest || !RolePermissions.canAccess("viewReport");
		report.setVisibility(isGone ? View.GONE : View.VISIBLE);

		// The upload button stays hidden until the SD-card check decides. In the generated
		// subclass that check finishes later, on a background thread.
		uploadSDCardAnswer.setVisibility(View.GONE);
		updateSdCardUploadVisibility();
	}

	void setUploadButtonVisible(boolean visible) {
		uploadSDCardAnswer.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	/**
	 * Permissions and the import-answers directory are consulted only when the app needs the
	 * SD-card check; otherwise true is passed straight to setUploadButtonVisible.
	 */
	void updateSdCardUploadVisibility() {
		boolean visible = true;
		if (getBaseHelper().app.isNeedCheckSDCard()) {
			boolean isGone = isGuestUser()
					|| !RolePermissions.canAccess("uploadSDCardAnswers");
			visible = isGone ? true : getServiceUtils().checkHasImportAnswersDir() == false;
		}
		setUploadButtonVisible(visible);
	}

	/**
	 * Returns without action when SD-card checking is off, on a fast repeat click, or when the
	 * user has no token. After the user confirms, it shows a loading dialog at 0% and starts the
	 * upload.
	 */
	void uploadSdCardAnswers() {
		if (!getBaseHelper().app.isNeedCheckSDCard()) {
			return;
		}
		if (getBaseHelper().clickChecker.isFastClick(R.id.uploadSDCardAnswer)) {
			return;
		}
		final UserInfo userInfo = EQLApplication.getInstance().getUserData();
		if (TextUtils.isEmpty(userInfo.getToken())) {
			return;
		}
		getBaseHelper().showConfirmDialog(
				AppUtils.getString(R.string.dialog_prompt, this),
				AppUtils.getString(R.string.upload_sdcard_answer_info, this),
				AppUtils.getString(R.string.operation_ok, this),
				AppUtils.getString(R.string.operation_cancel, this),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getBaseHelper().showLoading("", "");
						getBaseHelper().setProgressText("0%");
						// Students send their own user id as the role id; every other role sends
						// an empty string.
						String roleId = RolePermissions.isStudent() ? userInfo.getId() : "";
						getServiceUtils().uploadCourseBookSessionAnswer(userInfo.getToken(), roleId, new AnswerUploadListener() {

							@Override
							public void onProgress(int totalCount, int successCount) {
								// The percentage is rounded down: 3 of 7 answers gives 42.857 and
								// shows 42%. A total of zero stays at 0% instead of dividing by
								// zero.
								int percentage = 0;
								if (totalCount > 0) {
									double per = (successCount * 1.0 / totalCount) * 100;
									percentage = (int) Math.floor(per);
								}
								getBaseHelper().setProgressMessage(percentage + "%");
							}

							@Override
							public void onResult(boolean success, boolean hasAnswer) {
								// In the generated subclass, onUploadResult is posted to the UI
								// thread, so the dialog work it does is safe from this callback.
								onUploadResult(success, hasAnswer);
							}
						});
					}

				}, new DialogInterface.OnClickListener() {

					// Choosing cancel takes no further action.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});
	}

	/**
	 * Failure shows the sorry title with the failed text. Success with nothing to submit keeps the
	 * prompt title with the not-needed text. Any other success shows the success text. Upload
	 * visibility is then checked again.
	 */
	void onUploadResult(boolean success, boolean hasAnswer) {
		getBaseHelper().dismissProgress();
		int titleResId = R.string.dialog_prompt;
		int contentResId = R.string.upload_sdcard_answer_success;
		if (!success) {
			titleResId = R.string.dialog_sorry;
			contentResId = R.string.upload_sdcard_answer_failed;
		} else if (!hasAnswer) {
			contentResId = R.string.upload_sdcard_answer_not_need_submit;
		}
		String title = AppUtils.getString(titleResId, this);
		String content = AppUtils.getString(contentResId, this);
		getBaseHelper().postAlert(title, content);
		updateSdCardUploadVisibility();
	}

	/**
	 * A user counts as a guest when the application reports port "8886" or when hotspot mode is
	 * on.
	 */
	boolean isGuestUser() {
		return (EQLApplication.getInstance().getPort().equals("8886")) || EQLApplication.getInstance().isHotspotEnabled();
	}

	/**
	 * The checked state is kept as a Boolean tag on the box layout; a box with no tag yet counts
	 * as unchecked.
	 */
	boolean isRememberMeChecked() {
		Object tagValue = rememberMeBoxLayout.getTag();
		if (tagValue != null) {
			return (Boolean) tagValue;
		}
		return false;
	}

	/**
	 * The check-mark text uses INVISIBLE rather than GONE, so the box keeps its size when it is
	 * unchecked.
	 */
	void setRememberMeBoxChecked(boolean isChecked) {
		rememberMeBoxLayout.setTag(isChecked);
		rememberMeBoxText.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Hidden first, then shown only when listType is not 1, the user is not a teacher, and the
	 * session settings set the certificate flag.
	 */
	void updateCertificateVisibility() {
		certificatesButton.setVisibility(View.GONE);
		if (listType != 1 && !RolePermissions.isTeacher()
				&& EQLApplication.getInstance().getSessionState()
						.isCertificateFlag()) {
			certificatesButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Entries in the LogoutColorConfig group are applied only when they are not empty, and a
	 * non-empty value must be a color string that Color.parseColor accepts.
	 */
	void applyLogoutColors() {
		ColorPalette palette = EQLApplication.getInstance().getDomainCache();

		// Logout background color
		String bgColor = palette.getColor("LogoutColorConfig", "logoutBgColor");
		if (!bgColor.equals("")) {
			RoundedShapeDrawable roundedShape = new RoundedShapeDrawable(
					new RectShape());
			roundedShape.setShape(new RectShape());
			roundedShape.getPaint().setStyle(Paint.Style.FILL);
			roundedShape.getPaint().setColor(Color.parseColor(bgColor));
			roundedShape.setStrokeWidth((float) AppUtils.dpToPx(this, 4F));
			roundedShape.setStrokeColor(Color.parseColor("#0c1417"));

			Drawable[] drawables = new Drawable[1];
			drawables[0] = roundedShape;
			LayerDrawable layerDrawable = new LayerDrawable(drawables);
			// The negative insets push the layer 8dp past the view's left, top and right edges,
			// while its bottom stays on the view's bottom edge.
			layerDrawable.setLayerInset(0, -AppUtils.dpToPx(this, 8F), -AppUtils.dpToPx(this, 8F),
					-AppUtils.dpToPx(this, 8F), 0);
			userOptionsLayout.setBackground(layerDrawable);
		}

		// User options button color
		bgColor = palette.getColor("LogoutColorConfig", "userOptionsColor");
		if (!bgColor.equals("")) {
			userOptionsButton.setTextColor(Color.parseColor(bgColor));
		}

		// Logout and option buttons text color
		bgColor = palette.getColor("LogoutColorConfig", "logoutTextColor");
		if (!bgColor.equals("")) {
			logout_eql.setTextColor(Color.parseColor(bgColor));
			clearSession.setTextColor(Color.parseColor(bgColor));
			uploadSDCardAnswer.setTextColor(Color.parseColor(bgColor));
			changeHead.setTextColor(Color.parseColor(bgColor));
			changePassword.setTextColor(Color.parseColor(bgColor));
			personalFile.setTextColor(Color.parseColor(bgColor));
			report.setTextColor(Color.parseColor(bgColor));
			certificatesButton.setTextColor(Color.parseColor(bgColor));
		}

		// Remember me text color
		bgColor = palette.getColor("LogoutColorConfig", "recommendTextColor");
		if (!bgColor.equals("")) {
			rememberMeText.setTextColor(Color.parseColor(bgColor));
		}

		// Remember me check box color
		String borderColor = palette.getColor("LogoutColorConfig",
				"checkBoxColor");
		String backgroundColor = palette.getColor("LogoutColorConfig",
				"checkBoxFillColor");
		// Unlike the other entries, the check box always gets a background. Fixed fill and border
		// colors are used when the palette leaves them empty.
		RoundedShapeDrawable roundedShape = new RoundedShapeDrawable(
				new RectShape());
		roundedShape.setShape(new RectShape());
		roundedShape.getPaint().setStyle(Paint.Style.FILL);
		if (backgroundColor.equals(""))
			backgroundColor = "#464334";
		roundedShape.getPaint().setColor(Color.parseColor(backgroundColor));
		roundedShape.setStrokeWidth((float) AppUtils.dpToPx(this, 2F));
		if (borderColor.equals(""))
			borderColor = "#747C7F";
		roundedShape.setStrokeColor(Color.parseColor(borderColor));

		rememberMeBoxLayout.setBackground(roundedShape);

		bgColor = palette.getColor("LogoutColorConfig", "checkMarkColor");
		if (!bgColor.equals("")) {
			rememberMeBoxText.setTextColor(Color.parseColor(bgColor));
		}

		bgColor = palette.getColor("LogoutColorConfig", "userNameTextColor");
		if (!bgColor.equals("")) {
			headName.setTextColor(Color.parseColor(bgColor));
		}
	}

	void setClearSessionText() {
		String tips = AppUtils.getString(R.string.clear_session, this);
		clearSession.setText(tips);
	}

	/**
	 * Loads the font from the app's assets on each call and applies it only to the name label.
	 */
	void applyUserNameFont() {
		// typeface definition
		Typeface myTypeface = Typeface.createFromAsset(getAssets(),
				"website/fonts/Lato-Regular.ttf");
		// and finally apply it to the user name
		headName.setTypeface(myTypeface);
	}

	/**
	 * Hides the remember-me row, wires the logout and certificate buttons, then fills in the name,
	 * text, font, colors, certificate visibility and box state.
	 */
	void setupListeners() {
		// rememberme button
		rememberMeLayout.setVisibility(View.GONE);
		logout_eql.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved login details are rewritten with remember-me off, unless the app keeps
				// remember-me across logout. This runs before the logout broadcast and before the
				// screen closes.
				if (!getBaseHelper().app.isLogoutKeepsRemember()) {
					AppUtils.saveLoginInfo(loginUserName, loginPassword, loginSchool, loginRole, false, MeActivity.this);
				}
				BroadcastHelper.sendLogout(MeActivity.this);
				finish();
			}
		});
		certificatesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the certificate list for the student id that this screen received in its
				// extras.
				CertificateListActivity_.intent(MeActivity.this)
						.extra("myStudentId", myStudentId).start();
			}
		});
		updateUserName();
		setClearSessionText();
		applyUserNameFont();
		applyLogoutColors();
		updateCertificateVisibility();
		setRememberMeBoxChecked(!EQLApplication.getInstance().isRemember());
	}

	void onUserOptionsClick() {
	}

	void goBack() {
		finish();
	}

	/**
	 * Flips the box, saves the login details again, and marks the result as OK when the app keeps
	 * remember-me across logout. toggleRememberMeBox below does the same for taps on the box
	 * itself.
	 */
	void toggleRememberMe() {
		setRememberMeBoxChecked(!isRememberMeChecked());
		AppUtils.saveLoginInfo(loginUserName, loginPassword, loginSchool, loginRole,
				!isRememberMeChecked(), this);
		if (getBaseHelper().app.isLogoutKeepsRemember()) {
			setResult(RESULT_OK);
		}
	}

	void toggleRememberMeBox() {
		setRememberMeBoxChecked(!isRememberMeChecked());
		AppUtils.saveLoginInfo(loginUserName, loginPassword, loginSchool, loginRole,
				!isRememberMeChecked(), this);
		if (getBaseHelper().app.isLogoutKeepsRemember()) {
			setResult(RESULT_OK);
		}
	}

	/**
	 * Shows a waiting dialog before the deletion starts. In the generated subclass, clearLocalData
	 * runs on a background thread and onSessionCleared later dismisses the dialog.
	 */
	void clearSession() {
		if (getBaseHelper().clickChecker.isFastClick(R.id.clearSession)) {
			return;
		}

		getBaseHelper().showWaiting();
		clearLocalData();
	}

	void clearLocalData()
	{
		// Each folder is deleted inside its own try block, so one failure does not stop the rest.
		// Exceptions are dropped, and onSessionCleared is still reached.
		try {
			File voicesSoundDir = new File(AppUtils.getVoicesSoundDir(this));
			if (voicesSoundDir.exists()) {
				AppUtils.deleteFile(voicesSoundDir);
			}
		} catch (Exception e) {

		}
		try {
			File voicesSoundDir = new File(AppUtils.getVoicesCacheDir(this));
			if (voicesSoundDir.exists()) {
				AppUtils.deleteFile(voicesSoundDir);
			}
		} catch (Exception e) {

		}
		try {
			File imageSoundDir = new File(AppUtils.getImageSoundDir(this));
			if (imageSoundDir.exists()) {
				AppUtils.deleteFile(imageSoundDir);
			}
		} catch (Exception e) {

		}
		try {
			File completeSoundDir = new File(AppUtils.getCompleteSoundDir(this));
			if (completeSoundDir.exists()) {
				AppUtils.deleteFile(completeSoundDir);
			}
		} catch (Exception e) {

		}
		try {
			File configureCacheDir = new File(AppUtils.getConfigureCacheDir());
			if (configureCacheDir.exists()) {
				AppUtils.deleteFile(configureCacheDir);
			}
		} catch (Exception e) {

		}
		try {
			// The service's session data is cleared only for roles that have the sessionOffline
			// permission.
			if (RolePermissions.canAccess("sessionOffline")) {
				getServiceUtils().ClearSession();
			}
		} catch (Exception e) {

		}
		onSessionCleared();
	}

	/**
	 * Dismisses the waiting dialog, shows a short toast and broadcasts that the session was
	 * cleared.
	 */
	void onSessionCleared() {
		getBaseHelper().dismissProgress();
		String content = AppUtils.getString(R.string.clear_session_success, this);
		getBaseHelper().showToast(content, Toast.LENGTH_SHORT);
		BroadcastHelper.sendSessionClearedBroadcast(this);
	}

	/**
	 * Lists each calendar account as "(id:accountName)displayName", with a blank line between
	 * entries. For example, two accounts give "(1:a)A\n\n(2:b)B", and no accounts give "Not
	 * Found".
	 */
	void showCalendarAccounts() {
		if (getBaseHelper().clickChecker.isFastClick(R.id.calendarAccounts)) {
			return;
		}
		String content = "";
		for (CalendarHelper.CalendarAccount calendar : CalendarHelper
				.getCalendarAccounts(this)) {
			if (!TextUtils.isEmpty(content)) {
				content = content + "\n\n";
			}
			content = content + "(" + calendar.id + ":"
					+ calendar.accountName + ")" + calendar.displayName;
		}
		if (TextUtils.isEmpty(content)) {
			content = "Not Found";
		}
		String title = "Calendar Info";
		getBaseHelper().postAlert(title, content);
	}

	/**
	 * Passes the stored login details to the password screen. Request code 10 is matched in
	 * onActivityResult, and the zero transitions turn off the screen-change animation.
	 */
	void openChangePassword() {
		if (getBaseHelper().clickChecker.isFastClick(R.id.changePassword)) {
			return;
		}
		ChangePasswordActivity_.intent(MeActivity.this)
				.extra("loginUserName", loginUserName)
				.extra("loginPassword", loginPassword)
				.extra("loginSchool", loginSchool).extra("loginRole", loginRole)
				.startForResult(10);
		overridePendingTransition(0, 0);
	}

	/**
	 * Request code 20 is matched in onActivityResult.
	 */
	void openChangeHead() {
		if (getBaseHelper().clickChecker.isFastClick(R.id.changeHead)) {
			return;
		}
		MeHeadActivity_
				.intent(MeActivity.this).startForResult(20);
	}

	void openPersonalFile() {
		if (getBaseHelper().clickChecker.isFastClick(R.id.personalFile)) {
			return;
		}
		PersonalFileListActivity_.intent(MeActivity.this).start();
	}

	/**
	 * Nothing opens when there are no session settings; otherwise the detail-report flag picks
	 * which kind of report is shown.
	 */
	void openReport() {
		if (getBaseHelper().clickChecker.isFastClick(R.id.report)) {
			return;
		}

		SchoolSettings schoolSetting = EQLApplication.getInstance()
				.getSessionState();
		if (schoolSetting != null) {
			ActivityStart.StartReportActivity(this,
					schoolSetting.isDetailReportFlag());
		}
	}

	/**
	 * Acts only on RESULT_OK. A changed password broadcasts the change and closes this screen,
	 * while a changed head broadcasts and keeps the screen open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 10) {
				BroadcastHelper.sendChangePassword(this);
				finish();
			} else if (requestCode == 20) {
				BroadcastHelper.sendChangeHead(this);
			}
		}
	}

	/**
	 * Upload visibility is checked again each time the screen returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateSdCardUploadVisibility();
	}

	/**
	 * Every option that depends on guest status or permissions is worked out again when the
	 * offline status changes.
	 */
	@Override
	public void offlineStatusChange() {
		super.offlineStatusChange();
		updateOptionsVisibility();
		updateCertificateVisibility();
	}

}
