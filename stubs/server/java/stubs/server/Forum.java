/*
 * Backend stand-in (stubs/server), not the app's real backend: the posts, comments and likes on
 * poses and other entities, the entity activity counters and the uploaded media. Each post gets a
 * counter in its thread (1, 2, ...) that the app pages by; a post's photo is served by the post's token.
 * Kept in memory only.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Forum {
    private static final DateTimeFormatter POST_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    static final class Post {
        final String token = UUID.randomUUID().toString().replace("-", "");
        final List<Post> children = new ArrayList<>();
        final Set<Long> likes = new HashSet<>();
        int entityType, counter, mediaType;
        long entityId, seq, userId;
        String fbId, fbName, text, mediaToken, mediaSmallToken;
        boolean expert, share;
        Instant date;
    }

    private final Map<String, Post> posts = new HashMap<>();
    private final Map<String, List<Post>> threads = new HashMap<>();
    private final Map<String, StubServer.Blob> uploads = new HashMap<>();
    private final Map<String, int[]> counters = new HashMap<>();
    private final Map<String, Set<Long>> likes = new HashMap<>();

    List<Post> thread(int entityType, long entityId) {
        return threads.computeIfAbsent(entityType + "/" + entityId, k -> new ArrayList<>());
    }

    Post post(String token) {
        Post post = posts.get(token);
        if (post == null) throw new StubServer.Refusal(404, "post not found");
        return post;
    }

    /** A new post, or a comment when it names a parent; sent again with the same seq it is not doubled. */
    Post create(int entityType, long entityId, Accounts.User user, Request request) {
        String parent = request.param("parent_token");
        List<Post> list = parent == null || parent.isEmpty() ? thread(entityType, entityId) : post(parent).children;
        long seq = request.number("seq", 0);
        for (Post old : list) {
            if (old.userId == user.id && old.seq == seq) return old;
        }
        Post post = new Post();
        post.entityType = entityType;
        post.entityId = entityId;
        post.seq = seq;
        post.userId = user.id;
        post.fbId = user.fbId();
        post.fbName = user.fbName();
        post.text = request.params.getOrDefault("text", "");
        post.mediaType = (int) request.number("media_type", 0);
        post.mediaToken = request.params.getOrDefault("media_token", "");
        post.mediaSmallToken = request.params.getOrDefault("media_small_token", "");
        post.expert = request.number("expert", 0) == 1;
        post.share = request.number("share", 0) == 1;
        post.date = Instant.now();
        post.counter = list.size() + 1;
        list.add(post);
        posts.put(post.token, post);
        return post;
    }

    /**
     * A page of a thread: newest first below "before", or, when recent, oldest first above "since";
     * "share" and "self" keep only shared posts or the caller's own.
     */
    JsonArray page(List<Post> list, Request request, long viewer, boolean recent) {
        long before = request.number("before", 0), since = request.number("since", 0);
        boolean social = request.number("social", 0) == 1;
        boolean shared = request.number("share", 0) == 1, self = request.number("self", 0) == 1;
        List<Post> hits = new ArrayList<>();
        for (Post p : list) {
            if ((before <= 0 || p.counter < before) && p.counter > since
                    && (!shared || p.share) && (!self || p.userId == viewer)) {
                hits.add(p);
            }
        }
        if (!recent) Collections.reverse(hits);
        JsonArray array = new JsonArray();
        hits.stream().limit(request.number("amount", 10)).forEach(p -> array.add(json(p, viewer, social)));
        return array;
    }

    JsonObject json(Post p, long viewer, boolean social) {
        JsonObject o = new JsonObject();
        o.addProperty("token", p.token);
        o.addProperty("i_liked", p.likes.contains(viewer));
        o.addProperty("hidden", false);
        if (social) {
            o.addProperty("children_count", p.children.size());
            o.addProperty("likes_count", p.likes.size());
            return o;
        }
        o.addProperty("status", 0);
        o.addProperty("entity_id", p.entityId);
        o.addProperty("entity_type", p.entityType);
        o.addProperty("user_id", p.userId);
        o.addProperty("fb_id", p.fbId);
        o.addProperty("fb_name", p.fbName);
        o.addProperty("expert", p.expert);
        o.addProperty("share", p.share);
        o.addProperty("seq", p.seq);
        o.addProperty("counter", p.counter);
        o.addProperty("text", p.text);
        o.addProperty("children_cnt", p.children.size());
        o.addProperty("likes_cnt", p.likes.size());
        o.addProperty("abuse_cnt", 0);
        o.addProperty("post_date", POST_DATE.format(p.date));
        o.addProperty("media_type", p.mediaType);
        o.addProperty("media_token", p.mediaToken);
        o.addProperty("media_small_token", p.mediaSmallToken);
        return o;
    }

    /** Records activity 1 (a view), 2 (a like, given again: taken back) or 3 (a training); 0 only reads. */
    JsonObject activity(int entityType, long entityId, int activity, long user) {
        String key = entityType + "/" + entityId;
        int[] counts = counters.computeIfAbsent(key, k -> new int[2]);
        Set<Long> liked = likes.computeIfAbsent(key, k -> new HashSet<>());
        if (activity == 1) counts[0]++;
        else if (activity == 2 && !liked.remove(user)) liked.add(user);
        else if (activity == 3) counts[1]++;
        else if (activity != 0 && activity != 2) throw new StubServer.Refusal(400, "unknown activity");
        JsonObject o = new JsonObject();
        o.addProperty("views_cnt", counts[0]);
        o.addProperty("entity_type", entityType);
        o.addProperty("entity_id", entityId);
        o.addProperty("likes_cnt", liked.size());
        o.addProperty("train_cnt", counts[1]);
        JsonObject reply = new JsonObject();
        reply.add("object", o);
        return reply;
    }

    String upload(StubServer.Blob media) {
        String token = UUID.randomUUID().toString().replace("-", "");
        uploads.put(token, media);
        return token;
    }

    /** An upload by its token, or a post's photo by the post's token: media type 111 its small copy, 101 the large. */
    StubServer.Blob uploaded(String token, String mediaType) {
        Post post = posts.get(token);
        if (post == null) return uploads.get(token);
        return uploads.get("111".equals(mediaType) ? post.mediaSmallToken : post.mediaToken);
    }
}
