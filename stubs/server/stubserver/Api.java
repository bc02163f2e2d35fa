// Stand-in for the app's backend on this machine: the in-memory data and the rules of the REST API,
// the image host and the video host that StubServer routes every request to.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/**
 * Every request goes through the synchronized handle, so only one request at a time touches the
 * maps below. All users, posts, replies, votes and stored files live only in these fields, so a
 * reset or a restart loses them.
 */
final class Api {

    private static final String JSON = "application/json; charset=UTF-8";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int POSTS_PAGE = 10;
    private static final int REPLIES_PAGE = 10;
    private static final int ANSWERS_PAGE = 5;
    private static final int PAGE = 20;
    /** Upload states, one step further on each GET; the last one holds the served urls. */
    private static final String[] GIFV_STATES = {"uploaded", "processing", "thumbready"};
    private static final String[] VIDEO_STATES = {"uploaded", "processing", "ready"};

    static final class UserRec {
        long n, created;
        String id, account, email, name, nick, avatar;
        boolean registered, publicAvatar = true, notifications = true;
    }

    static final class PostRec {
        long n, created, updated;
        String id, userId, title, body, link, saveAs;
        int type, ups, downs, shares, numReplies;
        boolean nsfw;
        JsonObject thumbnail;
        JsonArray images;
        List<String> topics;
    }

    static final class ReplyRec {
        long n, created;
        String id, postId, parentId, userId, body;
        int ups;
    }

    static final class VoteRec {
        String userId, ownerId, type, item;
        int vote;
        long at;
    }

    static final class NotifRec {
        long n, at;
        String to, who, what, postId;
    }

    static final class Upload {
        int id, polls, width, height;
        boolean gifv;
        String name;
        Stored file, thumb;
    }

    static final class Stored {
        final String type;
        final byte[] data;

