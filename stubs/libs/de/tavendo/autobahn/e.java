// Stand-in for autobahn's WebSocket connection (obfuscated name e, as the app calls it): a small RFC 6455 client
// on java.net sockets. a(...) connects, f() tells whether it is open, a(byte[]) sends text, b(byte[]) sends a
// ping, d() disconnects and g() reconnects with the same settings.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLSocketFactory;

public class e {
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int OP_CONTINUATION = 0;
    private static final int OP_TEXT = 1;
    private static final int OP_BINARY = 2;
    private static final int OP_CLOSE = 8;
    private static final int OP_PING = 9;
    private static final int OP_PONG = 10;
    private static final int CLOSE_ABNORMAL = 1006;

    private final SecureRandom random = new SecureRandom();
    private URI uri;
    private String[] protocols;
    private f handler;
    private u options;
    private List<BasicNameValuePair> headers;
    private Handler callbacks;
    private Socket socket;
    private ExecutorService writer;
    private boolean connected;
    private boolean closeSent;
    private int generation;

    public void a(String wsUri, String[] wsSubprotocols, f wsHandler, u connectOptions,
            List<BasicNameValuePair> wsHeaders) throws WebSocketException {
        URI parsed;
        try {
            parsed = new URI(wsUri);
        } catch (Exception ex) {
            throw new WebSocketException("invalid WebSocket URI: " + wsUri);
        }
        String scheme = parsed.getScheme();
        if (parsed.getHost() == null || !("ws".equals(scheme) || "wss".equals(scheme))) {
            throw new WebSocketException("unsupported WebSocket URI: " + wsUri);
        }
        synchronized (this) {
            if (connected) {
                throw new WebSocketException("already connected");
            }
            uri = parsed;
            protocols = wsSubprotocols;
            handler = wsHandler != null ? wsHandler : new f();
            options = connectOptions != null ? connectOptions : new u();
            headers = wsHeaders;
            Looper looper = Looper.myLooper();
            callbacks = new Handler(looper != null ? looper : Looper.getMainLooper());
        }
        open();
    }

    public synchronized boolean f() {
        return connected;
    }

    /** Sends the bytes as one text message. */
    public void a(byte[] payload) {
        send(OP_TEXT, payload);
    }

    /** Sends a ping carrying the bytes; the pong comes back through the handler's c(byte[]). */
    public void b(byte[] payload) {
        send(OP_PING, payload);
    }

    /** Closes the connection at the client's request; the handler is not called. */
    public void d() {
        Socket current;
        synchronized (this) {
            if (socket == null) {
                return;
            }
            generation++;
            connected = false;
            current = socket;
            socket = null;
        }
        sendThenClose(current);
    }

    /** Opens the connection again with the settings of the last a(...) call, unless it is open. */
    public boolean g() {
        synchronized (this) {
            if (uri == null || socket != null) {
                return false;
            }
        }
        open();
        return true;
    }

