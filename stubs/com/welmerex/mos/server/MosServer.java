/*
 * Stand-in for the MOS back end (the "mapps" contact, IM and VoIP API) that the app's
 * com.welmerex.mos.connect.DefaultFhClient talks to; the real server cannot be had. It serves, on
 * 127.0.0.1 and a free port, the form POSTs of the app's request classes, read by their "method":
 * contact login, system parameters, network and update checks, the online organisation tree, the
 * card fields, member view, search and IM members, own info update, member photos and the
 * organisation logo, friends and
 * friend types, custom groups, frequent contacts, do-not-disturb and PC offline (all under
 * /mos/api, photos under /mos/files) and the VoIP call signalling (/imsg/api), which reaches the
 * members it concerns as messages of the IM server running on this machine (ImServer.sendFrom). The work circles
 * are served by MosCircles under /quanzi. State is kept in memory and every reply is the JSON the
 * app's response classes read ("code" "1" is success), with non-ASCII text as \\u escapes.
 *
 * Calls are authorised the way the gateway does it: DefaultFhClient signs nothing itself (its
 * appKey, appSecret and signMethod go unused, every caller passes null), it adds the gateway
 * session "mpsession" that the EMP login gave (GlobalSet.SESSIONID): a session of a back end
 * running on this machine (BackendServer.loginOf; the member is the one of that login name), or one
 * of openSession, which also stands for that login and is what the contact login answers as
 * "sessionid". A call needs a known session, or for the IM API an "appKey" with its sign (the VoIP and
 * checkIsCalled requests send appKey "mos" with Constants.SIGN_VALUE); a sign that is sent must
 * match its appKey. Refused calls get code "0" and a message. Login and the network check need
 * no session; login checks the password (KAesUtil with its default key) or a token.
 *
 * The contact login answers the member's IM account with the secret that the IM server running on
 * this machine holds for it (ImServer.secretOf). The address also serves /api, /filedl and /imgd
 * through the gateway of the back end running on this machine, as "mossslurl" names both servers.
 *
 * The personal cloud documents (MosDocs) are served over HTTPS on a port of their own.
 *
 * The app is pointed at it by its settings: getBaseUrl() is the contact server address that
 * ContactFrameworkManager.init (GlobalSet.MOSSSL_URL) takes; getCirclesUrl() is GlobalSet.QUANZI_URL;
 * startDocuments answers the port of the document server that the mcm PersonInfo names.
 */
package com.welmerex.mos.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.im.server.ImServer;
import com.welmerex.mos.connect.Constants;
import com.welmerex.server.BackendServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

public class MosServer {

    /** The key KAesUtil encrypts the login password with. */
    static final String PASSWORD_KEY = "YOUR_AES_KEY_16B";
    /** Fields a member may change with updatemyinfo unless the system parameter says otherwise. */
    static final String SELF_UPDATE_FIELDS = "mobile,mail,title,telephonenumber,signature";

    /** A member of the organisation. Tests may set the public fields before the calls. */
    public static class Member {
        public final String id;
        public final String username;
        public String password;
        public String name;
        public String jianpin = "";
        public String deptId;
        public String imAccount;
        public String mobile = "";
        public String mail = "";
        public String title = "";
        public String telephonenumber = "";
        public String signature = "";
        public String sex = "0";
        String photo;
        byte[] photoBytes;
        String token;
        boolean resetPending;
        boolean pcOnline;
        final Map<String, Long> versionSeen = new HashMap<>();
        final Set<String> undisturbed = new LinkedHashSet<>();
        final List<String> frequent = new ArrayList<>();

        Member(String id, String username) {
            this.id = id;
            this.username = username;
        }

        String account() {
            int at = username.indexOf('@');
            return at < 0 ? username : username.substring(0, at);
        }
    }

    static class Dept {
        String id;
        String parentId;
        String name;
        boolean restricted;
    }

    static class FriendType {
        String id;
        String name;
        boolean deletable;
        int sequ;
        long ts;
    }

    static final int PENDING = 0, FRIENDS = 1, REJECTED = 2, DELETED = 3;

    static class Friendship {
        String id;
        Member req;
        Member acc;
        String reqType;
        String accType;
        String msg;
        int state = PENDING;
        long ts;
    }

    /** A field of the member cards: its label, the member value it shows (code) and its kind (attr). */
    static class Field {
        String name;
        String code;
        String attr;
        int group;

        Field(String name, String code, String attr, int group) {
            this.name = name;
            this.code = code;
            this.attr = attr;
            this.group = group;
        }
    }

    static class CustomGroup {
        String id;
        String name;
        String flag;
        int sequ;
        final List<Member> members = new ArrayList<>();
    }

    /** The codes of the call signalling (VoipPushManager). */
    static final String VOIP_CALL_IN = "100", VOIP_BUSY = "001", VOIP_REJECT = "002", VOIP_CANCEL = "003",
            VOIP_TIME_OUT = "004", VOIP_FINISH = "005";
    static final String CALLING = "calling", JOINED = "joined", REJECTED_CALL = "rejected", BUSY = "busy",
            TIMEOUT = "timeout", OUT = "out";

    static class Call {
        String id;
        Member caller;
        boolean callerIn = true;
        String type;
        String msg;
        String groupId;
        String groupName;
        boolean ended;
        final Map<Member, String> callees = new LinkedHashMap<>();
    }

    /** A refused or impossible call: the reply carries code and message. */
    static class Failure extends Exception {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Method {
        Object answer(Map<String, String> p, Map<String, Upload> files) throws Exception;
    }

    /** A file sent in a multipart form. */
    static class Upload {
        String fileName;
        byte[] bytes;
    }

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Dept> depts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> appSigns = new HashMap<>();
    private final Map<String, String> sysParams = new LinkedHashMap<>();
    private final Map<String, List<FriendType>> friendTypes = new HashMap<>();
    private final Map<String, Friendship> friendships = new LinkedHashMap<>();
    private final Map<String, List<CustomGroup>> customGroups = new HashMap<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    /** The fields of the member cards, in their order: mobile (attr 1), phone (2), mail (3), plain text (0). */
    private final List<Field> fields = new ArrayList<>(Arrays.asList(new Field("手机", "mobile", "1", 1),
            new Field("电话", "telephonenumber", "2", 1), new Field("邮箱", "mail", "3", 1),
            new Field("职务", "title", "0", 2), new Field("签名", "signature", "0", 2)));
    private final Map<String, Map<String, String>> received = new HashMap<>();
    private final Map<String, Method> mosMethods = new HashMap<>();
    private final Map<String, Method> imMethods = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final MosCircles circles = new MosCircles(this);
    private final MosDocs documents = new MosDocs(this);
    private byte[] logo;
    private long dataVersion = 1;
    private long clock;
    private int nextId = 1000;
    private HttpServer server;

