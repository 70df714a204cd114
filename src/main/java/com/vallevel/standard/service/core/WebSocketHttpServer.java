package com.vallevel.standard.service.core;

import com.vallevel.standard.service.nanohttpd.User;
import com.vallevel.standard.service.nanohttpd.UserList;

import fi.iki.elonen.NanoWSD;

/**
 * The web socket server on the HTTP port + 1. Every connection becomes a User in the one user
 * list of the process.
 */
public class WebSocketHttpServer extends NanoWSD {
    private static final UserList userList = new UserList();

    public WebSocketHttpServer(String hostname, int port) {
        super(hostname, port);
    }

    public static UserList getUserList() {
        return userList;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new User(handshake, userList);
    }
}
