/*
 * Keeps copies of local files in the shared Downloads collection of MediaStore, matching rows by
 * relative path and display name. findOrCreateDownload queries matching rows, takes the first one
 * that can be opened (newest first), and either returns it or deletes it when removeOldFile is
 * set. With no row left, it inserts a new one and streams the file into it through copyFileToUri
 * and copyStream. MediaStore.Downloads and RELATIVE_PATH need API 29, so on older devices queries
 * come back empty, inserts return null and findOrCreateDownload returns null.
 */
package com.vallevel.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreDownloads {

    /**
     * Returns null below API 29 or for an empty relative path; otherwise returns whatever
     * resolver.insert gives, which can itself be null.
     */
    private static Uri insertDownload(Context context, String displayName, String relativePath) {
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        if (TextUtils.isEmpty(relativePath)) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        // The MIME type is worked out from the display name's extension by AppUtils.getMimeType.
        values.put(MediaStore.MediaColumns.MIME_TYPE, AppUtils.getMimeType(displayName));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        return resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
    }

    // Find existing Uri, or create a new one and copy the file into it
    public static Uri findOrCreateDownload(Context context, final String filePath, String relativePath,boolean removeOldFile) {
        // The sanitized name is used both for the lookup and as the display name of a new row, so
        // a later call finds the row this call inserts.
        String fileName = AppUtils.sanitizeFileName(filePath);
        List<Uri> uris = queryDownloads(context, fileName, relativePath);

        Uri uri = null;
        // Rows arrive sorted by DATE_MODIFIED descending, so the first readable one is the most
        // recently modified; rows whose content cannot be opened are skipped.
        for (Uri uri1 : uris) {
            if (isUriReadable(context, uri1)) {
                uri = uri1;
                break;
            }
        }
        // Only this one matching row is deleted; any other rows with the same name and path stay,
        // and a fresh copy is inserted below.
        if (removeOldFile&&uri != null) {
            deleteUri(context, uri);
            uri = null;
        }
        if (uri != null) {
            return uri;
        }

        // uri1 is null when the insert was refused, and copyFileToUri then does nothing. When the
        // copy fails, the new row is deleted and null is returned.
        Uri uri1 = insertDownload(context, fileName, relativePath);
        if (!copyFileToUri(context,filePath,uri1) && uri1 != null) {
            deleteUri(context, uri1);
            return null;
        }
        return uri1;
    }

    /**
     * An empty display name makes queryDownloads match on the path alone, so every row this app
     * can see under relativePath in Downloads is deleted.
     */
    public static void deleteDownloadsByPath(Context context, String relativePath) {
        List<Uri> uris = queryDownloads(context, "", relativePath);
        for (Uri uri : uris) {
            deleteUri(context, uri);
        }
    }

    /**
     * Opens a stream only as a probe and closes it at once, ignoring close errors;
     * FileNotFoundException means not readable.
     */
    public static boolean isUriReadable(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            return false;
        }
        try { in.close(); } catch (Exception e) {}
        return true;
    }

    /**
     * Returns false for a null Uri, a null output stream, a missing source file or any exception,
     * and true only when copyStream finishes; the caller deletes the new row on false.
     */
    public static boolean copyFileToUri(Context context, String filePath, Uri dstUri) {
        if (dstUri == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        OutputStream out = null;
        InputStream in = null;
        try {
            out = resolver.openOutputStream(dstUri);
            if (out == null) {
                return false;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }

            in = new FileInputStream(file);
            return copyStream(out, in);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies chunk by chunk until read returns -1, flushing after each write, and closes both
     * streams whether or not the copy succeeded, so callers must not reuse them.
     */
    private static boolean copyStream(OutputStream out, InputStream in) {
        if (out == null || in == null) {
            return false;
        }
        try {
            byte[] buffer = new byte[1444];
            int read = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The selection is RELATIVE_PATH=? alone, or with DISPLAY_NAME=? added when a name is given;
     * String.valueOf turns a null path into the text "null".
     */
    public static List<Uri> queryDownloads(Context context, String displayName, String relativePath) {
        List<Uri> results = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            String[] selectionArgs = new String[] { String.valueOf(relativePath) };
            if (!TextUtils.isEmpty(displayName)) {
                selection += " and " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
                selectionArgs = new String[] { String.valueOf(relativePath), displayName };
            }
            String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
            Cursor cur = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, sortOrder);
            if (cur != null && cur.moveToFirst()) {
                int idCol = cur.getColumnIndex(MediaStore.MediaColumns._ID);
                do {
                    long id = cur.getInt(idCol);
                    // Each row id is appended to the Downloads collection Uri, so id 42 becomes
                    // EXTERNAL_CONTENT_URI followed by "/42".
                    Uri uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "" + id);
                    results.add(uri);
                } while (cur.moveToNext());
            }
            if (cur != null) {
                cur.close();
            }
        }
        return results;
    }

    /**
     * Failures are printed and swallowed, so callers cannot tell whether a row was removed.
     */
    public static void deleteUri(Context context, Uri uri) {
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = "";
        if (uri != null) {
            path = null;
            String scheme = uri.getScheme();
            if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)){
                Cursor cursor = context.getContentResolver().query(uri,
                                                                   new String[] { MediaStore.Images.ImageColumns.DATA },
                                                                   null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            path = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }
}
