/*
 * Sostituto del server del servizio di archiviazione (il back end del fornitore dietro /php/Proxy/):
 * i metodi che l'app chiama, ognuno calcolato dallo stato in memoria (Store). Le risposte hanno la forma
 * {"result": {"success": .., "data": {..}}, "error": {"code": .., "message": ..}} che leggono i modelli dell'app.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Store.Device;
import stubserver.Store.Node;
import stubserver.Store.Share;
import stubserver.Store.User;
import stubserver.Store.Version;

class Api {

    /** Un errore del servizio: risposta con success falso e il codice che l'app controlla. */
    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    /** Risposta binaria: il JSON, un byte zero, poi i byte. */
    static class Bin {
        final JsonObject json; final byte[] bytes;
        Bin(JsonObject json, byte[] bytes) { this.json = json; this.bytes = bytes; }
    }

    /** Dove si trova un percorso: il dispositivo che lo tiene (quello del proprietario dentro una condivisione). */
    private static class Loc { Device d; String path; boolean write = true; int shown; }

    private final Store st;
    /** Metodi la cui prossima chiamata viene rifiutata (per le prove dei trasferimenti falliti). */
    final List<String> refuse = new ArrayList<>();

    Api(Store st) { this.st = st; }

    Object call(User u, String m, JsonObject p, byte[] data) {
        boolean bin = m.equals("getFile") || m.equals("downloadPart");
        try {
            if (refuse.remove(m)) throw new Fail("500", "Richiesta rifiutata");
            Object r = run(u, m, p, data);
            return r instanceof Bin ? r : ok((JsonObject) r);
        } catch (Fail f) {
            JsonObject res = new JsonObject();
            res.addProperty("success", false);
            res.add("data", new JsonObject());
            JsonObject err = new JsonObject();
            err.addProperty("code", f.code);
            err.addProperty("message", f.getMessage());
            JsonObject o = new JsonObject();
            o.add("result", res);
            o.add("error", err);
            return bin ? new Bin(o, new byte[0]) : o;
        }
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        res.add("data", data);
        JsonObject o = new JsonObject();
        o.add("result", res);
        return o;
    }

    private Object run(User u, String m, JsonObject p, byte[] data) {
        switch (m) {
            case "checkLogin":
                return obj("username", u.name);
            case "putDevice": {
                String name = str(p, "name");
                if (name == null || name.isEmpty()) throw new Fail("400", "Nome del dispositivo mancante");
                Device d = st.device(u, name, str(p, "description"), false);
                JsonObject o = device(d);
                o.addProperty("device_id", d.id);
                return o;
            }
            case "getWebDevice":
                return device(u.web);
            case "getDeviceList": {
                JsonArray a = new JsonArray();
                for (Device d : st.devices.values()) if (d.owner == u) a.add(device(d));
                return obj("devices", a);
            }
            case "getRootDevice": {
                Device d = own(u, i(p, "device_id"));
                JsonArray a = new JsonArray();
                for (Node n : st.nodes.values())
                    if (n.dev == d && n.folder && n.trash == null && Store.parent(n.path) == null) a.add(folder(n, false));
                return obj("folders", a);
            }
            case "getFolderInfoCount": {
                JsonObject l = listing(u, p);
                int folders = 0, files = 0;
                for (JsonElement e : l.getAsJsonArray("folders")) if (!e.getAsJsonObject().has("trash_date")) folders++;
                for (JsonElement e : l.getAsJsonArray("files")) if (!e.getAsJsonObject().has("trash_date")) files++;
                JsonObject o = obj("page", pages(folders + files));
                o.addProperty("countFolders", folders);
                o.addProperty("countFiles", files);
                return o;
            }
            case "getFolderInfo":
                return listing(u, p);
            case "getThumbnail": {
                Version v = version(u, i(p, "version_id"), false);
                if (!v.complete || !Store.isImage(v.file.path)) throw new Fail("404", "Anteprima non disponibile");
                return obj("url", st.thumb(v));
            }
            case "putFolder": {
                Loc l = at(u, i(p, "device_id"), str(p, "path"), true);
                String path = Store.dir(l.path);
                if (st.find(l.d, path, true) != null) throw new Fail("216", "La cartella esiste già");
                st.purge(l.d, path);
                JsonObject o = obj("folder_id", st.folder(l.d, path).id);
                o.addProperty("path", path);
                return o;
            }
            case "renameFile":
                return move(u, p, str(p, "filename"), str(p, "destination"), false, false);
            case "renameFolder":
                return move(u, p, str(p, "path"), str(p, "destination_path"), false, true);
            case "copyFile":
                return move(u, p, str(p, "filename"), str(p, "destination"), true, false);
            case "deleteFile":
                return trash(node(u, i(p, "file_id"), true));
            case "deleteFolder": {
                Loc l = at(u, i(p, "device_id"), str(p, "path"), true);
                Node n = st.find(l.d, Store.dir(l.path), true);
                if (n == null) throw new Fail("404", "Cartella non trovata");
                return trash(n);
            }
            case "undeleteFile":
                return undelete(node(u, i(p, "file_id"), true));
            case "searchFileCount":
            case "searchImageCount": {
                int n = search(u, p, m.equals("searchImageCount")).size();
                JsonObject o = obj("count", n);
                o.addProperty("pages", pages(n));
                return o;
            }
            case "searchFilePage":
            case "searchImagePage": {
                boolean images = m.equals("searchImagePage");
                JsonArray a = new JsonArray();
                for (Node n : page(search(u, p, images), i(p, "page"))) {
                    JsonObject f = file(n, n.done(), n.dev.id);
                    if (images) f.addProperty("thumb", st.thumb(n.done()));
                    a.add(f);
                }
                JsonObject o = obj("files", a);
                o.addProperty("page", Math.max(1, i(p, "page")));
                return o;
            }
            case "recentFile": {
                int dev = i(p, "device_id");
                List<Node> l = new ArrayList<>();
                for (Node n : st.nodes.values())
                    if (!n.folder && n.trash == null && n.done() != null && n.dev.owner == u && (dev == 0 || n.dev.id == dev)) l.add(n);
                l.sort(Comparator.comparing((Node n) -> n.done().upload).reversed());
                JsonArray a = new JsonArray();
                for (Node n : page(l, 1)) a.add(file(n, n.done(), n.dev.id));
                return obj("files", a);
            }
            case "putLink":
                return putLink(u, p);
            case "downloadLastVersion": {
                Node f = file(at(u, i(p, "device_id"), str(p, "filename"), false));
                return file(f, f.last(), i(p, "device_id"));
            }
            case "getFile": {
                Node f = file(at(u, i(p, "device_id"), str(p, "filename"), false));
                if (f.done() == null) throw new Fail("250", "Versione non completa");
                return new Bin(ok(file(f, f.done(), i(p, "device_id"))), f.done().bytes());
            }
            case "downloadPart": {
                Version v = version(u, i(p, "version_id"), false);
                int pos = i(p, "position");
                byte[] b = v.parts.get(pos);
                if (b == null || (i(p, "file_id") != 0 && i(p, "file_id") != v.file.id)) throw new Fail("300", "Parte non disponibile");
                JsonObject o = obj("file_id", v.file.id);
                o.addProperty("version_id", v.id);
                o.addProperty("position", pos);
                o.addProperty("size", b.length);
                return new Bin(ok(o), b);
            }
            case "initiateMultipartUpload": {
                Loc l = at(u, i(p, "device_id"), str(p, "filename"), true);
                if (l.path.endsWith("/")) throw new Fail("400", "Nome del file mancante");
                if (st.find(l.d, l.path, true) != null) throw new Fail("215", "Il file esiste già");
                Version v = newVersion(st.newFile(l.d, l.path), p);
                v.size = p.has("size") ? p.get("size").getAsLong() : 0;
                v.blocks = i(p, "block_number") > 0 ? i(p, "block_number") : (int) Math.max(1, (v.size + Store.PART_SIZE - 1) / Store.PART_SIZE);
                return uploaded(v);
            }
            case "uploadPart": {
                Version v = version(u, i(p, "version_id"), true);
                int pos = i(p, "position");
                if (pos < 1 || pos > v.blocks || data == null || data.length > Store.PART_SIZE) throw new Fail("300", "Parte non valida");
                if (v.parts.containsKey(pos)) throw new Fail("301", "Parte già presente");
                v.parts.put(pos, data);
                JsonObject o = obj("version_id", v.id);
                o.addProperty("position", pos);
                return o;
            }
            case "completeMultipartUpload": {
                Version v = version(u, i(p, "version_id"), true);
                if (!v.complete) {
                    for (int k = 1; k <= v.blocks; k++) if (!v.parts.containsKey(k)) throw new Fail("300", "Parte " + k + " mancante");
                    v.size = v.bytes().length;
                    v.complete = true;
                    v.upload = st.stamp();
                }
                JsonObject o = obj("file_id", v.file.id);
                o.addProperty("version_id", v.id);
                return o;
            }
            case "putFile": {
                Loc l = at(u, i(p, "device_id"), str(p, "filename"), true);
                if (l.path.endsWith("/")) throw new Fail("400", "Nome del file mancante");
                Node f = st.find(l.d, l.path, true);
                return uploaded(st.content(newVersion(f != null ? f : st.newFile(l.d, l.path), p), data == null ? new byte[0] : data));
            }
            case "getPendingShareCount": {
                int n = shares(u, "pending").size();
                JsonObject o = obj("count", n);
                o.addProperty("pages", pages(n));
                return o;
            }
            case "getPendingShareList":
                return shareList(shares(u, "pending"));
            case "getPendingSharePage":
                return shareList(page(shares(u, "pending"), i(p, "page")));
            case "getShareList":
                return shareList(shares(u, "accepted"));
            case "getShareInfo": {
                Share s = share(u, i(p, "share_id"), null);
                JsonObject o = share(s);
                JsonArray users = new JsonArray();
                for (Share t : st.shares)
                    if (t.dev == s.dev && t.folder.equals(s.folder) && !"rejected".equals(t.status)) users.add(t.to.name);
                o.add("users", users);
                return o;
            }
            case "acceptShare":
            case "rejectShare": {
                Share s = share(u, i(p, "share_id"), "pending");
                s.status = m.equals("acceptShare") ? "accepted" : "rejected";
                return share(s);
            }
            default:
                throw new Fail("400", "Metodo sconosciuto: " + m);
        }
    }

    // ---------------------------------------------------------------- accesso

    private Device own(User u, int id) {
        Device d = st.devices.get(id);
        if (d == null || d.owner != u) throw new Fail("404", "Dispositivo non trovato");
        return d;
    }

    /** Un percorso di un dispositivo dell'utente; nel dispositivo web, sotto una condivisione accettata, è del proprietario. */
    private Loc at(User u, int deviceId, String path, boolean write) {
        if (path == null) throw new Fail("400", "Percorso mancante");
        Loc l = new Loc();
        l.d = own(u, deviceId);
        l.shown = deviceId;
        l.path = Store.norm(path);
        if (l.d == u.web)
            for (Share s : st.shares)
                if (s.to == u && "accepted".equals(s.status) && l.path.startsWith(s.folder)) { l.d = s.dev; l.write = s.write; }
        if (write && !l.write) throw new Fail("403", "Cartella condivisa in sola lettura");
        return l;
    }

    /** Un elemento per id: dell'utente, o dentro una cartella condivisa con lui e accettata. */
    private Node node(User u, int id, boolean write) {
        Node n = st.nodes.get(id);
        if (n != null) {
            if (n.dev.owner == u) return n;
            for (Share s : st.shares)
                if (s.to == u && "accepted".equals(s.status) && s.dev == n.dev && n.path.startsWith(s.folder)) {
                    if (write && !s.write) throw new Fail("403", "Cartella condivisa in sola lettura");
                    return n;
                }
        }
        throw new Fail("404", "Elemento non trovato");
    }

    private Version version(User u, int id, boolean write) {
        Version v = st.versions.get(id);
        if (v == null) throw new Fail("404", "Versione non trovata");
        node(u, v.file.id, write);
        return v;
    }

    private Node file(Loc l) {
        Node f = l.path.endsWith("/") ? null : st.find(l.d, l.path, false);
        if (f == null || f.last() == null) throw new Fail("404", "File non trovato");
        return f;
    }

    // ---------------------------------------------------------------- operazioni

    private JsonObject listing(User u, JsonObject p) {
        Loc l = at(u, i(p, "device_id"), str(p, "path"), false);
        String path = Store.dir(l.path);
        if (st.find(l.d, path, true) == null) throw new Fail("404", "Cartella non trovata");
        JsonArray folders = new JsonArray(), files = new JsonArray();
        for (Node n : st.children(l.d, path)) {
            if (n.folder) folders.add(folder(n, false));
            else if (n.done() != null) files.add(file(n, n.done(), l.shown));
        }
        if (l.d == u.web)
            for (Share s : shares(u, "accepted")) {
                Node f = st.find(s.dev, s.folder, true);
                if (f != null && path.equals(Store.parent(s.folder))) folders.add(folder(f, true));
            }
        JsonObject o = obj("folders", folders);
        o.add("files", files);
        return o;
    }

    /** Rinomina o sposta (anche fra dispositivi) un file o una cartella, o lo copia. */
    private JsonObject move(User u, JsonObject p, String src, String dst, boolean copy, boolean isDir) {
        if (src == null || dst == null) throw new Fail("400", "Percorso mancante");
        Loc from = at(u, i(p, "device_id"), src, !copy);
        isDir |= from.path.endsWith("/");
        Node n = st.find(from.d, isDir ? Store.dir(from.path) : from.path, true);
        if (n == null || n.folder != isDir) throw new Fail("404", "Elemento non trovato");
        if (Store.parent(n.path) == null) throw new Fail("517", "La radice non si sposta");
        String target = Store.norm(dst);
        if (copy && target.endsWith("/")) target += Store.name(n.path);
        if (isDir) target = Store.dir(target);
        int destDevice = i(p, "dest_device_id") != 0 ? i(p, "dest_device_id") : i(p, "device_id");
        Loc to = at(u, destDevice, target, true);
        if (st.find(to.d, to.path, true) != null || (isDir && to.d == n.dev && to.path.startsWith(n.path)))
            throw new Fail("517", "Esiste già un elemento con questo nome");
        st.folder(to.d, Store.parent(to.path));
        int cut = n.path.length();
        for (Node c : isDir ? st.subtree(n.dev, n.path) : List.of(n)) {
            String np = to.path + c.path.substring(cut);
            if (!copy) {
                st.purge(to.d, np);
                c.dev = to.d;
                c.path = np;
            } else if (c.trash == null && c.folder) {
                st.folder(to.d, np);
            } else if (c.trash == null && c.done() != null) {
                Version v = c.done();
                Version w = st.addVersion(st.newFile(to.d, np), v.creation, v.modify, v.access);
                w.parts.putAll(v.parts);
                w.blocks = v.blocks;
                w.size = v.size;
                w.complete = true;
            }
        }
        JsonObject o = obj(isDir ? "path" : "filename", to.path);
        o.addProperty("device_id", to.shown);
        return o;
    }

    /** Nel cestino: la cartella con tutto il suo contenuto, con la stessa trash_date. */
    private JsonObject trash(Node n) {
        if (n.trash != null) throw new Fail("404", "Elemento già nel cestino");
        if (Store.parent(n.path) == null) throw new Fail("517", "La radice non si cancella");
        String t = st.stamp();
        for (Node c : n.folder ? st.subtree(n.dev, n.path) : List.of(n)) if (c.trash == null) c.trash = t;
        JsonObject o = obj(n.folder ? "folder_id" : "file_id", n.id);
        o.addProperty("trash_date", t);
        return o;
    }

    /** Fuori dal cestino, con le cartelle superiori; di una cartella torna ciò che era stato cestinato con lei. */
    private JsonObject undelete(Node n) {
        if (n.trash == null) throw new Fail("404", "L'elemento non è nel cestino");
        if (st.find(n.dev, n.path, true) != null) throw new Fail("517", "Esiste già un elemento con questo nome");
        String t = n.trash;
        for (Node c : n.folder ? st.subtree(n.dev, n.path) : List.of(n))
            if (t.equals(c.trash) && st.find(c.dev, c.path, true) == null) c.trash = null;
        st.folder(n.dev, Store.parent(n.path));
        JsonObject o = obj(n.folder ? "folder_id" : "file_id", n.id);
        o.addProperty(n.folder ? "path" : "filename", n.path);
        return o;
    }

    /** File (o immagini) dell'utente per nome, nel cestino o fuori; device_id 0 vale tutti i suoi dispositivi. */
    private List<Node> search(User u, JsonObject p, boolean images) {
        int dev = i(p, "device_id");
        String q = str(p, "search_string") == null ? "" : str(p, "search_string").toLowerCase();
        boolean in = b(p, "in_trash"), out = b(p, "not_in_trash");
        List<Node> l = new ArrayList<>();
        for (Node n : st.nodes.values()) {
            if (n.folder || n.done() == null || n.dev.owner != u || (dev != 0 && n.dev.id != dev)) continue;
            if (in != out && (n.trash != null) != in) continue;
            if (!Store.name(n.path).toLowerCase().contains(q) || (images && !Store.isImage(n.path))) continue;
            l.add(n);
        }
        // le immagini nell'ordine in cui l'app le mostra (nome senza segni), gli altri per percorso
        l.sort(Comparator.comparing((Node n) -> images ? Store.name(n.path).replaceAll("[^a-zA-Z0-9]", "") : n.path));
        return l;
    }

    private JsonObject putLink(User u, JsonObject p) {
        List<String> paths = new ArrayList<>();
        for (String k : new String[]{"files", "folders"})
            if (p.has(k) && p.get(k).isJsonArray())
                for (JsonElement e : p.getAsJsonArray(k)) {
                    Loc l = at(u, i(p, "device_id"), e.getAsString(), false);
                    String path = k.equals("folders") ? Store.dir(l.path) : l.path;
                    if (st.find(l.d, path, true) == null) throw new Fail("404", "Elemento non trovato: " + path);
                    paths.add(path);
                }
        if (paths.isEmpty()) throw new Fail("400", "Nessun elemento da condividere");
        Store.Link k = new Store.Link();
        k.id = st.nextLink++;
        k.user = u;
        k.paths = paths;
        k.protect = b(p, "protected");
        k.expiration = str(p, "expiration_date");
        k.created = st.stamp();
        st.links.add(k);
        return obj("link_id", k.id);
    }

    private Version newVersion(Node f, JsonObject p) {
        String now = st.stamp();
        String c = str(p, "creation_date") != null ? str(p, "creation_date") : now;
        String m = str(p, "modify_date") != null ? str(p, "modify_date") : c;
        return st.addVersion(f, c, m, str(p, "last_access_date") != null ? str(p, "last_access_date") : m);
    }

    private static JsonObject uploaded(Version v) {
        JsonObject o = obj("file_id", v.file.id);
        o.addProperty("version_id", v.id);
        o.addProperty("version_already_exists", false);
        return o;
    }

    private List<Share> shares(User u, String status) {
        List<Share> l = new ArrayList<>();
        for (Share s : st.shares) if (s.to == u && s.status.equals(status)) l.add(s);
        return l;
    }

    /** Una condivisione per l'utente che la riceve (o, senza stato richiesto, anche per il proprietario). */
    private Share share(User u, int id, String status) {
        for (Share s : st.shares)
            if (s.id == id && (s.to == u || (status == null && s.owner == u)) && (status == null || status.equals(s.status))) return s;
        throw new Fail("404", "Condivisione non trovata");
    }

    // ---------------------------------------------------------------- forma delle risposte

    private static JsonObject device(Device d) {
        JsonObject o = obj("id", d.id);
        o.addProperty("name", d.name);
        o.addProperty("description", d.description);
        o.addProperty("creation_date", d.created);
        return o;
    }

    private static JsonObject folder(Node n, boolean inShare) {
        JsonObject o = obj("folder_id", n.id);
        o.addProperty("path", n.path);
        o.addProperty("upload_date", n.upload);
        if (n.trash != null) o.addProperty("trash_date", n.trash);
        o.addProperty("in_share", inShare);
        return o;
    }

    private static JsonObject file(Node f, Version v, int device) {
        JsonObject o = obj("device_id", device);
        o.addProperty("file_id", f.id);
        o.addProperty("version_id", v.id);
        o.addProperty("version_number", v.number);
        o.addProperty("filename", f.path);
        o.addProperty("size", v.size);
        o.addProperty("creation_date", v.creation);
        o.addProperty("modify_date", v.modify);
        o.addProperty("last_access_date", v.access);
        o.addProperty("upload_date", v.upload);
        if (f.trash != null) o.addProperty("trash_date", f.trash);
        o.addProperty("block_number", v.blocks);
        o.addProperty("complete", v.complete);
        return o;
    }

    private static JsonObject share(Share s) {
        JsonObject o = obj("share_id", s.id);
        o.addProperty("folder", s.folder);
        o.addProperty("owner_username", s.owner.name);
        o.addProperty("write", s.write);
        o.addProperty("status", s.status);
        o.addProperty("creation_date", s.created);
        return o;
    }

    private static JsonObject shareList(List<Share> l) {
        JsonArray a = new JsonArray();
        for (Share s : l) a.add(share(s));
        JsonObject o = obj("shares", a);
        o.addProperty("count", l.size());
        return o;
    }

    // ---------------------------------------------------------------- aiuti

    private static JsonObject obj(String k, Object v) {
        JsonObject o = new JsonObject();
        if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else o.addProperty(k, (String) v);
        return o;
    }

    private static int pages(int n) { return (n + Store.PAGE - 1) / Store.PAGE; }

    /** La pagina n (da 1) di PAGE elementi. */
    private static <T> List<T> page(List<T> l, int n) {
        int from = Math.min(l.size(), (Math.max(1, n) - 1) * Store.PAGE);
        return l.subList(from, Math.min(l.size(), from + Store.PAGE));
    }

    private static int i(JsonObject p, String k) { return p.has(k) && !p.get(k).isJsonNull() ? p.get(k).getAsInt() : 0; }

    private static boolean b(JsonObject p, String k) { return p.has(k) && !p.get(k).isJsonNull() && p.get(k).getAsBoolean(); }

    private static String str(JsonObject p, String k) { return p.has(k) && !p.get(k).isJsonNull() ? p.get(k).getAsString() : null; }
}
