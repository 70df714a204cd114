package com.vallevel.core;

import android.net.Uri;
import android.text.TextUtils;

import com.vallevel.domain.QRCodeInfo;

/**
 * Reads a session QR code: a link to the class server that names the session in its query, e.g.
 * "http://teacher-pad:8882/session?sessionCode=AB12&sessionId=7&type=OnSite". The server comes
 * from the link (port 80, or 443 for https, when none is given); parameter names match in any
 * letter case. Any other text gives isSuccess false.
 */
public class QrCodeParser {

    public static QRCodeInfo parse(String text) {
        QRCodeInfo info = new QRCodeInfo();
        if (TextUtils.isEmpty(text)) {
            return info;
        }
        Uri uri = Uri.parse(text.trim());
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) || TextUtils.isEmpty(uri.getHost())) {
            return info;
        }
        info.host = uri.getHost();
        info.port = uri.getPort() > 0 ? uri.getPort() : ("https".equalsIgnoreCase(scheme) ? 443 : 80);
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            if ("sessionCode".equalsIgnoreCase(name)) {
                info.sessionCode = value;
            } else if ("sessionId".equalsIgnoreCase(name)) {
                info.sessionId = value;
            } else if ("type".equalsIgnoreCase(name)) {
                info.type = value;
            }
        }
        info.isSuccess = !TextUtils.isEmpty(info.sessionCode) || !TextUtils.isEmpty(info.sessionId);
        return info;
    }
}
