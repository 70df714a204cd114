package stubserver;

/** A reply that is not JSON (an HTML page): the server sends the body as is, with its content type. */
final class Page {
    final String contentType;
    final String body;

    Page(String contentType, String body) {
        this.contentType = contentType;
        this.body = body;
    }
}
