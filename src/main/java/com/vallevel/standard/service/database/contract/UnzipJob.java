/*
 * Describes one folder and the zip entries to extract into it.
 */
package com.vallevel.standard.service.database.contract;

import com.vallevel.standard.service.common.sdcard.ZipFileEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnzipJob {
    String folder;
    List<ZipFileEntry> entries;

    public static List<UnzipJob> fromMap(HashMap<String, List<ZipFileEntry>> map) {
        List<UnzipJob> jobs = new ArrayList<UnzipJob>();
        // Each map key becomes one job that shares the map's entry list. Job order follows HashMap
        // iteration, so it is unspecified, and an empty map gives an empty list.
        for (String folder : map.keySet()) {
            UnzipJob job = new UnzipJob();
            job.folder = folder;
            job.entries = map.get(folder);
            jobs.add(job);
        }
        return jobs;
    }

    public String getFolder() {
        return folder;
    }

    public List<ZipFileEntry> getEntries() {
        return entries;
    }
}
