package com.vallevel.standard.service.core;

import com.vallevel.standard.service.common.Utils;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The local HTTP server. Answers the online probe api/client/connect and serves the files of the
 * web site copied by Utils.copyWebSite; a folder is served through its index.html.
 */
public class AssetHttpServer extends NanoHTTPD {

    public AssetHttpServer(String hostname, int port) {
        super(hostname, port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if ("/api/client/connect".equalsIgnoreCase(uri))
            return newFixedLengthResponse(Response.Status.OK, "application/json", "true");
        if (session.getMethod() != Method.GET)
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        try {
            File root = new File(Utils.getWebSitePath()).getCanonicalFile();
            File file = new File(root, uri).getCanonicalFile();
            if (file.isDirectory())
                file = new File(file, "index.html");
            if (!file.getPath().startsWith(root.getPath()) || !file.isFile())
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
