// Stand-in for the shop backend, which can't be had: a small HTTP server on 127.0.0.1 that logs the
// customers of users.properties in and out (session cookie JSESSIONID), hands out the navigation of
// navigation.json, takes photo uploads and accepts the monitoring agent's beacons.
// Run it alone with: java -cp target/test-classes shopbackend.ShopBackend [port]
package shopbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class ShopBackend {

    private static final String SESSION_COOKIE = "JSESSIONID";

    /** A photo taken by POST pictureupload/&lt;product path&gt;. */
    public static class Upload {
        public final String productPath;
        public final Map<String, String> fields;
        public final File file;

        Upload(String productPath, Map<String, String> fields, File file) {
            this.productPath = productPath;
            this.fields = fields;
            this.file = file;
        }
    }

    /** A session: logged in as userName, or a guest session when userName is null. */
    private static class Session {
        final String userName;

        Session(String userName) {
            this.userName = userName;
        }
    }

    private final HttpServer server;
    private final Properties users = new Properties();
    private final String navigation;
    private final File uploadDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<String> beacons = new CopyOnWriteArrayList<>();

    public ShopBackend(int port) throws IOException {
        try (InputStream in = ShopBackend.class.getResourceAsStream("users.properties")) {
            users.load(in);
        }
        try (InputStream in = ShopBackend.class.getResourceAsStream("navigation.json")) {
            navigation = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        uploadDir = Files.createTempDirectory("shopbackend-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/login", this::login);
        server.createContext("/api/logout", this::logout);
        server.createContext("/pictureupload/", this::pictureUpload);
        server.createContext("/", this::root);
    }

    public static void main(String[] args) throws IOException {
        ShopBackend backend = new ShopBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8090).start();
        System.out.println("shop backend on " + backend.getUrl());
    }

    public ShopBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to give the app as its backend. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Upload> getUploads() {
        return uploads;
    }

    public List<String> getBeacons() {
        return beacons;
    }

    /** POST userName, password: both empty open a guest session, wrong ones give error code 1. */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(readBody(exchange), StandardCharsets.UTF_8));
        String userName = form.getOrDefault("userName", "");
        String password = form.getOrDefault("password", "");
        if (userName.isEmpty() && password.isEmpty()) {
            userName = null;
        } else if (!password.equals(users.getProperty(userName))) {
            send(exchange, 200, "{\"error\": true, \"status\": {\"errorCode\": 1, \"message\": \"wrong user name or password\"}}");
            return;
        }
        String sessionId = getSessionId(exchange);
        if (sessionId == null) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            sessionId = new java.math.BigInteger(1, bytes).toString(16);
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sessionId + "; Path=/");
        }
        sessions.put(sessionId, new Session(userName));
        send(exchange, 200, sessionAnswer(exchange, userName != null));
    }

    /** Ends the session; without one the answer is an error with code -1. */
    private void logout(HttpExchange exchange) throws IOException {
        String sessionId = getSessionId(exchange);
        if (sessionId == null) {
            send(exchange, 200, "{\"error\": true, \"status\": {\"errorCode\": -1, \"message\": \"no session\"}}");
            return;
        }
        sessions.remove(sessionId);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        send(exchange, 200, sessionAnswer(exchange, false));
    }

    /** Takes nickName, photoTitle, uploadAgreement=on and file from a logged-in session. */
    private void pictureUpload(HttpExchange exchange) throws IOException {
        String sessionId = getSessionId(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || sessionId == null
                || sessions.get(sessionId).userName == null) {
            send(exchange, 403, "{\"error\": true}");
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        Map<String, String> fields = new HashMap<>();
        File file = null;
        for (byte[] part : splitParts(readBody(exchange), ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
            String text = new String(part, StandardCharsets.ISO_8859_1);
            int headerEnd = text.indexOf("\r\n\r\n");
            String headers = text.substring(0, headerEnd);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            byte[] content = java.util.Arrays.copyOfRange(part, headerEnd + 4, part.length);
            if (headers.contains("filename=")) {
                file = new File(uploadDir, "upload" + (uploads.size() + 1) + ".jpg");
                Files.write(file.toPath(), content);
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        if (file == null || !fields.containsKey("nickName") || !fields.containsKey("photoTitle")
                || !"on".equals(fields.get("uploadAgreement"))) {
            send(exchange, 400, "{\"error\": true}");
            return;
        }
        uploads.add(new Upload(exchange.getRequestURI().getPath().substring("/pictureupload".length()), fields, file));
        send(exchange, 200, "{\"error\": false}");
    }

    /** GET / is the shop's start page; a POST is a monitoring beacon. */
    private void root(HttpExchange exchange) throws IOException {
        if (!"/".equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "not found");
        } else if ("POST".equals(exchange.getRequestMethod())) {
            byte[] body = readBody(exchange);
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
            }
            beacons.add(new String(body, StandardCharsets.UTF_8));
            send(exchange, 200, "OK");
        } else {
            send(exchange, 200, "<html><body>Belvevel shop</body></html>");
        }
    }

    private String sessionAnswer(HttpExchange exchange, boolean loggedIn) {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        return "{\"error\": false, \"status\": {\"errorCode\": 0, \"message\": \"OK\"}, \"result\": {\"loggedIn\": "
                + loggedIn + ", \"basketCount\": 0, \"navigation\": " + navigation.replace("${base}", base) + "}}";
    }

    /** The id of the request's session cookie, or null when it names no open session. */
    private String getSessionId(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && SESSION_COOKIE.equals(pair[0]) && sessions.containsKey(pair[1])) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The parts between the boundaries, each without its leading and trailing line break. */
    private static List<byte[]> splitParts(byte[] body, byte[] boundary) {
        List<byte[]> parts = new java.util.ArrayList<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int next = indexOf(body, boundary, start + boundary.length);
            if (next < 0) {
                break;
            }
            parts.add(java.util.Arrays.copyOfRange(body, start + boundary.length + 2, next - 2));
            start = next;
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

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", body.startsWith("{") ? "application/json" : "text/html");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
