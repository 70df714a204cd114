/*
 * Opens an EPUB book in the FolioReader viewer, first downloading it into a per-user folder when
 * no non-empty local copy exists. InitImpl checks the file name, applies the requested
 * orientation, encodes and prefixes the name, configures FolioReader, starts loading highlights
 * and calls loadBook. loadBook either opens the cached file straight away or shows a cancelable
 * progress dialog and calls downloadAndOpen, whose callbacks dismiss the dialog and then open the
 * file or close with an error. The downloading flag is shared between those callbacks and
 * closeReader, which waits on it before finishing. Once the reader activity is started, this
 * activity finishes itself.
 */
package com.vallevel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.vallevel.certificate.JsonTypeReference;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.LanguageHelper;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.core.ServerConfig;
import com.vallevel.core.FileNameEncoder;
import com.vallevel.core.FileDownloadHandler;
import com.vallevel.core.AppUtils;
import com.vallevel.core.HttpHelper;
import com.vallevel.domain.UnViewFileStatus;
import com.vallevel.domain.UserInfo;
import com.vallevel.standard.activity.sdk.R;
import com.folioreader.Config;
import com.folioreader.FolioReader;
import com.folioreader.model.HighLight;
import com.folioreader.model.locators.ReadLocator;
import com.folioreader.ui.activity.FolioActivity;
import com.folioreader.ui.activity.HFolioActivity;
import com.folioreader.ui.activity.VFolioActivity;
import com.folioreader.ui.base.OnSaveHighlight;
import com.folioreader.util.AppUtil;
import com.folioreader.util.OnHighlightListener;
import com.folioreader.util.ReadLocatorListener;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Subclasses override isAutoMode and getBookDir; the package-visible fields below are filled from
 * intent extras by EPubActivity_ and EPubAutoActivity_.
 */
