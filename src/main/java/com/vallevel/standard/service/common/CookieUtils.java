/*
 * Replaces every cookie in the WebView CookieManager with a given list. replaceCookies clears the
 * store first. Only once removeAllCookies reports completion does it write each cookie, flush to
 * storage and call the caller's callback. ExposedCookie is a Cookie whose fields carry Gson's
 * @Expose mark.
 */
package com.vallevel.standard.service.common;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.google.gson.annotations.Expose;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.Date;
import java.util.List;

public class CookieUtils {

    /**
     * Only domain, name and value have setters; the other fields keep their defaults unless set by
     * reflection, as in Gson deserialization.
     */
    public static class ExposedCookie implements Cookie
    {
        @Expose
        private String comment;
        @Expose
        private String commentURL;
        @Expose
        private String domain;
        @Expose
        private Date expiryDate;
        @Expose
        private String name;
        @Expose
        private boolean isPersistent;
        @Expose
        private String path;
        @Expose
        private int[] ports;
        @Expose
        private boolean isSecure;
        @Expose
        private String value;
        @Expose
        private int version;

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String getComment() {
            return comment;
        }

        @Override
        public String getCommentURL() {
            return commentURL;
        }

        @Override
        public String getDomain() {
            return domain;
        }

        @Override
        public Date getExpiryDate() {
            return expiryDate;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public int[] getPorts() {
            return ports;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public int getVersion() {
            return version;
        }

        /**
         * Reports the cookie as not expired for any date, whatever its expiryDate.
         */
        @Override
        public boolean isExpired(Date date) {
            return false;
        }

        @Override
        public boolean isPersistent() {
            return isPersistent;
        }

        @Override
        public boolean isSecure() {
            return isSecure;
        }
    }

    public interface CookieCallback
    {
        public void onComplete();
    }

    public static void replaceCookies(final Context context, final List<Cookie> cookies, final CookieCallback callback)
    {
        try {
            // createInstance must run before CookieSyncManager.getInstance, which flushCookies
            // calls below API 21.
            CookieSyncManager.createInstance(context);
            final CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            removeAllCookies(manager, new CookieCallback() {
                @Override
                public void onComplete() {
                    writeCookies(manager, cookies);
                    if (callback!=null)
                        callback.onComplete();
                }
            });
        }catch (Exception e){
            // If setup throws, the callback still runs, so a caller waiting on it is not left
            // hanging, even though nothing was replaced.
            if (callback!=null)
                callback.onComplete();
        }
    }

    /**
     * API 21 and up flush CookieManager directly; older versions sync through CookieSyncManager.
     */
    private static void flushCookies(CookieManager manager)
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            manager.flush();
        else
            CookieSyncManager.getInstance().sync();
    }

    /**
     * From API 21, removal is asynchronous and the callback runs when the ValueCallback fires,
     * whatever its Boolean result. Below 21, removal is synchronous and the callback runs
     * immediately.
     */
    private static void removeAllCookies(CookieManager manager, final CookieCallback callback)
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            manager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    if (callback!=null)
                        callback.onComplete();
                }
            });
        }
        else {
            manager.removeAllCookie();
            if (callback!=null)
                callback.onComplete();
        }
    }

    private static void writeCookies(CookieManager manager, List<Cookie> cookies)
    {
        for (int i=0; i<cookies.size(); i++)
        {
            // The domain doubles as the URL for setCookie, and only name, value and domain are
            // written; path, expiry, secure flag and ports are dropped. Name sid, value 42 and
            // domain D are stored as sid=42; domain=D.
            manager.setCookie(cookies.get(i).getDomain(), cookies.get(i).getName()+"="+ cookies.get(i).getValue() + "; domain=" + cookies.get(i).getDomain());
        }
        flushCookies(manager);
    }
}
