/*
 * Handles the app's login flows against a school server: login with credentials, entry by session
 * code, anonymous token login, and reading named profile configs. Login with credentials posts
 * JSON to the configured base URL. If that request fails, it retries once against
 * ServerConfig.baseUrl. On success it chains four steps before reporting: load school settings,
 * log in to the offline service, load culture resources, then load the color config. Session-code
 * entry uses the same retry, then checks the session status and parses the session JSON into a
 * Session. Results are stored on the EQLApplication singleton and reported asynchronously through
 * the callback interfaces, using the numeric error codes declared at the top.
 */
package com.vallevel.api;

import android.content.Context;
import android.text.TextUtils;

import com.vallevel.certificate.Culture;
import com.vallevel.api.callback.CommCallBack;
import com.vallevel.api.domain.BestUConfig;
import com.vallevel.api.domain.CommonConfig;
import com.vallevel.api.domain.LoginUser;
import com.vallevel.api.domain.Session;
import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.ServerConfig;
import com.vallevel.core.ServerConnector;
import com.vallevel.domain.CookieEntry;
import com.vallevel.domain.ColorEntry;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.LoginData;
import com.vallevel.domain.LoginWithSchoolRoleRequest;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.Session2;
import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionCounts;
import com.vallevel.domain.SessionExtend;
import com.vallevel.domain.UserInfo;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.api.EQLServiceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no instance state. The login results (user, cookie store, school
 * settings, palette, culture entities) live on EQLApplication, so callers read them from there
 * after a callback fires.
 */
public class LoginHelper {
    /**
     * These codes are passed as the first argument of onFailure. The value -1 is also the literal
     * passed when the school-info lookup fails inside the login and session flows.
     */
    public static final int Error_None = -1;
    public static final int Error_UserNameEmpty = 1001;
    /**
     * Used when a failed request reports status 0 or 408.
     */
    public static final int Error_Network = 1002;
    public static final int Error_NotStudent = 1003;
    public static final int Error_SessionNotActive = 1004;
    public static final int Error_SessionPublic = 1005;
    /**
     * Used for other failed statuses when the response body holds no "message" text.
     */
    public static final int Error_NetworkOther = 1006;
    /**
     * Used when a request body cannot be built or a response cannot be parsed, usually with an
     * empty or exception message.
     */
    public static final int Error_Exception = 1007;
    public static final int Error_CodeEmpty = 1008;
    /**
     * Used when the server returned a "message" to show. Also used for an empty password, with a
     * localized text.
     */
    public static final int Error_ServerMsg = 1009;
    public static final int Error_SessionNew = 1010;
    public static final int Error_SessionCompleted = 1011;
    public static final int Error_School_Error = 1012;

    /**
     * Reports the outcome of getSchoolInfo. onSuccess fires only after the parsed settings are
     * stored on EQLApplication.
     */
    public interface GetSchoolInfoCallBack {
        void onSuccess();

        void onFailure();
    }

    /**
     * Uses these defaults: the configured base URL first, asynchronous client, account always
     * remembered, user not marked as local.
     */
    public static void Login(boolean isRememberMe, LoginWithSchoolRoleRequest request, final LoginCallBack callBack, Context context) {
        Login(isRememberMe, false, request, callBack, context, false, true, false);
    }

    /**
     * Same as the shorter overload, but the caller decides whether the credentials are saved via
     * AppUtils.saveLoginInfo.
     */
    public static void Login(boolean isRememberMe, LoginWithSchoolRoleRequest request, final LoginCallBack callBack, Context context, boolean isForceRememberAccount) {
        Login(isRememberMe, false, request, callBack, context, false, isForceRememberAccount, false);
    }

    /**
     * Lets the caller choose a synchronous ApiClient; the value is also passed to the follow-up
     * requests.
     */
    public static void Login(boolean isRememberMe, LoginWithSchoolRoleRequest request, final LoginCallBack callBack, Context context, boolean isSync, boolean isForceRememberAccount) {
        Login(isRememberMe, false, request, callBack, context, isSync, isForceRememberAccount, false);
    }

