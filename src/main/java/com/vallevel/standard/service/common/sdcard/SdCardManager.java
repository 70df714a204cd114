package com.vallevel.standard.service.common.sdcard;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.jaltedor.service.download.SessionCacheStore;
import com.jaltedor.service.download.SessionFileStore;
import com.vallevel.standard.service.api.EQLServiceUtils;
import com.vallevel.standard.service.common.FileExporter;
import com.vallevel.standard.service.common.HexUtils;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.database.contract.AnswerHistoryItem;
import com.vallevel.standard.service.database.contract.AnswerItem;
import com.vallevel.standard.service.database.contract.AnswerPackage;
import com.vallevel.standard.service.database.contract.BeanConverter;
import com.vallevel.standard.service.database.contract.ContentMatch;
import com.vallevel.standard.service.database.contract.CourseBookContentResponse;
import com.vallevel.standard.service.database.contract.CourseBookDetailResponse;
import com.vallevel.standard.service.database.contract.CourseBookLessonResponse;
import com.vallevel.standard.service.database.contract.CourseBookResponse;
import com.vallevel.standard.service.database.contract.CourseBookSessionResponse;
import com.vallevel.standard.service.database.contract.CourseBookSummary;
import com.vallevel.standard.service.database.contract.CourseContentItem;
import com.vallevel.standard.service.database.contract.CultureGroup;
import com.vallevel.standard.service.database.contract.CultureGroupResponse;
import com.vallevel.standard.service.database.contract.LoginResult;
import com.vallevel.standard.service.database.contract.ParseTask;
import com.vallevel.standard.service.database.contract.QuestionResponse;
import com.vallevel.standard.service.database.contract.ResponseBase;
import com.vallevel.standard.service.database.contract.SchoolBaseInfo;
import com.vallevel.standard.service.database.contract.SchoolInfoResponse;
import com.vallevel.standard.service.database.contract.SchoolResponse;
import com.vallevel.standard.service.database.contract.SessionDetail;
import com.vallevel.standard.service.database.contract.SessionDraft;
import com.vallevel.standard.service.database.contract.SessionEntry;
import com.vallevel.standard.service.database.contract.SessionInfo;
import com.vallevel.standard.service.database.contract.SessionResponse;
import com.vallevel.standard.service.database.contract.SessionUpload;
import com.vallevel.standard.service.database.contract.StorageEntry;
import com.vallevel.standard.service.database.contract.StudentResponse;
import com.vallevel.standard.service.database.contract.TagBase;
import com.vallevel.standard.service.database.contract.TagResponse;
import com.vallevel.standard.service.database.contract.TeacherInfo;
import com.vallevel.standard.service.database.contract.TeacherResponse;
import com.vallevel.standard.service.database.contract.UnzipJob;
import com.vallevel.standard.service.database.contract.UserSearchResult;
import com.vallevel.standard.service.database.contract.UserSession;
import com.vallevel.standard.service.database.contract.ValidatedResponse;
import com.vallevel.standard.service.database.contract.listener.AnswerUploadListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Each instance keeps its resolved storage handles for its whole life; apart from a root path that
 * is still empty, only clearUnzipped resets one of them (unzipRoot), so a changed card or root
 * needs a new instance.
 */
public class SdCardManager  {

    /**
     * Used for content resolver streams, DocumentFile lookups and every ZipTool call.
     */
    private Context context;
    /**
     * Candidate mount points in search order, built once by the constructor and read only by
     * resolveRoot in File mode.
     */
    private List<String> storageRoots;
    /**
     * Together with defaultPath, handed to every validate call made through isValid.
     */
    private String sdCardPath = "";
    private String defaultPath = "";
    /**
     * Cached by resolveRoot; while it is empty, the next call searches again.
     */
    private String rootPath;
    /**
     * Stays null until getCacheDir proves the tree folder is also readable as a plain directory,
     * and is always null in File mode.
     */
    private File cacheDir;

    /**
     * Only set in tree mode, once getTreeDocument returns a readable tree for the root URI.
     */
    private DocumentFile treeRoot;
    private DocumentFile unzipRoot;
    /**
     * Cached listing of the UnZip folder; findPendingZips appends newly created folders to it
     * through addDocumentEntry instead of listing again.
     */
    private List<StorageEntry> unzipEntries;

    /**
     * Cached only after the folder exists, so lookups that found nothing are retried.
     */
    private StorageEntry answersFolder;


    /**
     * Resolves the stored card and default paths, then orders the mounted volumes into
     * storageRoots for resolveRoot.
     */
    public SdCardManager(Context context){
        this.context = context;
        SdCardPathStore store = new SdCardPathStore();
        this.sdCardPath = store.resolve(context);
        this.defaultPath = store.getDefaultPath();

        storageRoots = new ArrayList<>();
        List<String> externalPaths = new ArrayList<>();
        List<String> internalPaths = new ArrayList<>();
        // Only volumes whose state equals MEDIA_MOUNTED are kept; unmounted or read-only volumes
        // are left out of the search entirely.
        ArrayList<SdCardStatus.StorageVolume> volumes = SdCardStatus.getVolumes(context);
        String status;
        for (int i = 0; i < volumes.size(); i++) {
            SdCardStatus.StorageVolume volume = volumes.get(i);
            String path = volume.getPath();
            boolean removable = volume.isRemovable();
            status = volume.getState();
            if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(status)){
                if(removable) {
                    externalPaths.add(path);
                }
                else{
                    internalPaths.add(path);
                }
            }
        }

        // removable volumes are searched first, the primary storage last
        storageRoots.addAll(externalPaths);
        storageRoots.addAll(internalPaths);

