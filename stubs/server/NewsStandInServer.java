// Stand-in for the news content servers (stream, news items, polls and votes, bookmarks, follows, widget
// groups, breaking news, region check) that the app's JsonHttpClientFactory reaches in its mock mode on
// localhost. It serves the articles, polls and widgets of a data file (stubs/server/news.json, or one a run
// or test gives it) and keeps the votes, bookmarks and follows posted to it, per user (the request's Y cookie).
// The user's followed TV channels (GET /v1/tv/user/followed_channels: the data's "tv_channels" followed as
// tv-channel) are asked at the TV service's host, tv-api.example (https): through the sign-in stand-in's tunnel;
// a request with no signed-in user is refused (401).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a mock news API over the JDK's HttpServer and hands most other path prefixes to separate
 * route classes. The general handler, exchange, gathers the query string and any form-encoded body
 * into one parameter map and takes the user from the Y cookie, or else the T cookie. It then runs
 * route inside a lock on the server object, so the article list, the poll counts and the per-user
 * bookmark, follow and crumb maps change one request at a time; LikeRoutes reads the crumbs
 * through crumbOf under the same lock. For a non-GET call under /v1/curation/user/ to change
 * anything, the same user must first fetch a crumb from /v1/curation/getcrumb and send it as the
 * "crumb" parameter. A route that returns null gives 404, a SecurityException gives 401, and any
 * other exception gives 400 with the message in an "error" object.
 */
public class NewsStandInServer {
    public static final int DEFAULT_PORT = 12345;
    public static final String DEFAULT_DATA = "stubs/server/news.json";

    private static final String LITERAL = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern SELECT_POLLS = Pattern.compile("select \\* from \\S+\\.polls where category=" + LITERAL);
    private static final Pattern SELECT_VOTES = Pattern.compile("select \\* from \\S+\\.votes where id=" + LITERAL);
    private static final Pattern INSERT_VOTE = Pattern.compile(
            "insert into \\S+\\.votes \\(id, choices\\) values \\(" + LITERAL + ", '(-?\\d+)'\\)");

    private final JSONObject data;
    private final List<JSONObject> articles = new ArrayList<>();
    private final Map<String, JSONObject> polls = new LinkedHashMap<>();
    /** user -> uuid -> bookmark type, newest last */
    private final Map<String, LinkedHashMap<String, String>> bookmarks = new HashMap<>();
    /** user -> followed id -> follow as posted */
    private final Map<String, LinkedHashMap<String, JSONObject>> follows = new HashMap<>();
    /** "user crumb": a crumb is good for the user who asked for it */
    private final Set<String> crumbs = new HashSet<>();
    /** the comments store, which the articles' comment infos count */
    private final CommentsRoutes comments;
    private final HttpServer http;

    private NewsStandInServer(JSONObject data, int port) throws IOException, JSONException {
        this.data = data;
        JSONArray list = data.optJSONArray("articles");
        for (int i = 0; list != null && i < list.length(); i++) {
            articles.add(list.getJSONObject(i));
        }
        list = data.optJSONArray("polls");
        for (int i = 0; list != null && i < list.length(); i++) {
            polls.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::exchange);
        comments = new CommentsRoutes(data);
        http.createContext("/canvass/", comments::exchange);
        // the live-chat service's routes (/chat/), also under the app's own host (newsabu.livechat.UserTagHelper's HR
        // client): AppCoreRoutes registers them
        HttpHandler ads = new AdRoutes(data)::exchange, ar = new ArRoutes(data)::exchange;
        http.createContext("/ads", ads);
        CollectorRoutes.alsoWithTls("/ads", ads);
        http.createContext("/v1/video/", new VideoRoutes(data)::exchange);
        http.createContext("/crash", new CrashRoutes(data)::exchange);
        http.createContext("/mbox", new MboxRoutes(data)::exchange);
        http.createContext("/v2/config", new CommonRoutes(data)::exchange);
        http.createContext("/ar", ar);
        CollectorRoutes.alsoWithTls("/ar", ar);
        http.createContext("/v1/public/yql", new CollectorRoutes()::exchange);
        http.createContext("/yconfig", new ConfigRoutes(data)::exchange);
        http.createContext("/v1/api/midas/ratings", new LikeRoutes(this)::exchange);
        AppCoreRoutes.register(http, data);
        for (String prefix : new String[] {"/v1/follows/editorial_recommendation", "/v1/infocenter/"}) http.createContext(prefix, new AppViewsRoutes(data)::exchange);
        http.createContext("/comet", new CometRoutes(data)::exchange);
        http.createContext("/shadowfax", new ShadowfaxRoutes(data)::exchange);
        // the sign-in service: on its own TLS listener, behind the tunnel of the JVM's https proxy setting
        new IdpRoutes(data);
        // the privacy library's consent and link service: behind the same tunnel
        new PrivacyRoutes(data);
        // the TV service's followed channels, which its client asks at its own host: behind the same tunnel
        IdpRoutes.alsoServe(new JSONArray().put("tv-api.example"), this::exchange);
        new ScreensRoutes(data).register(http);
    }

