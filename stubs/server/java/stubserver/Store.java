/*
 * Sostituto del server del servizio di archiviazione (il back end del fornitore dietro /php/Proxy/):
 * lo stato che tiene in memoria. Utenti, dispositivi, cartelle, file con versioni e parti da 2 MiB,
 * cestino, link e condivisioni; lo stato iniziale viene dal file di dati (data.json).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.imageio.ImageIO;

class Store {

    static final int PART_SIZE = 2 * 1024 * 1024;
    static final int PAGE = 20;
    // data dei contenuti del file di dati: 1 maggio 2024 08:00 UTC, un minuto in più per ogni elemento
    private static final long DATA_EPOCH = 1714550400000L;

    static class User { String name, sha1; Device web; }

    static class Device { int id; User owner; String name, description, created; boolean web; }

    /** Una cartella (percorso che finisce con "/") o un file (percorso completo) di un dispositivo. */
    static class Node {
        int id; Device dev; String path, upload, trash; boolean folder;
        final List<Version> versions = new ArrayList<>();
        Version last() { return versions.isEmpty() ? null : versions.get(versions.size() - 1); }
        /** L'ultima versione se completa: solo i file che ne hanno una si vedono negli elenchi. */
        Version done() { Version v = last(); return v != null && v.complete ? v : null; }
    }

    static class Version {
        int id, number, blocks; Node file; long size; boolean complete;
        String creation, modify, access, upload, thumb;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
        byte[] bytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] b : parts.values()) out.write(b, 0, b.length);
            return out.toByteArray();
        }
    }

    static class Share { int id; User owner, to; Device dev; String folder, status, created; boolean write; }

    static class Link { int id; User user; List<String> paths; boolean protect; String expiration, created; }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, Device> devices = new LinkedHashMap<>();
    final Map<Integer, Node> nodes = new LinkedHashMap<>();
    final Map<Integer, Version> versions = new HashMap<>();
    final Map<String, Version> thumbs = new HashMap<>();
    final List<Share> shares = new ArrayList<>();
    final List<Link> links = new ArrayList<>();
    int nextDevice = 1, nextNode = 100, nextVersion = 1000, nextShare = 1, nextLink = 1;
    private final SecureRandom random = new SecureRandom();
    private long clock;

    Store(Path data) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        clock = DATA_EPOCH;
        for (JsonElement ue : root.getAsJsonArray("users")) {
            JsonObject uj = ue.getAsJsonObject();
            User u = new User();
            u.name = uj.get("name").getAsString();
            u.sha1 = uj.get("sha1").getAsString();
            users.put(u.name, u);
            u.web = device(u, "Web", "Dispositivo web", true);
            if (uj.has("devices")) for (JsonElement de : uj.getAsJsonArray("devices")) {
                JsonObject dj = de.getAsJsonObject();
                Device d = device(u, dj.get("name").getAsString(), dj.has("description") ? dj.get("description").getAsString() : "", false);
                if (dj.has("files")) for (JsonElement fe : dj.getAsJsonArray("files")) load(d, fe.getAsJsonObject());
            }
        }
        if (root.has("shares")) for (JsonElement se : root.getAsJsonArray("shares")) {
            JsonObject sj = se.getAsJsonObject();
            Share s = new Share();
            s.id = nextShare++;
            s.owner = users.get(sj.get("owner").getAsString());
            s.to = users.get(sj.get("to").getAsString());
            for (Device d : devices.values()) if (d.owner == s.owner && d.name.equals(sj.get("device").getAsString())) s.dev = d;
            s.folder = sj.get("folder").getAsString();
            s.write = sj.has("write") && sj.get("write").getAsBoolean();
            s.status = sj.has("status") ? sj.get("status").getAsString() : "pending";
            s.created = stamp();
            shares.add(s);
        }
        clock = 0;
    }

    /** Un elemento del file di dati: cartella, testo, byte generati ("size") o immagine ("picture"); "count" lo ripete. */
    private void load(Device d, JsonObject f) throws IOException {
        int count = f.has("count") ? f.get("count").getAsInt() : 1;
        for (int i = 1; i <= count; i++) {
            String path = f.get("path").getAsString();
            if (f.has("count")) path = String.format(Locale.US, path, i);
            if (path.endsWith("/")) { folder(d, path); continue; }
            byte[] bytes;
            if (f.has("text")) bytes = f.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
            else if (f.has("size")) { bytes = new byte[f.get("size").getAsInt()]; new Random(bytes.length).nextBytes(bytes); }
            else bytes = picture(f.get("picture").getAsString(), i, f.has("big") && f.get("big").getAsBoolean());
            String t = stamp();
            content(addVersion(newFile(d, path), t, t, t), bytes);
        }
    }

    /** Un PNG: due metà di colore (piccolo) o pixel casuali con seme fisso (grande, oltre 2 MiB). */
    private static byte[] picture(String hex, int i, boolean big) throws IOException {
        int w = big ? 1000 : 64, h = big ? 800 : 48;
        int rgb = (Integer.parseInt(hex, 16) + i * 0x0B1D2F) & 0xFFFFFF;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(i);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) img.setRGB(x, y, big ? r.nextInt(0x1000000) : x < w / 2 ? rgb : ~rgb & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Ora attuale, o durante il caricamento la data fissa del prossimo elemento del file di dati. */
    String stamp() {
        if (clock == 0) return date(System.currentTimeMillis());
        clock += 60000;
        return date(clock);
    }

    User login(String auth) {
        int c = auth.indexOf(':');
        User u = c < 0 ? null : users.get(auth.substring(0, c));
        return u != null && u.sha1.equals(auth.substring(c + 1)) ? u : null;
    }

    // ---------------------------------------------------------------- percorsi

    static String norm(String p) {
        p = p.replace('\\', '/').replaceAll("/+", "/");
        return p.startsWith("/") ? p : "/" + p;
    }

    static String dir(String p) { return p.endsWith("/") ? p : p + "/"; }

    static String parent(String p) {
        if (p.equals("/")) return null;
        String s = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
        return s.substring(0, s.lastIndexOf('/') + 1);
    }

    static String name(String p) {
        String s = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
        return s.substring(s.lastIndexOf('/') + 1);
    }

    static boolean isImage(String p) { return p.toLowerCase(Locale.ROOT).matches(".*\\.(jpg|jpeg|png)"); }

    // ---------------------------------------------------------------- albero

    Device device(User u, String name, String description, boolean web) {
        Device d = new Device();
        d.id = nextDevice++;
        d.owner = u;
        d.name = name;
        d.description = description;
        d.web = web;
        d.created = stamp();
        devices.put(d.id, d);
        folder(d, "/");
        return d;
    }

    /** L'elemento a quel percorso: quello non cestinato se c'è, altrimenti (se live è falso) quello nel cestino. */
    Node find(Device d, String path, boolean live) {
        Node dead = null;
        for (Node n : nodes.values())
            if (n.dev == d && n.path.equals(path)) {
                if (n.trash == null) return n;
                dead = n;
            }
        return live ? null : dead;
    }

    List<Node> children(Device d, String folder) {
        List<Node> l = new ArrayList<>();
        for (Node n : nodes.values()) if (n.dev == d && folder.equals(parent(n.path))) l.add(n);
        return l;
    }

    /** La cartella e tutto ciò che contiene, cestinato o no. */
    List<Node> subtree(Device d, String folder) {
        List<Node> l = new ArrayList<>();
        for (Node n : nodes.values()) if (n.dev == d && n.path.startsWith(folder)) l.add(n);
        return l;
    }

    /** La cartella e le sue superiori, create o tolte dal cestino dove serve. */
    Node folder(Device d, String path) {
        String par = parent(path);
        if (par != null) folder(d, par);
        Node n = find(d, path, false);
        if (n == null) {
            n = node(d, path, true);
        } else {
            n.trash = null;
        }
        return n;
    }

    private Node node(Device d, String path, boolean folder) {
        Node n = new Node();
        n.id = nextNode++;
        n.dev = d;
        n.path = path;
        n.folder = folder;
        n.upload = stamp();
        nodes.put(n.id, n);
        return n;
    }

    /** Un nuovo file: ciò che di cestinato occupava il percorso viene eliminato. */
    Node newFile(Device d, String path) {
        purge(d, path);
        folder(d, parent(path));
        return node(d, path, false);
    }

    /** Elimina definitivamente gli elementi cestinati a quel percorso (e il loro contenuto). */
    void purge(Device d, String path) {
        Node dead;
        while ((dead = find(d, path, false)) != null && dead.trash != null) {
            for (Node n : dead.folder ? subtree(d, path) : List.of(dead)) {
                nodes.remove(n.id);
                for (Version v : n.versions) {
                    versions.remove(v.id);
                    if (v.thumb != null) thumbs.remove(v.thumb);
                }
            }
        }
    }

    Version addVersion(Node f, String creation, String modify, String access) {
        Version v = new Version();
        v.id = nextVersion++;
        v.file = f;
        v.number = f.versions.size() + 1;
        v.creation = creation;
        v.modify = modify;
        v.access = access;
        v.upload = stamp();
        f.versions.add(v);
        versions.put(v.id, v);
        return v;
    }

    /** Contenuto completo di una versione, diviso in parti da PART_SIZE (almeno una). */
    Version content(Version v, byte[] bytes) {
        v.parts.clear();
        int k = 1;
        for (int off = 0; off < bytes.length || k == 1; off += PART_SIZE)
            v.parts.put(k++, java.util.Arrays.copyOfRange(bytes, off, Math.min(bytes.length, off + PART_SIZE)));
        v.blocks = v.parts.size();
        v.size = bytes.length;
        v.complete = true;
        return v;
    }

    String thumb(Version v) {
        if (v.thumb == null) {
            v.thumb = String.format("%016x", random.nextLong());
            thumbs.put(v.thumb, v);
        }
        return v.thumb;
    }
}
