package com.vallevel.standard.service.common.sdcard;

/**
 * One file to take out of a data package: its path inside the package (name), the path it is
 * known by relative to the extraction folder (empty means the same as name), the local file it
 * is written to (empty means the default place), and the outcome of the last extraction.
 */
public class ZipFileEntry {
    private String name;
    private String relativePath;
    private String path;
    private ZipTool.UnZipStatus status = ZipTool.UnZipStatus.Failed;

    public ZipFileEntry(String name, String relativePath, String path) {
        this.name = name;
        this.relativePath = relativePath;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getRelativePath() {
        return relativePath == null || relativePath.length() == 0 ? name : relativePath;
    }

    public String getFilePath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ZipTool.UnZipStatus getStatus() {
        return status;
    }

    public void setStatus(ZipTool.UnZipStatus status) {
        this.status = status;
    }
}
