// Stand-in for autobahn's connection handler (obfuscated name f, as the app calls it): callbacks, all optional,
// delivered on the thread that opened the connection (the main thread when it has no looper).
package de.tavendo.autobahn;

public class f {
    /** The connection is open. */
    public void a() {
    }

    /** The connection closed or could not be opened; code is the RFC 6455 close code (1006: no close frame). */
    public void a(int code, String reason) {
    }

    /** A text message arrived. */
    public void a(String payload) {
    }

    /** A pong arrived, with the payload of the ping it answers. */
    public void c(byte[] payload) {
    }

    /** A binary message arrived. */
    public void d(byte[] payload) {
    }
}
