// Stand-in for the SignalR Java client's ErrorCallback: receives a failure.
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
