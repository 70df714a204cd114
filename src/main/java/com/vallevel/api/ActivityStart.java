/*
 * Central static launchers that open the app's screens by building an Intent with the extras each
 * target reads and starting it. Most launches come from generated AndroidAnnotations builders; a
 * few use a plain Intent. Session content goes through one routing method that chooses, by live
 * state, real type and the Zoom flag in the session extend, between a meeting screen, a live page,
 * the Zoom start screen and the standard content screen. Results, calendar, reports and file
 * previews are web pages opened in web-view activities with cookies enabled, and their URLs are
 * built from the application's base or cloud URL. Most launchers catch and drop any exception, so
 * a failed launch shows nothing to the user.
 */
package com.vallevel.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallevel.activity.LiveMeetingStartActivity;
import com.vallevel.activity.LiveSessionContentActivity_;
import com.vallevel.activity.MainActivityV4_;
import com.vallevel.activity.SessionContentV3Activity_;
import com.vallevel.activity.StudentListActivity_v2_;
import com.vallevel.activity.StudentRegisterActivity_;
import com.vallevel.activity.WebPageActivity_;
import com.vallevel.activity.WebPageAutoActivity_;
import com.vallevel.activity.WebPageLandscapeActivity_;
import com.vallevel.activity.WebPagePortraitActivity_;
import com.vallevel.activity.zoom.SessionContentWithZoomStartActivity;
import com.vallevel.api.domain.Session;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.domain.FileResource;
import com.vallevel.domain.ScreenConfig;
import com.vallevel.domain.Session2;
import com.vallevel.domain.UnViewFileStatus;
import com.vallevel.domain.ZoomSession;
import com.zipow.videobox.ConfActivity;

import org.androidannotations.api.builder.ActivityIntentBuilder;

