/*
 * Keeps the open web socket clients in one list guarded by the instance's lock. Each User's open
 * and close events call add and remove, and a login calls sendBroadcast. Counting happens under
 * the lock, but the lock is not held while the intent is sent.
 */
package com.vallevel.standard.service.nanohttpd;

import android.content.Intent;

import com.vallevel.standard.service.common.Utils;

import fi.iki.elonen.NanoWSD;

import java.util.ArrayList;
import java.util.List;

/**
 * The clients connected to the web socket server. sendBroadcast tells the app how many students
 * and teachers have logged in, through the "connection.manager.broadcast" intent.
 */
public class UserList {
    private final List<User> users = new ArrayList<User>();

    public synchronized void add(User user) {
        users.add(user);
    }

    public void remove(User user) {
        synchronized (this) {
            // Only a user that was really removed triggers a broadcast, so a socket that hits both
            // onException and onClose is reported once.
            if (!users.remove(user))
                return;
        }
        sendBroadcast();
    }

    public void sendBroadcast() {
        // Without an application context no intent can be sent, so the counts are not computed.
        if (Utils.appContext == null)
            return;
        int studentCount = 0;
        int teacherCount = 0;
        synchronized (this) {
            for (User user : users) {
                // Sockets that have not sent a login message count toward neither total. For
                // example, two logged-in students, one logged-in teacher and one silent socket
                // give counts of 2 and 1.
                if (!user.isLoggedIn())
                    continue;
                if (user.isTeacher())
                    teacherCount++;
                else
                    studentCount++;
            }
        }
        // The action and extra names are built from the host prefix, so a receiver must register
        // for the same prefixed action.
        String prefix = Utils.getHostPrefix(Utils.appContext);
        Intent intent = new Intent(prefix + ".connection.manager.broadcast");
        intent.putExtra(prefix + ".connection.manager.student.count", studentCount);
        intent.putExtra(prefix + ".connection.manager.teacher.count", teacherCount);
        Utils.appContext.sendBroadcast(intent);
    }

    /**
     * Closes every connection and empties the list.
     */
    public void clear() {
        List<User> closing;
        synchronized (this) {
            // The snapshot is taken and the list emptied under the lock, and the sockets are
            // closed outside it. Each close then reaches remove, which finds nothing and sends no
            // broadcast.
            closing = new ArrayList<User>(users);
            users.clear();
        }
        for (User user : closing) {
            try {
                // A close that fails is ignored, so one broken socket does not stop the rest from
                // being closed.
                user.close(NanoWSD.WebSocketFrame.CloseCode.GoingAway, "", false);
            } catch (Exception ignored) {
            }
        }
    }
}
