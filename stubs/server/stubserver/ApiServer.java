/*
 * Stands in for the app's backend: the PHP API the app calls at <host>/index.php/<controller>/<action>.
 * An in-process HTTP server (com.sun.net.httpserver) on 127.0.0.1 and a free port, started by tests and the
 * start command. Its state is loaded from seed.json beside this file and grows with what the app sends.
 * Answers are JSON {"status":0,"result":...} or {"status":1,"error":"..."}; image URLs point back here.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Each API module's register method fills routes through route() in the constructor, and
 * store.replaySeedRequests(this) is called after all four have registered and before the HTTP
 * server starts. A request under /index.php/ is parsed by request() into a Req from the query and
 * the body. answer() then looks up the handler, checks the t/sig pair and runs the handler while
 * holding the store's lock, so the four pool threads never run handlers at the same time. A
 * Refused becomes a status/error answer, and any other exception escapes to handle(), which
 * answers 500. call() takes the same answer() path without the signature check.
 */
public class ApiServer {

    /** System property the app's network layer reads; its value is {@link #baseUrl()}. */
    public static final String BASE_URL_PROPERTY = "fanxue.api.base";
    static final String SEED_PATH = "stubs/server/stubserver/seed.json";

    /** Everything the server knows; tests may read and change it (hold its lock while requests may run). */
    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    /**
     * Keyed by the path after /index.php/, e.g. "ticket/grab"; the modules' register methods fill
     * it during construction.
     */
    final Map<String, Api> routes = new HashMap<>();

    interface Api {
        Object call(Req r);
    }

    /** A refusal: answered as {"status":status,"error":message}. */
    static class Refused extends RuntimeException {
        /**
         * 1 for every refusal made through no().
         */
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Returned rather than thrown, so callers write throw no(...) and the compiler knows the
     * branch ends there.
     */
    static Refused no(String message) {
        return new Refused(1, message);
    }

