package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the pedometer's server, which cannot be had here. Runs on localhost only:
 * {@code java stubs/ApiServer.java [port]} (default 8765, the port of Data.baseApiUrl). Keeps users
 * and steps in memory and prints one line for each call it answers. Every api call must carry the
 * app's key and a sign: the lower-case SHA-1 hex of the other parameters' values joined in key order.
 */
public class ApiServer {

    static final String KEY = "pedometer-app-key";
    static final String[] SLOGANS = {"每天一万步，健康伴你行", "走出去，动起来"};

    /** uid to the user's mobile. */
    public static final Map<String, String> users = new ConcurrentHashMap<>();
    /** uid to the user's sex code (1 male, 2 female); 0 when not given. */
    public static final Map<String, Integer> sexes = new ConcurrentHashMap<>();
    /** "uid/date" to the steps submitted for that day. */
    public static final Map<String, String> steps = new ConcurrentHashMap<>();
    static final AtomicInteger lastUid = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("ApiServer on http://localhost:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://localhost:" + exchange.getLocalAddress().getPort() + "/";
        String type = "application/json; charset=utf-8";
        byte[] body;
        String shown;
        try {
            if (path.startsWith("/avatar/")) {
                type = "image/png";
                body = avatar();
                shown = body.length + " bytes of PNG";
            } else if (path.startsWith("/page/")) {
                type = "text/html; charset=utf-8";
                shown = "<html><body><h1>" + SLOGANS[Integer.parseInt(path.substring(6)) % SLOGANS.length] + "</h1></body></html>";
                body = shown.getBytes(StandardCharsets.UTF_8);
            } else {
                shown = api(path, params(exchange.getRequestURI().getRawQuery()), base);
                body = shown.getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            shown = error("bad request: " + e);
            body = shown.getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " -> " + shown);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String api(String path, Map<String, String> p, String base) {
        if (!KEY.equals(p.get("key"))) {
            return error("wrong key");
        }
        Map<String, String> signed = new TreeMap<>(p);
        String sign = signed.remove("sign");
        if (!sha1(String.join("", signed.values())).equals(sign)) {
            return error("wrong sign");
        }
        String uid = p.getOrDefault("uid", "");
        switch (path) {
            case "/api/signup":
                uid = String.valueOf(lastUid.incrementAndGet());
                users.put(uid, p.getOrDefault("mobile", ""));
                return ok("{\"uid\":" + quote(uid) + "}");
            case "/api/userinfo":
                String mobile = users.get(uid);
                if (mobile == null) {
                    return error("unknown uid");
                }
                return ok("{\"name\":" + quote("用户" + uid) + ",\"age\":0,\"sex\":" + sexes.getOrDefault(uid, 0) + ",\"goal\":10000,\"mobile\":"
                        + quote(mobile) + ",\"headimg\":" + quote("avatar/" + uid + ".png") + "}");
            case "/api/infos":
                StringBuilder infos = new StringBuilder();
                for (int i = 0; i < SLOGANS.length; i++) {
                    infos.append(i == 0 ? "" : ",").append("{\"title\":").append(quote(SLOGANS[i]))
                            .append(",\"linkurl\":").append(quote(base + "page/" + i)).append("}");
                }
                return ok("{\"infos\":[" + infos + "]}");
            case "/api/steps":
                steps.put(uid + "/" + p.get("date"), p.get("steps"));
                return ok("{\"uid\":" + quote(uid) + ",\"date\":" + quote(p.get("date")) + ",\"hour\":"
                        + quote(p.get("hour")) + ",\"steps\":" + quote(p.get("steps")) + "}");
            default:
                return error("unknown api " + path);
        }
    }

    static Map<String, String> params(String query) {
        Map<String, String> params = new TreeMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] avatar() throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0xFF8F00);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String ok(String retdata) {
        return "{\"retcode\":0,\"retdata\":" + retdata + "}";
    }

    static String error(String msg) {
        return "{\"retcode\":1,\"msg\":" + quote(msg) + "}";
    }
}