    /** Starts a server on the port (0: a free one) with the data file's contents. */
    public static NewsStandInServer start(int port, File dataFile) throws IOException, JSONException {
        return start(port, new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
    }

    /** Starts a server on the port (0: a free one) with the data that a test gives it. */
    public static NewsStandInServer start(int port, JSONObject data) throws IOException, JSONException {
        NewsStandInServer server = new NewsStandInServer(data, port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("news stand-in server on localhost:" + start(port, file).getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, List<String>> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String body = read(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        String user = user(ex.getRequestHeaders().getFirst("Cookie"));
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                answer = route(method, path, params, body, user);
            }
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("error", "no route " + method + " " + path).toString();
            }
        } catch (Exception e) {
            status = e instanceof SecurityException ? 401 : 400;
            answer = JSONObject.quote(String.valueOf(e.getMessage()));
            answer = "{\"error\":" + answer + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers a route's JSON (the routes' one way of replying). */
    static void sendJson(HttpExchange ex, int status, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(String method, String path, Map<String, List<String>> p, String body, String user)
            throws JSONException {
        String[] seg = path.substring(1).split("/");
        boolean get = method.equals("GET");
        if (get && path.startsWith("/v2/newsfeed/stream/")) {
            return stream(select("category", decode(seg[3]))).toString();
        } else if (get && path.equals("/v2/newsfeed/myfollow")) {
            // the user's follow feed: the articles of the followed providers and tags, and what to follow next
            LinkedHashMap<String, JSONObject> followed = userFollows(user);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject article : articles) {
                boolean match = followed.containsKey(article.optString("provider_id"));
                JSONArray tags = article.optJSONArray("tags");
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    match |= followed.containsKey(tags.getString(i));
                }
                if (match) {
                    found.add(article);
                }
            }
            return stream(found).put("recommended_tags", new JSONObject().put("result", recommendedTags(followed)))
                    .put("recommended_providers", new JSONObject().put("result", providers(articles, followed))).toString();
        } else if (get && path.startsWith("/v2/newsfeed/related/")) {
            JSONObject related = new JSONObject(widgetGroup(decode(seg[3]), null));
            List<JSONObject> top = new ArrayList<>();
            for (JSONObject article : select("category", decode(seg[3]))) {
                if (article.optBoolean("smarttop")) {
                    top.add(article);
                }
            }
            return related.put("smarttop_items", new JSONObject().put("result", new JSONArray(top)))
                    .put("smarttop_comment_infos", commentInfos(top)).toString();
        } else if (get && (path.equals("/v2/content/enrichment") || path.equals("/v3/content/video/enrichment"))) {
            return enrichment(one(p, "uuid"));
        } else if (get && path.equals("/v1/relevant_news/r12n_items")) {
            return items(related(one(p, "uuid"), "category", intParam(p, "count", 5)));
        } else if (get && path.equals("/v1/newsitems/alias")) {
            return items(select("alias", one(p, "name")));
        } else if (get && path.equals("/v1/newsitems")) {
            return items(one(p, "url") != null ? select("link", one(p, "url")) : byIds(all(p, "uuid")));
        } else if (get && path.equals("/v1/content/provider_search")) {
            return page("news_items", select("provider_id", one(p, "provider_uuid")), p, "start");
        } else if (get && path.equals("/v1/content/tags_search")) {
            return page("news_items", select("tags", new JSONArray(one(p, "tags.json")).getString(0)), p, "start");
        } else if (path.equals("/v1/yql")) {
            return yql(one(p, "q"));
        } else if (get && path.equals("/v1/curation/getcrumb")) {
            String crumb = UUID.randomUUID().toString().substring(0, 11);
            crumbs.add(user + " " + crumb);
            return crumb;
        } else if (path.startsWith("/v1/curation/user/")) {
            return curation(method, seg, p, body, user);
        } else if (get && path.equals("/v1/user/bookmarks/search")) {
            List<JSONObject> saved = byIds(new ArrayList<>(userBookmarks(user).keySet()));
            Collections.reverse(saved);
            return page("items", saved, p, "offset");
        } else if (get && path.startsWith("/v1/user/follows/")) {
            return followList(seg, p, user);
        } else if (get && path.equals("/v1/tv/user/followed_channels")) {
            if (user.isEmpty()) {
                throw new SecurityException("no signed-in user");
            }
            // the channels of the data's "tv_channels" that the user followed (follows of type tv-channel)
            List<JSONObject> channels = new ArrayList<>();
            JSONArray all = data.optJSONArray("tv_channels");
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject follow = userFollows(user).get(all.getJSONObject(i).optString("uuid"));
                if (follow != null && "tv-channel".equals(follow.optString("type"))) {
                    channels.add(all.getJSONObject(i));
                }
            }
            return page("followed_channels", channels, p, "start");
        } else if (get && path.equals("/v1/follows/count")) {
            return wrap("following_count", new JSONArray().put(new JSONObject().put("count", followers(one(p, "id")))));
        } else if (get && path.startsWith("/v1/widget_group/")) {
            return widgetGroup(decode(seg[2]), one(p, "params.json"));
        } else if (get && path.equals("/api/v1/gql/stream_view")) {
            JSONArray stream = limit(data.optJSONArray(one(p, "id")), intParam(p, "count", 10));
            return new JSONObject().put("data", new JSONObject().put(one(p, "id"),
                    new JSONObject().put("stream", stream))).toString();
        } else if (get && path.equals("/api/v1/gql/saved_query")) {
            JSONObject check = data.optJSONObject("region_block");
            return new JSONObject().put("data", new JSONObject().put("regionBlockCheck",
                    check == null ? new JSONObject() : check)).toString();
        }
        return null;
    }

