package stubserver;

/** Replacement server part: avatar, personal files and assets, calendar and report pages (issue 13). */
final class MeRoutes {
    MeRoutes(StubServer server) {
    }
}
