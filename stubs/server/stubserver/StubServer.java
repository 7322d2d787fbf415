// Stand-in for the school's API server: a small local HTTP server (JDK HttpServer + Gson) that answers
// the app's API from stubs/data/school.json, keeping tokens and video progress in memory.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.*;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Routes under /college/<id> that need a token. */
    private static final List<String> AUTHED = List.of("GET /app/student/info", "GET /app/course/catalogue",
        "GET /app/act/video", "POST /app/act/video/progress", "GET /app/act/reading");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,9})-(\\d{0,9})");
    private static final Map<String, String> TYPES = Map.of("pdf", "application/pdf", "png", "image/png",
        "mp4", "video/mp4", "apk", "application/vnd.android.package-archive");
    private static final String PNG = // 4x4 RGB
        "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mPQq/0PRwzEcQCnghqh1LAvRQAAAABJRU5ErkJggg==";
    private static final String PDF = "%PDF-1.4\n1 0 obj\n<</Type/Catalog/Pages 2 0 R>>\nendobj\n2 0 obj\n"
        + "<</Type/Pages/Kids[3 0 R]/Count 1>>\nendobj\n3 0 obj\n<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]>>\n"
        + "endobj\nxref\n0 4\n0000000000 65535 f \n0000000009 00000 n \n0000000054 00000 n \n0000000105 00000 n \n"
        + "trailer\n<</Size 4/Root 1 0 R>>\nstartxref\n170\n%%EOF\n";

    /** A reply other than ok: code 500 is a refusal in an HTTP 200, else the code is the HTTP status too. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject db;
    private final Map<String, JsonObject> accounts = new HashMap<>(), colleges = new HashMap<>();
    private final Map<String, String> names = new HashMap<>(); // collegeId -> studentName
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>(); // -> {collegeId, userId, enrollId}
    /** "college|user|studentChooseId|actId" -> {last position (s), highest percent or -1} */
    private final Map<String, int[]> saved = new ConcurrentHashMap<>();

    private StubServer(int port, String dataFile) throws IOException {
        db = GSON.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8), JsonObject.class);
        for (JsonElement a : arr(db, "accounts")) {
            accounts.put(s(a, "account"), a.getAsJsonObject());
            for (JsonElement c : arr(a, "colleges")) {
                colleges.put(s(c, "collegeId"), c.getAsJsonObject());
                names.put(s(c, "collegeId"), s(a, "studentName"));
            }
        }
        for (JsonElement f : arr(db, "files")) files.put(s(f, "name"), make(s(f, "name"), n(f, "size")));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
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
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        System.out.println(start(port, args.length > 1 ? args[1] : "stubs/data/school.json").baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String m = ex.getRequestMethod() + " ", path = ex.getRequestURI().getPath(), route = m + path;
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (m.equals("POST ")) form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            int slash = path.indexOf('/', 9);
            JsonElement v = db.get("version");
            if (route.equals("POST /app/login")) {
                ok(ex, login(p));
            } else if (route.equals("GET /app/version")) {
                JsonObject d = pick(v, "versionNumber", "versionName", "content");
                d.addProperty("downloadUrl", baseUrl() + "/files/" + s(v, "apk"));
                ok(ex, d);
            } else if (route.startsWith("GET /files/")) {
                file(ex, path.substring(7));
            } else if (path.startsWith("/college/") && slash > 9) {
                ok(ex, college(ex, path.substring(9, slash), m + path.substring(slash), p));
            } else {
                throw new Fail(404, "Not Found");
            }
        } catch (Fail f) {
            send(ex, f.code == 500 ? 200 : f.code, f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            send(ex, 500, 500, "服务器内部错误: " + e, null);
        } finally {
            ex.close();
        }
    }

    private JsonArray login(Map<String, String> p) {
        JsonObject acc = accounts.get(p.get("account"));
        String pw = p.get("password");
        if (acc == null || pw == null || pw.isEmpty()) throw refuse("账号或密码错误");
        JsonArray list = new JsonArray();
        for (JsonElement c : arr(acc, "colleges")) {
            JsonObject o = pick(c, "userId", "orgName");
            JsonArray majors = new JsonArray();
            for (JsonElement e : arr(c, "majors")) majors.add(pick(e, "studentEnrollId", "majorName", "majorLevel", "h5Url"));
            o.addProperty("apiDomain", baseUrl() + "/college/" + s(c, "collegeId"));
            o.add("majorList", majors);
            list.add(o);
        }
        return list;
    }

    private JsonElement college(HttpExchange ex, String cid, String route, Map<String, String> p) {
        JsonObject col = colleges.get(cid);
        boolean token = route.equals("GET /app/token");
        if (col == null || !token && !AUTHED.contains(route)) throw new Fail(404, "Not Found");
        if (token) {
            String u = p.get("userId"), e = p.get("studentEnrollId");
            if (!s(col, "userId").equals(u) || find(arr(col, "majors"), "studentEnrollId", e) == null) {
                throw refuse("无效的学籍");
            }
            String t = UUID.randomUUID().toString();
            tokens.put(t, new String[] {cid, u, e});
            return new JsonPrimitive(t);
        }
        String[] ses = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
        if (ses == null || !ses[0].equals(cid)) throw new Fail(401, "登录已过期，请重新登录");
        JsonObject en = find(arr(col, "majors"), "studentEnrollId", ses[2]);
        if (route.endsWith("info")) {
            JsonObject d = pick(en, "studentNo", "majorName");
            d.addProperty("userId", ses[1]);
            d.addProperty("studentName", names.get(cid));
            d.addProperty("orgName", s(col, "orgName"));
            return d;
        }
        String sc = p.get("studentChooseId"), key = cid + "|" + ses[1] + "|" + sc + "|";
        JsonObject course = find(arr(en, "termCourses"), "studentChooseId", sc);
        boolean catalogue = route.endsWith("catalogue");
        if (course == null || catalogue && !s(course, "termCourseId").equals(p.get("termCourseId"))) {
            throw refuse("无权访问");
        }
        // The catalogue: video acts get progress, score and actState from the saved progress.
        JsonArray chapters = new JsonArray(), all = new JsonArray();
        for (JsonElement ch : arr(course, "chapters")) {
            JsonArray acts = new JsonArray();
            for (JsonElement a : arr(ch, "acts")) {
                JsonObject o = pick(a, "actId", "actName", "actType", "actPoint"), ao = a.getAsJsonObject();
                if (n(a, "actType") == 1) {
                    int pct = progress(o, a, key + s(a, "actId"));
                    o.addProperty("actState", pct < 0 ? 1 : pct >= 100 ? 3 : 2);
                } else {
                    o.addProperty("progress", s(a, "progress"));
                    o.addProperty("score", ao.has("score") ? s(a, "score") : "0");
                    o.addProperty("actState", ao.has("actState") ? n(a, "actState") : 1);
                }
                o.addProperty("isLearning", false);
                JsonArray subs = ao.has("courseActList") ? new JsonArray() : null;
                all.add(a);
                for (JsonElement sub : subs == null ? new JsonArray() : arr(a, "courseActList")) {
                    all.add(sub);
                    JsonObject so = sub.deepCopy().getAsJsonObject();
                    so.remove("content");
                    so.addProperty("chapterId", s(ch, "chapterId"));
                    so.addProperty("parentActId", s(a, "actId"));
                    so.addProperty("isLearning", false);
                    subs.add(so);
                }
                o.add("courseActList", subs);
                acts.add(o);
            }
            JsonObject co = pick(ch, "chapterId", "chapterName");
            co.add("actList", acts);
            chapters.add(co);
        }
        if (catalogue) return chapters;
        JsonObject act = find(all, "actId", p.get("actId"));
        boolean reading = route.endsWith("reading");
        if (act == null || n(act, "actType") != (reading ? 2 : 1)) throw refuse("活动不存在");
        if (reading) return pick(act, "actId", "actName", "content");
        key += s(act, "actId");
        int must = n(act, "mustTime"), ts = n(act, "titleState");
        if (route.endsWith("progress")) {
            int vt = Math.max(0, (int) Double.parseDouble(p.get("videoTime")));
            int tt = Math.max(0, (int) Double.parseDouble(p.get("totalTime"))), base = must > 0 ? must : tt;
            synchronized (saved) {
                int[] sv = saved.computeIfAbsent(key, k -> new int[] {0, -1});
                sv[0] = vt;
                if (base > 0) sv[1] = Math.max(sv[1], (int) Math.min(100L, (long) vt * 100 / base));
            }
            return null;
        }
        int[] sv = saved.get(key);
        JsonObject d = new JsonObject();
        d.addProperty("videoUrl", baseUrl() + "/files/" + s(act, "video"));
        d.addProperty("mustTime", must);
        d.addProperty("videoTime", sv == null ? 0 : sv[0]);
        d.addProperty("actPoint", s(act, "actPoint"));
        progress(d, act, key);
        d.addProperty("videoTitleUrl", ts == 0 ? null : baseUrl() + "/files/" + s(act, "titleClip"));
        d.addProperty("videoTitleState", ts);
        return d;
    }

    /** Adds progress (null before any percent) and score (actPoint at 100, else "0"); returns the percent or -1. */
    private int progress(JsonObject o, JsonElement act, String key) {
        int[] sv = saved.get(key);
        int pct = sv == null ? -1 : sv[1];
        o.addProperty("progress", pct < 0 ? null : String.valueOf(pct));
        o.addProperty("score", pct >= 100 ? s(act, "actPoint") : "0");
        return pct;
    }

    /** Serves a file; "Range: bytes=A-" or "bytes=A-B" gets 206 with Content-Range, or 416 past the end. */
    private void file(HttpExchange ex, String name) throws IOException {
        byte[] b = files.get(name);
        if (b == null) throw new Fail(404, "Not Found");
        Headers h = ex.getResponseHeaders();
        Matcher range = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        int len = b.length, start = 0, end = len - 1;
        boolean part = range.matches();
        if (part) {
            start = Integer.parseInt(range.group(1));
            if (!range.group(2).isEmpty()) end = Math.min(end, Integer.parseInt(range.group(2)));
            h.set("Content-Range", start > end ? "bytes */" + len : "bytes " + start + "-" + end + "/" + len);
            if (start > end) {
                ex.sendResponseHeaders(416, -1);
                return;
            }
        }
        h.set("Content-Type", TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream"));
        h.set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(part ? 206 : 200, end + 1 - start);
        ex.getResponseBody().write(b, start, end + 1 - start);
    }

    /** Bytes of a listed file: the tiny PDF or PNG, else deterministic bytes with an MP4 or ZIP head. */
    private static byte[] make(String name, int size) {
        if (name.endsWith(".png")) return Base64.getDecoder().decode(PNG);
        if (name.endsWith(".pdf")) return PDF.getBytes(ISO_8859_1);
        byte[] b = new byte[size];
        new Random(name.hashCode()).nextBytes(b);
        String head = name.endsWith(".mp4") ? "\0\0\0\30ftypisom\0\0\2\0isommp41" : name.endsWith(".apk") ? "PK\3\4" : "";
        System.arraycopy(head.getBytes(ISO_8859_1), 0, b, 0, Math.min(head.length(), size));
        return b;
    }

    private static Fail refuse(String msg) {
        return new Fail(500, msg);
    }

    private static JsonObject pick(JsonElement from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) o.add(f, from.getAsJsonObject().get(f));
        return o;
    }

    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) if (s(e, field).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray arr(JsonElement o, String field) {
        return o.getAsJsonObject().getAsJsonArray(field);
    }

    private static String s(JsonElement o, String field) {
        JsonElement e = o.getAsJsonObject().get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int n(JsonElement o, String field) {
        JsonElement e = o.getAsJsonObject().get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            String[] x = kv.split("=", 2);
            p.put(URLDecoder.decode(x[0], UTF_8), x.length > 1 ? URLDecoder.decode(x[1], UTF_8) : "");
        }
    }

    private void ok(HttpExchange ex, JsonElement data) throws IOException {
        send(ex, 200, 200, "ok", data);
    }

    private static void send(HttpExchange ex, int status, int code, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        byte[] body = GSON.toJson(o).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