    /** First stream_page articles in full, the ids of the rest under "more". */
    private JSONObject stream(List<JSONObject> all) throws JSONException {
        int first = Math.min(all.size(), data.optInt("stream_page", 5));
        JSONArray more = new JSONArray();
        for (JSONObject article : all.subList(first, all.size())) {
            more.put(new JSONObject().put("uuid", article.getString("uuid")));
        }
        return new JSONObject().put("items", new JSONObject().put("result", new JSONArray(all.subList(0, first))))
                .put("more", new JSONObject().put("result", more))
                .put("comment_infos", commentInfos(all.subList(0, first)));
    }

    private String items(List<JSONObject> found) throws JSONException {
        return new JSONObject(wrap("items", new JSONArray(found))).put("comment_infos", commentInfos(found)).toString();
    }

    /** The comment info of each article with a context_id: its count of comments in the comments store. */
    private JSONObject commentInfos(List<JSONObject> found) throws JSONException {
        JSONArray infos = new JSONArray();
        for (JSONObject article : found) {
            if (article.has("context_id")) {
                String context = article.getString("context_id");
                infos.put(new JSONObject().put("context_id", context).put("count", comments.count(context)));
            }
        }
        return new JSONObject().put("result", infos);
    }

    private String page(String key, List<JSONObject> found, Map<String, List<String>> p, String startKey)
            throws JSONException {
        int offset = Math.min(intParam(p, startKey, 0), found.size());
        int end = Math.min(found.size(), offset + intParam(p, "count", found.size()));
        List<JSONObject> part = found.subList(offset, end);
        JSONObject info = new JSONObject().put("total", found.size()).put("count", part.size()).put("offset", offset);
        return new JSONObject().put(key, new JSONObject().put("result", new JSONArray(part)))
                .put("pagination_info", new JSONObject().put("result", new JSONArray().put(info))).toString();
    }

