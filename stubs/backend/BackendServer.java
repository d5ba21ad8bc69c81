// Stand-in for the app's backend (see BackendServer): the HTTP server, its routing, form and multipart parsing, and the in-memory tables.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1 that keeps its data in memory.
 * The app posts forms (or multipart forms with files) to {@code /ZZcar/<area>/<name>.do} and reads JSON;
 * errors come back with HTTP 200 and the code the app checks. Uploaded and seeded pictures are served by GET.
 */
public class BackendServer {
    static final int PAGE = 10;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    final Users users;
    final Chats chats;
    final Posts posts;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        users = new Users(this);
        new Friends(this);
        chats = new Chats(this);
        posts = new Posts(this);
        new Cars(this);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.reset();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port() + "/ZZcar/";
    }

    /** Clears every table and picture, then puts the seed back. */
    public synchronized void reset() {
        tables.clear();
        ids.clear();
        files.clear();
        files.put("qidong/qidong.png", png(360, 640, 0x1E88E5, 0x90CAF9));
        files.put("img/avatar.png", png(96, 96, 0x9E9E9E, 0xE0E0E0));
        users.seed();
        chats.seed();
        posts.seed();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.base());
    }

    void route(String path, Function<Req, JsonObject> handler) {
        routes.put(path, handler);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String key = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).trim()
                    .replaceFirst("^/+", "").replaceFirst("^ZZcar/", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            Function<Req, JsonObject> h = routes.get(key);
            byte[] out;
            synchronized (this) {
                out = h != null ? h.apply(Req.parse(ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), body)).toString().getBytes(StandardCharsets.UTF_8)
                        : files.get(key);
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", h != null ? "application/json;charset=utf-8"
                    : key.endsWith(".jpg") ? "image/jpeg" : "image/png");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // ---- storage ----

    Map<Integer, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Inserts a row under the next id of its table, written into idKey. */
    JsonObject insert(String table, String idKey, JsonObject row) {
        int id = ids.merge(table, 1, Integer::sum);
        row.addProperty(idKey, id);
        table(table).put(id, row);
        return row;
    }

    JsonObject row(String table, int id) {
        return table(table).get(id);
    }

    List<JsonObject> rows(String table) {
        return new ArrayList<>(table(table).values());
    }

    /** Stores a picture and answers the URL it is served at. */
    String saveImage(byte[] data) {
        String path = "img/" + ids.merge("img", 1, Integer::sum)
                + (data.length > 1 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 ? ".jpg" : ".png");
        files.put(path, data);
        return base() + path;
    }

    String image(int rgb1, int rgb2) {
        return saveImage(png(120, 120, rgb1, rgb2));
    }

    // ---- users as the other areas show them ----

    JsonObject user(int id) {
        return row("users", id);
    }

    /** A user as others see them: no password, chat token or push id. */
    static JsonObject pub(JsonObject u) {
        JsonObject p = u.deepCopy();
        p.remove("us_pass");
        p.remove("us_chat");
        p.remove("us_marking");
        return p;
    }

    JsonObject brief(int id) {
        JsonObject u = user(id);
        return u == null ? o("us_id", id, "us_nickname", "", "us_img", base() + "img/avatar.png")
                : o("us_id", id, "us_nickname", str(u, "us_nickname"), "us_img", str(u, "us_img"));
    }

    // ---- JSON ----

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonObject ok(String msg, Object... kv) {
        JsonObject o = o(kv);
        o.addProperty("code", 200);
        o.addProperty("status", true);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        return o("code", code, "status", false, "msg", msg);
    }

    static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** One page (1-based) of a list, newest first as given. */
    static <T> List<T> page(List<T> list, int page) {
        int from = Math.min((Math.max(page, 1) - 1) * PAGE, list.size());
        return list.subList(from, Math.min(from + PAGE, list.size()));
    }

    static int pages(int n) {
        return Math.max(1, (n + PAGE - 1) / PAGE);
    }

    // ---- a PNG of two-colour diagonal stripes ----

    static byte[] png(int w, int h, int rgb1, int rgb2) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = (x + y) / 12 % 2 == 0 ? rgb1 : rgb2;
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One request: its form fields (query string, urlencoded body or multipart text parts) and file parts. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, List<byte[]>> f = new HashMap<>();

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        List<byte[]> files(String name) {
            return f.getOrDefault(name, new ArrayList<>());
        }

        static Req parse(String query, String type, byte[] body) {
            Req r = new Req();
            r.form(query);
            if (type != null && type.startsWith("multipart/form-data")) r.multipart(body, type);
            else r.form(new String(body, StandardCharsets.UTF_8));
            return r;
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int e = kv.indexOf('=');
                p.putIfAbsent(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
            }
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private void multipart(byte[] b, String type) {
            byte[] delim = ("--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = find(b, delim, 0);
            while (pos >= 0 && pos + delim.length + 1 < b.length && b[pos + delim.length] != '-') {
                int start = pos + delim.length + 2, next = find(b, delim, start), head = find(b, blank, start);
                if (next < 0 || head < 0 || head > next) break;
                String h = new String(b, start, head - start, StandardCharsets.UTF_8);
                String name = attr(h, "name"), file = attr(h, "filename");
                byte[] data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
                if (file == null) p.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
                else if (data.length > 0) f.computeIfAbsent(name, k -> new ArrayList<>()).add(data);
                pos = next;
            }
        }

        private static String attr(String head, String a) {
            Matcher m = Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int find(byte[] b, byte[] n, int from) {
            outer:
            for (int i = from; i <= b.length - n.length; i++) {
                for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
