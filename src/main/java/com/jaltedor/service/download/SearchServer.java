/*
 * Runs a background UDP listener that replies to search requests. start binds a socket to the port
 * and runs a daemon thread that reads datagrams until the socket is closed. For each request it
 * sends the reply, then calls onHostFound on that thread. stop closes the socket, which ends the
 * loop.
 */
package com.jaltedor.service.download;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers the hotspot search of the apps: a UDP datagram "$10_n" to the search port is answered
 * with "$11_n" to its sender, and the sender is reported through onHostFound.
 */
public abstract class SearchServer {
    private static final String REQUEST = "$10";
    private static final String RESPONSE = "$11";

    private final int port;
    private DatagramSocket socket;
    private Thread thread;

    public SearchServer(int port) {
        this.port = port;
    }

    public abstract void onHostFound(InetSocketAddress addr);

    public synchronized void start() throws IOException {
        // Created unbound so address reuse can be set before bind; broadcast is enabled on the
        // same socket.
        final DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.setBroadcast(true);
        s.bind(new InetSocketAddress(port));
        socket = s;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                while (!s.isClosed()) {
                    try {
                        // receive shrinks the packet length to the last datagram's size, and
                        // setData resets it to the full 1024 bytes. Longer datagrams are cut to
                        // 1024 bytes.
                        packet.setData(buffer);
                        s.receive(packet);
                        String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                        if (!msg.startsWith(REQUEST))
                            continue;
                        // Only the prefix changes: "$10_7" is answered with "$11_7". onHostFound
                        // runs for each request, so the same sender can be reported repeatedly.
                        byte[] reply = (RESPONSE + msg.substring(REQUEST.length())).getBytes(StandardCharsets.UTF_8);
                        s.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                        onHostFound((InetSocketAddress) packet.getSocketAddress());
                    } catch (IOException e) {
                        // Closing the socket makes receive throw; the check keeps that expected
                        // exception out of the log.
                        if (!s.isClosed())
                            Log.w("ClassroomService", "search server: " + e.getMessage());
                    }
                }
            }
        }, "SearchServer");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            // Closing unblocks receive and ends the thread's loop; the thread is not joined.
            socket.close();
            socket = null;
        }
        thread = null;
    }
}
