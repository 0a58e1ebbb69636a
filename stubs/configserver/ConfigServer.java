/*
 * Stand-in for the remote config server that the app and its bundled SDKs ask for their configs.
 * It serves each module's config from a folder: <folder>/<moduleid>.json. A request names the
 * module (moduleid) and the version the client has (file_ver); when the file's "version" (or
 * "file_ver") is newer, the answer is {"code":0,"msg":"ok","content":"<the file as text>",
 * "data":<the file>}, else {"code":102,...}. Run: java configserver.ConfigServer <folder> [port].
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigServer {
    public static final int CODE_OK = 0;
    public static final int CODE_NOT_NEWER = 102;
    public static final int CODE_NO_MODULE = 404;
    private static final Pattern VERSION = Pattern.compile("\"(?:version|file_ver)\"\\s*:\\s*\"?(\\d+)");

    private final File folder;
    private HttpServer server;

    public ConfigServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = new ConfigServer(new File(args[0]));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8711);
        System.out.println("config server on " + server.getHost() + ", serving " + args[0]);
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the clients as their config host. */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = answer(query.get("moduleid"), query.get("file_ver")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String moduleId, String fileVer) throws IOException {
        File file = new File(folder, moduleId + ".json");
        if (moduleId == null || !moduleId.matches("\\w+") || !file.isFile()) {
            return "{\"code\":" + CODE_NO_MODULE + ",\"msg\":\"no such module\"}";
        }
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Matcher m = VERSION.matcher(content);
        long version = m.find() ? Long.parseLong(m.group(1)) : 0;
        if (version <= parseLong(fileVer)) {
            return "{\"code\":" + CODE_NOT_NEWER + ",\"msg\":\"no newer config\"}";
        }
        return "{\"code\":" + CODE_OK + ",\"msg\":\"ok\",\"content\":" + quote(content) + ",\"data\":" + content + "}";
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
