/*
 * Lets an Activity get images in two ways: several chosen in the ImagePicker gallery, or one taken
 * with the camera app. Both are reported as an ImageItem list to the single ImagePickCallback set
 * by setListener. Each path first asks PermissionUtils for runtime permissions and stops silently
 * when they are refused. takePhoto prepares the capture target, either a new MediaStore row or a
 * file exposed through FileProvider as AppUtils.useMediaStore decides, keeps it in photoUri and
 * photoPath, and starts the camera with request code 50. The host Activity must forward its
 * onActivityResult here, since only that turns the stored target into a result.
 */
package com.vallevel.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.permission.PermissionUtils;
import com.guiguan.imagepicker.ImagePicker;
import com.guiguan.imagepicker.bean.ImageItem;
import com.guiguan.imagepicker.loader.ImgLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ImagePickerHelper {
    public interface ImagePickCallback {
        void onImagePickComplete(List<ImageItem> imageItems);
    }

    /**
     * Loads picker thumbnails through Picasso, center-cropped, with a placeholder while loading
     * and a broken-image drawable on failure.
     */
    public static class PicassoImageLoader implements ImgLoader {
        Context context;

        public PicassoImageLoader(Context context) {
            this.context = context;
        }

        @Override
        public void onPresentImage(ImageView view, Uri imageUri, int size) {
            // The target edge is three quarters of the requested size, and the integer division
            // runs first: size 100 gives 75, while size 10 gives 6 (10 / 4 = 2, times 3).
            Picasso.with(context)
                    .load(imageUri)
                    .centerCrop()
                    .resize(size / 4 * 3, size / 4 * 3)
                    .placeholder(R.drawable.image_picker_default_img)
                    .error(R.drawable.image_picker_broken_img)
                    .into(view);
        }
    }

    /**
     * Capture target created in takePhoto. It has to outlive the trip to the camera app, because
     * onActivityResult and getPhotoPath read it afterwards.
     */
    private Uri photoUri;
    private ImagePickCallback listener;
    private Activity activity;
    /**
     * File-system path of the capture, set only on the non-MediaStore branch of takePhoto and
     * returned by getPhotoPath only in that mode.
     */
    private String photoPath;

    private Uri toUri(File f) {
        return getFileUri(f);
    }
    /**
     * Builds a leading separator, "IMG_", the local time as yyyyMMdd_HHmmss and ".jpg". The result
     * serves both as the file name and as the MediaStore display name, so two captures within the
     * same second get the same name.
     */
    private String createFileName() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String dateTaken = timeStampFormat.format(new Date());

        return File.separator + "IMG_" + dateTaken + ".jpg";
    }
    private File createPhotoFile() {
        String imageFileName = File.separator + createFileName();
        return new File(AppUtils.getPhotoDirectory(activity), imageFileName);
    }


    /**
     * Inserts an empty image row in MediaStore for the camera to fill and returns its content uri.
     * The resolver's result is returned as is, so a failed insert can come back as null.
     */
    public Uri insertMediaUri(Context context, String mimeType) {
        Uri[] photoUri = {null};

        String externalStorageState = Environment.getExternalStorageState();

        ContentValues mediaValues = new ContentValues(3);
        mediaValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, createFileName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mediaValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        }
        // Only image types suit the Images table: null, empty or any video type becomes
        // image/jpeg. For example "video/mp4" turns into "image/jpeg", while "image/png" passes
        // through.
        mimeType = TextUtils.isEmpty(mimeType) || mimeType.startsWith("video") ? "image/jpeg" : mimeType;
        mediaValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);

        // With external storage mounted, the row goes on the external volume, under DCIM/Camera
        // from Android Q on; otherwise it falls back to the internal volume.
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mediaValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
            }
            photoUri[0] = context.getContentResolver().insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), mediaValues);
        } else {
            photoUri[0] = context.getContentResolver().insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_INTERNAL), mediaValues);
        }

        return photoUri[0];
    }

    /**
     * From Android N the uri comes from FileProvider with authority package name plus
     * ".fileprovider", and getUriForFile throws IllegalArgumentException for files outside the
     * provider's configured paths. Older versions take a plain file uri.
     */
    public Uri getFileUri(File file) {
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            photoUri = Uri.fromFile(file);
        }

        return photoUri;
    }

    public ImagePickerHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Resolves the path of the latest capture from photoUri or photoPath, using the same
     * useMediaStore switch as takePhoto. It never returns null and gives an empty string when no
     * path is known.
     */
    public String getPhotoPath() {
        String path;
        if (AppUtils.useMediaStore()) {
            path = MediaStoreDownloads.getPathFromUri(activity, photoUri);
        } else {
            path = photoPath;
        }

        return path == null ? "" : path;
    }

    /**
     * ImagePicker is a shared singleton, so the locale and select limit set here stay on it for
     * later picks. The gallery result goes straight to the listener, not through onActivityResult.
     */
    public void pickImages(final int limit) {
        List<String> permissions = Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        PermissionUtils.Start(activity, permissions, false, new PermissionUtils.PermissionListener() {
            @Override
            public void Failed() {
            }

            @Override
            public void Success() {
                ImagePicker instance = ImagePicker.getInstance();
                instance.setLocale(LanguageHelper.getLocaleByLanguage(activity));
                instance.setSelectLimit(limit);
                instance.pickMulti(activity, new PicassoImageLoader(activity), new ImagePicker.OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(List<ImageItem> list) {
                        if (listener != null) {
                            listener.onImagePickComplete(list);
                        }
                    }
                });
            }
        });
    }

    // Request code 50 belongs to the camera capture started in takePhoto().
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture is ignored and photoUri keeps its old value.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 50 && photoUri != null) {
            List<ImageItem> items = new ArrayList<>();
            // The single capture is wrapped in a one-item list so callers can handle camera and
            // gallery results the same way.
            items.add(new ImageItem(photoUri.toString(), getPhotoPath(), "", 0L));
            if (listener != null) {
                listener.onImagePickComplete(items);
            }
        }
    }

    public void setListener(ImagePickCallback listener) {
        this.listener = listener;
    }

    public void takePhoto() {
        List<String> permissions = Arrays.asList("android.permission.CAMERA");
        PermissionUtils.Start(activity, permissions, false, new PermissionUtils.PermissionListener() {
            @Override
            public void Failed() {
            }

            @Override
            public void Success() {
                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (AppUtils.useMediaStore()) {
                    // Both branches store the target in fields before launching, because this call
                    // returns long before the photo exists.
                    photoUri = insertMediaUri(activity, "image/jpeg");
                } else {
                    File photoFile = createPhotoFile();
                    photoPath = photoFile.getPath();
                    photoUri = toUri(photoFile);
                }
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Request code 50 must match the code checked in onActivityResult.
                activity.startActivityForResult(photoIntent, 50);
            }
        });
    }
}
