package stubserver;

/** Replacement server part: the EQL app's offline upload of answers. */
final class OfflineRoutes {
    OfflineRoutes(StubServer server) {
        server.mergeSeed("offline.json");
    }
}
