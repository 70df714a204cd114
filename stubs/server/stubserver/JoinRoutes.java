package stubserver;

/** Replacement server part: session by code, student tiles and logins in a session, check-in (issue 11). */
final class JoinRoutes {
    JoinRoutes(StubServer server) {
    }
}
