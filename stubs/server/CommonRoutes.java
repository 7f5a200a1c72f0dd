// Stand-in for the app config server's category info (GET /v2/config/category_info), which
// NewsCategoryManager reads through JsonHttpClientFactory's mock mode. It answers from the data file: the space ids
// ("space_id": {"list", "content"}), the standard categories ("categories": [{"id", "display_name"}], else one per
// article category), the widget groups (the ids of "widget_groups") and whether a campaign runs ("campaign").
// Data without space ids gets an answer without them, as a config server without them would give.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class CommonRoutes {
    private final JSONObject data;

    public CommonRoutes(JSONObject data) {
        this.data = data;
    }

    public void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            if (ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().equals("/v2/config/category_info")) {
                synchronized (data) {
                    answer = categoryInfo().toString();
                }
            } else {
                status = 404;
                answer = new JSONObject().put("error", "no route " + ex.getRequestURI().getPath()).toString();
            }
        } catch (JSONException e) {
            status = 400;
            answer = JSONObject.quote(String.valueOf(e.getMessage()));
        }
        NewsStandInServer.sendJson(ex, status, answer);
    }

    private JSONObject categoryInfo() throws JSONException {
        JSONObject info = new JSONObject();
        JSONObject spaceId = data.optJSONObject("space_id");
        if (spaceId != null) {
            info.put("space_id", result(new JSONArray().put(spaceId)));
        }
        JSONArray groups = new JSONArray();
        JSONObject widgetGroups = data.optJSONObject("widget_groups");
        for (Iterator<String> it = widgetGroups == null ? null : widgetGroups.keys(); it != null && it.hasNext(); ) {
            // a group's slots (its widgets of type "slot", each fetched from its endpoint) and the parameters its
            // widgets take (e.g. the location picker's woeid)
            String id = it.next();
            JSONArray widgets = widgetGroups.getJSONArray(id), slots = new JSONArray(), parameters = new JSONArray();
            for (int i = 0; i < widgets.length(); i++) {
                JSONObject widget = widgets.getJSONObject(i);
                if (widget.optString("type").equals("slot")) {
                    slots.put(new JSONObject().put("id", widget.getString("id"))
                            .put("endpoint", widget.getString("endpoint")).put("ref_type", widget.getString("ref_type")));
                }
                JSONArray taken = widget.optJSONArray("parameters");
                for (int j = 0; taken != null && j < taken.length(); j++) {
                    parameters.put(taken.get(j));
                }
            }
            groups.put(new JSONObject().put("id", id).put("slots", slots).put("parameters", parameters));
        }
        info.put("widget_groups", result(groups));
        info.put("campaign_info", result(new JSONArray().put(new JSONObject().put("show", data.optBoolean("campaign")))));
        JSONArray categories = data.optJSONArray("categories");
        if (categories == null) {
            Set<String> ids = new LinkedHashSet<>();
            JSONArray articles = data.optJSONArray("articles");
            for (int i = 0; articles != null && i < articles.length(); i++) {
                ids.add(articles.getJSONObject(i).optString("category"));
            }
            categories = new JSONArray();
            for (String id : ids) {
                categories.put(new JSONObject().put("id", id).put("display_name", id));
            }
        }
        return info.put("standard_categories", result(categories));
    }

    private static JSONObject result(JSONArray list) throws JSONException {
        return new JSONObject().put("result", list);
    }
}
