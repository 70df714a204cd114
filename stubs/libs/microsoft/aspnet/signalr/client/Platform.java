// Stand-in for the SignalR Java client's Platform: holds the loaded platform component.
package microsoft.aspnet.signalr.client;

public class Platform {
    private static PlatformComponent component;

    public static synchronized void loadPlatformComponent(PlatformComponent platformComponent) {
        component = platformComponent;
    }

    /** Runs a client callback through the loaded component, or on the calling thread if none is loaded. */
    public static void post(Runnable task) {
        PlatformComponent current;
        synchronized (Platform.class) {
            current = component;
        }
        if (current != null) {
            current.post(task);
        } else {
            task.run();
        }
    }
}
