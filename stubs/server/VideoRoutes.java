// Stand-in for the video metadata (streams) service that the video SDK's metadata client
// (SapiMediaItemService) asks at its streams URL, "<base>/v1/video/sapi/streams/<id,id,...>". It answers
// from the "videos" of the data it is given (each a media object with its "id", "meta", "streams", ...):
// one media object per asked id, in the order asked; an id it doesn't hold gets a not-found status.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoRoutes {
    private static final String STREAMS = "/v1/video/sapi/streams/";

    private final Map<String, JSONObject> videos = new LinkedHashMap<>();

    public VideoRoutes(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("videos");
        for (int i = 0; list != null && i < list.length(); i++) {
            videos.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        int status = 404;
        String answer = "{\"error\":\"no route " + ex.getRequestMethod() + " " + path + "\"}";
        if (ex.getRequestMethod().equals("GET") && path.startsWith(STREAMS)) {
            try {
                answer = streams(URLDecoder.decode(path.substring(STREAMS.length()), "UTF-8"));
                status = 200;
            } catch (JSONException e) {
                status = 500;
                answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
            }
        }
        NewsStandInServer.sendJson(ex, status, answer);
    }

    private synchronized String streams(String ids) throws JSONException {
        JSONArray mediaObj = new JSONArray();
        for (String id : ids.split(",")) {
            JSONObject video = videos.get(id);
            mediaObj.put(video != null ? video : new JSONObject().put("id", id)
                    .put("status", new JSONObject().put("code", "404").put("msg", "video " + id + " not found")));
        }
        return new JSONObject().put("query", new JSONObject().put("results",
                new JSONObject().put("mediaObj", mediaObj))).toString();
    }
}
