// Stand-in for the video metadata (streams) service that the video SDK's metadata client
// (SapiMediaItemService) asks at its streams URL, "<base>/v1/video/sapi/streams/<id,id,...>". It answers
// from the "videos" of the data it is given (each a media object with its "id", "meta", "streams", ...):
// one media object per asked id, in the order asked; an id it doesn't hold gets a not-found status.
// Its recommendations route, "<base>/v1/video/alias/channels/wf-channel=related-videos?video_uuid=<id>&start=&count=",
// answers the page [start, start+count) of the asked video's "related" ids as a channel result, each video summed
// up from its own media object (title, description, duration, view count, thumbnails, streaming url of its first stream).
// With an "xAuthKey" in the data, a streams request must carry an X-Auth-Header whose HMAC-SHA1 signature over
// "dev_id=..&nonce=..&ts=..&uuid=<asked ids>&v=.." is made with that key; else it is refused with 401.
// The ad breaks service (a plain stand-in: POST "<base>/v1/video/breaks", the video's ad config as body) answers the
// data's "adBreaks" (a breaks response: {"breaks": [...], "status": {...}}); data without them has no such route.
// The live viewer counts, "<base>/v1/video/viewercounts?id=<id>", answer the asked video's "viewer_count" and
// "view_count" (of its "meta"), none for an id it doesn't hold. The app's live tag asks them of its own host,
// https://video-api.example, which the sign-in stand-in's tunnel hands to these routes (IdpRoutes.alsoServe).
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VideoRoutes {
    private static final String STREAMS = "/v1/video/sapi/streams/";
    private static final String BREAKS = "/v1/video/breaks";
    private static final String RELATED = "/v1/video/alias/channels/wf-channel=related-videos";
    private static final String VIEWER_COUNTS = "/v1/video/viewercounts";

    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final String xAuthKey;
    private final JSONObject adBreaks;

    public VideoRoutes(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("videos");
        for (int i = 0; list != null && i < list.length(); i++) {
            videos.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        xAuthKey = data.optString("xAuthKey", null);
        adBreaks = data.optJSONObject("adBreaks");
        IdpRoutes.alsoServe(new JSONArray().put("video-api.example"), this::exchange);
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        int status = 404;
        String answer = "{\"error\":\"no route " + ex.getRequestMethod() + " " + path + "\"}";
        try {
            if (ex.getRequestMethod().equals("GET") && path.startsWith(STREAMS)) {
                String ids = URLDecoder.decode(path.substring(STREAMS.length()), "UTF-8");
                if (xAuthKey != null && !signed(ex.getRequestHeaders().getFirst("X-Auth-Header"), ids)) {
                    status = 401;
                    answer = "{\"error\":\"bad or missing X-Auth-Header\"}";
                } else {
                    answer = streams(ids);
                    status = 200;
                }
            } else if (ex.getRequestMethod().equals("GET") && path.equals(RELATED)) {
                Map<String, List<String>> query = new HashMap<>();
                NewsStandInServer.parseForm(ex.getRequestURI().getRawQuery(), query);
                answer = related(first(query, "video_uuid", null), Integer.parseInt(first(query, "start", "0")),
                        Integer.parseInt(first(query, "count", "20")));
                status = 200;
            } else if (ex.getRequestMethod().equals("GET") && path.equals(VIEWER_COUNTS)) {
                Map<String, List<String>> query = new HashMap<>();
                NewsStandInServer.parseForm(ex.getRequestURI().getRawQuery(), query);
                answer = counts(first(query, "id", ""));
                status = 200;
            } else if (ex.getRequestMethod().equals("POST") && path.equals(BREAKS) && adBreaks != null) {
                NewsStandInServer.read(ex.getRequestBody());
                answer = adBreaks.toString();
                status = 200;
            }
        } catch (JSONException e) {
            status = 500;
            answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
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

    private synchronized String counts(String id) throws JSONException {
        JSONArray result = new JSONArray();
        JSONObject video = videos.get(id);
        if (video != null) {
            JSONObject meta = video.optJSONObject("meta") != null ? video.getJSONObject("meta") : new JSONObject();
            result.put(new JSONObject().put("id", id).put("viewerCount", meta.optLong("viewer_count"))
                    .put("viewCount", meta.optLong("view_count")));
        }
        return new JSONObject().put("counts", new JSONObject().put("result", result)).toString();
    }

    private static String first(Map<String, List<String>> query, String name, String otherwise) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? otherwise : values.get(0);
    }

    /** The header's fields (dev_id, ts, nonce, v, signature; url-encoded) signed with the key over the asked ids. */
    private boolean signed(String header, String uuid) throws IOException {
        if (header == null) {
            return false;
        }
        Map<String, String> field = new LinkedHashMap<>();
        for (String part : header.split(", ")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                field.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        String canonical = "dev_id=" + field.get("dev_id") + "&nonce=" + field.get("nonce") + "&ts=" + field.get("ts")
                + "&uuid=" + uuid + "&v=" + field.get("v");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(xAuthKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(field.get("signature"));
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized String related(String id, int start, int count) throws JSONException {
        JSONArray summaries = new JSONArray();
        JSONObject video = id == null ? null : videos.get(id);
        JSONArray related = video == null ? null : video.optJSONArray("related");
        for (int i = start; related != null && i < related.length() && i < start + count; i++) {
            JSONObject other = videos.get(related.getString(i));
            if (other == null) {
                continue;
            }
            JSONObject meta = other.optJSONObject("meta") != null ? other.getJSONObject("meta") : new JSONObject();
            JSONArray streams = other.optJSONArray("streams");
            JSONObject first = streams != null && streams.length() > 0 ? streams.getJSONObject(0) : null;
            summaries.put(new JSONObject().put("id", other.getString("id"))
                    .put("title", meta.optString("title")).put("description", meta.optString("description"))
                    .put("duration", meta.optLong("duration")).put("view_count", meta.optLong("view_count"))
                    .put("thumbnails", meta.optJSONArray("thumbnails") != null ? meta.getJSONArray("thumbnails") : new JSONArray())
                    .put("streaming_url", first == null ? "" : first.optString("host") + first.optString("path") + "?id=" + other.getString("id")));
        }
        return new JSONObject().put("channel", new JSONObject().put("result", new JSONArray()
                .put(new JSONObject().put("videos", summaries)))).toString();
    }
}
