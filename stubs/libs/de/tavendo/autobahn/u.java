// Stand-in for autobahn's connection options (obfuscated name u, as the app calls it): timeouts for the connection.
package de.tavendo.autobahn;

public class u {
    final int connectTimeoutMillis = 6000;
    final int maxFramePayloadSize = 4 * 1024 * 1024;
}
