// Stand-in for the SignalR Java client's CookieCredentials: cookies sent with every hub request.
package microsoft.aspnet.signalr.client.http;

import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CookieCredentials {
    private final Map<String, String> cookies = new LinkedHashMap<>();

    public synchronized void addCookie(String name, String value) {
        cookies.put(name, value);
    }

    /** Adds the Cookie header to a request. */
    public synchronized void prepareRequest(URLConnection request) {
        if (cookies.isEmpty()) {
            return;
        }
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        request.setRequestProperty("Cookie", header.toString());
    }
}
