package com.vallevel.domain;

import java.io.Serializable;

/**
 * What a scanned session QR code says: the server (host, port), the session (code, id) and its
 * type (e.g. "OnSite"). isSuccess is false when the text was not such a code. Passed back from
 * the scan screen as an intent extra.
 */
public class QRCodeInfo implements Serializable {
    public boolean isSuccess;
    public String host;
    public int port;
    public String sessionCode;
    public String sessionId;
    public String type;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getHost() {
        return host;
    }

    public String getSessionCode() {
        return sessionCode;
    }
}
