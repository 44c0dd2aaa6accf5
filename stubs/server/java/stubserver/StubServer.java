/*
 * Sostituto del server del servizio di archiviazione del fornitore (il back end HTTPS che l'app raggiunge
 * su /php/Proxy/ per le chiamate e su /thumbs/ per le anteprime). Scritto dalle chiamate dell'app: tiene
 * lo stato in memoria (Store, caricato da data.json) e calcola ogni risposta da quello (Api).
 * Certificato autofirmato creato all'avvio con il keytool del JDK. Avvio: java stubserver.StubServer [porta]
 * (127.0.0.1:8443 se la porta manca).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static SSLContext ssl;

    private final Store store;
    private final Api api;
    private final HttpsServer server;
    private final ExecutorService pool;

    /** Avvia il servizio su 127.0.0.1 alla porta data (0: una porta libera) con i dati di stubs/server/data.json. */
    public StubServer(int port) throws Exception {
        store = new Store(Paths.get("stubs/server/data.json"));
        api = new Api(store);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        server.createContext("/php/Proxy/", this::proxy);
        server.createContext("/thumbs/", this::thumb);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** La prossima chiamata di quel metodo viene rifiutata (codice 500), come un trasferimento che fallisce. */
    public void refuseNext(String method) {
        synchronized (store) {
            api.refuse.add(method);
        }
    }

    /** La password dell'utente cambiata da un altro client: le chiamate con la vecchia hanno risposta 401. */
    public void changePassword(String user, String sha1) {
        synchronized (store) {
            store.users.get(user).sha1 = sha1;
        }
    }

    /** Esegue un metodo come l'utente, senza HTTP, e ne rende il JSON (per controllare lo stato dalle prove). */
    public JsonObject call(String user, String method, JsonObject params) {
        synchronized (store) {
            Object r = api.call(store.users.get(user), method, params == null ? new JsonObject() : params, null);
            return r instanceof Api.Bin ? ((Api.Bin) r).json : (JsonObject) r;
        }
    }

    /** I byte dell'ultima versione completa del file a quel percorso del dispositivo, o null. */
    public byte[] fileBytes(int deviceId, String path) {
        synchronized (store) {
            Store.Device d = store.devices.get(deviceId);
            Store.Node n = d == null ? null : store.find(d, path, true);
            return n == null || n.done() == null ? null : n.done().bytes();
        }
    }

    private void proxy(HttpExchange x) throws IOException {
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            String auth = x.getRequestHeaders().getFirst("Authorization");
            Store.User u;
            synchronized (store) {
                u = auth == null ? null : store.login(auth);
            }
            if (u == null) {
                send(x, 401, "application/json; charset=utf-8",
                        "{\"result\":{\"success\":false},\"error\":{\"code\":\"401\",\"message\":\"Non autorizzato\"}}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // il JSON arriva fino al primo byte zero; dopo ci sono i byte del file o della parte
            int zero = 0;
            while (zero < body.length && body[zero] != 0) zero++;
            JsonObject req = JsonParser.parseString(new String(body, 0, zero, StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] data = zero < body.length ? Arrays.copyOfRange(body, zero + 1, body.length) : null;
            JsonElement params = req.get("params");
            Object r;
            synchronized (store) {
                r = api.call(u, req.get("method").getAsString(), params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject(), data);
            }
            if (r instanceof Api.Bin) {
                byte[] json = GSON.toJson(((Api.Bin) r).json).getBytes(StandardCharsets.UTF_8);
                byte[] bytes = ((Api.Bin) r).bytes;
                byte[] out = Arrays.copyOf(json, json.length + 1 + bytes.length);
                System.arraycopy(bytes, 0, out, json.length + 1, bytes.length);
                send(x, 200, "application/octet-stream", out);
            } else {
                send(x, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** /thumbs/<nome>.<estensione>: l'anteprima che getThumbnail ha nominato (i byte dell'immagine stessa). */
    private void thumb(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getPath().substring("/thumbs/".length());
        if (name.indexOf('.') >= 0) name = name.substring(0, name.indexOf('.'));
        Store.Version v;
        byte[] b;
        synchronized (store) {
            v = store.thumbs.get(name);
            b = v == null || !v.complete ? null : v.bytes();
        }
        if (b == null) send(x, 404, "text/plain", "Anteprima non trovata".getBytes(StandardCharsets.UTF_8));
        else send(x, 200, v.file.path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", b);
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }

    /** Certificato autofirmato per 127.0.0.1, creato dal keytool del JDK in un keystore temporaneo (uno per JVM). */
    private static synchronized SSLContext ssl() throws Exception {
        if (ssl != null) return ssl;
        Path dir = Files.createTempDirectory("stubserver");
        Path ks = dir.resolve("chiavi.p12");
        String pw = "stubserver";
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", ks.toString(), "-storepass", pw, "-keypass", pw)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IOException("keytool non è riuscito a creare il certificato");
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            k.load(in, pw.toCharArray());
        }
        Files.delete(ks);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(k, pw.toCharArray());
        SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
        c.init(kmf.getKeyManagers(), null, null);
        return ssl = c;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Servizio in ascolto su https://127.0.0.1:" + s.getPort() + "/php/Proxy/");
    }
}
