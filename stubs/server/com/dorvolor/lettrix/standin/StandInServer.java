// Stand-in for the app's web service (README, "The web-service stand-in"): a small HTTPS server that
// answers the app's https://<host>/webservice_new/<name>.php calls on this machine.
package com.dorvolor.lettrix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The core: HTTPS on port 443 of the address that the hosts file (-Djdk.net.hosts.file) gives the
 * service's names, routing /webservice_new/&lt;name&gt;.php whatever the host, and /files/... for
 * {@link FileStore}.
 * <p>
 * The endpoints come in areas, one class each. An area puts its endpoints into the table by name
 * (without ".php"); each endpoint takes the {@link Request} and returns its answer, a {@link Json}
 * (or any map or list) sent as JSON, or a String sent as it is:
 * <pre>
 * final class HistoryApi implements StandInServer.Area {
 *     public void register(Map&lt;String, StandInServer.Endpoint&gt; endpoints) {
 *         endpoints.put("delete_letter", request -&gt; Json.ok("Letter deleted"));
 *     }
 * }
 * </pre>
 * and is added to {@link #AREAS}. Endpoints run one at a time (under one lock), so an area keeps its
 * data in plain static fields. Its seed data is a key of seed.json beside this folder ({@link #seed}).
 */
public final class StandInServer {

    /** One part of the web service. */
    public interface Area {
        void register(Map<String, Endpoint> endpoints);
    }

    /** One .php endpoint. */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    /** Every area of the service. */
    private static final List<Area> AREAS = List.of(
            new AccountApi(),
            new LetterApi(),
            new HistoryApi(),
            new CardApi(),
            new MoneyApi(),
            new AddressApi(),
            new PrinterApi()
    );

    /**
     * The billing stand-in's decision, asked by every charge, subscription and refund endpoint
     * through {@link #paid()} (a card is checked and recorded, which is not a payment). It always
     * declines; only code among the tests may replace it (StandIn.setPaid in src/test/java).
     */
    public static volatile BooleanSupplier billing = () -> false;

    /** The folder of the seed data and placeholder pictures, relative to the project root. */
    public static final Path HOME = Paths.get("stubs", "server");

    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    private static final Object LOCK = new Object();
    private static Map<String, Object> seed;
    private static HttpsServer server;

    private StandInServer() {
    }

    /** True when the billing stand-in is to accept a payment. */
    public static boolean paid() {
        return billing.getAsBoolean();
    }

    /** The seed data under the given key of seed.json. */
    public static synchronized Object seed(String key) throws IOException {
        if (seed == null) {
            seed = Json.object(Files.readString(HOME.resolve("seed.json")));
        }
        return seed.get(key);
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        InetAddress address = InetAddress.getByName(FileStore.HOST);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        SSLContext context = sslContext();
        // Sets up the JDK's TLS tables now: set up after Robolectric's Conscrypt provider is added,
        // they ask it for curves it lacks and every handshake fails.
        context.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        for (Area area : AREAS) {
            area.register(ENDPOINTS);
        }
        server = https;
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in");
            thread.setDaemon(true);
            thread.setContextClassLoader(StandInServer.class.getClassLoader());
            return thread;
        }));
        server.start();
        log("listening on https://" + address.getHostAddress() + ":443");
    }

    /** The key store is the trust store that the JVM is given (target/standin.p12). */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "lettrix").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/standin.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/files/")) {
                byte[] file = FileStore.read(path);
                send(exchange, file == null ? 404 : 200, FileStore.type(path), file == null ? new byte[0] : file);
                return;
            }
            String name = path.replaceFirst("^/webservice_new/(.*)\\.php$", "$1");
            Endpoint endpoint = name.equals(path) ? null : ENDPOINTS.get(name);
            if (endpoint == null) {
                log("no endpoint " + exchange.getRequestMethod() + " " + host + path + " -> 404");
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = Request.read(exchange, name);
            Object answer;
            synchronized (LOCK) {
                answer = endpoint.answer(request);
            }
            String body = answer instanceof String ? (String) answer : Json.write(answer);
            log(host + path + " " + request.fields.keySet() + " -> " + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
            send(exchange, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log(host + path + " failed: " + e);
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void log(String line) {
        System.out.println("[stand-in] " + line);
    }
}
