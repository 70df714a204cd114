package stubserver;

/** Replacement server part: an interactive class held in a Zoom meeting (issue 9 on the Zoom session screen). */
final class ZoomClassRoutes {
    ZoomClassRoutes(StubServer server) {
        server.mergeSeed("zoomclass.json");
    }
}
