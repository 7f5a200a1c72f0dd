// Stand-in for the ad servers (not rebuilt): the native-ad server answers an ad request
// (POST /ads, a JSON body naming its ad unit sections) with the ads the data holds for those
// sections ({"ads": {section: [ad, ...]}}), or an error code for a request without sections; it
// keeps the beacons the ads send (GET /ads/beacon/...), listed by GET /ads/beacons, and each ad
// request's sections, listed by GET /ads/requests. The
// promotions service (GET /ads/promotions?placement=p) answers the data's offers for the placement
// ({"promotions": {p: [offer, ...]}}), the display-ads service (POST /ads/offers?placement=p) the
// data's display offers ({"displayAds": {p: [offer, ...]}}), and the ad feedback service
// (GET /ads/feedback/config) the data's feedback options ({"feedbackConfig": {...}}).
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AdRoutes {
    /** The error a request without ad unit sections gets. */
    public static final int ERROR_NO_SECTIONS = 106003;

    private final JSONObject ads;
    private final JSONObject data;
    private final List<String> beacons = new ArrayList<>();
    private final List<JSONArray> requests = new ArrayList<>();

    public AdRoutes(JSONObject data) {
        this.data = data;
        JSONObject given = data.optJSONObject("ads");
        ads = given == null ? new JSONObject() : given;
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                answer = route(ex.getRequestMethod(), path, ex.getRequestURI().toString(), read(ex.getRequestBody()));
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        if (answer == null) {
            status = 404;
            answer = "{\"error\":\"no route\"}";
        }
        NewsStandInServer.sendJson(ex, status, answer);
    }

    private String route(String method, String path, String uri, String body) throws JSONException {
        if (method.equals("POST") && path.equals("/ads")) {
            JSONArray sections = new JSONObject(body).optJSONArray("adUnitSections");
            requests.add(sections);
            if (sections == null || sections.length() == 0) {
                return new JSONObject().put("error", ERROR_NO_SECTIONS).toString();
            }
            JSONObject adUnits = new JSONObject();
            for (int i = 0; i < sections.length(); i++) {
                JSONArray list = ads.optJSONArray(sections.getString(i));
                if (list != null) {
                    adUnits.put(sections.getString(i), list);
                }
            }
            return new JSONObject().put("adUnits", adUnits).toString();
        } else if (method.equals("GET") && path.startsWith("/ads/beacon/")) {
            beacons.add(uri);
            return "{}";
        } else if (method.equals("GET") && path.equals("/ads/promotions")) {
            return new JSONObject().put("data", offers("promotions", uri)).toString();
        } else if (method.equals("POST") && path.equals("/ads/offers")) {
            String placement = query(uri, "placement");
            return new JSONObject().put("placements", new JSONArray().put(new JSONObject()
                    .put("name", placement).put("offers", offers("displayAds", uri)))).toString();
        } else if (method.equals("GET") && path.equals("/ads/feedback/config")) {
            JSONObject config = data.optJSONObject("feedbackConfig");
            return config == null ? null : config.toString();
        } else if (method.equals("GET") && path.equals("/ads/beacons")) {
            return new JSONArray(beacons).toString();
        } else if (method.equals("GET") && path.equals("/ads/requests")) {
            return new JSONArray(requests).toString();
        }
        return null;
    }

    /** The data's offers of a kind for the request's placement; none for another placement. */
    private JSONArray offers(String kind, String uri) {
        JSONObject byPlacement = data.optJSONObject(kind);
        String placement = query(uri, "placement");
        JSONArray list = byPlacement == null || placement == null ? null : byPlacement.optJSONArray(placement);
        return list == null ? new JSONArray() : list;
    }

    private static String query(String uri, String name) {
        int start = uri.indexOf('?');
        for (String pair : start < 0 ? new String[0] : uri.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
