// Stand-in for every HTTPS host the app names (REST backend, image hosts, FCM token API, map.ir search), on 127.0.0.1:443.
package hamro.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Routes by path alone through one handler on the loopback address, so a map.ir, image or token
 * path answers under any host name, unlike the separate real services; the Host header is only
 * logged.
 */
public final class Backend {
    static final ObjectMapper JSON = new ObjectMapper();

    /** One request: the route (path without /api/ or /Api/), its query and form values, body and host. */
    static final class Req {
        String method, host, path, token;
        Map<String, String> params = new HashMap<>();
        byte[] body;

        String p(String k) {
            return params.get(k);
        }

        Long l(String k) {
            return Text.num(params.get(k));
        }
    }

    /** An answer: status, result headers and an optional body. */
    static final class Res {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Res of(int status) {
            Res r = new Res();
            r.status = status;
            return r;
        }

        static Res header(String k, Object v) {
            Res r = of(200);
            r.headers.put(k, String.valueOf(v));
            return r;
        }

        static Res json(Object o) {
            try {
                return text(JSON.writeValueAsString(o), "application/json; charset=UTF-8");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        static Res text(String s, String type) {
            Res r = of(200);
            r.body = s.getBytes(StandardCharsets.UTF_8);
            r.type = type;
            return r;
        }
    }

    static synchronized void log(String s) {
        System.out.println(LocalDateTime.now() + " " + s);
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(System.getenv().getOrDefault("STUBS_DIR", "/tmp/hamro-stubs"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        Xmpp xmpp = new Xmpp(dir.resolve("prosody/prosody.cfg.lua").toString());
        Api api = new Api(dir, xmpp, JSON);
        MapIr map = new MapIr(JSON);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", ex -> {
            Res res;
            Req req = null;
            try {
                req = read(ex);
                res = route(req, api, map, dir);
            } catch (Exception e) {
                log("error " + e);
                e.printStackTrace(System.out);
                res = Res.of(500);
            }
            if (req != null) log(req.method + " " + req.host + ex.getRequestURI().getRawPath() + " " + req.params + " -> " + res.status + " " + res.headers
                    + (res.body != null && res.type != null && res.type.startsWith("application/json") && res.body.length < 600 ? " " + new String(res.body, StandardCharsets.UTF_8) : ""));
            res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
            if (res.body == null || req == null || "HEAD".equals(req.method)) ex.sendResponseHeaders(res.status, -1);
            else {
                ex.sendResponseHeaders(res.status, res.body.length);
                ex.getResponseBody().write(res.body);
            }
            ex.close();
        });
        server.start();
        log("backend stand-in listening on https://127.0.0.1:443, data in " + dir);
    }

    private static Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        r.path = ex.getRequestURI().getPath();
        parse(ex.getRequestURI().getRawQuery(), r.params);
        r.body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("application/x-www-form-urlencoded")) parse(new String(r.body, StandardCharsets.UTF_8), r.params);
        r.token = r.params.containsKey("TOKEN") ? r.params.get("TOKEN") : r.params.get("token");
        return r;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static Res route(Req r, Api api, MapIr map, Path dir) throws Exception {
        String p = r.path;
        if (p.startsWith("/api/") || p.startsWith("/Api/")) {
            r.path = p.substring(5);
            return api.handle(r);
        }
        if (p.startsWith("/Hamro/fcm/")) {
            r.path = p.substring(7);
            return api.handle(r);
        }
        if (p.startsWith("/G/Pe/") || p.startsWith("/G/Ev/")) {
            String[] s = p.substring(3).split("/");
            // /G/<Pe|Ev>/<id>/[Thumb/]<file>: thumbnails are served from the stored original.
            if ((s.length == 3 || s.length == 4 && s[2].equals("Thumb")) && s[1].matches("\\d+")) {
                Path f = dir.resolve("files").resolve(s[0]).resolve(s[1]).resolve(Path.of(s[s.length - 1]).getFileName());
                if (Files.isRegularFile(f)) {
                    Res res = Res.of(200);
                    res.body = Files.readAllBytes(f);
                    String n = f.toString().toLowerCase();
                    res.type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".webp") ? "image/webp" : "image/jpeg";
                    return res;
                }
            }
            return Res.of(404);
        }
        // The reverse and search routes check no x-api-key header, unlike map.ir, which turns
        // requests without a key away.
        if (p.equals("/reverse")) {
            Double lat = Text.dbl(r.p("lat")), lon = Text.dbl(r.p("lon"));
            return lat == null || lon == null ? Res.of(400) : Res.json(map.reverse(lat, lon));
        }
        if (p.equals("/search/v2/autocomplete")) return Res.json(map.search(r.p("text")));
        return Res.of(404);
    }
}
