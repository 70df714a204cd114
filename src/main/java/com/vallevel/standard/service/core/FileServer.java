package com.vallevel.standard.service.core;

import fi.iki.elonen.NanoHTTPD;

/**
 * A further local server HttpService stops on destroy; nothing creates one yet.
 */
public class FileServer extends NanoHTTPD {

    public FileServer(String hostname, int port) {
        super(hostname, port);
    }
}
