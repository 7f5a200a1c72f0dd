// Stand-in for the search services that the app's search screen asks: the suggestion service
// (GET /sugg/gossip/<region>?command=q answers {"r": [{"k": word}]}: the words of the data's article titles
// that begin with what was typed, then the titles holding it) and the news search (GET /v1/content_search?query=q,
// paged by start/count) over the data's "articles" (not those of type "video" or "cavideo") by title and summary.
// The link shortener of the share chooser: GET /v1/shorten_link?uuid=u&type=t gives the data's article u a short
// code and answers {"short_url": "http://<this host>/s/<code>"}; GET /s/<code> redirects (302) to the article's link.
// The TV video search is AppCoreRoutes'. The suggestion client names its own host (au.search.yahoo.com, https): it
// reaches these routes through the sign-in stand-in's tunnel (IdpRoutes.alsoServe, the JVM's https proxy setting).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ScreensRoutes {
    private final JSONObject data;
    /** article uuid -> its short code, and short code -> the article's link */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> links = new HashMap<>();

    public ScreensRoutes(JSONObject data) {
        this.data = data;
    }

    /** Takes the search and short-link paths on the server. */
    public void register(HttpServer http) {
        for (String path : new String[] {"/sugg/gossip/", "/v1/content_search", "/v1/shorten_link", "/s/"}) {
            http.createContext(path, this::exchange);
        }
        IdpRoutes.alsoServe(new JSONArray().put("au.search.yahoo.com"), this::exchange);
    }

    public void exchange(HttpExchange ex) throws IOException {
        Map<String, List<String>> p = new HashMap<>();
        NewsStandInServer.parseForm(ex.getRequestURI().getRawQuery(), p);
        String path = ex.getRequestURI().getPath();
        try {
            String answer;
            synchronized (data) {
                if (path.startsWith("/s/")) {
                    String link = links.get(path.substring(3));
                    ex.getResponseHeaders().set("Location", link == null ? "/" : link);
                    ex.sendResponseHeaders(link == null ? 404 : 302, -1);
                    ex.close();
                    return;
                } else if (path.equals("/v1/shorten_link")) {
                    answer = shorten(param(p, "uuid", ""), ex.getRequestHeaders().getFirst("Host"));
                } else if (path.startsWith("/sugg/gossip/")) {
                    answer = suggestions(param(p, "command", ""));
                } else {
                    answer = search(param(p, "query", ""), Integer.parseInt(param(p, "start", "0")),
                            Integer.parseInt(param(p, "count", "10")));
                }
            }
            NewsStandInServer.sendJson(ex, answer == null ? 404 : 200, answer == null ? "{}" : answer);
        } catch (JSONException | NumberFormatException e) {
            NewsStandInServer.sendJson(ex, 400, new JSONObject().toString());
        }
    }

    private static String param(Map<String, List<String>> p, String key, String fallback) {
        return p.containsKey(key) ? p.get(key).get(0) : fallback;
    }

    /** The article's short link (one code an article), or null for an unknown article. */
    private String shorten(String uuid, String host) throws JSONException {
        JSONArray articles = articles();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            if (article.optString("uuid").equals(uuid)) {
                String code = codes.computeIfAbsent(uuid, u -> Integer.toString(codes.size() + 1, 36));
                links.put(code, article.optString("link"));
                return new JSONObject().put("short_url", "http://" + host + "/s/" + code).toString();
            }
        }
        return null;
    }

    private String suggestions(String typed) throws JSONException {
        String prefix = typed.toLowerCase(Locale.ROOT);
        Set<String> words = new LinkedHashSet<>();
        JSONArray articles = articles();
        for (int i = 0; i < articles.length(); i++) {
            for (String word : articles.getJSONObject(i).optString("title").split("\\W+")) {
                if (!prefix.isEmpty() && word.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    words.add(word.toLowerCase(Locale.ROOT));
                }
            }
        }
        for (int i = 0; i < articles.length(); i++) {
            String title = articles.getJSONObject(i).optString("title");
            if (!prefix.isEmpty() && title.toLowerCase(Locale.ROOT).contains(prefix)) {
                words.add(title);
            }
        }
        JSONArray r = new JSONArray();
        for (String word : words) {
            r.put(new JSONObject().put("k", word));
        }
        return new JSONObject().put("r", r).toString();
    }

    private String search(String q, int start, int count) throws JSONException {
        String needle = q.toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        JSONArray articles = articles();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            String type = article.optString("type");
            boolean isVideo = type.equals("video") || type.equals("cavideo");
            String text = (article.optString("title") + " " + article.optString("summary")).toLowerCase(Locale.ROOT);
            if (!isVideo && !needle.isEmpty() && text.contains(needle)) {
                found.put(article);
            }
        }
        JSONArray page = new JSONArray();
        for (int i = start; i < found.length() && i < start + count; i++) {
            page.put(found.get(i));
        }
        return new JSONObject().put("content_search_results", page).toString();
    }

    private JSONArray articles() {
        JSONArray articles = data.optJSONArray("articles");
        return articles == null ? new JSONArray() : articles;
    }
}
