package stubserver;

/** Replacement server part: certificates of a student, computed from finished sessions (issue 14). */
final class CertificateRoutes {
    CertificateRoutes(StubServer server) {
    }
}
