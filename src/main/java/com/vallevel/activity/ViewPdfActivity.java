/*
 * Shows one PDF inside the activity, using a per-file copy in the app's download directory and
 * downloading that copy first when it is missing or empty. InitImpl creates the progress dialog
 * and calls loadPdf. loadPdf either renders the stored file through showPdf, or shows the dialog
 * and starts downloadFile; a successful download renders the file and a failed one closes the
 * screen. fileName, fileUrl and unViewFileStatus must be set before InitImpl runs, because the
 * local path, the download address and the viewed broadcast are built from them.
 */
package com.vallevel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.FileDownloadHandler;
import com.vallevel.core.HttpHelper;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.domain.UnViewFileStatus;
import com.vallevel.standard.activity.sdk.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import cz.msebera.android.httpclient.Header;

import java.io.File;

@SuppressWarnings("unused")
public class ViewPdfActivity extends BaseActivity {

    /**
     * Viewer widget that showPdf configures; it has to be bound before showPdf runs.
     */
    PDFView pdfView;

    String fileName;

    String fileUrl;

    /**
     * Viewed state of the document; when null, markViewed does nothing.
     */
    UnViewFileStatus unViewFileStatus;

    /**
     * Created lazily by getFileDownloader and then reused, so the dialog's cancel listener cancels
     * the same helper that started the download.
     */
    HttpHelper fileDownloader;

    ProgressDialog progressDialog;

    @Override
    public void InitImpl() {
        progressDialog = new ProgressDialog(this);
        loadPdf();
    }

    public void downloadFile(final String url, final String path) {

        File fle = new File(path);
        if (fle.exists())
            fle.delete();
        // The token is joined straight onto url with no separator, so the url passed in must
        // already end where the token belongs.
        String actualURL = url + EQLApplication.getInstance().getUserData().getEqlToken();
        getFileDownloader().download(actualURL, fle, false, new FileDownloadHandler(fle) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                dismissProgress();
                showPdf();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
                dismissProgress();
                showLoadError(true);
            }

            @Override
            public void onProgress(long read, long total) {
                if (read > 0) {
                    // markViewed guards itself, so this runs on every progress tick but only the
                    // first one with data sends a broadcast.
                    markViewed();
                }
                // Percent of bytes received: reading 512 of a 2048 total gives 512 / 2048 = 0.25,
                // and times 100 that is 25.
                final int process = (int) Math.floor(read * 1.0f / total * 100);
                if (progressDialog != null) {
                    progressDialog.setProgress(process);
                }
            }
        });
    }

    void showLoadError(boolean killActivity) {
        getBaseHelper().showToast(getResources().getString(R.string.doc_load_failed), Toast.LENGTH_SHORT);
        if (killActivity) {
            closeActivity();
        }
    }

    void closeActivity() {
        finish();
    }

    void dismissProgress() {
        progressDialog.dismiss();
        // Setting progress back to 0 leaves the dialog ready if it is shown again.
        progressDialog.setProgress(0);
    }

    HttpHelper getFileDownloader() {
        if (fileDownloader == null) {
            fileDownloader = new HttpHelper(this);
        }

        return fileDownloader;
    }

    String getLocalFilePath() {
        return AppUtils.getDownloadDir(this) + File.separator + fileName;
    }

    void loadPdf() {

        File f = new File(getLocalFilePath());
        // An empty file counts as missing, so a zero-length leftover is downloaded again instead
        // of rendered.
        if (f.exists() && f.length() > 0) {
            markViewed();
            showPdf();//no need to download
        } else {
            try {
                if (!isFinishing()) {
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);

                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog stops the transfer and leaves the screen
                            // instead of showing a partial file.
                            getFileDownloader().cancelAll();
                            closeActivity();
                        }
                    });
                    progressDialog.show();
                    downloadFile(fileUrl, getLocalFilePath());//download pdf the first time
                }
            } catch (Exception ex) {
                //ignore failures while showing the progress dialog
            }
        }
    }

    void showPdf() {
        File pdfFileToLoad = new File(getLocalFilePath());
        // Checked again here because showPdf also runs from the download callback, and a reported
        // success can still leave no usable file.
        if (!pdfFileToLoad.exists() || pdfFileToLoad.length() <= 0) {
            //file is not downloaded successfully!
            showLoadError(true);
        } else {
            boolean noErrors = true;
            PDFView.Configurator configurator = null;
            try {
                configurator = pdfView.fromFile(pdfFileToLoad)
                        .defaultPage(0)
                        .onPageChange(new OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int page, int pageCount) {
                                // Pages are counted from zero, so the first of 12 pages shows as
                                // "1/12".
                                getBaseHelper().showToast((page + 1) + "/" + pageCount, Toast.LENGTH_SHORT);
                            }
                        })
                        .enableAnnotationRendering(true)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {

                            }
                        })
                        .scrollHandle(null)
                        .spacing(10) // in dp
                        .onPageError(new OnPageErrorListener() {
                            @Override
                            public void onPageError(int page, Throwable t) {
                                // A single bad page only shows the toast; the document stays open.
                                showLoadError(false);
                            }
                        });
            } catch (Exception ex) {
                noErrors = false;
                Log.d("eqatag", "error");
            }
            // If building the configurator failed, it is still null here and this call throws as
            // well, so either failure ends in showLoadError(true).
            try {
                configurator.load();
            } catch (Exception ex) {
                noErrors = false;
            }

            if (!noErrors)
                showLoadError(true);
        }
    }

    void markViewed() {
        // Only the first call with a not-yet-viewed status sets the local flag and broadcasts;
        // later calls find isView() true and return.
        if (unViewFileStatus != null && !unViewFileStatus.isView()) {
            unViewFileStatus.setView(true);
            // Sends a new status with the same data id and viewed set to true, not the object held
            // here.
            BroadcastHelper.sendUnViewStatus(this, new UnViewFileStatus(unViewFileStatus.getDataId(), true));
        }
    }
}
