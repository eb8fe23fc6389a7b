/*
 * The personal cloud documents of the MOS stand-in (MosServer.startDocuments), the EMP document
 * service that com.welmerex.mobiark.mcm.MobileArkMCMAgent calls over HTTPS: POST /client with a
 * "cmd" header (GETPERSONDOCUMENTLIST, GETDOCDOWNLOADURLORPREVIEWURLTOTHIRD) and a JSON body,
 * the user named by the Cookie (loginid, password, ecid, or token); POST /clientupload with the
 * file in headers (fileid = MD5, length, index, base64 fileName, type checkindex or upload, base64
 * JSON param naming user and folder) and the bytes from index on; GET of the download and preview
 * addresses it hands out. Replies are JSON with "resultcode" ("0" done; upload "1" go on from
 * "index", "2" the file is there already, "-2" MD5 differs; "-1" refused) and "resultmessage".
 */
package com.welmerex.mos.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welmerex.mos.server.MosServer.Member;
import com.welmerex.server.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

class MosDocs {

    static class Doc {
        String id;
        String name;
        String folderId;
        String md5;
        byte[] bytes;
        String created;
        Member owner;
    }

    private final MosServer server;
    private final Map<String, Doc> docs = new LinkedHashMap<>();
    private final Map<String, ByteArrayOutputStream> partial = new HashMap<>();
    private final Map<String, String> keys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer https;

    MosDocs(MosServer server) {
        this.server = server;
    }

    int start(SSLContext ssl) throws IOException {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/client", ex -> answer(ex, () -> client(ex)));
        https.createContext("/clientupload", ex -> answer(ex, () -> upload(ex)));
        https.createContext("/clientdownload", ex -> file(ex));
        https.start();
        return https.getAddress().getPort();
    }

    void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    interface Call {
        Map<String, Object> run() throws Exception;
    }

    private void answer(HttpExchange ex, Call call) throws IOException {
        Map<String, Object> reply;
        try {
            synchronized (server) {
                reply = call.run();
            }
        } catch (Exception e) {
            reply = result("-1", e.getMessage());
        }
        byte[] body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        ex.close();
    }

    private static Map<String, Object> result(String code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("resultcode", code);
        r.put("resultmessage", message);
        return r;
    }