    private void open() {
        final int gen;
        synchronized (this) {
            gen = ++generation;
            closeSent = false;
            if (writer == null) {
                writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable task) {
                        Thread thread = new Thread(task, "websocket-writer");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
            }
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(gen);
            }
        }, "websocket-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void runConnection(int gen) {
        Socket s = null;
        try {
            boolean secure = "wss".equals(uri.getScheme());
            int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
            s = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            s.connect(new InetSocketAddress(uri.getHost(), port), options.connectTimeoutMillis);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            handshake(s.getOutputStream(), in, port);
            synchronized (this) {
                if (gen != generation) {
                    s.close();
                    return;
                }
                socket = s;
                connected = true;
            }
            post(gen, new Runnable() {
                @Override
                public void run() {
                    handler.a();
                }
            });
            readFrames(gen, s, in);
        } catch (IOException ex) {
            closed(gen, s, CLOSE_ABNORMAL, ex.getMessage());
        }
    }

    private void handshake(OutputStream out, DataInputStream in, int port) throws IOException {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        String key = Base64.encodeToString(nonce, Base64.NO_WRAP);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        StringBuilder request = new StringBuilder();
        request.append("GET ").append(path).append(" HTTP/1.1\r\n");
        request.append("Host: ").append(uri.getHost()).append(':').append(port).append("\r\n");
        request.append("Upgrade: websocket\r\nConnection: Upgrade\r\n");
        request.append("Sec-WebSocket-Key: ").append(key).append("\r\n");
        request.append("Sec-WebSocket-Version: 13\r\n");
        if (protocols != null && protocols.length > 0) {
            request.append("Sec-WebSocket-Protocol: ").append(String.join(", ", protocols)).append("\r\n");
        }
        if (headers != null) {
            for (BasicNameValuePair header : headers) {
                request.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
            }
        }
        request.append("\r\n");
        out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();

        String status = readLine(in);
        if (status == null || !status.matches("HTTP/1\\.[01] 101.*")) {
            throw new IOException("WebSocket upgrade refused: " + status);
        }
        String accept = null;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                accept = line.substring(colon + 1).trim();
            }
        }
        String expected;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            expected = Base64.encodeToString(sha1.digest((key + ACCEPT_GUID).getBytes(StandardCharsets.US_ASCII)),
                    Base64.NO_WRAP);
        } catch (Exception ex) {
            throw new IOException(ex);
        }
        if (!expected.equals(accept)) {
            throw new IOException("WebSocket upgrade answered with a wrong Sec-WebSocket-Accept");
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    private void readFrames(final int gen, Socket s, DataInputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageOpcode = -1;
        while (true) {
            int b0 = in.readUnsignedByte();
            int b1 = in.readUnsignedByte();
            boolean fin = (b0 & 0x80) != 0;
            int opcode = b0 & 0x0F;
            long length = b1 & 0x7F;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            // Only each single frame is held to maxFramePayloadSize here. Continuation frames are
            // joined into one message with no cap of its own, unlike autobahn, whose options also
            // bound the whole message payload.
            if (length < 0 || length > options.maxFramePayloadSize) {
                throw new IOException("WebSocket frame too large");
            }
            byte[] mask = null;
            if ((b1 & 0x80) != 0) {
                mask = new byte[4];
                in.readFully(mask);
            }
            final byte[] payload = new byte[(int) length];
            in.readFully(payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            if (opcode == OP_CLOSE) {
                int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 1005;
                String reason = payload.length > 2
                        ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "";
                send(OP_CLOSE, payload.length >= 2 ? new byte[] {payload[0], payload[1]} : new byte[0]);
                closed(gen, s, code, reason);
                return;
            } else if (opcode == OP_PING) {
                send(OP_PONG, payload);
            } else if (opcode == OP_PONG) {
                post(gen, new Runnable() {
                    @Override
                    public void run() {
                        handler.c(payload);
                    }
                });
            } else {
                if (opcode != OP_CONTINUATION) {
                    messageOpcode = opcode;
                    message.reset();
                }
                message.write(payload);
                if (fin) {
                    final byte[] data = message.toByteArray();
                    final int dataOpcode = messageOpcode;
                    message.reset();
                    post(gen, new Runnable() {
                        @Override
                        public void run() {
                            if (dataOpcode == OP_TEXT) {
                                // Text is decoded without checking that it is valid UTF-8, so
                                // malformed bytes become replacement characters. Autobahn, with
                                // its default options, fails the connection instead.
                                handler.a(new String(data, StandardCharsets.UTF_8));
                            } else if (dataOpcode == OP_BINARY) {
                                handler.d(data);
                            }
                        }
                    });
                }
            }
        }
    }

    // Ends the connection of this generation and reports the close, unless d() or a newer connection took over.
    private void closed(final int gen, Socket s, final int code, final String reason) {
        synchronized (this) {
            if (gen != generation) {
                closeQuietly(s);
                return;
            }
            connected = false;
            socket = null;
        }
        closeQuietly(s);
        post(gen, new Runnable() {
            @Override
            public void run() {
                handler.a(code, reason);
            }
        });
    }

    private void post(final int gen, final Runnable callback) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                synchronized (e.this) {
                    if (gen != generation) {
                        return;
                    }
                }
                callback.run();
            }
        });
    }

    private void send(final int opcode, byte[] payload) {
        final Socket s;
        final ExecutorService out;
        synchronized (this) {
            s = socket;
            out = writer;
            if (s == null || out == null || closeSent) {
                return;
            }
            if (opcode == OP_CLOSE) {
                closeSent = true;
            }
        }
        final byte[] frame = frame(opcode, payload == null ? new byte[0] : payload);
        out.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream stream = s.getOutputStream();
                    stream.write(frame);
                    stream.flush();
                } catch (IOException ignored) {
                    // The reader sees the broken socket and reports the close.
                }
            }
        });
    }

    private void sendThenClose(final Socket s) {
        final byte[] frame = frame(OP_CLOSE, new byte[] {(byte) 0x03, (byte) 0xE8});
        ExecutorService out;
        synchronized (this) {
            out = writer;
        }
        Runnable closing = new Runnable() {
            @Override
            public void run() {
                try {
                    s.getOutputStream().write(frame);
                } catch (IOException ignored) {
                }
                closeQuietly(s);
            }
        };
        if (out != null) {
            out.execute(closing);
        } else {
            closing.run();
        }
    }

    private byte[] frame(int opcode, byte[] payload) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 14);
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(0x80 | payload.length);
        } else if (payload.length <= 0xFFFF) {
            frame.write(0x80 | 126);
            frame.write(payload.length >>> 8);
            frame.write(payload.length & 0xFF);
        } else {
            frame.write(0x80 | 127);
            long length = payload.length;
            for (int shift = 56; shift >= 0; shift -= 8) {
                frame.write((int) (length >>> shift) & 0xFF);
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        frame.write(mask, 0, 4);
        for (int i = 0; i < payload.length; i++) {
            frame.write(payload[i] ^ mask[i % 4]);
        }
        return frame.toByteArray();
    }

    private static void closeQuietly(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