        Stored(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** Ends a request with an error the app reads: {"errors": [message]} under the status. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, UserRec> users = new LinkedHashMap<>();
    private final Map<String, UserRec> accounts = new HashMap<>();
    private final Map<String, UserRec> tokens = new HashMap<>();
    private final Map<String, PostRec> posts = new LinkedHashMap<>();
    private final Map<String, ReplyRec> replies = new LinkedHashMap<>();
    private final Map<String, VoteRec> votes = new LinkedHashMap<>();
    private final List<NotifRec> notifications = new ArrayList<>();
    private final List<JsonObject> topics = new ArrayList<>();
    private final Map<String, JsonObject> subscriptions = new HashMap<>();
    private final Set<String> reports = new HashSet<>();
    private final Map<String, Stored> files = new HashMap<>();
    private final Map<Integer, Upload> uploads = new HashMap<>();
    private final JsonArray reasons = load("reasons.json").getAsJsonArray();
    private long seq;

    Api() {
        reset();
    }

    /** How far this server's clock has been moved on (passTime), so that what it holds ages. */
    private long passed;

    private long now() {
        return System.currentTimeMillis() + passed;
    }

    synchronized void passTime(long millis) {
        passed += millis;
    }

    synchronized void reset() {
        passed = 0;
        for (Map<?, ?> map : List.of(users, accounts, tokens, posts, replies, votes, subscriptions, files, uploads)) {
            map.clear();
        }
        notifications.clear();
        reports.clear();
        topics.clear();
        load("topics.json").getAsJsonArray().forEach(t -> topics.add(t.getAsJsonObject()));
        files.put("avatar-default.png", new Stored("image/png", Media.avatar("", true)));
        seq = 0;
    }

    synchronized Res handle(Req r) {
        try {
            return route(r);
        } catch (Fail f) {
            JsonArray errors = new JsonArray();
            errors.add(f.getMessage());
            return new Res(f.status, JSON, gson.toJson(obj("errors", errors)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Res route(Req r) {
        String p = r.path;
        boolean get = r.method.equals("GET");
        boolean post = r.method.equals("POST");
        boolean delete = r.method.equals("DELETE");
        if (get && (p.startsWith("/img/files/") || p.startsWith("/video/files/"))) {
            Stored file = files.get(p.substring(p.lastIndexOf('/') + 1));
            check(file != null, 404, "Arquivo não encontrado");
            return new Res(200, file.type, file.data);
        }
        if (get && p.equals("/stub")) return json(obj("server", "stubserver"));
        if (post && p.equals("/stub/reset")) {
            reset();
            return new Res(200, JSON, new byte[0]);
        }
        if (post && p.equals("/stub/time")) {
            passTime(Long.parseLong(r.query.get("ms")));
            return new Res(200, JSON, new byte[0]);
        }
        if (post && p.equals("/img/v1/upload")) return uploadImages(r);
        if (p.startsWith("/video/")) return video(r, p.substring("/video".length()), get, post);
        check(p.startsWith("/api/v1/"), 404, "Não encontrado: " + r.method + " " + p);
        String a = p.substring("/api/v1".length());
        if (get && a.equals("/users/info")) return json(fullUser(caller(r), r));
        a = a.length() > 1 && a.endsWith("/") ? a.substring(0, a.length() - 1) : a;
        if (post && a.equals("/users/authorize")) return authorize(r);
        if (post && a.equals("/users")) return saveUser(r);
        if (post && a.equals("/users/votes")) return votesOf(r);
        if (post && a.equals("/users/uservotes")) return userVotes(r);
        if (get && a.equals("/users/notifications")) return notificationsOf(r);
        if (a.matches("/users/subscribe(/.*)?")) return subscribe(r, a.substring("/users/subscribe".length()), get, post);
        if (get && a.startsWith("/users/")) return userPages(r, a.substring("/users/".length()).split("/"));
        if (get && a.equals("/posts")) return listPosts(r, "novos");
        if (get && a.equals("/posts/busca")) return search(r);
        if (get && a.matches("/posts/(destaques|novos|top)")) return listPosts(r, a.substring("/posts/".length()));
        if (post && a.equals("/posts")) return savePost(r);
        if (delete && a.equals("/posts")) return deletePost(r);
        if (post && a.startsWith("/posts/")) return json(postJson(findPost(a.substring("/posts".length())), r, optionalCaller(r)));
        if (get && a.equals("/reply")) return listReplies(r);
        if (post && a.equals("/reply")) return saveReply(r);
        if (delete && a.equals("/reply")) return deleteReply(r);
        if (post && a.equals("/vote")) return vote(r);
        if (get && a.equals("/ranking")) return ranking(r);
        if (get && a.equals("/report")) return json(reasons);
        if (post && a.equals("/report")) return report(r);
        if (post && a.equals("/shares")) return share(r);
        if (get && a.equals("/topic/top")) return topTopics(r);
        throw new Fail(404, "Não encontrado: " + r.method + " " + p);
    }

    /** Google tokens read "google:<email>", Facebook ones "facebook:<id or email>". */
    private Res authorize(Req r) {
        JsonObject b = body(r);
        String provider = text(b, "provider");
        String token = text(b, "accessToken").trim();
        String prefix = provider.equals("googleplus") ? "google:" : provider.equals("facebook") ? "facebook:" : "?";
        check(token.startsWith(prefix) && token.length() > prefix.length(), 401, "Não foi possível entrar com esta conta");
        String account = provider + ":" + token.substring(prefix.length()).trim().toLowerCase(Locale.ROOT);
        UserRec u = accounts.get(account);
        if (u == null) {
            u = new UserRec();
            u.n = ++seq;
            u.id = String.valueOf(u.n);
            u.account = account;
            String login = account.substring(provider.length() + 1);
            u.email = login.contains("@") ? login : login + "@facebook.com";
            u.name = nameOf(login);
            u.avatar = "/img/files/avatar-" + u.id + ".png";
            u.created = now();
            files.put("avatar-" + u.id + ".png", new Stored("image/png", Media.avatar(account, false)));
            users.put(u.id, u);
            accounts.put(account, u);
        }
        String auth = UUID.randomUUID().toString().replace("-", "");
        tokens.put(auth, u);
        return json(obj("auth", auth, "user", fullUser(u, r)));
    }

    /** Registers the caller (nick, public avatar, notifications) or updates the registered caller. */
    private Res saveUser(Req r) {
        UserRec u = caller(r);
        JsonObject b = body(r);
        String nick = text(b, "nick").trim();
        check(!nick.isEmpty(), 400, "Escolha um apelido");
        check(nick.matches("[^\\s/?#&%@]+"), 400, "O apelido não pode ter espaços nem / ? # & % @");
        check(users.values().stream().noneMatch(o -> o != u && o.registered && nick.equalsIgnoreCase(o.nick)), 400,
                "O apelido " + nick + " já está em uso");
        u.nick = nick;
        u.name = text(b, "name").trim().isEmpty() ? u.name : text(b, "name").trim();
        u.publicAvatar = b.has("isPublicAvatar") ? b.get("isPublicAvatar").getAsBoolean() : u.publicAvatar;
        u.notifications = b.has("notificationsEnabled") ? b.get("notificationsEnabled").getAsBoolean() : u.notifications;
        if (!u.registered) {
            u.registered = true;
            u.created = now();
        }
        return json(fullUser(u, r));
    }

    /** GET /users/{nick}/, /users/{nick}/posts/, /users/{nick}/replies/, /users/{nick}/avatar/. */
    private Res userPages(Req r, String[] parts) {
        UserRec u = users.values().stream().filter(x -> x.registered && x.nick.equalsIgnoreCase(parts[0])).findFirst()
                .orElseThrow(() -> new Fail(404, "Usuário não encontrado"));
        String what = parts.length > 1 ? parts[1] : "";
        String type = r.query.getOrDefault("type", "novos");
        UserRec me = optionalCaller(r);
        switch (what) {
            case "":
                return json(publicUser(u, r));
            case "avatar":
                Stored file = files.get(u.publicAvatar ? u.avatar.substring("/img/files/".length()) : "avatar-default.png");
                return new Res(200, file.type, file.data);
            case "posts":
                List<PostRec> list = filter(posts, p -> p.userId.equals(u.id));
                list.sort(postOrder(type));
                return json(postPage(r, list, new LinkedHashMap<>(), me));
            case "replies":
                List<ReplyRec> mine = filter(replies, x -> x.userId.equals(u.id));
                mine.sort(type.equals("top") ? Comparator.comparingInt((ReplyRec x) -> -x.ups).thenComparingLong(x -> -x.n)
                        : Comparator.comparingLong((ReplyRec x) -> -x.n));
                JsonArray data = new JsonArray();
                for (ReplyRec x : slice(mine, page(r), PAGE)) {
                    data.add(obj("post", postJson(posts.get(x.postId), r, me), "body", x.body, "createdUtc", utc(x.created)));
                }
                return json(obj("data", data, "next", next(r, r.path, new LinkedHashMap<>(), mine.size(), PAGE)));
            default:
                throw new Fail(404, "Não encontrado: " + r.path);
        }
    }

    /** Which of the given items (of one type) the caller voted on, and how. */
    private Res votesOf(Req r) {
        UserRec me = caller(r);
        JsonObject b = body(r);
        String type = text(b, "type").isEmpty() ? "post" : text(b, "type");
        JsonArray out = new JsonArray();
        if (b.has("items") && b.get("items").isJsonArray()) {
            for (JsonElement item : b.getAsJsonArray("items")) {
                VoteRec v = votes.get(voteKey(me.id, type, item.getAsString()));
                if (v != null) {
                    out.add(obj("item", v.item, "vote", v.vote, "type", v.type));
                }
            }
        }
        return json(out);
    }

    /** The posts the caller voted up, the latest vote first. */
    private Res userVotes(Req r) {
        UserRec me = caller(r);
        List<PostRec> list = votes.values().stream().filter(v -> v.userId.equals(me.id) && v.type.equals("post") && v.vote == 1)
                .sorted(Comparator.comparingLong(v -> -v.at)).map(v -> posts.get(v.item)).collect(Collectors.toList());
        return json(postPage(r, list, new LinkedHashMap<>(), me));
    }

    private Res notificationsOf(Req r) {
        UserRec me = caller(r);
        List<NotifRec> list = notifications.stream().filter(n -> n.to.equals(me.id))
                .sorted(Comparator.comparingLong((NotifRec n) -> -n.at).thenComparingLong(n -> -n.n)).collect(Collectors.toList());
        JsonArray data = new JsonArray();
        Set<String> voted = new LinkedHashSet<>();
        for (NotifRec n : slice(list, page(r), PAGE)) {
            data.add(obj("who", publicUser(users.get(n.who), r), "what", n.what, "post", postJson(posts.get(n.postId), r, me),
                    "createdUtc", utc(n.at)));
            VoteRec v = votes.get(voteKey(me.id, "post", n.postId));
            if (v != null && v.vote == 1) {
                voted.add(n.postId);
            }
        }
        return json(obj("data", data, "next", next(r, r.path, new LinkedHashMap<>(), list.size(), PAGE),
                "startsPosition", (page(r) - 1) * PAGE, "votedItems", voted));
    }

    /** "" registers (body; empty answer, read as Void), "/{device}" checks, "/{device}/{token}" updates the token. */
    private Res subscribe(Req r, String rest, boolean get, boolean post) {
        UserRec me = caller(r);
        String[] parts = rest.isEmpty() ? new String[0] : rest.substring(1).split("/");
        if (post && parts.length == 0) {
            JsonObject b = body(r);
            check(!text(b, "deviceId").isEmpty(), 400, "Dispositivo não informado");
            b.addProperty("userId", me.id);
            subscriptions.put(text(b, "deviceId"), b);
            return new Res(200, JSON, new byte[0]);
        }
        check(parts.length == (get ? 1 : 2) && (get || post), 404, "Não encontrado: " + r.path);
        JsonObject s = subscriptions.get(parts[0]);
        if (get) {
            return json(s == null ? new JsonArray() : gson.toJsonTree(List.of(s)));
        }
        if (s != null) {
            merge(s, obj("token", parts[1], "firebaseToken", parts[1], "userId", me.id));
        }
        return json(gson.toJsonTree(s != null));
    }

    private Res listPosts(Req r, String type) {
        String topic = r.query.get("topic");
        List<PostRec> list = filter(posts, p -> topic == null || hasTopic(p, topic));
        list.sort(postOrder(type));
        Map<String, String> keep = new LinkedHashMap<>();
        if (topic != null) {
            keep.put("topic", topic);
        }
        return json(postPage(r, list, keep, optionalCaller(r)));
    }

    /** Posts whose title, text, topics or author hold every word of q, newest first. */
    private Res search(Req r) {
        String q = r.query.getOrDefault("q", "");
        List<String> words = words(q);
        List<PostRec> list = filter(posts, p -> {
            StringBuilder all = new StringBuilder(p.title).append(' ').append(p.body).append(' ').append(users.get(p.userId).nick);
            topicsOf(p).forEach(t -> all.append(' ').append(text(t, "title")));
            String haystack = " " + String.join(" ", words(all.toString())) + " ";
            return !words.isEmpty() && words.stream().allMatch(haystack::contains);
        });
        list.sort(postOrder("novos"));
        Map<String, String> keep = new LinkedHashMap<>();
        keep.put("q", q);
        return json(postPage(r, list, keep, optionalCaller(r)));
    }

    /** New post, or with an id the edit of the caller's post; answers the post's saveAs. */
    private Res savePost(Req r) {
        UserRec me = member(r);
        JsonObject b = body(r);
        String id = text(b, "id");
        String title = text(b, "title").trim();
        check(title.length() >= 5, 400, "O título é muito curto");
        List<String> slugs = topicsFrom(b.get("topics"));
        check(!slugs.isEmpty(), 400, "Escolha um tópico");
        int type = b.has("type") ? b.get("type").getAsInt() : 1;
        check(type == 1 || type == 2, 400, "Tipo de post inválido");
        JsonObject thumb = b.has("thumbnail") && b.get("thumbnail").isJsonObject() ? b.getAsJsonObject("thumbnail") : null;
        boolean hasThumb = !text(thumb, "url").isEmpty();
        String link = text(b, "link");
        PostRec p;
        if (!id.isEmpty()) {
            p = posts.get(id);
            check(p != null, 404, "Post não encontrado");
            check(p.userId.equals(me.id), 403, "Você só pode editar seus próprios posts");
            p.updated = now();
        } else {
            check(hasThumb || !link.isEmpty(), 400, "Envie uma imagem ou um GIF");
            p = new PostRec();
            p.n = ++seq;
            p.id = String.valueOf(p.n);
            p.userId = me.id;
            p.created = now();
            p.updated = p.created;
            p.saveAs = "/geral/" + slug(title) + "-" + p.id + ".html";
            posts.put(p.id, p);
        }
        p.title = escape(title);
        p.body = escape(text(b, "body"));
        p.type = type;
        p.nsfw = b.has("nsfw") && b.get("nsfw").getAsBoolean();
        p.topics = slugs;
        p.thumbnail = hasThumb ? thumb : p.thumbnail;
        p.images = b.has("images") && b.get("images").isJsonArray() ? b.getAsJsonArray("images") : p.images;
        p.link = link.isEmpty() ? p.link : link;
        return json(gson.toJsonTree(p.saveAs));
    }

    private Res deletePost(Req r) {
        UserRec me = caller(r);
        PostRec p = posts.get(r.query.getOrDefault("postId", ""));
        check(p != null, 404, "Post não encontrado");
        check(p.userId.equals(me.id), 403, "Você só pode apagar seus próprios posts");
        posts.remove(p.id);
        for (ReplyRec x : filter(replies, x -> x.postId.equals(p.id))) {
            replies.remove(x.id);
            forgetVotes("reply", x.id);
        }
        forgetVotes("post", p.id);
        notifications.removeIf(n -> n.postId.equals(p.id));
        return json(gson.toJsonTree("ok"));
    }

    /** saveAs as the app holds it: "/geral/x.html", "/x.html" or "geral/x.html". */
    private PostRec findPost(String saveAs) {
        String key = saveAsKey(saveAs);
        return posts.values().stream().filter(p -> saveAsKey(p.saveAs).equals(key)).findFirst()
                .orElseThrow(() -> new Fail(404, "Post não encontrado"));
    }

    private static String saveAsKey(String saveAs) {
        return saveAs.replaceFirst("^/", "").replaceFirst("^geral/", "");
    }

    /** Top-level replies of ?post= (oldest first, answers nested), or the answers of ?parent=. */
    private Res listReplies(Req r) {
        UserRec me = optionalCaller(r);
        String parent = r.query.get("parent");
        if (parent != null) {
            check(replies.containsKey(parent), 404, "Comentário não encontrado");
            return json(replyPage(r, filter(replies, x -> parent.equals(x.parentId)), parent, page(r), me));
        }
        PostRec p = posts.get(r.query.getOrDefault("post", ""));
        check(p != null, 404, "Post não encontrado");
        return json(replyPage(r, filter(replies, x -> x.postId.equals(p.id) && x.parentId == null), null, page(r), me));
    }

    /** One page of replies; top-level pages (parent null) carry each reply's first page of answers. */
    private JsonObject replyPage(Req r, List<ReplyRec> list, String parent, int page, UserRec me) {
        int size = parent == null ? REPLIES_PAGE : ANSWERS_PAGE;
        JsonArray data = new JsonArray();
        JsonArray voted = new JsonArray();
        for (ReplyRec x : slice(list, page, size)) {
            JsonObject o = replyJson(x, r);
            List<ReplyRec> answers = parent == null ? filter(replies, a -> x.id.equals(a.parentId)) : List.of();
            if (!answers.isEmpty()) {
                o.add("replies", replyPage(r, answers, x.id, 1, me));
            }
            data.add(o);
            if (me != null && votes.containsKey(voteKey(me.id, "reply", x.id))) {
                voted.add(x.id);
            }
        }
        Map<String, String> keep = new LinkedHashMap<>();
        if (parent != null) {
            keep.put("parent", parent);
        }
        String next = page * size < list.size() ? next(r, "/api/v1/reply", keep, page + 1) : null;
        return obj("data", data, "next", next, "votedItems", voted);
    }

    /** New reply (liked by its author), answer (with parent) or, with an id, edit of the caller's. */
    private Res saveReply(Req r) {
        UserRec me = member(r);
        JsonObject b = body(r);
        String text = text(b, "body").trim();
        check(!text.isEmpty(), 400, "Escreva um comentário");
        if (!text(b, "id").isEmpty()) {
            ReplyRec x = replies.get(text(b, "id"));
            check(x != null, 404, "Comentário não encontrado");
            check(x.userId.equals(me.id), 403, "Você só pode editar seus próprios comentários");
            x.body = escape(text);
            return json(replyJson(x, r));
        }
        PostRec p = posts.get(text(b, "post"));
        check(p != null, 404, "Post não encontrado");
        ReplyRec answered = text(b, "parent").isEmpty() ? null : replies.get(text(b, "parent"));
        check(text(b, "parent").isEmpty() || (answered != null && answered.postId.equals(p.id)), 404, "Comentário não encontrado");
        ReplyRec x = new ReplyRec();
        x.n = ++seq;
        x.id = String.valueOf(x.n);
        x.postId = p.id;
        x.parentId = answered == null ? null : answered.parentId != null ? answered.parentId : answered.id;
        x.userId = me.id;
        x.body = escape(text);
        x.created = now();
        replies.put(x.id, x);
        p.numReplies++;
        applyVote(me, "reply", x.id, me.id, 1);
        if (answered != null && !answered.userId.equals(me.id)) {
            notify(answered.userId, me, "reply-response", p.id);
        }
        if (!p.userId.equals(me.id) && (answered == null || !answered.userId.equals(p.userId))) {
            notify(p.userId, me, "reply", p.id);
        }
        return json(replyJson(x, r));
    }

    private Res deleteReply(Req r) {
        UserRec me = caller(r);
        ReplyRec x = replies.get(r.query.getOrDefault("replyId", ""));
        check(x != null, 404, "Comentário não encontrado");
        check(x.userId.equals(me.id), 403, "Você só pode apagar seus próprios comentários");
        List<ReplyRec> gone = filter(replies, a -> x.id.equals(a.parentId));
        gone.add(x);
        for (ReplyRec g : gone) {
            replies.remove(g.id);
            forgetVotes("reply", g.id);
            posts.get(g.postId).numReplies--;
        }
        return json(gson.toJsonTree("ok"));
    }

    /**
     * Posts take 1 (up), -1 (down) and 0 (remove); a new vote replaces the other one. Replies only
     * take likes: 1 likes, -1 or 0 take the like back. Repeating the vote one holds is refused.
     */
    private Res vote(Req r) {
        UserRec me = member(r);
        JsonObject b = body(r);
        String item = text(b, "item");
        String type = text(b, "type").isEmpty() ? "post" : text(b, "type");
        int value = b.has("vote") ? b.get("vote").getAsInt() : 1;
        boolean isPost = type.equals("post");
        check(isPost ? posts.containsKey(item) : type.equals("reply") && replies.containsKey(item), 404, "Item não encontrado");
        check(value >= -1 && value <= 1, 400, "Voto inválido");
        String owner = isPost ? posts.get(item).userId : replies.get(item).userId;
        VoteRec old = votes.get(voteKey(me.id, type, item));
        if (!isPost && value == -1) {
            check(old != null, 400, "Nenhuma curtida sua neste comentário");
            value = 0;
        }
        check(value == 0 || old == null || old.vote != value, 400, "Você já votou neste item");
        applyVote(me, type, item, owner, value);
        if (value == 1 && isPost && !owner.equals(me.id)) {
            notifications.removeIf(n -> n.what.equals("vote") && n.who.equals(me.id) && n.postId.equals(item));
            notify(owner, me, "vote", item);
        }
        return json(gson.toJsonTree("ok"));
    }

    private void applyVote(UserRec me, String type, String item, String owner, int value) {
        String key = voteKey(me.id, type, item);
        VoteRec old = votes.remove(key);
        tally(type, item, old == null ? 0 : old.vote, -1);
        if (value != 0) {
            VoteRec v = new VoteRec();
            v.userId = me.id;
            v.ownerId = owner;
            v.type = type;
            v.item = item;
            v.vote = value;
            v.at = now();
            votes.put(key, v);
            tally(type, item, value, 1);
        }
    }

    private void tally(String type, String item, int vote, int delta) {
        if (type.equals("post")) {
            posts.get(item).ups += vote == 1 ? delta : 0;
            posts.get(item).downs += vote == -1 ? delta : 0;
        } else {
            replies.get(item).ups += vote == 1 ? delta : 0;
        }
    }

    private void forgetVotes(String type, String item) {
        votes.values().removeIf(v -> v.type.equals(type) && v.item.equals(item));
    }

    /** Registered users by the points others' votes gave their posts and replies in the period. */
    private Res ranking(Req r) {
        String order = r.query.getOrDefault("order", "sempre").toLowerCase(Locale.ROOT);
        int period = List.of("sempre", "hoje", "semana").indexOf(order);
        check(period >= 0, 400, "Período inválido: use hoje, semana ou sempre");
        long now = now();
        List<UserRec> list = filter(users, u -> u.registered);
        Map<String, int[]> scores = new HashMap<>();
        list.forEach(u -> scores.put(u.id, new int[4]));
        for (VoteRec v : votes.values()) {
            int[] s = scores.get(v.ownerId);
            if (s != null && !v.userId.equals(v.ownerId)) {
                s[0] += v.vote;
                s[1] += v.at >= now - DAY ? v.vote : 0;
                s[2] += v.at >= now - 7 * DAY ? v.vote : 0;
                s[3] += v.at >= now - 30 * DAY ? v.vote : 0;
            }
        }
        list.sort(Comparator.comparingInt((UserRec u) -> -scores.get(u.id)[period]).thenComparingInt(u -> -scores.get(u.id)[0])
                .thenComparing(u -> u.nick.toLowerCase(Locale.ROOT)));
        JsonArray data = new JsonArray();
        for (UserRec u : slice(list, page(r), PAGE)) {
            int[] s = scores.get(u.id);
            data.add(obj("id", u.id, "nick", u.nick, "avatar", u.publicAvatar ? r.base + u.avatar : "",
                    "totalPosts", count(posts, p -> p.userId.equals(u.id)), "totalReplies", count(replies, x -> x.userId.equals(u.id)),
                    "createdUtc", utc(u.created), "score", s[0], "scoreDay", s[1], "scoreWeek", s[2], "scoreMonth", s[3]));
        }
        return json(obj("data", data, "next", next(r, r.path, new LinkedHashMap<>(), list.size(), PAGE)));
    }

    private Res report(Req r) {
        UserRec me = member(r);
        JsonObject b = body(r);
        String reason = text(b, "reasonId");
        boolean known = false;
        for (JsonElement e : reasons) {
            known |= text(e.getAsJsonObject(), "id").equals(reason);
        }
        check(known, 400, "Escolha um motivo");
        String type = text(b, "type");
        String ref = text(b, "referenceId");
        Map<String, ?> where = type.equals("post") ? posts : type.equals("reply") ? replies : type.equals("user") ? users : Map.of();
        check(where.containsKey(ref), 404, "Item não encontrado");
        check(reports.add(me.id + "|" + type + "|" + ref), 400, "Você já denunciou este item");
        return json(gson.toJsonTree("ok"));
    }

    private Res share(Req r) {
        PostRec p = posts.get(text(body(r), "post"));
        check(p != null, 404, "Post não encontrado");
        p.shares++;
        return json(obj("shares", p.shares));
    }

    /** Seed topics and the posts' topics, the most used first; with the app's update control. */
    private Res topTopics(Req r) {
        JsonArray data = new JsonArray();
        if (r.query.getOrDefault("section", "geral").equals("geral")) {
            Map<String, Integer> uses = new HashMap<>();
            posts.values().forEach(p -> p.topics.forEach(slug -> uses.merge(slug, 1, Integer::sum)));
            topics.stream().sorted(Comparator.comparingInt(t -> -uses.getOrDefault(text(t, "slug"), 0))).forEach(data::add);
        }
        return json(obj("data", data, "updateControl", obj("mandatoryUpdate", false, "appVersion", "1.3.8")));
    }

    /** Known topics by slug or title; an unknown title becomes a new topic. At most three. */
    private List<String> topicsFrom(JsonElement element) {
        Set<String> slugs = new LinkedHashSet<>();
        if (element != null && element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                JsonObject t = e.isJsonObject() ? e.getAsJsonObject() : null;
                if (t == null || slugs.size() >= 3) {
                    continue;
                }
                JsonObject known = findTopic(text(t, "slug").isEmpty() ? text(t, "title") : text(t, "slug"));
                if (known == null && !text(t, "title").trim().isEmpty()) {
                    known = obj("title", escape(text(t, "title").trim()), "slug", slug(text(t, "title")), "description", "", "icon", "");
                    topics.add(known);
                }
                if (known != null) {
                    slugs.add(text(known, "slug"));
                }
            }
        }
        return new ArrayList<>(slugs);
    }

    private JsonObject findTopic(String slugOrTitle) {
        String key = plain(slugOrTitle.trim());
        return topics.stream().filter(t -> plain(text(t, "slug")).equals(key) || plain(text(t, "title")).equals(key))
                .findFirst().orElse(null);
    }

    private List<JsonObject> topicsOf(PostRec p) {
        return p.topics.stream().map(this::findTopic).collect(Collectors.toList());
    }

    private boolean hasTopic(PostRec p, String topic) {
        JsonObject t = findTopic(topic);
        return t != null && p.topics.contains(text(t, "slug"));
    }

    /** Stores each multipart file and answers its url and size, in the order sent. */
    private Res uploadImages(Req r) {
        caller(r);
        List<Media.Part> parts = Media.parts(r.contentType, r.body);
        check(!parts.isEmpty(), 400, "Envie pelo menos uma imagem");
        JsonArray out = new JsonArray();
        for (Media.Part part : parts) {
            Media.Img img = Media.inspect(part.data);
            check(img != null, 400, "Só aceitamos imagens GIF, PNG ou JPEG");
            String name = (++seq) + "-" + UUID.randomUUID().toString().substring(0, 8) + "." + img.ext;
            files.put(name, new Stored(img.type, part.data));
            out.add(obj("url", r.base + "/img/files/" + name, "width", img.width, "height", img.height));
        }
        return json(out);
    }

    /** POST /gifv and /upload take a multipart "file"; each GET of /gifv/{id} or /upload/{id} moves it on. */
    private Res video(Req r, String path, boolean get, boolean post) {
        Matcher m = Pattern.compile("/(gifv|upload)(?:/(\\d{1,9}))?").matcher(path);
        check(m.matches() && (post ? m.group(2) == null : get && m.group(2) != null), 404, "Não encontrado: " + r.method + " /video" + path);
        boolean gifv = m.group(1).equals("gifv");
        Upload u = post ? new Upload() : uploads.get(Integer.parseInt(m.group(2)));
        check(u != null && (post || u.gifv == gifv), 404, "Envio não encontrado");
        if (post) {
            Media.Part part = Media.parts(r.contentType, r.body).stream().filter(p -> "file".equals(p.name)).findFirst().orElse(null);
            check(part != null && part.data.length > 0, 400, "Envie o arquivo na parte file");
            Media.Img img = gifv ? Media.inspect(part.data) : null;
            byte[] thumb = img == null ? null : Media.firstFramePng(part.data);
            check(!gifv || thumb != null, 400, "Só aceitamos GIFs");
            String type = gifv ? img.type : part.type == null ? "video/mp4" : part.type;
            u.id = (int) ++seq;
            u.gifv = gifv;
            u.name = u.id + (gifv ? ".gifv" : "-video." + type.replaceAll("^.*/|[^A-Za-z0-9]", ""));
            u.file = new Stored(type, part.data);
            u.thumb = gifv ? new Stored("image/png", thumb) : null;
            u.width = gifv ? img.width : 0;
            u.height = gifv ? img.height : 0;
            uploads.put(u.id, u);
        } else if (++u.polls >= 2) {
            u.polls = 2;
            files.put(u.name, u.file);
            if (u.gifv) {
                files.put(u.id + "-thumb.png", u.thumb);
            }
        }
        String dir = r.base + "/video/files/";
        boolean ready = u.polls == 2;
        if (!u.gifv) {
            return json(obj("id", u.id, "state", VIDEO_STATES[u.polls], "url", ready ? dir + u.name : null));
        }
        JsonObject o = obj("id", u.id, "gifv_id", String.valueOf(u.id), "state", GIFV_STATES[u.polls]);
        return json(ready ? merge(o, obj("gifv_url", dir + u.name, "thumb_url", dir + u.id + "-thumb.png",
                "thumb_width", u.width, "thumb_height", u.height)) : o);
    }

    /** The signed-in user as the app stores it: with email, avatar and notification setting. */
    private JsonObject fullUser(UserRec u, Req r) {
        return merge(publicUser(u, r), obj("email", u.email, "avatar", r.base + u.avatar, "notificationsEnabled", u.notifications));
    }

    private JsonObject publicUser(UserRec u, Req r) {
        return obj("id", u.id, "name", u.name, "nick", u.nick, "avatar", u.publicAvatar ? r.base + u.avatar : null,
                "registered", u.registered, "totalPosts", count(posts, p -> p.userId.equals(u.id)),
                "totalReplies", count(replies, x -> x.userId.equals(u.id)), "createdUtc", utc(u.created),
                "isPublicAvatar", u.publicAvatar, "isModerator", false, "isDev", false, "isAdministrator", false);
    }

    /** A post with the caller's own marks upVoted and downVoted. */
    private JsonObject postJson(PostRec p, Req r, UserRec me) {
        JsonArray topicArray = new JsonArray();
        topicsOf(p).forEach(topicArray::add);
        VoteRec v = me == null ? null : votes.get(voteKey(me.id, "post", p.id));
        return obj("id", p.id, "title", p.title, "body", p.body, "link", p.link, "type", p.type, "nsfw", p.nsfw,
                "thumbnail", p.thumbnail != null ? p.thumbnail : obj("url", "", "width", 0, "height", 0),
                "user", publicUser(users.get(p.userId), r), "section", "geral", "topics", topicArray,
                "images", p.images != null ? p.images : new JsonArray(), "saveAs", p.saveAs, "numReplies", p.numReplies,
                "inactive", false, "createdUtc", utc(p.created), "updatedUtc", utc(p.updated), "ups", p.ups, "downs", p.downs,
                "score", p.ups - p.downs, "shares", p.shares, "upVoted", v != null && v.vote == 1, "downVoted", v != null && v.vote == -1);
    }

    private JsonObject replyJson(ReplyRec x, Req r) {
        return obj("id", x.id, "post", x.postId, "parent", x.parentId, "body", x.body, "user", publicUser(users.get(x.userId), r),
                "createdUtc", utc(x.created), "ups", x.ups);
    }

    /** One page of posts in the list shape, with the caller's up and down votes on that page. */
    private JsonObject postPage(Req r, List<PostRec> list, Map<String, String> keep, UserRec me) {
        JsonArray data = new JsonArray();
        JsonArray up = new JsonArray();
        JsonArray down = new JsonArray();
        for (PostRec p : slice(list, page(r), POSTS_PAGE)) {
            data.add(postJson(p, r, me));
            VoteRec v = me == null ? null : votes.get(voteKey(me.id, "post", p.id));
            if (v != null) {
                (v.vote == 1 ? up : down).add(p.id);
            }
        }
        return obj("data", data, "next", next(r, r.path, keep, list.size(), POSTS_PAGE), "startsPosition", (page(r) - 1) * POSTS_PAGE,
                "votedItems", up, "downVotedItems", down);
    }

    private Comparator<PostRec> postOrder(String type) {
        long now = now();
        Comparator<PostRec> newest = Comparator.comparingLong((PostRec p) -> -p.n);
        if (type.equals("top")) {
            return Comparator.comparingInt((PostRec p) -> p.downs - p.ups).thenComparing(newest);
        }
        if (type.equals("destaques")) {
            return Comparator.comparingDouble((PostRec p) -> -(p.ups - p.downs + p.numReplies + p.shares)
                    / Math.pow((now - p.created) / 3600000.0 + 2, 1.5)).thenComparing(newest);
        }
        return newest;
    }

    /** The next page of a list of total items, or null when this page is the last. */
    private static String next(Req r, String path, Map<String, String> keep, int total, int size) {
        return page(r) * size < total ? next(r, path, keep, page(r) + 1) : null;
    }

    /**
     * A URL whose query holds plain key=value pairs (values unencoded, with & = ? # turned into
     * spaces), as the app splits it by hand. Keys the app adds itself (os, type, order, post) stay out.
     */
    private static String next(Req r, String path, Map<String, String> keep, int page) {
        StringBuilder url = new StringBuilder(r.base).append(path).append('?');
        keep.forEach((k, v) -> url.append(k).append('=').append(v.replaceAll("[&=?#]", " ")).append('&'));
        return url.append("page=").append(page).toString();
    }

    private static int page(Req r) {
        String page = r.query.getOrDefault("page", "1").trim();
        return page.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(page)) : 1;
    }

    private static <T> List<T> slice(List<T> list, int page, int size) {
        int from = Math.min((page - 1) * size, list.size());
        return list.subList(from, Math.min(from + size, list.size()));
    }

    private static <T> List<T> filter(Map<String, T> map, Predicate<T> keep) {
        return map.values().stream().filter(keep).collect(Collectors.toList());
    }

    private static <T> int count(Map<String, T> map, Predicate<T> keep) {
        return (int) map.values().stream().filter(keep).count();
    }

    private UserRec optionalCaller(Req r) {
        String header = r.authorization;
        return header != null && header.startsWith("Token ") ? tokens.get(header.substring(6).trim()) : null;
    }

    private UserRec caller(Req r) {
        UserRec u = optionalCaller(r);
        check(u != null, 401, "Entre na sua conta para continuar");
        return u;
    }

    /** A caller who finished registration, as posting, replying, voting and reporting need. */
    private UserRec member(Req r) {
        UserRec u = caller(r);
        check(u.registered, 403, "Termine seu cadastro para continuar");
        return u;
    }

    private void notify(String to, UserRec who, String what, String postId) {
        NotifRec n = new NotifRec();
        n.n = ++seq;
        n.at = now();
        n.to = to;
        n.who = who.id;
        n.what = what;
        n.postId = postId;
        notifications.add(n);
    }

    private static String voteKey(String userId, String type, String item) {
        return userId + "|" + type + "|" + item;
    }

    private static void check(boolean ok, int status, String message) {
        if (!ok) {
            throw new Fail(status, message);
        }
    }

    private JsonObject body(Req r) {
        try {
            JsonElement e = new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Fail(400, "Corpo JSON inválido");
    }

    /** A string member, "" when absent or not a string. */
    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /** A JSON object from key, value pairs; values are strings, numbers, booleans, JSON or null. */
    private JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    private Res json(JsonElement e) {
        return new Res(200, JSON, gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    /** Dates as the app's DateUtils parses them, in UTC. */
    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Titles and bodies are shown as HTML by the app, so their markup characters are escaped. */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Lower case without accents, e.g. "Música" gives "musica". */
    private static String plain(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static List<String> words(String s) {
        return List.of(plain(s).split("[^a-z0-9]+")).stream().filter(w -> !w.isEmpty()).collect(Collectors.toList());
    }

    private static String slug(String s) {
        String slug = String.join("-", words(s));
        slug = slug.length() > 60 ? slug.substring(0, 60).replaceAll("-+$", "") : slug;
        return slug.isEmpty() ? "post" : slug;
    }

    /** "ana.maria@x.com" gives "Ana Maria". */
    private static String nameOf(String login) {
        String name = List.of(login.replaceAll("@.*$", "").split("[._+-]+")).stream().filter(w -> !w.isEmpty())
                .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" "));
        return name.isEmpty() ? login : name;
    }

    /** Reads a data file that the build puts beside this class on the class path. */
    private static JsonElement load(String name) {
        InputStream in = Api.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("Missing data file stubs/server/stubserver/" + name);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
