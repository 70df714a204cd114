package com.vallevel.standard.service.common.sdcard;

import android.content.Context;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.database.contract.AnswerHistoryItem;
import com.vallevel.standard.service.database.contract.AnswerItem;
import com.vallevel.standard.service.database.contract.AnswerPackage;
import com.vallevel.standard.service.database.contract.StorageEntry;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reads the data packages (zip archives, possibly protected by a password) of the EQLSDCard
 * folder, extracts them into UnZip folders of the tree, and keeps the answer packages of the
 * Answers folder: one plain zip per upload id and file name, holding data.json.
 */
public class ZipTool {

    public enum UnZipStatus {
        Success,
        NotFound,
        Failed
    }

    // written last into an UnZip folder, so a folder without it is an unfinished extraction
    private static final String MARKER = ".unzip_complete";
    private static final String BINARY = "application/octet-stream";
    private static final String ANSWER_DATA = "data.json";

    public static String getMarkerName() {
        return MARKER;
    }

    /**
     * "Summary_A.zip" gives "Summary_A"; a name without a dot, or starting with it, is kept.
     */
    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Looks the child up and, when it is missing and create is set, makes it: a file of the mime
     * type (binary when null) when isFile is set, else a folder. Null when the parent is null or
     * nothing is found or made.
     */
    public static DocumentFile findOrCreate(Context context, DocumentFile parent, String name, boolean create, boolean isFile, String mimeType) {
        if (parent == null) {
            return null;
        }

        DocumentFile found = parent.findFile(name);
        if (found != null || !create) {
            return found;
        }

        return isFile ? parent.createFile(mimeType == null ? BINARY : mimeType, name) : parent.createDirectory(name);
    }

    public static DocumentFile findChild(Context context, DocumentFile folder, String name) {
        return folder == null ? null : folder.findFile(name);
    }

    /**
     * The first listed document of the name, ignoring case, that still exists. Null for a null
     * listing.
     */
    public static DocumentFile findDocument(List<StorageEntry> entries, String name) {
        if (entries != null) {
            for (StorageEntry entry : entries) {
                DocumentFile doc = entry.getDocument();
                if (doc != null && name.equalsIgnoreCase(entry.getName()) && doc.exists()) {
                    return doc;
                }
            }
        }

        return null;
    }

    /**
     * The UnZip folder of an archive is named after it, lower-cased and without the extension.
     */
    public static DocumentFile findUnzipFolder(List<StorageEntry> unzipEntries, String archiveName) {
        return findDocument(unzipEntries, stripExtension(archiveName.toLowerCase()));
    }

    public static boolean deleteDocument(DocumentFile document) {
        return document != null && document.delete();
    }

