// Stand-in for the GameBox server (a game's server), for api.publisher.example and
// api.reporting.example. It serves HTTPS on 127.0.0.1:443 with the keystore named by the
// gamebox.keystore system property; the JVM reaches it through a hosts file
// (-Djdk.net.hosts.file) and trusts its certificate through -Djavax.net.ssl.trustStore.
package gameboxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * GET /gamebox/v1/messages and /gamebox/v1/direct_messages answer the JSON array of messages it
 * was given for that kind (404 when it has none). POST /gamebox/v1/messageactions/{actionId}
 * answers 200. Every request is recorded.
 */
public class GameBoxServer {
    public static final String MESSAGES = "messages";
    public static final String DIRECT_MESSAGES = "direct_messages";

    private static final String PATH_PREFIX = "/gamebox/v1/";
    private static final String REPORT_PREFIX = "messageactions/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * A request the server saw.
     */
    public static class Request {
        public final String method;
        public final String path;
        /** The reported action's id, null for a messages request. */
        public final String actionId;
        /** The query parameters: gametoken, user and timezone. */
        public final Map<String, String> params;
        public final String authorization;

        Request(String method, String path, String actionId, Map<String, String> params, String authorization) {
            this.method = method;
            this.path = path;
            this.actionId = actionId;
            this.params = params;
            this.authorization = authorization;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + " Authorization=" + authorization;
        }
    }

    /** The JSON array of messages for each kind (MESSAGES or DIRECT_MESSAGES). */
    public final Map<String, String> messages = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** When set, each request is also printed here. */
    public PrintStream log;

    private HttpsServer server;

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("gamebox.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext(PATH_PREFIX, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(PATH_PREFIX.length());
        exchange.getRequestBody().readAllBytes();

        int status = 404;
        String body = "{\"error\":\"NOT_FOUND\"}";
        String actionId = null;
        if ("POST".equals(method) && name.startsWith(REPORT_PREFIX)) {
            actionId = name.substring(REPORT_PREFIX.length());
            status = 200;
            body = "{}";
        } else if ("GET".equals(method) && messages.containsKey(name)) {
            status = 200;
            body = messages.get(name);
        }

        Request request = new Request(method, path, actionId, parseQuery(exchange.getRequestURI().getRawQuery()),
                exchange.getRequestHeaders().getFirst("Authorization"));
        requests.add(request);
        if (log != null) {
            log.println(request + " -> " + status);
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /**
     * Serves the messages in folder args[0]: messages.json and direct_messages.json, each a JSON
     * array of messages (a missing file answers 404). Prints each request it sees.
     */
    public static void main(String[] args) throws Exception {
        GameBoxServer server = new GameBoxServer();
        for (String kind : new String[] {MESSAGES, DIRECT_MESSAGES}) {
            File file = new File(args[0], kind + ".json");
            if (file.isFile()) {
                server.messages.put(kind, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        server.log = System.out;
        server.start();
        System.out.println("GameBox server stand-in on https://127.0.0.1:443 serving " + server.messages.keySet());
        Thread.currentThread().join();
    }
}