        // The primary external storage is removed and appended again so that it appears exactly
        // once and always last. With a mounted card at /storage/ABCD and primary
        // /storage/emulated/0, the order becomes [/storage/ABCD, /storage/emulated/0].
        String rootDir = Environment.getExternalStorageDirectory().getPath();
        if(storageRoots.contains(rootDir)){
            storageRoots.remove(rootDir);
        }
        storageRoots.add(rootDir);
    }

    /**
     * Scoped storage always forces tree mode; otherwise tree mode is chosen only when
     * SdCardChecker finds the EQLSDCard folder. The result is not cached, so it is re-evaluated on
     * each of the many calls in this class.
     */
    private boolean isSdCardMode(){
        if(Utils.isScopedStorage(this.context)){
            return true;
        }
        else{
            if(SdCardChecker.hasFolder(this.context, "EQLSDCard")){
                return true;
            }
        }

        return false;
    }

    /**
     * In File mode, walks storageRoots for an existing EQLSDCard folder; in tree mode, takes the
     * stored external path, which getTreeRoot later parses as a tree URI.
     */
    private String resolveRoot(){
        if(TextUtils.isEmpty(this.rootPath)){
            String p;
            if(!this.isSdCardMode()){
                p = "";
                for(String root : this.storageRoots){
                    p = root + File.separator + "EQLSDCard";
                    File dir = new File(p);
                    // A missing folder is skipped but p keeps that candidate; if no root has the
                    // folder, p ends as the last root's folder, the primary storage, which is then
                    // created below.
                    if(!dir.exists()){
                        continue;
                    }

                    // An existing but unreadable folder stops the search with an empty path
                    // instead of falling back to a later root.
                    if(!dir.canRead()){
                        p = "";
                        break;
                    }

                    break;
                }

                if(!TextUtils.isEmpty(p)){
                    File dir = new File(p);
                    if(!dir.exists()){
                        dir.mkdirs();
                    }
                }
            }
            else{
               p = SdCardPathStore.getExternalPath();
            }


            // An empty value is stored but not treated as resolved, because the isEmpty check
            // above sends the next call through the search again.
            this.rootPath = p;
        }

        return this.rootPath;
    }

    /**
     * Reads the file flag and name from the DocumentFile in tree mode and from the File otherwise,
     * then lowercases the name before matching.
     */
    private boolean isSupportedFile(StorageEntry entry){
        boolean isFile = false;
        String name = "";
        if(entry.isDocument()){
            isFile = entry.getDocument().isFile();
            name = entry.getName();
        }
        else{
            isFile = entry.getFile().isFile();
            name = entry.getFile().getName();
        }

       return isSummaryZip(isFile, name.toLowerCase());
    }

    /**
     * Expects a lowercased name: "summary_2024.zip" as a file matches, while "course.zip" or a
     * folder named "summary_a.zip" does not.
     */
    private static boolean isSummaryZip(boolean isFile, String name){
        return isFile && name.endsWith(".zip") && name.startsWith("summary_");
    }

    /**
     * Alias of resolveRoot, as is rootDir below; both return the same cached root.
     */
    private String rootPath(){
        return resolveRoot();
    }

    private String rootDir(){
        return resolveRoot();
    }

    /**
     * Never returns null: a missing folder, an unreadable tree or a null listing all yield an
     * empty list.
     */
    private List<StorageEntry> listEntries(String rootPath, boolean isRoot){
        List<StorageEntry> entries = new ArrayList<>();
        if(!this.isSdCardMode()){
            File folder = new File(rootPath);
            File[] subFiles = folder.listFiles();
            if(subFiles != null){
                for(File file : subFiles){
                    entries.add(new StorageEntry(file));
                }
            }
        }
        else{
            DocumentFile source;
            // The root listing uses the cached tree root; any other path string is parsed as a
            // tree URI of its own.
            if(isRoot){
                source = this.getTreeRoot();
            }
            else{
                source = this.getTreeDocument(rootPath, true);
            }

            if(source != null){
                DocumentFile[] subFiles = source.listFiles();
                if(subFiles != null){
                    for(DocumentFile file : subFiles){
                        entries.add(new StorageEntry(file));
                    }
                }
            }
        }

        return entries;
    }

    /**
     * Unlike getUnzipRoot, passes true to findOrCreate so the UnZip folder is created when
     * missing; it does nothing in File mode, where there is no tree root.
     */
    private void ensureUnzipFolder(){
        if(this.getUnzipRoot() == null){
            DocumentFile root = this.getTreeRoot();
            if(root != null){
                this.unzipRoot = ZipTool.findOrCreate(this.context, root, "UnZip", true, false, null);
            }
        }
    }

    /**
     * With clearOutOfDate true every entry in the cache path is deleted; with false only
     * summary_*.zip files survive, so cached packages need not be copied again.
     */
    public static void clearCache(boolean clearOutOfDate){
        File cacheDir = new File(Utils.getCachePath());
        if(cacheDir.exists() && cacheDir.canRead()){
            File[] files = cacheDir.listFiles();
            if(files != null){
                for(File item : files){
                    boolean shouldDo = false;
                    if(clearOutOfDate){
                        shouldDo = true;
                    }
                    else{
                        shouldDo = !isSummaryZip(item.isFile(), item.getName().toLowerCase());
                    }

                    if(shouldDo){
                        try{
                            // File.delete returns false on a non-empty directory instead of
                            // throwing, so such folders remain.
                            item.delete();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public static void clearAll(){
        clearCache(true);
    }

    public static void clearOld(){
        clearCache(false);
    }

    /**
     * The default extraction list for parse: just the package's data.json.
     */
    private List<ZipFileEntry> defaultFiles(){
        List<ZipFileEntry> files = new ArrayList<>();
        files.add(new ZipFileEntry("data.json", "data.json", ""));
        return files;
    }

    /**
     * Converts a fixed hex constant into the key string passed to every ZipTool extraction here;
     * if decoding throws, the empty string is returned.
     */
    private String getKey(){
        String key = "";
        try {
            key = new String(HexUtils.fromHex("457175616c6561726e696e672331"));
        }
        catch (Exception e){
        }

        return key;
    }

    /**
     * Returns null in File mode; in tree mode the root URI string becomes a tree DocumentFile that
     * is cached once it is readable.
     */
    private DocumentFile getTreeRoot(){
        if(this.isSdCardMode()){
            if(this.treeRoot == null){
                String rootPath = this.rootPath();
                this.treeRoot = getTreeDocument(rootPath, true);
            }

            return this.treeRoot;
        }

        return null;
    }

    /**
     * Returns the document only when the path is non-empty, parses and is readable; any exception
     * is swallowed and turned into null.
     */
    private DocumentFile getTreeDocument(String path, boolean fromTree){
        try{
            if(!TextUtils.isEmpty(path)){
                Uri uri = Uri.parse(path);
                DocumentFile source;
                if(fromTree){
                    source = DocumentFile.fromTreeUri(this.context, uri);
                }
                else{
                    source = DocumentFile.fromSingleUri(this.context, uri);
                }

                if(source != null && source.canRead()){
                    return source;
                }
            }

        }
        catch (Exception e){

        }

        return null;
    }

    /**
     * Lists the UnZip folder once and caches the entries; the result stays null, and is retried,
     * while there is no tree root, no UnZip folder or no listing.
     */
    private List<StorageEntry> getUnzipEntries(){
        if(this.unzipEntries == null){
            if(this.getTreeRoot() != null){
                DocumentFile unzipRoot = this.getUnzipRoot();
                if(unzipRoot != null){
                    DocumentFile[] unzipFiles = unzipRoot.listFiles();
                    if(unzipFiles != null){
                        this.unzipEntries = new ArrayList<>();
                        for(DocumentFile unzipFile : unzipFiles){
                            this.unzipEntries.add(new StorageEntry(unzipFile));
                        }
                    }
                }
            }
        }

        return this.unzipEntries;
    }

    /**
     * Looks the UnZip folder up without creating it (false as the create argument), so it stays
     * null until ensureUnzipFolder or another creator has made it.
     */
    private DocumentFile getUnzipRoot(){
        if(this.unzipRoot == null){
            DocumentFile root = this.getTreeRoot();
            if(root != null){
                this.unzipRoot = ZipTool.findOrCreate(this.context, root, "UnZip", false, false, null);
            }
        }

        return this.unzipRoot;
    }

    /**
     * With autoCreate false, a missing folder yields null and nothing is created; pack and
     * exportAnswers pass true, the upload and load paths pass false.
     */
    private StorageEntry getAnswersFolder(boolean autoCreate){
        if(answersFolder == null){
            if(isSdCardMode()){
                DocumentFile tree = this.getTreeRoot();
                if(tree != null){
                    DocumentFile answer = ZipTool.findOrCreate(context, tree, "Answers", autoCreate, false, null);
                    // A folder is cached only once it exists, so a failed lookup is retried on the
                    // next call.
                    if(answer != null && answer.exists()){
                        this.answersFolder = new StorageEntry(answer);
                    }
                }
            }
            else{
                String rootPath = this.rootPath();
                if(!TextUtils.isEmpty(rootPath)){
                    File answer = new File(rootPath, "Answers");
                    if(autoCreate && !answer.exists()){
                        answer.mkdirs();
                    }

                    if(answer.exists()){
                        this.answersFolder = new StorageEntry(answer);
                    }
                }
            }
        }

        return this.answersFolder;
    }


    /**
     * Upper bound on worker threads started by zipAll and unzipParallel.
     */
    private final static int MaxCount = 20;
    // spreads the items round-robin over at most MaxCount groups
    private <T> List<List<T>> partition(List<T> items){
        // With 45 items, indices i % 20 give 20 groups: groups 0 to 4 receive items k, k+20 and
        // k+40, groups 5 to 19 receive two items each. With 7 items there are 7 groups of one, and
        // an empty list gives no groups.
        List<List<T>> groups = new ArrayList<>();
        List<T> current = null;
        for(int i = 0 ; i < items.size(); i++){
            int index = i % MaxCount;
            T source = items.get(i);
            // A group is created the first time its index is reached, which happens only during
            // the first MaxCount items.
            if(index > groups.size() - 1){
                current = new ArrayList<>();
                groups.add(current);
            }
            else{
                current = groups.get(index);
            }

            current.add(source);
        }

        return groups;
    }

    /**
     * Synchronized on this instance, so two polling loops of this object do not check at the same
     * time.
     */
    private synchronized boolean anyAlive(List<Thread> threads){
        for(Thread thread : threads){
            if(thread.isAlive()){
                return true;
            }
        }

        return false;
    }

    /**
     * Extracts each pending package into the UnZip folder matching its name, one thread per
     * partition group, and returns only after every thread has finished.
     */
    private void zipAll(List<StorageEntry> entries){
        List<List<StorageEntry>> groups = partition(entries);
        List<Thread> threads = new ArrayList<>();
        for (final List<StorageEntry> group : groups) {
            Thread t1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (StorageEntry entry : group) {
                        // Each worker resolves the target folder through the shared unzipEntries
                        // cache and extracts the package document with the same key used by parse.
                        ZipTool.extractZip(context, ZipTool.findUnzipFolder(getUnzipEntries(), entry.getName()), entry.getDocument(), getKey());
                    }
                }
            });

            threads.add(t1);
        }

        for(Thread t2 : threads){
            t2.start();
        }

        // Polls once a second instead of joining, so the method returns up to a second after the
        // last worker ends; an interrupted sleep is ignored and polling simply continues.
        while (true){
            try {
                Thread.sleep(1000);
            }
            catch (Exception e){

            }

            if(!anyAlive(threads)){
                break;
            }
        }

        threads.clear();
    }

    /**
     * Same thread layout as zipAll, but each job hands one package folder and its file list to
     * unzipEntries.
     */
    private void unzipParallel(HashMap<String, List<ZipFileEntry>> foldMap){
        Log.v("unziptest", "do unzip all begin");
        List<UnzipJob> jobs = UnzipJob.fromMap(foldMap);
        List<List<UnzipJob>> groups = partition(jobs);
        List<Thread> threads = new ArrayList<>();

        for (final List<UnzipJob> group : groups) {
            Thread t1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (UnzipJob job : group) {
                        unzipEntries(job.getFolder(), job.getEntries());
                    }
                }
            });

            threads.add(t1);
        }

        for(Thread t2 : threads){
            t2.start();
        }

        while (true){
            try {
                Thread.sleep(1000);
            }
            catch (Exception e){

            }

            if(!anyAlive(threads)){
                break;
            }
        }

        threads.clear();
        Log.v("unziptest", "do unzip all end");
    }

    /**
     * Extracts only files that are not already present under the data root, reusing the package's
     * cache copy and its UnZip folder.
     */
    public void unzipEntries(String folderName, List<ZipFileEntry> entries){
        List<ZipFileEntry> entries2 = new ArrayList<>();
        boolean canAdd;
        for (int i = 0; i < entries.size(); i++) {
            ZipFileEntry entry = entries.get(i);
            String gp = entry.getName();
            canAdd = false;
            // Names starting with "http" are remote and never extracted; they end up marked as
            // successful below.
            if (!gp.startsWith("http")) {
                if (!gp.startsWith("/")) {
                    gp = "/" + gp;
                }

                String p;
                p = Utils.getDataRoot();
                // "img/a.png" becomes "/img/a.png", splits into ["", "img", "a.png"], and builds
                // dataRoot + "/img/a.png"; empty segments are skipped.
                String[] folds = gp.split("/");
                for (int j = 0; j < folds.length; j++) {
                    String fn = folds[j];
                    // Any ".." segment rejects the whole name, so nothing can be written outside
                    // the data root.
                    if (fn.equals("..")) {
                        canAdd = false;
                        break;
                    }

                    if (!fn.equals("")) {
                        p += "/" + fn;
                        // Only the last segment is checked: its target path is recorded on the
                        // entry and the entry queued only when that file does not exist yet.
                        if (j == folds.length - 1 && !Utils.normalizeFile(new File(p), false).exists()) {
                            entry.setPath(p);
                            canAdd = true;
                        }
                    }
                }
            }

            // URLs, rejected names and files already on disk are marked Success so callers treat
            // them as done without extracting.
            if(!canAdd){
                entry.setStatus(ZipTool.UnZipStatus.Success);
            }
            else{
                entries2.add(entry);
            }
        }

        if(entries2.size() > 0){
            // In tree mode folderName is parsed as a single-document URI, so callers pass the
            // package label taken from a listed entry.
            StorageEntry folder = toEntry(folderName,false);
            ensureCached(folder);
            // The plain unzip path is the staging folder handed to ZipTool alongside the cache
            // folder and the package's UnZip folder.
            ZipTool.extractFiles(context, getCacheDir(), ZipTool.findUnzipFolder(getUnzipEntries(), folder.getName()), folder, new File(Utils.getUnzipPath()), entries2, getKey());
        }
    }

    /**
     * Picks the representation matching the current mode; in tree mode the entry may wrap null
     * when the URI is unreadable.
     */
    private StorageEntry toEntry(String path, boolean fromTree){
        if(this.isSdCardMode()){
            return new StorageEntry(getTreeDocument(path, fromTree));
        }
        else{
            return new StorageEntry(new File(path));
        }
    }


    /**
     * Each tag in the first list, and recursively each of its children, takes the image of the tag
     * with the same code anywhere in the second list; tags without a match keep their own image.
     */
    private void applyTagValues(List<TagResponse> defaultTags, List<TagResponse> targetTags){
        TagBase temp;
        for (TagResponse item : defaultTags){
            temp = this.findTag(targetTags, item.getCode());
            if(temp != null){
                item.setImage(temp.getImage());
            }

            if(item.getChildren() != null && item.getChildren().size() > 0){
                applyTagValues(item.getChildren(), targetTags);
            }
        }
    }

    /**
     * Depth-first search by code; the first match ends both the loop and every enclosing
     * recursion, and null means no tag in the tree has that code.
     */
    private TagResponse findTag(List<TagResponse> tags, String id){
        TagResponse result = null;
        for (TagResponse item : tags){
            if(item.getCode().equals(id)){
                result = item;
            }
            else{
                if(item.getChildren() != null && item.getChildren().size() > 0){
                    result = findTag(item.getChildren(), id);
                }
            }

            if(result != null){
                break;
            }
        }

        return result;
    }

    /**
     * A null response is invalid; otherwise the response decides from the stored card and default
     * paths.
     */
    private boolean isValid(ValidatedResponse entity){
        if(entity != null){
            return entity.validate(this.sdCardPath, this.defaultPath);
        }

        return false;
    }

    /**
     * Tries the names in order after formatting them; with format "%1$s.zip" and ids ["a", "b"] it
     * returns the entry for a.zip if present, else b.zip, else null.
     */
    private StorageEntry findEntry(List<String> names, String rootPath, String format, List<StorageEntry> entries){
        String temp;
        for (int i = 0; i < names.size(); i++) {
            temp = names.get(i);
            temp = String.format(format, temp);

            StorageEntry entry = null;
            if (this.isSdCardMode()) {
                // Tree mode compares names case-insensitively against the already listed entries
                // rather than querying the provider again.
                for (StorageEntry item : entries) {
                    if (item.getName().equalsIgnoreCase(temp)) {
                        entry = item;
                        break;
                    }
                }
            }
            else {
                // File mode checks the path directly, so matching follows the file system's own
                // case rules.
                File file = new File(rootPath + File.separator + temp);
                if (file.exists()) {
                    entry = new StorageEntry(file);
                }
            }

            if(entry != null){
                return entry;
            }
        }

        return null;
    }

    /**
     * Only extends a listing that already exists; when the cache is still null, the next
     * getUnzipEntries call lists the folder, including this entry.
     */
    private void addDocumentEntry(DocumentFile entry){
        if(this.unzipEntries != null && entry != null){
            this.unzipEntries.add(new StorageEntry(entry));
        }
    }

    /**
     * Deduplicates by file name across all folders: the first folder to queue a name keeps it, and
     * later requests for that name from other folders are dropped.
     */
    private void queueEntry(HashMap<String, List<ZipFileEntry>> foldMap, String folder, ZipFileEntry entry, List<String> paths){
        if(!paths.contains(entry.getName())){
            List<ZipFileEntry> zipEntries;
            if(foldMap.containsKey(folder)){
                zipEntries = foldMap.get(folder);
            }
            else{
                zipEntries = new ArrayList<>();
                foldMap.put(folder, zipEntries);
            }

            zipEntries.add(entry);
            paths.add(entry.getName());
        }
    }

    // groups the tags under their root tags, children without duplicates
    private List<TagResponse> mergeTags(List<TagResponse> source){
        // Keyed by root tag id; each value is a copy of the root that gathers the children found
        // for it.
        Map<String, TagResponse> map = new HashMap<>();
        if(source != null) {
            for (TagResponse item : source) {
                String pid = item.getParentId();
                // A parent id that is null, empty or the all-zero GUID marks a root tag.
                boolean isRoot = pid == null || "".equals(pid) || "00000000-0000-0000-0000-000000000000".equalsIgnoreCase(pid);
                TagResponse root = null;
                List<TagResponse> children = new ArrayList<>();
                if (isRoot) {
                    // The first occurrence of a root is copied into the map; later occurrences of
                    // the same id reuse that copy and contribute only their children.
                    if (!map.containsKey(item.getId())) {
                        root = item.copy();
                        map.put(item.getId(), root);
                    }
                    else {
                        root = map.get(item.getId());
                    }

                    if (item.getChildren() != null) {
                        children.addAll(item.getChildren());
                    }
                } else {
                    // A child with a parent object registers a copy of that parent as root and
                    // brings in the parent's other children too.
                    TagResponse parent = item.getParent();
                    if (parent != null) {
                        if (!map.containsKey(parent.getId())) {
                            root = parent.copy();
                            map.put(parent.getId(), root);
                        } else {
                            root = map.get(parent.getId());
                        }

                        if (parent.getChildren() != null) {
                            children.addAll(parent.getChildren());
                        }
                    }
                    else if (map.containsKey(pid)) {
                        root = map.get(pid);
                    }


                    // The item itself goes first so it is added before its siblings.
                    children.add(0, item);
                }

                // Children are added only if no child with the same id, ignoring case, is already
                // under the root.
                if (root != null) {
                    for (TagResponse child : children) {
                        boolean found = false;
                        for (TagResponse mi : root.getChildren()) {
                            if (child.getId().equalsIgnoreCase(mi.getId())) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            root.getChildren().add(child);
                        }
                    }
                }
            }
        }

        // Roots come out in HashMap iteration order, not input order.
        List<TagResponse> roots = new ArrayList<>();
        for (String id : map.keySet()){
            roots.add(map.get(id));
        }

        return roots;
    }

    /**
     * Under scoped storage the folder is created if needed and otherwise only checked; without
     * scoped storage availability means the folder already exists.
     */
    public boolean isAvailable(){
        if(Utils.isScopedStorage(this.context)){
            return SdCardChecker.ensureFolder(this.context, "EQLSDCard", true) ||
                    SdCardChecker.hasFolder(this.context, "EQLSDCard");
        }
        else{
            if(SdCardChecker.hasFolder(this.context, "EQLSDCard")){
                return true;
            }
        }

        return false;
    }

    /**
     * Checks without extracting: findPendingZips(false) neither deletes nor creates folders.
     */
    public boolean hasPendingUnzip(){
        return this.isAvailable() && this.findPendingZips(false).size() > 0;
    }

    /**
     * True as soon as one summary_*.zip file is found at the root; unlike hasPendingUnzip it does
     * not check availability or the UnZip folder.
     */
    public boolean hasPending(){
        List<StorageEntry> entries = this.listEntries(this.rootPath(), true);
        for(StorageEntry entry : entries){
            if (!this.isSupportedFile(entry)) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns every .zip file at the root, of any name, whose UnZip folder is missing or lacks
     * ZipTool's marker file; folders that carry the marker count as fully extracted and are
     * skipped.
     */
    public List<StorageEntry> findPendingZips(boolean unzip){
        List<StorageEntry> entries = this.listEntries(this.rootPath(), true);
        List<StorageEntry> result = new ArrayList<>();
        if(entries.size() > 0){
            for(StorageEntry source : entries){
                DocumentFile entry = source.getDocument();
                String name = source.getName().toLowerCase();
                if(entry.isFile() && name.endsWith(".zip")){
                    // The lowercased name is stripped, so "Summary_X.zip" is looked up as folder
                    // "summary_x".
                    String na = ZipTool.stripExtension(name);
                    DocumentFile temp = ZipTool.findDocument(this.getUnzipEntries(), na);
                    boolean exists = false;
                    if(temp != null){
                        // A folder without the marker is an interrupted extraction; in unzip mode
                        // it is deleted so the package is extracted again from scratch.
                        if(ZipTool.findChild(this.context, temp, ZipTool.getMarkerName()) == null){
                            if(unzip){
                                temp.delete();
                            }

                            exists = true;
                        }
                    }
                    else{
                        exists = true;
                    }

                    if(exists){
                        if(unzip){
                            // In unzip mode a fresh folder is created and appended to the cached
                            // listing so zipAll can find it by name.
                            this.addDocumentEntry(ZipTool.findOrCreate(this.context, this.getUnzipRoot(), na, true, false, null));
                        }

                        result.add(source);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Runs hasPendingUnzip on a new thread and reports whether any package still needs extraction;
     * the listener is called on that thread.
     */
    public void unzipAsync(final EQLServiceUtils.UnZipListener a){
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = hasPendingUnzip();
                if(a != null){
                    a.onResult(result);
                }
            }
        });
        mThread.start();
    }

    /**
     * Returns false when storage is unavailable, the UnZip folder cannot be made, or packages are
     * still pending after the retries; true otherwise.
     */
    public boolean processZips(){
        boolean re = false;
        if(this.isAvailable()){
            this.ensureUnzipFolder();
            DocumentFile root = this.getUnzipRoot();
            if(root != null && root.exists()){
                re = true;
                Date startDate = new Date();
                Log.v("unziptest", "Time:" + new Date().getTime());
                int tryCount = 0;
                int max = 2;
                while (true) {
                    // Each round re-scans, so packages finished by the previous round drop out and
                    // half-extracted folders are deleted and recreated.
                    List<StorageEntry> entries = this.findPendingZips(true);
                    if (entries.size() == 0) {
                        break;
                    }

                    // At most two extraction rounds: round 0 extracts at once, round 1 waits a
                    // second first, and if a third scan still finds pending packages the method
                    // gives up with false.
                    if (tryCount < max) {
                        Log.v("unziptest", "try count:" + tryCount);
                        if(tryCount > 0){
                            try {
                                Thread.sleep(1000);
                            }
                            catch (Exception e){

                            }
                        }
                        this.zipAll(entries);
                        tryCount++;
                    } else {
                        re = false;
                        break;
                    }
                }

                Date endDate = new Date();
                Log.v("unziptest", "Time:" + new Date().getTime() + "_" + ((endDate.getTime() - startDate.getTime()) /1000));
            }
        }

        return re;
    }

    /**
     * Runs processZips on a new thread and passes its result to the listener on that thread.
     */
    public void processAsync(final EQLServiceUtils.UnZipListener a){
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = processZips();
                if(a != null){
                    a.onResult(result);
                }
            }
        });
        mThread.start();
    }

    /**
     * Builds the upload data for one session of one teacher and one lesson content; both result
     * fields stay null unless the session, its content package, the matching detail and the book
     * item are all found.
     */
    public ExtractResult findSession(String sessionId, String teacherId, String contentId){
        ExtractResult result = new ExtractResult();

        List<StorageEntry> entries = this.listEntries(this.rootPath(), true);
        if(entries != null && entries.size() != 0){
            ParseTask task;

            SessionInfo session = null;
            TeacherResponse targetTeacher = null;
            String foldName = "";
            DocumentFile treeRoot = this.getTreeRoot();

            // Packages must be in the cache folder before parse can read them in tree mode.
            this.copyCacheList(entries);

            for(StorageEntry entry : entries){
                if (this.isSupportedFile(entry)) {
                    task = new ParseTask(treeRoot, entry, TeacherResponse.class);
                    if(!TextUtils.isEmpty(this.parse(task))){
                        targetTeacher = (TeacherResponse)task.getResult();
                        if(targetTeacher != null && this.isValid(targetTeacher)){
                            for(SessionInfo item : targetTeacher.getSessions()){
                                // Session ids and teacher ids are compared ignoring case; the
                                // break leaves targetTeacher and foldName pointing at the package
                                // that held the session.
                                if (item.getId().equalsIgnoreCase(sessionId) && teacherId.equalsIgnoreCase(targetTeacher.getTeacher().getUserId())) {
                                    foldName = task.entry.getLabel();
                                    session = item;
                                    break;
                                }
                            }
                        }
                    }
                }

                if(session != null){
                    break;
                }
            }

            if(session != null){
                String p = this.rootDir();
                List<String> contentIds = session.getContentIds();

                // The content package is the first "<contentId>.zip" at the root, tried in the
                // order of the session's content ids.
                StorageEntry folder = findEntry(contentIds, p, "%1$s.zip", entries);

                if(folder != null){
                    // This package is not a summary_ file, so copyCacheList skipped it and it is
                    // cached here before parsing.
                    ensureCached(folder);
                    task = new ParseTask(treeRoot, folder, CourseBookContentResponse.class);
                    if(!TextUtils.isEmpty(this.parse(task))){
                        CourseBookContentResponse bookContent = (CourseBookContentResponse)task.getResult();
                        if(bookContent != null) {
                            // The content package supplies the draft, but id, name, lessons and
                            // resources are replaced by those of the teacher's session.
                            SessionDraft session2 = bookContent.getSessionDraft();
                            session2.setId(session.getId());
                            session2.setName(session.getName());
                            session2.getLessons().clear();
                            session2.getLessons().addAll(session.getLessons());
                            session2.getResources().clear();
                            session2.getResources().addAll(session.getResources());

                            // Both tag lists are grouped under their roots, then the session's
                            // tags take images from the package defaults by matching code.
                            List<TagResponse> defaultTags = mergeTags(session2.getTags());
                            List<TagResponse> targetTags = mergeTags(session.getTags());
                            applyTagValues(targetTags, defaultTags);

                            session2.getTags().clear();
                            session2.getTags().addAll(targetTags);

                            SessionDetail detail = null;
                            // Picks the first detail whose session content id equals contentId,
                            // ignoring case.
                            for(SessionDetail item2 : session.getDetails()){
                                if(item2.getSession().getContentId().equalsIgnoreCase(contentId)){
                                    detail = item2;
                                    break;
                                }
                            }

                            CourseContentItem book = null;
                            if(detail != null) {
                                if(detail != null && detail.getSession() != null && detail.getSession().getContent() != null) {
                                    for (CourseContentItem b : bookContent.getItems()) {
                                        // Item ids are lowercased before the lookup, so the
                                        // detail's item id list is expected in lower case.
                                        if (detail.getSession().getContent().getItemIds().contains(b.getId().toLowerCase())) {
                                            book = b;
                                            break;
                                        }
                                    }
                                }
                            }

                            if(detail != null && book != null){
                                SessionUpload session3 = new SessionUpload();
                                session3.setSchool(targetTeacher.getSchool());
                                session3.setCourse(targetTeacher.getCourse());
                                session3.setClassInfo(targetTeacher.getClassInfo());
                                session3.setSubject(targetTeacher.getSubject());
                                // Keys are "<package label>|<random UUID>", so files with equal
                                // names from the teacher and book packages never overwrite each
                                // other and each key records its source package.
                                HashMap<String, String> upFiles = new HashMap<>();
                                HashMap<String, String> sessionFiles = targetTeacher.getFiles();
                                for(String file : sessionFiles.keySet()){
                                    upFiles.put(foldName + "|" + UUID.randomUUID().toString(), sessionFiles.get(file));
                                }

                                HashMap<String, String> bookFiles = book.getFiles();
                                for(String file : bookFiles.keySet()){
                                    upFiles.put(folder.getLabel() + "|" + UUID.randomUUID().toString(), bookFiles.get(file));
                                }

                                session3.setFiles(upFiles);
                                session3.setSessionDraft(session2);

                                List<CourseBookSessionResponse> temps = new ArrayList<>();
                                CourseBookSessionResponse temp = new CourseBookSessionResponse();
                                SessionResponse tempSession = detail.getSession();
                                tempSession.setTeacherId(teacherId);
                                temp.setSession(tempSession);
                                // Each question takes the answer key of the first match listing
                                // its id, lowercased, and is stamped with the teacher and school;
                                // questions without a match keep their own values.
                                for(QuestionResponse q : book.getQuestions()){
                                    String qid = q.getId();
                                    for(ContentMatch m : detail.getMatches()){
                                        if(m.getQuestionIds().contains(qid.toLowerCase())){
                                            q.setAnswerKey(m.getAnswerKey());
                                            q.setTeacherId(teacherId);
                                            q.setSchoolId(targetTeacher.getSchool().getId());
                                            break;
                                        }
                                    }
                                }

                                temp.setQuestions(book.getQuestions());
                                // The lesson is the one whose id equals contentId; if none
                                // matches, the session entry has no lesson set.
                                for(CourseBookLessonResponse item : session2.getLessons()){
                                    if(item.getId().equalsIgnoreCase(contentId)){
                                        temp.setLesson(item);
                                        break;
                                    }
                                }

                                temps.add(temp);
                                session3.setSessions(temps);
                                result.session = session3;
                                result.teacher = targetTeacher.getTeacher();
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the merged tag tree of every valid package that the token belongs to, as teacher or
     * student, with images rewritten as resource URLs and their files extracted from the owning
     * packages.
     */
    public List<TagResponse> listTags(String token){
        List<TagResponse> tree = new ArrayList<>();
        List<StorageEntry> entries = this.listEntries(this.rootPath(), true);
        if(entries != null && entries.size() != 0) {
            this.copyCacheList(entries);

            ParseTask task;
            List<CourseBookDetailResponse> books = new ArrayList<>();
            DocumentFile treeRoot = this.getTreeRoot();

            List<TagResponse> list0 = new ArrayList<>();
            HashMap<String, String> tag2Folds = new HashMap<>();

            for (StorageEntry entry : entries) {
                if (!this.isSupportedFile(entry)) {
                    continue;
                }

                task = new ParseTask(treeRoot, entry, CourseBookDetailResponse.class);
                if (!TextUtils.isEmpty(this.parse(task))) {
                    CourseBookDetailResponse book = (CourseBookDetailResponse) task.getResult();
                    if (book != null) {
                        book.setFolder(entry.getLabel());
                        books.add(book);
                    }
                }
            }

            boolean isLogin = false;
            boolean matchId = false;
            List<String> existIds = new ArrayList<>();
            for(CourseBookDetailResponse book : books){
                isLogin = false;
                // The token is compared with the teacher's user id first, then with each student's
                // user id, ignoring case.
                matchId = book.getTeacher().getUserId().equalsIgnoreCase(token);
                List<StudentResponse> students = book.getStudents();
                if(!matchId){
                    if(students != null){
                        for(StudentResponse student: students){
                            if(student != null && token.equalsIgnoreCase(student.getUserId())){
                                matchId = true;
                                break;
                            }

                        }
                    }
                }

                if(matchId){
                    isLogin = true;
                }

                if(isLogin) {
                    if(!this.isValid(book)){
                        continue;
                    }

                    for (SessionEntry entry : book.getSessions()) {
                        // Default tags from the package draft feed list0, which later supplies
                        // images; the session's own tags feed the returned tree.
                        SessionDraft entry2 = SessionDraft.from(entry);
                        List<TagResponse> sessionTags = entry2.getTags();
                        for(TagResponse item : sessionTags){
                            if(!existIds.contains(item.getId())) {
                                list0.add(item);
                                existIds.add(item.getId());
                            }
                        }

                        // The id list is shared by both collections and is cleared between them,
                        // so a tag may appear in both.
                        existIds.clear();

                        List<TagResponse> cats = new ArrayList<>();
                        for(TagResponse item : entry.getTags()){
                            if(!existIds.contains(item.getId())) {
                                tree.add(item);
                                existIds.add(item.getId());
                                cats.add(item);
                            }
                        }

                        // Maps each root and first-level child id to the package label; a later
                        // package mapping the same id overwrites the earlier one.
                        List<TagResponse> cats2 = mergeTags(cats);
                        for(TagResponse item : cats2){
                            tag2Folds.put(item.getId(), book.getFolder());
                            if(item.getChildren() != null){
                                for(TagResponse sub : item.getChildren()){
                                    tag2Folds.put(sub.getId(), book.getFolder());
                                }
                            }
                        }
                    }
                }
            }

            // Merging after collection groups children gathered from different sessions and
            // packages under a single root.
            list0 = mergeTags(list0);
            tree = mergeTags(tree);

            HashMap<String, List<ZipFileEntry>> foldMap = new HashMap<>();
            ArrayList<String> paths = new ArrayList<>();

            applyTagValues(tree, list0);
            for(TagResponse tag : tree){
                // The image file is queued while it is still a relative package path; the
                // following line turns it into a URL, after which it could no longer be found in
                // the package.
                if(tag2Folds.containsKey(tag.getId()) && !TextUtils.isEmpty(tag.getImage())){
                    queueEntry(foldMap, tag2Folds.get(tag.getId()), new ZipFileEntry(tag.getImage(), "", ""), paths);
                }

                tag.setImage(SessionResponse.buildUrl(Utils.getResourceUrl(), tag.getImage()));
                if(tag.getChildren() != null){
                    for(TagResponse tag2 : tag.getChildren()){
                        if(tag2Folds.containsKey(tag2.getId()) && !TextUtils.isEmpty(tag2.getImage())){
                            queueEntry(foldMap, tag2Folds.get(tag2.getId()), new ZipFileEntry(tag2.getImage(), "", ""), paths);
                        }

                        tag2.setImage(SessionResponse.buildUrl(Utils.getResourceUrl(), tag2.getImage()));
                    }
                }
            }

            // All queued images are extracted in parallel before the tree is returned.
            if(foldMap.keySet().size() > 0){
                unzipParallel(foldMap);
            }
        }

        return tree;
    }

    /**
     * Returns one summary per session of each valid package where the token is the teacher
     * (isTeacher true) or one of the students (false).
     */
    public List<CourseBookSummary> listCourses(String token, boolean isTeacher){
        List<CourseBookSummary> list = new ArrayList<>();
        List<StorageEntry> entries = this.listEntries(this.rootPath(), true);
        if(entries != null && entries.size() != 0) {
            this.copyCacheList(entries);

            ParseTask task;
            List<CourseBookDetailResponse> books = new ArrayList<>();
            DocumentFile treeRoot = this.getTreeRoot();

            HashMap<String, List<ZipFileEntry>> foldMap = new HashMap<>();

            for (StorageEntry entry : entries) {
                if (!this.isSupportedFile(entry)) {
                    continue;
                }

                task = new ParseTask(treeRoot, entry, CourseBookDetailResponse.class);
                this.parse(task);
                // Reads the result path recorded on the task, the same value parse returns.
                if (!TextUtils.isEmpty(task.resultPath)) {
                    CourseBookDetailResponse book = (CourseBookDetailResponse) task.getResult();
                    if (book != null) {
                        book.setFolder(entry.getLabel());
                        books.add(book);
                    }
                }
            }

            boolean isLogin = false;
            boolean matchId = false;
            List<String> paths = new ArrayList<>();

            for(CourseBookDetailResponse book : books){
                isLogin = false;
                String teacherId = book.getTeacher().getUserId();
                if(isTeacher){
                    matchId = teacherId.equalsIgnoreCase(token);
                }
                else{
                    matchId = false;
                    List<StudentResponse> students = book.getStudents();
                    if(students != null){
                        for(StudentResponse student: students){
                            if(student != null && token.equalsIgnoreCase(student.getUserId())){
                                matchId = true;
                                break;
                            }

                        }
                    }
                }

                if(matchId){
                    isLogin = true;
                }

                if(isLogin) {
                    if(!this.isValid(book)){
                        continue;
                    }

                    for (SessionEntry entry : book.getSessions()) {
                        SessionDraft entry2 = SessionDraft.from(entry);
                        entry2.setId(entry.getId());
                        entry2.setName(entry.getName());
                        entry2.getLessons().clear();
                        entry2.getLessons().addAll(entry.getLessons());
                        entry2.getResources().clear();
                        entry2.getResources().addAll(entry.getResources());

                        List<TagResponse> defaultTags = mergeTags(entry2.getTags());
                        List<TagResponse> targetTags = mergeTags(entry.getTags());
                        applyTagValues(targetTags, defaultTags);
                        entry2.getTags().clear();
                        entry2.getTags().addAll(targetTags);

                        // Session images are queued per package folder, and names already queued
                        // from another package are skipped.
                        if(!TextUtils.isEmpty(entry2.getImage())){
                             queueEntry(foldMap, book.getFolder(), new ZipFileEntry(entry2.getImage(), "", ""), paths);
                        }

                        // The summary receives the draft's resources and its lesson count.
                        list.add(BeanConverter.toSummary(BeanConverter.toResponse(entry2, teacherId), entry2.getResources(), entry2.getLessons().size()));
                    }
                }
            }

            if(foldMap.keySet().size() > 0){
                unzipParallel(foldMap);
            }
        }

        return list;
    }

    /**
     * Deletes the whole UnZip folder and forgets it, so every package counts as pending again;
     * exceptions are swallowed.
     */
    public void clearUnzipped(){
        if(this.isAvailable()){
            try {
                DocumentFile root = getUnzipRoot();
                if(root != null){
                    root.delete();
                }
                this.unzipRoot = null;
            }
            catch (Exception e){

            }
        }
    }

    /**
     * Extracts data.json with the default key.
     */
    public String parse(ParseTask task){
        return parse(task, this.defaultFiles(), this.getKey());
    }

    /**
     * Extracts the requested files from the task's package, preferring its UnZip folder and the
     * cache folder, and records the first extracted path on the task; an empty string means
     * nothing was extracted and callers skip that package.
     */
    public String parse(ParseTask task, List<ZipFileEntry> files, String key){
        List<String> paths = ZipTool.extractEntries(this.context, ZipTool.findUnzipFolder(this.getUnzipEntries(), task.entry.getName()), this.getCacheDir(), task.entry, files, key);
        String jsonPath = "";
        if(paths.size() > 0){
            jsonPath = paths.get(0);
        }
        task.setResultPath(jsonPath);
        return jsonPath;
    }

    /**
     * Returns the groups of the first valid package whose subject id matches courseId, ignoring
     * case, and has at least one group; null, not an empty list, when none does.
     */
    public List<CultureGroup> findCultureGroups(String courseId){
        List<CultureGroup> result2 = null;
        ParseTask task;
        List<StorageEntry> entries = this.listEntries(this.rootPath(), true);
        if(entries != null && entries.size() != 0){
            this.copyCacheList(entries);
            for (StorageEntry entry : entries) {
                if (!this.isSupportedFile(entry)) {
                    continue;
                }

                task = new ParseTask(this.getTreeRoot(), entry, CultureGroupResponse.class);
                if (!TextUtils.isEmpty(this.parse(task))) {
                    CultureGroupResponse result = (CultureGroupResponse) task.getResult();
                    if (result != null && this.isValid(result)) {
                        ResponseBase subject = result.getSubject();
                        List<CultureGroup> tempList = null;
                        if (subject != null && subject.getId().equalsIgnoreCase(courseId)) {
                            tempList = result.getGroups();
                        }

                        if (tempList != null && tempList.size() > 0) {
                            result2 = tempList;
                            break;
                        }
                    }
                }
            }
        }

        return result2;
    }

    /**
     * Returns the first valid school whose id matches, ignoring case, or null.
     */
    public SchoolBaseInfo findSchool(String schoolId){
        SchoolBaseInfo result = null;
        ParseTask task;
        List<StorageEntry> entries = this.listEntries(this.rootPath(), true);
        if(entries != null && entries.size() != 0){
            this.copyCacheList(entries);
            for (StorageEntry entry : entries) {
                if (!this.isSupportedFile(entry)) {
                    continue;
                }

                task = new ParseTask(this.getTreeRoot(), entry, SchoolInfoResponse.class);
                if(TextUtils.isEmpty(this.parse(task))){
                    continue;
                }

                SchoolInfoResponse school = (SchoolInfoResponse)task.getResult();
                if(school != null && this.isValid(school)){
                    SchoolBaseInfo schoolInfo = school.getSchool();
                    if(schoolInfo != null && schoolInfo.getId().equalsIgnoreCase(schoolId)){
                        result = schoolInfo;
                        // Also extracts the school's logo from the same package so it is on disk
                        // by the time the caller shows it.
                        this.unzipEntries(task.entry.getLabel(), Arrays.asList(new ZipFileEntry(schoolInfo.getLogoPath(), "", "")));
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the course book built from the matching session of the first valid package, or null
     * when there are no packages or no session has that id.
     */
    public CourseBookResponse findCourse(String sessionId){
        List<StorageEntry> entries = this.listEntries(this.rootPath(), true);
        if(entries != null && entries.size() != 0) {
            this.copyCacheList(entries);

            ParseTask task;
            SessionEntry session = null;
            List<String> contentIds = new ArrayList<>();
            String teacherId = "";
            DocumentFile treeRoot = this.getTreeRoot();


            for (StorageEntry entry : entries) {
                if (!this.isSupportedFile(entry)) {
                    continue;
                }

                task = new ParseTask(treeRoot, entry, CourseBookDetailResponse.class);
                if(!TextUtils.isEmpty(this.parse(task))){
                    CourseBookDetailResponse book = (CourseBookDetailResponse)task.getResult();
                    if(book != null && this.isValid(book)){
                        for(SessionEntry item : book.getSessions()){
                            if(item.getId().equalsIgnoreCase(sessionId)){
                                item.setFolder(entry.getLabel());
                                contentIds = item.getContentIds();
                                teacherId = book.getTeacher().getUserId();

                                session = item;
                                break;
                            }
                        }
                    }
                }

                // Scanning stops only once the content id list is non-empty, so a match without
                // content ids lets later packages be searched and override it.
                if(contentIds.size() > 0){
                    break;
                }
            }

            if(session == null){
                return null;
            }

            SessionDraft session2 = SessionDraft.from(session);
            session2.setId(session.getId());
            session2.setName(session.getName());
            session2.getLessons().clear();
            session2.getLessons().addAll(session.getLessons());
            session2.getResources().clear();
            session2.getResources().addAll(session.getResources());

            List<TagResponse> defaultTags = mergeTags(session2.getTags());
            List<TagResponse> targetTags = mergeTags(session.getTags());
            applyTagValues(targetTags, defaultTags);

            session2.getTags().clear();
            session2.getTags().addAll(targetTags);

            // The session image is extracted from the package that held the session, using the
            // folder label set above.
            unzipEntries(session.getFolder(), Arrays.asList(new ZipFileEntry(session2.getImage(), "", "")));
            return BeanConverter.toCourseBook(BeanConverter.toResponse(session2, teacherId), session2.getResources(), session2.getLessons(), session2.getTags());
        }

        return null;
    }

    /**
     * Sequential form of unzipParallel on the calling thread.
     */
    public void unzipByFolder(HashMap<String, List<ZipFileEntry>> foldMap){
        for(String fold : foldMap.keySet()){
            unzipEntries(fold, foldMap.get(fold));
        }
    }

    /**
     * Only tree mode needs copies; in File mode packages are read in place and nothing happens.
     */
    public void copyCacheList(List<StorageEntry> entries){
        boolean sdCardMode = this.isSdCardMode();
        if(sdCardMode) {
            Log.v("unziptest", "copy cache begin");
            for (StorageEntry entry : entries) {
                if (!this.isSupportedFile(entry)) {
                    continue;
                }

                copyToCache(sdCardMode, entry);
            }

            Log.v("unziptest", "copy cache end");
        }
    }

    /**
     * Caches a single entry, for example a content package that is not named summary_.
     */
    public void ensureCached(StorageEntry entry){
        copyToCache(this.isSdCardMode(), entry);
    }

    /**
     * Copies through the content resolver only when the entry is not yet in the cache folder and
     * supplies a target file; an existing target file is left as it is.
     */
    public void copyToCache(boolean sdCardMode, StorageEntry entry){
        if(sdCardMode && entry.getCacheFile(getCacheDir()) == null) {
            File file = entry.getCacheFile();
            if(file != null){
                Date dt = new Date();
                Log.v("unziptest", "copy cache begin:" + entry.getLabel());
                try {
                    if(!file.exists()){
                        FileExporter.copyToFile(this.context.getContentResolver().openInputStream(entry.getDocument().getUri()), file.getPath());
                        Log.v("unziptest", "copy cache success");
                    }
                    else{
                        Log.v("unziptest", "copy cache exists");
                    }
                }
                catch (Exception e){
                    // A failed copy removes the partial file so a truncated package is not later
                    // taken as cached.
                    if(file.exists()){
                        file.delete();
                    }

                    Log.v("unziptest", "copy cache exception");
                }

                Log.v("unziptest", "copy cache end:" + entry.getLabel() + "_Time:" + (new Date().getTime()) + "_" + ((new Date().getTime() - dt.getTime()) / 1000));
            }
        }
    }

    /**
     * Returns null in File mode and keeps retrying until the EQLSDCard folder proves readable both
     * through the tree and as plain files.
     */
    public File getCacheDir(){
        if(cacheDir == null && this.isSdCardMode()){
            DocumentFile tree = this.getTreeRoot();
            if(tree != null) {
                File fold = SdCardChecker.getFolder(this.context, "EQLSDCard", true);
                if (fold != null && fold.canRead()) {
                    // a test file written through the tree must be visible in the plain folder
                    String name = UUID.randomUUID().toString() + ".txt";
                    DocumentFile test = ZipTool.findOrCreate(this.context, tree, name, true, false, null);
                    // The test file is deleted whether or not it was visible through the plain folder.
                    if (test != null && test.exists()) {
                        File file = new File(fold, name);
                        if (file.exists() && file.canRead()) {
                            cacheDir = fold;
                        }
                        ZipTool.deleteDocument(test);
                    }
                }
            }
        }

        return cacheDir;
    }


    /**
     * Collects every matching teacher and student of every valid package; the same user appears
     * once per package that lists them.
     */
    public List<UserSearchResult> searchUsers(String search){
        List<UserSearchResult> result = new ArrayList<>();
        String rootPath = this.rootPath();
        List<StorageEntry> entries = this.listEntries(rootPath, true);
        String schoolId;
        String schoolName;

        if(entries != null && entries.size() != 0){
            this.copyCacheList(entries);

            ParseTask task;
            for(StorageEntry entry : entries){
                if(!this.isSupportedFile(entry)){
                    continue;
                }

                task = new ParseTask(this.getTreeRoot(), entry, SchoolResponse.class);
                if(!TextUtils.isEmpty(this.parse(task))){
                    SchoolResponse school = (SchoolResponse)task.getResult();
                    if(school != null && this.isValid(school)){
                        SchoolBaseInfo temp = school.getSchool();
                        schoolId = "";
                        schoolName = "";
                        if(temp != null){
                            schoolId = temp.getId();
                            schoolName = temp.getName();
                        }

                        TeacherInfo teacher = school.getTeacher();
                        // The teacher is matched by login name or person name through
                        // Utils.matchesSearch and is tagged with the role "Teacher"; students are
                        // tagged "Student".
                        if(Utils.matchesSearch(teacher.getLoginName(), teacher.getPersonName(), search)){
                            result.add(new UserSearchResult(search, teacher.getToken(), schoolId, schoolName, "Teacher"));
                        }

                        List<StudentResponse> students = school.getStudents();
                        if(students != null) {
                            for (StudentResponse student : students) {
                                if(Utils.matchesSearch(student.getLoginName(), student.getStudentName(), search)){
                                    result.add(new UserSearchResult(search, student.getToken(), schoolId, schoolName, "Student"));
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public LoginResult loadLogin(String userName, String tokenId, String courseId, String classId, boolean sync){
        LoginResult result = new LoginResult();
        ParseTask task;

        List<StorageEntry> entries = this.listEntries(this.rootPath(), true);
        if(entries != null && entries.size() != 0){
            this.copyCacheList(entries);
            // 1: not found, 2: wrong token, 3: success
            int state = 1;
            UserSession old2 = null;
            UserSession old = null;
            for(StorageEntry entry : entries) {
                if (!this.isSupportedFile(entry)) {
                    continue;
                }

                task = new ParseTask(this.getTreeRoot(), entry, SchoolResponse.class);
                if(TextUtils.isEmpty(this.parse(task))){
                    continue;
                }

                SchoolResponse school = (SchoolResponse)task.getResult();
                if(school != null && this.isValid(school)){
                    SchoolBaseInfo temp = school.getSchool();
                    String schoolId = "";
                    String schoolName = "";
                    if(temp != null){
                        schoolId = temp.getId();
                        schoolName = temp.getName();
                    }

                    boolean found = false;

                    TeacherInfo teacher = school.getTeacher();
                    // The teacher of each package is checked before its students, and a teacher
                    // match ends the whole scan whatever the token.
                    if(Utils.matchesLogin(teacher.getLoginName(), teacher.getPersonName(), schoolId, "Teacher", userName, courseId, classId)){
                        if(teacher.getToken().equals(tokenId)){
                            old2 = new UserSession(teacher, "Teacher", temp);
                            state = 3;
                        }
                        else{
                            state = 2;
                        }

                        // A matching name with the wrong token stops the search with state 2
                        // rather than trying other packages.
                        break;
                    }

                    List<StudentResponse> students = school.getStudents();
                    if(students != null) {
                        for (StudentResponse student : students) {
                            if(Utils.matchesLogin(student.getLoginName(), student.getStudentName(), schoolId, "Student", userName, courseId, classId)){
                                if(student.getToken().equals(tokenId)){
                                    old = new UserSession(student.toUser(schoolId, schoolName), "Student", temp);
                                    state = 3;
                                }
                                else{
                                    state = 2;
                                }

                                found = true;
                                break;
                            }
                        }
                    }

                    if(found){
                        break;
                    }
                }
            }

            // At most one of the two sessions is set, because the scan stops at the first name
            // match.
            old = old != null ? old : old2;

            if(old != null && sync){
                old.getUser().setSyncFlag(1);
            }

            // A non-empty classId replaces the session's class ids with that one id.
            if(old != null && !TextUtils.isEmpty(classId)) {
                old.setClassIds(new String[]{classId});
            }

            // With no packages at root, neither the state nor the session is set here.
            result.setState(state);
            result.setSession(old);
        }

        return result;
    }

    /**
     * Runs uploadAnswers on a new thread; listener callbacks arrive on that thread.
     */
    public void uploadAsync(final String token, final String folder, final AnswerUploadListener listener){
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadAnswers(token, folder, listener);
            }
        });
        mThread.start();
    }

    /**
     * Posts each stored answer and history to the server one by one, then records partial progress
     * in the Answers folder and removes fully uploaded packages.
     */
    public void uploadAnswers(final String token, String uploadId, final AnswerUploadListener listener){
        // One-element arrays let the anonymous response handlers change the counts.
        final int[] successCount = {0};
        final int[] failCount = {0};
        boolean hasQuery = false;

        try{
            List<AnswerPackage> uploaded = new ArrayList<>();
            // SyncHttpClient runs each request on the calling thread and calls the handler before
            // post returns, so the per-package lists are complete when they are checked below.
            SyncHttpClient mClient = new SyncHttpClient(false, 80, 443);
            mClient.addHeader("Authorization", "Bearer " + token);
            mClient.addHeader("Origin", Utils.getOrigin());

            int total = 0;
            int current = 0;
            List<AnswerPackage> items = this.loadUploads(uploadId);
            List<AnswerPackage> successItems = new ArrayList<>();
            if(items != null){
                //<editor-fold desc="count answers">
                for(AnswerPackage item : items){
                    if(item.getHistories().size() > 0 || item.getAnswers().size() > 0){
                        hasQuery = true;
                    }

                    total += item.getTotalCount();
                    successCount[0] += item.getUploadedCount();
                    // Progress starts at the count already uploaded earlier, so a resumed upload
                    // continues from where it stopped.
                    current += item.getUploadedCount();
                }
                //</editor-fold>

                for (final AnswerPackage comItem : items) {
                    // Collects only the items the server accepted in this run for one package.
                    final AnswerPackage temp = new AnswerPackage();
                    temp.setId(comItem.getId());
                    temp.setName(comItem.getName());
                    for (final AnswerItem tempItem : comItem.getAnswers()) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("studentId", tempItem.getStudentId());
                            json.put("questionId", tempItem.getQuestionId());
                            json.put("sessionId", tempItem.getSessionId());
                            json.put("answerContent", tempItem.getAnswerContent());
                            // isCorrect is sent only when a correct value is known.
                            if (tempItem.getCorrectValue() != null) {
                                json.put("isCorrect", tempItem.isCorrect());
                            }
                            json.put("answerMedia", tempItem.getAnswerMedia());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        StringEntity entity = null;
                        try {
                            entity = new StringEntity(json.toString(), "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String addUrl = Utils.getServerUrl() + "/api/answer";
                        mClient.post(Utils.appContext, addUrl, entity, "application/json", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                temp.getAnswers().add(tempItem);
                                successCount[0]++;
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                try {
                                    Log.i("androidBox_upload", new String(responseBody));
                                } catch (Exception e) {
                                    String msg = e.getMessage();
                                    Log.i("androidBox_upload", msg == null ? "Server invalid" : msg);
                                }

                                failCount[0]++;
                            }
                        });

                        // Progress advances for every attempted answer, whether it succeeded or
                        // failed.
                        current++;
                        if(listener != null) {
                            listener.onProgress(total, current);
                        }
                    }

                    for (final AnswerHistoryItem tempItem : comItem.getHistories()) {
                        String sessionId = tempItem.getSessionId();
                        String contentId = tempItem.getContentId();
                        String studentId = tempItem.getStudentId();

                        // Histories missing any id are skipped without a request and without
                        // advancing progress.
                        if (sessionId == null || contentId == null || studentId == null) {
                            continue;
                        }

                        // The history is posted with an empty body; all three ids travel in the
                        // URL path.
                        String addUrl = String.format("/api/Session/%1$s/content/%2$s/student/%3$s/history", tempItem.getSessionId(), tempItem.getContentId(), tempItem.getStudentId());
                        mClient.post(Utils.appContext, Utils.getServerUrl() + addUrl, null, "application/json", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                temp.getHistories().add(tempItem);
                                successCount[0]++;
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                try {
                                    Log.i("androidBox_upload_his", new String(responseBody));
                                } catch (Exception e) {
                                    String msg = e.getMessage();
                                    Log.i("androidBox_upload_his", msg == null ? "Server invalid" : msg);
                                }

                                failCount[0]++;
                            }
                        });

                        current++;
                        if(listener != null) {
                            listener.onProgress(total, current);
                        }
                    }

                    // Packages with at least one accepted item are saved so their progress
                    // survives a failed run.
                    if(temp.getAnswers().size() > 0 || temp.getHistories().size() > 0) {
                        uploaded.add(temp);
                    }

                    // A package counts as finished only when every answer and every history was
                    // accepted; for 3 answers and 2 histories with one answer failing, it is saved
                    // but not removed, and the result reports failure.
                    if(temp.getAnswers().size() == comItem.getAnswers().size() &&
                            temp.getHistories().size() == comItem.getHistories().size()){
                        successItems.add(temp);
                    }
                }
            }

            if(uploaded.size() > 0) {
                ZipTool.saveUploaded(this.context, getAnswersFolder(false), uploaded);
            }

            if(successItems.size() > 0) {
                ZipTool.removeUploaded(this.context, getAnswersFolder(false), successItems);
            }

            if(listener != null){
                listener.onResult(failCount[0] == 0, hasQuery);
            }
        }
        catch (Exception e){
            // Any exception reports failure, with hasQuery as counted so far.
            if(listener != null){
                listener.onResult(false, hasQuery);
            }
        }
    }

    /**
     * Clears the extracted packages on a new thread and always reports true.
     */
    public void syncAsync(final EQLServiceUtils.UnZipListener a){
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                clearUnzipped();
                if(a != null){
                    a.onResult(true);
                }
            }
        });
        mThread.start();
    }

    /**
     * Reads pending packages without creating the Answers folder.
     */
    public List<AnswerPackage> loadUploads(String uploadId){
        return ZipTool.loadAnswers(this.context, uploadId, getAnswersFolder(false));
    }

    public void release(){
    }

    /**
     * Packs the stored answers and histories of uploadId into the Answers folder, creating that
     * folder when missing.
     */
    public boolean pack(String uploadId, String fileName){
        List<AnswerItem> answers = (new SessionFileStore(this.context)).getAnswers(uploadId);
        List<AnswerHistoryItem> allHis = (new SessionCacheStore(Utils.appContext)).getHistories(uploadId);
        List<AnswerHistoryItem> temp = new ArrayList<>();
        String cid;
        String sid;
        String qid;
        for(AnswerHistoryItem hi : allHis){
            cid = hi.getSessionId();
            sid = hi.getContentId();
            qid = hi.getStudentId();

            // Only histories with all three ids are packed, the same ones uploadAnswers would
            // send.
            if(cid != null && sid != null && qid != null){
                temp.add(hi);
            }
        }

        return ZipTool.packAnswers(this.context, getAnswersFolder(true), uploadId, fileName, answers, temp);
    }

    /**
     * Packs the answers and visits that the student gave in the session into
     * {studentId}_{sessionId}.zip in the Answers folder, under the student's id, which the Me
     * screen's upload reads (uploadAnswers). The session screens pass the session first.
     */
    public boolean exportAnswers(String sessionId, String studentId){
        // Student ids are compared ignoring case; answers and histories without a student id are
        // left out.
        List<AnswerItem> answers = new ArrayList<>();
        for(AnswerItem answer : new SessionFileStore(this.context).getAnswers(sessionId)){
            if(studentId.equalsIgnoreCase(answer.getStudentId())){
                answers.add(answer);
            }
        }

        List<AnswerHistoryItem> histories = new ArrayList<>();
        for(AnswerHistoryItem history : new SessionCacheStore(this.context).getHistories(sessionId)){
            if(studentId.equalsIgnoreCase(history.getStudentId())){
                histories.add(history);
            }
        }

        // Here the student id takes the uploadId slot and the session id the file-name slot of
        // packAnswers.
        return ZipTool.packAnswers(this.context, getAnswersFolder(true), studentId, sessionId, answers, histories);
    }

    /**
     * Checks the Answers folder without creating it.
     */
    public boolean packCache(){
        return ZipTool.hasAnswers(getAnswersFolder(false));
    }


    /**
     * Extracts teacher.json and {courseBookId}.json from the first valid package of the teacher;
     * a file stays null when the package lacks it.
     */
    public CourseBookFiles readCourseBook(String courseBookId, String teacherId, String lessonId){
        // Both files stay null when no valid package of this teacher contains the course book
        // JSON.
        CourseBookFiles files = new CourseBookFiles();
        List<StorageEntry> entries = this.listEntries(this.rootPath(), true);
        this.copyCacheList(entries);
        for (StorageEntry entry : entries) {
            if (!this.isSupportedFile(entry)) {
                continue;
            }
            ParseTask task = new ParseTask(this.getTreeRoot(), entry, CourseBookDetailResponse.class);
            if (TextUtils.isEmpty(this.parse(task))) {
                continue;
            }
            CourseBookDetailResponse book = (CourseBookDetailResponse) task.getResult();
            // The teacher id is compared ignoring case, and packages without a teacher are
            // skipped.
            if (book == null || !this.isValid(book) || book.getTeacher() == null || !teacherId.equalsIgnoreCase(book.getTeacher().getUserId())) {
                continue;
            }
            // The same task is reused, so the extra files come from the same package and land
            // beside its data.json.
            String bookPath = this.parse(task, Arrays.asList(new ZipFileEntry(courseBookId + ".json", courseBookId + ".json", "")), this.getKey());
            // A teacher package without this course book is skipped and the search goes on to the
            // next package.
            if (TextUtils.isEmpty(bookPath)) {
                continue;
            }
            files.courseBookFile = new File(bookPath);
            String teacherPath = this.parse(task, Arrays.asList(new ZipFileEntry("teacher.json", "teacher.json", "")), this.getKey());
            files.teacherFile = TextUtils.isEmpty(teacherPath) ? null : new File(teacherPath);
            break;
        }
        return files;
    }

    /**
     * Result of readCourseBook; courseBookFile is set whenever a package matched, and teacherFile
     * only when that package also had teacher.json.
     */
    public static class CourseBookFiles{
        public File teacherFile;
        public File courseBookFile;
    }

    /**
     * Result of findSession; both fields are set together or both stay null.
     */
    public static class ExtractResult{
        public SessionUpload session;
        public TeacherInfo teacher;
    }

}
