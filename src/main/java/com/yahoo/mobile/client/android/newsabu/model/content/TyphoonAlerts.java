/*
 * Parses a widget payload's "array" entries into typhoon alert records and carries them across
 * Android Parcels. fillFromJson lets the superclass handle the payload first, then reads
 * getResult() and adds each entry that Alert.fillFromJson accepts. A null result surfaces as a
 * JSONException carrying the whole payload text. A malformed single alert is logged and skipped.
 * Alerts are appended without clearing, so the list grows across repeated fillFromJson calls.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TyphoonAlerts extends WidgetItem {
    private static final String TAG = TyphoonAlerts.class.getSimpleName();

    /**
     * Record with public fields, which stay empty strings and zeros until fillFromJson or the
     * parcel constructor assigns them.
     */
    public static class Alert implements Parcelable {
        public String id = "";
        public String type = "";
        public String name = "";
        public String status = "";
        public String title = "";
        public String summary = "";
        public long lastUpdateTime = 0L;
        public String source = "";
        public String disclaimer = "";
        public String deeplink = "";
        public String url = "";
        public String pageUrl = "";
        public String backgroundUrl = "";
        public int backgroundWidth = 0;
        public int backgroundHeight = 0;

        /**
         * Returns false instead of throwing when any required key is missing or has the wrong
         * type, including the nested background object. Fields read before the failure keep their
         * new values, but the caller drops such an alert anyway.
         */
        public boolean fillFromJson(JSONObject json) {
            try {
                id = json.getString("id");
                type = json.getString("type");
                name = json.getString("name");
                status = json.getString("status");
                title = json.getString("title");
                summary = json.getString("summary");
                lastUpdateTime = json.getLong("last_updated_time");
                source = json.getString("source");
                disclaimer = json.getString("disclaimer");
                deeplink = json.getString("deeplink");
                url = json.getString("url");
                pageUrl = json.getString("page_url");
                JSONObject background = json.getJSONObject("background");
                backgroundUrl = background.getString("url");
                backgroundWidth = background.getInt("width");
                backgroundHeight = background.getInt("height");

                return true;
            } catch (JSONException e) {
                // optString falls back to "[no id]", so building the log message does not throw
                // when id is absent.
                NewsLog.e(TAG, "Json parse exception, id: " + json.optString("id", "[no id]"));
                return false;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order must match Alert(Parcel), including the three background values that were
         * flattened out of the nested object.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(type);
            dest.writeString(name);
            dest.writeString(status);
            dest.writeString(title);
            dest.writeString(summary);
            dest.writeLong(lastUpdateTime);
            dest.writeString(source);
            dest.writeString(disclaimer);
            dest.writeString(deeplink);
            dest.writeString(url);
            dest.writeString(pageUrl);
            dest.writeString(backgroundUrl);
            dest.writeInt(backgroundWidth);
            dest.writeInt(backgroundHeight);
        }

        public Alert() {}

        public Alert(Parcel in) {
            id = in.readString();
            type = in.readString();
            name = in.readString();
            status = in.readString();
            title = in.readString();
            summary = in.readString();
            lastUpdateTime = in.readLong();
            source = in.readString();
            disclaimer = in.readString();
            deeplink = in.readString();
            url = in.readString();
            pageUrl = in.readString();
            backgroundUrl = in.readString();
            backgroundWidth = in.readInt();
            backgroundHeight = in.readInt();
        }

        public static final Creator<Alert> CREATOR = new Creator<Alert>() {
            @Override
            public Alert createFromParcel(Parcel source) {
                return new Alert(source);
            }

            @Override
            public Alert[] newArray(int size) {
                return new Alert[size];
            }
        };
    }

    private List<Alert> mAlerts = new ArrayList<>();

    public TyphoonAlerts() {
    }

    /**
     * Appends to mAlerts without clearing it first.
     */
    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);

        try {
            // A null getResult() throws NullPointerException here, which the catch below turns
            // into a JSONException; a missing "array" key throws JSONException directly.
            JSONArray array = getResult().getJSONArray("array");
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                Alert alert = new Alert();
                // The cast throws ClassCastException if an entry is not an object, and nothing
                // here catches it.
                boolean success = alert.fillFromJson((JSONObject) array.get(i));
                if (success) {
                    mAlerts.add(alert);
                }
            }
        } catch (NullPointerException exc) {
            // Logs the original exception, then rethrows as the declared JSONException type with
            // the payload text.
            NewsLog.e(TAG, "NullPointerException error: ", exc);
            throw new JSONException("result is null: " + json);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    @NonNull
    public List<Alert> getTyphoon() {
        return mAlerts;
    }

    /**
     * Fixed widget type code, different from the one SportsWidgetItem returns.
     */
    @Override
    public int getWidgetType() {
        return 122;
    }

    /**
     * Superclass state goes first; writeList then stores each Alert together with its class name,
     * and TyphoonAlerts(Parcel) reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(mAlerts);
    }

    /**
     * Field initialisers run after super(in), so mAlerts is an empty list when readList fills it;
     * Alert's class loader lets the parcel locate Alert.CREATOR.
     */
    public TyphoonAlerts(Parcel in) {
        super(in);
        in.readList(mAlerts, Alert.class.getClassLoader());
    }

    public static final Parcelable.Creator<TyphoonAlerts> CREATOR =
            new Parcelable.Creator<TyphoonAlerts>() {
                @Override
                public TyphoonAlerts createFromParcel(Parcel source) {
                    return new TyphoonAlerts(source);
                }

                @Override
                public TyphoonAlerts[] newArray(int size) {
                    return new TyphoonAlerts[size];
                }
            };
}
