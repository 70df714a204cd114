// Stand-in for the SignalR Java client's SubscriptionHandler3: a hub event with three arguments.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler3<E1, E2, E3> {
    void run(E1 p1, E2 p2, E3 p3);
}
