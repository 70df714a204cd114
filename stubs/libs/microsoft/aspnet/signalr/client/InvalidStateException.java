// Stand-in for the SignalR Java client's InvalidStateException: an operation not allowed in the connection's state.
package microsoft.aspnet.signalr.client;

public class InvalidStateException extends RuntimeException {
    public InvalidStateException(String message) {
        super(message);
    }
}