    public MosServer() {
        appSigns.put(Constants.APPKEY_MOS_VALUE, Constants.SIGN_VALUE);
        sysParams.put("contact.organizationname", "");
        sysParams.put("contact.memberselfupdatefields", SELF_UPDATE_FIELDS);
        mosMethods.put("mapps.userservice.login", this::login);
        mosMethods.put("mapps.client.networkcheck", (p, f) -> ok().put("result", "1").map);
        mosMethods.put("mapps.system.sysparam.get", this::sysParamGet);
        mosMethods.put(Constants.METHOD_ONLINE_GET, this::onlineGet);
        mosMethods.put(Constants.METHOD_ONLINEVIEW_GET, this::onlineView);
        mosMethods.put(Constants.METHOD_ONLINE_SEARCH, this::onlineSearch);
        mosMethods.put(Constants.METHOD_ONLINE_SEARCH_OLNYORG, this::onlineSearch);
        mosMethods.put(Constants.METHOD_ONLINE_IMMEMBER, this::onlineImMembers);
        mosMethods.put("mapps.contact.member.updatemyinfo", this::updateMyInfo);
        mosMethods.put("mapps.contact.friendtype.get", this::friendTypeGet);
        mosMethods.put("mapps.contact.friendtype.handle", this::friendTypeHandle);
        mosMethods.put("mapps.contact.myfriend.get", this::myFriendGet);
        mosMethods.put("mapps.contact.myfriend.addordel", this::friendAddOrDelete);
        mosMethods.put("mapps.contact.myfriend.accorreject", this::friendAcceptOrReject);
        mosMethods.put("mapps.contact.myfriend.changetype", this::friendChangeType);
        mosMethods.put("mapps.contact.customgroup.list", this::customGroupList);
        mosMethods.put("mapps.contact.customgroup.add", this::customGroupAdd);
        mosMethods.put("mapps.contact.customgroup.modify", this::customGroupModify);
        mosMethods.put("mapps.contact.customgroup.delete", this::customGroupDelete);
        mosMethods.put("mapps.contact.custommember.handle", (p, f) -> p.get("cgroupid") == null
                || p.get("cgroupid").trim().isEmpty() ? frequentHandle(p, f) : customMemberHandle(p, f));
        mosMethods.put(Constants.METHOD_CHECK_GET, this::updateCheck);
        mosMethods.put(Constants.METHOD_ONLINEVIEW_SEARCH, this::fieldList);
        mosMethods.put("mapps.contact.custommember.insideget", this::customMemberInside);
        mosMethods.put("mapps.im.member.getfrequentcontacts", this::frequentGet);
        mosMethods.put("mapps.im.member.addfrequentcontacts", this::frequentAdd);
        mosMethods.put("mapps.im.member.deletefrequentcontacts", this::frequentDelete);
        mosMethods.put("mapps.im.user.undisturb.get", this::undisturbGet);
        mosMethods.put("mapps.im.user.undisturb.set", this::undisturbSet);
        mosMethods.put(Constants.METHOD_IM_PCOFFLINE, this::pcOffline);
        // the organisation logo and the member photos are answered as files
        mosMethods.put("mapps.contact.organization.getlogo", (p, f) -> {
            if (logo == null) {
                throw new NotFound("no logo");
            }
            return logo;
        });
        mosMethods.put("mapps.contact.member.getphoto", (p, f) -> {
            Member m = p.containsKey("member_id") ? memberById(p.get("member_id")) : caller(p);
            if (m.photoBytes == null) {
                throw new NotFound("no photo");
            }
            return m.photoBytes;
        });
        imMethods.put(Constants.METHOD_VOIP_CALLINGADD, this::callAdd);
        imMethods.put(Constants.METHOD_VOIP_CALLINGJOIN, (p, f) -> calleeAnswer(p, JOINED));
        imMethods.put(Constants.METHOD_VOIP_CALLINGREJECT, (p, f) -> calleeAnswer(p, REJECTED_CALL));
        imMethods.put(Constants.METHOD_VOIP_CALLINGBUSY, (p, f) -> calleeAnswer(p, BUSY));
        imMethods.put(Constants.METHOD_VOIP_CALLINGCANCEL, (p, f) -> callerEnds(p, false));
        imMethods.put(Constants.METHOD_VOIP_CALLINGOVERTIME, (p, f) -> callerEnds(p, true));
        imMethods.put(Constants.METHOD_VOIP_CALLINGOUT, this::callOut);
        imMethods.put(Constants.METHOD_VOIP_CHECKISCALLED, this::checkIsCalled);
    }

    // ------------------------------------------------------------------ running

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api("/mos/api", mosMethods, false);
        api("/imsg/api", imMethods, true);
        api("/quanzi/api", circles.methods, false);
        files("/mos/files/", this::photoFile);
        files("/quanzi/files/", circles::file);
        for (String path : new String[] {"/api", "/filedl/", "/imgd/"}) {
            server.createContext(path, ex -> {
                BackendServer backend = BackendServer.running();
                if (backend == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    backend.getGateway().serve(ex);
                }
            });
        }
        server.start();
    }

    /**
     * Starts the personal cloud documents (HTTPS, with the key of ssl) and answers their port:
     * the app's mcm PersonInfo takes 127.0.0.1 and it as the document server.
     */
    public int startDocuments(SSLContext ssl) throws IOException {
        return documents.start(ssl);
    }

