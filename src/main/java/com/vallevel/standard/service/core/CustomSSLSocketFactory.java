package com.vallevel.standard.service.core;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

/**
 * The SSL socket factory the service's HTTP clients use: the system's trusted certificates.
 */
public class CustomSSLSocketFactory {

    public static SSLSocketFactory getSocketFactory() {
        return SSLSocketFactory.getSystemSocketFactory();
    }
}
