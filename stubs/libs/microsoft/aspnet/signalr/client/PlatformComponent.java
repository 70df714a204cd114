// Stand-in for the SignalR Java client's PlatformComponent: decides on which thread client callbacks run.
package microsoft.aspnet.signalr.client;

public interface PlatformComponent {
    void post(Runnable task);
}
