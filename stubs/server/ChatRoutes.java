// Stand-in for the live-chat service's REST routes (the host of the livechat_yql_host string, here
// http://localhost:12345/chat): a chat room's shopping products (/v1/tv/ec_product, from the data's
// "chat.products", keyed by room uuid), the check-in tags users set and delete (/v1/tv/set_user_tag,
// /v1/tv/get_user_tag, kept per user) and the channels a user follows (/v1/tv/user_following, from
// "chat.following"); their user setting tells whether the asked user is the asking one (the Y cookie's) and whether
// that user's privacy settings (the data's "user_profiles", as changed) make the list public; and the chat sign-in
// token of a signed-in user (/v2/firebasetoken: a custom token made from the account's Y cookie, for the Firebase
// sign-in stand-in; refused without the Y and T cookies). The room data itself lives in the Firebase
// realtime-database stand-in (stubs/com/google).
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ChatRoutes {
    private static final String[] TAG_FIELDS = {"qid", "oid", "color", "iconUrl", "tintIconUrl", "name", "desc",
            "type", "videoId", "channelId", "channelName", "channelAvatar"};

    private final JSONObject data;
    /** guid -> qid -> the tag the user set for that check-in question */
    private final Map<String, LinkedHashMap<String, JSONObject>> tags = new HashMap<>();
    /** guid -> that user's privacy settings (the user-profile service's) */
    private final Function<String, JSONObject> profiles;

    public ChatRoutes(JSONObject all, Function<String, JSONObject> profiles) {
        JSONObject chat = all.optJSONObject("chat");
        data = chat == null ? new JSONObject() : chat;
        this.profiles = profiles;
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/chat", "");
        Map<String, String> p = new HashMap<>();
        Map<String, List<String>> form = new HashMap<>();
        NewsStandInServer.parseForm(ex.getRequestURI().getRawQuery(), form);
        form.forEach((name, values) -> p.put(name, values.get(values.size() - 1)));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                answer = path.equals("/v2/firebasetoken") ? token(ex.getRequestHeaders().getFirst("Cookie"))
                        : route(path, p, body.isEmpty() ? new JSONObject() : new JSONObject(body),
                        NewsStandInServer.user(ex.getRequestHeaders().getFirst("Cookie")));
            }
            if (answer != null && answer.isEmpty()) {
                status = 401;
                answer = new JSONObject().put("error", "not signed in").toString();
            }
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("error", "no route " + path).toString();
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        NewsStandInServer.sendJson(ex, status, answer);
    }

    private String route(String path, Map<String, String> p, JSONObject body, String user) throws JSONException {
        if (path.equals("/v1/tv/ec_product")) {
            JSONObject products = data.optJSONObject("products");
            JSONObject room = products == null ? null : products.optJSONObject(p.getOrDefault("uuid", ""));
            JSONObject answer = new JSONObject();
            for (String list : new String[] {"ec_featured_list", "ec_related_list"}) {
                JSONArray items = room == null ? null : room.optJSONArray(list);
                answer.put(list, new JSONObject().put("result", items == null ? new JSONArray() : items));
            }
            return answer.toString();
        } else if (path.equals("/v1/tv/set_user_tag")) {
            LinkedHashMap<String, JSONObject> mine = userTags(body.getString("guid"));
            String qid = body.getString("qid");
            if ("SET".equalsIgnoreCase(p.get("method"))) {
                JSONObject tag = new JSONObject().put("time", System.currentTimeMillis()).put("isPublic", 1);
                for (String field : TAG_FIELDS) {
                    tag.put(field, body.optString(field, ""));
                }
                mine.remove(qid);
                mine.put(qid, tag);
            } else if (mine.remove(qid) == null) {
                return status(404);
            }
            return status(200);
        } else if (path.equals("/v1/tv/get_user_tag")) {
            JSONArray list = new JSONArray();
            for (JSONObject tag : userTags(body.getString("guid")).values()) {
                if (!body.has("qid") || body.getString("qid").equals(tag.getString("qid"))) {
                    list.put(tag);
                }
            }
            return new JSONObject().put("tv_user_setting", setting(body.getString("guid"), user, "ispub_checkin_badges"))
                    .put("tv_user_tags", result(new JSONObject().put("tagList", list))).toString();
        } else if (path.equals("/v1/tv/user_following")) {
            JSONObject following = data.optJSONObject("following");
            JSONArray all = following == null ? null : following.optJSONArray(p.getOrDefault("guid", ""));
            all = all == null ? new JSONArray() : all;
            int start = Integer.parseInt(p.getOrDefault("start", "0"));
            int end = Math.min(all.length(), start + Integer.parseInt(p.getOrDefault("count", "20")));
            JSONArray items = new JSONArray();
            for (int i = start; i < end; i++) {
                items.put(all.get(i));
            }
            return new JSONObject()
                    .put("following_list", result(new JSONObject().put("total", all.length()).put("items", items)))
                    .put("tv_user_setting", setting(p.getOrDefault("guid", ""), user, "ispub_following_channels"))
                    .toString();
        }
        return null;
    }

    /** The sign-in token of the user whose Y and T cookies come with the request, or "" without them. */
    private static String token(String cookieHeader) throws JSONException {
        Map<String, String> cookies = new HashMap<>();
        for (String cookie : cookieHeader == null ? new String[0] : cookieHeader.split(";\\s*")) {
            int eq = cookie.indexOf('=');
            if (eq > 0) {
                cookies.put(cookie.substring(0, eq), cookie.substring(eq + 1));
            }
        }
        String y = cookies.get("Y");
        if (y == null || y.isEmpty() || cookies.getOrDefault("T", "").isEmpty()) {
            return "";
        }
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(y.getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("firebasetoken", result(new JSONObject().put("token", token))).toString();
    }

    /** Whether the asked user is the one asking (the Y cookie's user), and whether the profile makes that list public. */
    private JSONObject setting(String guid, String user, String publicKey) throws JSONException {
        return result(new JSONObject().put("isSelf", guid.equals(user))
                .put("isPublic", profiles.apply(guid).optBoolean(publicKey)));
    }

    private LinkedHashMap<String, JSONObject> userTags(String guid) {
        return tags.computeIfAbsent(guid, g -> new LinkedHashMap<>());
    }

    private static JSONObject result(JSONObject one) throws JSONException {
        return new JSONObject().put("result", new JSONArray().put(one));
    }

    private static String status(int code) throws JSONException {
        return new JSONObject().put("tv_user_tags", result(new JSONObject().put("ydht",
                new JSONObject().put("status", new JSONObject().put("code", code))))).toString();
    }
}
