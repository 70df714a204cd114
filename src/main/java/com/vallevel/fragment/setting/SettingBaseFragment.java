/*
 * Holds the state shared by the setting fragments: host, port and selected index, and a flag that
 * lets applyConfig run once. It also holds a progress dialog that subclasses show and dismiss, and
 * cancelling that dialog cancels pendingRequest.
 */
package com.vallevel.fragment.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

import androidx.fragment.app.Fragment;

import com.vallevel.standard.activity.sdk.R;
import com.loopj.android.http.RequestHandle;

public class SettingBaseFragment extends Fragment {

	protected String host = "";
	protected String port = "";
	protected int selectedIndex = 0;

	/**
	 * Starts true; each subclass's applyConfig clears it on first use and ignores later configs.
	 */
	protected boolean initialized = true;

	public SettingBaseFragment() {
	}
	
	public RequestHandle pendingRequest = null;

	private ProgressDialog progressDialog;

	public void showProgress(String title, String message) {
		showProgress(title, message, false);
	}

	public void showProgress(String title, String message, boolean cancelable) {
		dismissProgress();
		try {
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (null == progressDialog) {
					// The dialog is created once and then reused. dismissProgress does not clear
					// the field, so later calls update the title, message and cancelable flag and
					// show it again.
					progressDialog = ProgressDialog.show(getActivity(), title, message, true, cancelable);
					// A null or empty message swaps in the plain progress layout on a transparent
					// background.
					if ((message == null) || message.equals("")) {
						progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						progressDialog.setContentView(R.layout.progressdialog);
					}
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (pendingRequest != null) {
								pendingRequest.cancel(true);
							}
						}
					});
				} else {
					progressDialog.setTitle(title);
					progressDialog.setMessage(message);
					progressDialog.setCancelable(cancelable);
					progressDialog.show();
				}
			}
		} catch (Exception ex) {
		}
	}

	public void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}
	}

	protected String buildAddress() {
		if ("80".equals(port)) {
			return String.format("%1$s", host);
		}
		return String.format("%1$s:%2$s", host, port);
	}

}
