/*
 * Serves a binder that lets bound clients read this app's state as serialized strings. onBind
 * hands out the one stub held in the binder field. Each stub method reads from the application
 * object when it is called, so answers follow the current state. Missing values come back
 * differently per method: the live session as null, user data as an empty string, and cookies as a
 * serialized empty list.
 */
package com.vallevel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.domain.CookieEntry;
import com.vallevel.domain.LiveSessionInfo;
import com.vallevel.domain.UserInfo;
import com.vallevel.standard.activity.IMainAidlInterface;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

public class AIDLService extends Service{

    IMainAidlInterface.AidlStub binder = new IMainAidlInterface.AidlStub() {
        @Override
        public String getSystemSettingPath() throws RemoteException {
            // The base URL is resolved with this service as the context.
            return EQLApplication.getInstance().getBaseUrl(AIDLService.this);
        }

        @Override
        public String getLiveSession() throws RemoteException {
            LiveSessionInfo liveSession = ((EQLApplication) getApplicationContext()).getSession();
            if (liveSession != null) {
                return AppUtils.serialize(liveSession);
            }
            return null;
        }

        @Override
        public String getUserInfo() throws RemoteException {

            UserInfo userInfo = EQLApplication.getInstance().getUserData();
            if (userInfo != null) {
                return AppUtils.serialize(userInfo);
            }
            return "";
        }
        @Override
        public String getCookieStore() throws RemoteException {
            PersistentCookieStore cookieStore = EQLApplication.getInstance().getCookieStore();
            List<CookieEntry> entries = new ArrayList<>();
            if (cookieStore != null) {
                List<Cookie> cookies = cookieStore.getCookies();
                // Each stored cookie is wrapped in a CookieEntry so the list can go through
                // AppUtils.serialize. A null store gives a serialized empty list, not null.
                for (Cookie cookie : cookies) {
                    entries.add(new CookieEntry(cookie));
                }
            }
            return AppUtils.serialize(entries);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
