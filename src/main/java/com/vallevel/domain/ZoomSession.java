/*
 * Bundles the settings for one session screen: ids, type, layout numbers, result and edit options,
 * title and logos, feedback media and extension data. Being Serializable with every field exposed
 * lets the same object cross both transports, Java serialization for the intent extra and Gson for
 * the JSON string. The nested objects travel with it, so the feedback media carry their URLs but
 * not their transient download properties.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Everything the Zoom-backed session screen needs to open a session. Travels as an intent extra to
 * the start screen and as JSON over the content AIDL service to the session screen.
 */
public class ZoomSession implements Serializable {
    /**
     * Held apart from the sessionId inside mSessionAnim; setting one does not set the other, and
     * the feedback file names are built from the anim's own id.
     */
    @Expose
    private String mySessionId;
    @Expose
    private String mySessionType;
    @Expose
    private int mScreenRatio;
    @Expose
    private int mSessionContentGoBackType;
    @Expose
    private boolean allowEditAfterSubmit;
    @Expose
    private String clientShowResult;
    @Expose
    private boolean offlineSession;
    @Expose
    private String mSessionTitle;
    /**
     * Its four AnimProperty fields are transient, so Java serialization and Gson both leave them
     * out and the receiving side gets them as null, with only the URLs and session id intact.
     */
    @Expose
    private SessionAnim mSessionAnim;
    @Expose
    private boolean mSessionIsPortrait;
    @Expose
    private boolean business;
    @Expose
    private String schoolLogo;
    @Expose
    private String courseBookLogoUrl;
    /**
     * Serialized with the rest of the object, so its runtime class must be Serializable or putting
     * this object in an intent extra fails; a null value passes either way.
     */
    @Expose
    private SessionExtend sessionExtend;
    @Expose
    private boolean canDownloadFileFromWeb;

    public String getMySessionId() {
        return mySessionId;
    }

    public void setMySessionId(String mySessionId) {
        this.mySessionId = mySessionId;
    }

    public String getMySessionType() {
        return mySessionType;
    }

    public void setMySessionType(String mySessionType) {
        this.mySessionType = mySessionType;
    }

    public int getmScreenRatio() {
        return mScreenRatio;
    }

    public void setmScreenRatio(int mScreenRatio) {
        this.mScreenRatio = mScreenRatio;
    }

    public int getmSessionContentGoBackType() {
        return mSessionContentGoBackType;
    }

    public void setmSessionContentGoBackType(int mSessionContentGoBackType) {
        this.mSessionContentGoBackType = mSessionContentGoBackType;
    }

    public boolean isAllowEditAfterSubmit() {
        return allowEditAfterSubmit;
    }

    public void setAllowEditAfterSubmit(boolean allowEditAfterSubmit) {
        this.allowEditAfterSubmit = allowEditAfterSubmit;
    }

    public String getClientShowResult() {
        return clientShowResult;
    }

    public void setClientShowResult(String clientShowResult) {
        this.clientShowResult = clientShowResult;
    }

    public boolean isOfflineSession() {
        return offlineSession;
    }

    public void setOfflineSession(boolean offlineSession) {
        this.offlineSession = offlineSession;
    }

    public String getmSessionTitle() {
        return mSessionTitle;
    }

    public void setmSessionTitle(String mSessionTitle) {
        this.mSessionTitle = mSessionTitle;
    }

    public SessionAnim getmSessionAnim() {
        return mSessionAnim;
    }

    /**
     * Keeps the given object, not a copy, so download properties set on it later are visible here
     * until this session is serialized.
     */
    public void setmSessionAnim(SessionAnim mSessionAnim) {
        this.mSessionAnim = mSessionAnim;
    }

    public boolean ismSessionIsPortrait() {
        return mSessionIsPortrait;
    }

    public void setmSessionIsPortrait(boolean mSessionIsPortrait) {
        this.mSessionIsPortrait = mSessionIsPortrait;
    }

    public boolean isBusiness() {
        return business;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public String getSchoolLogo() {
        return schoolLogo;
    }

    public void setSchoolLogo(String schoolLogo) {
        this.schoolLogo = schoolLogo;
    }

    public String getCourseBookLogoUrl() {
        return courseBookLogoUrl;
    }

    public void setCourseBookLogoUrl(String courseBookLogoUrl) {
        this.courseBookLogoUrl = courseBookLogoUrl;
    }

    public SessionExtend getSessionExtend() {
        return sessionExtend;
    }

    public void setSessionExtend(SessionExtend sessionExtend) {
        this.sessionExtend = sessionExtend;
    }

    public boolean isCanDownloadFileFromWeb() {
        return canDownloadFileFromWeb;
    }

    public void setCanDownloadFileFromWeb(boolean canDownloadFileFromWeb) {
        this.canDownloadFileFromWeb = canDownloadFileFromWeb;
    }
}
