package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers the agent talks to (event report, sticky material pull, app config,
 * image hosts, analytics collector): one small HTTP(S) server on loopback, JDK httpserver. It keeps
 * every request it gets and computes its answers from the request and the data files in the
 * directory its caller names:
 * <ul>
 * <li>POST .../v1/hmscore/push/event/report: {"code":0,"message":"received N events"}.</li>
 * <li>POST .../v1/hmscore/push/store/sticky/pull: the materials in sticky/&lt;campaignId&gt;.json
 * (the "data" object: displayStyle, common or leaderBoard; campaignId is added when missing) as
 * {"code":0,"message":"success","data":"&lt;json&gt;"}; without that file {"code":1,...}.</li>
 * <li>POST .../appdata/v1/config/query: {"result":0,"appConfig":[...]} with the object of
 * appconfig/&lt;pkg&gt;.json for each requested package that has one; result 1 when none has.</li>
 * <li>any other POST (the analytics collector): {"code":0,"message":"success"}.</li>
 * <li>GET /some/path: the file some/path under the data directory (images), 404 when missing.</li>
 * </ul>
 * With https, a key pair and a self-signed certificate for 127.0.0.1/localhost are made at start
 * (JDK keytool); the agent's TLS stand-in trusts it only when the system property
 * com.huawei.secure.android.common.b.g.EXTRA_CERT_PROPERTY names certificateFile().
 */
public final class LocalServer {
    private static final String EVENT_REPORT = "/v1/hmscore/push/event/report";
    private static final String STICKY_PULL = "/v1/hmscore/push/store/sticky/pull";
    private static final String APP_CONFIG = "/appdata/v1/config/query";

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final String url;
    private final File certificateFile;
    private final List<Request> received = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();

    private LocalServer(HttpServer server, ExecutorService executor, Path dataDir, String url, File certificateFile) {
        this.server = server;
        this.executor = executor;
        this.dataDir = dataDir;
        this.url = url;
        this.certificateFile = certificateFile;
    }

    /** Starts on 127.0.0.1 at a free port, serving files from dataDir. */
    public static LocalServer start(File dataDir, boolean https) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        HttpServer server;
        File certificate = null;
        if (https) {
            File tlsDir = Files.createTempDirectory("localserver").toFile();
            certificate = new File(tlsDir, "localserver.crt");
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(makeTls(tlsDir, certificate)));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "localserver");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        String url = (https ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
        LocalServer localServer = new LocalServer(server, executor, dataDir.toPath().toAbsolutePath().normalize(), url, certificate);
        server.createContext("/", localServer::handle);
        server.start();
        return localServer;
    }

    /** Base URL, e.g. http://127.0.0.1:40123, to put in the broadcasts that carry server URLs. */
    public String url() {
        return url;
    }

    /** The PEM certificate of an https server, null for http. */
    public String certificateFile() {
        return certificateFile == null ? null : certificateFile.getAbsolutePath();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every request so far, in arrival order. */
    public synchronized List<Request> received() {
        return new ArrayList<>(received);
    }

    /** The requests whose path contains pathPart. */
    public synchronized List<Request> received(String pathPart) {
        List<Request> result = new ArrayList<>();
        for (Request request : received) {
            if (request.path.contains(pathPart)) {
                result.add(request);
            }
        }
        return result;
    }

    /** Waits until at least count requests whose path contains pathPart have arrived. */
    public synchronized boolean await(String pathPart, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (received(pathPart).size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public synchronized void clear() {
        received.clear();
    }

    /** Requests whose path contains pathPart get this HTTP status and no body; status 0 ends it. */
    public synchronized void failWith(String pathPart, int status) {
        if (status == 0) {
            failures.remove(pathPart);
        } else {
            failures.put(pathPart, status);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Integer failure;
            synchronized (this) {
                received.add(new Request(exchange.getRequestMethod(), query == null ? path : path + "?" + query,
                    Collections.unmodifiableMap(new HashMap<>(exchange.getRequestHeaders())), body));
                failure = null;
                for (Map.Entry<String, Integer> entry : failures.entrySet()) {
                    if (path.contains(entry.getKey())) {
                        failure = entry.getValue();
                    }
                }
                notifyAll();
            }
            if (failure != null) {
                send(exchange, failure, new byte[0], null);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
            } else {
                send(exchange, 200, answer(path, body).toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String path, String body) throws Exception {
        JSONObject request = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        JSONObject answer = new JSONObject();
        if (path.endsWith(EVENT_REPORT)) {
            JSONArray events = request.optJSONArray("eventsList");
            answer.put("code", 0).put("message", "received " + (events == null ? 0 : events.length()) + " events");
        } else if (path.endsWith(STICKY_PULL)) {
            String campaignId = request.optString("campaignId");
            String materials = readData("sticky", campaignId + ".json");
            if (materials == null) {
                answer.put("code", 1).put("message", "no materials for campaign " + campaignId);
            } else {
                JSONObject data = new JSONObject(materials);
                if (!data.has("campaignId")) {
                    data.put("campaignId", campaignId);
                }
                answer.put("code", 0).put("message", "success").put("data", data.toString());
            }
        } else if (path.endsWith(APP_CONFIG)) {
            JSONArray pkgs = request.optJSONArray("pkgs");
            JSONArray appConfig = new JSONArray();
            for (int i = 0; pkgs != null && i < pkgs.length(); i++) {
                String config = readData("appconfig", pkgs.optString(i) + ".json");
                if (config != null) {
                    appConfig.put(new JSONObject(config));
                }
            }
            answer.put("result", appConfig.length() > 0 ? 0 : 1).put("appConfig", appConfig);
        } else {
            answer.put("code", 0).put("message", "success");
        }
        return answer;
    }

    private String readData(String folder, String name) throws IOException {
        Path file = resolve(folder + "/" + name);
        return file == null ? null : new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    // A regular file inside the data directory, or null
    private Path resolve(String relative) {
        Path file = dataDir.resolve(relative.replaceFirst("^/+", "")).normalize();
        return file.startsWith(dataDir) && Files.isRegularFile(file) ? file : null;
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Path file = resolve(path);
        if (file == null) {
            send(exchange, 404, new byte[0], null);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        send(exchange, 200, Files.readAllBytes(file), type == null ? "application/octet-stream" : type);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // A key pair and self-signed certificate made now with the JDK's keytool; the certificate is
    // also written as PEM for the client side's trust setting
    private static SSLContext makeTls(File dir, File certificate) throws IOException {
        File keyStoreFile = new File(dir, "localserver.p12");
        String password = UUID.randomUUID().toString();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localserver", "-keyalg", "RSA",
            "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1,dns:localhost",
            "-keystore", keyStoreFile.getPath(), "-storetype", "PKCS12", "-storepass", password, "-keypass", password)
            .redirectErrorStream(true).start();
        try {
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new ByteArrayInputStream(Files.readAllBytes(keyStoreFile.toPath()))) {
                keyStore.load(in, password.toCharArray());
            }
            String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(keyStore.getCertificate("localserver").getEncoded())
                + "\n-----END CERTIFICATE-----\n";
            Files.write(certificate.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password.toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);
            return sslContext;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