    /**
     * Extracts the whole archive into its (empty) UnZip folder and writes the marker last. On any
     * failure the marker is missing, so the folder is extracted again later.
     */
    public static void extractZip(Context context, DocumentFile unzipFolder, DocumentFile zip, String key) {
        if (unzipFolder == null || zip == null) {
            return;
        }

        HashMap<String, DocumentFile> folders = new HashMap<>();
        folders.put("", unzipFolder);
        try (InputStream raw = context.getContentResolver().openInputStream(zip.getUri());
             ZipInputStream in = new ZipInputStream(new BufferedInputStream(raw), password(key))) {
            LocalFileHeader header;
            while ((header = in.getNextEntry()) != null) {
                String path = entryPath(header.getFileName());
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }

                if (path.length() == 0 || ("/" + path + "/").contains("/../")) {
                    continue;
                }

                if (header.isDirectory()) {
                    folder(context, folders, path);
                    continue;
                }

                int slash = path.lastIndexOf('/');
                DocumentFile parent = folder(context, folders, slash < 0 ? "" : path.substring(0, slash));
                // the folder is new, so files are created without looking them up first
                DocumentFile file = parent.createFile(BINARY, path.substring(slash + 1));
                if (file == null) {
                    throw new IOException("Cannot create " + path);
                }

                try (OutputStream out = context.getContentResolver().openOutputStream(file.getUri())) {
                    copy(in, out);
                }
            }

            findOrCreate(context, unzipFolder, MARKER, true, true, null);
        }
        catch (Exception e) {
            Log.e("ZipTool", "extract " + zip.getName() + " failed", e);
        }
    }

    /**
     * Extracts each entry to its file path, writing through tempDir so that a target never exists
     * half written. Sets each entry's status.
     */
    public static void extractFiles(Context context, File cacheDir, DocumentFile unzipFolder, StorageEntry archive, File tempDir, List<ZipFileEntry> entries, String key) {
        List<File> targets = new ArrayList<>();
        for (ZipFileEntry entry : entries) {
            targets.add(new File(entry.getFilePath()));
        }

        extract(context, cacheDir, unzipFolder, archive, entries, targets, tempDir, key);
    }

    /**
     * Extracts the files to their file paths or, when those are empty, to
     * unzipPath/{archive name without extension}/{relative path}, and returns the paths of the
     * files extracted, in order.
     */
    public static List<String> extractEntries(Context context, DocumentFile unzipFolder, File cacheDir, StorageEntry archive, List<ZipFileEntry> files, String key) {
        File tempDir = new File(Utils.getUnzipPath());
        File folder = new File(tempDir, stripExtension(archive.getName()));
        List<File> targets = new ArrayList<>();
        for (ZipFileEntry file : files) {
            String path = file.getFilePath();
            targets.add(path == null || path.length() == 0 ? new File(folder, entryPath(file.getRelativePath())) : new File(path));
        }

        extract(context, cacheDir, unzipFolder, archive, files, targets, tempDir, key);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getStatus() == UnZipStatus.Success) {
                paths.add(targets.get(i).getPath());
            }
        }

        return paths;
    }

    /**
     * Reads from the UnZip folder when its extraction is complete, else from the archive: its
     * copy in cacheDir when there is one, else the file or document itself.
     */
    private static void extract(Context context, File cacheDir, DocumentFile unzipFolder, StorageEntry archive, List<ZipFileEntry> entries, List<File> targets, File tempDir, String key) {
        for (ZipFileEntry entry : entries) {
            entry.setStatus(UnZipStatus.Failed);
        }

        if (unzipFolder != null && findChild(context, unzipFolder, MARKER) != null) {
            for (int i = 0; i < entries.size(); i++) {
                DocumentFile doc = unzipFolder;
                for (String part : entryPath(entries.get(i).getName()).split("/")) {
                    if (doc != null && part.length() > 0) {
                        doc = doc.findFile(part);
                    }
                }

                if (doc == null || !doc.isFile()) {
                    entries.get(i).setStatus(UnZipStatus.NotFound);
                    continue;
                }

                try (InputStream in = context.getContentResolver().openInputStream(doc.getUri())) {
                    save(in, targets.get(i), tempDir);
                    entries.get(i).setStatus(UnZipStatus.Success);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return;
        }

        // entries are matched by path, ignoring case, slash direction and a leading slash
        HashMap<String, List<Integer>> wanted = new HashMap<>();
        for (int i = 0; i < entries.size(); i++) {
            String name = entryPath(entries.get(i).getName()).toLowerCase();
            if (!wanted.containsKey(name)) {
                wanted.put(name, new ArrayList<Integer>());
            }
            wanted.get(name).add(i);
        }

        try (InputStream raw = openArchive(context, cacheDir, archive);
             ZipInputStream in = new ZipInputStream(new BufferedInputStream(raw), password(key))) {
            LocalFileHeader header;
            while (!wanted.isEmpty() && (header = in.getNextEntry()) != null) {
                List<Integer> indexes = header.isDirectory() ? null : wanted.remove(entryPath(header.getFileName()).toLowerCase());
                if (indexes == null) {
                    continue;
                }

                File first = targets.get(indexes.get(0));
                save(in, first, tempDir);
                for (int i : indexes) {
                    if (!targets.get(i).equals(first)) {
                        try (InputStream copy = new FileInputStream(first)) {
                            save(copy, targets.get(i), tempDir);
                        }
                    }
                    entries.get(i).setStatus(UnZipStatus.Success);
                }
            }

            for (List<Integer> indexes : wanted.values()) {
                for (int i : indexes) {
                    entries.get(i).setStatus(UnZipStatus.NotFound);
                }
            }
        }
        catch (Exception e) {
            Log.e("ZipTool", "extract from " + archive.getName() + " failed", e);
        }
    }

    private static InputStream openArchive(Context context, File cacheDir, StorageEntry archive) throws IOException {
        if (!archive.isDocument()) {
            return new FileInputStream(archive.getFile());
        }

        File cached = cacheDir != null ? archive.getCacheFile(cacheDir) : null;
        if (cached != null) {
            return new FileInputStream(cached);
        }

        if (archive.getDocument() == null) {
            throw new FileNotFoundException("No archive");
        }

        return context.getContentResolver().openInputStream(archive.getDocument().getUri());
    }

    /**
     * The folder of a path in the tree, made (with its parents) when missing and cached by path.
     */
    private static DocumentFile folder(Context context, HashMap<String, DocumentFile> folders, String path) throws IOException {
        DocumentFile folder = folders.get(path);
        if (folder == null) {
            int slash = path.lastIndexOf('/');
            DocumentFile parent = folder(context, folders, slash < 0 ? "" : path.substring(0, slash));
            folder = findOrCreate(context, parent, path.substring(slash + 1), true, false, null);
            if (folder == null) {
                throw new IOException("Cannot create " + path);
            }
            folders.put(path, folder);
        }

        return folder;
    }

    private static char[] password(String key) {
        return key == null || key.length() == 0 ? null : key.toCharArray();
    }

    private static String entryPath(String name) {
        String path = name == null ? "" : name.replace('\\', '/');
        while (path.startsWith("/")) {
            path = path.substring(1);
        }

        return path;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Writes the stream to a temporary file in tempDir and moves it onto the target. The stream
     * is left open.
     */
    private static void save(InputStream in, File target, File tempDir) throws IOException {
        tempDir.mkdirs();
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }

        File temp = File.createTempFile("unzip", ".tmp", tempDir);
        try (OutputStream out = new FileOutputStream(temp)) {
            copy(in, out);
        }
        catch (IOException e) {
            temp.delete();
            throw e;
        }

        if (!temp.renameTo(target)) {
            target.delete();
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("Cannot write " + target);
            }
        }
    }

    // ---- answer packages

    private static String packageName(String uploadId, String fileName) {
        return uploadId + "_" + fileName + ".zip";
    }

    /**
     * Writes the answers and histories of uploadId into {uploadId}_{fileName}.zip in the folder,
     * replacing an earlier package of that name. False when the folder is null or writing fails.
     */
    public static boolean packAnswers(Context context, StorageEntry folder, String uploadId, String fileName, List<AnswerItem> answers, List<AnswerHistoryItem> histories) {
        if (folder == null) {
            return false;
        }

        Gson gson = new Gson();
        JsonObject json = new JsonObject();
        json.addProperty("id", uploadId);
        json.addProperty("name", fileName);
        json.addProperty("totalCount", answers.size() + histories.size());
        json.addProperty("uploadedCount", 0);
        json.add("answers", gson.toJsonTree(answers));
        json.add("histories", gson.toJsonTree(histories));
        try {
            writePackage(context, folder, packageName(uploadId, fileName), json);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean hasAnswers(StorageEntry folder) {
        return listPackages(folder).size() > 0;
    }

    /**
     * The packages of uploadId still to upload, with what they had in all and had uploaded
     * before. Unreadable packages are skipped.
     */
    public static List<AnswerPackage> loadAnswers(Context context, String uploadId, StorageEntry folder) {
        List<AnswerPackage> result = new ArrayList<>();
        Gson gson = new Gson();
        for (StorageEntry item : listPackages(folder)) {
            try {
                AnswerPackage pack = gson.fromJson(readPackage(context, item), AnswerPackage.class);
                if (pack != null && uploadId.equalsIgnoreCase(pack.getId())) {
                    result.add(pack);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Takes the answers and histories that were uploaded out of their packages and adds them to
     * the packages' uploaded counts.
     */
    public static void saveUploaded(Context context, StorageEntry folder, List<AnswerPackage> uploaded) {
        Gson gson = new Gson();
        for (AnswerPackage pack : uploaded) {
            String name = packageName(pack.getId(), pack.getName());
            try {
                StorageEntry item = child(folder, name);
                JsonObject json = item == null ? null : readPackage(context, item);
                if (json == null) {
                    continue;
                }

                int removed = remove(json.getAsJsonArray("answers"), gson.toJsonTree(pack.getAnswers()).getAsJsonArray())
                        + remove(json.getAsJsonArray("histories"), gson.toJsonTree(pack.getHistories()).getAsJsonArray());
                json.addProperty("uploadedCount", json.get("uploadedCount").getAsInt() + removed);
                writePackage(context, folder, name, json);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the packages that were uploaded completely.
     */
    public static void removeUploaded(Context context, StorageEntry folder, List<AnswerPackage> items) {
        for (AnswerPackage pack : items) {
            StorageEntry item = child(folder, packageName(pack.getId(), pack.getName()));
            if (item == null) {
                continue;
            }

            if (item.isDocument()) {
                deleteDocument(item.getDocument());
            }
            else {
                item.getFile().delete();
            }
        }
    }

    private static int remove(JsonArray from, JsonArray items) {
        int removed = 0;
        for (JsonElement item : items) {
            if (from != null && from.remove(item)) {
                removed++;
            }
        }

        return removed;
    }

    private static List<StorageEntry> listPackages(StorageEntry folder) {
        List<StorageEntry> result = new ArrayList<>();
        if (folder != null) {
            if (folder.isDocument()) {
                for (DocumentFile doc : folder.getDocument().listFiles()) {
                    if (doc.isFile() && doc.getName() != null && doc.getName().toLowerCase().endsWith(".zip")) {
                        result.add(new StorageEntry(doc));
                    }
                }
            }
            else {
                File[] files = folder.getFile().listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    if (files[i].isFile() && files[i].getName().toLowerCase().endsWith(".zip")) {
                        result.add(new StorageEntry(files[i]));
                    }
                }
            }
        }

        return result;
    }

    private static StorageEntry child(StorageEntry folder, String name) {
        if (folder == null) {
            return null;
        }

        if (folder.isDocument()) {
            DocumentFile doc = folder.getDocument().findFile(name);
            return doc == null ? null : new StorageEntry(doc);
        }

        File file = new File(folder.getFile(), name);
        return file.exists() ? new StorageEntry(file) : null;
    }

    private static JsonObject readPackage(Context context, StorageEntry item) throws IOException {
        InputStream raw = item.isDocument() ? context.getContentResolver().openInputStream(item.getDocument().getUri()) : new FileInputStream(item.getFile());
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new BufferedInputStream(raw))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (ANSWER_DATA.equals(entry.getName())) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    copy(in, data);
                    return JsonParser.parseString(data.toString(StandardCharsets.UTF_8.name())).getAsJsonObject();
                }
            }
        }

        return null;
    }

    private static void writePackage(Context context, StorageEntry folder, String name, JsonObject json) throws IOException {
        OutputStream raw;
        if (folder.isDocument()) {
            DocumentFile doc = findOrCreate(context, folder.getDocument(), name, true, true, null);
            if (doc == null) {
                throw new IOException("Cannot create " + name);
            }
            raw = context.getContentResolver().openOutputStream(doc.getUri(), "wt");
        }
        else {
            raw = new FileOutputStream(new File(folder.getFile(), name));
        }

        try (ZipOutputStream out = new ZipOutputStream(raw)) {
            out.putNextEntry(new ZipEntry(ANSWER_DATA));
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }
}
