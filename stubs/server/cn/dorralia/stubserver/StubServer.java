/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * A small HTTP server (JDK com.sun.net.httpserver + gson) on 127.0.0.1:9090, where the base URL strings point,
 * and HTTPS on 127.0.0.1:443 for the https:// hosts the code names (stubs/hosts maps them here; the certificate
 * is in stubs/server.p12). Both route by path to the handlers the Api classes register (one method per
 * endpoint) over one Store seeded from stubs/server/seed.json. Unknown paths answer 404.
 *
 * Tests and the start command call StubServer.ensureStarted(); it starts the server once per JVM.
 */
package cn.dorralia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 9090;
    public static final int HTTPS_PORT = 443;

    /** Set once a server listens in this JVM (Robolectric may load this class in more than one class loader). */
    private static final String RUNNING_PROPERTY = "cn.dorralia.stubserver.running";
    private static final String KEY_STORE_PASSWORD = "changeit";

    /**
     * Answers one endpoint: a Reply (JSON), a String (an HTML page) or a byte[] (a file, sent with the Content-Type
     * the handler set on the exchange); throws Fail for the failure reply.
     */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static StubServer running;

    private final Map<String, Handler> routes = new HashMap<>();
    final Store store;

    private StubServer(Store store) {
        this.store = store;
        new UserApi().register(this);
        new TeacherApi().register(this);
        new StudentApi().register(this);
        new ExerciseApi().register(this);
        new GroupApi().register(this);
        new DiscussApi().register(this);
        new EventApi().register(this);
        new MessageApi().register(this);
        new SearchApi().register(this);
        new ScanApi().register(this);
        new VersionApi().register(this);
        new HomeApi().register(this);
        new CourseApi().register(this);
        new BookApi().register(this);
        new AccountApi().register(this);
    }

    /** Starts the server on its fixed ports unless it already runs in this JVM. */
    public static synchronized void ensureStarted() {
        if (running != null || System.getProperty(RUNNING_PROPERTY) != null) return;
        try {
            StubServer server = new StubServer(Store.load(file("stubserver.seed", "stubs/server/seed.json")));
            server.listen();
            running = server;
            System.setProperty(RUNNING_PROPERTY, "true");
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    /** The store of the server that runs in this JVM: tests read there what the app sent. */
    public static Store store() {
        ensureStarted();
        return running.store;
    }

    /** Registers the handler of one path, e.g. "/user/login". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void listen() throws Exception {
        final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        final HttpServer http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        http.createContext("/", handler);
        http.setExecutor(executor);
        final HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.setExecutor(executor);
        // The servers' own threads take the daemon flag of the thread that starts them: a daemon
        // thread starts them, so they never keep the JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                http.start();
                https.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = KEY_STORE_PASSWORD.toCharArray();
        try (InputStream in = new FileInputStream(file("stubserver.keystore", "stubs/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** A file named by a system property, else by a path relative to the project folder (the working directory). */
    private static File file(String property, String defaultPath) {
        return new File(System.getProperty(property, defaultPath)).getAbsoluteFile();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Handler handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, "text/plain;charset=utf-8", "no such endpoint: " + path);
                return;
            }
            Object result;
            try {
                Call call = new Call(exchange, store);
                synchronized (store) {
                    result = handler.handle(call);
                }
            } catch (Fail fail) {
                result = Reply.code(fail.resCode, fail.getMessage());
            }
            if (result instanceof byte[]) {
                String type = exchange.getResponseHeaders().getFirst("Content-Type");
                send(exchange, 200, type != null ? type : "application/octet-stream", (byte[]) result);
            } else if (result instanceof String) {
                send(exchange, 200, "text/html;charset=utf-8", (String) result);
            } else {
                send(exchange, 200, "application/json;charset=utf-8", String.valueOf(result));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain;charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
