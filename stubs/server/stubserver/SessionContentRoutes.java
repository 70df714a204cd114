package stubserver;

/** Replacement server part: a session's contents, question pages, answers, scores, history (issues 7, 8). */
final class SessionContentRoutes {
    SessionContentRoutes(StubServer server) {
    }
}
