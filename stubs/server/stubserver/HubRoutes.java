package stubserver;

/** Replacement server part: the SignalR hubs ExamHub and LiveSessionHub, attachments and Q&A (issues 9, 10). */
final class HubRoutes {
    HubRoutes(StubServer server) {
    }
}
