/*
 * Lets the user replace their profile photo. On first start it fetches the account record and
 * shows its photo. A camera shot or library pick is stored in pickedUri, shown in the preview, and
 * enables submit. Submit compresses the image with Luban into the cache directory and posts it to
 * the avatar endpoint. Success writes the returned path into the application-wide UserInfo and
 * finishes with RESULT_OK; failure clears the temp directories and shows an alert. MeHeadActivity_
 * binds the views and moves compression to a background thread, and the UI calls to the main
 * thread.
 */
package com.vallevel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ImagePickerHelper;
import com.vallevel.core.ResponseCallback;
import com.vallevel.domain.UserInfo;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.GsonBuilder;
import com.guiguan.imagepicker.bean.ImageItem;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnMultiCompressListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MeHeadActivity extends BaseActivity {

    /**
     * Holds no data; only whether the field is null or not matters.
     */
    private static class StateHolder {
    }
    // Set after a configuration change so InitImpl only refreshes the preview.
    private StateHolder stateHolder = null;

    /**
     * On a fresh start the photo is fetched from the server. After a configuration change the
     * network call is skipped and the preview is redrawn from pickedUri or the cached user data.
     */
    @Override
    public void InitImpl() {
        if (stateHolder == null) {
            loadCurrentPhoto();
        } else {
            refreshPreview();
        }
    }

    /**
     * Assigned in MeHeadActivity_.onViewChanged after each setContentView, so they are null until
     * the layout has been set.
     */
    ImageView headerImage;
    Button cameraButton;
    Button libraryButton;
    Button submitButton;

    /**
     * Created lazily by getImagePicker; every access goes through that method.
     */
    private ImagePickerHelper imagePicker;
    /**
     * The one image the user chose; when set it wins over the stored photo in the preview and is
     * the only thing that enables submit.
     */
    Uri pickedUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and library results reach onImagePickComplete only through this forwarding;
        // getImagePicker recreates the helper if it does not exist yet.
        getImagePicker().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Marks the re-init as a layout refresh before the layout is inflated again and its views
        // are rebound.
        stateHolder = new StateHolder();
        setContentView(R.layout.activity_me_head);
    }

    void refreshPreview() {
        String imageUrl = "";
        if (pickedUri != null) {
            imageUrl = pickedUri.toString();
        } else {
            UserInfo currentUser = EQLApplication.getInstance().getUserData();
            if (currentUser != null) {
                imageUrl = AppUtils.formatPhotoUrl(currentUser.getPhoto());
            }
        }
        if (TextUtils.isEmpty(imageUrl)) {
            // Universal Image Loader's drawable scheme loads a resource by its numeric id.
            imageUrl = "drawable://" + R.drawable.avatar;
        }
        DisplayImageOptions options = AppUtils.createImageOptionsBuilder()
                .showImageOnLoading(R.drawable.image_loading)
                .showImageOnFail(R.drawable.avatar)
                .build();
        EQLApplication.getInstance().getImageLoaderInstance()
                .displayImage(imageUrl, headerImage, options, null);
        submitButton.setEnabled(pickedUri != null);
    }

    /**
     * Turns the Uri into a File. A content Uri is first copied to its resolved real path; any
     * other non-null Uri is used by its path. A null Uri leaves ok false and reports failure.
     * MeHeadActivity_ runs this on a background thread.
     */
    void compressAndUpload(Uri photoUri) {
        File sourceFile = null;
        boolean ok = false;

        if (AppUtils.isContentUri(photoUri)) {
            String realPath = AppUtils.getRealPath(MeHeadActivity.this,
                    photoUri);
            ok = AppUtils.copyToLocalFile(MeHeadActivity.this, photoUri,
                    realPath);
            sourceFile = new File(realPath);
        } else if (photoUri != null) {
            sourceFile = new File(photoUri.getPath());
            ok = true;
        }

        if (ok) {
            // Output goes into the cache directory, which clearTempFiles deletes after success or
            // failure. The limits passed are max size 500, height 1920, width 1080, gear 4.
            Luban.compress(sourceFile, new File(AppUtils.getCacheDirPath(this)))
                    .setMaxSize(500)
                    .setMaxHeight(1920)
                    .setMaxWidth(1080)
                    .putGear(4)
                    .launch(new OnMultiCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(List<File> fileList) {
                            // Only one source file is compressed, so the first result is the
                            // upload.
                            uploadAvatar(fileList.get(0));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An empty message makes showError fall back to the generic failure
                            // text.
                            onUploadFailed("");
                        }
                    });
        } else {
            onUploadFailed("");
        }
    }

    /**
     * Sends a multipart POST with the file name, an empty md5 and the file, using the
     * cookie-carrying client. Any exception while the request is being built also ends in
     * onUploadFailed with no message.
     */
    void uploadAvatar(File imageFile) {
        try {
            String url = getBaseHelper().baseUrl + "api/account/avatar";
            ApiClient apiClient = getBaseHelper().createRequestBuilderWithCookies(true);
            RequestParams params = new RequestParams();
            params.put("name", imageFile.getName());
            params.put("md5", "");
            params.put("file", imageFile);

            apiClient.post(url, params,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] response) {
                            // Decodes with the platform default charset; the whole body is taken
                            // as the new photo path.
                            String jsonStr = new String(response);
                            onUploadSuccess(jsonStr);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] response, Throwable error) {
                            String msg = "";
                            // A null body, non-JSON body or missing "message" key is swallowed, so
                            // the alert shows the default text.
                            try {
                                String jsonStr = new String(response);
                                JSONObject json = new JSONObject(jsonStr);
                                msg = json.getString("message");
                            } catch (Exception e) {
                            }

                            onUploadFailed(msg);
                        }
                    });
        } catch (Exception exp) {
            onUploadFailed("");
        }
    }

    /**
     * Dismisses the progress shown by loadCurrentPhoto. The stored photo is changed, and RESULT_OK
     * set, only for a non-empty URL that differs from the current one. The preview is redrawn in
     * every case. It runs on the UI thread through MeHeadActivity_.
     */
    void applyPhotoUrl(String photoUrl) {
        getBaseHelper().dismissProgress();
        if (!TextUtils.isEmpty(photoUrl) && !photoUrl.equals(EQLApplication.getInstance().getUserData().getPhoto())) {
            EQLApplication.getInstance().getUserData().setPhoto(photoUrl);
            setResult(RESULT_OK);
        }
        refreshPreview();
    }

    /**
     * Temp copies are deleted first so a failed attempt leaves no compressed files behind.
     */
    void onUploadFailed(String message) {
        clearTempFiles();
        showError(message);
    }

    void showError(String errMsg) {
        getBaseHelper().dismissProgress();
        String title = getString(R.string.dialog_sorry);
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = getResources().getString(R.string.sound_record_submit_failed);
        }
        getBaseHelper().showAlert(title, errMsg);
    }

    /**
     * Treats the body as a relative path: quotes are stripped and baseUrl is prefixed. For
     * example, a body of "\"img/a.jpg\"" becomes baseUrl + img/a.jpg.
     */
    void onUploadSuccess(String photoUrl) {
        clearTempFiles();
        UserInfo currentUser = EQLApplication.getInstance().getUserData();
        if (currentUser != null) {
            currentUser.setPhoto(getBaseHelper().baseUrl + photoUrl.replace("\"", ""));
        }
        finishWithSuccess();
    }

    /**
     * Does nothing without a pick. The loading indicator stays up until finishWithSuccess or
     * showError dismisses it.
     */
    void uploadPickedPhoto() {
        if (pickedUri != null) {
            getBaseHelper().showLoading("", "");
            compressAndUpload(pickedUri);
        }
    }

    /**
     * Removes both whole directories, including the Luban output and any copy made from a content
     * Uri.
     */
    void clearTempFiles() {
        AppUtils.deleteFile(new File(AppUtils.getCacheDirPath(this)));
        AppUtils.deleteFile(new File(AppUtils.getTempDirPath(this)));
    }

    void closeScreen() {
        finish();
    }

    void openCamera() {
        getImagePicker().takePhoto();
    }

    void openLibrary() {
        // Limits the library picker to one image.
        getImagePicker().pickImages(1);
    }

    void onSubmitClick() {
        uploadPickedPhoto();
    }

    /**
     * Fetches the current account and reads only its photo. Any response or parse failure passes
     * "" to applyPhotoUrl, which leaves the stored photo unchanged and just redraws.
     */
    void loadCurrentPhoto() {
        getBaseHelper().showLoading("", "");

        // %1$s takes the user id, so id 42 gives baseUrl + "api/account/42".
        String url = String.format(getBaseHelper().baseUrl + "api/account/%1$s", EQLApplication.getInstance().getUserData().getId());
        getBaseHelper().createRequestBuilderWithCookies(true).get(url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        String photoUrl = "";
                        try {
                            String jsonStr = new String(response);
                            GsonBuilder builder = new GsonBuilder();
                            // Only fields annotated with @Expose are read from the JSON.
                            builder.excludeFieldsWithoutExposeAnnotation();
                            UserInfo userInfo = builder.create().fromJson(jsonStr,
                                    UserInfo.class);
                            photoUrl = userInfo.getPhoto();
                        } catch (Exception e) {
                        }
                        applyPhotoUrl(photoUrl);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] response, Throwable error) throws JSONException {
                        applyPhotoUrl("");
                    }
                });
    }

    /**
     * Creates the helper once and registers the pick callback. An empty or null result keeps any
     * earlier pick but still redraws.
     */
    ImagePickerHelper getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePickerHelper(MeHeadActivity.this);
            imagePicker.setListener(new ImagePickerHelper.ImagePickCallback() {
                @Override
                public void onImagePickComplete(List<ImageItem> items) {
                    if (items != null && items.size() > 0) {
                        pickedUri = items.get(0).getUri();
                    }
                    refreshPreview();
                }
            });
        }
        return imagePicker;
    }

    /**
     * Dismisses progress, shows the success toast, and returns RESULT_OK to the caller before
     * closing.
     */
    void finishWithSuccess() {
        getBaseHelper().dismissProgress();
        getBaseHelper().showToast(
                getResources().getString(R.string.sound_record_submit_success), 0);
        setResult(RESULT_OK);
        finish();
    }
}
