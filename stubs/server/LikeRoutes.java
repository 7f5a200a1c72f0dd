// Stand-in for the ratings (likes) server that LikeHelper reaches through JsonHttpClientFactory's mock mode (its
// type 8 client): each user's (Y cookie) ratings of targets, made by POST /v1/api/midas/ratings and changed by PUT
// /v1/api/midas/ratings/<id>, each with a crumb from /v1/curation/getcrumb, and listed by GET
// /v1/api/midas/ratings?targetIds=a,b. The like totals (GET /v1/api/midas/ratingHistograms?targetId=t: the sum of
// all users' rating1 for t) are asked of a host that the code fixes (api.example, https): reached through the sign-in
// stand-in's tunnel (IdpRoutes.alsoServe, the JVM's https proxy setting).
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LikeRoutes {
    private final NewsStandInServer server;
    /** id -> {"id", "targetId", "ratingValues"}, and its user under "user" */
    private final Map<String, JSONObject> ratings = new LinkedHashMap<>();

    LikeRoutes(NewsStandInServer server) {
        this.server = server;
        IdpRoutes.alsoServe(new JSONArray().put("api.example"), this::exchange);
    }

    public void exchange(HttpExchange ex) throws IOException {
        Map<String, List<String>> p = new HashMap<>();
        NewsStandInServer.parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = NewsStandInServer.read(ex.getRequestBody());
        String user = NewsStandInServer.user(ex.getRequestHeaders().getFirst("Cookie"));
        String id = ex.getRequestURI().getPath().replaceFirst("^/v1/api/midas/ratings/?", "");
        String method = ex.getRequestMethod();
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                if (method.equals("GET") && ex.getRequestURI().getPath().equals("/v1/api/midas/ratingHistograms")) {
                    int sum = 0;
                    for (JSONObject rating : ratings.values()) {
                        if (rating.getString("targetId").equals(first(p, "targetId"))) {
                            sum += rating.getJSONObject("ratingValues").optInt("rating1");
                        }
                    }
                    answer = new JSONObject().put("rating1", new JSONObject().put("sum", sum)).toString();
                } else if (method.equals("GET") && id.isEmpty()) {
                    List<String> targets = Arrays.asList(first(p, "targetIds").split(","));
                    JSONArray found = new JSONArray();
                    for (JSONObject rating : ratings.values()) {
                        if (rating.getString("user").equals(user) && targets.contains(rating.getString("targetId"))) {
                            found.put(view(rating));
                        }
                    }
                    answer = new JSONObject().put("ratings", found).toString();
                } else if (user.isEmpty() || !server.crumbOf(user, first(p, "crumb"))) {
                    status = 403;
                    answer = error("invalid crumb");
                } else if (method.equals("POST") && id.isEmpty()) {
                    JSONObject posted = new JSONObject(body);
                    JSONObject rating = new JSONObject().put("id", "r" + (ratings.size() + 1))
                            .put("targetId", posted.getString("targetId")).put("user", user)
                            .put("ratingValues", posted.getJSONObject("ratingValues"));
                    ratings.put(rating.getString("id"), rating);
                    answer = view(rating).toString();
                } else if (method.equals("PUT") && ratings.containsKey(id) && ratings.get(id).getString("user").equals(user)) {
                    JSONObject rating = ratings.get(id).put("ratingValues", new JSONObject(body).getJSONObject("ratingValues"));
                    answer = view(rating).toString();
                } else {
                    status = 404;
                    answer = error("no rating " + method + " " + id);
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = error(e.getMessage());
        }
        NewsStandInServer.sendJson(ex, status, answer);
    }

    private static String first(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null ? "" : values.get(0);
    }

    private static JSONObject view(JSONObject rating) throws JSONException {
        JSONObject view = new JSONObject(rating.toString());
        view.remove("user");
        return view;
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }
}
