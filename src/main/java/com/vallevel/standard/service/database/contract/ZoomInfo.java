/*
 * Holds a meeting session's data as plain fields with getters and setters. Nothing is checked or
 * derived, so each value reads back exactly as it was set. Unset strings stay null and useZoom
 * stays false. The class is Serializable, so every field is carried whole wherever an instance is
 * serialized, including the password and the SDK key and secret.
 */
package com.vallevel.standard.service.database.contract;

import java.io.Serializable;

/** The meeting a session runs in and the pages the meeting screen shows beside it. */
public class ZoomInfo implements Serializable {
    String sessionId;
    String url;
    String serviceUrl;
    String qrCodeContent;
    String meetingId;
    String password;
    /**
     * Defaults to false, so isUseZoom returns false for an instance built without a call to
     * setUseZoom.
     */
    boolean useZoom;
    String fullName;
    String sdkKey;
    String sdkSecret;
    String userName;
    String schoolId;
    String role;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getQrCodeContent() {
        return qrCodeContent;
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }

    /**
     * The meeting id, full name, SDK key and SDK secret each have a setter and no getter in this
     * class.
     */
    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isUseZoom() {
        return useZoom;
    }

    public void setUseZoom(boolean useZoom) {
        this.useZoom = useZoom;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setSdkSecret(String sdkSecret) {
        this.sdkSecret = sdkSecret;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getRole() {
        return role;
    }

    /**
     * The role is stored as given; nothing here checks it against a fixed set of values.
     */
    public void setRole(String role) {
        this.role = role;
    }
}
