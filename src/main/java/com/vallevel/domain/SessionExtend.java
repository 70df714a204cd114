/*
 * Per-session settings and student state that decide what a learner may do and how HTML content is
 * sized. Completion checks run through isCanCompleteType, which requires AppUtils.hasValue to
 * report no value for the application's port, a current SelfPaced session and no course book.
 * canSeeResults and canSubmitAnswer then read the finished status that finishSessionStudentStatus
 * and clearSessionStudentStatus set. HTML sizing takes the stored width and height, or defaults
 * when they are not positive, and orders them so width is the larger. It then turns their ratio
 * into percent strings for portrait or landscape layout.
 */
package com.vallevel.domain;

import android.text.TextUtils;

import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SessionExtend implements Serializable {
    @Expose
    private String zoomMeetingID;
    @Expose
    private String zoomMeetingPwd;
    @Expose
    private String sessionStudentStatus;
    @Expose
    private boolean remindReg=false;
    @Expose
    private boolean useEmailRegister;
    @Expose
    private String schoolId;

    @Expose
    private boolean useZoom=false;

    @Expose
    private boolean isAllowClickMenuItems = true;

    @Expose
    private String courseBookId;

    @Expose
    private boolean isCertificate = false;
    @Expose
    private boolean isCertificateSuccess = false;

    @Expose
    private boolean isDisplayResultButton = true;

    @Expose
    private boolean isSDCard = false;

    @Expose
    private boolean isNeedCheckSDCard = false;

    /**
     * Fallback size used when htmlWidth or htmlHeight is zero or negative; its ratio floors to
     * 1.519, matching defaultHtmlPercent and the string 151.9.
     */
    private double defaultHtmlWidth = 696;
    private double defaultHtmlHeight = 458;
    private double htmlWidth = 0;
    private double htmlHeight = 0;
    private double defaultHtmlPercent = 1.519;
    private String defaultHtmlPercentStr = "151.9";

    /**
     * Scales the ratio to a percentage with one decimal, e.g. 1.519 gives 151.9; if formatting
     * fails or yields an empty string, the stored default text is used.
     */
    private String formatHtmlPercent() {
        double d = getHtmlPercent();
        String str = "";
        try {
            str = String.format("%.1f", d * 100);
        } catch (Exception ex) {}
        return TextUtils.isEmpty(str) ? defaultHtmlPercentStr : str;
    }

    /**
     * Results show only for a completable session that is not a certificate and whose status is
     * finished.
     */
    public boolean canSeeResults(boolean isPastSession, String scheduleType) {
        if (!isCanCompleteType(isPastSession, scheduleType)) {
            return false;
        }
        if (isCertificate()) {
            return false;
        }
        return isFinished();
    }

    /**
     * Sessions outside the completable type always accept answers; completable ones accept them
     * until the status is finished.
     */
    public boolean canSubmitAnswer(boolean isPastSession, String scheduleType) {
        if (!isCanCompleteType(isPastSession, scheduleType)) {
            return true;
        }
        return !isFinished();
    }

    public void clearSessionStudentStatus() {
        sessionStudentStatus = "";
    }

    public void finishSessionStudentStatus() {
        sessionStudentStatus = "IsFinished";
    }

    public String getCourseBookId() {
        return courseBookId;
    }

    public double getHtmlHeight() {
        return Math.min(getRealHtmlWidth(), getRealHtmlHeight());
    }

    /**
     * In portrait the height is expressed relative to width using the ratio, e.g. 151.9%w;
     * otherwise it fills the height as 100%h.
     */
    public String getHtmlHeightPercentStr(boolean isPort) {
        String str = "100%h";
        if (isPort) {
            str = formatHtmlPercent() + "%w";
        }
        return str;
    }

    /**
     * Width over height, floored to three decimals; since width is the larger side, the ratio is
     * at least 1. Example: 1024 by 768 gives 1.3333, floored to 1.333. A result of exactly 0 falls
     * back to defaultHtmlPercent.
     */
    public double getHtmlPercent() {
        double d = 0.0d;
        try {
            d = Math.floor(getHtmlWidth() * 1.0 / getHtmlHeight() * 1000) / 1000;
        } catch (Exception ex) {}
        return d == 0.0d ? defaultHtmlPercent : d;
    }

    public double getHtmlWidth() {
        return Math.max(getRealHtmlWidth(), getRealHtmlHeight());
    }

    /**
     * Mirror of getHtmlHeightPercentStr: landscape gives the ratio against height, e.g. 151.9%h,
     * and portrait gives 100%w.
     */
    public String getHtmlWidthPercentStr(boolean isPort) {
        String str = formatHtmlPercent() + "%h";
        if (isPort) {
            str = "100%w";
        }
        return str;
    }

    public double getRealHtmlHeight() {
        return htmlHeight <= 0 ? defaultHtmlHeight : htmlHeight;
    }

    public double getRealHtmlWidth() {
        return htmlWidth <= 0 ? defaultHtmlWidth : htmlWidth;
    }

    public String getSchoolId() {
        if (schoolId == null) {
            schoolId = "";
        }
        return schoolId;
    }

    public String getSessionStudentStatus() {
        return sessionStudentStatus;
    }

    public String getZoomMeetingID() {
        return zoomMeetingID;
    }

    public String getZoomMeetingPwd() {
        return zoomMeetingPwd;
    }

    public boolean isAllowClickMenuItems() {
        return isAllowClickMenuItems;
    }

    /**
     * All four conditions must hold; scheduleType is compared case-sensitively, and a null value
     * fails.
     */
    public boolean isCanCompleteType(boolean isPastSession, String scheduleType) {
        return !AppUtils.hasValue(EQLApplication.getInstance().getPort()) && !isPastSession && "SelfPaced".equals(scheduleType) && !isCoursebook();
    }

    public boolean isCertificate() {
        return isCertificate;
    }

    public boolean isCertificateSuccess() {
        return isCertificateSuccess;
    }

    /**
     * True for a non-empty id that differs, ignoring case, from the constant compared here.
     */
    public boolean isCoursebook() {
        return !TextUtils.isEmpty(courseBookId) && !"00000000-0000-0000-0000-000000000000".equalsIgnoreCase(courseBookId);
    }

    /**
     * A certificate session always reports true, whatever the stored flag holds.
     */
    public boolean isDisplayResultButton() {
        if (isCertificate()) {
            return true;
        }
        return isDisplayResultButton;
    }

    /**
     * Case-insensitive match, so a null or empty status counts as not finished.
     */
    public boolean isFinished() {
        return "IsFinished".equalsIgnoreCase(sessionStudentStatus);
    }

    public boolean isNeedCheckSDCard() {
        return isNeedCheckSDCard;
    }

    public boolean isRemindReg() {
        return remindReg;
    }

    public boolean isSDCard() {
        return isSDCard;
    }

    public boolean isUseEmailRegister() {
        return useEmailRegister;
    }

    public boolean isUseZoom() {
        return useZoom;
    }

    public void setAllowClickMenuItems(boolean allowClickMenuItems) {
        isAllowClickMenuItems = allowClickMenuItems;
    }

    public void setCertificate(boolean certificate) {
        isCertificate = certificate;
    }

    public void setCertificateSuccess(boolean certificateSuccess) {
        isCertificateSuccess = certificateSuccess;
    }

    public void setCourseBookId(String courseBookId) {
        this.courseBookId = courseBookId;
    }

    public void setDisplayResultButton(boolean displayResultButton) {
        isDisplayResultButton = displayResultButton;
    }

    public void setHtmlHeight(double htmlHeight) {
        this.htmlHeight = htmlHeight;
    }

    public void setHtmlWidth(double htmlWidth) {
        this.htmlWidth = htmlWidth;
    }

    public void setNeedCheckSDCard(boolean needCheckSDCard) {
        isNeedCheckSDCard = needCheckSDCard;
    }

    public void setRemindReg(boolean remindReg) {
        this.remindReg = remindReg;
    }

    public void setSDCard(boolean SDCard) {
        isSDCard = SDCard;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSessionStudentStatus(String sessionStudentStatus) {
        this.sessionStudentStatus = sessionStudentStatus;
    }

    public void setUseEmailRegister(boolean useEmailRegister) {
        this.useEmailRegister = useEmailRegister;
    }

    public void setUseZoom(boolean useZoom) {
        this.useZoom = useZoom;
    }

    public void setZoomMeetingID(String zoomMeetingID) {
        this.zoomMeetingID = zoomMeetingID;
    }

    public void setZoomMeetingPwd(String zoomMeetingPwd) {
        this.zoomMeetingPwd = zoomMeetingPwd;
    }
}
