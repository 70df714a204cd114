package stubserver;

/** Replacement server part: course books, collections, tags and lessons (issue 6). */
final class CourseBookRoutes {
    CourseBookRoutes(StubServer server) {
    }
}
