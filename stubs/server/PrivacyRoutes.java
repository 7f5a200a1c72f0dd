// Stand-in for the privacy library's consent and privacy-link service (not rebuilt), which it asks over HTTPS at the
// data's privacy.hosts: /oauth2/device_session opens a device session, /api/v1/legal/links answers the data's
// privacy.links, /v1/consentCheck the consent trap of the data's privacy.jurisdiction (its privacy.trap page for a
// GDPR one, with a guc cookie for the device), /v1/consentRecord the device's consent record. Reached through the
// sign-in stand-in's tunnel (IdpRoutes.alsoServe, the JVM's https proxy setting).
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

public class PrivacyRoutes {
    private final JSONObject privacy;

    public PrivacyRoutes(JSONObject data) {
        privacy = data.optJSONObject("privacy") != null ? data.optJSONObject("privacy") : new JSONObject();
        IdpRoutes.alsoServe(privacy.optJSONArray("hosts"), this::exchange);
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = NewsStandInServer.read(ex.getRequestBody());
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject request = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
            // the device's guc cookie: the one it sent, else a new one
            String guc = request.optString("guc", UUID.randomUUID().toString());
            boolean gdpr = privacy.optBoolean("gdpr");
            if (path.equals("/oauth2/device_session")) {
                NewsStandInServer.sendJson(ex, 200, new JSONObject().put("device_session_id", UUID.randomUUID().toString())
                        .put("expires_in", now + 3600).toString());
            } else if (path.equals("/api/v1/legal/links")) {
                NewsStandInServer.sendJson(ex, 200, new JSONObject().put("links", privacy.optJSONObject("links")).toString());
            } else if (path.equals("/v1/consentCheck")) {
                JSONObject trap = new JSONObject().put("guc", guc).put("recheckTime", now + 3600)
                        .put("jurisdiction", privacy.optString("jurisdiction")).put("isGDPRJurisdiction", gdpr);
                if (gdpr) {
                    trap.put("openUri", privacy.optString("trap") + "?guc=" + guc).put("openUriExpiryTime", now + 3600);
                }
                NewsStandInServer.sendJson(ex, 200, trap.toString());
            } else if (path.equals("/v1/consentRecord")) {
                NewsStandInServer.sendJson(ex, 200, new JSONObject()
                        .put("data", new JSONObject().put("consentRecord", new JSONObject().put("guc", guc)
                                .put("jurisdiction", privacy.optString("jurisdiction")).put("isGDPRJurisdiction", String.valueOf(gdpr))))
                        .put("meta", new JSONObject().put("cacheControl", new JSONObject().put("recheckTime", now + 3600)
                                .put("expiryTime", now + 86400))).toString());
            } else {
                NewsStandInServer.sendJson(ex, 404, "{}");
            }
        } catch (JSONException e) {
            NewsStandInServer.sendJson(ex, 500, "{}");
        }
    }
}
