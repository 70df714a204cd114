/*
 * Couples a DocumentFile root and a StorageEntry with the type to parse, and later takes the path
 * of the extracted JSON. getResult reads that file and parses it as that type.
 */
package com.vallevel.standard.service.database.contract;

import androidx.documentfile.provider.DocumentFile;
import com.vallevel.standard.service.common.Utils;
import java.io.File;

public class ParseTask {
    DocumentFile root;
    Class<?> type;

    public StorageEntry entry;
    public String resultPath;

    public ParseTask(DocumentFile root, StorageEntry entry, Class<?> type) {
        this.root = root;
        this.entry = entry;
        this.type = type;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    /** The extracted JSON read as the task's type; null when nothing was extracted or it doesn't parse. */
    public Object getResult() {
        // An unset or empty path means nothing was extracted, so no file read is attempted.
        if (resultPath == null || resultPath.length() == 0)
            return null;
        try {
            // The file is read and parsed again on every call; any failure is printed and gives
            // null.
            return Utils.fromJson(Utils.readText(new File(resultPath)), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
