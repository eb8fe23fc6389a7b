/*
 * Stand-in for the cloud document service of the app's back end, which cannot be had: the calls
 * that the app's document screens (EnterpriseDocActivity and the preview) send through
 * com.welmerex.mobileark.net.HttpHandler. HTTPS on 127.0.0.1 (the app always calls https, without
 * checking the certificate; the key is the back end stand-in's, BackendServer.sslContext):
 *   POST /client, the call named by the "cmd" header, a JSON body:
 *     GETFOLDERLIST (type)       the folder tree of a kind: "1" enterprise, "2" the caller's own
 *                                (personal), "3" shared; folderrootid, folderrootname, folderlist
 *     DOCUMENTSEARCH (folderid, keyword, type)  the documents of a folder ("-1" any folder of the
 *                                kind, type "-1" any kind) whose name holds the keyword; documentlist
 *     GETDOCDOWNLOADURLORPREVIEWURL (documentid, operatortype "1" download / "2" preview, type)
 *                                documenturl (a /clientdownload address) or previewurl (one
 *                                /filepreview address a page); refused for a document not to be
 *                                previewed or downloaded
 *   GET /clientdownload?doc/<id>  the document's bytes
 *   GET /filepreview?<id>&page=n  page n of the document as HTML (its text, split in pages)
 *   POST /clientupload           a file for a folder, in headers (fileid its MD5, length, index the
 *                                byte to go on from counted from 1, base64 fileName, type checkindex
 *                                or upload, base64 JSON param with folderid and foldertype) and the
 *                                bytes from index on: "1" go on from "index", "0" done (the
 *                                document is added), "-2" MD5 differs, "-3" no such folder
 * A call needs the session of the back end's log in, the "sessionid" cookie or the body's
 * "mpsession": a session of a back end running on this machine (BackendServer.loginOf), or one of
 * openSession(loginName). Folders and documents are added by the test (addFolder, addDocument) and
 * kept in memory. The back end running on this machine serves these calls at its own address
 * through the DocServer started last (serve), so the app's server settings point at the back end;
 * or at this server alone: ServerSet.saveOaSetInfo with ip getAddress() and port getPort().
 */
