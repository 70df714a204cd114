package com.vallevel.standard.service.controller;

import fi.iki.elonen.NanoHTTPD;

/**
 * A controller of the offline service's HTTP API; the local HTTP server (AssetHttpServer) asks
 * each in turn for the reply to a request.
 */
public interface Controller {
    /** The reply to a request of one of this controller's routes, else null. */
    default NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        return null;
    }
}