public class EPubActivity extends BaseActivity
    implements OnHighlightListener, ReadLocatorListener,
    FolioReader.OnClosedListener {

    private static final String TAG = EPubActivity.class.getSimpleName();
    private FolioReader folioReader;

    private ProgressDialog progressDialog;
    /**
     * url is the download base that the user's token is appended to; fileName must end in .epub
     * and is later encoded and prefixed with fileNamePrefix.
     */
    String url, fileNamePrefix, fileName;
    /**
     * Picks the portrait or landscape reader and orientation lock when not in auto mode; portrait
     * unless an extra says otherwise.
     */
    boolean isPortrait = true;
    /**
     * Optional; when present and not yet viewed, markViewed sets it and broadcasts the change
     * once.
     */
    UnViewFileStatus unViewFileStatus;

    protected UserInfo userInfo;

    HttpHelper downloader;
    /**
     * True from the start of a download until its success or failure callback clears it;
     * closeReader polls it.
     */
    boolean downloading = false;

    /**
     * Reads a whole asset as text, joining lines with '\n' and adding no trailing newline, so
     * lines "a" and "b" give "a\nb"; returns null when the asset cannot be opened or read.
     */
    private String readAsset(String assetName) {
        BufferedReader in = null;

        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = getAssets().open(assetName);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                // The separator goes before every line except the first.
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e("HomeActivity", "Error opening asset " + assetName);
        } finally {
            // Closing in finally releases the reader after both a successful read and an error.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("HomeActivity", "Error closing asset " + assetName);
                }
            }
        }

        return null;
    }


    /**
     * Applies a fixed horizontal reader setup over any saved config, hands over the last read
     * position, starts the reader activity picked by mode and orientation, then finishes this
     * activity.
     */
    private void openBook(String path) {
        ReadLocator readLocator = loadLastReadLocator();

        // A saved config is reused when there is one, but the settings below still override
        // direction, font size, font and night mode on every open.
        Config config = AppUtil.getSavedConfig(getApplicationContext());
        if (config == null)
            config = new Config();
        config.setAllowedDirection(Config.AllowedDirection.ONLY_HORIZONTAL);
        config.setDirection(Config.Direction.HORIZONTAL);
        config.setFontSize(2);
        config.setFont(3);
        config.setNightMode(false);

        folioReader.setReadLocator(readLocator);
        folioReader.setConfig(config, true);

        Class cls = null;
        // Auto mode always uses FolioActivity; otherwise isPortrait picks VFolioActivity or
        // HFolioActivity.
        if (isAutoMode())
            cls = FolioActivity.class;
        else if (isPortrait)
            cls = VFolioActivity.class;
        else
            cls = HFolioActivity.class;
        folioReader.openBook(path, cls);

        // Finishing removes this loading screen once the reader has been launched.
        finish();
    }

    // ReadLocator is stored in a file in assets
    private ReadLocator loadLastReadLocator() {

        // The position always comes from the same bundled asset; positions reported to
        // saveReadLocator are only logged and are not read back here.
        String lastReadLocatorString = readAsset("epub/Locators/LastReadLocators/last_read_locator_1.json");
        return ReadLocator.fromJson(lastReadLocatorString);
    }

    // Highlights are stored as a JSON file in assets
    private void loadHighlights() {
        // Parsing runs off the main thread; highlights reach the reader only when the JSON was
        // read and parsed, and an IOException is only printed.
        new Thread(new Runnable() {
            public void run() {
                ObjectMapper mapper = new ObjectMapper();
                ArrayList highlightList = null;
                try {
                    highlightList = (ArrayList) mapper.readValue(readAsset("epub/highlights/highlights_data.json"), new JsonTypeReference<List<Object>>() {
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (highlightList != null) {
                    folioReader.saveReceivedHighLights(highlightList, new OnSaveHighlight() {
                        @Override
                        public void onFinished() {
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Registers this activity with the application, then validates, prepares and starts loading
     * the book; several checks end it early without loading.
     */
    @Override
    public void InitImpl() {
        EQLApplication.getInstance().setEPubActivity(this);

        // A missing name, or one not ending in .epub in any letter case (e.g. "Book.EPUB" passes),
        // closes the activity at once.
        if (TextUtils.isEmpty(fileName) || !fileName.toLowerCase().endsWith(".epub")) {
            finish();
            return;
        }

        // Outside auto mode the activity locks to sensor portrait or landscape; if the screen is
        // not already in the matching orientation it only requests the change and returns without
        // loading the book.
        if (!isAutoMode()) {
            int orientation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            if (isOrientationAllowed()) {
                getBaseHelper().setOrientation(orientation);
                setRequestedOrientation(orientation);
            }
            else {
                setRequestedOrientation(orientation);
                return;
            }
        }

        // Only the part before the last dot is encoded and the extension is kept, so "My
        // Book.epub" becomes the encoded "My Book" plus ".epub"; if encoding throws, the name
        // stays as it was.
        int extPos = fileName.lastIndexOf(".");
        try {
            fileName = FileNameEncoder.encode(fileName.substring(0, extPos)) + fileName.substring(extPos);
        }
        catch (Exception e) {
        }

        // The prefix is added after encoding, so it never goes through FileNameEncoder.
        fileName = fileNamePrefix + fileName;

        userInfo = EQLApplication.getInstance().getUserData();

        // The port is ServerConfig.lastOctet plus 6000, e.g. 25 gives 6025; this activity receives
        // the highlight, read-position and close callbacks.
        folioReader = FolioReader.get()
            .setNeedPermissionExternalStorage(false)
            .setLocale(LanguageHelper.getLocaleByLanguage(this))
            .setPortNumber(ServerConfig.lastOctet + 6000)
            .setOnHighlightListener(this)
            .setReadLocatorListener(this)
            .setOnClosedListener(this);
        // Highlights load on their own thread and may still be running while the book loads.
        loadHighlights();

        downloader = new HttpHelper(this);
        // loadBook needs downloader and userInfo set above: getBookDir uses the user id and
        // downloadAndOpen uses the token.
        loadBook(url, fileName);
    }

    /**
     * EPubActivity_ overrides this to run openBook on the UI thread.
     */
    public void openFile(String path) {
        openBook(path);
    }

    /**
     * Downloads urlPath plus the user's token into filePath and reports progress, failure and
     * success through the handler callbacks.
     */
    public void downloadAndOpen(final String urlPath, final String filePath) {
        downloading = true;
        final File file = new File(filePath);

        // Any earlier file at this path, such as an empty one that loadBook treated as missing, is
        // removed before downloading.
        if (file.exists())
            file.delete();

        // The token is appended directly, so urlPath must already end where the token belongs.
        String url = urlPath + userInfo.getEqlToken();
        downloader.download(url, file, false, new FileDownloadHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Clearing the flag lets a waiting closeReader finish; the activity then closes
                // with the load-failed message.
                dismissProgress();
                downloading = false;
                closeReader(getString(R.string.doc_load_failed), false);
            }

            @Override
            public void onProgress(long current, long total) {
                // Receiving any bytes counts as viewing the file.
                if (current > 0)
                    markViewed();
                // Percentage received, rounded down: 1,500 of 4,000 bytes gives 37.
                int prog = (int) Math.floor(current * 1.0f / total * 100);
                if (progressDialog != null) {
                    progressDialog.setProgress(prog);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                dismissProgress();
                downloading = false;
                // The file is opened only after the dialog is gone and the flag is cleared.
                openFile(filePath);
            }
        });
    }

    /**
     * Finishes the activity, first cancelling all downloads when cancellation is true, then
     * waiting in 500 ms steps until downloading is false, and showing errMsg as a long toast when
     * it is not empty.
     */
    public void closeReader(String errMsg, boolean cancellation) {

        if (cancellation)
            downloader.cancelAll();

        // The wait ends only when a download callback clears downloading, and it blocks the
        // calling thread until then.
        if (downloading) {
            while (downloading) {
                try {
                    Thread.sleep(500);
                }
                catch (Exception e) {
                    //the thread may already be interrupted
                }
            }
        }
        if (!TextUtils.isEmpty(errMsg))
            getBaseHelper().showToast(errMsg, Toast.LENGTH_LONG);
        finish();
    }

    /**
     * Uses the stored url and the fileName already encoded and prefixed by InitImpl.
     */
    void reloadBook() {
        loadBook(url, fileName);
    }

    /**
     * Opens a non-empty cached copy at the book dir plus fileName directly and counts it as
     * viewed; otherwise, unless the activity is finishing, shows a progress dialog and starts the
     * download.
     */
    public void loadBook(String url, String fileName) {
        getBaseHelper().applyWindowSettings();
        String dir = getBookDir();
        File filesdir = new File(dir);
        // The per-user directory is created on first use so the download has somewhere to write.
        if (!filesdir.exists())
            filesdir.mkdirs();
        final String filePath = dir + File.separator + fileName;
        File file = new File(filePath);
        // A zero-length file counts as absent and is downloaded again.
        if (file.exists() && file.length() > 0) {
            markViewed();
            openFile(filePath);
        }
        else {
            try {
                if (!isFinishing()) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    progressDialog.setIndeterminate(false);
                    // Back cancels the dialog, which cancels all downloads through
                    // closeReader(null, true) and closes without a toast; touches outside are
                    // ignored.
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            closeReader(null, true);
                        }
                    });
                    progressDialog.show();

                    downloadAndOpen(url, filePath);
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Nulling the field makes a second call do nothing and stops onProgress from updating a
     * dismissed dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.setProgress(0);
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Always false here, so orientation is locked; EPubAutoActivity returns true to skip locking
     * and use FolioActivity.
     */
    protected boolean isAutoMode() {
        return false;
    }

    /**
     * True in auto mode, or when the current orientation, normal or reverse, matches isPortrait;
     * e.g. reverse landscape with isPortrait false passes, landscape with isPortrait true fails.
     */
    boolean isOrientationAllowed() {
        if (!isAutoMode()) {
            int orientation = AppUtils.getScreenOrientation(this);
            if (isPortrait) {
                if (!(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
                    return false;
                }
            }
            else {
                if (!(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Books are kept per user in a folder named by user id under the app file dir, so userInfo
     * must be loaded first.
     */
    protected String getBookDir() {
        return AppUtils.getFileDir(this) + File.separator + userInfo.getId();
    }

    /**
     * The local flag is set before broadcasting, so later calls in this activity send nothing; the
     * broadcast carries a new status with the same data id.
     */
    void markViewed() {
        if (unViewFileStatus != null && !unViewFileStatus.isView()) {
            unViewFileStatus.setView(true);
            BroadcastHelper.sendUnViewStatus(this, new UnViewFileStatus(unViewFileStatus.getDataId(), true));
        }
    }

    /**
     * Outside auto mode the layout is set again; in EPubActivity_ this also re-runs onViewChanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isAutoMode())
            setContentView(R.layout.activity_epub);
    }

    /**
     * Calls FolioReader.clear() and removes this activity from the application.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FolioReader.clear();
        EQLApplication.getInstance().setEPubActivity(null);
    }

    @Override
    public void onFolioReaderClosed() {
        Log.v(TAG, "-> onFolioReaderClosed");
    }

    /**
     * Only shows a short toast with the highlight id and action.
     */
    @Override
    public void onHighlight(HighLight highlight, HighLight.HighLightAction type) {
        Toast.makeText(this, "highlight id = " + highlight.getUUID() + " type = " + type, Toast.LENGTH_SHORT).show();
    }

    /**
     * Positions reported by the reader are logged as JSON and not stored.
     */
    @Override
    public void saveReadLocator(ReadLocator readLocator) {
        Log.i(TAG, "-> saveReadLocator -> " + readLocator.toJson());
    }
}
