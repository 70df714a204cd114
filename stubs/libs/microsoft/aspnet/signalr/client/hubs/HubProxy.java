// Stand-in for the SignalR Java client's HubProxy: calls hub methods and receives hub events by name.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * In this stub the on methods take handlers for at most three event arguments, and no per-hub
 * state is kept. The SignalR client's HubProxy also accepts handlers with more arguments and sends
 * per-hub state with each invocation.
 */
public class HubProxy {
    interface Subscription {
        void onEvent(JsonArray args);
    }

    private final HubConnection connection;
    private final String hubName;
    private final Map<String, List<Subscription>> subscriptions = new HashMap<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return invoke(Void.class, method, args);
    }

    public <E> SignalRFuture<E> invoke(Class<E> resultClass, String method, Object... args) {
        return connection.send(hubName, method, args, resultClass);
    }

    public <E1> void on(String eventName, final SubscriptionHandler1<E1> handler, final Class<E1> type1) {
        subscribe(eventName, new Subscription() {
            @Override
            public void onEvent(JsonArray args) {
                handler.run(arg(args, 0, type1));
            }
        });
    }

    public <E1, E2> void on(String eventName, final SubscriptionHandler2<E1, E2> handler, final Class<E1> type1,
            final Class<E2> type2) {
        subscribe(eventName, new Subscription() {
            @Override
            public void onEvent(JsonArray args) {
                handler.run(arg(args, 0, type1), arg(args, 1, type2));
            }
        });
    }

    public <E1, E2, E3> void on(String eventName, final SubscriptionHandler3<E1, E2, E3> handler,
            final Class<E1> type1, final Class<E2> type2, final Class<E3> type3) {
        subscribe(eventName, new Subscription() {
            @Override
            public void onEvent(JsonArray args) {
                handler.run(arg(args, 0, type1), arg(args, 1, type2), arg(args, 2, type3));
            }
        });
    }

    private synchronized void subscribe(String eventName, Subscription subscription) {
        String key = eventName.toLowerCase(Locale.US);
        List<Subscription> list = subscriptions.get(key);
        if (list == null) {
            list = new ArrayList<>();
            subscriptions.put(key, list);
        }
        list.add(subscription);
    }

    private <T> T arg(JsonArray args, int index, Class<T> type) {
        if (args == null || index >= args.size()) {
            return null;
        }
        return connection.gson.fromJson(args.get(index), type);
    }

    String getHubName() {
        return hubName;
    }

    /** Hands a hub event from the server to the handlers registered under its name (any case). */
    void dispatch(String eventName, JsonArray args) {
        List<Subscription> list;
        synchronized (this) {
            List<Subscription> found = subscriptions.get(eventName.toLowerCase(Locale.US));
            if (found == null) {
                return;
            }
            list = new ArrayList<>(found);
        }
        for (Subscription subscription : list) {
            subscription.onEvent(args);
        }
    }
}
