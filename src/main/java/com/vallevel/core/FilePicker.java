/*
 * Lets the user pick one or more documents or images with the system document picker and returns
 * their URIs to a listener. pickFiles first requests storage permissions through PermissionUtils
 * and, on success, starts an OPEN_DOCUMENT intent for a result. The host activity must forward its
 * onActivityResult to handleActivityResult, which checks REQUEST_CODE and collects the chosen
 * URIs.
 */
package com.vallevel.core;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.vallevel.standard.service.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePicker {
    /**
     * The host activity passes this code back; handleActivityResult ignores results that carry any
     * other code.
     */
    public static int REQUEST_CODE = 0x65;

    public static String MIME_DOC = "application/msword";
    public static String MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static String MIME_XLS = "application/vnd.ms-excel";
    public static String MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static String MIME_PDF = "application/pdf";
    public static String MIME_IMAGE = "image/*";
    public static String MIME_SEPARATOR = "|";

    private Activity activity;
    private OnFilePickedListener listener;

    public FilePicker(Activity activity, OnFilePickedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pickFiles() {
        // If permission is refused, Failed does nothing, so the picker never opens and the
        // listener is never called.
        PermissionUtils.Start(activity, Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ), false, new PermissionUtils.PermissionListener() {
            @Override
            public void Failed() {

            }

            @Override
            public void Success() {
                try {
                    Intent i = new Intent("android.intent.action.OPEN_DOCUMENT");
                    // setType receives every type joined with the separator; on API 19 and above
                    // the same types are also passed one by one in EXTRA_MIME_TYPES.
                    String mime = MIME_DOC +
                            MIME_SEPARATOR + MIME_DOCX +
                            MIME_SEPARATOR + MIME_XLS +
                            MIME_SEPARATOR + MIME_XLSX +
                            MIME_SEPARATOR + MIME_PDF +
                            MIME_SEPARATOR + MIME_IMAGE;
                    i.setType(mime);
                    if (Build.VERSION.SDK_INT >= 19) {
                        String[] mimeTypes = {
                                MIME_DOC,
                                MIME_DOCX,
                                MIME_XLS,
                                MIME_XLSX,
                                MIME_PDF,
                                MIME_IMAGE
                        };
                        i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    }
                    // With multiple selection allowed, results can arrive in ClipData instead of
                    // getData, and handleActivityResult reads both.
                    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    activity.startActivityForResult(i, REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * For a matching request code the listener is called even when the user cancels, and receives
     * an empty list in that case.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            List<Uri> paths = new ArrayList<Uri>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Multi-select results come in ClipData. A single pick may set only getData, so
                // getData is read when ClipData is null or empty. Items without a URI are skipped.
                ClipData clipData = data.getClipData();
                if (clipData != null && clipData.getItemCount() > 0) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        if (item != null && item.getUri() != null) {
                            paths.add(item.getUri());
                        }
                    }
                } else {
                    Uri uri = data.getData();
                    if (uri != null) {
                        paths.add(uri);
                    }
                }
            }
            if (listener != null) {
                listener.onFilePicked(paths);
            }
        }
    }

    public interface OnFilePickedListener {
        void onFilePicked(List<Uri> paths);
    }
}
