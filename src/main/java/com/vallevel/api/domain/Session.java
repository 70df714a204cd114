/*
 * Holds one session's descriptive fields, flags, live URL, meeting credentials and attached
 * animation and extension objects, as plain get/set properties. Only getSessionExtend does more
 * than return a field: it creates the extension on demand. The class is Serializable, so a Session
 * can be written with standard Java serialization, together with any non-null SessionAnim and
 * SessionExtend it holds.
 */
package com.vallevel.api.domain;

import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's shape, and adding,
 * removing or retyping fields makes earlier serialized forms unreadable.
 */
public class Session implements Serializable {

    /**
     * Serializing a Session whose sessionAnim or sessionExtend is non-null throws
     * NotSerializableException unless that object's class is Serializable.
     */
    private SessionAnim sessionAnim;
    /**
     * The String fields start as null and their getters return null until they are set.
     */
    private String sessionCode;
    private String title;
    private String description;
    private String sessionId;
    private String sessionType;
    private String sessionVisibility;
    private String schoolId;
    private String realType;
    private String clientShowResult;
    /**
     * The boolean fields default to false until a setter changes them.
     */
    private boolean clientShowIsCorrect;
    private boolean isAllowEditAfterSubmit;
    private boolean isDownloaded;
    private boolean displayUserIcon;

    public boolean isPortrait() {
        return isPortrait;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    public boolean isPublicError() {
        return isPublicError;
    }

    public void setPublicError(boolean publicError) {
        isPublicError = publicError;
    }

    /**
     * Declared after their accessors, which has no effect in Java; both default to false.
     */
    private boolean isPortrait;
    private boolean isPublicError;

    /**
     * The live flag and liveUrl are independent fields, and nothing here makes them agree.
     */
    private boolean isLive;
    private boolean isLocalSession;
    private String liveUrl;
    private SessionExtend sessionExtend;
    private String meetingId;
    private String meetingPwd;

    public String getClientShowResult() {
        return clientShowResult;
    }

    public void setClientShowResult(String clientShowResult) {
        this.clientShowResult = clientShowResult;
    }

    public boolean isClientShowIsCorrect() {
        return clientShowIsCorrect;
    }

    public boolean isDisplayUserIcon() {
        return displayUserIcon;
    }
    public void setDisplayUserIcon(boolean displayUserIcon) {
        this.displayUserIcon = displayUserIcon;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public void setClientShowIsCorrect(boolean clientShowIsCorrect) {
        this.clientShowIsCorrect = clientShowIsCorrect;
    }

    /**
     * Never returns null: the first call creates an empty SessionExtend and stores it, so callers
     * can change the returned object and the changes persist.
     */
    public SessionExtend getSessionExtend() {
        if (sessionExtend == null) {
            sessionExtend = new SessionExtend();
        }

        return sessionExtend;

    }

    /**
     * Accepts null, but the next getSessionExtend call then replaces it with a new empty instance.
     */
    public void setSessionExtend(SessionExtend sessionExtend) {
        this.sessionExtend = sessionExtend;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public boolean isLocalSession() {
        return isLocalSession;
    }

    public void setLocalSession(boolean localSession) {
        isLocalSession = localSession;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public boolean isAllowEditAfterSubmit() {
        return isAllowEditAfterSubmit;
    }

    public void setAllowEditAfterSubmit(boolean allowEditAfterSubmit) {
        isAllowEditAfterSubmit = allowEditAfterSubmit;
    }

    /**
     * 
     * @return
     *     The sessionAnim
     */
    public SessionAnim getSessionAnim() {
        return sessionAnim;
    }

    /**
     * 
     * @param sessionAnim
     *     The sessionAnim
     */
    public void setSessionAnim(SessionAnim sessionAnim) {
        this.sessionAnim = sessionAnim;
    }

    /**
     * 
     * @return
     *     The sessionCode
     */
    public String getSessionCode() {
        return sessionCode;
    }

    /**
     * 
     * @param sessionCode
     *     The sessionCode
     */
    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @param description
     *     The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @return
     *     The sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * 
     * @param sessionId
     *     The sessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 
     * @return
     *     The sessionType
     */
    public String getSessionType() {
        return sessionType;
    }

    /**
     * 
     * @param sessionType
     *     The sessionType
     */
    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * 
     * @return
     *     The sessionVisibility
     */
    public String getSessionVisibility() {
        return sessionVisibility;
    }

    /**
     * 
     * @param sessionVisibility
     *     The sessionVisibility
     */
    public void setSessionVisibility(String sessionVisibility) {
        this.sessionVisibility = sessionVisibility;
    }

    /**
     * 
     * @return
     *     The schoolId
     */
    public String getSchoolId() {
        return schoolId;
    }

    /**
     * 
     * @param schoolId
     *     The schoolId
     */
    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * 
     * @return
     *     The realType
     */
    public String getRealType() {
        return realType;
    }

    /**
     * 
     * @param realType
     *     The realType
     */
    public void setRealType(String realType) {
        this.realType = realType;
    }

    /**
     * The meeting id and password are kept as given and are serialized with the rest of the
     * object.
     */
    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingPwd() {
        return meetingPwd;
    }

    public void setMeetingPwd(String meetingPwd) {
        this.meetingPwd = meetingPwd;
    }
}