package com.welmerex.mcm.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welmerex.server.BackendServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocServer {

    public static final String HOST = "127.0.0.1";
    /** Characters of a document's text on one preview page. */
    static final int PAGE_CHARS = 200;
    /** The document servers running on this machine, newest last. */
    private static final List<DocServer> RUNNING = new CopyOnWriteArrayList<>();

    static final class Folder {
        final String id, parentId, name, type, owner, created;

        Folder(String id, String parentId, String name, String type, String owner) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.type = type;
            this.owner = owner;
            this.created = now();
        }
    }

    static final class Doc {
        final String id, name, ext, creator, created;
        final Folder folder;
        final byte[] bytes;
        final boolean preview, download;

        Doc(String name, String ext, Folder folder, byte[] bytes, boolean preview, boolean download) {
            this.id = UUID.randomUUID().toString().replace("-", "");
            this.name = name;
            this.ext = ext;
            this.folder = folder;
            this.bytes = bytes;
            this.preview = preview;
            this.download = download;
            this.creator = folder.owner == null ? "admin" : folder.owner;
            this.created = now();
        }
    }

    private final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
    private final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
    /** The bytes of unfinished uploads so far, by user, folder and MD5. */
    private final Map<String, ByteArrayOutputStream> partial = new LinkedHashMap<String, ByteArrayOutputStream>();
    private HttpsServer server;

    /** A log in of loginName: the session id its calls carry. */
    public synchronized String openSession(String loginName) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, loginName);
        return id;
    }

    /**
     * Adds a folder of a kind under parentId (null: at the root of the kind); personal folders
     * (type "2") belong to owner. Returns its id.
     */
    public synchronized String addFolder(String type, String parentId, String name, String owner) {
        String id = "f" + (folders.size() + 1);
        folders.put(id, new Folder(id, parentId == null ? rootId(type, owner) : parentId, name, type, owner));
        return id;
    }

    /** Adds a document (name, extension, text) to a folder. Returns its id. */
    public synchronized String addDocument(String folderId, String name, String ext, String text, boolean preview,
            boolean download) {
        Doc d = new Doc(name, ext, folders.get(folderId), text.getBytes(StandardCharsets.UTF_8), preview, download);
        docs.put(d.id, d);
        return d.id;
    }

    public synchronized void start() throws IOException {
        server = HttpsServer.create(new InetSocketAddress(HOST, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(BackendServer.sslContext()));
        server.createContext("/", this::serve);
        server.start();
        RUNNING.add(this);
    }

    /** The document server started last of those running on this machine, or null. */
    public static DocServer running() {
        return RUNNING.isEmpty() ? null : RUNNING.get(RUNNING.size() - 1);
    }

    /** Serves a call to /client, /clientdownload, /clientupload or /filepreview, here or at the back end's address. */
    public void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("/client".equals(path)) {
            try {
                send(ex, "application/json;charset=UTF-8", client(ex).toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                send(ex, 400, "bad request: " + e.getMessage());
            }
        } else if ("/clientdownload".equals(path)) {
            Doc d = docOf(ex.getRequestURI().getRawQuery(), "doc/");
            if (d == null || !d.download) {
                send(ex, 404, "no such document");
            } else {
                send(ex, "application/octet-stream", d.bytes);
            }
        } else if ("/clientupload".equals(path)) {
            try {
                send(ex, "application/json;charset=UTF-8", upload(ex).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                send(ex, 400, "bad request: " + e.getMessage());
            }
        } else if ("/filepreview".equals(path)) {
            String q = ex.getRequestURI().getRawQuery();
            Doc d = docOf(q == null ? null : q.split("&")[0], "");
            int page = q != null && q.contains("&page=") ? Integer.parseInt(q.substring(q.indexOf("&page=") + 6)) : 1;
            String text = d == null ? "" : new String(d.bytes, StandardCharsets.UTF_8);
            int from = (page - 1) * PAGE_CHARS;
            if (d == null || !d.preview || page < 1 || from >= Math.max(1, text.length())) {
                send(ex, 404, "no such page");
            } else {
                String html = "<html><body><pre>" + text.substring(from, Math.min(text.length(), from + PAGE_CHARS))
                        .replace("&", "&amp;").replace("<", "&lt;") + "</pre></body></html>";
                send(ex, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(ex, 404, "not found");
        }
    }

    public synchronized void stop() {
        RUNNING.remove(this);
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getAddress() {
        return HOST;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // ------------------------------------------------------------------ calls

    private JSONObject client(HttpExchange ex) throws IOException, JSONException {
        String text = new String(BackendServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject b = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        String cmd = ex.getRequestHeaders().getFirst("cmd");
        synchronized (this) {
            String user = userOf(ex.getRequestHeaders().getFirst("Cookie"), b.optString("mpsession"));
            if (user == null) {
                return result("-100", "session timeout");
            }
            String type = b.optString("type", "1");
            if ("GETFOLDERLIST".equals(cmd)) {
                JSONArray list = new JSONArray();
                for (Folder f : folders.values()) {
                    if (visible(f, type, user)) {
                        list.put(new JSONObject().put("folderid", f.id).put("folderparentid", f.parentId)
                                .put("foldername", f.name).put("createtime", f.created).put("foldertype", f.type));
                    }
                }
                return result("0", "").put("folderrootid", rootId(type, user)).put("folderrootname", rootName(type))
                        .put("folderlist", list);
            } else if ("DOCUMENTSEARCH".equals(cmd)) {
                String folderId = b.optString("folderid", "-1");
                String keyword = b.optString("keyword").toLowerCase(Locale.ROOT);
                JSONArray list = new JSONArray();
                for (Doc d : docs.values()) {
                    if (visible(d.folder, type, user) && ("-1".equals(folderId) || d.folder.id.equals(folderId))
                            && d.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                        list.put(json(d));
                    }
                }
                return result("0", "").put("documentlist", list);
            } else if ("GETDOCDOWNLOADURLORPREVIEWURL".equals(cmd)) {
                Doc d = docs.get(b.optString("documentid"));
                if (d == null || !visible(d.folder, type, user)) {
                    return result("1", "no such document");
                }
                if ("2".equals(b.optString("operatortype"))) {
                    if (!d.preview) {
                        return result("1", "the document may not be previewed");
                    }
                    JSONArray pages = new JSONArray();
                    int n = Math.max(1, (d.bytes.length == 0 ? 0 : new String(d.bytes, StandardCharsets.UTF_8).length()
                            + PAGE_CHARS - 1) / PAGE_CHARS);
                    for (int p = 1; p <= n; p++) {
                        pages.put(base(ex) + "/filepreview?" + d.id + "&page=" + p);
                    }
                    return result("0", "").put("previewurl", pages);
                }
                if (!d.download) {
                    return result("1", "the document may not be downloaded");
                }
                return result("0", "").put("documenturl", base(ex) + "/clientdownload?doc/" + d.id);
            }
            return result("1", "unknown cmd " + cmd);
        }
    }

    private JSONObject upload(HttpExchange ex) throws Exception {
        com.sun.net.httpserver.Headers h = ex.getRequestHeaders();
        byte[] body = BackendServer.readAll(ex.getRequestBody());
        JSONObject p = new JSONObject(new String(Base64.getMimeDecoder().decode(h.getFirst("param")),
                StandardCharsets.UTF_8)).optJSONObject("param");
        String name = new String(Base64.getMimeDecoder().decode(h.getFirst("fileName")), StandardCharsets.UTF_8);
        String md5 = h.getFirst("fileid");
        long length = Long.parseLong(h.getFirst("length"));
        synchronized (this) {
            String user = userOf(h.getFirst("Cookie"), null);
            if (user == null) {
                return result("-100", "session timeout");
            }
            String type = p.optString("foldertype"), id = p.optString("folderid");
            Folder folder = id.equals(rootId(type, user)) ? new Folder(id, null, rootName(type), type,
                    "2".equals(type) ? user : null) : folders.get(id);
            if (folder == null || !visible(folder, type, user)) {
                return result("-3", "no such folder");
            }
            String key = user + "/" + id + "/" + md5;
            ByteArrayOutputStream got = partial.computeIfAbsent(key, k -> new ByteArrayOutputStream());
            if ("upload".equals(h.getFirst("type")) && Long.parseLong(h.getFirst("index")) == got.size() + 1) {
                got.write(body);
                if (got.size() >= length) {
                    partial.remove(key);
                    StringBuilder hex = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("MD5").digest(got.toByteArray())) {
                        hex.append(String.format("%02x", b));
                    }
                    if (!hex.toString().equals(md5)) {
                        return result("-2", "MD5 differs");
                    }
                    int dot = name.lastIndexOf('.');
                    Doc d = new Doc(dot > 0 ? name.substring(0, dot) : name, dot > 0 ? name.substring(dot + 1) : "",
                            folder, got.toByteArray(), true, true);
                    docs.put(d.id, d);
                    return result("0", "").put("index", String.valueOf(length + 1));
                }
            }
            return result("1", "").put("index", String.valueOf(got.size() + 1));
        }
    }

    private JSONObject json(Doc d) throws JSONException {
        StringBuilder path = new StringBuilder(d.folder.name);
        for (Folder f = folders.get(d.folder.parentId); f != null; f = folders.get(f.parentId)) {
            path.insert(0, f.name + "/");
        }
        return new JSONObject().put("documentid", d.id).put("documentname", d.name).put("documentdesc", "")
                .put("type", d.ext).put("size", String.valueOf(d.bytes.length)).put("createtime", d.created)
                .put("folderid", d.folder.id).put("foldername", d.folder.name)
                .put("fullpathfoldername", path.toString()).put("documenturl", "")
                .put("preview", d.preview ? "1" : "0").put("downloadflag", d.download ? "1" : "0")
                .put("documentrole", "1").put("documentcreater", d.creator).put("isshare", "3".equals(d.folder.type) ? "1" : "0");
    }

    /** Folders of a kind ("-1" any kind); personal ones only of their owner. */
    private static boolean visible(Folder f, String type, String user) {
        return ("-1".equals(type) || f.type.equals(type)) && (!"2".equals(f.type) || user.equals(f.owner));
    }

    private static String rootId(String type, String user) {
        return "2".equals(type) ? "root2-" + user : "root" + type;
    }

    private static String rootName(String type) {
        return "2".equals(type) ? "My documents" : "3".equals(type) ? "Shared" : "Enterprise documents";
    }

    private Doc docOf(String query, String prefix) {
        synchronized (this) {
            return query == null || !query.startsWith(prefix) ? null : docs.get(query.substring(prefix.length()));
        }
    }

    private String userOf(String cookie, String bodySession) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && "sessionid".equals(kv[0]) && userOf(kv[1]) != null) {
                    return userOf(kv[1]);
                }
            }
        }
        return userOf(bodySession);
    }

    /** The user of one of this server's sessions or of a back end's running on this machine. */
    private String userOf(String session) {
        String user = sessions.get(session);
        return user != null ? user : BackendServer.loginOf(session);
    }

    private String base(HttpExchange ex) {
        return "https://" + HOST + ":" + ex.getLocalAddress().getPort();
    }

    private static JSONObject result(String code, String message) throws JSONException {
        return new JSONObject().put("resultcode", code).put("resultmessage", message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static void send(HttpExchange ex, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