    /** The user of a token, or of loginid, password and ecid. */
    private Member user(String loginid, String password, String ecid, String token) throws Exception {
        Member m = loginid == null || ecid == null ? null : server.memberOrNull(loginid + "@" + ecid);
        if (token != null && !token.isEmpty()) {
            for (Member x : server.members()) {
                if (token.equals(x.token)) {
                    return x;
                }
            }
            throw new Exception("token refused");
        }
        if (m == null || m.password == null || !m.password.equals(password)) {
            throw new Exception("login refused");
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> client(HttpExchange ex) throws Exception {
        Map<String, String> cookie = new HashMap<>();
        String raw = ex.getRequestHeaders().getFirst("Cookie");
        for (String part : (raw == null ? "" : raw).split(";")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2) {
                cookie.put(kv[0].trim(), kv[1].trim());
            }
        }
        Member me = user(cookie.get("loginid"), cookie.get("password"), cookie.get("ecid"), cookie.get("token"));
        Map<String, Object> body = new Gson().fromJson(new String(BackendServer.readAll(ex.getRequestBody()),
                StandardCharsets.UTF_8), Map.class);
        String cmd = ex.getRequestHeaders().getFirst("cmd");
        if ("GETPERSONDOCUMENTLIST".equals(cmd)) {
            String folder = String.valueOf(body.get("folderid"));
            List<Doc> list = new ArrayList<>();
            for (Doc d : docs.values()) {
                if (d.owner == me && d.folderId.equals(folder)) {
                    list.add(d);
                }
            }
            Object order = body.get("order");
            if ("2".equals(order)) {
                list.sort(Comparator.comparing((Doc d) -> d.name));
            } else if ("0".equals(order)) {
                list.sort(Comparator.comparing((Doc d) -> d.bytes.length));
            } else if ("1".equals(order)) {
                list.sort(Comparator.comparing((Doc d) -> d.created));
            }
            List<Object> documents = new ArrayList<>();
            for (Doc d : list) {
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("documentid", d.id);
                j.put("documentname", d.name);
                j.put("documentdesc", "");
                j.put("type", "2");
                j.put("folderid", d.folderId);
                j.put("downloadflag", "1");
                j.put("preview", "1");
                j.put("createtime", d.created);
                j.put("size", String.valueOf(d.bytes.length));
                j.put("documentcreater", d.owner.name);
                documents.add(j);
            }
            Map<String, Object> r = result("0", "");
            r.put("folderlist", new ArrayList<>());
            r.put("documentlist", documents);
            return r;
        }
        if ("GETDOCDOWNLOADURLORPREVIEWURLTOTHIRD".equals(cmd)) {
            Doc d = docs.get(String.valueOf(body.get("documentid")));
            if (d == null || d.owner != me) {
                return result("-1", "no such document");
            }
            String key = Long.toHexString(random.nextLong());
            keys.put(key, d.id);
            String url = "https://" + https.getAddress().getAddress().getHostAddress() + ":"
                    + https.getAddress().getPort() + "/clientdownload?key=" + key;
            Map<String, Object> r = result("0", "");
            if ("1".equals(body.get("operatortype"))) {
                r.put("documenturl", url);
            } else {
                List<Object> pages = new ArrayList<>();
                pages.add(url + "&preview=1");
                r.put("previewurl", pages);
            }
            return r;
        }
        return result("-1", "unknown cmd " + cmd);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> upload(HttpExchange ex) throws Exception {
        String param = new String(Base64.getMimeDecoder().decode(ex.getRequestHeaders().getFirst("param")),
                StandardCharsets.UTF_8);
        Map<String, Object> p = (Map<String, Object>) new Gson().fromJson(param, Map.class).get("param");
        Member me = user((String) p.get("loginid"), (String) p.get("password"), (String) p.get("ecid"),
                (String) p.get("token"));
        String md5 = ex.getRequestHeaders().getFirst("fileid");
        long length = Long.parseLong(ex.getRequestHeaders().getFirst("length"));
        String name = new String(Base64.getMimeDecoder().decode(ex.getRequestHeaders().getFirst("fileName")),
                StandardCharsets.UTF_8);
        String folder = p.get("folderid") == null ? "-1" : String.valueOf(p.get("folderid"));
        for (Doc d : docs.values()) {
            if (d.owner == me && d.folderId.equals(folder) && d.md5.equals(md5) && d.name.equals(name)) {
                return result("2", "the file is there already");
            }
        }
        String key = me.username + "/" + folder + "/" + md5;
        ByteArrayOutputStream got = partial.get(key);
        if (got == null) {
            got = new ByteArrayOutputStream();
            partial.put(key, got);
        }
        if ("upload".equals(ex.getRequestHeaders().getFirst("type"))) {
            if (Long.parseLong(ex.getRequestHeaders().getFirst("index")) != got.size()) {
                return result("-1", "upload from " + got.size());
            }
            got.write(BackendServer.readAll(ex.getRequestBody()));
            if (got.size() >= length) {
                partial.remove(key);
                byte[] bytes = got.toByteArray();
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                    hex.append(String.format("%02x", b));
                }
                if (!hex.toString().equals(md5)) {
                    return result("-2", "MD5 differs");
                }
                Doc d = new Doc();
                d.id = server.newId("doc");
                d.name = name;
                d.folderId = folder;
                d.md5 = md5;
                d.bytes = bytes;
                d.created = String.format("%tF %<tT", server.tick());
                d.owner = me;
                docs.put(d.id, d);
                Map<String, Object> r = result("0", "");
                r.put("index", String.valueOf(length));
                return r;
            }
        }
        Map<String, Object> r = result("1", "");
        r.put("index", String.valueOf(got.size()));
        return r;
    }

    private void file(HttpExchange ex) throws IOException {
        byte[] bytes = null;
        String query = ex.getRequestURI().getQuery();
        synchronized (server) {
            for (String part : (query == null ? "" : query).split("&")) {
                if (part.startsWith("key=") && keys.containsKey(part.substring(4))) {
                    bytes = docs.get(keys.get(part.substring(4))).bytes;
                }
            }
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }
}