    /** Starts a server with fresh state from the seed file. */
    public static ApiServer start() {
        try {
            return new ApiServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private ApiServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Read after create(), because the real port is known only once the socket is bound.
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        // The store gets the base URL so the image URLs it builds point back to this server's
        // /img/ path.
        store = new Store(baseUrl, SEED_PATH);
        UserApi.register(this);
        OrderApi.register(this);
        ActivityApi.register(this);
        GrabApi.register(this);
        store.replaySeedRequests(this);
        // The pool is attached before start(), so requests are served on these threads and not on
        // the server's dispatcher thread.
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        // stop(0) closes at once without waiting for open exchanges, and shutdownNow() interrupts
        // any handler still running.
        pool.shutdownNow();
    }

    /** The last SMS code sent to a phone (sms/send), or null. */
    public String lastSmsCode(String phone) {
        // Same lock answer() holds around handlers, so this never sees a half-done sms/send.
        synchronized (store) {
            return store.lastSmsCode(phone);
        }
    }

    /**
     * Calls an endpoint directly, as if the app had posted these params (t/sig not needed), and returns the
     * whole answer, e.g. call("user/add_order", params).getIntValue("status").
     */
    public JSONObject call(String route, Map<String, String> params) {
        // The params are copied, so a handler that changes its Req cannot change the caller's map;
        // no uploads are given and the signature is not checked.
        return answer(route, new Req(store, new HashMap<>(params), new HashMap<String, Upload>()), false);
    }

    void route(String path, Api api) {
        routes.put(path, api);
    }

    private JSONObject answer(String route, Req r, boolean checkSig) {
        // Insertion order is kept, so "status" is always written before "result" or "error".
        JSONObject out = new JSONObject(new LinkedHashMap<String, Object>());
        Api api = routes.get(route);
        try {
            if (api == null) {
                throw no("接口不存在：" + route);
            }
            String t = r.params.get("t");
            // The app must send sig as the lower-case hex MD5 of t; a request without t is refused
            // even when sig is present.
            if (checkSig && (t == null || !md5(t).equals(r.params.get("sig")))) {
                throw no("签名错误");
            }
            Object result;
            synchronized (store) {
                result = api.call(r);
            }
            out.put("status", 0);
            // A handler returning null yields just {"status":0}.
            if (result != null) {
                out.put("result", result);
            }
        } catch (Refused e) {
            out.put("status", e.status);
            out.put("error", e.getMessage());
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/index.php/")) {
                Req r = request(ex);
                JSONObject out = answer(path.substring("/index.php/".length()), r, true);
                // Without DisableCircularReferenceDetect, fastjson writes a "$ref" for an object
                // met twice in one answer; with it, every occurrence is written out in full.
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                // The name after "/img/", whose five characters are skipped.
                String name = path.substring(5);
                byte[] up;
                synchronized (store) {
                    up = store.uploads.get(name);
                }
                // An uploaded image is served as JPEG whatever was uploaded; any other name gets a
                // generated PNG, so every image URL resolves.
                send(ex, 200, up != null ? "image/jpeg" : "image/png", up != null ? up : png(name));
            } else if (path.startsWith("/files/")) {
                // Any name under /files/ gets a short text body that names it.
                send(ex, 200, "application/octet-stream", ("fanxue stand-in file " + path.substring(7)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/page/")) {
                String html = "<html><head><meta charset=\"utf-8\"><title>范学</title></head><body><h3>"
                        + store.pageTitle(path.substring(6)) + "</h3></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closed in finally so the exchange is released on every path, including the 500 one.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The body is fully built beforehand, so its exact length is sent and no chunked encoding
        // is used.
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Params from the query (GET) and the body: form-urlencoded or multipart/form-data. */
    private Req request(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        Map<String, Upload> files = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, p);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            // The boundary is what follows "boundary=", with quotes removed; e.g. boundary="abc"
            // gives abc.
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
        } else if (body.length > 0) {
            // Parsed after the query, so a body parameter replaces a query parameter of the same
            // name.
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return new Req(store, p, files);
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            // A pair without '=' gets an empty value; URLDecoder also turns '+' into a space.
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Splits a multipart body: text parts go to p, parts with a filename to files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Upload> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes are byte offsets
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            // A delimiter followed by "--" is the closing one, so the walk ends there.
            if (text.startsWith("--", start)) {
                break;
            }
            // The part's headers end at the first blank line; its data starts four bytes later.
            int headEnd = text.indexOf("\r\n\r\n", start);
            // The data ends just before the CRLF that precedes the next delimiter.
            int next = text.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = text.substring(start, headEnd);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            // Example: headEnd 100 and next 140 give 36 bytes copied from offset 104.
            byte[] data = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            // A part with a filename goes to files even when its data is empty; a part with no
            // name is dropped.
            if (name != null && filename != null) {
                files.put(name, new Upload(filename, data));
            } else if (name != null) {
                p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            // Skips the CRLF, so pos lands on the next delimiter.
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        // Requiring "; " before the key keeps "name" from matching inside "; filename=\"".
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        // Skips "; ", '=' and the opening quote: four characters plus the key, e.g. eight for
        // "name".
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read() returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // b & 0xff stops negative bytes from sign-extending; %02x then gives two
                // lower-case hex digits per byte.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 64x64 PNG of one colour picked from the name, so different images look different. */
    static byte[] png(String name) {
        // The same name always gives the same colour.
        int c = name.hashCode();
        int w = 64;
        // Each row is one filter byte (0, none, left by the array's zero fill) then three RGB
        // bytes per pixel: 64 × 193 = 12352 bytes.
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                // Each channel takes 8 bits of the hash, with bit 0x40 forced on so no channel
                // drops below 64.
                raw[row + 1 + x * 3] = (byte) (0x40 | c >> 16);
                raw[row + 2 + x * 3] = (byte) (0x40 | c >> 8);
                raw[row + 3 + x * 3] = (byte) (0x40 | c);
            }
        }
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        // One deflate() call is enough, since the uniform rows compress to far less than this
        // buffer.
        byte[] buf = new byte[raw.length + 64];
        int n = z.deflate(buf);
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        // IHDR: width and height 64, bit depth 8, colour type 2 (RGB), then compression, filter
        // and interlace all 0.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * A PNG chunk is its data length, its four-letter type, the data, then a CRC-32 over the type
     * and the data.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** One uploaded file of a multipart request. */
    static class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }
}
