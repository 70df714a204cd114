package com.vallevel.standard.service.core;

import com.vallevel.core.EQLApplication;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * The local HTTP server. Each request goes to the controllers in turn (the local API and the web
 * pages, as EQLApplication lists them); what none of them answers is served from the web site copied by Utils.copyWebSite, a
 * folder through its index.html, else from the downloaded files (Utils.getDownloadRoot), at their
 * path relative to it, as the downloads and the local API hand their addresses out.
 */
public class AssetHttpServer extends NanoHTTPD {
    private final List<Controller> controllers = EQLApplication.getControllers();

    public AssetHttpServer(String hostname, int port) {
        super(hostname, port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String path = uri.replaceFirst("^/+", "");
        for (Controller controller : controllers) {
            Response response = controller.serve(session, path);
            if (response != null)
                return response;
        }
        if (session.getMethod() != Method.GET)
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        try {
            for (String folder : new String[]{Utils.getWebSitePath(), Utils.getDownloadRoot()}) {
                File root = new File(folder).getCanonicalFile();
                File file = new File(root, uri).getCanonicalFile();
                if (file.isDirectory())
                    file = new File(file, "index.html");
                if (file.getPath().startsWith(root.getPath() + File.separator) && file.isFile())
                    return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                            new FileInputStream(file), file.length());
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