    /**
     * isOfflineLogin selects ServerConfig.baseUrl and disables the retry. isFromOffline marks the
     * resulting user as local. isForceRememberAccount gates saving the credentials. Exactly one of
     * callBack.onSuccess or onFailure ends each request path.
     */
    static void Login(final boolean isRememberMe, final boolean isOfflineLogin, LoginWithSchoolRoleRequest request, final LoginCallBack callBack, final Context context, final boolean isSync, final boolean isForceRememberAccount, final boolean isFromOffline) {
        request.getSessionCode();
        // username must be non-null, because isEmpty() is called on it directly. An empty name
        // fails with Error_UserNameEmpty before any request is made.
        final String username = request.getAccountName();
        final String password = request.getPassword();
        final String schoolId = request.getSchoolId();
        final String role = request.getRole();

        if (username.isEmpty()) {
            if (callBack != null) {
                callBack.onFailure(Error_UserNameEmpty, context.getString(R.string.login_error_username_msg));
            }
            return;
        }
        // TextUtils.isEmpty treats both null and "" as missing, so either one stops the login with
        // Error_ServerMsg.
        if (TextUtils.isEmpty(password)) {
            if (callBack != null) {
                callBack.onFailure(Error_ServerMsg, context.getString(R.string.login_error_msg_password));
            }
            return;
        }

        // A fresh client is built for each call, with URL encoding turned off and a 15-second
        // timeout. isSync decides whether the callbacks below run on the calling thread.
        final ApiClient client = new ApiClient(context, isSync);
        client.setUrlEncodingEnabled(false);
        client.setTimeout(15000);

        String url = "";
        final boolean isOffline;
        // isOffline decides the response shape read in onSuccess. On the retry path it is always
        // true. Otherwise it is true only when AppUtils.isPortValid accepts the port configured on
        // EQLApplication.
        if (isOfflineLogin) {
            url = ServerConfig.baseUrl + "api/app/login";
            isOffline = true;
        } else {
            isOffline = AppUtils.isPortValid(EQLApplication.getInstance().getPort());
            url = EQLApplication.getInstance().getBaseUrl(context);
            url += "api/app/login";
        }

        // Clearing the store means only cookies set by this login response end up in it. On
        // success the same store is published to EQLApplication, after the role check.
        final PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        myCookieStore.clear();
        client.setCookieStore(myCookieStore);

        // The loginType header is sent here only in hotspot mode. LoginWithOfflineService always
        // sends it.
        if (EQLApplication.getInstance().isHotspotEnabled()) {
            client.addHeader("loginType", "1");
        }
        // The request object is serialized to JSON. If that throws, se stays null and the method
        // reports Error_Exception with an empty message, without sending anything.
        StringEntity se = null;
        try {
            String strLogin = AppUtils.toJsonString(request);
            se = new StringEntity(strLogin, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (se == null) {
            if (callBack != null) {
                callBack.onFailure(Error_Exception, "");
            }
            return;
        }
        client.postEntity(context, url, se, "application/json", new ResponseCallback() {
            @Override
            public void onFailure(final int statusCode, Header[] headers, final byte[] responseBody, Throwable arg3) {
                // The error text is read from a "message" field of a JSON body. A null body, a
                // non-JSON body or a missing field all leave it as "".
                String messageInfo = "";
                try {
                    String temp = new String(responseBody);
                    messageInfo = new JSONObject(temp).getString("message");
                } catch (Exception e) {
                }
                // The first failure retries the whole login once with isOfflineLogin true, so it
                // goes to ServerConfig.baseUrl. The retry's own failure goes to the else branch,
                // which ends the recursion.
                if (!isOfflineLogin) {
                    final String offlineMessage = messageInfo;
                    // isFromOffline is false on this retry. A user that logs in through the retry
                    // is marked local in the success handler below instead.
                    Login(isRememberMe, true, request, new LoginCallBack() {
                        @Override
                        public void onSuccess(int code, LoginUser lu, int listType) {
                            lu.setLocalUser(true);//mark as local user
                            EQLApplication.getInstance().setHotspotEnabled(true);//online to offline,need to update hotspot enable
                            if (callBack != null) {
                                callBack.onSuccess(code, lu, listType);
                            }
                        }

                        @Override
                        public void onFailure(final int code, final String message) {
                            // The retry's own code and message are ignored. The error is mapped
                            // from the first attempt's status and message. For example, a first
                            // failure of status 500 with no message becomes Error_NetworkOther.
                            checkLoginError(callBack, statusCode, offlineMessage);
                        }
                    }, context, isSync, isForceRememberAccount, false);
                } else {
                    checkLoginError(callBack, statusCode, messageInfo);
                }
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    final String responseBodyEntity = new String(responseBody);
                    final GsonBuilder gsonb = new GsonBuilder();
                    // Gson is limited to @Expose-annotated fields, so any server field whose model
                    // member lacks @Expose is dropped.
                    gsonb.excludeFieldsWithoutExposeAnnotation();
                    Gson g1 = gsonb.create();

                    LoginUser tempLoginUser;
                    SessionCounts loginSummary = null;
                    Session2 tempSession = null;
                    // The retry path and a valid port both expect a bare LoginUser that carries
                    // its own summary. The normal path expects a LoginData wrapper holding the
                    // user, the summary and a default session.
                    if (isOffline) {
                        tempLoginUser = g1.fromJson(responseBodyEntity, LoginUser.class);
                        loginSummary = tempLoginUser.getLoginSummary();
                    } else {
                        LoginData loginData = g1.fromJson(responseBodyEntity, LoginData.class);
                        tempLoginUser = loginData.getUserInfo();
                        loginSummary = loginData.getLoginSummary();
                        // Only the wrapper shape supplies a default session. On the bare path
                        // tempSession stays null, and that null is written onto the user below.
                        tempSession = loginData.getDefaultSessionForSignupStudent();
                    }

                    // The counts are copied only when a summary came back. Otherwise the user
                    // keeps whatever counts it was parsed with.
                    if (loginSummary != null) {
                        tempLoginUser.setCourseBookCount(loginSummary.getCourseBookCount());
                        tempLoginUser.setInteractiveSessionCount(loginSummary.getInteractiveSessionCount());
                        tempLoginUser.setSelfPacedSessionCount(loginSummary.getSelfPacedSessionCount());
                        tempLoginUser.setPublicSessionCount(loginSummary.getPublicSessionCount());
                        tempLoginUser.setOfflineSessionCount(loginSummary.getOfflineSessionCount());
                        tempLoginUser.setSurverySessionCount(loginSummary.getSurverySessionCount());
                        tempLoginUser.setCertificateNewCount(loginSummary.getCertificateNewCount());
                        tempLoginUser.setCertificateCount(loginSummary.getCertificateCount());
                    }
                    // The password from the request is stored on the user object.
                    tempLoginUser.setPassword(password);
                    tempLoginUser.setDefaultSessionForSignupStudent(tempSession);

                    // isFromOffline is true only when the call came through LoginOffline.
                    if (isFromOffline) {
                        tempLoginUser.setLocalUser(true);
                    }
                    final LoginUser loginUser1 = tempLoginUser;
                    // The school id is taken from the server's user data, not from the request. If
                    // school settings cannot be loaded, the whole login fails with code -1.
                    getSchoolInfo(isOfflineLogin, loginUser1.getSchoolId(), new GetSchoolInfoCallBack() {
                        @Override
                        public void onSuccess() {
                            //valid role,only login with student
                            if (!RolePermissions.canAccess(loginUser1, "login")) {
                                // Rejection happens before setUserData, so a user without the
                                // login permission is never stored. The school settings already
                                // set by getSchoolInfo remain on EQLApplication.
                                if (callBack != null) {
                                    callBack.onFailure(Error_NotStudent, AppUtils.getResString(R.string.login_role_error, context));
                                }
                                return;
                            }
                            // A SchoolPublicAccount role makes getListType return 1; any other
                            // role set gives 2.
                            final boolean isPublic = isSchoolPublicAccount(loginUser1.getRoles());
                            // The user and the cookie store must be published before
                            // LoginWithOfflineService runs. That method writes its token through
                            // getUserData() and merges its cookies into this store.
                            EQLApplication.getInstance().setUserData(loginUser1, false);
                            EQLApplication.getInstance().setCookieStore(myCookieStore);
                            // Both branches run the same chain. The public branch passes isSync to
                            // the culture and color requests, while the other branch passes false.
                            if (isPublic) {
                                if (isForceRememberAccount) {
                                    // The login info is saved only when the caller forces it.
                                    // isRememberMe is passed along as a flag to saveLoginInfo.
                                    AppUtils.saveLoginInfo(username, password, schoolId, role, isRememberMe, context);
                                }
                                // None of these steps can fail the login. The offline service and
                                // culture steps always call onFinish, and both color outcomes
                                // report success with the original status code.
                                LoginWithOfflineService(username, password, schoolId, role, isSync, context, new LoginWithOfflineServiceCallBack() {
                                    @Override
                                    public void onFinish() {
                                        getCulture(isOfflineLogin, loginUser1.getSchoolId(), new GetCultureCallBack() {
                                            @Override
                                            public void onFinish() {
                                                getColorConfigInfo(isOfflineLogin, loginUser1.getSchoolId(), new GetColorConfigCallBack() {
                                                    @Override
                                                    public void onSuccess() {
                                                        if (callBack != null) {
                                                            callBack.onSuccess(statusCode, loginUser1, getListType(isPublic));
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        if (callBack != null) {
                                                            callBack.onSuccess(statusCode, loginUser1, getListType(isPublic));
                                                        }
                                                    }
                                                }, context, isSync);
                                            }
                                        }, context, isSync);
                                    }
                                });
                            } else {
                                if (isForceRememberAccount) {
                                    AppUtils.saveLoginInfo(username, password, schoolId, role, isRememberMe, context);
                                }
                                // Same chain as the public branch. The only difference is that the
                                // culture and color requests below always run asynchronously.
                                LoginWithOfflineService(username, password, schoolId, role, isSync, context, new LoginWithOfflineServiceCallBack() {
                                    @Override
                                    public void onFinish() {
                                        getCulture(isOfflineLogin, loginUser1.getSchoolId(), new GetCultureCallBack() {
                                            @Override
                                            public void onFinish() {
                                                getColorConfigInfo(isOfflineLogin, loginUser1.getSchoolId(), new GetColorConfigCallBack() {
                                                    @Override
                                                    public void onSuccess() {
                                                        if (callBack != null) {
                                                            callBack.onSuccess(statusCode, loginUser1, getListType(isPublic));
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        if (callBack != null) {
                                                            callBack.onSuccess(statusCode, loginUser1, getListType(isPublic));
                                                        }
                                                    }
                                                }, context, false);
                                            }
                                        }, context, false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (callBack != null) {
                                callBack.onFailure(-1, "");
                            }
                        }
                    }, context, isSync);

                } catch (Exception e) {
                    // Any exception while parsing or setting up the chain is reported as
                    // Error_Exception. This includes a null parsed user or an unparseable body.
                    if (callBack != null) {
                        callBack.onFailure(Error_Exception, "");
                    }
                }
            }
        });
    }

    /**
     * Skips the normal base URL and goes straight to ServerConfig.baseUrl, so there is no retry.
     * isFromOffline true marks the returned user as local.
     */
    public static void LoginOffline(boolean isRememberMe, LoginWithSchoolRoleRequest request, final LoginCallBack callBack, Context context) {
        Login(isRememberMe, true, request, callBack, context, false, true, true);
    }

    /**
     * Clearing the session state first means a failed lookup leaves it null rather than holding a
     * previous school's settings.
     */
    static void getSchoolInfo(final boolean isOfflineLogin, String schoolId, final GetSchoolInfoCallBack callBack, final Context context, final boolean isSync) {
        EQLApplication.getInstance().setSessionState(null);

        ApiClient client = new ApiClient(context, isSync);
        String url = isOfflineLogin ? ServerConfig.baseUrl : EQLApplication.getInstance().getBaseUrl(context);
        // The school id is appended as a path segment. For example, id 42 requests base +
        // "api/school/42".
        client.getRequest(String.format(url + "api/school/%1$s", schoolId), new ResponseCallback() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                if (callBack != null) {
                    callBack.onFailure();
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    final String responseBody = new String(arg2);
                    final GsonBuilder gsonb = new GsonBuilder();
                    gsonb.excludeFieldsWithoutExposeAnnotation();
                    Gson g = gsonb.create();
                    SchoolSettings tempSettings = g.fromJson(responseBody, new TypeToken<SchoolSettings>() {
                    }.getType());

                    EQLApplication.getInstance().setSessionState(tempSettings);
                    // Only the normal server path writes the raw school JSON through
                    // EQLServiceUtils. The retry path stores only the parsed settings.
                    if (!isOfflineLogin) {
                        EQLServiceUtils serviceUtils = new EQLServiceUtils(context);
                        serviceUtils.updateSchoolBaseInfo(responseBody);
                    }

                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onFailure();
                    }
                }

            }
        });
    }

    /**
     * The palette is reset to an empty ColorPalette before the request, so any failure leaves an
     * empty palette rather than the previous school's colors. The three profile names are
     * requested in one comma-separated path segment.
     */
    static void getColorConfigInfo(final boolean offline, final String tempschoolId, final GetColorConfigCallBack callBack, final Context context, final boolean isSync) {
        EQLApplication.getInstance().setDomainCache(new ColorPalette());
        ApiClient client = new ApiClient(context, isSync);
        String url = offline ? ServerConfig.baseUrl : EQLApplication.getInstance().getBaseUrl(context);
        client.getRequest(String.format(url + "api/profile/school/%1$s/names/AppMyStuffColorConfig,CourseColorConfig,LogoutColorConfig", tempschoolId), new ResponseCallback() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                if (callBack != null) {
                    callBack.onFailure();
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    final String responseBody = new String(arg2);
                    final GsonBuilder gsonb = new GsonBuilder();
                    gsonb.excludeFieldsWithoutExposeAnnotation();
                    Gson g = gsonb.create();
                    // The body must be a JSON array of ColorEntry objects. It is wrapped in a new
                    // ColorPalette that replaces the empty one.
                    List<ColorEntry> colorData = g.fromJson(responseBody, new TypeToken<List<ColorEntry>>() {
                    }.getType());
                    ColorPalette domainCache = new ColorPalette(colorData);
                    EQLApplication.getInstance().setDomainCache(domainCache);
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Entities are cleared to null on the application object first, and the callback is onFinish
     * on every outcome. A failed load therefore leaves the entities null, and the caller cannot
     * tell it failed. The application context must be an EQLApplication for the casts to succeed.
     */
    static void getCulture(final boolean offline, String tempschoolId, final GetCultureCallBack callBack, final Context context, final boolean isSync) {
        ((EQLApplication) context.getApplicationContext()).setEntities(null);

        ApiClient client = new ApiClient(context, isSync);
        String url = offline ? ServerConfig.baseUrl : EQLApplication.getInstance().getBaseUrl(context);
        // The school id is sent as the schoolid query parameter of the App resource group request.
        client.getRequest(String.format(url + "api/resource/group/App?schoolid=%1$s", tempschoolId), new ResponseCallback() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    final String responseBody = new String(arg2);
                    final GsonBuilder gsonb = new GsonBuilder();
                    gsonb.excludeFieldsWithoutExposeAnnotation();
                    Gson g = gsonb.create();
                    List<Culture> mEntitys = g.fromJson(responseBody, new TypeToken<List<Culture>>() {
                    }.getType());

                    ((EQLApplication) context.getApplicationContext()).setEntities(mEntitys);
                    if (callBack != null) {
                        callBack.onFinish();
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onFinish();
                    }
                }

            }
        });
    }

    /**
     * Tries the configured base URL first and falls back to ServerConfig.baseUrl on failure.
     */
    public static void GoBySession(String sessionCode, final GoBySessionCallBack callBack, Context context) {
        GoBySession(false, sessionCode, callBack, context);
    }

    /**
     * On success, the chain runs getSession validation, then school info, then a user-cache
     * refresh, then culture. Only after all of these does onSuccess receive the parsed Session.
     */
    public static void GoBySession(final boolean isOfflineGo, final String sessionCode, final GoBySessionCallBack callBack, final Context context) {
        // A null or empty code fails at once with Error_CodeEmpty and a localized message.
        if (sessionCode == null || sessionCode.isEmpty()) {
            if (callBack != null) {
                callBack.onFailure(Error_CodeEmpty, context.getString(R.string.message_session_empty));
            }
            return;
        }

        ApiClient client = new ApiClient(context);
        client.setTimeout(15000);
        String url = (!isOfflineGo ? EQLApplication.getInstance().getBaseUrl(context) : ServerConfig.baseUrl);
        // The boolean true formats as "true". For example, code ABC requests base +
        // "api/session/ABC?containsLabels=true&type=login".
        client.getRequest(String.format(url + "api/session/%1$s?containsLabels=%2$s&type=%3$s", sessionCode, true, "login"), new ResponseCallback() {
            @Override
            public void onFailure(final int arg0, Header[] arg1, final byte[] arg2, Throwable arg3) {
                String messageInfo = "";
                try {
                    String temp = new String(arg2);
                    messageInfo = new JSONObject(temp).getString("message");
                } catch (Exception e) {
                }

                // This is the same single retry as Login. If the retry also fails, the error comes
                // from the first attempt's status arg0 and its message.
                if (!isOfflineGo) {
                    final String offlineMessage = messageInfo;
                    GoBySession(true, sessionCode, new GoBySessionCallBack() {
                        @Override
                        public void onSuccess(final int statusCode, final Session sessionData) {
                            if (callBack != null) {
                                callBack.onSuccess(statusCode, sessionData);
                            }
                        }

                        @Override
                        public void onFailure(final int statusCode, final String message) {
                            checkSessionError(callBack, arg0, offlineMessage);
                        }
                    }, context);
                } else {
                    checkSessionError(callBack, arg0, messageInfo);
                }
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, final byte[] responseBody) {
                // getSession checks the session status and parses the body. The offline flag
                // becomes the Session's local marker.
                getSession(sessionCode, responseBody, isOfflineGo, new GoBySessionCallBack() {
                    @Override
                    public void onSuccess(final int sessionStatusCode, final Session session) {
                        // The school settings and culture are loaded for the session's own school,
                        // as read from the session JSON.
                        final String tempSchoolId = session.getSchoolId();
                        getSchoolInfo(isOfflineGo, tempSchoolId, new GetSchoolInfoCallBack() {
                            @Override
                            public void onSuccess() {
                                try {
                                    // refreshUserCache sits inside the try, so a failure there
                                    // reports Error_Exception with the exception's message, which
                                    // may be null.
                                    AppUtils.refreshUserCache(context);
                                    getCulture(isOfflineGo, tempSchoolId, new GetCultureCallBack() {
                                        @Override
                                        public void onFinish() {
                                            if (callBack != null) {
                                                callBack.onSuccess(sessionStatusCode, session);
                                            }
                                        }
                                    }, context, false);
                                } catch (Exception e) {
                                    if (callBack != null) {
                                        callBack.onFailure(Error_Exception, e.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                if (callBack != null) {
                                    // A failed school-info lookup is reported as -1 with an empty
                                    // message, the same as in Login.
                                    callBack.onFailure(-1, "");
                                }
                            }
                        }, context, false);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callBack != null) {
                            callBack.onFailure(code, message);
                        }
                    }
                }, context, statusCode);
            }
        });
    }


    /**
     * Tries the configured base URL first and falls back to ServerConfig.baseUrl on failure.
     */
    public static void GoBySessionWithStudent(String sessionCode, String studentId, final GoBySessionCallBack callBack, Context context) {
        GoBySessionWithStudent(false, sessionCode, studentId, callBack, context);
    }

    /**
     * Unlike GoBySession, this variant does not load school settings or culture. It reports
     * getSession's result directly and asks for containsLabels=false.
     */
    public static void GoBySessionWithStudent(final boolean isOfflineGo, final String sessionCode, final String studentId, final GoBySessionCallBack callBack, final Context context) {
        if (sessionCode == null || sessionCode.isEmpty()) {
            if (callBack != null) {
                callBack.onFailure(Error_CodeEmpty, context.getString(R.string.message_session_empty));
            }
            return;
        }

        ApiClient client = new ApiClient(context);
        client.setTimeout(15000);
        String url = (!isOfflineGo ? EQLApplication.getInstance().getBaseUrl(context) : ServerConfig.baseUrl);
        // The student id is placed in the query as given. For example, code ABC and student 7
        // request base + "api/session/ABC?containsLabels=false&type=login&studentId=7".
        client.getRequest(String.format(url + "api/session/%1$s?containsLabels=false&type=login&studentId=%2$s", sessionCode, studentId), new ResponseCallback() {
            @Override
            public void onFailure(final int arg0, Header[] arg1, final byte[] arg2, Throwable arg3) {
                String messageInfo = "";
                try {
                    String temp = new String(arg2);
                    messageInfo = new JSONObject(temp).getString("message");
                } catch (Exception e) {
                }
                if (!isOfflineGo) {
                    final String offlineMessage = messageInfo;
                    GoBySessionWithStudent(true, sessionCode, studentId, new GoBySessionCallBack() {
                        @Override
                        public void onSuccess(final int statusCode, final Session sessionData) {
                            if (callBack != null) {
                                callBack.onSuccess(statusCode, sessionData);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            // As in GoBySession, the reported error uses the first attempt's
                            // status and message, not the retry's.
                            checkSessionError(callBack, arg0, offlineMessage);
                        }
                    }, context);
                } else {
                    checkSessionError(callBack, arg0, messageInfo);
                }
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, final byte[] responseBody) {
                getSession(sessionCode, responseBody, isOfflineGo, new GoBySessionCallBack() {
                    @Override
                    public void onSuccess(int statusCode, Session sessionData) {
                        if (callBack != null) {
                            callBack.onSuccess(statusCode, sessionData);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        if (callBack != null) {
                            callBack.onFailure(statusCode, message);
                        }
                    }
                }, context, statusCode);
            }
        });
    }

    /**
     * Serializes the Session2 to JSON and reuses the string parser, so both inputs follow the same
     * required-field rules.
     */
    public static Session getSessionData(String sessionCode, Session2 tempSession, boolean localData, Context context) {
        return getSessionData(sessionCode, AppUtils.toJsonString(tempSession), localData, context);
    }

    /**
     * Any exception from a missing required key or a wrong value type makes the method return
     * null. The required keys are id, title, description, sessionVisibility, schoolId,
     * isAllowEditAfterSubmit, clientShowResult and type. The other keys are optional.
     */
    public static Session getSessionData(String sessionCode, String responseBody, boolean localData, Context context) {
        Session mSession;
        try {
            final JSONObject json = new JSONObject(responseBody);
            mSession = new Session();
            // publicError starts false. Only the unknown-type branch sets it, and getSession turns
            // that flag into Error_SessionPublic.
            mSession.setPublicError(false);

            mSession.setLocalSession(localData);
            SessionAnim mSessionAnim = new SessionAnim();
            // Missing animation keys become "" rather than null.
            mSessionAnim.setCorrectImage(json.has("correctImage") ? json.getString("correctImage") : "");
            mSessionAnim.setCorrectAudio(json.has("correctAudio") ? json.getString("correctAudio") : "");
            mSessionAnim.setInCorrectImage(json.has("inCorrectImage") ? json.getString("inCorrectImage") : "");
            mSessionAnim.setInCorrectAudio(json.has("inCorrectAudio") ? json.getString("inCorrectAudio") : "");
            mSession.setSessionAnim(mSessionAnim);
            mSession.setSessionCode(sessionCode);
            mSession.setSessionId(json.getString("id"));
            mSession.setTitle(json.getString("title"));
            mSession.setDescription(json.getString("description"));
            // An absent meeting id leaves the field unset. Only liveUrl below gets an explicit ""
            // default.
            if (json.has("zoomMeetingID")) {
                mSession.setMeetingId(json.getString("zoomMeetingID"));
            }
            if (json.has("zoomMeetingPwd")) {
                mSession.setMeetingPwd(json.getString("zoomMeetingPwd"));
            }
            if (json.has("liveUrl")) {
                mSession.setLiveUrl(json.getString("liveUrl"));
            } else {
                mSession.setLiveUrl("");
            }
            mSession.setSessionVisibility(json.getString("sessionVisibility"));
            mSession.setSchoolId(json.getString("schoolId"));
            mSession.setAllowEditAfterSubmit(json.getBoolean("isAllowEditAfterSubmit"));

            if (json.has("orientation")) {
                // The comparison ignores case, so "portrait" counts as portrait and any other
                // value means landscape. An absent key leaves the Session default untouched.
                boolean mPortrait = "Portrait"
                        .equalsIgnoreCase(json.getString("orientation"));
                mSession.setPortrait(mPortrait);
            }

            if (json.has("displayUserIcon")) {
                mSession.setDisplayUserIcon(json.getBoolean("displayUserIcon"));
            }

            // The meeting id is copied from the Session just filled in, so it stays unset when
            // zoomMeetingID was absent.
            SessionExtend mSessionExtend = new SessionExtend();
            mSession.setSessionExtend(mSessionExtend);
            mSessionExtend.setZoomMeetingID(mSession.getMeetingId());

            if (json.has("zoomMeetingPwd")) {
                mSessionExtend.setZoomMeetingPwd(json.getString("zoomMeetingPwd"));
            }
            if (json.has("remindReg")) {
                mSessionExtend.setRemindReg(json.getBoolean("remindReg"));
            }
            if (json.has("schoolId")) {
                mSessionExtend.setSchoolId(json.getString("schoolId"));
            }
            if (json.has("useZoom")) {
                mSessionExtend.setUseZoom(json.getBoolean("useZoom"));
            }
            if (json.has("useEmailRegister")) {
                mSessionExtend.setUseEmailRegister(json
                        .getBoolean("useEmailRegister"));
            }

            if (json.has("isAllowClickMenuItems")) {
                mSessionExtend.setAllowClickMenuItems(json
                        .getBoolean("isAllowClickMenuItems"));
            }

            if (json.has("courseBookId")) {
                mSessionExtend.setCourseBookId(json.getString("courseBookId"));
            }
            if (json.has("sessionStudentStatus")) {
                mSessionExtend.setSessionStudentStatus(json.getString("sessionStudentStatus"));
            }

            if (json.has("isDisplayResultButton")) {
                mSessionExtend.setDisplayResultButton(json.getBoolean("isDisplayResultButton"));
            }

            // 设置html视图大小
            if (json.has("deck")) {
                // getJSONObject throws if deck is not an object, and that makes the whole method
                // return null.
                JSONObject jsonObj = json.getJSONObject("deck");
                if (jsonObj != null) {
                    if (jsonObj.has("width")) {
                        mSessionExtend.setHtmlWidth(jsonObj.getDouble("width"));
                    }
                    if (jsonObj.has("height")) {
                        mSessionExtend.setHtmlHeight(jsonObj.getDouble("height"));
                    }
                }

            }

            // 证书默认否
            mSessionExtend.setCertificate(false);

            // clientShowResult is required. A missing key ends parsing with a null result.
            mSession.setClientShowResult(json.getString("clientShowResult"));

            // The type is compared against localized string resources, so the matching depends on
            // the device's resource values.
            String type = json.getString("type");
            if (type.equals(context.getString(R.string.session_list_interactive))) {
                mSession.setSessionType("Interactive");//交互
            } else if (type.equals(context.getString(R.string.session_list_selfpaced))) {
                // A self-paced session whose visibility is Public or PublicWithPwd
                // (case-insensitive) returns immediately, with both sessionType and realType set
                // to Public.
                if ("PublicWithPwd".equalsIgnoreCase(mSession.getSessionVisibility())
                        || "Public".equalsIgnoreCase(mSession.getSessionVisibility())) {
                    mSession.setSessionType("Public");//独立--公开
                    mSession.setRealType("Public");//独立--公开
                    return mSession;
                }
                mSession.setSessionType("SelfPaced");//独立--私有
            } else if (type.equals(context.getString(R.string.session_list_live)) || type.equals(context.getString(R.string.session_list_zoom))) {
                // Both live and zoom sessions become Interactive with the live flag set. realType
                // keeps the raw type so callers can tell the two apart.
                mSession.setRealType(type);
                mSession.setSessionType("Interactive");
                mSession.setLive(true);
            } else if (type.equals(context.getString(R.string.session_list_survey))) {
                // Survey sessions reuse the SelfPaced session type.
                mSession.setSessionType("SelfPaced");
            } else if (type.equals(context.getString(R.string.session_list_onsite))) {
                mSession.setSessionType("OnSite");
            } else {
                // unknown session type
                mSession.setSessionType(type);
                // Unknown types keep the raw type but are flagged, so getSession rejects them with
                // Error_SessionPublic.
                mSession.setPublicError(true);
            }
        } catch (Exception e) {
            // Any exception makes the method return null, and getSession reports that as
            // Error_Exception with an empty message.
            mSession = null;
        }
        return mSession;
    }

    /**
     * Exactly one callback fires per call. The outer try covers a null or non-JSON body; the inner
     * try covers a missing status and errors from the callbacks.
     */
    static void getSession(String sessionCode, byte[] responseBody, final boolean offline, final GoBySessionCallBack callBack, Context context, int statusCode) {
        try {
            final String temp = new String(responseBody);
            final JSONObject json = new JSONObject(temp);

            try {
                String statusInfo = json.getString("status");
                // "completed" (case-insensitive) is rejected with Error_SessionCompleted before
                // any parsing.
                if ("completed".equalsIgnoreCase(statusInfo)) {
                    if (callBack != null) {
                        callBack.onFailure(Error_SessionCompleted, AppUtils.getResString(R.string.login_sessionCode_status_completed, context));
                    }
                } else if (statusInfo != null && "active".equals(statusInfo.toLowerCase())) {
                    Session mSession = getSessionData(sessionCode, temp, offline, context);
                    if (mSession != null) {
                        // A flagged session parses without error but still fails here.
                        if (!mSession.isPublicError()) {
                            if (callBack != null) {
                                callBack.onSuccess(statusCode, mSession);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onFailure(Error_SessionPublic, AppUtils.getResString(R.string.activity_session_public_login_error, context));
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onFailure(Error_Exception, "");
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailure(Error_SessionNotActive, AppUtils.getResString(R.string.login_sessionCode_status, context));
                    }
                }
            } catch (Exception e) {
                // A missing "status" key makes getString throw, which is reported as
                // Error_Exception with the exception's message.
                if (callBack != null) {
                    callBack.onFailure(Error_Exception, e.getMessage());
                }
            }

        } catch (Exception e) {
            if (callBack != null) {
                callBack.onFailure(Error_Exception, e.getMessage());
            }
        }
    }

    /**
     * Every shown path ends with onFinish, including an empty username, a connect failure and a
     * request failure. Errors are never passed to the caller, so Login carries on either way.
     * username must be non-null.
     */
    public static void LoginWithOfflineService(final String username, final String password, final String schoolId, final String role, boolean isSync, final Context context, final LoginWithOfflineServiceCallBack callBack) {
        if (username.isEmpty()) {
            if (callBack != null) {
                callBack.onFinish();
            }
            return;
        }
        // The request below is sent only after ServerConnector reports Success; Failed skips it.
        // The connector uses a 15-second timeout.
        final ServerConnector svConnector = new ServerConnector(context, isSync, 15000);
        svConnector.connect(new ServerConnector.ConnectCallback() {

            @Override
            public void Success() {
                // This client is always asynchronous, whatever isSync was.
                ApiClient client = new ApiClient(context, false);
                client.setUrlEncodingEnabled(false);
                client.setTimeout(15000);
                // Only username and password pass through AppUtils.urlEncode. The session code is
                // sent empty, and schoolId and role go in as given.
                String url = String.format(ServerConfig.baseUrl + "api/login?userName=%1$s&password=%2$s&sessionCode=%3$s&schoolId=%4$s&role=%5$s", AppUtils.urlEncode(username), AppUtils.urlEncode(password), "", schoolId, role);
                // The response cookies go into a separate cleared store first, so only this
                // request's cookies are merged into the app store afterwards.
                final PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
                myCookieStore.clear();
                client.setCookieStore(myCookieStore);
                client.addHeader("loginType", "1");
                client.getRequest(url, new ResponseCallback() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        try {
                            String responseBody = new String(arg2);
                            final GsonBuilder gsonb = new GsonBuilder();
                            gsonb.excludeFieldsWithoutExposeAnnotation();
                            Gson g = gsonb.create();
                            // Only the token of the parsed user is kept. It is written as the
                            // local token on the user already stored on EQLApplication, which
                            // Login sets before calling here. Parse errors are ignored.
                            UserInfo cLoginUser = g.fromJson(responseBody, LoginUser.class);
                            EQLApplication.getInstance().getUserData().setLocalToken(cLoginUser.getToken());
                        } catch (Exception e) {
                        }

                        try {
                            // The new cookies are added to the app's existing store so the earlier
                            // login cookies are kept. If no store exists yet, a fresh cleared one
                            // is created. With no cookies, nothing changes.
                            List<Cookie> cookies = myCookieStore.getCookies();
                            if (cookies != null && cookies.size() > 0) {
                                PersistentCookieStore myCookieStoreClone = EQLApplication.getInstance().getCookieStore();
                                if (myCookieStoreClone == null) {
                                    myCookieStoreClone = new PersistentCookieStore(context);
                                    myCookieStoreClone.clear();
                                }
                                for (Cookie mCk : cookies) {
                                    myCookieStoreClone.addCookie(mCk);
                                }
                                EQLApplication.getInstance().setCookieStore(myCookieStoreClone);
                            }
                        } catch (Exception e) {
                        }
                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }
                });
            }

            @Override
            public void Failed() {
                if (callBack != null) {
                    callBack.onFinish();
                }
            }
        });
    }

    /**
     * Targets the school base URL rather than the cloud URL.
     */
    public static void LoginAnonymous(final LoginCallBack callBack, final Context context, boolean showMsg) {
        LoginAnonymous(callBack, context, showMsg, false);
    }

    /**
     * Requests a token with the client-credentials grant and stores it as a "signature" cookie. It
     * then installs a placeholder user, default school settings and an empty palette on
     * EQLApplication. showMsg is passed as ApiClient's second constructor argument.
     */
    public static void LoginAnonymous(final LoginCallBack callBack, final Context context, boolean showMsg, final boolean isCompany) {

        ApiClient client = new ApiClient(context, showMsg);
        client.setTimeout(15000);

        RequestParams params = new RequestParams();
        params.add("grant_type", "client_credentials");
        params.add("client_id", "YOUR_CLIENT_ID");
        params.add("client_secret", "YOUR_CLIENT_SECRET");

        // isCompany switches the token endpoint from the school base URL to the cloud URL. For
        // example, base + "token".
        String url = isCompany ? EQLApplication.getInstance().getCloudUrl() : EQLApplication.getInstance().getBaseUrl(context);
        url += "token";

        final PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        myCookieStore.clear();
        client.setCookieStore(myCookieStore);

        client.postForm(url, params, new ResponseCallback() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

                String messageInfo = "";
                try {
                    String temp = new String(arg2);
                    messageInfo = new JSONObject(temp).getString("message");
                } catch (Exception e) {
                }
                if (callBack != null) {
                    // This is the same mapping as checkLoginError: status 0 or 408 gives
                    // Error_Network, an empty message gives Error_NetworkOther, and anything else
                    // gives Error_ServerMsg.
                    if (arg0 == 0 || arg0 == 408) {
                        callBack.onFailure(Error_Network, messageInfo);
                    } else {
                        if ("".equals(messageInfo)) {
                            callBack.onFailure(Error_NetworkOther, messageInfo);
                        } else {
                            callBack.onFailure(Error_ServerMsg, messageInfo);
                        }
                    }
                }
            }


            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String temp = new String(arg2);
                    // A missing access_token makes getString throw, which reports Error_Exception.
                    String accessToken = new JSONObject(temp).getString("access_token");

                    // The cookie carries the token for the active host with path "/". It has no
                    // expiry date, the secure flag is off, and its version is 0.
                    CookieEntry mCookie = new CookieEntry();
                    mCookie.setName("signature");
                    mCookie.setValue(accessToken);
                    mCookie.setDomain(EQLApplication.getInstance().getActiveHost(context));
                    mCookie.setPath("/");
                    mCookie.setExpiryDate(null);
                    mCookie.setSecure(false);
                    mCookie.setVersion(0);

                    myCookieStore.addCookie(mCookie);

                    // The placeholder user has the localized default public name, the bundled
                    // avatar drawable and the new token.
                    LoginUser tempUser = LoginUser.getEmptyLoginData();
                    tempUser.setFullName(context.getString(R.string.user_name_default_public));
                    tempUser.setPhoto("drawable://" + R.drawable.avatar);
                    tempUser.setToken(accessToken);

                    // This replaces any previous login state, so a later Login overwrites these
                    // values rather than merging with them.
                    EQLApplication.getInstance().setSessionState(SchoolSettings.createDefault());
                    EQLApplication.getInstance().setUserData(tempUser, false);
                    EQLApplication.getInstance().setCookieStore(myCookieStore);
                    EQLApplication.getInstance().setDomainCache(new ColorPalette(new ArrayList<ColorEntry>()));

                    if (callBack != null) {
                        // List type 1 is the value getListType gives for a public account.
                        callBack.onSuccess(arg0, tempUser, 1);
                    }

                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onFailure(Error_Exception, "");
                    }
                }

            }
        });
    }

    /**
     * Requests api/profile/{configName} with a 30-second timeout and no progress display. The
     * body's "value" is itself a JSON string, which is parsed into CommonConfig.
     */
    public static void GetCommonConfig(final String configName, final CommCallBack<CommonConfig> commonConfigCallback, Context context) {
        final ApiClient client = new ApiClient(context);
        client.setTimeout(30000);
        client.setShowProgress(false);
        client.getRequest(String.format(EQLApplication.getInstance().getBaseUrl(context) + "api/profile/%1$s", configName), new ResponseCallback() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) throws JSONException {
                String messageInfo = "";
                try {
                    String temp = new String(arg2);
                    messageInfo = new JSONObject(temp).getString("message");
                } catch (Exception e) {
                }
                if (commonConfigCallback != null) {
                    // Errors map as in checkLoginError, but are sent to the CommCallBack.
                    if (arg0 == 0 || arg0 == 408) {
                        commonConfigCallback.onFailure(Error_Network, messageInfo);
                    } else {
                        if ("".equals(messageInfo)) {
                            commonConfigCallback.onFailure(Error_NetworkOther, messageInfo);
                        } else {
                            commonConfigCallback.onFailure(Error_ServerMsg, messageInfo);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    final String temp = new String(arg2);
                    // The "value" field must be a string that holds JSON. A missing key or an
                    // unparseable value ends in Error_Exception.
                    String value = new JSONObject(temp).getString("value");
                    GsonBuilder gsonb = new GsonBuilder();
                    gsonb.excludeFieldsWithoutExposeAnnotation();
                    Gson g = gsonb.create();
                    CommonConfig config = g.fromJson(value, new TypeToken<CommonConfig>() {
                    }.getType());

                    if (commonConfigCallback != null) {
                        commonConfigCallback.onSuccess(arg0, config);
                    }

                } catch (Exception e) {
                    if (commonConfigCallback != null) {
                        // A null exception message is replaced by "" so the callback never
                        // receives null.
                        commonConfigCallback.onFailure(Error_Exception, e.getMessage() != null ? e.getMessage() : "");
                    }
                }
            }
        });
    }

    /**
     * Same request as GetCommonConfig, but with a 15-second timeout and the default progress
     * setting. The callback receives the raw "value" string without parsing it.
     */
    public static void GetSchoolConfig(final CommCallBack<String> schoolConfigCallback, final String configName, Context context) {
        final ApiClient client = new ApiClient(context);
        client.setTimeout(15000);
        client.getRequest(String.format(EQLApplication.getInstance().getBaseUrl(context) + "api/profile/%1$s", configName), new ResponseCallback() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) throws JSONException {
                String messageInfo = "";
                try {
                    String temp = new String(arg2);
                    messageInfo = new JSONObject(temp).getString("message");
                } catch (Exception e) {
                }
                if (schoolConfigCallback != null) {
                    if (arg0 == 0 || arg0 == 408) {
                        schoolConfigCallback.onFailure(Error_Network, messageInfo);
                    } else {
                        if ("".equals(messageInfo)) {
                            schoolConfigCallback.onFailure(Error_NetworkOther, messageInfo);
                        } else {
                            schoolConfigCallback.onFailure(Error_ServerMsg, messageInfo);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    final String temp = new String(arg2);
                    String value = new JSONObject(temp).getString("value");
                    if (schoolConfigCallback != null) {
                        schoolConfigCallback.onSuccess(arg0, value);
                    }
                } catch (Exception e) {
                    if (schoolConfigCallback != null) {
                        schoolConfigCallback.onFailure(Error_Exception, e.getMessage() != null ? e.getMessage() : "");
                    }
                }
            }
        });
    }

    /**
     * Fixed profile name "BestUConfig". Its "value" string is parsed into BestUConfig in the same
     * way GetCommonConfig parses its config.
     */
    public static void GetBestUConfig(final CommCallBack<BestUConfig> commonConfigCallback, Context context) {
        final ApiClient client = new ApiClient(context);
        client.setTimeout(15000);
        client.getRequest(EQLApplication.getInstance().getBaseUrl(context) + "api/profile/BestUConfig", new ResponseCallback() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) throws JSONException {
                String messageInfo = "";
                try {
                    String temp = new String(arg2);
                    messageInfo = new JSONObject(temp).getString("message");
                } catch (Exception e) {
                }
                if (commonConfigCallback != null) {
                    if (arg0 == 0 || arg0 == 408) {
                        commonConfigCallback.onFailure(Error_Network, messageInfo);
                    } else {
                        if ("".equals(messageInfo)) {
                            commonConfigCallback.onFailure(Error_NetworkOther, messageInfo);
                        } else {
                            commonConfigCallback.onFailure(Error_ServerMsg, messageInfo);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    final String temp = new String(arg2);
                    String value = new JSONObject(temp).getString("value");
                    GsonBuilder gsonb = new GsonBuilder();
                    gsonb.excludeFieldsWithoutExposeAnnotation();
                    Gson g = gsonb.create();
                    BestUConfig config = g.fromJson(value, new TypeToken<BestUConfig>() {
                    }.getType());

                    if (commonConfigCallback != null) {
                        commonConfigCallback.onSuccess(arg0, config);
                    }

                } catch (Exception e) {
                    if (commonConfigCallback != null) {
                        commonConfigCallback.onFailure(Error_Exception, e.getMessage() != null ? e.getMessage() : "");
                    }
                }
            }
        });
    }

    /**
     * Has a single outcome-free method, so the login chain continues whether or not the
     * offline-service login worked.
     */
    public static interface LoginWithOfflineServiceCallBack {
        void onFinish();
    }

    /**
     * Called once per getCulture call, whether it succeeded or failed.
     */
    public static interface GetCultureCallBack {
        void onFinish();
    }

    /**
     * Called with onSuccess only after the fetched palette replaced the empty one.
     */
    public static interface GetColorConfigCallBack {
        void onSuccess();

        void onFailure();
    }

    /**
     * listType is 1 for public accounts, including the anonymous login, and 2 otherwise.
     */
    public static interface LoginCallBack {
        void onSuccess(int arg0, LoginUser loginUser, int listType);

        void onFailure(int statusCode, String message);
    }


    public static interface GoBySessionCallBack {
        void onSuccess(int arg0, Session sessionData);

        void onFailure(int statusCode, String message);
    }

    /**
     * Example: ["Student", "SchoolPublicAccount"] gives true, so the list type is 1.
     */
    public static int getListType(String[] roles) {
        boolean isPublic = isSchoolPublicAccount(roles);
        return getListType(isPublic);
    }

    /**
     * Maps true to 1 and false to 2; no other values are produced.
     */
    public static int getListType(boolean isPublic) {
        return isPublic ? 1 : 2;
    }

    /**
     * Matches "schoolpublicaccount" ignoring case. A null array returns false. Array elements must
     * be non-null, because toLowerCase is called on each one.
     */
    public static boolean isSchoolPublicAccount(String[] roles) {
        boolean isPublic = false;
        if (roles != null) {
            for (String string : roles) {
                if (string.toLowerCase().equals("schoolpublicaccount")) {
                    return true;
                }
            }
        }
        return isPublic;
    }


    /**
     * Maps the status and message to a code: 0 or 408 give Error_Network whatever the message.
     * Otherwise an empty message gives Error_NetworkOther and a non-empty one gives
     * Error_ServerMsg. For example, 401 with "Invalid user" gives Error_ServerMsg.
     */
    public static void checkLoginError(final LoginCallBack callBack, final int statusCode, final String message) {
        if (callBack != null) {
            if (statusCode == 0 || statusCode == 408) {
                callBack.onFailure(Error_Network, message);
            } else {
                if ("".equals(message)) {
                    callBack.onFailure(Error_NetworkOther, message);
                } else {
                    callBack.onFailure(Error_ServerMsg, message);
                }
            }
        }
    }

    /**
     * Uses the same mapping as checkLoginError, but reports to a GoBySessionCallBack. For example,
     * status 0 with any message gives Error_Network.
     */
    public static void checkSessionError(GoBySessionCallBack callBack, int statusCode, String msg2) {
        if (callBack != null) {
            if (statusCode == 0 || statusCode == 408) {
                callBack.onFailure(Error_Network, msg2);
            } else {
                if ("".equals(msg2)) {
                    callBack.onFailure(Error_NetworkOther, msg2);
                } else {
                    callBack.onFailure(Error_ServerMsg, msg2);
                }
            }
        }
    }
}
