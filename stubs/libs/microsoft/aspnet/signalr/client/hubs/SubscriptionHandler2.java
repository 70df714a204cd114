// Stand-in for the SignalR Java client's SubscriptionHandler2: a hub event with two arguments.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler2<E1, E2> {
    void run(E1 p1, E2 p2);
}
