// Stand-in for the comments (Canvass) REST server that the comments library reaches in its mock mode
// (system properties canvass.apiEndpoint=Mock, canvass.mockApiUrl=http://localhost:<port>/canvass/). It
// keeps the comments, replies, votes, abuse reports, follows and blocks posted to it, the profiles of the
// data's "comments" section (users, gifs) and answers the library's queries from them. The mock client sends
// no cookies: a request is the user of its Y cookie when it has one, else the data's signed-in user ("me").
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers each canvass request from maps held in memory: exchange keeps the last value of each
 * query parameter, picks the request's user, then runs route under the object's lock, so every
 * handler reads and changes the shared comment, vote, abuse, follow and block maps one request at
 * a time. Nothing is written outside the process, so posts, votes, follows and blocks last only as
 * long as this server runs, unlike a real comments service. A route that returns null gives 404, a
 * SecurityException gives 401 and any other exception gives 400.
 */
public class CommentsRoutes {
    private final JSONObject data;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** every comment and reply by id; a reply has "replyId" (its own id) and "messageId" (its parent's) */
    private final Map<String, JSONObject> messages = new LinkedHashMap<>();
    /** "user id" -> "UP" / "DOWN" */
    private final Map<String, String> votes = new HashMap<>();
    private final Map<String, String> abuse = new HashMap<>();
    private final Map<String, Set<String>> followees = new HashMap<>();
    private final Map<String, Set<String>> blocked = new HashMap<>();
    private long sequence;

    public CommentsRoutes(JSONObject all) throws JSONException {
        JSONObject comments = all.optJSONObject("comments");
        data = comments == null ? new JSONObject() : comments;
        JSONArray list = data.optJSONArray("users");
        for (int i = 0; list != null && i < list.length(); i++) {
            users.put(list.getJSONObject(i).getString("guid"), list.getJSONObject(i));
        }
        // comments the data starts with: each a Post with namespace, contextId, author and replyTo (a parent's id)
        list = data.optJSONArray("messages");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            post(m, m.getString("namespace"), m.getString("contextId"), m.getString("author"), m.optString("replyTo", null));
        }
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/canvass/", "");
        Map<String, String> p = new HashMap<>();
        Map<String, List<String>> form = new HashMap<>();
        NewsStandInServer.parseForm(ex.getRequestURI().getRawQuery(), form);
        form.forEach((name, values) -> p.put(name, values.get(values.size() - 1)));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String user = user(ex.getRequestHeaders().getFirst("Cookie"));
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                answer = route(ex.getRequestMethod(), path.split("/"), p, body, user);
            }
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("error", "no route " + ex.getRequestMethod() + " " + path).toString();
            }
        } catch (Exception e) {
            status = e instanceof SecurityException ? 401 : 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        NewsStandInServer.sendJson(ex, status, answer);
    }

    private String route(String method, String[] s, Map<String, String> p, String body, String user)
            throws JSONException {
        boolean get = method.equals("GET");
        if (s[0].equals("ns") && s.length >= 5) {
            String ns = s[1];
            String ctx = s[3];
            if (s[4].equals("messages") || s[4].equals("messageswithreplies")) {
                return messagesRoute(method, ns, ctx, s, p, body, user, s[4].equals("messageswithreplies"));
            } else if (get && s[4].equals("tags")) {
                Set<String> tags = new LinkedHashSet<>();
                for (JSONObject m : comments(ns, ctx)) {
                    JSONArray t = m.optJSONArray("tags");
                    for (int i = 0; t != null && i < t.length(); i++) {
                        tags.add(t.getString(i));
                    }
                }
                return new JSONObject().put("tags", new JSONArray(tags)).toString();
            } else if (s[4].equals("heartbeat")) {
                return new JSONObject(body).toString();
            } else if (get && s[4].equals("presence")) {
                JSONArray each = new JSONArray();
                for (String id : p.getOrDefault("messageIds", "").split(",")) {
                    if (messages.containsKey(id)) {
                        each.put(new JSONObject().put("messageId", id).put("typingUsersCount", 0)
                                .put("replyCount", replies(id).size()));
                    }
                }
                // In this stub the typing and reading counts here and for each message are always
                // 0, whoever is active on the context; only the comment and reply counts come from
                // stored data.
                return new JSONObject().put("canvassPresence", new JSONObject().put("typingUsersCount", 0)
                        .put("readingUsersCount", 0).put("messageCount", comments(ns, ctx).size())
                        .put("messagePresence", each)).toString();
            }
        } else if (get && s[0].equals("userprofile") && s[1].equals("me")) {
            return new JSONObject().put("userprofile", profile(signedIn(user))).toString();
        } else if (get && s[0].equals("gifs")) {
            List<JSONObject> found = new ArrayList<>();
            JSONArray gifs = data.optJSONArray("gifs");
            String keyword = s[1].equals("search") ? p.getOrDefault("keyword", "").toLowerCase() : null;
            for (int i = 0; gifs != null && i < gifs.length(); i++) {
                JSONObject gif = gifs.getJSONObject(i);
                if (keyword == null ? gif.optBoolean("popular", true) : gif.optString("tags").contains(keyword)) {
                    found.add(gif);
                }
            }
            int from = Math.min(found.size(), intParam(p, "offset", 0));
            int to = Math.min(found.size(), from + intParam(p, "count", 20));
            return new JSONObject().put("tenor", new JSONObject().put("offset", String.valueOf(to))
                    .put("gifresult", new JSONArray(found.subList(from, to)))).toString();
        } else if (get && s[0].equals("trends")) {
            // query: namespace="n" and (contextId="c" or tag="u") and (tag="a") ...: the other tags of the
            // context's comments that carry every and-ed tag
            String q = p.getOrDefault("query", "");
            Matcher ns = Pattern.compile("namespace=\"([^\"]*)\"").matcher(q);
            Matcher ctx = Pattern.compile("contextId=\"([^\"]*)\"").matcher(q);
            Matcher and = Pattern.compile("and \\(tag=\"([^\"]*)\"\\)").matcher(q);
            List<String> selected = new ArrayList<>();
            while (and.find()) {
                selected.add(and.group(1).replace("#", ""));
            }
            Set<String> trending = new LinkedHashSet<>();
            for (JSONObject m : ns.find() && ctx.find() ? comments(ns.group(1), ctx.group(1)) : new ArrayList<JSONObject>()) {
                JSONArray t = m.optJSONArray("tags");
                List<String> tags = new ArrayList<>();
                for (int i = 0; t != null && i < t.length(); i++) {
                    tags.add(t.getString(i).replace("#", ""));
                }
                if (tags.containsAll(selected)) {
                    tags.removeAll(selected);
                    trending.addAll(tags);
                }
            }
            JSONArray list = new JSONArray();
            for (String tag : trending) {
                list.put(new JSONObject().put("tag", tag));
            }
            return new JSONObject().put("canvassJalviRex", list).toString();
        } else if (get && s[0].equals("config")) {
            return new JSONObject().put("config", data.optJSONObject("config")).toString();
        } else if (s[0].equals("users") && s.length >= 3) {
            return usersRoute(method, s, p, user);
        }
        return null;
    }

    private String messagesRoute(String method, String ns, String ctx, String[] s, Map<String, String> p, String body,
                                 String user, boolean withReplies) throws JSONException {
        boolean get = method.equals("GET");
        if (s.length == 5) {
            if (get) {
                List<JSONObject> list = filter(comments(ns, ctx), p);
                sort(list, p.get("sortBy"));
                List<JSONObject> page = page(list, p);
                JSONArray shown = new JSONArray();
                for (JSONObject m : page) {
                    JSONObject view = view(m, user);
                    if (withReplies) {
                        List<JSONObject> r = replies(m.getString("messageId"));
                        sort(r, p.get("replySortBy"));
                        JSONArray rs = new JSONArray();
                        for (JSONObject reply : r.subList(0, Math.min(2, r.size()))) {
                            rs.put(view(reply, user));
                        }
                        view.put("replies", rs);
                    }
                    shown.put(view);
                }
                return new JSONObject().put("canvassMessages", shown)
                        .put("total", new JSONObject().put("count", list.size())).toString();
            }
            JSONObject m = post(new JSONObject(body), ns, ctx, signedIn(user), null);
            return new JSONObject().put("canvassMessage", view(m, user)).toString();
        }
        if (s[5].equals("count")) {
            List<JSONObject> list = filter(comments(ns, ctx), p);
            // index: a comment's own ("i<seq>": those after it) or a time cursor ("v=1:s=time:t=<seconds>:off=0")
            String index = p.getOrDefault("index", "");
            Matcher time = Pattern.compile("t=(\\d+)").matcher(index);
            boolean byTime = time.find();
            long after = index.isEmpty() ? -1 : byTime ? Long.parseLong(time.group(1)) : seq(index);
            int count = 0;
            for (JSONObject m : list) {
                boolean mine = "true".equals(p.get("excludeCurrentUser")) && author(m).equals(user);
                long at = byTime ? m.getJSONObject("meta").getLong("createdAt") : m.getLong("seq");
                count += at > after && !mine ? 1 : 0;
            }
            return new JSONObject().put("canvassMessages", new JSONObject().put("count", count)).toString();
        }
        JSONObject parent = find(s[5], ns, ctx);
        if (s.length == 6) {
            if (get) {
                return new JSONObject().put("canvassMessage", view(parent, user)).toString();
            }
            return delete(parent, signedIn(user), "canvassMessage");
        }
        String id = parent.getString("messageId");
        if (s[6].equals("vote")) {
            return vote(method, parent, s[7], p, signedIn(user));
        } else if (s[6].equals("replies")) {
            if (s.length == 7) {
                if (get) {
                    List<JSONObject> list = replies(id);
                    sort(list, p.get("sortBy"));
                    JSONArray shown = new JSONArray();
                    for (JSONObject r : page(list, p)) {
                        shown.put(view(r, user));
                    }
                    return new JSONObject().put("canvassReplies", shown)
                            .put("total", new JSONObject().put("count", list.size())).toString();
                }
                JSONObject reply = post(new JSONObject(body), ns, ctx, signedIn(user), id);
                return new JSONObject().put("canvassReply", view(reply, user)).toString();
            } else if (s[7].equals("count")) {
                return new JSONObject().put("canvassReplies", new JSONObject().put("count", replies(id).size()))
                        .toString();
            }
            JSONObject reply = messages.get(s[7]);
            if (reply == null || !id.equals(reply.optString("messageId")) || !reply.has("replyId")) {
                throw new JSONException("no such reply " + s[7]);
            }
            if (s.length == 8) {
                return delete(reply, signedIn(user), "canvassReply");
            } else if (s[8].equals("vote")) {
                return vote(method, reply, s[9], p, signedIn(user));
            } else if (s[8].equals("deeplink")) {
                JSONArray rs = new JSONArray();
                for (JSONObject r : replies(id)) {
                    rs.put(view(r, user));
                }
                return new JSONObject().put("canvassDeepLink", new JSONObject().put("namespace", ns)
                        .put("contextId", ctx).put("messageId", id).put("replyId", s[7])
                        .put("canvassMessage", view(parent, user))
                        .put("canvassReplies", new JSONObject().put("previousIndex", "").put("replies", rs))).toString();
            }
        }
        return null;
    }

    private String usersRoute(String method, String[] s, Map<String, String> p, String user) throws JSONException {
        if (s[1].equals("follow")) {
            String target = s[2];
            if (s.length == 3) {
                Set<String> mine = followees(signedIn(user));
                if (method.equals("POST")) {
                    mine.add(target);
                } else {
                    mine.remove(target);
                }
                return "{}";
            }
            List<String> ids = new ArrayList<>();
            if (s[3].equals("followees")) {
                ids.addAll(followees(target));
            } else {
                for (Map.Entry<String, Set<String>> e : followees.entrySet()) {
                    if (e.getValue().contains(target)) {
                        ids.add(e.getKey());
                    }
                }
            }
            int from = Math.min(ids.size(), intParam(p, "index", 0));
            int to = Math.min(ids.size(), from + intParam(p, "count", 15));
            JSONArray list = new JSONArray();
            for (String id : ids.subList(from, to)) {
                list.put(profile(id).put("isFollowing", followees(user).contains(id)));
            }
            return new JSONObject().put("meta", new JSONObject().put("users", list)
                    .put("index", to < ids.size() ? String.valueOf(to) : "")).toString();
        } else if (s[2].equals("blockedusers")) {
            Set<String> mine = blocked.computeIfAbsent(signedIn(user), u -> new LinkedHashSet<>());
            mine.add(s[3]);
            JSONArray list = new JSONArray();
            for (String id : mine) {
                list.put(profile(id));
            }
            return new JSONObject().put("blockedUsers", list).toString();
        } else if (s[2].equals("activity") && s[3].equals("meta")) {
            String target = s[1];
            int comments = 0;
            int upVotes = 0;
            for (JSONObject m : messages.values()) {
                if (author(m).equals(target) && !m.has("replyId")) {
                    comments++;
                }
                upVotes += author(m).equals(target) ? m.getJSONObject("reactionStats").getInt("upVoteCount") : 0;
            }
            int followers = 0;
            for (Set<String> f : followees.values()) {
                followers += f.contains(target) ? 1 : 0;
            }
            return new JSONObject().put("userActivity", new JSONObject()
                    .put("isFollowing", followees(user).contains(target)).put("totalCommentCount", comments)
                    .put("upVoteReceived", upVotes).put("followerCount", followers)
                    .put("followeeCount", followees(target).size())).toString();
        } else if (s[2].equals("activity") && s[3].equals("stream")) {
            Set<String> whose = "followingActivity".equals(p.get("streamType")) ? followees(s[1]) : Set.of(s[1]);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : messages.values()) {
                if (whose.contains(author(m)) && m.getString("namespace").equals(p.getOrDefault("namespace", ""))
                        || whose.contains(author(m)) && p.getOrDefault("namespace", "").isEmpty()) {
                    list.add(m);
                }
            }
            sort(list, "createdAt");
            int from = Math.min(list.size(), intParam(p, "index", 0));
            int to = Math.min(list.size(), from + intParam(p, "count", 10));
            JSONArray activities = new JSONArray();
            for (JSONObject m : list.subList(from, to)) {
                boolean reply = m.has("replyId");
                String type = reply ? "REPLY" : "COMMENT";
                long ts = m.getJSONObject("meta").getLong("createdAt");
                JSONObject own = view(m, user);
                JSONObject entity = reply ? view(messages.get(m.getString("messageId")), user) : own;
                activities.put(new JSONObject()
                        .put("userActivity", new JSONObject().put("createTs", ts).put("type", type).put("message", own)
                                .put("userDetails", profile(author(m))))
                        .put("contextInfo", m.getJSONObject("meta").optJSONObject("contextInfo"))
                        .put("activityEntity", new JSONObject().put("createTs", ts).put("type", type)
                                .put("message", entity).put("userDetails", profile(author(entity)))));
            }
            return new JSONObject().put("userActivityStream", new JSONObject().put("totalActivity", list.size())
                    .put("index", to < list.size() ? String.valueOf(to) : "")
                    .put("userActivityList", activities)).toString();
        }
        return null;
    }

    /** Stores a posted comment, or a reply to parentId (a Post: userText, details, tags, userLabels, context). */
    private JSONObject post(JSONObject post, String ns, String ctx, String user, String parentId) throws JSONException {
        String text = post.optString("userText").trim();
        JSONArray details = post.optJSONArray("details");
        if (text.isEmpty() && (details == null || details.length() == 0)) {
            throw new JSONException("empty message");
        }
        long seq = ++sequence;
        String type = "TEXT";
        JSONArray links = new JSONArray();
        JSONArray images = new JSONArray();
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            type = d.optString("type", type);
            (type.equals("IMAGE") ? images : links).put(d);
        }
        JSONObject meta = new JSONObject().put("type", type).put("author", profile(user))
                .put("createdAt", System.currentTimeMillis() / 1000).put("visibility", post.optString("visibilityType"));
        if (post.has("contextUrl")) {
            meta.put("contextInfo", new JSONObject().put("url", post.getString("contextUrl"))
                    .put("displayText", post.optString("contextDisplayText")));
        }
        String id = (parentId == null ? "m" : "r") + seq;
        JSONObject m = new JSONObject().put("namespace", ns).put("contextId", ctx).put("seq", seq)
                .put("index", "i" + seq).put("messageId", parentId == null ? id : parentId)
                .put("meta", meta).put("tags", post.optJSONArray("tags")).put("userLabels", post.optJSONArray("userLabels"))
                .put("details", new JSONObject().put("userText", text).put("linkMessageDetails", links)
                        .put("imageMessageDetails", images))
                .put("reactionStats", new JSONObject().put("upVoteCount", 0).put("downVoteCount", 0)
                        .put("abuseVoteCount", 0).put("replyCount", 0));
        if (parentId != null) {
            m.put("replyId", id);
        }
        messages.put(id, m);
        return m;
    }

    private String delete(JSONObject m, String user, String key) throws JSONException {
        if (!author(m).equals(user)) {
            throw new SecurityException("only the author deletes a message");
        }
        messages.remove(m.has("replyId") ? m.getString("replyId") : m.getString("messageId"));
        for (JSONObject reply : replies(m.getString("messageId"))) {
            if (!m.has("replyId")) {
                messages.remove(reply.getString("replyId"));
            }
        }
        return new JSONObject().put(key, view(m, user)).toString();
    }

    /** PUT vote/up, vote/down, vote/abuse; DELETE vote/clear: one vote a user, counted in the stats. */
    private String vote(String method, JSONObject m, String kind, Map<String, String> p, String user)
            throws JSONException {
        String id = m.has("replyId") ? m.getString("replyId") : m.getString("messageId");
        JSONObject stats = m.getJSONObject("reactionStats");
        JSONObject vote = new JSONObject().put("contextId", m.getString("contextId"))
                .put("messageId", m.getString("messageId")).put("replyID", m.optString("replyId", null));
        if (kind.equals("abuse")) {
            if (abuse.put(user + " " + id, p.getOrDefault("abuseReason", "")) == null) {
                stats.put("abuseVoteCount", stats.getInt("abuseVoteCount") + 1);
            }
            return new JSONObject().put("abuseVote", vote.put("isAbuse", true)
                    .put("abuseReason", p.get("abuseReason"))).toString();
        }
        String old = votes.remove(user + " " + id);
        if (old != null) {
            String field = old.equals("UP") ? "upVoteCount" : "downVoteCount";
            stats.put(field, stats.getInt(field) - 1);
        }
        if (kind.equals("clear")) {
            return new JSONObject().put("clearVote", vote.put("voteType", "NONE")).toString();
        }
        String type = kind.equals("up") ? "UP" : "DOWN";
        votes.put(user + " " + id, type);
        String field = kind.equals("up") ? "upVoteCount" : "downVoteCount";
        stats.put(field, stats.getInt(field) + 1);
        return new JSONObject().put(kind + "Vote", vote.put("voteType", type)).toString();
    }

    /** The message as the user sees it: with the user's vote and abuse flag and the reply count. */
    private JSONObject view(JSONObject m, String user) throws JSONException {
        JSONObject view = new JSONObject(m.toString());
        view.remove("seq");
        String id = m.has("replyId") ? m.getString("replyId") : m.getString("messageId");
        view.put("vote", votes.getOrDefault(user + " " + id, "NONE"));
        view.put("isAbuse", abuse.containsKey(user + " " + id));
        if (!m.has("replyId")) {
            view.getJSONObject("reactionStats").put("replyCount", replies(id).size());
        }
        return view;
    }

    /** The number of comments (not replies) on a context, for the news server's comment infos. */
    synchronized int count(String ctx) {
        int count = 0;
        for (JSONObject m : messages.values()) {
            count += !m.has("replyId") && ctx.equals(m.optString("contextId")) ? 1 : 0;
        }
        return count;
    }

    private List<JSONObject> comments(String ns, String ctx) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages.values()) {
            if (!m.has("replyId") && m.getString("namespace").equals(ns) && m.getString("contextId").equals(ctx)) {
                list.add(m);
            }
        }
        return list;
    }

    private List<JSONObject> replies(String messageId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages.values()) {
            if (m.has("replyId") && messageId.equals(m.optString("messageId"))) {
                list.add(m);
            }
        }
        return list;
    }

    /** containTags: any of them; filterTags: all of them (each a comma list, '#' optional). */
    private static List<JSONObject> filter(List<JSONObject> list, Map<String, String> p) {
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject m : list) {
            String tags = String.valueOf(m.optJSONArray("tags")).toLowerCase();
            boolean any = p.getOrDefault("containTags", "").isEmpty();
            boolean all = true;
            for (String t : p.getOrDefault("containTags", "").split(",")) {
                any |= !t.isEmpty() && tags.contains(t.replace("#", "").toLowerCase());
            }
            for (String t : p.getOrDefault("filterTags", "").split(",")) {
                all &= t.isEmpty() || tags.contains(t.replace("#", "").toLowerCase());
            }
            if (any && all) {
                kept.add(m);
            }
        }
        return kept;
    }

    /** createdAt: newest first; createdAtDesc: oldest first; popular: most up votes less down votes first. */
    private static void sort(List<JSONObject> list, String sortBy) {
        Comparator<JSONObject> newest = Comparator.comparingLong(m -> -m.optLong("seq"));
        if ("createdAtDesc".equals(sortBy)) {
            list.sort(newest.reversed());
        } else if ("popular".equals(sortBy)) {
            list.sort(Comparator.<JSONObject>comparingInt(m -> {
                JSONObject stats = m.optJSONObject("reactionStats");
                return stats.optInt("downVoteCount") - stats.optInt("upVoteCount");
            }).thenComparing(newest));
        } else {
            list.sort(newest);
        }
    }

    /** The count messages after the one whose index is given ("" or none: from the start). */
    private static List<JSONObject> page(List<JSONObject> list, Map<String, String> p) {
        int from = 0;
        String index = p.getOrDefault("index", "");
        for (int i = 0; i < list.size() && !index.isEmpty(); i++) {
            if (index.equals(list.get(i).optString("index"))) {
                from = i + 1;
            }
        }
        return list.subList(from, Math.min(list.size(), from + intParam(p, "count", 20)));
    }

    private JSONObject find(String id, String ns, String ctx) throws JSONException {
        JSONObject m = messages.get(id);
        if (m == null || m.has("replyId") || !m.getString("namespace").equals(ns) || !m.getString("contextId").equals(ctx)) {
            throw new JSONException("no such message " + id);
        }
        return m;
    }

    private JSONObject profile(String guid) throws JSONException {
        JSONObject known = users.get(guid);
        return known != null ? new JSONObject(known.toString()) : new JSONObject().put("guid", guid);
    }

    private Set<String> followees(String guid) {
        return followees.computeIfAbsent(guid, u -> new LinkedHashSet<>());
    }

    private static String author(JSONObject m) {
        JSONObject author = m.optJSONObject("meta") == null ? null : m.optJSONObject("meta").optJSONObject("author");
        return author == null ? "" : author.optString("guid");
    }

    private static long seq(String index) {
        return Long.parseLong(index.replaceAll("\\D", ""));
    }

    /** The user of the request: its Y cookie's value, else the data's signed-in user; "" for none. */
    private String user(String cookieHeader) {
        for (String cookie : cookieHeader == null ? new String[0] : cookieHeader.split(";\\s*")) {
            if (cookie.startsWith("Y=") && cookie.length() > 2) {
                return cookie.substring(2);
            }
        }
        return data.optString("me");
    }

    private String signedIn(String user) {
        if (user.isEmpty()) {
            throw new SecurityException("sign-in required");
        }
        return user;
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        String value = p.get(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
    }
}
