package com.welmerex.mos.server;

import com.google.gson.Gson;
import com.welmerex.mos.server.MosServer.Failure;
import com.welmerex.mos.server.MosServer.Member;
import com.welmerex.mos.server.MosServer.Method;
import com.welmerex.mos.server.MosServer.Reply;
import com.welmerex.mos.server.MosServer.Upload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The work circle part of the MOS stand-in (MosServer, under /quanzi), the server that
 * com.welmerex.mos.workgroup.MAWorkGroupManager calls: circles (create, edit, delete, follow),
 * articles (publish, lists, detail, delete, top), replies, likes, saved articles, the user's counts
 * and the file upload, in memory. Success is code "100000"; a circle that is gone answers 110501,
 * other refusals ERROR. Users are named by their account (the "userid" of the requests).
 */
class MosCircles {

    static final String OK = "100000";
    static final String GONE = "110501";
    static final String ERROR = "110500";

    static class Circle {
        String id;
        String name;
        String remarks;
        String privacy;
        Member creator;
        Member admin;
        boolean deleted;
        final Set<Member> followers = new LinkedHashSet<>();
    }

    static class Reply2 {
        String id;
        Member author;
        Member to;
        String content;
        String nickname;
        String ats;
        long time;
    }

    static class Article {
        String id;
        Circle circle;
        Member author;
        String subject;
        String content;
        String type;
        String images;
        String attachments;
        String ats;
        String marks;
        String replyOptions = "0";
        boolean top;
        long time;
        final List<Reply2> replies = new ArrayList<>();
        final Map<Member, Long> likes = new LinkedHashMap<>();
        final Set<Member> savedBy = new LinkedHashSet<>();
    }

    final Map<String, Method> methods = new HashMap<>();
    private final MosServer server;
    private final Map<String, Circle> circles = new LinkedHashMap<>();
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Member, String> nicknames = new HashMap<>();

    MosCircles(MosServer server) {
        this.server = server;
        methods.put("mapps.wg.group.create", this::create);
        methods.put("mapps.wg.group.edit", (p, f) -> {
            Circle c = administered(p);
            c.name = MosServer.need(p, "name");
            c.remarks = p.get("remarks");
            return ok().map;
        });
        methods.put("mapps.wg.group.delete", (p, f) -> {
            administered(p).deleted = true;
            return ok().map;
        });
        methods.put("mapps.wg.group.follow", (p, f) -> {
            circle(p).followers.add(me(p));
            return ok().map;
        });
        methods.put("mapps.wg.group.cancelfollow", (p, f) -> {
            Circle c = circle(p);
            if (c.admin == me(p)) {
                throw new Failure(ERROR, "the administrator cannot leave the circle");
            }
            c.followers.remove(me(p));
            return ok().map;
        });
        methods.put("mapps.wg.group.myfollow", (p, f) -> ok().put("myfollow", circles(me(p), true)).map);
        methods.put("mapps.wg.group.concernall", (p, f) -> ok().put("myfollow", circles(me(p), true))
                .put("recommend", circles(me(p), false)).map);
        methods.put("mapps.wg.group.detail", this::detail);
        methods.put("mapps.wg.group.followusers", this::followers);
        methods.put("mapps.wg.group.nickset", (p, f) -> {
            nicknames.put(me(p), MosServer.need(p, "nickname"));
            return ok().map;
        });
        methods.put("mapps.wg.article.publish", this::publish);
        methods.put("mapps.wg.article.list", (p, f) -> list(p, circlesOf(p)));
        methods.put("mapps.wg.article.userlist", (p, f) -> list(p, null));
        methods.put("mapps.wg.article.favlist", (p, f) -> list(p, null));
        methods.put("mapps.wg.article.detail", (p, f) -> {
            Article a = article(p);
            return ok().put("article", articleJson(a, me(p), intOf(p, "replyLimit", 10))).put("userInfo", people(a)).map;
        });
        methods.put("mapps.wg.article.reply", this::reply);
        methods.put("mapps.wg.article.delreply", this::deleteReply);
        methods.put("mapps.wg.article.like", (p, f) -> {
            Article a = article(p);
            if (!a.likes.containsKey(me(p))) {
                a.likes.put(me(p), server.tick());
            }
            return ok().map;
        });
        methods.put("mapps.wg.article.unlike", (p, f) -> {
            article(p).likes.remove(me(p));
            return ok().map;
        });
        methods.put("mapps.wg.article.likelist", this::likes);
        methods.put("mapps.wg.article.morereply", this::moreReplies);
        methods.put("mapps.wg.article.fav", (p, f) -> {
            article(p).savedBy.add(me(p));
            return ok().map;
        });
        methods.put("mapps.wg.article.unfav", (p, f) -> {
            article(p).savedBy.remove(me(p));
            return ok().map;
        });
        methods.put("mapps.wg.article.top", (p, f) -> top(p, true));
        methods.put("mapps.wg.article.untop", (p, f) -> top(p, false));
        methods.put("mapps.wg.article.del", (p, f) -> {
            Article a = article(p);
            if (a.author != me(p) && a.circle.admin != me(p)) {
                throw new Failure(ERROR, "not your article");
            }
            articles.remove(a.id);
            return ok().map;
        });
        methods.put("mapps.wg.reply.option", (p, f) -> {
            Article a = article(p);
            if (a.author != me(p)) {
                throw new Failure(ERROR, "not your article");
            }
            a.replyOptions = MosServer.need(p, "replyOptions");
            return ok().map;
        });
        methods.put("mapps.wg.person.more", this::counts);
        methods.put("mapps.wg.multifileservice.upload", this::upload);
    }

