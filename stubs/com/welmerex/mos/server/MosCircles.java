/*
 * The work circle part of the MOS stand-in (MosServer, under /quanzi), the server that
 * com.welmerex.mos.workgroup.MAWorkGroupManager calls: circles (create, edit, delete, follow,
 * followers with their roles, assistants, hand-over, background pictures), articles (publish,
 * lists with the recommended circles, hot, by topic, search, detail, delete, top), replies, likes,
 * saved articles, the circle messages (also sent as IM system notices through the IM server
 * running here), the user's counts and the file upload, in memory. Success is code "100000"; a
 * circle that is gone answers 110501, other refusals ERROR. Users are named by their account (the
 * "userid" of the requests).
 */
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
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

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
        String bgImg = "";
        final Set<Member> followers = new LinkedHashSet<>();
        final Set<Member> assistants = new LinkedHashSet<>();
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

    /** A circle message to one user (the JSON of msg.list). */
    static class Note {
        Member to;
        String type;
        long time;
        Map<String, Object> json;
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
    private final Map<String, String> topics = new LinkedHashMap<>();
    private final Map<String, List<String>> themes = new LinkedHashMap<>();
    private final Map<Member, String> userBg = new HashMap<>();
    private final List<Note> notes = new ArrayList<>();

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
        methods.put("mapps.wg.article.list", (p, f) -> withRecommend(p, list(p, circlesOf(p))));
        methods.put("mapps.wg.article.hotlist", this::hot);
        methods.put("mapps.mark.article.list", this::byTopic);
        methods.put("mapps.wg.mix.search", this::search);
        methods.put("mapps.wg.msg.list", this::messages);
        methods.put("mapps.wg.bg.images", this::backgrounds);
        methods.put("mapps.wg.bg.setimg", (p, f) -> {
            administered(p).bgImg = picture(p);
            return ok().map;
        });
        methods.put("mapps.wg.userbg.setimg", (p, f) -> {
            userBg.put(me(p), picture(p));
            return ok().map;
        });
        methods.put("mapps.wg.group.passto", this::passTo);
        methods.put("mapps.wg.group.removefollow", (p, f) -> {
            Circle c = circle(p);
            Member m = follower(c, MosServer.need(p, "followUserid"));
            if ((c.admin != me(p) && !c.assistants.contains(me(p))) || m == c.admin) {
                throw new Failure(ERROR, "not allowed to remove " + m.account());
            }
            c.followers.remove(m);
            c.assistants.remove(m);
            return ok().map;
        });
        methods.put("mapps.wg.group.addassist", (p, f) -> {
            Circle c = administered(p);
            Set<Member> set = new LinkedHashSet<>();
            for (String id : MosServer.split(p.get("userids"))) {
                set.add(follower(c, id));
            }
            set.remove(c.admin);
            c.assistants.clear();
            c.assistants.addAll(set);
            return ok().map;
        });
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
                note(a.author, me(p), "2", "like", "赞了你的动态", articleNote(a, null), false, "like", a.circle.id);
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
        methods.put("mapps.fileservice.multifile.upload", this::upload);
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
                .put("follows", String.valueOf(c.followers.size())).put("articlenum", String.valueOf(count))
                .put("bgImg", c.bgImg).put("cover", c.bgImg).map;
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
        ((List<Object>) page.get("userInfo")).add(person(c.admin));
        return page;
    }

    private Object followers(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Circle c = circle(p);
        String search = p.containsKey("search") ? p.get("search") : "";
        List<Object> users = new ArrayList<>();
        for (Member m : c.followers) {
            if (m.name.contains(search) || m.account().contains(search)) {
                Map<String, Object> u = person(m);
                u.put("roles", m == c.admin ? "30" : c.assistants.contains(m) ? "20" : "10");
                u.put("active", "0");
                users.add(u);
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
        for (String mark : MosServer.split(a.marks)) {
            topics.putIfAbsent(mark, server.newId("t"));
        }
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
        return page(p, a -> (in == null || in.contains(a.circle)) && (author == null || a.author == author)
                && (!saved || a.savedBy.contains(me)), false);
    }

    /**
     * A page of the articles wanted that the user may see, newest first (hot: the most liked and
     * commented first), after the ts (and heat) of the last page.
     */
    private Map<String, Object> page(Map<String, String> p, Predicate<Article> wanted, boolean hot) {
        Member me = me(p);
        long ts = longOf(p, "ts");
        long heat = longOf(p, "heat");
        int limit = intOf(p, "limit", 20);
        List<Article> all = new ArrayList<>();
        for (Article a : articles.values()) {
            if (!a.circle.deleted && wanted.test(a) && (!"1".equals(a.circle.privacy) || a.circle.followers.contains(me))) {
                all.add(0, a);
            }
        }
        if (hot) {
            all.sort((x, y) -> Long.compare(heat(y), heat(x)));
        }
        List<Object> list = new ArrayList<>();
        List<Object> people = new ArrayList<>();
        long last = 0;
        long lastHeat = 0;
        for (Article a : all) {
            boolean after = ts == 0 || (hot && heat(a) < heat) || ((!hot || heat(a) == heat) && a.time < ts);
            if (after && list.size() < limit) {
                list.add(articleJson(a, me, intOf(p, "replyLimit", 3)));
                people.addAll(people(a));
                last = a.time;
                lastHeat = heat(a);
            }
        }
        Reply r = ok().put("articles", list).put("ts", last).put("total", all.size()).put("userInfo", people);
        return (hot ? r.put("heat", lastHeat).put("recommend", circles(me, false)) : r).map;
    }

    private static long heat(Article a) {
        return a.likes.size() + a.replies.size();
    }

    /** The lists of all circles (no groupId) bring the recommended circles along. */
    private Object withRecommend(Map<String, String> p, Object page) {
        if (!p.containsKey("groupId")) {
            ((Map<String, Object>) page).put("recommend", circles(me(p), false));
        }
        return page;
    }

    private Object hot(Map<String, String> p, Map<String, Upload> f) {
        return page(p, a -> true, true);
    }

    private Object byTopic(Map<String, String> p, Map<String, Upload> f) throws Failure {
        String id = MosServer.need(p, "topicId");
        if (!topics.containsValue(id)) {
            throw new Failure(ERROR, "no topic " + id);
        }
        return page(p, a -> MosServer.split(a.marks).stream().anyMatch(m -> id.equals(topics.get(m))), false);
    }

    /** The topics of an article as "name#topicId". */
    private List<String> marks(Article a) {
        List<String> list = new ArrayList<>();
        for (String name : MosServer.split(a.marks)) {
            list.add(name + "#" + topics.get(name));
        }
        return list;
    }

    /** The articles whose text has the keyword, and the circles whose name has it. */
    private Object search(Map<String, String> p, Map<String, Upload> f) throws Failure {
        String key = MosServer.need(p, "keyword").toLowerCase();
        Member me = me(p);
        List<Object> groups = new ArrayList<>();
        for (Circle c : circles.values()) {
            if (!c.deleted && c.name.toLowerCase().contains(key) && (!"1".equals(c.privacy) || c.followers.contains(me))) {
                groups.add(circleJson(c, me));
            }
        }
        Map<String, Object> page = page(p, a -> (Objects.toString(a.subject, "") + " " + Objects.toString(a.content, "")).toLowerCase().contains(key), false);
        page.put("groups", groups);
        return page;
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
                .put("articleAts", MosServer.split(a.ats)).put("articleMarks", marks(a)).map;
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
        boolean nick = "1".equals(r.nickname);
        note(a.author, r.author, "1", "reply", "评论了你的动态", articleNote(a, r), nick, "reply", a.circle.id);
        if (r.to != a.author) {
            note(r.to, r.author, "1", "reply", "回复了你的评论", articleNote(a, r), nick, "reply", a.circle.id);
        }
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

    private Member follower(Circle c, String account) throws Failure {
        Member m = server.memberByAccount(account);
        if (m == null || !c.followers.contains(m)) {
            throw new Failure(ERROR, account + " does not follow the circle");
        }
        return m;
    }

    private Object passTo(Map<String, String> p, Map<String, Upload> f) throws Failure {
        Circle c = administered(p);
        Member to = follower(c, MosServer.need(p, "toUserid"));
        c.admin = to;
        c.assistants.remove(to);
        note(to, me(p), "4", "passto", "把圈子转让给了你", circleJson(c, to), false, "passto", c.id);
        return ok().map;
    }

    /** The picture stored here that imgPath names by its address path (".../files/bg/b1/x.jpg"). */
    private String picture(Map<String, String> p) throws Failure {
        String path = MosServer.need(p, "imgPath");
        int at = path.indexOf("/files/");
        String stored = at >= 0 ? path.substring(at + 7) : path.replaceFirst("^/", "");
        if (!files.containsKey("/" + stored)) {
            throw new Failure(ERROR, "no picture " + path);
        }
        return stored;
    }

    private Object backgrounds(Map<String, String> p, Map<String, Upload> f) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> t : themes.entrySet()) {
            List<Object> images = new ArrayList<>();
            for (String path : t.getValue()) {
                images.add(new Reply().put("imgPath", path).map);
            }
            list.add(new Reply().put("groupName", t.getKey()).put("groupImgs", images).map);
        }
        return ok().put("themes", list).map;
    }

    /** A background picture the administrator offers under a theme. */
    void addBackground(String theme, String name, byte[] image) {
        String path = "bg/" + server.newId("b") + "/" + name;
        files.put("/" + path, image);
        themes.computeIfAbsent(theme, k -> new ArrayList<>()).add(path);
    }

    /** Where the circle messages also go as IM system notices: the IM server and the account they come from. */
    /**
     * The article a message tells of, with the reply it is about; the message screen names that
     * reply's writer by "ouid" and "originalNicknameReply".
     */
    private Map<String, Object> articleNote(Article a, Reply2 r) {
        Map<String, Object> j = articleJson(a, a.author, 0);
        List<Object> rl = new ArrayList<>();
        if (r != null) {
            Map<String, Object> reply = replyJson(r);
            reply.put("ouid", r.author.account());
            reply.put("ouname", r.author.name);
            reply.put("originalNicknameReply", r.nickname);
            rl.add(reply);
        }
        j.put("rl", rl);
        return j;
    }

    /**
     * A circle message to someone else (type "1" comment, "2" like, "4" management), kept for
     * msg.list and sent on as the IM notice {"sysnotice":{"qzevent":event,...}}.
     */
    private void note(Member to, Member from, String type, String subtype, String title, Object payload, boolean nickname,
            String event, String groupId) {
        if (to == null || to == from) {
            return;
        }
        Note n = new Note();
        n.to = to;
        n.type = type;
        n.time = server.tick();
        n.json = new Reply().put("id", server.newId("m")).put("msgtype", type).put("subtype", subtype).put("title", title)
                .put("occurtime", String.valueOf(n.time)).put("fromts", n.time).put("payload", Json.write(noNulls(payload)))
                .put("from", from.account()).put("isoption", "0").put("fromNicknameUser", nickname ? "1" : "0")
                .put("needpid", new ArrayList<>()).map;
        notes.add(n);
        String text = (nickname && nicknames.containsKey(from) ? nicknames.get(from) : from.name) + " " + title;
        tell(to, from, new Reply().put("qzevent", event).put("groupid", groupId).put("title", text).map, text);
    }

    private void tell(Member to, Member from, Map<String, Object> notice, String text) {
        com.welmerex.im.server.ImServer.sendFrom(from.imAccount, to.imAccount, text,
                Json.write(new Reply().put("sysnotice", notice).map));
    }

    private static Object noNulls(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (e.getValue() != null) {
                    m.put(String.valueOf(e.getKey()), noNulls(e.getValue()));
                }
            }
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) {
                l.add(noNulls(o));
            }
            return l;
        }
        return v;
    }

    /** The user's circle messages of a type ("0" all), newest first, older than ts; hasMore "1" when none are left. */
    private Object messages(Map<String, String> p, Map<String, Upload> f) {
        Member me = me(p);
        String type = p.containsKey("type") ? p.get("type") : "0";
        long ts = longOf(p, "ts");
        int limit = intOf(p, "limit", 20);
        List<Object> list = new ArrayList<>();
        Set<Member> from = new LinkedHashSet<>();
        long last = 0;
        boolean more = false;
        for (int i = notes.size() - 1; i >= 0 && !more; i--) {
            Note n = notes.get(i);
            if (n.to == me && ("0".equals(type) || type.equals(n.type)) && (ts == 0 || n.time < ts)) {
                more = list.size() == limit;
                if (!more) {
                    list.add(n.json);
                    from.add(server.memberByAccount((String) n.json.get("from")));
                    last = n.time;
                }
            }
        }
        List<Object> people = new ArrayList<>();
        for (Member m : from) {
            people.add(person(m));
        }
        return ok().put("msgs", list).put("ts", last).put("hasMore", more ? "0" : "1").put("userInfo", people).map;
    }

    private static final java.util.regex.Pattern SIZED = java.util.regex.Pattern.compile("(.+)_(\\d+)x(\\d+)");

    /** A stored file; "path_WxH" asks for a picture at that size. */
    byte[] file(String path) {
        java.util.regex.Matcher m = SIZED.matcher(path);
        if (!files.containsKey(path) && m.matches() && files.containsKey(m.group(1))) {
            return scaled(files.get(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        return files.get(path);
    }

    private static byte[] scaled(byte[] picture, int width, int height) {
        try {
            java.awt.image.BufferedImage in = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
            if (in == null || width == 0 || height == 0) {
                return picture;
            }
            java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            out.createGraphics().drawImage(in, 0, 0, width, height, null);
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(out, "jpg", bytes);
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            return picture;
        }
    }
}
