package com.vallevel.standard.service.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Bookkeeping of the files the service has downloaded, kept in the download settings.
 */
public class DownloadFiles {

    /**
     * Forgets every download recorded in settings, once the downloaded files themselves are gone.
     */
    public static void reset(Context context, SharedPreferences settings) {
        settings.edit().clear().commit();
    }

    /**
     * The document for the file in the picked folder tree (rootUri), found by its name; with create
     * it is made there from the local file when missing. The local file's Uri where the tree can't
     * be used.
     */
    public static android.net.Uri getOrCreateDownload(Context context, String path, String rootUri, boolean create) {
        java.io.File file = new java.io.File(path);
        try {
            androidx.documentfile.provider.DocumentFile tree = androidx.documentfile.provider.DocumentFile
                    .fromTreeUri(context, android.net.Uri.parse(rootUri));
            androidx.documentfile.provider.DocumentFile doc = tree == null ? null : tree.findFile(file.getName());
            if (doc == null && create && tree != null) {
                doc = tree.createFile("application/octet-stream", file.getName());
                if (doc != null) {
                    try (java.io.InputStream in = new java.io.FileInputStream(file);
                         java.io.OutputStream out = context.getContentResolver().openOutputStream(doc.getUri())) {
                        if (out == null)
                            throw new java.io.FileNotFoundException(doc.getUri().toString());
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0)
                            out.write(buffer, 0, n);
                    } catch (Exception e) {
                        doc.delete();
                        throw e;
                    }
                }
            }
            if (doc != null)
                return doc.getUri();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android.net.Uri.fromFile(file);
    }
}