    private static Reply ok() {
        return new Reply().put("code", OK);
    }

    private Member me(Map<String, String> p) {
        return server.caller(p);
    }

    private static int intOf(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    private static long longOf(Map<String, String> p, String key) {
        try {
            return Long.parseLong(p.get(key));
        } catch (Exception e) {
            return 0;
        }
    }

    private Circle circle(Map<String, String> p) throws Failure {
        Circle c = circles.get(MosServer.need(p, "groupId"));
        if (c == null || c.deleted) {
            throw new Failure(GONE, "the circle is gone");
        }
        if ("1".equals(c.privacy) && !c.followers.contains(me(p))
                && !"mapps.wg.group.follow".equals(p.get("method"))) {
            throw new Failure(ERROR, "a private circle");
        }
        return c;
    }

    private Circle administered(Map<String, String> p) throws Failure {
        Circle c = circle(p);
        if (c.admin != me(p)) {
            throw new Failure(ERROR, "not the administrator");
        }
        return c;
    }

    private Article article(Map<String, String> p) throws Failure {
        Article a = articles.get(MosServer.need(p, "articleId"));
        if (a == null) {
            throw new Failure(ERROR, "the article is gone");
        }
        if (a.circle.deleted) {
            throw new Failure(GONE, "the circle is gone");
        }
        return a;
    }

    private Map<String, Object> circleJson(Circle c, Member me) {
        int count = 0;
        for (Article a : articles.values()) {
            count += a.circle == c ? 1 : 0;
        }
        return new Reply().put("id", c.id).put("name", c.name).put("type", "1").put("remarks", c.remarks)
                .put("creator", c.creator.account()).put("administrator", c.admin.account())
                .put("privacyOptions", c.privacy).put("followed", c.followers.contains(me) ? "1" : "0")
                .put("follows", String.valueOf(c.followers.size())).put("articlenum", String.valueOf(count)).map;
    }

    /** The circles followed (or, not followed, the public ones that are recommended). */
    private List<Object> circles(Member me, boolean followed) {
        List<Object> list = new ArrayList<>();
        for (Circle c : circles.values()) {
            if (!c.deleted && c.followers.contains(me) == followed && (followed || !"1".equals(c.privacy))) {
                list.add(circleJson(c, me));
            }
        }
        return list;
    }

    private Object create(Map<String, String> p, Map<String, Upload> f) throws Failure {
        String name = MosServer.need(p, "name");
        for (Circle c : circles.values()) {
            if (!c.deleted && c.name.equals(name)) {
                throw new Failure(ERROR, "circle " + name + " exists");
            }
        }
        Circle c = new Circle();
        c.id = server.newId("c");
        c.name = name;
        c.remarks = p.get("remarks");
        c.privacy = p.containsKey("groupPrivacyOptions") ? p.get("groupPrivacyOptions") : "0";
        c.creator = me(p);
        c.admin = me(p);
        c.followers.add(me(p));
        circles.put(c.id, c);
        return ok().put("id", c.id).put("group", circleJson(c, me(p))).map;
    }

    private Object detail(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Circle c = circle(p);
        Set<Circle> only = new LinkedHashSet<>();
        only.add(c);
        Map<String, Object> page = page(p, only, null);
        page.put("group", circleJson(c, me(p)));
        return page;
    }

    private Object followers(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Circle c = circle(p);
        String search = p.containsKey("search") ? p.get("search") : "";
        List<Object> users = new ArrayList<>();
        for (Member m : c.followers) {
            if (m.name.contains(search) || m.account().contains(search)) {
                users.add(person(m));
            }
        }
        int from = Math.min(intOf(p, "offset", 0), users.size());
        int to = Math.min(from + intOf(p, "limit", users.size()), users.size());
        return ok().put("users", new ArrayList<>(users.subList(from, to))).map;
    }

    private Set<Circle> circlesOf(Map<String, String> p) throws Failure {
        Set<Circle> set = new LinkedHashSet<>();
        if (p.containsKey("groupId")) {
            set.add(circle(p));
        } else {
            for (Circle c : circles.values()) {
                if (!c.deleted && c.followers.contains(me(p))) {
                    set.add(c);
                }
            }
        }
        return set;
    }

    private Object publish(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Circle c = circle(p);
        if (!c.followers.contains(me(p))) {
            throw new Failure(ERROR, "follow the circle first");
        }
        if (isEmpty(p.get("subject")) && isEmpty(p.get("content")) && isEmpty(p.get("images"))) {
            throw new Failure(ERROR, "nothing to publish");
        }
        Article a = new Article();
        a.id = server.newId("a");
        a.circle = c;
        a.author = me(p);
        a.subject = p.get("subject");
        a.content = p.get("content");
        a.type = p.containsKey("type") ? p.get("type") : "0";
        a.images = p.get("images");
        a.attachments = p.get("attachments");
        a.ats = p.get("articleAts");
        a.marks = p.get("articleMarks");
        if (p.containsKey("replyOptions")) {
            a.replyOptions = p.get("replyOptions");
        }
        a.top = "1".equals(p.get("top"));
        a.time = server.tick();
        articles.put(a.id, a);
        return ok().put("id", a.id).map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A page of articles, newest first, older than ts when ts is given. */
    private Object list(Map<String, String> p, Set<Circle> in) throws Failure {
        String method = p.get("method");
        Member author = null;
        if ("mapps.wg.article.userlist".equals(method)) {
            author = server.memberByAccount(MosServer.need(p, "authorId"));
            if (author == null) {
                throw new Failure(ERROR, "no user " + p.get("authorId"));
            }
        }
        return page(p, in, author);
    }

    private Map<String, Object> page(Map<String, String> p, Set<Circle> in, Member author) {
        Member me = me(p);
        boolean saved = "mapps.wg.article.favlist".equals(p.get("method"));
        long ts = longOf(p, "ts");
        int limit = intOf(p, "limit", 20);
        List<Article> all = new ArrayList<>();
        for (Article a : articles.values()) {
            if (a.circle.deleted || (in != null && !in.contains(a.circle)) || (author != null && a.author != author)
                    || (saved && !a.savedBy.contains(me))
                    || ("1".equals(a.circle.privacy) && !a.circle.followers.contains(me))) {
                continue;
            }
            all.add(0, a);
        }
        List<Object> list = new ArrayList<>();
        List<Object> people = new ArrayList<>();
        long last = 0;
        for (Article a : all) {
            if ((ts == 0 || a.time < ts) && list.size() < limit) {
                list.add(articleJson(a, me, intOf(p, "replyLimit", 3)));
                people.addAll(people(a));
                last = a.time;
            }
        }
        return ok().put("articles", list).put("ts", last).put("total", all.size()).put("userInfo", people).map;
    }

    private Map<String, Object> person(Member m) {
        Reply r = new Reply().put("userid", m.account()).put("memberid", m.id).put("name", m.name)
                .put("jianpin", m.jianpin).put("photo", m.photo);
        if (nicknames.containsKey(m)) {
            r.put("nickname", nicknames.get(m));
        }
        return r.map;
    }

    private List<Object> people(Article a) {
        Set<Member> set = new LinkedHashSet<>();
        set.add(a.author);
        for (Reply2 r : a.replies) {
            set.add(r.author);
        }
        List<Object> list = new ArrayList<>();
        for (Member m : set) {
            list.add(person(m));
        }
        return list;
    }

    private Map<String, Object> replyJson(Reply2 r) {
        Reply j = new Reply().put("id", r.id).put("ruid", r.author.account()).put("runame", r.author.name)
                .put("c", r.content).put("nicknameReply", r.nickname).put("rt", r.time)
                .put("replyAts", MosServer.split(r.ats));
        if (r.to != null) {
            j.put("ouid", r.to.account()).put("ouname", r.to.name);
        }
        return j.map;
    }

    private Map<String, Object> articleJson(Article a, Member me, int replyLimit) {
        List<Object> replies = new ArrayList<>();
        for (int i = Math.max(0, a.replies.size() - replyLimit); i < a.replies.size(); i++) {
            replies.add(replyJson(a.replies.get(i)));
        }
        List<Object> docs = new ArrayList<>();
        if (!isEmpty(a.attachments)) {
            for (Object doc : new Gson().fromJson(a.attachments, List.class)) {
                Map<String, Object> d = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) doc).entrySet()) {
                    Object v = e.getValue();
                    d.put(String.valueOf(e.getKey()), v instanceof Double ? String.valueOf(((Double) v).longValue()) : v);
                }
                d.put("articleId", a.id);
                docs.add(d);
            }
        }
        return new Reply().put("id", a.id).put("type", a.type).put("top", a.top ? "1" : "0")
                .put("author_id", a.author.account()).put("author_name", a.author.name).put("subject", a.subject)
                .put("content", a.content).put("pt", a.time).put("ts", a.time).put("groupId", a.circle.id)
                .put("groupName", a.circle.name).put("administrator", a.circle.admin.account())
                .put("groupPrivacyOptions", a.circle.privacy).put("reply", String.valueOf(a.replies.size()))
                .put("likes", String.valueOf(a.likes.size())).put("liked", a.likes.containsKey(me) ? "1" : "0")
                .put("isfav", a.savedBy.contains(me) ? "1" : "0").put("reply_options", a.replyOptions)
                .put("images", MosServer.split(a.images)).put("rl", replies).put("attachments", docs)
                .put("articleAts", MosServer.split(a.ats)).put("articleMarks", MosServer.split(a.marks)).map;
    }

    private Object reply(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Article a = article(p);
        if ("1".equals(a.replyOptions)) {
            throw new Failure(ERROR, "the article takes no comments");
        }
        Reply2 r = new Reply2();
        r.id = server.newId("r");
        r.author = me(p);
        r.content = MosServer.need(p, "content");
        r.nickname = p.get("nicknameReply");
        r.ats = p.get("replyAts");
        if (p.containsKey("replyId")) {
            for (Reply2 x : a.replies) {
                if (x.id.equals(p.get("replyId"))) {
                    r.to = x.author;
                }
            }
            if (r.to == null) {
                throw new Failure(ERROR, "the reply is gone");
            }
        }
        r.time = server.tick();
        a.replies.add(r);
        return ok().put("id", r.id).map;
    }

    private Object deleteReply(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Article a = article(p);
        String id = MosServer.need(p, "replyId");
        for (Reply2 r : a.replies) {
            if (r.id.equals(id)) {
                if (r.author != me(p) && a.author != me(p)) {
                    throw new Failure(ERROR, "not your reply");
                }
                a.replies.remove(r);
                return ok().map;
            }
        }
        throw new Failure(ERROR, "the reply is gone");
    }

    private Object likes(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Article a = article(p);
        long ts = longOf(p, "ts");
        List<Object> list = new ArrayList<>();
        long last = 0;
        for (Map.Entry<Member, Long> e : a.likes.entrySet()) {
            if (e.getValue() > ts && list.size() < intOf(p, "limit", 20)) {
                list.add(new Reply().put("luid", e.getKey().account()).put("lt", e.getValue()).map);
                last = e.getValue();
            }
        }
        return ok().put("likes", list).put("total", a.likes.size()).put("ts", last).map;
    }

    private Object moreReplies(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Article a = article(p);
        long ts = longOf(p, "ts");
        List<Object> list = new ArrayList<>();
        long last = 0;
        for (Reply2 r : a.replies) {
            if (r.time > ts && list.size() < intOf(p, "limit", 20)) {
                list.add(replyJson(r));
                last = r.time;
            }
        }
        return ok().put("rl", list).put("ts", last).map;
    }

    private Object top(Map<String, String> p, boolean top) throws Failure {
        Article a = article(p);
        if (a.circle.admin != me(p)) {
            throw new Failure(ERROR, "not the administrator");
        }
        a.top = top;
        return ok().map;
    }

    private Object counts(Map<String, String> p, Map<String, Upload> f) {
        Member me = me(p);
        int written = 0;
        int saved = 0;
        int followed = 0;
        for (Article a : articles.values()) {
            written += a.author == me && !a.circle.deleted ? 1 : 0;
            saved += a.savedBy.contains(me) && !a.circle.deleted ? 1 : 0;
        }
        for (Circle c : circles.values()) {
            followed += !c.deleted && c.followers.contains(me) ? 1 : 0;
        }
        return ok().put("articleTotal", written).put("groupTotal", followed).put("favTotal", saved).map;
    }

    /** Stores the files file0, file1... and answers their paths in that order. */
    private Object upload(Map<String, String> p, Map<String, Upload> f) throws Failure {
        int count = intOf(p, "count", f.size());
        if (count == 0 || f.size() != count) {
            throw new Failure(ERROR, "expected " + count + " files, got " + f.size());
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Upload u = f.get("file" + i);
            if (u == null) {
                throw new Failure(ERROR, "file" + i + " is missing");
            }
            String path = "wg/" + server.newId("f") + "/" + u.fileName;
            files.put("/" + path, u.bytes);
            list.add(new Reply().put("path", path).put("name", u.fileName).put("size", String.valueOf(u.bytes.length)).map);
        }
        return ok().put("files", list).map;
    }

    byte[] file(String path) {
        return files.get(path);
    }
}
