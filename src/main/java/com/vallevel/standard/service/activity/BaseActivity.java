/*
 * Base screen holding networking and dialog helpers shared by subclasses. createClient builds an
 * HTTP client with a two-minute timeout, no retries, a custom SSL socket factory, and bearer-token
 * and Origin headers. getBaseUrl picks either a local host and port or the server URL. A single
 * ProgressDialog is created lazily, reused, hidden from any thread through the Handler, and
 * dismissed in onDestroy. onCreate must run before hideProgressOnUiThread or clickGuard are used,
 * because it creates both the Handler and the click throttler.
 */
package com.vallevel.standard.service.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;

import com.vallevel.standard.service.common.ClickThrottler;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.core.CustomSSLSocketFactory;
import com.vallevel.standard.service.sdk.R;
import com.loopj.android.http.AsyncHttpClient;

public class BaseActivity extends Activity {

    /**
     * Created on the first showProgressDialog call and kept until onDestroy. hideProgress only
     * hides it, so later calls reuse the same instance.
     */
    public ProgressDialog progressDialog;
    //get the Handler from the main thread
    protected Handler handler;
    protected ClickThrottler clickGuard;

    public AsyncHttpClient createClient(String token) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        client.setSSLSocketFactory(CustomSSLSocketFactory.getSocketFactory());
        // With zero retries, a failed request reaches onFailure once instead of being resent.
        client.setMaxRetriesAndTimeout(0, 0);
        client.addHeader("Authorization", "Bearer " + token);
        client.addHeader("Origin", Utils.getOrigin());
        return client;
    }

    public String getBaseUrl(boolean isLocal) {
        if (isLocal) {
            return String.format("http://%1$s:%2$s/", Utils.getLocalIp(), Utils.getLocalPort());
        }
        return Utils.getServerUrl() + "/";
    }

    public void showProgress(String title, String message) {
        // Passes cancelable false, so Back cannot close the spinner and callers must hide it
        // themselves.
        showProgressDialog(title, message, false);
    }

    public void showAlert(String title, String content, final DialogInterface.OnClickListener onResultListener) {
        AlertDialog.Builder alertDialog = new SizedAlertDialogBuilder(BaseActivity.this);

        alertDialog.setTitle(title);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(content);

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the optional listener runs. A null listener just
                // closes it.
                dialog.dismiss();
                if (onResultListener != null)
                    onResultListener.onClick(dialog, which);
            }
        });
        alertDialog.show();
    }

    public void showConfirm(String title, String content, final DialogInterface.OnClickListener onClickListenerOk, final DialogInterface.OnClickListener onClickListenerNo) {
        AlertDialog.Builder alertDialog = new SizedAlertDialogBuilder(BaseActivity.this);

        alertDialog.setTitle(title);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(content);

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (onClickListenerOk != null)
                    onClickListenerOk.onClick(dialog, which);
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (onClickListenerNo != null)
                    onClickListenerNo.onClick(dialog, which);
            }
        });
        alertDialog.show();
    }


    public void showProgressDialog(String title, String content, boolean cancelable) {
        try {
            // The first call creates and shows the dialog. Later calls update and re-show that
            // same dialog instead of stacking a second one.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, title, content, true, cancelable);
                // With an empty or null message, the standard box is replaced by a transparent
                // window showing only the custom progress layout. This is how showProgress("", "")
                // gives a bare spinner.
                if (content == null || content.equals("")) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    progressDialog.setContentView(R.layout.progressdialog);
                }
            } else {
                progressDialog.setTitle(title);
                progressDialog.setMessage(content);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        } catch (Exception e) {
            // Any failure while showing is printed and swallowed, so callers never get an
            // exception from here.
            e.printStackTrace();
        }
    }

    public void hideProgressOnUiThread() {
        // Posts to the Handler created in onCreate, so HTTP callbacks on any thread can hide the
        // dialog on that Handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    public void hideProgress() {
        try {
            if (progressDialog != null)
                progressDialog.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        clickGuard = new ClickThrottler();
    }

    @Override
    protected void onDestroy() {
        // Dismissing, not just hiding, releases the dialog's window as the activity ends. Errors
        // are ignored so super.onDestroy still runs.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
