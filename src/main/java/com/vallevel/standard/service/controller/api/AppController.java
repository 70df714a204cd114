package com.vallevel.standard.service.controller.api;

import com.vallevel.standard.service.controller.Controller;

import fi.iki.elonen.NanoHTTPD;

/** api/client/connect: the probe the screens and HttpService use to see the local server is up. */
public class AppController implements Controller {
    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        if (!"api/client/connect".equalsIgnoreCase(path))
            return null;
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", "true");
    }
}
