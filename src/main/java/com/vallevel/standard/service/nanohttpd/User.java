package com.vallevel.standard.service.nanohttpd;

import android.util.Log;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import org.json.JSONObject;

import java.io.IOException;

/**
 * One client connected to the web socket server. Joins its UserList when the socket opens and
 * leaves it when the socket closes. Text messages are JSON {method, params, userId}; a
 * "StudentLogin" or "TeacherLogin" message names the user and its role. Binary messages are the
 * client's heart beat and are sent back unchanged.
 */
public class User extends NanoWSD.WebSocket {
    private final UserList userList;
    private String userId;
    private boolean teacher;
    private boolean loggedIn;

    public User(NanoHTTPD.IHTTPSession handshakeRequest, UserList userList) {
        super(handshakeRequest);
        this.userList = userList;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isTeacher() {
        return teacher;
    }

    @Override
    protected void onOpen() {
        userList.add(this);
    }

    @Override
    protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        userList.remove(this);
    }

    @Override
    protected void onMessage(NanoWSD.WebSocketFrame message) {
        try {
            if (message.getOpCode() == NanoWSD.WebSocketFrame.OpCode.Binary) {
                send(message.getBinaryPayload());
                return;
            }
            JSONObject json = new JSONObject(message.getTextPayload());
            String method = json.optString("method");
            if ("StudentLogin".equals(method) || "TeacherLogin".equals(method)) {
                userId = json.optString("userId");
                teacher = "TeacherLogin".equals(method);
                loggedIn = true;
                userList.sendBroadcast();
            }
        } catch (Exception e) {
            Log.w("ClassroomService", "web socket message: " + e.getMessage());
        }
    }

    @Override
    protected void onPong(NanoWSD.WebSocketFrame pong) {
    }

    @Override
    protected void onException(IOException exception) {
        userList.remove(this);
    }
}
