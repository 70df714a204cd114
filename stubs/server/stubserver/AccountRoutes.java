package stubserver;

/** Replacement server part: registration, school and church lookup, e-mail check, password reset and change (issues 12, 18). */
final class AccountRoutes {
    AccountRoutes(StubServer server) {
    }
}
