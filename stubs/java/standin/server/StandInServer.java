package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app talks to (sign-in, union and account API, pay pages, analytics,
 * packs and updates, error logs). It runs on loopback only: HTTPS on 127.0.0.1:443 with the key made
 * by stubs/build.sh (target/standin.p12) and plain HTTP on 127.0.0.1:18080, both serving the same
 * routes. Each area's endpoints live in their own class in this package and are registered in
 * {@link #routes}; every answer is computed from the request and what the server has stored.
 */
public final class StandInServer {
    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = 18080;
    private static HttpsServer https;
    private static HttpServer http;

    private StandInServer() {
    }

    /** Registers every area's routes on one server. */
    private static void routes(HttpServer server) {
        // area shell
        ShellRoutes.register(server);
        // area signin
        SigninRoutes.register(server);
        TeamVoiceRoutes.register(server);
        // area union
        UnionRoutes.register(server);
        ComponentRoutes.register(server);
        // area overseas
        OverseasRoutes.register(server);
        GraphRoutes.register(server);
        // area pay
        PayRoutes.register(server);
        // area analytics-browser
        AnalyticsRoutes.register(server);
        // area share-misc
        ShareMiscRoutes.register(server);
    }

    /** Starts both listeners once per JVM; later calls return at once. */
    public static synchronized void ensureStarted() throws Exception {
        if (https != null) {
            return;
        }
        String keyStore = System.getProperty("standin.keystore", "target/standin.p12");
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(keyStore))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            routes(server);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /** Adds one handler under a path prefix; a handler's exception answers 500 with its message. */
    static void route(HttpServer server, String prefix, HttpHandler handler) {
        server.createContext(prefix, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : (data.length == 0 ? -1 : data.length));
        if (!head && data.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(data);
            }
        }
    }
}
