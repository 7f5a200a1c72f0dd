/*
 * Parses a JSON reply that holds a list of traps and a next-check time, and keeps the raw JSON for
 * toString. Each trap entry becomes a Trap. A missing or malformed required field throws
 * JSONException out of the constructor.
 */
package com.quatador.mobile.platform.phoenix.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountTrapsResponse {
    public static final int DEFAULT_VALUE = 0;
    public static final long ONE_DAY_MILLIS = TimeUnit.HOURS.toMillis(24);
    public static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    public Date nextCheckTime;
    public JSONObject json;
    public List<Trap> traps;

    /**
     * One trap: its type and handler URL are required, while the toast texts are set only when a
     * toastInfo object is present.
     */
    public static class Trap {
        public String actionText;
        public String handlerUrl;
        public String imageLink;
        public String skipText;
        public String subtitle;
        public String title;
        public String type;

        public Trap(JSONObject item) throws JSONException {
            this.type = item.getString("type");
            JSONObject handler = item.getJSONObject("handler");
            this.handlerUrl = handler.getString("handlerUrl");
            JSONObject oToastInfo = handler.optJSONObject("toastInfo");
            if (oToastInfo != null) {
                this.title = oToastInfo.optString("title");
                this.subtitle = oToastInfo.optString("subtitle");
                this.actionText = oToastInfo.optString("actionText");
                this.skipText = oToastInfo.optString("skipText");
                // A JSON null value reads back as the text null and leaves imageLink unset; a
                // missing key gives an empty string, which is stored.
                if (!oToastInfo.optString("imageLink").equals("null")) {
                    this.imageLink =  oToastInfo.optString("imageLink");
                }
            }
        }
    }

    public AccountTrapsResponse(JSONObject json) throws JSONException {
        this.json = json;
        JSONObject response = json.getJSONObject("response");
        JSONArray jTraps = response.getJSONArray("traps");
        int size = jTraps.length();
        this.traps = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            JSONObject item = jTraps.getJSONObject(i);
            this.traps.add(new Trap(item));
        }

        int nextCheckTimestamp = DEFAULT_VALUE;
        try {
            // getInt throws when the key is absent or not numeric, and the catch keeps the default
            // of 0.
            nextCheckTimestamp = response.getInt("nextCheckTimestamp");
        } catch (JSONException ignore) {
        }
        // Without a timestamp (in seconds) the next check is one day from now
        if (nextCheckTimestamp == DEFAULT_VALUE) {
            this.nextCheckTime = new Date(System.currentTimeMillis() + ONE_DAY_MILLIS);
        } else {
            // The timestamp is in seconds, and multiplying by 1000L widens to long first, so
            // 1700000000 becomes 1700000000000 ms without int overflow.
            this.nextCheckTime = new Date(nextCheckTimestamp * 1000L);
        }
    }

    @Override
    public String toString() {
        return this.json.toString();
    }
}
