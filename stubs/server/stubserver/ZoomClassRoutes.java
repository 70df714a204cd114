package stubserver;

/** Replacement server part: an interactive class held in a Zoom meeting. */
final class ZoomClassRoutes {
    ZoomClassRoutes(StubServer server) {
        server.mergeSeed("zoomclass.json");
    }
}
