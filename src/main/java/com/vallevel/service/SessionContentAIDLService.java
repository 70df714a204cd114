/*
 * Serves one binder stub that hands bound clients server endpoints, colours, cultures, custom
 * labels, the current meeting session, cookies, school and user info, and a call that opens the
 * login screen. Each getter reads the application object when it is called and returns a
 * serialized string. getZoomType is the exception: it returns one of the two int constants
 * declared after the stub. Missing values come back as null for colours and session, as an empty
 * string for school and user info, and as an empty list for cookies.
 */
package com.vallevel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.CookieEntry;
import com.vallevel.domain.LiveSessionInfo;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.ServerSettings;
import com.vallevel.domain.UserInfo;
import com.vallevel.domain.ZoomSession;
import com.vallevel.standard.activity.ISessionContentAidlInterface;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;

public class SessionContentAIDLService extends Service {

    ISessionContentAidlInterface.Stub binder = new ISessionContentAidlInterface.Stub() {

        @Override
        public void gotoLogin() throws RemoteException {
            // The application supplies the login intent builder. FLAG_ACTIVITY_CLEAR_TOP brings a
            // running login activity to the top of its task by finishing the activities above it,
            // instead of stacking a new copy.
            ActivityIntentBuilder loginActivity = ((EQLApplication) getApplication()).getLoginIntentBuilder(getApplicationContext());
            loginActivity.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginActivity.start();
        }

        @Override
        public String getSystemSettingPath() throws RemoteException {

            // Two sets of endpoint fields are filled. The Offline fields take the application's
            // API URL, host and default port, none of which needs a context. The plain fields take
            // the base URL, host and port that are currently active for this context.
            ServerSettings serverSettings = new ServerSettings();

            serverSettings.setSystemSettingOfflinePath(EQLApplication.getInstance().getApiUrl());
            serverSettings.setSystemSettingOfflinePathSimple(EQLApplication.getInstance().getApiHostWithPort());
            serverSettings.setSystemSettingOfflineHost(EQLApplication.getInstance().getApiHost());
            serverSettings.setSystemSettingOfflinePort(EQLApplication.getInstance().getDefaultPort());

            serverSettings.setSystemSettingPath(EQLApplication.getInstance().getBaseUrl(getApplicationContext()));
            serverSettings.setSystemSettingPathSimple(EQLApplication.getInstance().getHostWithPort(getApplicationContext()));
            serverSettings.setSystemSettingHost(EQLApplication.getInstance().getActiveHost(getApplicationContext()));
            serverSettings.setSystemSettingPort(EQLApplication.getInstance().getPort());

            return AppUtils.serialize(serverSettings);
        }

        @Override
        public String getColorConfigs() throws RemoteException {
            ColorPalette cache = ((EQLApplication) getApplicationContext()).getDomainCache();
            // With no cached palette the caller gets null rather than a serialized empty object.
            if (cache != null)
                return AppUtils.serialize(cache);
            return null;
        }

        @Override
        public String getCultures() throws RemoteException {
            // Unlike colours and session, there is no null fallback here, so the reply is whatever
            // serialize makes of getEntities.
            return AppUtils.serialize(((EQLApplication) getApplicationContext()).getEntities());
        }

        @Override
        public String getCustomLabels() throws RemoteException {
            return AppUtils.serialize(((EQLApplication) getApplicationContext()).getExtraObjects());
        }

        @Override
        public String getSession() throws RemoteException {
            ZoomSession zoomSession = ((EQLApplication) getApplicationContext()).getZoomSession();
            if (zoomSession != null) {
                return AppUtils.serialize(zoomSession);
            }
            return null;
        }

        @Override
        public String getCookieStore() throws RemoteException {
            PersistentCookieStore cookieStore = EQLApplication.getInstance().getCookieStore();
            List<CookieEntry> entries = new ArrayList<>();
            if (cookieStore != null) {
                List<Cookie> cookies = cookieStore.getCookies();
                // Cookies are converted to CookieEntry objects so they can cross the binder as one
                // serialized list.
                for (Cookie cookie : cookies) {
                    entries.add(new CookieEntry(cookie));
                }
            }
            return AppUtils.serialize(entries);
        }

        @Override
        public int getZoomType() throws RemoteException {
            // The type depends only on whether a live session exists, not on the meeting session
            // that getSession returns. Any live session gives 1 (ZOOM_TYPE_QLASSROOM) and none
            // gives 2 (ZOOM_TYPE_SELFPACED).
            LiveSessionInfo zoomSession = ((EQLApplication) getApplicationContext()).getSession();
            if (zoomSession != null) {
                return ZOOM_TYPE_QLASSROOM;
            }
            return ZOOM_TYPE_SELFPACED;
        }


        @Override
        public String getSchoolInfo() throws RemoteException {
            SchoolSettings sessionState = EQLApplication.getInstance().getSessionState();
            // With no school settings the caller gets an empty string, not null.
            if (sessionState != null) {
                return AppUtils.serialize(sessionState);
            }
            return "";
        }

        @Override
        public String getUserInfo() throws RemoteException {

            UserInfo userInfo = EQLApplication.getInstance().getUserData();
            if (userInfo != null) {
                return AppUtils.serialize(userInfo);
            }
            return "";
        }
    };

    /**
     * These values go to clients over the binder, so a client comparing them must use the same
     * numbers.
     */
    public static final int ZOOM_TYPE_QLASSROOM = 1;
    public static final int ZOOM_TYPE_SELFPACED = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
