package server;

import android.app.Application;

import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.ymadlite.ad.impl.YahooAdModuleInternal;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Tests' handle on the stand-in server's ad routes: starts it with the ads given, points the ad module at it as the start does. */
public final class AdStandIn {
    private final NewsStandInServer server;
    private int seen;

    /** ads: {section: [ad, ...]}; beacon URLs in the ads may use {@code $BASE} for the server's address. */
    public AdStandIn(String adsJson) throws Exception {
        this(adsJson, "{}");
    }

    /** With more data: {"promotions": ..., "displayAds": ..., "feedbackConfig": ...} (see AdRoutes). */
    public AdStandIn(String adsJson, String moreJson) throws Exception {
        JSONObject ads = new JSONObject();
        JSONObject data = new JSONObject().put("ads", ads);
        server = NewsStandInServer.start(0, data);
        copy(new JSONObject(adsJson.replace("$BASE", base())), ads);
        copy(new JSONObject(moreJson.replace("$BASE", base())), data);
        ServerScreenTestBase.pointLibrariesAt(RuntimeEnvironment.getApplication(), server.getPort());
    }

    /** The ad modules as the app's analytics start brings them up, once for the process. */
    public static void initAdModules(Application app) {
        if (FlurryAdModuleInternal.getInstance() == null) {
            FlurryAdModuleInternal.init(app);
        }
        if (!YahooAdModuleInternal.initialized) {
            new YahooAdModuleInternal().onModuleInit(app);
        }
    }

    private static void copy(JSONObject from, JSONObject to) throws Exception {
        for (java.util.Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    public String base() {
        return "http://localhost:" + server.getPort();
    }

    /** Waits for n beacons after those returned before, and returns them (path and query). */
    public List<String> beacons(int n) throws Exception {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            try (InputStream in = new URL(base() + "/ads/beacons").openStream()) {
                JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                all.clear();
                for (int j = seen; j < list.length(); j++) {
                    all.add(list.getString(j));
                }
            }
            if (all.size() >= n) {
                break;
            }
            Thread.sleep(10);
        }
        seen += all.size();
        return all;
    }

    public void stop() {
        server.stop();
    }
}
