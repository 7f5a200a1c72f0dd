// Stand-in for two servers of the app's small features: the editors' follow recommendations that the follow
// onboarding reads (GET /v1/follows/editorial_recommendation: the data's "recommended_tags", a list of
// {id, term, type}, answered as {"recommended_tags": {"result": [...]}}) and the every-day cards' info center
// (GET /v1/infocenter/<lottery|oil_price|invoice>: the data's "infocenter" entry of that name, answered under
// its card key, "lottery" and "invoice" as the cards read them; a lottery request's type picks the draws of
// that type). The cards' client names its host in full, so a run reaches this route through the JVM's HTTP
// proxy setting (http.proxyHost/http.proxyPort pointed at this server).
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppViewsRoutes {
    private final JSONObject data;

    public AppViewsRoutes(JSONObject data) {
        this.data = data;
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, List<String>> params = new HashMap<>();
        NewsStandInServer.parseForm(ex.getRequestURI().getRawQuery(), params);
        try {
            String answer;
            synchronized (data) {
                answer = route(path, params);
            }
            if (answer == null) {
                NewsStandInServer.sendJson(ex, 404, new JSONObject().put("error", "no route " + path).toString());
            } else {
                NewsStandInServer.sendJson(ex, 200, answer);
            }
        } catch (JSONException e) {
            NewsStandInServer.sendJson(ex, 400, "{\"error\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    private String route(String path, Map<String, List<String>> params) throws JSONException {
        if (path.equals("/v1/follows/editorial_recommendation")) {
            JSONArray tags = data.optJSONArray("recommended_tags");
            return new JSONObject().put("recommended_tags",
                    new JSONObject().put("result", tags == null ? new JSONArray() : tags)).toString();
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        JSONObject cards = data.optJSONObject("infocenter");
        JSONArray draws = cards == null ? null : cards.optJSONArray(name);
        if (!path.startsWith("/v1/infocenter/") || draws == null) {
            return null;
        }
        List<String> type = params.get("type");
        JSONArray result = new JSONArray();
        for (int i = 0; i < draws.length(); i++) {
            JSONObject draw = draws.getJSONObject(i);
            if (type == null || type.get(0).equals(draw.optString("type", type.get(0)))) {
                result.put(draw);
            }
        }
        String key = name.equals("oil_price") ? "oil" : name;
        return new JSONObject().put(key, new JSONObject().put("result", result)).toString();
    }
}
