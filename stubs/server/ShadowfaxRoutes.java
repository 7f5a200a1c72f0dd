// Stand-in for the push registration backend that the shadowfax client posts its JSON requests to (the endpoint is
// the client's "sdfx_endpoint_prod"/"sdfx_endpoint_staging" preference: http://<this server>/shadowfax). It registers
// devices (api/v1/register answers a registration id, kept for the x-rivendell-regid header that re-registers), keeps
// each registration's associations (api/v1/associate add/delete, listed by api/v1/associations) and its subscriptions,
// per user association or for the device alone (api/v1/subscribe, listed by api/v1/subscriptions). A signed-in user
// (useGuidAsValue) is told apart by the request's bearer token, as the backend tells a guid from it.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ShadowfaxRoutes {
    private static final class Registration {
        JSONObject body;
        /** "type:value" -> association as posted */
        final Map<String, JSONObject> associations = new LinkedHashMap<>();
        /** "" (the device) or "type:value" -> tag -> subscription */
        final Map<String, Map<String, JSONObject>> subscriptions = new HashMap<>();
    }

    private final Map<String, Registration> registrations = new HashMap<>();

    public ShadowfaxRoutes(JSONObject data) {
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String regId = ex.getRequestHeaders().getFirst("x-rivendell-regid");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        try {
            JSONObject body = new JSONObject(NewsStandInServer.read(ex.getRequestBody()).trim());
            String answer;
            synchronized (this) {
                answer = handle(path.substring(path.indexOf("/api/v1/") + 8), regId, auth, body);
            }
            if (answer == null) {
                NewsStandInServer.sendJson(ex, 404, "{\"errorCode\":404,\"message\":\"unknown registration\"}");
            } else {
                NewsStandInServer.sendJson(ex, 200, answer);
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            NewsStandInServer.sendJson(ex, 400, "{\"errorCode\":400,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private String handle(String op, String regId, String auth, JSONObject body) throws JSONException {
        if (op.equals("register")) {
            if (regId == null || !registrations.containsKey(regId)) {
                regId = UUID.randomUUID().toString();
                registrations.put(regId, new Registration());
            }
            registrations.get(regId).body = body;
            return new JSONObject().put("registrationId", regId).toString();
        }
        Registration registration = regId == null ? null : registrations.get(regId);
        if (registration == null) {
            return null;
        }
        switch (op) {
            case "associate": {
                String key = user(body, auth);
                if ("delete".equals(body.optString("operation"))) {
                    registration.associations.remove(key);
                } else {
                    JSONObject association = new JSONObject().put("type", key.substring(0, key.indexOf(':')))
                            .put("value", key.substring(key.indexOf(':') + 1)).putOpt("attributes", body.optJSONObject("attributes"));
                    registration.associations.put(key, association);
                }
                return "{}";
            }
            case "associations":
                return new JSONObject().put("associations", new JSONArray(registration.associations.values())).toString();
            case "subscribe": {
                JSONObject association = body.optJSONObject("association");
                Map<String, JSONObject> tags = registration.subscriptions.computeIfAbsent(
                        association == null ? "" : user(association, auth), k -> new LinkedHashMap<>());
                JSONArray list = body.optJSONArray("subscribe");
                for (int i = 0; list != null && i < list.length(); i++) {
                    tags.put(list.getJSONObject(i).getString("tag"), list.getJSONObject(i));
                }
                list = body.optJSONArray("unsubscribe");
                for (int i = 0; list != null && i < list.length(); i++) {
                    tags.remove(list.getJSONObject(i).getString("tag"));
                }
                return "{}";
            }
            case "subscriptions": {
                JSONObject association = body.optJSONObject("association");
                Map<String, JSONObject> tags = registration.subscriptions.get(association == null ? "" : user(association, auth));
                return new JSONObject().put("subscriptions", new JSONArray(tags == null ? Collections.emptyList() : tags.values())).toString();
            }
            default:
                throw new JSONException("no such request: " + op);
        }
    }

    /** "type:value" of the user an association names: the token's user when it asks for the guid. */
    private static String user(JSONObject association, String auth) throws JSONException {
        if (association.optBoolean("useGuidAsValue")) {
            if (auth == null) {
                throw new JSONException("useGuidAsValue without a token");
            }
            return "guid:" + auth.substring(auth.indexOf(' ') + 1);
        }
        return association.getString("type") + ":" + association.getString("value");
    }
}
