/*
 * Holds a cookie's name, value, domain, path, expiry, secure flag and version as plain fields
 * marked @Expose for Gson, and answers the HTTP client's Cookie interface from them. The copy
 * constructor snapshots any Cookie, while the empty constructor and the setters let an entry be
 * rebuilt field by field. Comment, comment URL and ports are not kept, so their getters return
 * null.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.util.Date;

import cz.msebera.android.httpclient.cookie.Cookie;

/**
 * A cookie that Gson can write and read back (cookie stores are passed between processes as JSON)
 * and that a loopj cookie store accepts.
 */
public class CookieEntry implements Cookie {
    @Expose
    private String name;
    @Expose
    private String value;
    @Expose
    private String domain;
    @Expose
    private String path;
    @Expose
    private Date expiryDate;
    @Expose
    private boolean secure;
    @Expose
    private int version;

    /**
     * Lets an entry start empty and be filled by Gson or the setters; until then every field is
     * null, false or 0.
     */
    public CookieEntry() {
    }

    /**
     * Copies only the values the class keeps, so a copy of a cookie that had a comment or ports
     * loses them.
     */
    public CookieEntry(Cookie cookie) {
        name = cookie.getName();
        value = cookie.getValue();
        domain = cookie.getDomain();
        path = cookie.getPath();
        expiryDate = cookie.getExpiryDate();
        secure = cookie.isSecure();
        version = cookie.getVersion();
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public String getCommentURL() {
        return null;
    }

    @Override
    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * A cookie counts as persistent only when it has an expiry date; a session cookie (null
     * expiry) is neither persistent nor ever expired.
     */
    @Override
    public boolean isPersistent() {
        return expiryDate != null;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int[] getPorts() {
        return null;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    @Override
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Expired once the expiry is at or before date: with expiry 10:00, isExpired(10:00) is true
     * because 10:00 is not after 10:00.
     */
    @Override
    public boolean isExpired(Date date) {
        return expiryDate != null && !expiryDate.after(date);
    }
}
