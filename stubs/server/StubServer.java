// Stand-in for the school's server and its Qiniu file storage: one JDK HTTP server that keeps its data in memory,
// starts from a JSON data file (stubs/server/data.json by default) and answers every /api/... call the app makes
// with the {code, result} envelope, computed from that data and the calls made. Also takes uploads (/upload)
// and serves stored files (/files/<key>): uploaded ones, else those of the folder files/ beside the data file.
// Run: mvn -q compile exec:java [-Dexec.args="PORT DATAFILE"]  (defaults: 8090, stubs/server/data.json)
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    /** One endpoint: its answer (a String as it is, anything else as JSON text) from the query's parameters. */
    public interface Api {
        Object handle(Map<String, String> params) throws Refusal;
    }

    /** Reacts to an upload whose x: fields it knows (a portrait, a pickup person, an album photo). */
    public interface UploadHandler {
        void uploaded(String key, Map<String, String> fields) throws Refusal;
    }

    /** An answer with another code than 200; its message becomes the result. */
    public static class Refusal extends Exception {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final JSONObject data;
    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<String, Api>();
    private final List<UploadHandler> uploadHandlers = new ArrayList<UploadHandler>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private File storedFiles = new File("stubs/server/files");

    public StubServer(int port, String dataJson) throws IOException {
        data = JSON.parseObject(dataJson);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        UserApi.register(this);
        FavoriteApi.register(this);
        NewsApi.register(this);
        AlbumApi.register(this);
        PickupApi.register(this);
        AttendanceApi.register(this);
        VideoApi.register(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File file = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        StubServer server = new StubServer(port, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        server.storedFiles = new File(file.getAbsoluteFile().getParentFile(), "files");
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + server.port() + " with " + file);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void api(String path, Api api) {
        apis.put(path, api);
    }

    public void onUpload(UploadHandler handler) {
        uploadHandlers.add(handler);
    }

    /** A table of the data file, made empty when the file lacks it. */
    public synchronized JSONArray table(String name) {
        JSONArray table = data.getJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            data.put(name, table);
        }
        return table;
    }

    /** The first row of a table whose field has this value, or null. */
    public JSONObject find(String table, String field, String value) {
        for (JSONObject row : rows(table)) {
            if (value != null && value.equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    /** The rows of a table themselves (changing one changes the data). */
    public List<JSONObject> rows(String table) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object row : table(table)) {
            rows.add((JSONObject) row);
        }
        return rows;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }

    public static String required(Map<String, String> params, String name) throws Refusal {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, "缺少参数" + name);
        }
        return value;
    }

    /** A token for uploading one key to a bucket; the upload must name the same key. */
    public synchronized String issueToken(String bucket, String key) {
        // The token here is just the bucket, a colon and a random id, remembered with its key in
        // memory and checked by lookup, unlike a Qiniu upload token, which is the access key, a
        // signature and an encoded put policy.
        String token = bucket + ":" + newId();
        tokens.put(token, key);
        return token;
    }

    /** An uploaded file, else one of the folder beside the data file, else null. */
    public synchronized byte[] file(String key) throws IOException {
        File stored = new File(storedFiles, key);
        return files.containsKey(key) || !stored.isFile() ? files.get(key) : Files.readAllBytes(stored.toPath());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] body = file(path.substring("/files/".length()));
                reply(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body, "image/jpeg");
            } else if (path.equals("/upload")) {
                upload(exchange);
            } else {
                Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
                if ("POST".equals(exchange.getRequestMethod())) {
                    params.putAll(parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                }
                Api api = apis.get(path);
                if (api == null) {
                    reply(exchange, 404, "no such api".getBytes(StandardCharsets.UTF_8), "text/plain");
                    return;
                }
                JSONObject envelope = new JSONObject(true);
                try {
                    Object result;
                    synchronized (this) {
                        result = api.handle(params);
                    }
                    envelope.put("code", 200);
                    envelope.put("result", result instanceof String ? result : JSON.toJSONString(result));
                } catch (Refusal refusal) {
                    envelope.put("code", refusal.code);
                    envelope.put("result", refusal.getMessage());
                }
                reply(exchange, 200, envelope.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** A multipart/form-data upload: token, key, x: fields and the file. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<String, String>();
        byte[] file = null;
        if (type != null && type.contains("boundary=")) {
            byte[] body = readAll(exchange.getRequestBody());
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (byte[] part : split(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
                int end = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
                if (end < 0) {
                    continue;
                }
                String headers = new String(part, 0, end, StandardCharsets.UTF_8);
                int from = end + 4;
                int to = part.length >= from + 2 ? part.length - 2 : part.length; // the part's closing CRLF
                byte[] content = java.util.Arrays.copyOfRange(part, from, to);
                String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=")) {
                    file = content;
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
        }
        String key = fields.get("key");
        int code;
        JSONObject answer = new JSONObject(true);
        synchronized (this) {
            String tokenKey = tokens.get(fields.get("token"));
            if (file == null || key == null || !key.equals(tokenKey)) {
                code = 401;
                answer.put("error", "bad token, key or file");
            } else {
                try {
                    files.put(key, file);
                    for (UploadHandler handler : uploadHandlers) {
                        handler.uploaded(key, fields);
                    }
                    code = 200;
                    answer.put("key", key);
                    // The hash here is the hex of Java's Arrays.hashCode of the bytes, unlike
                    // Qiniu, whose upload answer gives the file's etag as its hash.
                    answer.put("hash", Integer.toHexString(java.util.Arrays.hashCode(file)));
                } catch (Refusal refusal) {
                    files.remove(key);
                    code = refusal.code;
                    answer.put("error", refusal.getMessage());
                }
            }
        }
        reply(exchange, code, answer.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static List<byte[]> split(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<byte[]>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2; // past the boundary's CRLF
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            parts.add(java.util.Arrays.copyOfRange(body, start, next));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
