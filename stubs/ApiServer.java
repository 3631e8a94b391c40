/*
 * Stand-in for the app's API server (EXPO_PUBLIC_API_URL), which cannot be had here. JDK only:
 *   java stubs/ApiServer.java PORT        (run from the project folder; serves on 127.0.0.1)
 * POST /blockedAppsV3 {"packageNames": [...]}: 401 without a bearer token, else
 *   {"blockedApps": [{"packageName": ...}]} for the requested names that stubs/blocked.txt lists.
 * GET /appVersions[?env=beta|alpha]: {"appVersions": [{"package", "versionCode", "url"}]}, for each
 *   package the highest version among the files stubs/apks/ENV/PACKAGE-VERSIONCODE.apk (ENV is
 *   "release" without env), the url pointing at GET /apks/ENV/FILE, which serves the file.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class ApiServer {
    private static final Path STUBS = Path.of("stubs");
    private static final Pattern APK = Pattern.compile("(.+)-(\\d+)\\.apk");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/blockedAppsV3", ApiServer::blockedApps);
        server.createContext("/appVersions", ApiServer::appVersions);
        server.createContext("/apks/", ApiServer::apk);
        server.start();
        System.out.println("API stand-in on http://127.0.0.1:" + port);
    }

    private static void blockedApps(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || List.of("", "null").contains(auth.substring(7))) {
            send(exchange, 401, "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher names = Pattern.compile("\"packageNames\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
        List<String> requested = new ArrayList<>();
        if (names.find()) {
            Matcher name = Pattern.compile("\"([^\"]+)\"").matcher(names.group(1));
            while (name.find()) {
                requested.add(name.group(1));
            }
        }
        List<String> listed = Files.readAllLines(STUBS.resolve("blocked.txt")).stream().map(String::trim).toList();
        List<String> apps = requested.stream().filter(listed::contains)
            .map(p -> "{\"packageName\":\"" + p + "\"}").toList();
        json(exchange, "{\"blockedApps\":[" + String.join(",", apps) + "]}");
    }

    private static void appVersions(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String env = query != null && query.matches("env=(beta|alpha)") ? query.substring(4) : "release";
        Map<String, Integer> newest = new TreeMap<>();
        Path folder = STUBS.resolve("apks").resolve(env);
        if (Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                files.map(f -> APK.matcher(f.getFileName().toString())).filter(Matcher::matches)
                    .forEach(m -> newest.merge(m.group(1), Integer.parseInt(m.group(2)), Math::max));
            }
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<String> versions = new ArrayList<>();
        newest.forEach((p, v) -> versions.add("{\"package\":\"" + p + "\",\"versionCode\":" + v
            + ",\"url\":\"" + host + "/apks/" + env + "/" + p + "-" + v + ".apk\"}"));
        json(exchange, "{\"appVersions\":[" + String.join(",", versions) + "]}");
    }

    private static void apk(HttpExchange exchange) throws IOException {
        Path file = STUBS.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(STUBS.resolve("apks")) || !Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        send(exchange, 200, Files.readAllBytes(file));
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        System.out.println("API " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