    public void stop() {
        documents.stop();
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The contact server address (GlobalSet.MOSSSL_URL). */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The work circle server address (GlobalSet.QUANZI_URL). */
    public String getCirclesUrl() {
        return getBaseUrl() + "/quanzi";
    }

    // ------------------------------------------------------------------ set-up by the tests

    public synchronized void addDept(String id, String parentId, String name, boolean restricted) {
        Dept d = new Dept();
        d.id = id;
        d.parentId = parentId;
        d.name = name;
        d.restricted = restricted;
        depts.put(id, d);
        dataVersion++;
    }

    /** A member who may log in as username (account@ecid); its IM account is "im" + its id. */
    public synchronized Member addMember(String username, String password, String name, String deptId) {
        Member m = new Member(String.valueOf(nextId++), username);
        m.password = password;
        m.name = name;
        m.deptId = deptId;
        m.imAccount = "im" + m.id;
        members.put(username.toLowerCase(), m);
        dataVersion++;
        return m;
    }

    /** A background picture offered to the work circles under theme (mapps.wg.bg.images). */
    public synchronized void addCircleBackground(String theme, String name, byte[] image) {
        circles.addBackground(theme, name, image);
    }

    /** The gateway session the EMP login gives username; DefaultFhClient sends it as mpsession. */
    public synchronized String openSession(String username) {
        String s = Long.toHexString(random.nextLong());
        sessions.put(s, member(username).username);
        return s;
    }

    /** The single sign-on token of username (GlobalSet.secrettoken); login accepts it for a password. */
    public synchronized String issueToken(String username) {
        Member m = member(username);
        m.token = Long.toHexString(random.nextLong());
        return m.token;
    }

    /** The photo of username changes (as the EMP back end does it); the data version moves on. */
    public synchronized void setPhoto(String username, byte[] jpeg) {
        Member m = member(username);
        m.photo = "/photo/" + m.id + "_" + (++dataVersion) + ".jpg";
        m.photoBytes = jpeg;
    }

    public synchronized void setLogo(byte[] image) {
        logo = image;
    }

    public synchronized void setSysParam(String key, String value) {
        sysParams.put(key, value);
    }

    /** The contact data of username were rebuilt: its next login must wipe the local copy. */
    public synchronized void resetContactData(String username) {
        member(username).resetPending = true;
        dataVersion++;
    }

    public synchronized void setPcOnline(String username, boolean online) {
        member(username).pcOnline = online;
    }

    public synchronized boolean isPcOnline(String username) {
        return member(username).pcOnline;
    }

    /** The parameters of the last call of method, as received. */
    public synchronized Map<String, String> received(String method) {
        return received.get(method);
    }

    /** The state of username in a call (calling, joined, rejected, busy, timeout, out), "ended" once over. */
    public synchronized String callState(String meetingId, String username) {
        Call c = calls.get(meetingId);
        if (c == null) {
            return null;
        }
        return c.ended ? "ended" : c.callees.get(member(username));
    }

    synchronized Member member(String username) {
        Member m = username == null ? null : members.get(username.toLowerCase());
        if (m == null) {
            throw new IllegalArgumentException("no member " + username);
        }
        return m;
    }

    Collection<Member> members() {
        return members.values();
    }

    Member memberOrNull(String username) {
        return username == null ? null : members.get(username.toLowerCase());
    }

    Member memberByAccount(String account) {
        for (Member m : members.values()) {
            if (m.account().equalsIgnoreCase(account) || m.username.equalsIgnoreCase(account)) {
                return m;
            }
        }
        return null;
    }

    long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    // ------------------------------------------------------------------ HTTP

    private void api(String path, final Map<String, Method> methods, final boolean imApi) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                int status = 200;
                Object reply;
                try {
                    if (!"POST".equals(ex.getRequestMethod())) {
                        throw new IOException("POST only");
                    }
                    Map<String, String> p = new HashMap<>();
                    Map<String, Upload> files = new HashMap<>();
                    readParams(ex, p, files);
                    reply = call(methods, imApi, p, files);
                } catch (NotFound e) {
                    status = 404;
                    reply = e.getMessage();
                } catch (Exception e) {
                    status = e instanceof IOException ? 400 : 500;
                    reply = String.valueOf(e);
                }
                if (reply instanceof byte[]) {
                    send(ex, status, "application/octet-stream", (byte[]) reply);
                } else {
                    send(ex, status, "application/json;charset=UTF-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    interface FileSource {
        byte[] get(String path);
    }

    private void files(final String prefix, final FileSource source) {
        server.createContext(prefix, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] bytes;
                synchronized (MosServer.this) {
                    bytes = source.get(ex.getRequestURI().getPath().substring(prefix.length() - 1));
                }
                if (bytes == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/octet-stream", bytes);
                }
            }
        });
    }

    private synchronized Object call(Map<String, Method> methods, boolean imApi, Map<String, String> p,
            Map<String, Upload> files) throws Exception {
        String name = p.get("method");
        received.put(name, new HashMap<>(p));
        Method method = methods.get(name);
        boolean wg = methods == circles.methods;
        try {
            if (method == null) {
                throw new Failure("0", "unknown method " + name);
            }
            authorise(p, imApi, name);
            Object answer = method.answer(p, files);
            return answer instanceof byte[] ? answer : Json.write(answer);
        } catch (Failure f) {
            return Json.write(new Reply().put("code", wg && "0".equals(f.code) ? MosCircles.ERROR : f.code)
                    .put("message", f.getMessage()).map);
        }
    }

    /** Who makes the call: the user of its session, or for a signed IM call its username. */
    private void authorise(Map<String, String> p, boolean imApi, String method) throws Failure {
        String appKey = p.get("appKey");
        String sign = p.get("sign");
        if (sign != null && !sign.equals(appSigns.get(appKey))) {
            throw new Failure("0", "signature refused");
        }
        if ("mapps.userservice.login".equals(method) || "mapps.client.networkcheck".equals(method)) {
            return;
        }
        String session = p.get("mpsession");
        if (session != null) {
            String user = sessions.get(session);
            if (user == null) {
                // a session of the back end's log in: the member of that login name
                Member m = memberByAccount(BackendServer.loginOf(session));
                user = m == null ? null : m.username;
            }
            if (user == null) {
                throw new Failure("0", "session refused");
            }
            p.put("_user", user);
        } else if (imApi && sign != null && memberOrNull(p.get("username")) != null) {
            p.put("_user", memberOrNull(p.get("username")).username);
        } else {
            throw new Failure("0", "no session");
        }
    }

    Member caller(Map<String, String> p) {
        return members.get(p.get("_user").toLowerCase());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
        }
        ex.close();
    }

    /** Form fields of the body (url-encoded or multipart) and of the query string. */
    static void readParams(HttpExchange ex, Map<String, String> p, Map<String, Upload> files) throws IOException {
        parseQuery(ex.getRequestURI().getRawQuery(), p);
        byte[] body = BackendServer.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).trim();
            parseMultipart(body, boundary, p, files);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), p);
        }
    }

    static void parseQuery(String raw, Map<String, String> p) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, Upload> files) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, mark, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // the CRLF before the next boundary
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                Upload u = new Upload();
                u.fileName = fileName;
                u.bytes = content;
                files.put(name, u);
            } else if (name != null) {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(";" + key + "=\"");
        if (i < 0) {
            i = head.indexOf("; " + key + "=\"");
            if (i < 0) {
                return null;
            }
            i++;
        }
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A file the reply should have been: answered 404. */
    static class NotFound extends Exception {
        NotFound(String message) {
            super(message);
        }
    }

    /** A JSON object being built. */
    static class Reply {
        final Map<String, Object> map = new LinkedHashMap<>();

        Reply put(String key, Object value) {
            map.put(key, value);
            return this;
        }
    }

    static Reply ok() {
        return new Reply().put("code", "1");
    }

    static String need(Map<String, String> p, String key) throws Failure {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Failure("0", key + " is missing");
        }
        return v;
    }

    static List<String> split(String s) {
        List<String> list = new ArrayList<>();
        if (s != null) {
            for (String part : s.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ login and system

    private Object login(Map<String, String> p, Map<String, Upload> f) throws Exception {
        Member m = memberOrNull(need(p, "username"));
        if (m == null) {
            throw new Failure("0", "unknown user " + p.get("username"));
        }
        String password = p.get("password");
        String token = p.get("token");
        boolean ok = password != null ? m.password != null && m.password.equals(decrypt(password))
                : token != null && token.equals(m.token);
        if (!ok) {
            throw new Failure("0", "wrong password");
        }
        String device = p.containsKey("device") ? p.get("device") : "";
        String code = "1";
        if (m.resetPending) {
            code = "3";
            m.resetPending = false;
        } else if (Long.valueOf(dataVersion).equals(m.versionSeen.get(device))) {
            code = "4";
        }
        m.versionSeen.put(device, dataVersion);
        Dept d = depts.get(m.deptId);
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, String> e : sysParams.entrySet()) {
            params.add(new Reply().put("key", e.getKey()).put("value", e.getValue()).map);
        }
        String imSecret = ImServer.secretOf(m.imAccount);
        Reply r = new Reply().put("code", code).put("sessionid", openSession(m.username)).put("memberid", m.id)
                .put("userid", m.account()).put("displayname", m.name).put("imaccount", m.imAccount)
                .put("impassword", imSecret == null ? "" : imSecret).put("groupid", m.deptId).put("groupname", d == null ? "" : d.name)
                .put("groupfullid", fullId(m.deptId)).put("contactpolicy", "4").put("friendpolicy", "3")
                .put("frameworkpolicy", "1").put("contactlevel", "1").put("im_isusable", "1")
                .put("requestflag", String.valueOf(dataVersion)).put("sysparams", params);
        return r.map;
    }

    static String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASSWORD_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Object sysParamGet(Map<String, String> p, Map<String, Upload> f) throws Failure {
        List<Object> list = new ArrayList<>();
        for (String key : split(need(p, "params"))) {
            if (sysParams.containsKey(key)) {
                Map<String, Object> kv = new LinkedHashMap<>();
                kv.put("key", key);
                kv.put("value", sysParams.get(key));
                list.add(kv);
            }
        }
        return ok().put("sysparams", list).map;
    }

    // ------------------------------------------------------------------ organisation

    String fullId(String deptId) {
        StringBuilder sb = new StringBuilder();
        for (Dept d = depts.get(deptId); d != null; d = depts.get(d.parentId)) {
            sb.insert(0, sb.length() == 0 ? d.id : d.id + "/");
        }
        return sb.toString();
    }

    String fullName(String deptId) {
        StringBuilder sb = new StringBuilder();
        for (Dept d = depts.get(deptId); d != null; d = depts.get(d.parentId)) {
            sb.insert(0, sb.length() == 0 ? d.name : d.name + "/");
        }
        return sb.toString();
    }

    /** A restricted department is seen only by the members within it. */
    private boolean maySee(Member who, Dept d) {
        for (Dept x = d; x != null; x = depts.get(x.parentId)) {
            if (x.restricted && !fullId(who.deptId).startsWith(fullId(x.id))) {
                return false;
            }
        }
        return true;
    }

    private Object onlineGet(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member me = caller(p);
        String parent = p.get("contactid");
        if (parent != null) {
            Dept d = depts.get(parent);
            if (d == null) {
                throw new Failure("0", "no group " + parent);
            }
            if (!maySee(me, d)) {
                throw new Failure(String.valueOf(Constants.ONLINE_GET_ERROR_NOPRIVILEGE), "no privilege");
            }
        }
        List<Object> list = new ArrayList<>();
        for (Dept d : depts.values()) {
            boolean top = d.parentId == null || !depts.containsKey(d.parentId);
            if ((parent == null ? top : parent.equals(d.parentId)) && maySee(me, d)) {
                list.add(new Reply().put("contactid", d.id).put("type", "1").put("display_name", d.name)
                        .put("memberCountAll", String.valueOf(countMembers(d.id))).map);
            }
        }
        for (Member m : members.values()) {
            if (parent != null && parent.equals(m.deptId)) {
                list.add(new Reply().put("contactid", m.id).put("type", "2").put("display_name", m.name)
                        .put("jianpin", m.jianpin).put("photo", m.photo).put("im_account", m.imAccount)
                        .put("username", m.username).put("mail", m.mail).put("mobile", m.mobile)
                        .put("telephonenumber", m.telephonenumber).put("title", m.title)
                        .put("signature", m.signature).put("activeuser", "1").map);
            }
        }
        int start = p.containsKey("start") ? Integer.parseInt(p.get("start")) : 0;
        int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : list.size();
        List<Object> page = list.subList(Math.min(start, list.size()), Math.min(start + count, list.size()));
        List<Object> mine = new ArrayList<>();
        mine.add(new Reply().put("groupid", me.deptId).put("groupfullid", fullId(me.deptId))
                .put("groupname", fullName(me.deptId)).map);
        return ok().put("list", new ArrayList<>(page)).put("groups", mine).map;
    }

    private int countMembers(String deptId) {
        int n = 0;
        for (Member m : members.values()) {
            if (fullId(m.deptId).startsWith(fullId(deptId))) {
                n++;
            }
        }
        return n;
    }

    /** A member as the member view and search replies give it (EnterDetailInfo's keys). */
    Map<String, Object> memberJson(Member m) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("member_id", m.id);
        j.put("username", m.username);
        j.put("user_id", m.account());
        j.put("display_name", m.name);
        j.put("jianpin", m.jianpin);
        j.put("sex", m.sex);
        j.put("photo", m.photo);
        j.put("mobile", m.mobile);
        j.put("mail", m.mail);
        j.put("title", m.title);
        j.put("telephonenumber", m.telephonenumber);
        j.put("signature", m.signature);
        j.put("im_account", m.imAccount);
        j.put("group_id", m.deptId);
        j.put("full_name", fullName(m.deptId));
        j.put("sequ", Long.valueOf(m.id));
        return j;
    }

    private Object onlineView(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member m = null;
        if (p.get("loginid") != null) {
            m = memberByAccount(p.get("loginid"));
        } else if (p.get("member_id") != null) {
            for (Member x : members.values()) {
                if (x.id.equals(p.get("member_id"))) {
                    m = x;
                }
            }
        }
        if (m == null) {
            throw new Failure("0", "no such member");
        }
        if (!maySee(caller(p), depts.get(m.deptId))) {
            throw new Failure("0", "no privilege");
        }
        return ok().put("member", memberJson(m)).map;
    }

    private Object onlineSearch(Map<String, String> p, Map<String, Upload> f) {
        Member me = caller(p);
        String key = p.containsKey("keyword") ? p.get("keyword").toLowerCase() : "";
        int size = p.containsKey("pagesize") ? Integer.parseInt(p.get("pagesize")) : 20;
        int page = p.containsKey("pageno") ? Math.max(Integer.parseInt(p.get("pageno")), 1) : 1;
        List<Object> found = new ArrayList<>();
        for (Member m : members.values()) {
            if (maySee(me, depts.get(m.deptId)) && (m.name.toLowerCase().contains(key)
                    || m.jianpin.toLowerCase().contains(key) || m.username.toLowerCase().contains(key)
                    || m.mobile.contains(key))) {
                found.add(memberJson(m));
            }
        }
        int from = Math.min((page - 1) * size, found.size());
        return ok().put("list", new ArrayList<>(found.subList(from, Math.min(from + size, found.size())))).map;
    }

    private Object onlineImMembers(Map<String, String> p, Map<String, Upload> f) {
        List<Object> list = new ArrayList<>();
        for (String im : split(p.get("im_accounts"))) {
            for (Member m : members.values()) {
                if (m.imAccount.equalsIgnoreCase(im)) {
                    Map<String, Object> j = new LinkedHashMap<>();
                    j.put("im_account", m.imAccount);
                    j.put("username", m.username);
                    j.put("display_name", m.name);
                    j.put("jianpin", m.jianpin);
                    j.put("member_id", m.id);
                    j.put("full_name", fullName(m.deptId));
                    j.put("photo", m.photo);
                    j.put("activeuser", "1");
                    list.add(j);
                }
            }
        }
        return ok().put("list", list).map;
    }

    /** "4" when the client's max_version is the data version now (its data are current), else "1". */
    private Object updateCheck(Map<String, String> p, Map<String, Upload> f) {
        boolean current = String.valueOf(dataVersion).equals(p.get("max_version"));
        return new Reply().put("code", current ? "4" : "1").put("requestflag", String.valueOf(dataVersion))
                .put("contactpolicy", "4").put("friendpolicy", "3").put("frameworkpolicy", "1").map;
    }

    /** The fields of the member cards (GetOrgCustomFieldsResponse's keys). */
    private Object fieldList(Map<String, String> p, Map<String, Upload> f) {
        List<Object> list = new ArrayList<>();
        for (Field x : fields) {
            list.add(new Reply().put("fieldname", x.name).put("fieldcode", x.code).put("fieldattr", x.attr)
                    .put("fieldorder", String.valueOf(list.size() + 1)).put("fieldgroup", String.valueOf(x.group))
                    .put("fieldpro", "0").put("valuetype", "1").map);
        }
        return ok().put("list", list).map;
    }

    private Object updateMyInfo(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member me = caller(p);
        List<String> allowed = split(sysParams.get("contact.memberselfupdatefields"));
        Map<String, String> changes = new HashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            if (split(SELF_UPDATE_FIELDS).contains(k)) {
                if (!allowed.contains(k)) {
                    throw new Failure("0", k + " may not be changed");
                }
                changes.put(k, e.getValue());
            }
        }
        if (changes.isEmpty()) {
            throw new Failure("0", "nothing to change");
        }
        for (Map.Entry<String, String> e : changes.entrySet()) {
            switch (e.getKey()) {
                case "mobile": me.mobile = e.getValue(); break;
                case "mail": me.mail = e.getValue(); break;
                case "title": me.title = e.getValue(); break;
                case "telephonenumber": me.telephonenumber = e.getValue(); break;
                default: me.signature = e.getValue(); break;
            }
        }
        dataVersion++;
        return ok().map;
    }

    /** A stored photo; its thumbnail (name_min.jpg) is served from the same image. */
    private byte[] photoFile(String path) {
        for (Member m : members.values()) {
            if (m.photo != null && (path.equals(m.photo) || path.equals(m.photo.replace(".jpg", "_min.jpg")))) {
                return m.photoBytes;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ friends

    private List<FriendType> types(Member m) {
        List<FriendType> list = friendTypes.get(m.username);
        if (list == null) {
            list = new ArrayList<>();
            FriendType t = new FriendType();
            t.id = m.username.toLowerCase();
            t.name = "我的好友";
            t.ts = tick();
            list.add(t);
            friendTypes.put(m.username, list);
        }
        return list;
    }

    private FriendType type(Member m, String id) {
        for (FriendType t : types(m)) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static Map<String, Object> typeJson(FriendType t) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("typeid", t.id);
        j.put("typename", t.name);
        j.put("deletable", t.deletable ? "1" : "0");
        j.put("sequ", t.sequ);
        j.put("timestamp", t.ts);
        return j;
    }

    private Object friendTypeGet(Map<String, String> p, Map<String, Upload> f) {
        List<Object> list = new ArrayList<>();
        long ts = 0;
        for (FriendType t : types(caller(p))) {
            list.add(typeJson(t));
            ts = Math.max(ts, t.ts);
        }
        return ok().put("timestamp", ts).put("list", list).map;
    }

    private Object friendTypeHandle(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member me = caller(p);
        String flag = need(p, "flag");
        List<FriendType> list = types(me);
        FriendType t;
        if ("1".equals(flag)) {
            String name = need(p, "typename");
            for (FriendType x : list) {
                if (x.name.equals(name)) {
                    throw new Failure("0", "friend type " + name + " exists");
                }
            }
            t = new FriendType();
            t.id = newId("t");
            t.name = name;
            t.deletable = true;
            t.sequ = p.containsKey("sequ") ? Integer.parseInt(p.get("sequ")) : list.size();
            list.add(t);
        } else {
            t = type(me, need(p, "typeid"));
            if (t == null) {
                throw new Failure("0", "no friend type " + p.get("typeid"));
            }
            if ("2".equals(flag)) {
                if (p.containsKey("typename")) {
                    t.name = p.get("typename");
                }
                if (p.containsKey("sequ")) {
                    t.sequ = Integer.parseInt(p.get("sequ"));
                }
            } else if ("3".equals(flag)) {
                if (!t.deletable) {
                    throw new Failure("0", "friend type " + t.name + " may not be deleted");
                }
                list.remove(t);
                for (Friendship fs : friendships.values()) {
                    if (fs.req == me && t.id.equals(fs.reqType)) {
                        fs.reqType = list.get(0).id;
                    } else if (fs.acc == me && t.id.equals(fs.accType)) {
                        fs.accType = list.get(0).id;
                    }
                }
            } else {
                throw new Failure("0", "unknown flag " + flag);
            }
        }
        t.ts = tick();
        Reply r = ok();
        r.map.putAll(typeJson(t));
        return r.map;
    }

    private static void side(Map<String, Object> j, String prefix, Member m) {
        j.put(prefix + "loginid", m.username);
        j.put(prefix + "memberid", m.id);
        j.put(prefix + "name", m.name);
        j.put(prefix + "jianpin", m.jianpin);
        j.put(prefix + "photo", m.photo);
        j.put(prefix + "imaccount", m.imAccount);
        j.put(prefix + "mail", m.mail);
        j.put(prefix + "mobile", m.mobile);
    }

    /** A friendship as one side (me) sees it: typeid is that side's friend type. */
    private static Map<String, Object> friendJson(Friendship fs, Member me) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("friendid", fs.id);
        j.put("typeid", fs.req == me ? fs.reqType : fs.accType);
        side(j, "req", fs.req);
        side(j, "acc", fs.acc);
        j.put("reqmsg", fs.msg);
        j.put("modifiedtime", fs.ts);
        j.put("activeuser", "1");
        return j;
    }

    private Object myFriendGet(Map<String, String> p, Map<String, Upload> f) {
        Member me = caller(p);
        long since = 0;
        try {
            since = Long.parseLong(p.get("timestamp"));
        } catch (Exception e) {
            since = 0;
        }
        List<Object> added = new ArrayList<>();
        List<Object> undealt = new ArrayList<>();
        StringBuilder deleted = new StringBuilder();
        long ts = since;
        for (Friendship fs : friendships.values()) {
            if (fs.req != me && fs.acc != me) {
                continue;
            }
            if (fs.state == PENDING) {
                undealt.add(friendJson(fs, me));
            } else if (fs.ts > since && fs.state == FRIENDS) {
                added.add(friendJson(fs, me));
            } else if (fs.ts > since && fs.state == DELETED) {
                deleted.append(deleted.length() == 0 ? "" : ",").append(fs.id);
            }
            ts = Math.max(ts, fs.ts);
        }
        Map<String, Object> del = new LinkedHashMap<>();
        del.put("friendid", deleted.toString());
        return ok().put("timestamp", String.valueOf(ts)).put("newlist", added).put("undeallist", undealt)
                .put("deletelist", del).map;
    }

    private Friendship between(Member a, Member b) {
        Friendship found = null;
        for (Friendship fs : friendships.values()) {
            if ((fs.req == a && fs.acc == b || fs.req == b && fs.acc == a) && fs.state != DELETED
                    && fs.state != REJECTED) {
                found = fs;
            }
        }
        return found;
    }

    private Object friendAddOrDelete(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member me = caller(p);
        String flag = need(p, "flag");
        Friendship fs;
        if ("0".equals(flag)) {
            Member other = memberByAccount(need(p, "accloginid"));
            if (other == null || other == me) {
                throw new Failure("0", "cannot add " + p.get("accloginid"));
            }
            fs = between(me, other);
            if (fs != null && fs.state == FRIENDS) {
                throw new Failure("0", other.name + " is a friend already");
            }
            if (fs == null) {
                fs = new Friendship();
                fs.id = newId("f");
                fs.req = me;
                fs.acc = other;
                friendships.put(fs.id, fs);
            }
            String typeId = p.get("typeid");
            if (typeId != null && type(me, typeId) == null) {
                throw new Failure("0", "no friend type " + typeId);
            }
            fs.reqType = typeId != null ? typeId : types(me).get(0).id;
            fs.msg = p.get("reqmsg");
            friendEvent(fs, me, other, "0");
        } else if ("2".equals(flag)) {
            fs = p.containsKey("friendid") ? friendships.get(p.get("friendid"))
                    : between(me, memberByAccount(need(p, "accloginid")));
            if (fs == null || fs.state == DELETED || (fs.req != me && fs.acc != me)) {
                throw new Failure("0", "no such friend");
            }
            fs.state = DELETED;
        } else {
            throw new Failure("0", "unknown flag " + flag);
        }
        fs.ts = tick();
        Member other = fs.req == me ? fs.acc : fs.req;
        return ok().put("friendid", fs.id).put("typeid", fs.req == me ? fs.reqType : fs.accType)
                .put("reqmail", other.mail).put("reqmobile", other.mobile).put("modifiedtime", fs.ts).map;
    }

    /** Tells the other side's IM of a friend event: type "0" a request, "1" its acceptance (YuntxImUtil's "friend"). */
    private void friendEvent(Friendship fs, Member from, Member to, String type) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("type", type);
        event.put("friendid", fs.id);
        ImServer.sendFrom(from.imAccount, to.imAccount, fs.msg == null ? "" : fs.msg,
                Json.write(java.util.Collections.singletonMap("friend", event)));
    }

    private Object friendAcceptOrReject(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member me = caller(p);
        String flag = need(p, "flag");
        Friendship fs = null;
        if (p.containsKey("friendid")) {
            fs = friendships.get(p.get("friendid"));
        } else {
            Member req = memberByAccount(need(p, "reqloginid"));
            for (Friendship x : friendships.values()) {
                if (x.req == req && x.acc == me) {
                    fs = x;
                }
            }
        }
        if (fs == null || fs.acc != me || fs.state == DELETED || fs.state == REJECTED) {
            throw new Failure("3", "the request was withdrawn");
        }
        if (fs.state == FRIENDS) {
            throw new Failure("2", "already friends");
        }
        if ("1".equals(flag)) {
            String typeId = p.get("typeid");
            if (typeId != null && type(me, typeId) == null) {
                throw new Failure("0", "no friend type " + typeId);
            }
            fs.accType = typeId != null ? typeId : types(me).get(0).id;
            fs.state = FRIENDS;
            friendEvent(fs, me, fs.req, "1");
        } else if ("3".equals(flag)) {
            fs.state = REJECTED;
        } else {
            throw new Failure("0", "unknown flag " + flag);
        }
        fs.ts = tick();
        return ok().put("modifiedtime", fs.ts).map;
    }

    private Object friendChangeType(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member me = caller(p);
        Friendship fs = friendships.get(need(p, "friendid"));
        if (fs == null || fs.state != FRIENDS || (fs.req != me && fs.acc != me)) {
            throw new Failure("0", "no such friend");
        }
        String typeId = need(p, "typeid");
        if (type(me, typeId) == null) {
            throw new Failure("0", "no friend type " + typeId);
        }
        if (fs.req == me) {
            fs.reqType = typeId;
        } else {
            fs.accType = typeId;
        }
        fs.ts = tick();
        return ok().map;
    }

    // ------------------------------------------------------------------ custom groups and frequent contacts

    private List<CustomGroup> groups(Member m) {
        List<CustomGroup> list = customGroups.get(m.username);
        if (list == null) {
            list = new ArrayList<>();
            customGroups.put(m.username, list);
        }
        return list;
    }

    private CustomGroup group(Member m, String id) throws Failure {
        for (CustomGroup g : groups(m)) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        throw new Failure("0", "no custom group " + id);
    }

    /** A member as the frequent contact and custom group replies give it. */
    private Map<String, Object> contactJson(Member m) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("member_id", m.id);
        j.put("username", m.username);
        j.put("display_name", m.name);
        j.put("full_name", fullName(m.deptId));
        j.put("jianpin", m.jianpin);
        j.put("photo", m.photo);
        j.put("bigphoto", m.photo);
        j.put("im_account", m.imAccount);
        j.put("phone", m.mobile);
        j.put("telephone", m.telephonenumber);
        j.put("mail", m.mail);
        return j;
    }

    private Map<String, Object> groupJson(CustomGroup g, boolean withMembers) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("cgroupid", g.id);
        j.put("cgroupname", g.name);
        j.put("sequ", g.sequ);
        j.put("mcount", g.members.size());
        if (withMembers) {
            List<Object> list = new ArrayList<>();
            for (Member m : g.members) {
                list.add(contactJson(m));
            }
            j.put("members", list);
        }
        return j;
    }

    private Object customGroupList(Map<String, String> p, Map<String, Upload> f) throws Failure {
        String flag = need(p, "flag");
        List<Object> list = new ArrayList<>();
        for (CustomGroup g : groups(caller(p))) {
            if (g.flag.equals(flag)) {
                list.add(groupJson(g, false));
            }
        }
        return ok().put("cgroups", list).map;
    }

    private Object customGroupAdd(Map<String, String> p, Map<String, Upload> f) throws Failure {
        String name = need(p, "cgroupname");
        List<CustomGroup> list = groups(caller(p));
        for (CustomGroup g : list) {
            if (g.name.equals(name)) {
                throw new Failure("0", "custom group " + name + " exists");
            }
        }
        CustomGroup g = new CustomGroup();
        g.id = newId("g");
        g.name = name;
        g.flag = need(p, "flag");
        g.sequ = list.size();
        list.add(g);
        Reply r = ok();
        r.map.putAll(groupJson(g, false));
        return r.map;
    }

    private Object customGroupModify(Map<String, String> p, Map<String, Upload> f) throws Failure {
        CustomGroup g = group(caller(p), need(p, "cgroupid"));
        String name = need(p, "cgroupname");
        for (CustomGroup x : groups(caller(p))) {
            if (x != g && x.name.equals(name)) {
                throw new Failure("0", "custom group " + name + " exists");
            }
        }
        g.name = name;
        return ok().map;
    }

    private Object customGroupDelete(Map<String, String> p, Map<String, Upload> f) throws Failure {
        groups(caller(p)).remove(group(caller(p), need(p, "cgroupid")));
        return ok().map;
    }

    /** type "2" adds the members (login names), "3" removes them. */
    private Object customMemberHandle(Map<String, String> p, Map<String, Upload> f) throws Failure {
        CustomGroup g = group(caller(p), need(p, "cgroupid"));
        String type = need(p, "type");
        List<Member> named = new ArrayList<>();
        for (String login : split(need(p, "loginids"))) {
            Member m = memberByAccount(login);
            if (m == null) {
                throw new Failure("0", "unknown member " + login);
            }
            named.add(m);
        }
        for (Member m : named) {
            if ("2".equals(type) && !g.members.contains(m)) {
                g.members.add(m);
            } else if ("3".equals(type)) {
                g.members.remove(m);
            }
        }
        if (!"2".equals(type) && !"3".equals(type)) {
            throw new Failure("0", "unknown type " + type);
        }
        return ok().map;
    }

    /** custommember.handle without a custom group is about the frequent contacts: "2" adds, "3" removes. */
    private Object frequentHandle(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member me = caller(p);
        List<String> ids = new ArrayList<>();
        for (String login : split(need(p, "loginids"))) {
            Member m = memberByAccount(login);
            if (m == null) {
                throw new Failure("0", "unknown member " + login);
            }
            ids.add(m.id);
        }
        String type = need(p, "type");
        if ("2".equals(type)) {
            ids.removeAll(me.frequent);
            me.frequent.addAll(ids);
        } else if ("3".equals(type)) {
            me.frequent.removeAll(ids);
        } else {
            throw new Failure("0", "unknown type " + type);
        }
        return ok().map;
    }

    private Object customMemberInside(Map<String, String> p, Map<String, Upload> f) throws Failure {
        List<Object> list = new ArrayList<>();
        list.add(groupJson(group(caller(p), need(p, "cgroupid")), true));
        return ok().put("cgroups", list).map;
    }

    private Member memberById(String id) throws Failure {
        for (Member m : members.values()) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new Failure("0", "unknown member " + id);
    }

    private Object frequentGet(Map<String, String> p, Map<String, Upload> f) throws Failure {
        List<Object> list = new ArrayList<>();
        for (String id : caller(p).frequent) {
            list.add(contactJson(memberById(id)));
        }
        return ok().put("list", list).map;
    }

    private Object frequentAdd(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member me = caller(p);
        List<String> ids = split(need(p, "member_ids"));
        for (String id : ids) {
            memberById(id);
        }
        for (String id : ids) {
            if (!me.frequent.contains(id)) {
                me.frequent.add(id);
            }
        }
        return ok().map;
    }

    private Object frequentDelete(Map<String, String> p, Map<String, Upload> f) throws Failure {
        caller(p).frequent.removeAll(split(need(p, "member_ids")));
        return ok().map;
    }

    // ------------------------------------------------------------------ IM user settings

    private Object undisturbGet(Map<String, String> p, Map<String, Upload> f) {
        List<Object> list = new ArrayList<>();
        for (String username : caller(p).undisturbed) {
            Member m = members.get(username);
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("loginid", m.username);
            j.put("displayname", m.name);
            j.put("imaccount", m.imAccount);
            list.add(j);
        }
        return ok().put("undisturbs", list).map;
    }

    /** flag "1" mutes the chat with unloginid (a login name or IM account), "0" unmutes it. */
    private Object undisturbSet(Map<String, String> p, Map<String, Upload> f) throws Failure {
        String who = need(p, "unloginid");
        Member other = memberByAccount(who);
        for (Member m : members.values()) {
            if (other == null && m.imAccount.equalsIgnoreCase(who)) {
                other = m;
            }
        }
        if (other == null) {
            throw new Failure("0", "unknown user " + who);
        }
        String flag = need(p, "flag");
        if ("1".equals(flag)) {
            caller(p).undisturbed.add(other.username.toLowerCase());
        } else if ("0".equals(flag)) {
            caller(p).undisturbed.remove(other.username.toLowerCase());
        } else {
            throw new Failure("0", "unknown flag " + flag);
        }
        return ok().put("imaccount", other.imAccount).map;
    }

    private Object pcOffline(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member me = caller(p);
        if (!me.pcOnline) {
            throw new Failure("0", "no PC online");
        }
        me.pcOnline = false;
        return ok().map;
    }

    // ------------------------------------------------------------------ VoIP signalling

    private boolean isBusy(Member m) {
        for (Call c : calls.values()) {
            if (!c.ended && ((c.caller == m && c.callerIn) || JOINED.equals(c.callees.get(m)))) {
                return true;
            }
        }
        return false;
    }

    private Call call(Map<String, String> p) throws Failure {
        Call c = calls.get(need(p, "meetingid"));
        if (c == null) {
            throw new Failure("0", "no call " + p.get("meetingid"));
        }
        if (c.ended) {
            throw new Failure("0", "the call is over");
        }
        return c;
    }

    /** Ends the call once no more than one person is in it or still being called. */
    private void settle(Call c) {
        int present = c.callerIn ? 1 : 0;
        for (String state : c.callees.values()) {
            if (JOINED.equals(state) || CALLING.equals(state)) {
                present++;
            }
        }
        if (present < 2) {
            c.ended = true;
        }
    }

    private Object callAdd(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member me = caller(p);
        String id = need(p, "meetingid");
        Call c = calls.get(id);
        if (c == null) {
            c = new Call();
            c.id = id;
            c.caller = me;
            c.type = p.get("meetingtype");
            c.msg = p.get("meetingmsg");
            c.groupId = p.get("groupid");
            c.groupName = p.get("groupname");
        } else if (c.ended) {
            throw new Failure("0", "the call is over");
        }
        List<Member> called = new ArrayList<>();
        for (String im : split(need(p, "calleds"))) {
            for (Member m : members.values()) {
                if (m.imAccount.equalsIgnoreCase(im) && m != me) {
                    called.add(m);
                }
            }
        }
        if (called.isEmpty()) {
            throw new Failure("0", "nobody to call");
        }
        boolean anyFree = false;
        for (Member m : called) {
            boolean busy = isBusy(m);
            c.callees.put(m, busy ? BUSY : CALLING);
            anyFree |= !busy;
        }
        if (!anyFree && !calls.containsKey(id)) {
            throw new Failure("001", "busy");
        }
        calls.put(id, c);
        for (Member m : called) {
            if (CALLING.equals(c.callees.get(m))) {
                signal(c, me, m, m, VOIP_CALL_IN);
            }
        }
        return ok().map;
    }

    private Object calleeAnswer(Map<String, String> p, String answer) throws Failure {
        Call c = call(p);
        Member me = caller(p);
        if (!CALLING.equals(c.callees.get(me))) {
            throw new Failure("0", "not called");
        }
        c.callees.put(me, answer);
        if (!JOINED.equals(answer)) {
            signal(c, me, c.caller, me, BUSY.equals(answer) ? VOIP_BUSY : VOIP_REJECT);
        }
        settle(c);
        return ok().map;
    }

    /** The caller stops calling: cancelled, or unanswered in time (overtime). */
    private Object callerEnds(Map<String, String> p, boolean overtime) throws Failure {
        Call c = call(p);
        if (c.caller != caller(p)) {
            throw new Failure("0", "not the caller");
        }
        for (Map.Entry<Member, String> e : c.callees.entrySet()) {
            if (CALLING.equals(e.getValue())) {
                e.setValue(TIMEOUT);
                signal(c, c.caller, e.getKey(), e.getKey(), overtime ? VOIP_TIME_OUT : VOIP_CANCEL);
            }
        }
        if (!overtime) {
            c.callerIn = false;
        }
        settle(c);
        return ok().map;
    }

    private Object callOut(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Call c = call(p);
        Member me = caller(p);
        if (c.caller == me && c.callerIn) {
            c.callerIn = false;
        } else if (JOINED.equals(c.callees.get(me))) {
            c.callees.put(me, OUT);
        } else {
            throw new Failure("0", "not in the call");
        }
        if (c.callerIn) {
            signal(c, me, c.caller, me, VOIP_FINISH);
        }
        for (Map.Entry<Member, String> e : c.callees.entrySet()) {
            if (JOINED.equals(e.getValue())) {
                signal(c, me, e.getKey(), me, VOIP_FINISH);
            }
        }
        settle(c);
        return ok().map;
    }

    /** The newest call that still rings for the user (VoipMsgPushModel's keys). */
    private Object checkIsCalled(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Member me = caller(p);
        Call found = null;
        for (Call c : calls.values()) {
            if (!c.ended && CALLING.equals(c.callees.get(me))) {
                found = c;
            }
        }
        if (found == null) {
            throw new Failure("0", "no call");
        }
        return callInfo(found, me).map;
    }

    /** What a call's push and checkIsCalled tell (VoipMsgPushModel's keys), called being the member concerned. */
    private Reply callInfo(Call c, Member called) {
        StringBuilder invited = new StringBuilder();
        for (Member m : c.callees.keySet()) {
            invited.append(invited.length() == 0 ? "" : ",").append(m.imAccount);
        }
        Dept d = depts.get(c.caller.deptId);
        return ok().put("meetingid", c.id).put("calling", c.caller.imAccount).put("called", called.imAccount)
                .put("meetingtype", c.type).put("depname", d == null ? "" : d.name)
                .put("dispalyname", c.caller.name).put("jianpin", c.caller.jianpin)
                .put("loginid", c.caller.username).put("msg", c.msg).put("groupid", c.groupId)
                .put("groupname", c.groupName).put("inviteids", invited.toString());
    }

    /**
     * The call's signalling to member to, in the name of from who acted: a message of the IM server running on
     * this machine whose userdata {"sysnotice":{"xw_avs":...}} holds the Base64 of callInfo with this code
     * (VoipPushManager).
     */
    private void signal(Call c, Member from, Member to, Member called, String code) {
        String avs = Base64.getEncoder().encodeToString(Json.write(callInfo(c, called).put("code", code).map)
                .getBytes(StandardCharsets.UTF_8));
        ImServer.sendFrom(from.imAccount, to.imAccount, "", Json.write(new Reply().put("sysnotice", new Reply().put("xw_avs", avs).map).map));
    }
}
