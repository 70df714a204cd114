package com.vallevel.standard.service.database.contract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * A file or folder of the SD-card storage, reached either as a java.io.File or as a DocumentFile
 * of the granted tree.
 */
public class StorageEntry {
    private final boolean document;
    private File file;
    private DocumentFile documentFile;
    private File cacheDir;

    public StorageEntry(File file) {
        this.document = false;
        this.file = file;
    }

    public StorageEntry(DocumentFile documentFile) {
        this.document = true;
        this.documentFile = documentFile;
    }

    public boolean isDocument() {
        return document;
    }

    public DocumentFile getDocument() {
        return documentFile;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        if (document)
            return documentFile == null ? "" : documentFile.getName();
        return file == null ? "" : file.getName();
    }

    /** The path or tree Uri the entry is reached by again. */
    public String getLabel() {
        if (document)
            return documentFile == null ? "" : documentFile.getUri().toString();
        return file == null ? "" : file.getPath();
    }

    /** The copy of the entry in cacheDir when it is there, else null; cacheDir is kept for getCacheFile(). */
    public File getCacheFile(File cacheDir) {
        this.cacheDir = cacheDir;
        File cached = getCacheFile();
        return cached != null && cached.exists() ? cached : null;
    }

    /** Where the entry is copied to in the last cache folder given; null before one was given. */
    public File getCacheFile() {
        if (cacheDir == null)
            return null;
        return new File(cacheDir, getName());
    }
}
