package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vallevel.standard.service.database.enums.EnumType;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement server part: a session's contents, question pages, answers, scores, history.
 * A session of the seed lists its questions (with their correctAnswer, which the app sees only in the page's
 * hidden correctAnswer field and as the downloads' answerKey, and their score) and its enrolled studentIds.
 * Answers, visits and ends are kept in memory per session and student.
 */
final class SessionContentRoutes {
    private final StubServer server;
    /** "sessionId|studentId" -> questionId -> kept answer (answerContent, answerMedia, isCorrect when judged). */
    private final Map<String, Map<String, JsonObject>> answers = new ConcurrentHashMap<>();
    /** "sessionId|studentId" of the finished sessions (the visited questions: server.visited). */
    private final Set<String> finished = ConcurrentHashMap.newKeySet();

    SessionContentRoutes(StubServer server) {
        this.server = server;
        server.mergeSeed("contents.json");
        server.route("GET", "api/app/session/([^/]+)/Contents", this::contents);
        server.route("GET", "content/html/([^/]+)", this::page);
        server.route("GET", "files/session/([^/]+)", this::file);
        server.route("POST", "api/answer", this::answer);
        server.route("GET", "api/Session/([^/]+)/content/([^/]+)/history", this::history);
        server.route("POST", "api/Session/([^/]+)/content/([^/]+)/student/([^/]+)/history", this::studentHistory);
        server.route("POST", "api/session/([^/]+)/student/([^/]+)/end", this::end);
        server.route("GET", "api/Session/([^/]+)/student/([^/]+)/feedback", this::feedback);
        // An anonymous caller's (public session) end and score: no student id between the slashes.
        server.route("POST", "api/session/([^/]+)/student/()end", this::end);
        server.route("GET", "api/Session/([^/]+)/student/()/feedback", this::feedback);
        server.route("POST", "api/Session/([^/]+)/student/([^/]+)/clearanswers", this::clearAnswers);
    }

    /** GET api/app/session/{id}/Contents: the questions as Question2, with the caller's answers. */
    private Object contents(StubServer.Request r) {
        StubServer.Login login = server.loginOrAnonymous(r);
        JsonObject session = enrolled(r.group(1), login.userId);
        Map<String, JsonObject> kept = kept(StubServer.str(session, "id"), login.userId);
        JsonArray reply = new JsonArray();
        for (JsonElement e : session.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            q.remove("correctAnswer");
            q.remove("score");
            // The screens read the type by its name; a seed that the service downloads too numbers it as the service does.
            if (q.getAsJsonPrimitive("questionTypeId").isNumber()) {
                q.addProperty("questionTypeId", EnumType.EnumQuestionType.valueOf(q.get("questionTypeId").getAsInt()).name());
            }
            JsonObject answer = kept.get(StubServer.str(q, "id"));
            q.addProperty("isAnswered", answer != null || server.hub.records.recorded(StubServer.str(q, "id"), login.userId));
            q.add("studentAnswer", answer);
            // The question's photos and documents (RecordRoutes), listed as the local service lists them.
            JsonArray records = new JsonArray();
            for (JsonObject record : server.hub.records.records.values()) {
                if (StubServer.str(record, "questionId").equalsIgnoreCase(StubServer.str(q, "id"))
                        && StubServer.str(record, "userId").equalsIgnoreCase(login.userId) && !StubServer.str(record, "type").equals("Audio")) {
                    records.add(RecordRoutes.item(record));
                }
            }
            q.add("records", records);
            reply.add(q);
        }
        return reply;
    }

    /** content/html/{questionId}?sessionid=&userId=: the question page, with its answer key (hidden correctAnswer), handing its answer to window.androidEQ. */
    private Object page(StubServer.Request r) {
        StubServer.Login login = server.loginOrAnonymous(r);
        JsonArray sessions = server.seed.getAsJsonArray("sessions");
        if (login.userId.isEmpty()) {
            // An anonymous caller reads the pages of the public session it names only.
            sessions = new JsonArray();
            sessions.add(enrolled(r.query.getOrDefault("sessionid", ""), ""));
        }
        JsonObject q = null;
        for (JsonElement e : sessions) {
            JsonArray questions = e.getAsJsonObject().getAsJsonArray("questions");
            for (int i = 0; questions != null && i < questions.size(); i++) {
                JsonObject item = questions.get(i).getAsJsonObject();
                if (StubServer.str(item, "id").equalsIgnoreCase(r.group(1))
                        || StubServer.str(item, "contentId").equalsIgnoreCase(r.group(1))) {
                    q = item;
                }
            }
        }
        if (q == null) {
            throw new StubServer.ApiError(404, 404, "Question not found");
        }
        JsonObject answer = kept(r.query.getOrDefault("sessionid", ""), login.userId).get(StubServer.str(q, "id"));
        String value = answer == null ? "" : StubServer.str(answer, "answerContent");
        StringBuilder html = new StringBuilder("<html><body><h3>").append(escape(StubServer.str(q, "title"))).append("</h3>");
        JsonArray options = q.getAsJsonArray("options");
        for (int i = 0; options != null && i < options.size(); i++) {
            html.append("<p>").append(escape(options.get(i).getAsString())).append("</p>");
        }
        html.append("<input id='answer' value='").append(escape(value)).append("'/>")
                .append("<input type='hidden' id='correctAnswer' value='").append(escape(StubServer.str(q, "correctAnswer"))).append("'/>")
                .append("<script>function submit(){window.androidEQ.getUserAnswer(document.getElementById('answer').value,document.getElementById('correctAnswer').value,'',false);}</script>")
                // Loaded, the page tells the screen that it may hand in and go on (a NavigationStatus);
                // its Next asks the screen to turn to the next page, which hands the answer in first.
                // Only a screen whose bridge has setEqlControl (the Zoom screen's) is told.
                .append("<script>function control(s){if(window.androidEQ.setEqlControl)window.androidEQ.setEqlControl(s);}")
                .append("window.onload=function(){control('{\"type\":\"status\",\"data\":{\"canNext\":true}}');};")
                .append("function next(){control('{\"type\":\"status\",\"data\":{\"canNext\":true,\"turnNext\":true}}');}</script>")
                .append("<button id='next' onclick='next()'>Next</button>")
                .append("</body></html>");
        return new StubServer.Raw("text/html", html.toString());
    }

    /** GET files/session/{name}: a document attached to a question (its fileUrl), with the seed's fileText; served as static files are, without the login. */
    private Object file(StubServer.Request r) {
        for (JsonElement e : server.seed.getAsJsonArray("sessions")) {
            JsonArray questions = e.getAsJsonObject().getAsJsonArray("questions");
            for (int i = 0; questions != null && i < questions.size(); i++) {
                JsonObject q = questions.get(i).getAsJsonObject();
                if (StubServer.str(q, "fileUrl").equalsIgnoreCase("files/session/" + r.group(1))) {
                    return new StubServer.Raw("text/plain", StubServer.str(q, "fileText"));
                }
            }
        }
        throw new StubServer.ApiError(404, 404, "File not found");
    }

    /** POST api/answer {studentId, questionId, sessionId, answerContent|answerMedia}: kept and judged against the seed. */
    private Object answer(StubServer.Request r) {
        StubServer.Login login = server.loginOrAnonymous(r);
        JsonObject body = r.json();
        if (!login.userId.equalsIgnoreCase(StubServer.str(body, "studentId"))) {
            throw new StubServer.ApiError(403, 403, "Answers are handed in by the student only");
        }
        JsonObject session = enrolled(StubServer.str(body, "sessionId"), login.userId);
        JsonObject q = question(session, StubServer.str(body, "questionId"));
        JsonObject kept = new JsonObject();
        kept.addProperty("questionId", StubServer.str(q, "id"));
        kept.addProperty("questionType", StubServer.str(q, "questionTypeId"));
        kept.addProperty("answerContent", StubServer.str(body, "answerContent"));
        kept.addProperty("answerMedia", StubServer.str(body, "answerMedia"));
        String correct = StubServer.str(q, "correctAnswer");
        if (!correct.isEmpty()) {
            kept.addProperty("isCorrect", correct.trim().equalsIgnoreCase(StubServer.str(body, "answerContent").trim()));
        }
        kept(StubServer.str(session, "id"), login.userId).put(StubServer.str(q, "id"), kept);
        return kept;
    }

    /** The session's deck as the app reads it (Session2's ContentBox): the seed's, else the ids of the questions its Contents serve. */
    JsonObject deck(JsonObject session) {
        if (session.has("deck")) {
            return session.getAsJsonObject("deck");
        }
        JsonArray ids = new JsonArray();
        for (JsonElement e : session.has("questions") ? session.getAsJsonArray("questions") : new JsonArray()) {
            ids.add(StubServer.str(e.getAsJsonObject(), "id"));
        }
        JsonObject deck = new JsonObject();
        deck.add("contentIds", ids);
        return deck;
    }

    /** How many of the session's deck contents the student has done, answered (a kept answer or record) or visited (the session lists' processing). */
    int done(JsonObject session, String studentId) {
        String id = StubServer.str(session, "id");
        Map<String, JsonObject> kept = kept(id, studentId);
        int done = 0;
        for (JsonElement e : deck(session).getAsJsonArray("contentIds")) {
            String q = e.getAsString();
            if (kept.containsKey(q) || server.visited.contains(id + "|" + studentId + "|" + q) || server.hub.records.recorded(q, studentId)) {
                done++;
            }
        }
        return done;
    }

    /** GET api/Session/{sessionId}/content/{questionId}/history: the question is marked visited. */
    private Object history(StubServer.Request r) {
        StubServer.Login login = server.loginOrAnonymous(r);
        server.visited.add(r.group(1) + "|" + login.userId + "|" + r.group(2));
        return true;
    }

    /** POST api/Session/{sessionId}/content/{questionId}/student/{studentId}/history (an upload of visits kept offline): marked visited. */
    private Object studentHistory(StubServer.Request r) {
        if (!server.requireLogin(r).userId.equalsIgnoreCase(r.group(3))) {
            throw new StubServer.ApiError(403, 403, "Visits are handed in by the student only");
        }
        server.visited.add(r.group(1) + "|" + r.group(3) + "|" + r.group(2));
        return true;
    }

    /** POST api/session/{sid}/student/{uid}/end[?status=IsFinished]: the student's session ends (finished). */
    private Object end(StubServer.Request r) {
        StubServer.Login login = server.loginOrAnonymous(r);
        enrolled(r.group(1), login.userId);
        if ("IsFinished".equalsIgnoreCase(r.query.getOrDefault("status", ""))) {
            finished.add(r.group(1) + "|" + r.group(2));
            // The finished session's result counts for the student's certificates.
            JsonObject score = score(enrolled(r.group(1), login.userId), r.group(2));
            JsonObject result = new JsonObject();
            result.addProperty("userId", r.group(2));
            result.addProperty("sessionId", r.group(1));
            result.add("score", score.get("score"));
            result.add("passed", score.get("isSuccess"));
            server.seed.getAsJsonArray("results").add(result);
        }
        return true;
    }

    /**
     * GET api/Session/{sid}/student/{stid}/feedback: ScoreResult from the kept answers. score sums the
     * points of the right answers, sumScore all points; isAllScored unless an answer has no key to judge
     * it by; isSuccess when score reaches the session's percentPassed of sumScore; reTest when failed and
     * the session allows retakes.
     */
    private Object feedback(StubServer.Request r) {
        StubServer.Login login = server.loginOrAnonymous(r);
        return score(enrolled(r.group(1), login.userId), r.group(2));
    }

    /** The student's score in the session, from the kept answers. */
    private JsonObject score(JsonObject session, String studentId) {
        Map<String, JsonObject> kept = kept(StubServer.str(session, "id"), studentId);
        float score = 0;
        float sum = 0;
        boolean allScored = true;
        for (JsonElement e : session.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            float points = q.has("score") ? q.get("score").getAsFloat() : 0;
            sum += points;
            JsonObject answer = kept.get(StubServer.str(q, "id"));
            if (answer != null && !answer.has("isCorrect")) {
                allScored = false;
            } else if (answer != null && answer.get("isCorrect").getAsBoolean()) {
                score += points;
            }
        }
        float passed = session.has("percentPassed") ? session.get("percentPassed").getAsFloat() : 0;
        boolean success = allScored && score * 100 >= passed * sum;
        JsonObject reply = new JsonObject();
        reply.addProperty("score", score);
        reply.addProperty("sumScore", sum);
        reply.addProperty("percentPassed", passed);
        reply.addProperty("isSuccess", success);
        reply.addProperty("isAllScored", allScored);
        reply.addProperty("reTest", !success && session.has("allowRetake") && session.get("allowRetake").getAsBoolean());
        return reply;
    }

    /** POST api/Session/{sid}/student/{stid}/clearanswers: a retake; the answers and the end are dropped. */
    private Object clearAnswers(StubServer.Request r) {
        StubServer.Login login = server.loginOrAnonymous(r);
        if (!login.userId.equalsIgnoreCase(r.group(2))) {
            throw new StubServer.ApiError(403, 403, "Answers are cleared by the student only");
        }
        enrolled(r.group(1), login.userId);
        kept(r.group(1), r.group(2)).clear();
        finished.remove(r.group(1) + "|" + r.group(2));
        return true;
    }

    private Map<String, JsonObject> kept(String sessionId, String studentId) {
        return answers.computeIfAbsent(sessionId.toLowerCase() + "|" + studentId.toLowerCase(), k -> new ConcurrentHashMap<>());
    }

    /** The session with this id that lists the student or is public (open to anyone, anonymous callers too), else 404 / 403. */
    private JsonObject enrolled(String sessionId, String userId) {
        for (JsonElement e : server.seed.getAsJsonArray("sessions")) {
            JsonObject session = e.getAsJsonObject();
            if (StubServer.str(session, "id").equalsIgnoreCase(sessionId) && session.has("questions")) {
                if ("Public".equalsIgnoreCase(StubServer.str(session, "sessionVisibility"))) {
                    return session;
                }
                for (JsonElement s : session.getAsJsonArray("studentIds")) {
                    if (s.getAsString().equalsIgnoreCase(userId)) {
                        return session;
                    }
                }
                throw new StubServer.ApiError(403, 403, "You are not enrolled in this session");
            }
        }
        throw new StubServer.ApiError(404, 404, "Session not found");
    }

    private static JsonObject question(JsonObject session, String id) {
        for (JsonElement e : session.getAsJsonArray("questions")) {
            if (StubServer.str(e.getAsJsonObject(), "id").equalsIgnoreCase(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, 404, "Question not found");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;");
    }
}
