// Stand-in for the app's server (which can't be had here) and for its sign-in service: a small
// HTTP server on 127.0.0.1 and a free port, with its state in memory, loaded from seed.json
// beside this file. It follows the server contract the app's WebAPI speaks: POST with JSON or
// multipart/form-data in, JSON out; a failure is another status with {"message"}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
    static final DateTimeFormatter DATES = ISODateTimeFormat.dateTime().withZoneUTC();
    /** A user may have this many live questions without an answer at once. */
    public static final int MAX_OPEN_QUESTIONS = 4;
    private static final int NORMAL = 1, SUPERADMIN = 5;
    private static final int LIVE = 1, ARCHIVED = 2;

    static class Question {
        int id, poster, type, status = LIVE, totalSaved;
        String title, detail, categoryIds;
        boolean isPrivate, forRabbisWife, notification;
        Integer quotedQid, lockedBy;
        DateTime createdAt, updatedAt, archivedAt, unexposedAt;
        List<String> images = new ArrayList<>();
    }

    static class Answer {
        int id, questionId, poster;
        String detail;
        DateTime createdAt;
        List<String> images = new ArrayList<>();
    }

    private final HttpServer http;
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final List<JSONObject> categories = new ArrayList<>();
    final Map<Integer, Question> questions = new LinkedHashMap<>();
    final List<Answer> answers = new ArrayList<>();
    private final Map<Integer, Set<Integer>> saved = new HashMap<>();
    /** When each user last read each question: question id to date, by user id. */
    private final Map<Integer, Map<Integer, DateTime>> readReceipts = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    private int signedInUser;
    private int nextId = 1000;
    public int pageSize = 5;

    private AppServer(JSONObject seed) throws IOException, JSONException {
        DateTime now = DateTime.now();
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject user = seedUsers.getJSONObject(i);
            users.put(user.getInt("id"), user);
            if (user.optBoolean("signedIn")) {
                signedInUser = user.getInt("id");
            }
        }
        JSONArray seedCategories = seed.getJSONArray("categories");
        for (int i = 0; i < seedCategories.length(); i++) {
            categories.add(seedCategories.getJSONObject(i));
        }
        loadQuestions(seed.getJSONArray("questions"), false, now);
        loadQuestions(seed.getJSONArray("notifications"), true, now);
        JSONArray seedAnswers = seed.getJSONArray("answers");
        for (int i = 0; i < seedAnswers.length(); i++) {
            JSONObject a = seedAnswers.getJSONObject(i);
            Answer answer = new Answer();
            answer.id = a.getInt("id");
            answer.questionId = a.getInt("question_id");
            answer.poster = a.getInt("poster");
            answer.detail = a.getString("detail");
            answer.createdAt = now.minusMinutes(a.getInt("minutesAgo"));
            answers.add(answer);
        }
        JSONObject seedImages = seed.getJSONObject("images");
        for (String name : iterable(seedImages.keys())) {
            images.put(name, Base64.getDecoder().decode(seedImages.getString(name)));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
    }

    private void loadQuestions(JSONArray seedQuestions, boolean notification, DateTime now) throws JSONException {
        for (int i = 0; i < seedQuestions.length(); i++) {
            JSONObject s = seedQuestions.getJSONObject(i);
            Question q = new Question();
            q.id = s.getInt("id");
            q.poster = s.getInt("poster");
            q.title = s.getString("title");
            q.detail = s.getString("detail");
            q.type = s.optInt("type");
            q.status = s.optInt("status", LIVE);
            q.isPrivate = s.optBoolean("is_private");
            q.categoryIds = s.optString("category_ids", null);
            q.lockedBy = s.has("lockedBy") ? s.getInt("lockedBy") : null;
            q.quotedQid = s.has("quotedQid") ? s.getInt("quotedQid") : null;
            q.notification = notification;
            q.createdAt = q.updatedAt = now.minusMinutes(s.getInt("minutesAgo"));
            JSONArray imageNames = s.optJSONArray("images");
            for (int j = 0; imageNames != null && j < imageNames.length(); j++) {
                q.images.add(imageNames.getString(j));
            }
            JSONArray savedBy = s.optJSONArray("savedBy");
            for (int j = 0; savedBy != null && j < savedBy.length(); j++) {
                saved.computeIfAbsent(savedBy.getInt(j), k -> new HashSet<>()).add(q.id);
                q.totalSaved++;
            }
            questions.put(q.id, q);
        }
    }

    /** Starts a server loaded from stubs/server/seed.json (run from the project's folder). */
    public static AppServer start() {
        try {
            String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
            AppServer server = new AppServer(new JSONObject(seed));
            server.http.start();
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The stand-in server could not start", e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The server's root address, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The account that signin signs in from now on. */
    public void signInAs(int userId) {
        signedInUser = userId;
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject body;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("images/")) {
                serveImage(exchange, path.substring("images/".length()));
                return;
            }
            Request request = Request.read(exchange);
            Integer uid = tokens.get(exchange.getRequestHeaders().getFirst("token"));
            if (!path.equals("signin") && uid == null) {
                throw new Refusal(401, "Please sign in.");
            }
            synchronized (this) {
                body = route(path, request, uid);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            body = message(refusal.getMessage());
        } catch (Exception e) {
            status = 400;
            body = message(String.valueOf(e.getMessage()));
        }
        send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    JSONObject route(String path, Request request, Integer uid) throws Exception {
        switch (path) {
            case "signin": return signIn();
            case "questions": return questions(request, uid);
            case "canAskQuestion": checkCanAsk(uid); return new JSONObject();
            case "submitQuestion": return submitQuestion(request, uid);
            case "editQuestion": return editQuestion(request, uid);
            case "submitAnswer": return submitAnswer(request, uid);
            case "question": return question(request, uid);
            case "saveQuestion": return saveQuestion(request, uid);
            case "categories": return categories();
            case "setQuestionCategory": return setQuestionCategory(request, uid);
            default: throw new Refusal(404, "No such call: " + path);
        }
    }

    private JSONObject signIn() throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, signedInUser);
        return new JSONObject().put("token", token).put("user", userJSON(signedInUser));
    }

    private boolean isStaff(int uid) {
        int type = users.get(uid).optInt("type");
        return type != NORMAL && type != 0;
    }

    boolean canSee(Question q, int uid) {
        return !(q.isPrivate || q.forRabbisWife) || q.poster == uid || isStaff(uid);
    }

    private JSONObject questions(Request request, int uid) throws JSONException {
        JSONObject in = request.json;
        int listType = in.optInt("listType");
        int questionType = in.optInt("questionType");
        int categoryId = in.optInt("categoryId", -1);
        Set<Integer> mySaved = saved.getOrDefault(uid, new HashSet<>());
        List<String> keywords = new ArrayList<>();
        JSONArray words = in.optJSONArray("keywords");
        for (int i = 0; words != null && i < words.length(); i++) {
            keywords.add(words.getString(i).toLowerCase());
        }
        Set<Integer> categoryIds = categoryId == -1 ? null : selfAndDescendants(categoryId);

        List<Question> listed = new ArrayList<>();
        for (Question q : questions.values()) {
            if (q.notification || !canSee(q, uid)) continue;
            boolean inList;
            switch (listType) {
                case 0: inList = q.status == LIVE; break;
                case 1: inList = q.status == ARCHIVED && (categoryIds == null || inCategories(q, categoryIds)); break;
                case 2: inList = q.poster == uid; break;
                case 3: inList = mySaved.contains(q.id); break;
                default: inList = q.poster == uid || mySaved.contains(q.id); break;
            }
            String text = (q.title + " " + q.detail).toLowerCase();
            if (inList && (questionType == 0 || q.type == questionType)
                    && keywords.stream().allMatch(text::contains)) {
                listed.add(q);
            }
        }
        listed.sort(Comparator.comparing((Question q) -> q.updatedAt).reversed());

        DateTime start = date(in, "startDate");
        DateTime end = date(in, "endDate");
        Set<Integer> skipStart = ids(in.optJSONArray("idsToTheStart"));
        Set<Integer> skipEnd = ids(in.optJSONArray("idsToTheEnd"));
        List<Question> remaining;
        if (start != null) {
            // Newer than the start date, the ones nearest to it first.
            remaining = listed.stream().filter(q -> q.updatedAt.isAfter(start)
                    || (q.updatedAt.isEqual(start) && !skipStart.contains(q.id))).collect(Collectors.toList());
            java.util.Collections.reverse(remaining);
        } else if (end != null) {
            remaining = listed.stream().filter(q -> q.updatedAt.isBefore(end)
                    || (q.updatedAt.isEqual(end) && !skipEnd.contains(q.id))).collect(Collectors.toList());
        } else {
            remaining = listed;
        }
        List<Question> page = remaining.subList(0, Math.min(pageSize, remaining.size()));
        JSONArray pageJSON = new JSONArray();
        for (Question q : page) {
            pageJSON.put(questionJSON(q, uid));
        }
        JSONObject out = new JSONObject().put("questions", pageJSON).put("hasMore", remaining.size() > page.size());

        if (in.optBoolean("downloadUpdatedQuestions")) {
            int live = 0, archived = 0;
            for (Question q : questions.values()) {
                if (q.notification || !canSee(q, uid)) continue;
                if (q.status == LIVE) live++; else archived++;
            }
            DateTime since = date(in, "lastRequestDate");
            List<Integer> archivedIds = new ArrayList<>(), unexposedIds = new ArrayList<>(), unread = new ArrayList<>();
            for (Question q : questions.values()) {
                if (since != null && q.archivedAt != null && q.archivedAt.isAfter(since) && canSee(q, uid)) archivedIds.add(q.id);
                if (since != null && q.unexposedAt != null && q.unexposedAt.isAfter(since) && !canSee(q, uid)) unexposedIds.add(q.id);
                if (q.poster == uid && isUnread(q, uid)) unread.add(q.id);
            }
            JSONArray notifications = new JSONArray();
            for (Question q : questions.values()) {
                if (q.notification) notifications.put(questionJSON(q, uid));
            }
            out.put("total_live_questions", live)
                    .put("total_archived_questions", archived)
                    .put("updatedSavedQuestionIds", new JSONArray(mySaved))
                    .put("updatedQuestionIds", new JSONObject()
                            .put("unexposedIds", join(unexposedIds))
                            .put("archivedIds", join(archivedIds))
                            .put("lastRequestDate", DATES.print(DateTime.now())))
                    .put("notifications", notifications)
                    .put("notif_qids", join(unread));
        }
        return out;
    }

    /** A question of the user's with an answer newer than the user's last read of it. */
    boolean isUnread(Question q, int uid) {
        DateTime read = readReceipts.getOrDefault(uid, new HashMap<>()).get(q.id);
        return answers.stream().anyMatch(a -> a.questionId == q.id && (read == null || a.createdAt.isAfter(read)));
    }

    void markRead(Question q, int uid) {
        readReceipts.computeIfAbsent(uid, k -> new HashMap<>()).put(q.id, DateTime.now());
    }

    Set<Integer> selfAndDescendants(int categoryId) {
        Set<Integer> ids = new HashSet<>(Arrays.asList(categoryId));
        for (JSONObject c : categories) {
            if (c.optInt("parent_id", -1) == categoryId) {
                ids.addAll(selfAndDescendants(c.optInt("id")));
            }
        }
        return ids;
    }

    private static boolean inCategories(Question q, Set<Integer> categoryIds) {
        if (q.categoryIds == null) return false;
        for (String cid : q.categoryIds.split(",")) {
            if (!cid.trim().isEmpty() && categoryIds.contains(Integer.valueOf(cid.trim()))) return true;
        }
        return false;
    }

    private void checkCanAsk(int uid) throws Refusal {
        long open = questions.values().stream().filter(q -> q.poster == uid && q.status == LIVE && !q.notification
                && answers.stream().noneMatch(a -> a.questionId == q.id)).count();
        if (open >= MAX_OPEN_QUESTIONS) {
            throw new Refusal(403, "You already have " + open
                    + " questions waiting for an answer. Please wait for an answer before asking again.");
        }
    }

    private JSONObject submitQuestion(Request request, int uid) throws Exception {
        checkCanAsk(uid);
        Question q = new Question();
        q.id = nextId++;
        q.poster = uid;
        q.type = Integer.parseInt(request.field("type", "0"));
        q.isPrivate = Boolean.parseBoolean(request.field("isPrivate", "false"));
        q.forRabbisWife = Boolean.parseBoolean(request.field("forRabbisWife", "false"));
        q.title = request.field("title", "");
        q.detail = request.field("detail", "");
        q.quotedQid = request.fields.containsKey("quotedQid") ? Integer.valueOf(request.field("quotedQid", null)) : null;
        q.createdAt = q.updatedAt = DateTime.now();
        q.images.addAll(storeImages(request));
        questions.put(q.id, q);
        return questionWithQuote(q, uid);
    }

    private JSONObject editQuestion(Request request, int uid) throws Exception {
        Question q = questions.get(Integer.valueOf(request.field("qid", "-1")));
        if (q == null) throw new Refusal(404, "This question no longer exists.");
        if (q.poster != uid && users.get(uid).optInt("type") != SUPERADMIN) {
            throw new Refusal(403, "Only the person who asked this question can edit it.");
        }
        boolean wasVisible = !q.isPrivate;
        q.title = request.field("title", q.title);
        q.detail = request.field("detail", q.detail);
        q.type = Integer.parseInt(request.field("type", String.valueOf(q.type)));
        q.isPrivate = Boolean.parseBoolean(request.field("isPrivate", String.valueOf(q.isPrivate)));
        q.quotedQid = request.fields.containsKey("quotedQid") ? Integer.valueOf(request.field("quotedQid", null)) : null;
        q.images.removeAll(Arrays.asList(request.field("deleteImageNames", "").split(",")));
        q.images.addAll(storeImages(request));
        q.updatedAt = DateTime.now();
        if (wasVisible && q.isPrivate) q.unexposedAt = q.updatedAt;
        return questionWithQuote(q, uid);
    }

    private Question visibleQuestion(Request request, int uid) throws Refusal {
        Question q = questions.get(request.json.optInt("qid", -1));
        if (q == null || !canSee(q, uid)) throw new Refusal(404, "This question no longer exists.");
        return q;
    }

    /** The question, its quote and its answers; the user has now read it. */
    private JSONObject question(Request request, int uid) throws Exception {
        Question q = visibleQuestion(request, uid);
        markRead(q, uid);
        JSONArray questionAnswers = new JSONArray();
        for (Answer a : answers) {
            if (a.questionId == q.id) questionAnswers.put(answerJSON(a));
        }
        return questionWithQuote(q, uid).put("answers", questionAnswers);
    }

    private JSONObject saveQuestion(Request request, int uid) throws Exception {
        Question q = visibleQuestion(request, uid);
        Set<Integer> mine = saved.computeIfAbsent(uid, k -> new HashSet<>());
        boolean save = request.json.optBoolean("saved");
        if (save && mine.add(q.id)) q.totalSaved++;
        if (!save && mine.remove(q.id)) q.totalSaved--;
        return questionWithQuote(q, uid);
    }

    private JSONObject categories() throws JSONException {
        JSONArray all = new JSONArray();
        for (JSONObject c : categories) {
            int archived = 0;
            for (Question q : questions.values()) {
                if (q.status == ARCHIVED && inCategories(q, new HashSet<>(Arrays.asList(c.optInt("id"))))) archived++;
            }
            all.put(new JSONObject(c.toString()).put("totalArchivedQuestions", archived));
        }
        return new JSONObject().put("categories", all);
    }

    private JSONObject setQuestionCategory(Request request, int uid) throws Exception {
        if (!isStaff(uid)) throw new Refusal(403, "Only the rabbis can set a question's category.");
        Question q = visibleQuestion(request, uid);
        int categoryId = request.json.optInt("categoryId", -1);
        if (categories.stream().noneMatch(c -> c.optInt("id") == categoryId)) throw new Refusal(404, "No such category.");
        q.categoryIds = String.valueOf(categoryId);
        return questionWithQuote(q, uid);
    }

    /** Only the asker or staff may answer; a staff answer takes the question out of the live list. */
    private JSONObject submitAnswer(Request request, int uid) throws Exception {
        Question q = questions.get(Integer.valueOf(request.field("qid", "-1")));
        if (q == null || !canSee(q, uid)) throw new Refusal(404, "This question no longer exists.");
        if (q.poster != uid && !isStaff(uid)) {
            throw new Refusal(403, "Only the person who asked and the rabbis can answer this question.");
        }
        Answer answer = new Answer();
        answer.id = nextId++;
        answer.questionId = q.id;
        answer.poster = uid;
        answer.detail = request.field("detail", "");
        answer.createdAt = DateTime.now();
        answer.images.addAll(storeImages(request));
        answers.add(answer);
        q.updatedAt = answer.createdAt;
        if (isStaff(uid) && q.status == LIVE) {
            q.status = ARCHIVED;
            q.archivedAt = answer.createdAt;
        }
        return questionWithQuote(q, uid).put("answer", answerJSON(answer));
    }

    JSONObject questionWithQuote(Question q, int uid) throws JSONException {
        Question quoted = q.quotedQid == null ? null : questions.get(q.quotedQid);
        return new JSONObject().put("question", questionJSON(q, uid))
                .put("quotedQuestion", quoted == null || !canSee(quoted, uid) ? JSONObject.NULL : questionJSON(quoted, uid));
    }

    /** Keeps each uploaded image under a new name; the names in upload order. */
    List<String> storeImages(Request request) {
        List<String> names = new ArrayList<>();
        for (Request.Part part : request.files) {
            String name = UUID.randomUUID() + (part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : "");
            images.put(name, part.data);
            names.add(name);
        }
        return names;
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        byte[] data = images.get(name);
        if (data == null) {
            send(exchange, 404, message("No such image").toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } else {
            send(exchange, 200, data, name.endsWith(".png") ? "image/png" : "image/jpeg");
        }
    }

    // ---------------------------------------------------------------------------------------------

    JSONObject userJSON(int uid) throws JSONException {
        JSONObject user = users.get(uid);
        return new JSONObject().put("id", uid).put("name", user.getString("name")).put("type", user.optInt("type"))
                .put("gender", user.optInt("gender")).put("custom", user.optInt("custom")).put("status", user.optInt("status"));
    }

    JSONObject questionJSON(Question q, int uid) throws JSONException {
        DateTime read = readReceipts.getOrDefault(uid, new HashMap<>()).get(q.id);
        JSONArray questionCategories = new JSONArray();
        for (JSONObject c : categories) {
            if (q.categoryIds != null && inCategories(q, new HashSet<>(Arrays.asList(c.optInt("id"))))) {
                questionCategories.put(c);
            }
        }
        boolean answered = answers.stream().anyMatch(a -> a.questionId == q.id);
        return new JSONObject()
                .put("id", q.id).put("title", q.title).put("detail", q.detail).put("type", q.type).put("status", q.status)
                .put("poster", userJSON(q.poster))
                .put("lockedBy", q.lockedBy == null ? JSONObject.NULL : userJSON(q.lockedBy))
                .put("is_private", q.isPrivate).put("for_rabbis_wife", q.forRabbisWife).put("is_rtf", false)
                .put("is_notification", q.notification)
                .put("img_names", String.join(",", q.images))
                .put("created_at", DATES.print(q.createdAt)).put("updated_at", DATES.print(q.updatedAt))
                .put("refreshed_at_ts", q.updatedAt.getMillis() / 1000.0)
                .put("read_receipt", read == null ? JSONObject.NULL : DATES.print(read))
                .put("previouslyAnswered", answered && q.status == LIVE)
                .put("total_saved", q.totalSaved)
                .put("category_ids", q.categoryIds == null ? JSONObject.NULL : q.categoryIds)
                .put("categories", questionCategories)
                .put("reference_number", "Q-" + q.id);
    }

    JSONObject answerJSON(Answer a) throws JSONException {
        return new JSONObject().put("id", a.id).put("detail", a.detail).put("is_rtf", false)
                .put("poster", userJSON(a.poster)).put("img_names", String.join(",", a.images))
                .put("created_at", DATES.print(a.createdAt)).put("updated_at", DATES.print(a.createdAt));
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DateTime date(JSONObject in, String key) {
        return in.isNull(key) ? null : DATES.parseDateTime(in.optString(key));
    }

    private static Set<Integer> ids(JSONArray array) {
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optInt(i));
        }
        return ids;
    }

    private static String join(List<Integer> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    private static <T> Iterable<T> iterable(java.util.Iterator<T> iterator) {
        return () -> iterator;
    }

    private static void send(HttpExchange exchange, int status, byte[] data, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A request's JSON body, or its multipart fields and files. */
    static class Request {
        static class Part {
            String fileName;
            byte[] data;
        }

        JSONObject json = new JSONObject();
        final Map<String, String> fields = new HashMap<>();
        final List<Part> files = new ArrayList<>();

        String field(String name, String def) {
            return fields.getOrDefault(name, def);
        }

        static Request read(HttpExchange exchange) throws IOException, JSONException {
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Request request = new Request();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                request.parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()));
            } else if (body.length > 0) {
                request.json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            }
            return request;
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, headersEnd);
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName == null) {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                } else {
                    Part part = new Part();
                    part.fileName = fileName;
                    part.data = data;
                    files.add(part);
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String name) {
            String marker = " " + name + "=\"";
            int i = headers.indexOf(marker);
            if (i < 0) marker = ";" + name + "=\"";
            i = headers.indexOf(marker);
            return i < 0 ? null : headers.substring(i + marker.length(), headers.indexOf('"', i + marker.length()));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
