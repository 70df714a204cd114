package stubserver;

/** A reply that is not JSON (an HTML page, a file): the server sends the body as is, with its content type. */
final class Page {
    final String contentType;
    final String body;
    final byte[] bytes;

    Page(String contentType, String body) {
        this.contentType = contentType;
        this.body = body;
        this.bytes = null;
    }

    Page(String contentType, byte[] bytes) {
        this.contentType = contentType;
        this.body = "";
        this.bytes = bytes;
    }
}
