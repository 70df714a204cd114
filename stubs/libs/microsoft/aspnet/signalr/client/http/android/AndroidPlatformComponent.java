// Stand-in for the SignalR Java client's AndroidPlatformComponent: client callbacks run on the main thread.
package microsoft.aspnet.signalr.client.http.android;

import android.os.Handler;
import android.os.Looper;

import microsoft.aspnet.signalr.client.PlatformComponent;

public class AndroidPlatformComponent implements PlatformComponent {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(Runnable task) {
        mainHandler.post(task);
    }
}
