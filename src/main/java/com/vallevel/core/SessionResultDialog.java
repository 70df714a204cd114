/*
 * Shows a session result dialog and handles its two server actions: fetching a result and clearing
 * a student's answers. submitFeedback GETs a ScoreResult and passes it through handleSubmitResult
 * on the main thread to showResult, which builds the dialog and picks pass, fail or waiting
 * content. The result button's tag chooses the action: tag 1 hands off to the listener's
 * onViewResults, and tag 2 calls clearAnswers, whose outcome comes back through handleClearResult.
 * The single dialog field is shared by showResult, dismissDialog, adjustLayout and the dismiss
 * listener, and it is null whenever no dialog is open.
 */
package com.vallevel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.domain.ScoreResult;
import com.vallevel.domain.UserInfo;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionResultDialog {

    /**
     * onClose fires from the exit button, onViewResults from a tag 1 click, and onAnswersCleared
     * only after the clear request succeeds.
     */
    public interface SessionResultListener {
        public void onClose();
        public void onViewResults(String id);
        public void onAnswersCleared(String id);
    }
	
	Activity activity;
	Handler handler;
	Typeface typeface;
	AlertDialog dialog;
	SessionResultListener listener;
	ActivityDialogHelper helper;
	boolean fullscreen = true;
	UserInfo student;
	
	/**
	 * The handler is bound to the activity's main looper so that network callbacks can post their
	 * UI work through handleSubmitResult and handleClearResult.
	 */
	public SessionResultDialog(Activity activity, ActivityDialogHelper helper, UserInfo student, SessionResultListener listener) {
		this.activity=activity;
		this.helper=helper;
		this.listener = listener;
		this.handler=new Handler(activity.getMainLooper());
		this.student=student;
		typeface=Typeface.createFromAsset(activity.getAssets(), "website/fonts/Lato-Italic.ttf");
		Typeface typefaceBold=Typeface.createFromAsset(activity.getAssets(), "website/fonts/Lato-Bold.ttf");
	}
	
	/**
	 * Any exception from dismiss is ignored, and in that case this method does not null the field.
	 */
	public void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog=null;
            }
        }
        catch (Exception ex) {}
	}

	/**
	 * Closes any earlier dialog first, so at most one is open. It returns with nothing shown if
	 * the activity is finishing or the result is null. The whole body is wrapped in a try, so a
	 * failure while building leaves no visible error.
	 */
	public void showResult(ScoreResult result, String sessionID, String sessionName) {
		try {
			dismissDialog();
			helper.dismissProgressDialogLater();
			
			if (this.activity.isFinishing()) {
				return;
			}
			
			if (result == null) {
				return;
			}
			
			// The fullscreen steps are split around show(): prepareFullscreen runs on the window
			// before it is shown, and applyFullscreen and applyImmersiveMode run after.
			dialog=new AlertDialog.Builder(activity, R.style.Dialog_NotTitle).create();
			Window window=dialog.getWindow();
			
			if (isFullscreen()) {
				AppUtils.prepareFullscreen(window);
			}
			
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			
			if (isFullscreen()) {
				AppUtils.applyFullscreen(window);
				AppUtils.applyImmersiveMode(window);
			}
			
			// Back presses and outside taps cannot close it; only the close, exit and result
			// buttons or a successful clear do.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_session_content_certificate_result);
			// Clears the field on every dismissal path while it still holds this dialog, so
			// dismissDialog and adjustLayout see no dialog afterwards.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (SessionResultDialog.this.dialog==dialog) {
						SessionResultDialog.this.dialog=null;
					}
				}
			});
			
			
			((TextView)window.findViewById(R.id.mTitle)).setTypeface(typeface);
			((TextView)window.findViewById(R.id.mTitle)).setText(AppUtils.getString(R.string.activity_session_content_v3_session_summary,activity));
			
			// The handler reads the dialog field when clicked, and the dismiss listener then
			// clears that field.
			window.findViewById(R.id.mBtnClose).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			TextView mBtnOk=window.findViewById(R.id.mBtnExit);
			View mBtnOkLayout=window.findViewById(R.id.mBtnExitLayout);
			TextView mBtnResult=window.findViewById(R.id.mBtnResult);
			View mBtnResultLayout=window.findViewById(R.id.mBtnResultLayout);
			
			View resultView=window.findViewById(R.id.mBtnResultView1);
			
			TextView mInfoText=window.findViewById(R.id.mInfoText);
			TextView mDateText=window.findViewById(R.id.mDateText);
			TextView mScoreText=window.findViewById(R.id.mScoreText);
			TextView mPassText=window.findViewById(R.id.mPassText);
			
			
			mBtnOk.setText(AppUtils.getString(R.string.activity_session_content_v3_back_lesson,activity));
			mBtnOk.setTypeface(typeface);
			
			// Dismisses first, then notifies onClose.
			mBtnOkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
					if (listener!=null) {
						listener.onClose();
					}
				}
			});
			
			// Resets everything to the waiting layout: only the info text shows, the result button
			// is hidden and its tag is null, so clicks on it do nothing unless a branch below sets
			// a tag.
			mInfoText.setVisibility(View.VISIBLE);
			mDateText.setVisibility(View.GONE);
			mScoreText.setVisibility(View.GONE);
			mPassText.setVisibility(View.GONE);
			
			mBtnResultLayout.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			mBtnResult.setTag(null);
			
			// The score is still pending only when the result is neither a success nor fully
			// scored. For example, isSuccess false with isAllScored false shows the waiting text,
			// while isSuccess false with isAllScored true shows the fail view with the scores.
			boolean waitScore=(!result.isSuccess() && !result.isAllScored());
			
			if (!waitScore) {
				mDateText.setVisibility(View.VISIBLE);
				mScoreText.setVisibility(View.VISIBLE);
				mPassText.setVisibility(View.VISIBLE);
				
				// The pass title is formatted with the student's full name and the session name;
				// the fail title takes no arguments.
				mInfoText.setText(result.isSuccess() ? String
						.format(AppUtils.getString(R.string.activity_session_content_v3_session_pass_title,
                                activity),
                                student.getFullName(), sessionName) :
						AppUtils.getString(R.string.activity_session_content_v3_session_no_pass_title,activity));
				
				// The date shown is the current date at display time; the result provides none.
				mDateText.setText(String.format(AppUtils.getString(R.string.activity_session_content_v3_session_pass_date,activity),
						AppUtils.formatDate(new Date())));
				// Fills the score line with the score and the total score, each formatted with the
				// pattern "0".
				mScoreText.setText(String.format(AppUtils.getString(R.string.activity_session_content_v3_session_pass_score,activity),
						AppUtils.formatNumber(result.getScore(), "0"),
						AppUtils.formatNumber(result.getSumScore(), "0")));
				// The pass standard is formatted with the pattern "0", and "%" is appended after
				// formatting.
				mPassText.setText(String.format(AppUtils.getString(R.string.activity_session_content_v3_session_pass_standard,activity),
						AppUtils.formatNumber(result.getPercentPassed(), "0")+"%"));
				
				// Tag 1 opens the complete results, tag 2 retakes the test
				if (result.isSuccess()) {
					mBtnResult.setTag(1);
					mBtnResult.setText(R.string.activity_session_content_v3_session_complete_results);
					mBtnResultLayout.setVisibility(View.VISIBLE);
					resultView.setVisibility(View.VISIBLE);
				} else {
					// On a fail the button text always changes to the retake text, but the button
					// is shown and tagged 2 only when isReTest is true; otherwise it stays hidden
					// with a null tag.
					mBtnResult.setText(R.string.activity_session_content_v3_session_test_again);
					if (result.isReTest()){
						mBtnResult.setTag(2);
						mBtnResultLayout.setVisibility(View.VISIBLE);
						resultView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				mInfoText.setText(AppUtils.getString(R.string.activity_session_content_v3_session_waiting_score,activity));
				mDateText.setText("");
				mScoreText.setText("");
				mPassText.setText("");
			}
			
			mBtnResult.setTypeface(typeface);
			mBtnResultLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is read at click time. Tag 1 notifies the listener before
					// dismissing. Tag 2 leaves the dialog open until the clear request finishes.
					Object tag=mBtnResult.getTag();
					if (tag!=null) {
						int resultType=(Integer)tag;
						if (resultType==1) {
							if (listener!=null) {
								listener.onViewResults(sessionID);
							}
							dismissDialog();
						} else if (resultType==2) {
							clearAnswers(sessionID); 
						}
					}
				}
			});

			// Sizing runs last, because adjustLayout measures views that the content layout has
			// just supplied.
			adjustLayout();
		}
		catch (Exception ex) {}
	}

	/**
	 * Shows loading, then POSTs with no form fields. The request uses the activity's cookie store
	 * when the activity implements CookieStoreProvider, and the helper's builder otherwise. Both
	 * outcomes go to handleClearResult.
	 */
	void clearAnswers(final String id) {
		helper.showLoading("", "");
		// helper.baseUrl is the prefix; the session id and the student id fill the path.
		String url=String.format(helper.baseUrl+"api/Session/%1$s/student/%2$s/clearanswers",
				id, student.getId());
		ApiClient api=null;
		if (activity instanceof CookieStoreProvider){
			api=helper.createRequestBuilder(((CookieStoreProvider)activity).getCookieStore());
		}
		else{
			api=helper.createRequestBuilderWithCookies(false);
		}
		api.postForm(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				handleClearResult(true, "", id);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) throws JSONException  {
                // A null body or a body that is not JSON, or one without "message", leaves error2
                // empty, and the generic failure toast is shown instead.
                String error2="";
                try {							
                    String json=new String(responseBody);

                    JSONObject res=new JSONObject(json);
                    error2=res.getString("message");
                }
                catch (Exception ex) {

                }
                handleClearResult(false, error2, id);
			}
		});
	}


	public void submitFeedback(final String id, final String sessionName) {
		String url=helper.baseUrl+"api/Session/%1$s/student/%2$s/feedback";
		ApiClient api=null;
		if (activity instanceof CookieStoreProvider){
			api=helper.createRequestBuilder(((CookieStoreProvider)activity).getCookieStore());
		}
		else{
			api=helper.createRequestBuilderWithCookies(false);
		}
		// The session id fills %1$s and the student's id fills %2$s in the path.
		api.get(String.format(url, id, student.getId()),
				new ProgressCallback() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						ScoreResult result=null;
						try {
							String json=new String(responseBody);
							GsonBuilder gsonb = new GsonBuilder();
			        		gsonb.excludeFieldsWithoutExposeAnnotation();
			            	result = gsonb.create().fromJson(json, ScoreResult.class);							
						}
						catch (Exception ex) {}
						
						handleSubmitResult(result!=null, "", result, id, sessionName);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						String error2="";
                        try {							
                            String json=new String(responseBody);

                            JSONObject res=new JSONObject(json);
                            error2=res.getString("message");
						}
						catch (Exception ex) {

                        }
                        
                        // Failures pass a null result, so showResult is never reached from this
                        // path.
                        handleSubmitResult(false, error2, null, id, sessionName);
					}
					@Override
					public void onProgress(float progress) {
					}
				});
	}
	
	public void setFullscreen(boolean value) {
		fullscreen = value;
	}
	
	/**
	 * Runs on the main thread through the handler. A server message is preferred over the generic
	 * answer_submit_failed text, and an empty message falls back to it.
	 */
	void handleSubmitResult(final boolean result, final String error, final ScoreResult scoreResult,
			final String id, final String sessionName) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				helper.dismissProgress();
				if (result) {
					showResult(scoreResult, id, sessionName);
				} else {
					if (TextUtils.isEmpty(error)) {
						helper.showToast(AppUtils.getString(R.string.answer_submit_failed,activity), Toast.LENGTH_LONG);
					} else {
						helper.showToast(error, Toast.LENGTH_LONG);
					}
				}
			}
		});
	}

    /**
     * On success the dialog is dismissed before the listener hears of the clear; failures use the
     * same toast rule as handleSubmitResult.
     */
    void handleClearResult(final boolean result, final String error, final String id) {
		handler.post(new Runnable() {
			@Override
			public void run() {
                helper.dismissProgress();
                if (result) {
					dismissDialog();
					if (listener!=null) {
						listener.onAnswersCleared(id);
					}
				} else {
					if (TextUtils.isEmpty(error)) {
						helper.showToast(AppUtils.getString(R.string.answer_submit_failed,activity), Toast.LENGTH_LONG);
					} else {
						helper.showToast(error, Toast.LENGTH_LONG);
					}
				}
			}
		});
	}

	public boolean isFullscreen() {
		return fullscreen;
	}
	
	/**
	 * Stretches the window to the screen size, measures the title bar and button bar unconstrained
	 * (spec 0), gives the body a weight that depends on orientation, and sets a minimum content
	 * height. It does nothing when no dialog is open, and any exception is ignored.
	 */
	public void adjustLayout() {
		try {
			if (dialog!=null) {
				Window window=dialog.getWindow();
				ViewGroup.LayoutParams params=dialog.getWindow().getAttributes();
				
				Point windowSize = AppUtils.getScreenSize(activity);

                params.width = windowSize.x;
				params.height = windowSize.y;
				
                dialog.getWindow().setAttributes((WindowManager.LayoutParams) params);


				window.findViewById(R.id.mTitleLayout).measure(0, 0);
				int title_h = window.findViewById(R.id.mTitleLayout).getMeasuredHeight();
				int title_bottom = (int)activity.getResources()
						.getDimensionPixelSize(R.dimen.session_content_result_padding2_v3);

				window.findViewById(R.id.mBtnLayout).measure(0, 0);
				int bar_h = window.findViewById(R.id.mBtnLayout).getMeasuredHeight();

                // Body weight depends on the orientation of the window
                float weight = 0;
                // Width greater than height selects 920, otherwise 300; a square window counts as
                // portrait.
                if (params.width > params.height) {
                    weight = 920;
                }
                else {
                    weight = 300;
                }

                // Gives the body's share of the height: 920/1000 = 0.92 in landscape, and 300/380
                // ≈ 0.789 in portrait.
                float x1 = weight/( weight+40+40);
                window.findViewById(R.id.mBodyLayout).setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weight));

				// Example: height 1080 in landscape, title 100, padding 20 and bar 120 give
				// floor(993.6 - 240) = 753 px.
				window.findViewById(R.id.mContentLayout).setMinimumHeight(
						(int)Math.floor(params.height * x1 - title_h - title_bottom - bar_h));
			}
		}

		catch (Exception ex) {}
	}


	
}
