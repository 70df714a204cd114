/*
 * Holds static tables that decide which named actions a user may perform, based on the first
 * recognised role in the user's role list. init must run before any check, because it fills the
 * tables the checks read. The overloads without a user read the signed-in user from the
 * application instance. Session types are keyed by their localised list labels, so session checks
 * use the same strings the UI shows.
 */
package com.vallevel.core;

import android.content.Context;

import com.vallevel.domain.UserInfo;
import com.vallevel.standard.activity.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RolePermissions {
    /**
     * Maps a lower-case role name to the actions it allows. The lists come from Arrays.asList, so
     * they cannot grow or shrink.
     */
    public static HashMap<String, List<String>> roleActions;
    /**
     * The keys are localised session-list labels, so they depend on the locale in effect when init
     * ran.
     */
    public static HashMap<String, String> sessionActions;
    private static List<String> publicActions;

    /**
     * Returns an empty string when no user is signed in.
     */
    public static String getCurrentUserId() {
        UserInfo user = getCurrentUser();
        return user != null ? user.getId() : "";
    }

    /**
     * Each call builds all three tables from scratch, so calling it again after a locale change
     * re-keys sessionActions with the new labels.
     */
    static void init(Context context) {
        publicActions = new ArrayList<>();
        publicActions.add("login");

        sessionActions = new HashMap<>();
        sessionActions.put(context.getString(R.string.session_list_interactive), "viewInstructorLedSession");
        sessionActions.put(context.getString(R.string.session_list_selfpaced), "viewSelfPaceSession");
        sessionActions.put(context.getString(R.string.session_list_survey), "viewSurveySession");
        sessionActions.put(context.getString(R.string.session_list_public), "viewPublicSession");
        sessionActions.put(context.getString(R.string.session_list_live), "viewLiveSession");
        sessionActions.put(context.getString(R.string.session_list_zoom), "viewZoomSession");
        sessionActions.put(context.getString(R.string.session_list_onsite), "viewOnSiteSession");

        roleActions = new HashMap<>();
        List<String> student = Arrays.asList(
                "login",
                "viewCourseBook",
                "viewSelfPaceSession",
                "viewInstructorLedSession",
                "viewSurveySession",
                "viewPublicSession",
                "viewLiveSession",
                "viewZoomSession",
                "viewOnSiteSession",
                "viewSessionPercentage",
                "sessionOffline",
                "courseBookOffline",
                "questionAnswerSubmit",
                "questionRecordSubmit",
                "questionCheckMarkSubmit",
                "questionRecordView",
                "questionCourseEnd",
                "changeHead",
                "changePassword",
                "viewCalendar",
                "viewPersonalFile",
                "viewReport",
                "viewPDPA",
                "exportSDCardAnswers",
                "uploadSDCardAnswers",
                "qrCode",
                "likeGet",
                "likePost"
        );
        roleActions.put("student", student);

        List<String> schoolPublicAccount = Arrays.asList(
                "login",
                "viewCourseBook",
                "viewSelfPaceSession",
                "viewInstructorLedSession",
                "viewSurveySession",
                "viewPublicSession",
                "viewLiveSession",
                "viewZoomSession",
                "questionAnswerSubmit",
                "questionCheckMarkSubmit",
                "questionRecordView",
                "questionCourseEnd"
        );
        roleActions.put("schoolpublicaccount", schoolPublicAccount);

        List<String> teacher = Arrays.asList(
                "login",
                "viewCourseBook",
                "viewSelfPaceSession",
                "viewSurveySession",
                "changePassword",
                "questionRecordView",
                "viewSessionResult",
                "uploadSDCardAnswers",
                "changeHead",
                "likeGet"
        );
        roleActions.put("teacher", teacher);
    }

    /**
     * Only the first role found in roleActions decides, and the match ignores case. For example,
     * roles ["Teacher", "student"] use the teacher list, so viewZoomSession is refused. Null role
     * entries are skipped. A user with no known role falls through to the check against
     * publicActions at the end.
     */
    public static boolean canAccess(UserInfo user, String action) {
        String loweredRole;
        if (user != null && user.getRoles() != null && user.getRoles().length > 0) {
            for (String role : user.getRoles()) {
                if (role != null && roleActions.containsKey(loweredRole = role.toLowerCase())) {
                    return roleActions.get(loweredRole).contains(action);
                }
            }
        }
        return !publicActions.contains(action);
    }

    public static boolean canAccess(String action) {
        return canAccess(getCurrentUser(), action);
    }

    public static boolean isSchoolPublicAccount() {
        return hasRole("schoolpublicaccount");
    }

    /**
     * A null user or an unknown session label gives false; otherwise the label's action goes
     * through canAccess. For example, the live-session label maps to viewLiveSession, which the
     * teacher list lacks.
     */
    public static boolean canAccessSession(UserInfo user, String type) {
        return user != null && sessionActions.containsKey(type) ? canAccess(user, sessionActions.get(type)) : false;
    }

    public static boolean canAccessSession(String type) {
        return canAccessSession(getCurrentUser(), type);
    }

    public static boolean isStudent() {
        return hasRole("student");
    }

    /**
     * Compares names ignoring case, so "STUDENT" matches student. A user who is null or has no
     * roles gets false.
     */
    public static boolean hasRole(UserInfo user, String role) {
        if (user != null && user.getRoles() != null && user.getRoles().length > 0) {
            for (String s : user.getRoles()) {
                if (s.equalsIgnoreCase(role)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean hasRole(String role) {
        return hasRole(getCurrentUser(), role);
    }

    public static boolean isTeacher() {
        return hasRole("teacher");
    }

    /**
     * Reads the application singleton on every call, so the results follow login and logout.
     */
    private static UserInfo getCurrentUser() {
        return EQLApplication.getInstance().getUserData();
    }
}