    private String yql(String q) throws JSONException {
        Matcher m;
        JSONObject result;
        if ((m = SELECT_POLLS.matcher(q)).find()) {
            JSONArray found = new JSONArray();
            for (JSONObject poll : polls.values()) {
                if (unquote(m.group(1)).equals(poll.optString("category"))) {
                    found.put(poll);
                }
            }
            result = new JSONObject().put("polls", found);
        } else if ((m = SELECT_VOTES.matcher(q)).find()) {
            result = votes(polls.get(unquote(m.group(1))));
        } else if ((m = INSERT_VOTE.matcher(q)).find()) {
            JSONObject poll = polls.get(unquote(m.group(1)));
            if (poll != null && "expired".equals(poll.optString("state"))) {
                result = new JSONObject().put("id", poll.getString("id")).put("state", "expired");
            } else {
                JSONObject choice = poll == null ? null : choice(poll, Integer.parseInt(m.group(2)));
                if (choice == null) {
                    throw new JSONException("no such poll or choice");
                }
                choice.put("numberOfVotes", choice.optInt("numberOfVotes") + 1);
                poll.put("numberOfVotes", poll.optInt("numberOfVotes") + 1);
                result = votes(poll).put("voteAccepted", "yes");
            }
        } else {
            throw new JSONException("unknown query: " + q);
        }
        return new JSONObject().put("query", new JSONObject().put("results",
                new JSONObject().put("result", result))).toString();
    }

