package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the recipe server and the purchase check server (not part of the app): HTTPS on
 * localhost with the certificate the build makes (system property stub.keystore, PKCS12, password
 * changeit), on a free port. It takes the app's form-encoded POSTs: a request with "app" is Bill's
 * purchase check, one with "api_ver" goes to the recipe server (Library). Started once per JVM by
 * the tests' runner, which points core.lib.url and core.bill.url at it.
 *
 * The static methods below are test hooks: read a captcha's code (a test must type it), let time
 * pass, moderate, publish a release, start afresh. None of them passes a licence or purchase check.
 */
public final class RecipeServer {

    private static String url;
    private static volatile Library library;

    private RecipeServer() {
    }

    /** Starts the server once; returns its URL. */
    public static synchronized String start() {
        if (url != null) return url;
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", RecipeServer::exchange);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "recipe-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            library = new Library();
            url = "https://localhost:" + server.getAddress().getPort() + "/";
            selfCheck();
            return url;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("recipe server stand-in: " + e, e);
        }
    }

    /**
     * One request to itself. It also sets up the JDK's TLS classes (server and client side) before a
     * Robolectric sandbox puts its Conscrypt provider first, which they cannot start up with.
     */
    private static void selfCheck() throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write("api_ver=1&request=20&lastDate=0".getBytes(StandardCharsets.UTF_8));
        if (connection.getResponseCode() != 200) throw new IOException("no answer: " + connection.getResponseCode());
        connection.getInputStream().readAllBytes();
        connection.disconnect();
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Library lib = library();
        byte[] answer = (params.containsKey("app") ? lib.bill(params) : lib.handle(params)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static Library library() {
        return library;
    }

    /** A fresh library: the seed brewer and recipes, release 1.8.3 (build 85). */
    public static void reset() {
        library = new Library();
    }

    /** The code of the captcha last sent for this e-mail, or null. */
    public static String captcha(String email) {
        Library lib = library();
        synchronized (lib) {
            return lib.captchaCode(email);
        }
    }

    /** The last mail the server sent to this address (a reset password), or null. */
    public static String mail(String email) {
        Library lib = library();
        synchronized (lib) {
            return lib.mail.get(email);
        }
    }

    /** Lets the server's clock run ahead: sessions and blocks expire. */
    public static void passTime(long seconds) {
        Library lib = library();
        synchronized (lib) {
            lib.passTime(seconds);
        }
    }

    /** A moderator lets every waiting recipe into the feed. */
    public static void moderate() {
        Library lib = library();
        synchronized (lib) {
            lib.moderate();
        }
    }

    /** Publishes a release of the app. */
    public static void release(String version, int build) {
        Library lib = library();
        synchronized (lib) {
            lib.version = version;
            lib.build = build;
        }
    }
}
