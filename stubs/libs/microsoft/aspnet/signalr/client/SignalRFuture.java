// Stand-in for the SignalR Java client's SignalRFuture: a result or error that completes once and calls its callbacks.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub the future offers only callbacks and a done flag, with no blocking get and no
 * cancellation, unlike the SignalR client, where SignalRFuture implements
 * java.util.concurrent.Future.
 */
public class SignalRFuture<V> {
    private final List<Action<V>> doneActions = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private boolean done;
    private V result;
    private Throwable error;

    public SignalRFuture<V> done(Action<V> action) {
        V value;
        synchronized (this) {
            if (!done) {
                doneActions.add(action);
                return this;
            }
            if (error != null) {
                return this;
            }
            value = result;
        }
        runAction(action, value);
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback errorCallback) {
        Throwable failure;
        synchronized (this) {
            if (!done) {
                errorCallbacks.add(errorCallback);
                return this;
            }
            failure = error;
        }
        if (failure != null) {
            errorCallback.onError(failure);
        }
        return this;
    }

    /** Completes the future; later calls to setResult or triggerError are ignored. */
    public void setResult(V value) {
        List<Action<V>> actions;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            result = value;
            actions = new ArrayList<>(doneActions);
            doneActions.clear();
        }
        for (Action<V> action : actions) {
            runAction(action, value);
        }
    }

    public void triggerError(Throwable failure) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            error = failure;
            callbacks = new ArrayList<>(errorCallbacks);
            errorCallbacks.clear();
        }
        for (ErrorCallback callback : callbacks) {
            callback.onError(failure);
        }
    }

    public synchronized boolean isDone() {
        return done;
    }

    // An exception thrown by a done action goes to the error callbacks registered so far.
    private void runAction(Action<V> action, V value) {
        try {
            action.run(value);
        } catch (Exception e) {
            List<ErrorCallback> callbacks;
            synchronized (this) {
                callbacks = new ArrayList<>(errorCallbacks);
            }
            for (ErrorCallback callback : callbacks) {
                callback.onError(e);
            }
        }
    }
}