    private static JSONObject choice(JSONObject poll, int id) throws JSONException {
        JSONArray choices = poll.getJSONArray("choices");
        for (int i = 0; i < choices.length(); i++) {
            if (choices.getJSONObject(i).optInt("id") == id) {
                return choices.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject votes(JSONObject poll) throws JSONException {
        if (poll == null) {
            throw new JSONException("no such poll");
        }
        JSONArray choices = poll.getJSONArray("choices");
        JSONArray votes = new JSONArray();
        for (int i = 0; i < choices.length(); i++) {
            votes.put(choices.getJSONObject(i).optInt("numberOfVotes"));
        }
        return new JSONObject().put("id", poll.getString("id")).put("state", poll.optString("state"))
                .put("numberOfVotes", poll.optInt("numberOfVotes")).put("votes", votes).put("choices", choices);
    }

    /** /v1/curation/user/bookmarks and /v1/curation/user/follows[/id]: reads and changes with a crumb. */
    private String curation(String method, String[] seg, Map<String, List<String>> p, String body, String user)
            throws JSONException {
        boolean isBookmarks = seg.length > 3 && seg[3].equals("bookmarks");
        if (!method.equals("GET") && !crumbs.contains(user + " " + one(p, "crumb"))) {
            String key = isBookmarks ? "bookmarks" : method.equals("POST") ? "insertedItem"
                    : method.equals("PUT") ? "updatedItem" : seg.length > 4 ? "deletedItem" : "deletedItems";
            return new JSONObject().put(key, new JSONObject().put("error", "invalid crumb")).toString();
        }
        JSONArray done = new JSONArray();
        if (isBookmarks) {
            LinkedHashMap<String, String> saved = userBookmarks(user);
            if (method.equals("POST")) {
                JSONArray added = new JSONArray(body);
                for (int i = 0; i < added.length(); i++) {
                    String uuid = added.getJSONObject(i).getString("uuid");
                    saved.remove(uuid);
                    saved.put(uuid, added.getJSONObject(i).optString("type"));
                    done.put(new JSONObject().put("uuid", uuid));
                }
            } else {
                for (String uuid : all(p, "uuid")) {
                    if (method.equals("GET") ? saved.containsKey(uuid) : saved.remove(uuid) != null) {
                        done.put(new JSONObject().put("uuid", uuid));
                    }
                }
            }
            return wrap("bookmarks", done);
        }
        LinkedHashMap<String, JSONObject> followed = userFollows(user);
        if (method.equals("POST")) {
            JSONObject follow = new JSONObject(body);
            followed.put(follow.getString("id"), follow);
            return wrap("insertedItem", done.put(new JSONObject().put("id", follow.getString("id"))));
        } else if (method.equals("PUT")) {
            JSONObject change = new JSONObject(body);
            JSONObject follow = followed.get(change.getString("id"));
            if (follow == null) {
                return new JSONObject().put("updatedItem", new JSONObject().put("error", "not followed")).toString();
            }
            follow.put("is_subscribed", change.optBoolean("is_subscribed"));
            return wrap("updatedItem", done.put(new JSONObject().put("id", follow.getString("id"))));
        } else if (method.equals("DELETE")) {
            List<String> ids = new ArrayList<>();
            if (seg.length > 4) {
                ids.add(decode(seg[4]));
            } else {
                JSONArray list = new JSONArray(one(p, "id.json"));
                for (int i = 0; i < list.length(); i++) {
                    ids.add(list.getString(i));
                }
            }
            for (String id : ids) {
                if (followed.remove(id) != null) {
                    done.put(new JSONObject().put("id", id));
                }
            }
            return wrap(seg.length > 4 ? "deletedItem" : "deletedItems", done);
        }
        return null;
    }

    /** /v1/user/follows/{search, list/content_provider, list/cap_term, confirmation} */
    private String followList(String[] seg, Map<String, List<String>> p, String user) throws JSONException {
        LinkedHashMap<String, JSONObject> followed = userFollows(user);
        if (seg.length > 3 && seg[3].equals("confirmation")) {
            JSONArray result = new JSONArray();
            for (String id : one(p, "id").split(",")) {
                result.put(new JSONObject().put("id", id).put("is_followed", followed.containsKey(id)));
            }
            return wrap("following_confirmation", result);
        }
        String type = seg.length > 4 ? (seg[4].equals("cap_term") ? "cap-term" : "content-provider") : one(p, "type");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject follow : followed.values()) {
            if (type == null || type.equals(follow.optString("type"))) {
                String id = follow.getString("id");
                boolean tag = "cap-term".equals(follow.optString("type"));
                List<JSONObject> matching = select(tag ? "tags" : "provider_id", tag ? follow.optString("term", id) : id);
                String name = tag ? follow.optString("term", id)
                        : matching.isEmpty() ? id : matching.get(0).optString("publisher", id);
                int followers = followers(id);
                items.add(new JSONObject().put("id", id).put("type", follow.optString("type"))
                        .put("display_name", name).put("is_subscribed", follow.optBoolean("is_subscribed"))
                        .put("count", followers).put("total_count", followers));
            }
        }
        Collections.reverse(items);
        int offset = Math.min(intParam(p, "offset", 0), items.size());
        List<JSONObject> part = items.subList(offset, Math.min(items.size(), offset + intParam(p, "count", 15)));
        JSONObject list = new JSONObject().put("items", new JSONArray(part)).put("offset", offset)
                .put("total", items.size()).put("count", part.size());
        return new JSONObject(wrap("following_list", new JSONArray().put(list)))
                .put("recommended_tags", new JSONObject().put("result", recommendedTags(followed)))
                .put("recommended_providers", new JSONObject().put("result", providers(articles, followed))).toString();
    }

    /** The data's recommended tags that the user doesn't follow, each with its follower count. */
    private JSONArray recommendedTags(Map<String, JSONObject> followed) throws JSONException {
        JSONArray tags = new JSONArray();
        JSONArray all = data.optJSONArray("recommended_tags");
        for (int i = 0; all != null && i < all.length(); i++) {
            String id = all.getJSONObject(i).getString("id");
            if (!followed.containsKey(id)) {
                tags.put(new JSONObject(all.getJSONObject(i).toString()).put("following_count", followers(id)));
            }
        }
        return tags;
    }

    /** The providers of the articles (once each) that the user doesn't follow, each with its follower count. */
    private JSONArray providers(List<JSONObject> of, Map<String, JSONObject> followed) throws JSONException {
        Map<String, JSONObject> found = new LinkedHashMap<>();
        for (JSONObject article : of) {
            String id = article.optString("provider_id", null);
            if (id != null && !followed.containsKey(id) && !found.containsKey(id)) {
                found.put(id, new JSONObject().put("id", id).put("provider_name", article.optString("publisher", id))
                        .put("following_count", followers(id)));
            }
        }
        return new JSONArray(found.values());
    }

    private int followers(String id) {
        int count = 0;
        for (Map<String, JSONObject> userFollows : follows.values()) {
            count += userFollows.containsKey(id) ? 1 : 0;
        }
        return count;
    }

    /**
     * The article's enrichment: related news (shared tags), its tags and provider with their follower counts, the
     * data's "wiki" entries of its tags, whether the data's chat products hold items for it (ec_signal), and the
     * related articles that are videos.
     */
    private String enrichment(String uuid) throws JSONException {
        List<JSONObject> related = related(uuid, "tags", 10);
        JSONArray terms = new JSONArray(), wiki = new JSONArray(), videos = new JSONArray();
        JSONObject wikis = data.optJSONObject("wiki");
        for (JSONObject article : select("uuid", uuid)) {
            JSONArray tags = article.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                String tag = tags.getString(i);
                terms.put(new JSONObject().put("term", tag).put("id", tag).put("type", "cap-term")
                        .put("following_count", followers(tag)));
                if (wikis != null && wikis.has(tag)) {
                    wiki.put(new JSONObject(wikis.getJSONObject(tag).toString()).put("query", tag));
                }
            }
        }
        for (JSONObject article : related) {
            if (article.optString("type").contains("video")) {
                videos.put(article);
            }
        }
        JSONObject chat = data.optJSONObject("chat");
        JSONObject products = chat == null ? null : chat.optJSONObject("products");
        return new JSONObject().put("relevant_news", new JSONObject().put("result", new JSONArray(related)))
                .put("cap_terms", new JSONObject().put("result", terms))
                .put("provider_info", new JSONObject().put("result", providers(select("uuid", uuid), new HashMap<>())))
                .put("wiki_search_result", new JSONObject().put("result", wiki))
                .put("ec_signal", new JSONObject().put("result", new JSONArray().put(new JSONObject().put("uuid", uuid)
                        .put("has_ec_items", products != null && products.has(uuid)))))
                .put("related_videos", new JSONObject().put("result", videos)).toString();
    }

    /**
     * widget_groups.{id} (a category's: its related widgets): each widget's "uuids" become its result's items, with
     * their comment infos; a weather_composite's result array gets, beside its own entries, the hourly weather of the
     * data's "weather" place whose woeid the request's params.json names (the first place's when it names none the data has).
     */
    private String widgetGroup(String id, String params) throws JSONException {
        JSONObject groups = data.optJSONObject("widget_groups");
        JSONArray defs = groups == null ? null : groups.optJSONArray(id);
        if (defs == null) {
            defs = new JSONArray();
        }
        JSONArray widgets = new JSONArray();
        for (int i = 0; i < defs.length(); i++) {
            JSONObject widget = new JSONObject(defs.getJSONObject(i).toString());
            JSONArray uuids = (JSONArray) widget.remove("uuids");
            if (uuids != null) {
                List<String> ids = new ArrayList<>();
                for (int j = 0; j < uuids.length(); j++) {
                    ids.add(uuids.getString(j));
                }
                List<JSONObject> items = byIds(ids);
                widget.put("result", new JSONObject().put("display_name", widget.optString("display_name"))
                        .put("items", new JSONArray(items)).put("comment_infos", commentInfos(items).get("result")));
            }
            JSONArray places = data.optJSONArray("weather");
            if (widget.optString("type").equals("weather_composite") && places != null && places.length() > 0) {
                String woeid = params == null ? null : new JSONObject(params).optString("woeid", null);
                JSONObject place = places.getJSONObject(0);
                for (int j = 0; j < places.length(); j++) {
                    if (places.getJSONObject(j).getString("woeid").equals(woeid)) {
                        place = places.getJSONObject(j);
                    }
                }
                Object own = widget.opt("result"); // its own entries: an object's "array", or the array itself
                JSONObject result = own instanceof JSONObject ? (JSONObject) own : new JSONObject().putOpt("array", own);
                JSONArray entries = result.has("array") ? result.getJSONArray("array") : new JSONArray();
                widget.put("result", result.put("array", entries.put(
                        new JSONObject().put("type", "hourly_weather").put("result", place))));
            }
            widgets.put(widget);
        }
        return wrap("widgets", widgets);
    }

    /** Whether the crumb was handed to the user (LikeRoutes checks its changes here). */
    synchronized boolean crumbOf(String user, String crumb) {
        return crumbs.contains(user + " " + crumb);
    }

    /** The signed-in user is the account's Y (else T) cookie; no such cookie: the signed-out "" user. */
    static String user(String cookieHeader) {
        Map<String, String> cookies = new HashMap<>();
        for (String cookie : cookieHeader == null ? new String[0] : cookieHeader.split(";\\s*")) {
            int eq = cookie.indexOf('=');
            if (eq > 0) {
                cookies.put(cookie.substring(0, eq).trim().toUpperCase(), cookie.substring(eq + 1));
            }
        }
        return cookies.getOrDefault("Y", cookies.getOrDefault("T", ""));
    }

    private List<JSONObject> select(String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject article : articles) {
            JSONArray values = article.optJSONArray(field);
            boolean match = values == null ? value != null && value.equals(article.optString(field, null))
                    : values.toString().contains(JSONObject.quote(value));
            if (match) {
                found.add(article);
            }
        }
        return found;
    }

