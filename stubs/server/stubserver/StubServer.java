// Stand-in for the school's API server: a small local HTTP server (JDK HttpServer + Gson) that
// answers the app's API from stubs/data/school.json and keeps tokens and video progress in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String EXPIRED = "登录已过期，请重新登录";
    private static final String NO_ACCESS = "无权访问";
    private static final String NO_ACT = "活动不存在";

    /** One signed-in enrolment of a college, found by its token. */
    private static final class Session {
        final String collegeId, userId, enrollId;

        Session(String collegeId, String userId, String enrollId) {
            this.collegeId = collegeId;
            this.userId = userId;
            this.enrollId = enrollId;
        }
    }

    /** Saved video progress: last position (seconds) and highest percent (null until one is computed). */
    private static final class Saved {
        int position;
        Integer percent;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject db;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, JsonObject> colleges = new HashMap<>();
    private final Map<String, JsonObject> collegeAccount = new HashMap<>();
    private final Map<String, JsonObject> fileInfo = new HashMap<>();
    private final Map<String, byte[]> fileBytes = new HashMap<>();
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, Saved> saved = new ConcurrentHashMap<>();

    private StubServer(int port, String dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            db = GSON.fromJson(r, JsonObject.class);
        }
        for (JsonElement a : db.getAsJsonArray("accounts")) {
            JsonObject acc = a.getAsJsonObject();
            accounts.put(str(acc, "account"), acc);
            for (JsonElement c : acc.getAsJsonArray("colleges")) {
                colleges.put(str(c.getAsJsonObject(), "collegeId"), c.getAsJsonObject());
                collegeAccount.put(str(c.getAsJsonObject(), "collegeId"), acc);
            }
        }
        for (JsonElement f : db.getAsJsonArray("files")) {
            JsonObject fo = f.getAsJsonObject();
            fileInfo.put(str(fo, "name"), fo);
            fileBytes.put(str(fo, "name"), StubFiles.make(fo));
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port, String dataFile) {
        try {
            return new StubServer(port, dataFile);
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String dataFile = args.length > 1 ? args[1] : "stubs/data/school.json";
        System.out.println(start(port, dataFile).baseUrl());
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            boolean get = method.equals("GET"), post = method.equals("POST");
            if (post && path.equals("/app/login")) {
                login(ex, p);
            } else if (get && path.equals("/app/version")) {
                version(ex);
            } else if (get && path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/college/") && path.indexOf('/', 9) > 9) {
                int slash = path.indexOf('/', 9);
                college(ex, method, path.substring(9, slash), path.substring(slash), p);
            } else {
                send(ex, 404, 404, "Not Found", null);
            }
        } catch (RuntimeException e) {
            send(ex, 500, 500, "服务器内部错误: " + e, null);
        } finally {
            ex.close();
        }
    }

    private void college(HttpExchange ex, String method, String cid, String route, Map<String, String> p)
            throws IOException {
        JsonObject college = colleges.get(cid);
        String key = method + " " + route;
        if (college == null) {
            send(ex, 404, 404, "Not Found", null);
            return;
        }
        if (key.equals("GET /app/token")) {
            token(ex, cid, college, p);
            return;
        }
        if (!key.equals("GET /app/student/info") && !key.equals("GET /app/course/catalogue")
                && !key.equals("GET /app/act/video") && !key.equals("POST /app/act/video/progress")
                && !key.equals("GET /app/act/reading")) {
            send(ex, 404, 404, "Not Found", null);
            return;
        }
        String token = ex.getRequestHeaders().getFirst("token");
        Session s = token == null ? null : tokens.get(token);
        if (s == null || !s.collegeId.equals(cid)) {
            send(ex, 401, 401, EXPIRED, null);
            return;
        }
        JsonObject enrol = enrolment(college, s.enrollId);
        switch (key) {
            case "GET /app/student/info": {
                JsonObject d = new JsonObject();
                d.addProperty("userId", s.userId);
                d.addProperty("studentName", str(collegeAccount.get(cid), "studentName"));
                d.addProperty("studentNo", str(enrol, "studentNo"));
                d.addProperty("orgName", str(college, "orgName"));
                d.addProperty("majorName", str(enrol, "majorName"));
                ok(ex, d);
                return;
            }
            case "GET /app/course/catalogue": {
                JsonObject course = course(enrol, p.get("studentChooseId"));
                if (course == null || !str(course, "termCourseId").equals(p.get("termCourseId"))) {
                    refuse(ex, NO_ACCESS);
                    return;
                }
                ok(ex, catalogue(s, course));
                return;
            }
            default:
                actCall(ex, key, s, enrol, p);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private void login(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject acc = accounts.get(p.getOrDefault("account", ""));
        String password = p.get("password");
        if (acc == null || password == null || password.isEmpty()) {
            refuse(ex, "账号或密码错误");
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement c : acc.getAsJsonArray("colleges")) {
            JsonObject college = c.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("userId", str(college, "userId"));
            o.addProperty("orgName", str(college, "orgName"));
            o.addProperty("apiDomain", baseUrl() + "/college/" + str(college, "collegeId"));
            JsonArray majors = new JsonArray();
            for (JsonElement m : college.getAsJsonArray("majors")) {
                JsonObject mo = new JsonObject();
                for (String f : new String[] {"studentEnrollId", "majorName", "majorLevel", "h5Url"}) {
                    mo.addProperty(f, str(m.getAsJsonObject(), f));
                }
                majors.add(mo);
            }
            o.add("majorList", majors);
            list.add(o);
        }
        ok(ex, list);
    }

    private void version(HttpExchange ex) throws IOException {
        JsonObject v = db.getAsJsonObject("version");
        JsonObject d = new JsonObject();
        d.addProperty("versionNumber", v.get("versionNumber").getAsInt());
        d.addProperty("versionName", str(v, "versionName"));
        d.addProperty("content", str(v, "content"));
        d.addProperty("downloadUrl", baseUrl() + "/files/" + str(v, "apk"));
        ok(ex, d);
    }

    private void token(HttpExchange ex, String cid, JsonObject college, Map<String, String> p) throws IOException {
        String userId = p.get("userId"), enrollId = p.get("studentEnrollId");
        if (!str(college, "userId").equals(userId) || enrolment(college, enrollId) == null) {
            refuse(ex, "无效的学籍");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Session(cid, userId, enrollId));
        send(ex, 200, 200, "ok", GSON.toJsonTree(token));
    }

    private void actCall(HttpExchange ex, String key, Session s, JsonObject enrol, Map<String, String> p)
            throws IOException {
        String scId = p.get("studentChooseId");
        JsonObject course = course(enrol, scId);
        if (course == null) {
            refuse(ex, NO_ACCESS);
            return;
        }
        JsonObject act = findAct(course, p.get("actId"));
        int wanted = key.equals("GET /app/act/reading") ? 2 : 1;
        if (act == null || act.get("actType").getAsInt() != wanted) {
            refuse(ex, NO_ACT);
            return;
        }
        String savedKey = s.collegeId + "|" + s.userId + "|" + scId + "|" + str(act, "actId");
        int mustTime = act.has("mustTime") ? act.get("mustTime").getAsInt() : 0;
        if (key.equals("GET /app/act/reading")) {
            JsonObject d = new JsonObject();
            d.addProperty("actId", str(act, "actId"));
            d.addProperty("actName", str(act, "actName"));
            StringBuilder sb = new StringBuilder();
            for (JsonElement para : act.getAsJsonArray("content")) {
                sb.append(sb.length() > 0 ? "\n" : "").append(para.getAsString());
            }
            d.addProperty("content", sb.toString());
            ok(ex, d);
        } else if (key.equals("GET /app/act/video")) {
            Saved sv = saved.get(savedKey);
            Integer pct = sv == null ? null : sv.percent;
            int titleState = act.has("titleState") ? act.get("titleState").getAsInt() : 0;
            JsonObject d = new JsonObject();
            d.addProperty("videoUrl", baseUrl() + "/files/" + str(act, "video"));
            d.addProperty("mustTime", mustTime);
            d.addProperty("videoTime", sv == null ? 0 : sv.position);
            d.addProperty("actPoint", str(act, "actPoint"));
            d.addProperty("progress", pct == null ? null : String.valueOf(pct));
            d.addProperty("score", pct != null && pct >= 100 ? str(act, "actPoint") : "0");
            d.addProperty("videoTitleUrl", titleState == 0 ? null : baseUrl() + "/files/" + str(act, "titleClip"));
            d.addProperty("videoTitleState", titleState);
            ok(ex, d);
        } else {
            int videoTime, totalTime;
            try {
                videoTime = Math.max(0, (int) Math.floor(Double.parseDouble(p.get("videoTime"))));
                totalTime = Math.max(0, (int) Math.floor(Double.parseDouble(p.get("totalTime"))));
            } catch (RuntimeException e) {
                refuse(ex, "参数错误");
                return;
            }
            synchronized (saved) {
                Saved sv = saved.computeIfAbsent(savedKey, k -> new Saved());
                sv.position = videoTime;
                int base = mustTime > 0 ? mustTime : totalTime;
                if (base > 0) {
                    int pct = (int) Math.min(100L, (long) videoTime * 100 / base);
                    if (sv.percent == null || pct > sv.percent) {
                        sv.percent = pct;
                    }
                }
            }
            ok(ex, null);
        }
    }

    private JsonArray catalogue(Session s, JsonObject course) {
        JsonArray chapters = new JsonArray();
        for (JsonElement c : course.getAsJsonArray("chapters")) {
            JsonObject ch = c.getAsJsonObject();
            JsonArray acts = new JsonArray();
            for (JsonElement a : ch.getAsJsonArray("acts")) {
                JsonObject act = a.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("actId", str(act, "actId"));
                o.addProperty("actName", str(act, "actName"));
                int type = act.get("actType").getAsInt();
                o.addProperty("actType", type);
                o.addProperty("actPoint", str(act, "actPoint"));
                if (type == 1) {
                    Saved sv = saved.get(s.collegeId + "|" + s.userId + "|" + str(course, "studentChooseId")
                        + "|" + str(act, "actId"));
                    Integer pct = sv == null ? null : sv.percent;
                    o.addProperty("progress", pct == null ? null : String.valueOf(pct));
                    o.addProperty("score", pct != null && pct >= 100 ? str(act, "actPoint") : "0");
                    o.addProperty("actState", pct == null ? 1 : pct >= 100 ? 3 : 2);
                } else {
                    o.addProperty("progress", str(act, "progress"));
                    o.addProperty("score", act.has("score") ? str(act, "score") : "0");
                    o.addProperty("actState", act.has("actState") ? act.get("actState").getAsInt() : 1);
                }
                o.addProperty("isLearning", false);
                JsonArray subs = null;
                if (act.has("courseActList")) {
                    subs = new JsonArray();
                    for (JsonElement e : act.getAsJsonArray("courseActList")) {
                        JsonObject sub = e.getAsJsonObject();
                        JsonObject so = new JsonObject();
                        so.addProperty("mustPoint", str(sub, "mustPoint"));
                        so.addProperty("mustReplyNum", num(sub, "mustReplyNum"));
                        so.addProperty("chapterId", str(ch, "chapterId"));
                        so.addProperty("actPoint", str(sub, "actPoint"));
                        so.addProperty("mustTime", sub.has("mustTime") ? str(sub, "mustTime") : "0");
                        so.addProperty("parentActId", str(act, "actId"));
                        so.addProperty("mustSendNum", num(sub, "mustSendNum"));
                        so.addProperty("sendWordCount", num(sub, "sendWordCount"));
                        so.addProperty("actId", str(sub, "actId"));
                        so.addProperty("replyWordCount", num(sub, "replyWordCount"));
                        so.addProperty("actType", sub.get("actType").getAsInt());
                        so.addProperty("actName", str(sub, "actName"));
                        so.addProperty("isLearning", false);
                        subs.add(so);
                    }
                }
                o.add("courseActList", subs == null ? JsonNull.INSTANCE : subs);
                acts.add(o);
            }
            JsonObject co = new JsonObject();
            co.addProperty("chapterId", str(ch, "chapterId"));
            co.addProperty("chapterName", str(ch, "chapterName"));
            co.add("actList", acts);
            chapters.add(co);
        }
        return chapters;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] b = fileBytes.get(name);
        if (b == null) {
            send(ex, 404, 404, "Not Found", null);
            return;
        }
        int len = b.length, start = 0, end = len - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, len - Integer.parseInt(spec.substring(1)));
                } else {
                    start = Integer.parseInt(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(len - 1, Integer.parseInt(spec.substring(dash + 1)));
                    }
                }
            } catch (RuntimeException e) {
                start = -1;
            }
            if (start < 0 || start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        ex.getResponseHeaders().set("Content-Type", StubFiles.contentType(str(fileInfo.get(name), "type")));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + name + "-" + len + "\"");
        ex.sendResponseHeaders(status, end - start + 1);
        ex.getResponseBody().write(b, start, end - start + 1);
    }

    // ---------------------------------------------------------------- data helpers

    private static JsonObject enrolment(JsonObject college, String enrollId) {
        for (JsonElement m : college.getAsJsonArray("majors")) {
            if (str(m.getAsJsonObject(), "studentEnrollId").equals(enrollId)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject course(JsonObject enrol, String studentChooseId) {
        for (JsonElement t : enrol.getAsJsonArray("termCourses")) {
            if (str(t.getAsJsonObject(), "studentChooseId").equals(studentChooseId)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    /** An act of the course, top-level or sub-act, by id. */
    private static JsonObject findAct(JsonObject course, String actId) {
        for (JsonElement c : course.getAsJsonArray("chapters")) {
            for (JsonElement a : c.getAsJsonObject().getAsJsonArray("acts")) {
                JsonObject act = a.getAsJsonObject();
                if (str(act, "actId").equals(actId)) {
                    return act;
                }
                if (act.has("courseActList")) {
                    for (JsonElement sub : act.getAsJsonArray("courseActList")) {
                        if (str(sub.getAsJsonObject(), "actId").equals(actId)) {
                            return sub.getAsJsonObject();
                        }
                    }
                }
            }
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if (ex.getRequestMethod().equals("POST")) {
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void ok(HttpExchange ex, JsonElement data) throws IOException {
        send(ex, 200, 200, "ok", data);
    }

    private static void refuse(HttpExchange ex, String msg) throws IOException {
        send(ex, 200, 500, msg, null);
    }

    private static void send(HttpExchange ex, int status, int code, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        byte[] body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
