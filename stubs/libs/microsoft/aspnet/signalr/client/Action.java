// Stand-in for the SignalR Java client's Action: callback that receives a result.
package microsoft.aspnet.signalr.client;

public interface Action<T> {
    void run(T obj) throws Exception;
}
