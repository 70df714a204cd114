/*
 * Lets a user ask for a password reset by username or email. The trimmed name is URL-encoded into
 * the reset endpoint and sent as a GET request, and the result sets the info text and whether the
 * submit area is shown. submitReg starts the request, and both of its callbacks go to
 * submitFinish, which closes the progress indicator and passes the outcome to updateSubmitInfo to
 * show success or failure. On a configuration change the field text, info text and submit
 * visibility are copied into savedInstanceState before the layout is reloaded. InitImpl then
 * either resets the screen when no state exists or writes the copied values back into the views.
 */
package com.tornevio.standard.activity;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.api.EQLHelper;
import com.vallevel.api.callback.CommCallBackWithOrigErrorCode;
import com.vallevel.core.BaseActivity;
import com.tornevio.standard.R;
import com.tornevio.standard.bean.MCHSchoolResponse;
import com.tornevio.standard.core.Utils;

public class TorneVioForgetActivity extends BaseActivity {

	EditText usernameEdit;
	TextView infoText;
	View submitLayout;
	@Override
	public boolean NeedCheckCookie() {
		return false;
	}

	/**
	 * Format template: %1$s receives the encoded name and %2$s the school id, which submitReg
	 * fills with an empty string.
	 */
	public String ResetPasswordApi = "api/account/ResetPasswordByEmail/v2?userNameOrEmail=%1$s&schoolId=%2$s";
	
	@Override
	public void InitImpl() {
		// With no captured state the screen starts in its failed-without-dialog shape: info text
		// cleared, submit area visible and no alert.
		if(savedInstanceState == null){
			updateSubmitInfo(false, 0, "", false);
		}
		else{
			usernameEdit.setText(savedInstanceState.username);
			infoText.setText(savedInstanceState.infoText);
			submitLayout.setVisibility(savedInstanceState.submitVisible);
		}
	}
	
	void back(){
		finish();
	}

	void submitReg() {
		String userName = usernameEdit.getText().toString().trim();
		// The value is trimmed before this check, so input made only of spaces also stops here
		// with a toast and sends no request.
		if(TextUtils.isEmpty(userName)){
			EQLHelper.showToast(this,  getString(R.string.mch_reg_empty_email), Toast.LENGTH_LONG);
			usernameEdit.requestFocus();
			return;
		}
		EQLHelper.showProgress(this, "", "");
		EQLHelper.resetMyCookieStore(TorneVioForgetActivity.this);
		String thisUrl = String.format(ResetPasswordApi, Utils.EncodeStr(userName), "");
		EQLHelper.doGetData(TorneVioForgetActivity.this, thisUrl, true, new CommCallBackWithOrigErrorCode<String>() {

			@Override
			public void onSuccess(int status, String response) {
				submitFinish(true, 0, response);
			}

			@Override
			public void onFailure(int requestCode, int statusCode, String response, int errCode) {
				submitFinish(false, errCode, response);
			}
		}, false);
	}
	
	void submitFinish(boolean isSuccess, int errCode, String response){
		EQLHelper.dismissProgress(this);
		updateSubmitInfo(isSuccess, errCode, response, true);
	}
	
	void updateSubmitInfo(boolean isSuccess, int errCode, String response, boolean showDialog){
		infoText.setText("");
		if(isSuccess){
			submitLayout.setVisibility(View.GONE);
			// If the response does not parse into MCHSchoolResponse, or its contract string is
			// empty, the default contract text is used instead of the formatted one.
			MCHSchoolResponse mchSchoolResponse = Utils.ClassFromJson(response, MCHSchoolResponse.class);
			String contract = "";
			if(mchSchoolResponse != null){
				contract = mchSchoolResponse.getContractStr();
			}
			String contractInfo = "";
			if(TextUtils.isEmpty(contract)){
				contractInfo = getString(R.string.mch_forget_info_email_contract_default);
			}
			else{
				contractInfo = String.format(getString(R.string.mch_forget_info_email_contract_format), contract);
			}
			infoText.setText(String.format(getString(R.string.mch_forget_info_email_sended), contractInfo));
		}
		else{
			submitLayout.setVisibility(View.VISIBLE);
			// Error code 400 shows the not-found message inline and never opens a dialog. Any
			// other error clears the text and, when showDialog is set, shows the response, or a
			// generic failure message if the response is empty.
			if(errCode == 400){
				infoText.setText(getString(R.string.mch_forget_info_username_not_found));
			}
			else{
				infoText.setText("");
				if(showDialog){
					EQLHelper.showAlertDialog(this, getString(R.string.dialog_sorry), TextUtils.isEmpty(response)?getString(R.string.mch_submit_failed):response);
				}
			}
		}
	}

	//================================configurationchange===========================================
	public class SavedInstanceState{
		public String username = "";
		public String infoText = "";
		public int submitVisible = View.VISIBLE;
	}
	SavedInstanceState savedInstanceState;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The values must be read before setContentView, because reloading the layout rebinds the
		// view fields to fresh views that hold none of the old text.
		savedInstanceState = new SavedInstanceState();
		//save content
		savedInstanceState.username = usernameEdit.getText().toString();
		savedInstanceState.infoText = infoText.getText().toString();
		savedInstanceState.submitVisible = submitLayout.getVisibility();
		
		setContentView(R.layout.activity_tornevio_forget);
	}
}
