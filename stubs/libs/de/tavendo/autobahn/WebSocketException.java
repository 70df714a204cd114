// Stand-in for autobahn's WebSocketException: a connection could not be set up.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
