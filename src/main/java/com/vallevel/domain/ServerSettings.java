/*
 * Gson-mapped server address settings in two parallel sets, one for the regular server and one
 * prefixed Offline, each with host, path, simple path and port. All values, ports included, are
 * strings stored and returned unchanged, with no parsing, defaults or null handling, so callers
 * must check for null themselves.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class ServerSettings {

    /**
     * Host of the regular server; pairs with systemSettingPath, systemSettingPathSimple and
     * systemSettingPort below.
     */
    @Expose
    private String systemSettingHost;

    /**
     * Offline counterpart of the host; the offline fields are independent of the regular ones, and
     * setting one set leaves the other untouched.
     */
    @Expose
    private String systemSettingOfflineHost;

    @Expose
    private String systemSettingOfflinePath;

    @Expose
    private String systemSettingOfflinePathSimple;

    /**
     * Port kept as text, so any conversion to a number happens at the caller.
     */
    @Expose
    private String systemSettingOfflinePort;


    @Expose
    private String systemSettingPath;

    @Expose
    private String systemSettingPathSimple;

    @Expose
    private String systemSettingPort;

    public String getSystemSettingHost() {
        return systemSettingHost;
    }

    /**
     * Assigns without validation; null or empty values are kept as given.
     */
    public void setSystemSettingHost(String systemSettingHost) {
        this.systemSettingHost = systemSettingHost;
    }

    public String getSystemSettingOfflineHost() {
        return systemSettingOfflineHost;
    }

    public void setSystemSettingOfflineHost(String systemSettingOfflineHost) {
        this.systemSettingOfflineHost = systemSettingOfflineHost;
    }

    public String getSystemSettingOfflinePath() {
        return systemSettingOfflinePath;
    }

    public void setSystemSettingOfflinePath(String systemSettingOfflinePath) {
        this.systemSettingOfflinePath = systemSettingOfflinePath;
    }

    public String getSystemSettingOfflinePathSimple() {
        return systemSettingOfflinePathSimple;
    }

    public void setSystemSettingOfflinePathSimple(String systemSettingOfflinePathSimple) {
        this.systemSettingOfflinePathSimple = systemSettingOfflinePathSimple;
    }

    public String getSystemSettingOfflinePort() {
        return systemSettingOfflinePort;
    }

    public void setSystemSettingOfflinePort(String systemSettingOfflinePort) {
        this.systemSettingOfflinePort = systemSettingOfflinePort;
    }

    public String getSystemSettingPath() {
        return systemSettingPath;
    }

    public void setSystemSettingPath(String systemSettingPath) {
        this.systemSettingPath = systemSettingPath;
    }

    public String getSystemSettingPathSimple() {
        return systemSettingPathSimple;
    }

    public void setSystemSettingPathSimple(String systemSettingPathSimple) {
        this.systemSettingPathSimple = systemSettingPathSimple;
    }

    public String getSystemSettingPort() {
        return systemSettingPort;
    }

    public void setSystemSettingPort(String systemSettingPort) {
        this.systemSettingPort = systemSettingPort;
    }
    
}
