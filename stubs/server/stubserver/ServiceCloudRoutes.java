package stubserver;

/** Replacement server part: the cloud side of the service program: ping, teacher login, downloads (issue 16). */
final class ServiceCloudRoutes {
    ServiceCloudRoutes(StubServer server) {
    }
}