public class ActivityStart {
    /**
     * Request code that StartSessionListActivityForResult passes to startForResult.
     */
    public static final int LogoutResult = 1001;
    /**
     * Opens MainActivityV4_ with the student id, list type, start-page flag and the four login
     * values as extras. Any exception while building or starting is caught and discarded, so a
     * failed launch has no visible effect.
     */
    public static void StartCourseBookListActivity(Context context, String loginUserName,
                                                   String loginPassword, String loginSchool,
                                                   String loginRole, boolean isStartPage, String studentId, int listType) {
        try {
            MainActivityV4_.intent(context).extra("myStudentId", studentId).extra("listType", listType)
                    .extra("isStartPage", isStartPage).extra("loginUserName", loginUserName)
                    .extra("loginPassword", loginPassword).extra("loginSchool", loginSchool)
                    .extra("loginRole", loginRole).start();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the same main screen as StartCourseBookListActivity through the shared builder, but
     * without the isStartPage extra.
     */
    public static void StartSessionListActivity(Context context, String studentId, int listType,
                                                String loginUserName, String loginPassword, String loginSchool, String loginRole) {
        try {
            getSessionListIntentBuilder(context, studentId, listType, loginUserName, loginPassword, loginSchool, loginRole).start();
        } catch (Exception e) {
        }
    }

    /**
     * Converts the Session2 into a Session through LoginHelper.getSessionData, keyed by its
     * session code with the false flag passed unchanged. It then lets the Session overload pick
     * the target screen.
     */
    public static void StartSessionContentActivity(Context context, Session2 session, int
            sessionContentGoBackType) {
        StartSessionContentActivity(context, LoginHelper.getSessionData(session.getSessionCode(),
                session, false, context), sessionContentGoBackType);
    }

    /**
     * Does the same conversion as the overload above, but always sends a go-back type of 7 as the
     * sessionContentGoBackType extra.
     */
    public static void StartSessionContentWithDefaultActivity(Context context, Session2 session) {
        StartSessionContentActivity(context, LoginHelper.getSessionData(session.getSessionCode(),
                session, false, context), 7);
    }

    /**
     * Routes to one of four screens. A live session whose real type is "zoom" in any case opens
     * LiveMeetingStartActivity with its meeting id and password. Any other live session opens the
     * live page with its liveUrl. A non-live session whose extend has useZoom set opens the Zoom
     * start screen. All remaining sessions open SessionContentV3Activity_.
     */
    public static void StartSessionContentActivity(Context context, Session session, int
            sessionContentGoBackType) {
        try {
            if (session.isLive()) {
                if ("Zoom".equalsIgnoreCase(session.getRealType())) {
                    StartLiveMeetingActivity(context, session.getMeetingId(), session.getMeetingPwd(), session.getSessionId(), session.getTitle(), session.getDescription());
                } else {
                    StartLiveSessionContentActivity(context, session.getLiveUrl(), session.getSessionId(), session.getTitle(), session.getDescription());
                }
            } else {
                if (session.getSessionExtend().isUseZoom()) {
                    StartSessionContentWithZoomStartActivity(context, session, session.isDownloaded(), sessionContentGoBackType);
                } else {
                    // screenRatio is measured from the current device here, not read from the
                    // session; the Zoom path computes it the same way.
                    SessionContentV3Activity_.intent(context).extra("mySessionId", session.getSessionId())
                            .extra("mySessionType", session.getSessionType())
                            .extra("screenRatio", AppUtils.getScreenRatio(context))
                            .extra("sessionContentGoBackType", sessionContentGoBackType)
                            .extra("isAllowEditAfterSubmit", session.isAllowEditAfterSubmit())
                            .extra("clientShowResult", session.getClientShowResult())
                            .extra("isOfflineSession", session.isDownloaded())
                            .extra("mSessionTitle", session.getTitle())
                            .extra("mSessionAnim", session.getSessionAnim())
                            .extra("mSessionIsPortrait", session.isPortrait())
                            .extra("mSessionExtend", session.getSessionExtend()).start();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Works like StartSessionListActivity, but starts the screen with startForResult(LogoutResult)
     * so a result comes back to the caller.
     */
    public static void StartSessionListActivityForResult(Context context, String studentId, int
            listType, String loginUserName, String loginPassword, String loginSchool, String
                                                                 loginRole) {
        try {
            getSessionListIntentBuilder(context, studentId, listType, loginUserName, loginPassword, loginSchool, loginRole).startForResult(LogoutResult);
        } catch (Exception e) {
        }
    }

    /**
     * The caller supplies requestCode, and isFromLogin travels under the isStartPage key that the
     * non-result variant also uses.
     */
    public static void StartCourseBookListActivityForResult(Context context, String loginUserName,
                                                            String loginPassword, String loginSchool,
                                                            String loginRole, boolean isFromLogin, String studentId, int listType, int requestCode) {
        try {
            MainActivityV4_.intent(context).extra("myStudentId", studentId).extra("listType", listType).extra("isStartPage", isFromLogin)
                    .extra("loginUserName", loginUserName)
                    .extra("loginPassword", loginPassword).extra("loginSchool", loginSchool)
                    .extra("loginRole", loginRole).startForResult(requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same session fields as the content launch plus visibility, school id, session code
     * and the live fields (liveUrl, liveMeetingId, real type). The meeting password is not among
     * them.
     */
    public static void StartStudentListActivity(Context context, Session session) {
        try {

            StudentListActivity_v2_.intent(context).extra("mySessionId", session.getSessionId())
                    .extra("mySessionType", session.getSessionType()).extra("sessionVisibility", session.getSessionVisibility()).extra("schoolId", session.getSchoolId())
                    .extra("isAllowEditAfterSubmit", session.isAllowEditAfterSubmit())
                    .extra("clientShowResult", session.getClientShowResult())
                    .extra("isOfflineSession", session.isDownloaded())
                    .extra("mySessionCode", session.getSessionCode())
                    .extra("mIsLive", session.isLive())
                    .extra("liveUrl", session.getLiveUrl())
                    .extra("mSessionTitle", session.getTitle())
                    .extra("mSessionDesc", session.getDescription())
                    .extra("liveMeetingId", session.getMeetingId())
                    .extra("mRealSessionType", session.getRealType())
                    .extra("mSessionAnim", session.getSessionAnim())
                    .extra("mSessionIsPortrait", session.isPortrait())
                    .extra("mSessionExtend", session.getSessionExtend())
                    .start();

        } catch (Exception e) {

        }
    }

    /**
     * Uses the same extras as StartStudentListActivity without visibility, adds mRegType, and
     * starts for result with the caller's requestCode. Unlike most launchers here, it prints a
     * caught exception's stack trace instead of discarding it silently.
     */
    public static void StartStudentRegisterActivity(Context context, Session session, int requestCode, int regType) {
        try {
            StudentRegisterActivity_.intent(context).extra("schoolId", session.getSchoolId())
                    .extra("mySessionId", session.getSessionId())
                    .extra("mySessionType", session.getSessionType())
                    .extra("isAllowEditAfterSubmit", session.isAllowEditAfterSubmit())
                    .extra("clientShowResult", session.getClientShowResult())
                    .extra("isOfflineSession", session.isDownloaded())
                    .extra("mySessionCode", session.getSessionCode())
                    .extra("mIsLive", session.isLive())
                    .extra("liveUrl", session.getLiveUrl())
                    .extra("mSessionTitle", session.getTitle())
                    .extra("mSessionDesc", session.getDescription())
                    .extra("liveMeetingId", session.getMeetingId())
                    .extra("mRealSessionType", session.getRealType())
                    .extra("mSessionAnim", session.getSessionAnim())
                    .extra("mSessionIsPortrait", session.isPortrait())
                    .extra("mRegType", regType)
                    .extra("mSessionExtend", session.getSessionExtend())
                    .startForResult(requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes only the session id, live URL, title and description; no screen ratio or go-back type
     * is sent.
     */
    public static void StartLiveSessionContentActivity(Context context, String liveUrl, String
            sessionId, String sessionTitle, String sessionDesc) {
        try {
            LiveSessionContentActivity_.intent(context).extra("mySessionId", sessionId).extra
                    ("liveUrl", liveUrl).extra("mSessionTitle", sessionTitle)
                    .extra("mSessionDesc", sessionDesc).start();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a plain Intent with the same extra keys the other launchers use for meeting id,
     * session id, title and description, and adds the meeting password.
     */
    public static void StartLiveMeetingActivity(Context context, String liveMeetingId, String liveMeetingPwd, String sessionId, String sessionTitle, String sessionDesc) {
        try {
            Intent intent = new Intent(context, LiveMeetingStartActivity.class);
            intent.putExtra("liveMeetingId", liveMeetingId);
            intent.putExtra("liveMeetingPwd", liveMeetingPwd);
            intent.putExtra("mySessionId", sessionId);
            intent.putExtra("mSessionTitle", sessionTitle);
            intent.putExtra("mSessionDesc", sessionDesc);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    public static void StartSessionResultsActivity(Context context, String sessionId, String
            studentId, boolean isPortrait) {
        // The ids are inserted as given and not URL-encoded. For example, sessionId "42" and
        // studentId "7" give <base>student/session/sessionresult?sessionId=42&studentId=7.
        String url = String.format(EQLApplication.getInstance().getBaseUrl(context) + "student/session/sessionresult?sessionId=%1$s&studentId=%2$s",
                sessionId, studentId);

        // The flag chooses the portrait web page or the default one. This method has no try/catch,
        // so any launch exception reaches the caller.
        if (isPortrait) {
            WebPagePortraitActivity_.intent(context).extra("url", url).extra("mUseCookie", true).start();
        } else {
            WebPageActivity_.intent(context).extra("url", url).extra("mUseCookie", true)
                    .start();
        }
    }

    /**
     * Does nothing when url is null or empty, or when fileResource is null.
     */
    public static void  StartPreviewFileActivity(Context context, String url, FileResource fileResource)
    {
        if (!TextUtils.isEmpty(url) && fileResource!=null)
        {
            UnViewFileStatus status, parcelableStatus;
            // Records the file id and whether it has already been viewed, and hands this to the
            // web page as the unViewFileStatus extra.
            status = new UnViewFileStatus(fileResource.getId(), fileResource.isView());

            // Web links open the asset directly; other files go through the preview page, epub in portrait
            if ("WebPageLink".equalsIgnoreCase(fileResource.getMediaType()))
            {
                // For links, the incoming url is dropped and replaced by the cloud URL plus
                // api/asset/<id>. The link then opens in the auto-orientation page below.
                url=EQLApplication.getInstance().getCloudUrl()+String.format("api/asset/%1$s",
                        fileResource.getId());
            }
            else
            {
                // Of the values placed in the query string, only url and videoHtml go through
                // urlEncode; the others are inserted as they are.
                url=String.format(EQLApplication.getInstance().getCloudUrl()+"content/previewfile?url=%1$s&mediaType=%2$s&fileExtension=%3$s&fileId=%4$s&videoHtml=%5$s",
                        AppUtils.urlEncode(url),
                        fileResource.getMediaType(),
                        fileResource.getFileExtension(),
                        fileResource.getBlobFileId(),
                        AppUtils.urlEncode(fileResource.getVideoHtml()));

                // Epub previews open in the portrait web page and return early, so the
                // auto-orientation launch below does not also start.
                if (fileResource.getFileExtension().equalsIgnoreCase("epub")) {
                    parcelableStatus = (UnViewFileStatus) status;
                    WebPagePortraitActivity_.intent(context).extra("url", url).extra("mUseCookie", true).extra(
                            "mShowClose", false).extra("mShowClose2", true).extra("unViewFileStatus",
                            parcelableStatus).start();
                    return;
                }
            }

            // Reached by web links and by every non-epub file. It shows the second close control
            // and hides the first, the same as the epub branch.
            WebPageAutoActivity_.intent(context).extra("url", url).extra("mUseCookie", true).extra(
                    "mShowClose", false).extra("mShowClose2", true).extra("unViewFileStatus",
                    status).start();
        }
    }

    /**
     * Sets only mShowClose to false, with no mShowClose2, and has no try/catch, so launch
     * exceptions reach the caller.
     */
    public static void StartCalendarActivity(Context context) {

        String url = EQLApplication.getInstance().getBaseUrl(context) + "Student/Calendar";

            WebPageAutoActivity_.intent(context).extra("url", url).extra("mUseCookie", true).extra(
                    "mShowClose", false).start();
    }

    /**
     * The empty classId makes getReportUrl add no query string.
     */
    public static void StartReportActivity(Context context, boolean isDetail) {
        StartReportActivity(context, isDetail, "");
    }
    /**
     * Reports always open in the landscape web page with the second close control shown.
     */
    public static void StartReportActivity(Context context, boolean isDetail, String classId) {

        String url = getReportUrl(context, isDetail, classId);

        WebPageLandscapeActivity_.intent(context).extra("url", url).extra("mUseCookie", true).extra(
                "mShowClose", false).extra("mShowClose2", true).start();
    }

    /**
     * Builds the URL from the base URL. For example, isDetail false with classId "c1" gives
     * <base>student/report/gradebook?classId=c1, while isDetail true with a null or empty classId
     * gives <base>student/report/detail with no query. classId is not URL-encoded.
     */
    public static String getReportUrl(Context context, boolean isDetail, String classId) {
        String reportUrl = EQLApplication.getInstance().getBaseUrl(context);
        if (isDetail){
            reportUrl += "student/report/detail";
        }else {
            reportUrl += "student/report/gradebook";
        }
        if (!TextUtils.isEmpty(classId))
        {
            reportUrl+="?classId="+classId;
        }
        return reportUrl;
    }
    /**
     * Both session-list launchers share this builder. It returns without starting so each caller
     * can choose start or startForResult, and it returns null if building throws.
     */
    private static ActivityIntentBuilder getSessionListIntentBuilder(Context context, String studentId, int listType, String userName, String password, String school, String role)
    {
        try{
            return (ActivityIntentBuilder) MainActivityV4_.intent(context).extra("myStudentId", studentId).extra("listType", listType)
                    .extra("loginUserName", userName)
                    .extra("loginPassword", password).extra("loginSchool", school)
                    .extra("loginRole", role);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Starts the Zoom package's SessionContentV3Activity_, not the one imported at the top, as a
     * join-by-URL action. The action is ConfActivity's class name plus ".action.JOIN_BY_URL". The
     * data URI comes from AppUtils.buildJoinUrl, which receives a ScreenConfig holding the given
     * orientation and ratio.
     */
    public static void StartSessionContentWithZoomActivity(Context context, int screenRatio, boolean isMenuConfigPortraitMode, Intent startupIntentData)
    {
        try{
            ScreenConfig screenConfig=new ScreenConfig();
            screenConfig.setPortrait(isMenuConfigPortraitMode);
            screenConfig.setScreenRatio(screenRatio);
            // urlAction and screenName are copied from startupIntentData when present, and
            // otherwise sent as empty strings. FLAG_ACTIVITY_REORDER_TO_FRONT brings an instance
            // already in the task to the front instead of creating another one.
            com.vallevel.activity.zoom.SessionContentV3Activity_.intent(context)
                   .extra("screenRatio", screenRatio)
                   .extra("urlAction", startupIntentData.hasExtra("urlAction") ? startupIntentData.getStringExtra("urlAction") : "")
                   .extra("screenName",startupIntentData.hasExtra("screenName") ? startupIntentData.getStringExtra("screenName") : "")
                   .extra("mSessionIsPortrait", isMenuConfigPortraitMode)
                    .action(String.format("%1$s.action.JOIN_BY_URL", ConfActivity.class.getName()))
                    .data(Uri.parse( AppUtils.buildJoinUrl(screenConfig)))
                    .flags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .start();
        }catch (Exception e){
        }
    }

    /**
     * Packs the session fields the content screen needs into one ZoomSession, with the ratio
     * measured from the device and the caller's go-back type. It then delegates to the overload
     * below, which adds the meeting id and password.
     */
    public static void StartSessionContentWithZoomStartActivity(Context context, Session session, boolean isOfflineSession, int goBackType)
    {
        try {
            ZoomSession userData=new ZoomSession();
            userData.setMySessionId(session.getSessionId());
            userData.setMySessionType(session.getSessionType());
            userData.setmScreenRatio(AppUtils.getScreenRatio(context));
            userData.setmSessionContentGoBackType(goBackType);
            userData.setAllowEditAfterSubmit(session.isAllowEditAfterSubmit());
            userData.setClientShowResult(session.getClientShowResult());
            userData.setOfflineSession(isOfflineSession);
            userData.setmSessionTitle(session.getTitle());
            userData.setmSessionAnim(session.getSessionAnim());
            userData.setmSessionIsPortrait(session.isPortrait());
            // The business flag comes from the application's isSessionValid result and the school
            // logo from its session state; the course book logo is always empty here.
            userData.setBusiness(EQLApplication.getInstance().isSessionValid());
            userData.setSchoolLogo(EQLApplication.getInstance().getSessionState().getLogo());
            userData.setCourseBookLogoUrl("");
            userData.setSessionExtend(session.getSessionExtend());
            StartSessionContentWithZoomStartActivity(context, session.getMeetingId(),session.getMeetingPwd(), userData);
        }catch (Exception e){
        }

    }

    /**
     * Sends the meeting id and password as separate extras next to the zoomSession bundle. The
     * putExtra overload that accepts it means ZoomSession is Parcelable or Serializable.
     */
    public static void StartSessionContentWithZoomStartActivity(Context context, String liveMeetingId, String liveMeetingPwd, ZoomSession userData)
    {
        try {
            Intent intent = new Intent(context, SessionContentWithZoomStartActivity.class);
            intent.putExtra("liveMeetingId", liveMeetingId);
            intent.putExtra("liveMeetingPwd", liveMeetingPwd);
            intent.putExtra("zoomSession", userData);
            context.startActivity(intent);
        }catch (Exception e){
        }
    }
}