    /** Up to count other articles that share the article's field value (or one of its values). */
    private List<JSONObject> related(String uuid, String field, int count) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject article : select("uuid", uuid)) {
            JSONArray values = article.optJSONArray(field);
            values = values != null ? values : new JSONArray().put(article.optString(field));
            for (int i = 0; i < values.length(); i++) {
                for (JSONObject other : select(field, values.getString(i))) {
                    if (other != article && !found.contains(other) && found.size() < count) {
                        found.add(other);
                    }
                }
            }
        }
        return found;
    }

    private List<JSONObject> byIds(List<String> uuids) {
        List<JSONObject> found = new ArrayList<>();
        for (String uuid : uuids) {
            for (String id : uuid.split(",")) {
                found.addAll(select("uuid", id));
            }
        }
        return found;
    }

    private LinkedHashMap<String, String> userBookmarks(String user) {
        return bookmarks.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    private LinkedHashMap<String, JSONObject> userFollows(String user) {
        return follows.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    private static JSONArray limit(JSONArray list, int count) throws JSONException {
        JSONArray part = new JSONArray();
        for (int i = 0; list != null && i < Math.min(count, list.length()); i++) {
            part.put(list.get(i));
        }
        return part;
    }

    private static String wrap(String key, JSONArray result) throws JSONException {
        return new JSONObject().put(key, new JSONObject().put("result", result)).toString();
    }

    private static String unquote(String literal) {
        return literal.replaceAll("\\\\(.)", "$1");
    }

    private static String one(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null ? null : values.get(0);
    }

    private static List<String> all(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null ? new ArrayList<>() : values;
    }

    private static int intParam(Map<String, List<String>> p, String name, int fallback) {
        String value = one(p, name);
        return value == null ? fallback : Integer.parseInt(value.trim());
    }

    static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
            into.computeIfAbsent(name, n -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
