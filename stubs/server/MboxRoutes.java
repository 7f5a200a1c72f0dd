// Stand-in for the message-box server that the mbox client calls (MboxEnvironment.serverUrl, here
// http://localhost:12345/mbox). It serves the data's "mbox" messages ({id, appId, category (of the message's app, or
// "app:category"), createdAt, data}) to each
// user (the request's cookie; none: 401): GET /messages?categories=app:cat,..&limit=n[&offset=o] pages through the
// categories' messages, newest first, each with that user's status; GET /messages/unseen_count?categories=.. counts
// the unseen ones (resultsTotal); POST /messages/{id}/status {"status": s} sets one's status; POST
// /messages/seen?categories=.. {"timestamp": t} marks the categories' messages created up to t as seen.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MboxRoutes {
    private final JSONObject data;
    /** "user id" -> status the user set */
    private final Map<String, Integer> statuses = new HashMap<>();
    /** "user app:category" -> the time up to which the user has seen that category's messages */
    private final Map<String, Long> seen = new HashMap<>();

    public MboxRoutes(JSONObject data) {
        this.data = data;
    }

    /** The data's messages as they are now (a test may add some), newest first. */
    private List<JSONObject> messages() {
        List<JSONObject> messages = new ArrayList<>();
        JSONObject mbox = data.optJSONObject("mbox");
        JSONArray list = mbox == null ? null : mbox.optJSONArray("messages");
        for (int i = 0; list != null && i < list.length(); i++) {
            messages.add(list.optJSONObject(i));
        }
        messages.sort((a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")));
        return messages;
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/mbox", "");
        Map<String, List<String>> p = new HashMap<>();
        NewsStandInServer.parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = NewsStandInServer.read(ex.getRequestBody());
        String user = ex.getRequestHeaders().getFirst("Cookie");
        try {
            String answer;
            synchronized (this) {
                answer = user == null || user.isEmpty() ? null : route(ex.getRequestMethod(), path, p, body, user);
            }
            NewsStandInServer.sendJson(ex, answer != null ? 200 : user == null || user.isEmpty() ? 401 : 404,
                    answer != null ? answer : new JSONObject().put("error", "no user or route " + path).toString());
        } catch (JSONException | RuntimeException e) {
            NewsStandInServer.sendJson(ex, 400, "{\"error\": " + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private String route(String method, String path, Map<String, List<String>> p, String body, String user)
            throws JSONException {
        List<String> categories = p.containsKey("categories") ? Arrays.asList(p.get("categories").get(0).split(","))
                : new ArrayList<>();
        List<JSONObject> messages = messages();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages) {
            String category = message.optString("category");
            if (categories.contains(category.contains(":") ? category : message.optString("appId") + ":" + category)) {
                found.add(new JSONObject(message.toString()).put("status", status(user, message)));
            }
        }
        if (method.equals("GET") && path.equals("/messages")) {
            int offset = p.containsKey("offset") ? Integer.parseInt(p.get("offset").get(0)) : 0;
            int end = Math.min(found.size(), offset + Integer.parseInt(p.get("limit").get(0)));
            JSONObject pagination = new JSONObject();
            if (end < found.size()) {
                pagination.put("nextOffset", String.valueOf(end));
            }
            return new JSONObject().put("messages", new JSONArray(found.subList(Math.min(offset, end), end)))
                    .put("pagination", pagination).toString();
        } else if (method.equals("GET") && path.equals("/messages/unseen_count")) {
            int unseen = 0;
            for (JSONObject message : found) {
                unseen += message.getInt("status") == 0 ? 1 : 0;
            }
            return new JSONObject().put("resultsTotal", unseen).toString();
        } else if (method.equals("POST") && path.equals("/messages/seen")) {
            for (String category : categories) {
                seen.put(user + " " + category, new JSONObject(body).getLong("timestamp"));
            }
            return "{}";
        } else if (method.equals("POST") && path.matches("/messages/[^/]+/status")) {
            String id = NewsStandInServer.decode(path.split("/")[2]);
            for (JSONObject message : messages) {
                if (message.optString("id").equals(id)) {
                    statuses.put(user + " " + id, new JSONObject(body).getInt("status"));
                    return "{}";
                }
            }
        }
        return null;
    }

    /** The status the user set, else seen (1) when created by the user's seen time of its category, else unseen (0). */
    private int status(String user, JSONObject message) {
        Integer set = statuses.get(user + " " + message.optString("id"));
        Long seenUpTo = seen.get(user + " " + message.optString("appId") + ":" + message.optString("category"));
        return set != null ? set : seenUpTo != null && message.optLong("createdAt") <= seenUpTo ? 1 : 0;
    }
}
