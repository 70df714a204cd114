package stubserver;

/** Replacement server part: session lists by role and tag, paging, likes, unread files, home and report pages (issue 5). */
final class SessionRoutes {
    SessionRoutes(StubServer server) {
    }
}
