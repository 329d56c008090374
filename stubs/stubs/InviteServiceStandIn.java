// Stands in for the invite service (a sign-in and licence server whose "unlocked" flag is the licence; it
// cannot be had here). A small HTTPS server on 127.0.0.1 with its own self-signed certificate (SAN
// IP:127.0.0.1, made at start) that refuses every request, so nothing ever unlocks. Used by the start and
// the tests, which point the "synco.service.base" property at base() and call trust().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class InviteServiceStandIn {
    private static final char[] PASSWORD = "stand-in".toCharArray();

    private final HttpsServer server;
    private final ExecutorService executor;
    private final SSLContext clientContext;

    private InviteServiceStandIn(HttpsServer server, ExecutorService executor, SSLContext clientContext) {
        this.server = server;
        this.executor = executor;
        this.clientContext = clientContext;
    }

    /** Makes a fresh certificate and starts the server on a free port of 127.0.0.1. */
    public static InviteServiceStandIn start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        File dir = Files.createTempDirectory("invite-stand-in").toFile();
        File file = new File(dir, "server.p12");
        try {
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "EC",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                process.destroyForcibly();
                throw new IOException("keytool failed");
            }
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, PASSWORD);
            }
        } finally {
            file.delete();
            dir.delete();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        // Port 0 lets the system pick a free port, which base() reads back. Requests outside
        // /app-android/v2/ get the HTTP server's plain 404, not a JSON error.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 8);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/app-android/v2/", InviteServiceStandIn::answer);
        ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "invite-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        return new InviteServiceStandIn(server, executor, clientContext);
    }

    /**
     * Refuses every request whatever its body, which is read up to 4096 bytes and dropped.
     * Activate gives 403 invalid_code, restore gives 403 invalid_credential, any other path with
     * an Authorization header gives 401 unauthorized, and the rest give 403 activation_required.
     * No code, credential or token is ever accepted.
     */
    private static void answer(HttpExchange exchange) throws IOException {
        try (exchange) {
            exchange.getRequestBody().readNBytes(4096);
            String path = exchange.getRequestURI().getPath();
            int status = 403;
            String error = "activation_required";
            if (path.equals("/app-android/v2/access/activate")) {
                error = "invalid_code";
            } else if (path.equals("/app-android/v2/access/restore")) {
                error = "invalid_credential";
            } else if (exchange.getRequestHeaders().containsKey("Authorization")) {
                status = 401;
                error = "unauthorized";
            }
            byte[] body = ("{\"error\":\"" + error + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The address for the "synco.service.base" property. */
    public String base() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/app-android";
    }

    /** Makes HttpsURLConnection (process-wide) trust this server's certificate. */
    public void trust() {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }
}
