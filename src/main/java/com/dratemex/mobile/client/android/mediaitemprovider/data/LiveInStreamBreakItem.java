/*
 * A BreakItem for an ad break signalled inside a live stream, whose VAST payload is parsed off the
 * calling thread. startParsingMessageDataInBackground queues parseMessageData on one static
 * single-thread executor; the parse checks the payload, decodes it with Gson and passes the result
 * and this item to the preplay-scheme parsing class. Verification entries sit in a volatile,
 * immutable list replaced whole by updateVastInfos and read by visitVastInfos, so readers on other
 * threads see a complete list. Parcelling keeps only duration, type, id, payload and the three
 * scheme strings.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data;

import android.os.Parcel;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.vast.VastResponseWithAdVerifications;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ad break announced in a live stream by an event message. Its message data (a VAST response
 * with ad verifications) is parsed in the background into the VastInfos that open measurement
 * needs.
 */
public class LiveInStreamBreakItem implements BreakItem {

    private static final String TAG = "LiveInStreamBreakItem";
    /**
     * One thread shared by every instance, so parses run one at a time in submission order.
     */
    private static final ExecutorService PARSER = Executors.newSingleThreadExecutor();

    /**
     * Receives the warnings found while the message data is parsed.
     */
    public interface LogErrorOrWarnListener {
        void logWarn(String message);
    }

    /**
     * Visits each VastInfo of the item.
     */
    public interface VastInfoVisitor {
        void visit(VastInfo vastInfo);
    }

    /**
     * One ad verification: the measurement script, its vendor and parameters.
     */
    public static class VastInfo {
        private final String jsResource;
        private final String vendor;
        private final String parameters;

        public VastInfo(String jsResource, String vendor, String parameters) {
            this.jsResource = jsResource;
            this.vendor = vendor;
            this.parameters = parameters;
        }

        public String getJsResource() {
            return jsResource;
        }

        public String getVendor() {
            return vendor;
        }

        public String getParameters() {
            return parameters;
        }

        @Override
        public String toString() {
            return "VastInfo{jsResource='" + jsResource + "', vendor='" + vendor + "', parameters='" + parameters + "'}";
        }
    }

    private final Map<String, String> clickUrls;
    private final InteractionConfig config;
    private final long durationMS;
    private final String type;
    private final Source<?> source;
    private final long id;
    private final String jsonCdataPayload;
    private final String schemeIdUri;
    private final String uplynkOmsdkAdScheme;
    private final String uplynkPreplayAdScheme;
    private final Map<String, String> customInfo = new HashMap<>();
    /**
     * Volatile and swapped whole, never changed in place, so a reader sees either the old or the
     * new list; it stays empty until updateVastInfos is called.
     */
    private volatile List<VastInfo> vastInfos = Collections.emptyList();
    /**
     * Read by warn on the executor thread; setting it before startParsingMessageDataInBackground
     * makes the parse see it, since submitting a task publishes earlier writes to that task.
     */
    private LogErrorOrWarnListener logErrorOrWarnListener;
    private MediaItem currentMediaItem;

    public LiveInStreamBreakItem(Map<String, String> clickUrls, InteractionConfig config, long durationMS, String type,
                                 Source<?> source, long id, String jsonCdataPayload, String schemeIdUri,
                                 String uplynkOmsdkAdScheme, String uplynkPreplayAdScheme) {
        this.clickUrls = clickUrls;
        this.config = config;
        this.durationMS = durationMS;
        this.type = type;
        this.source = source;
        this.id = id;
        this.jsonCdataPayload = jsonCdataPayload;
        this.schemeIdUri = schemeIdUri;
        this.uplynkOmsdkAdScheme = uplynkOmsdkAdScheme;
        this.uplynkPreplayAdScheme = uplynkPreplayAdScheme;
    }

    @Override
    public String getId() {
        // Decimal text of the numeric id, e.g. 42 gives "42"; getLongId returns the raw value.
        return String.valueOf(id);
    }

    public long getLongId() {
        return id;
    }

    @Override
    public Source<?> getSource() {
        return source;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public float getDuration() {
        // Converts milliseconds to seconds, e.g. 1500 ms gives 1.5.
        return durationMS / 1000f;
    }

    public long getDurationMS() {
        return durationMS;
    }

    @Override
    public InteractionConfig getConfig() {
        return config;
    }

    @Override
    public Map<String, String> getCustomInfo() {
        return customInfo;
    }

    @Override
    public String getAssetURI() {
        // Null when there is no source, as for an item recreated from a parcel.
        return source == null ? null : source.getStreamingUrl();
    }

    public Map<String, String> getClickUrls() {
        return clickUrls;
    }

    public String getSchemeIdUri() {
        return schemeIdUri;
    }

    public String getJsonCdataPayload() {
        return jsonCdataPayload;
    }

    public void setLogErrorOrWarnListener(LogErrorOrWarnListener logErrorOrWarnListener) {
        this.logErrorOrWarnListener = logErrorOrWarnListener;
    }

    @Nullable
    public MediaItem getCurrentMediaItem() {
        return currentMediaItem;
    }

    public void setCurrentMediaItem(MediaItem currentMediaItem) {
        this.currentMediaItem = currentMediaItem;
    }

    public void updateVastInfos(List<VastInfo> vastInfos) {
        // Copies the given list, so later changes by the caller do not reach this item; a null
        // argument throws NullPointerException from the ArrayList copy.
        this.vastInfos = Collections.unmodifiableList(new ArrayList<>(vastInfos));
    }

    public void visitVastInfos(VastInfoVisitor visitor) {
        // The field is read once for the loop, so an update during a visit takes effect only on
        // the next visit.
        for (VastInfo vastInfo : vastInfos) {
            visitor.visit(vastInfo);
        }
    }

    /**
     * Parses the message data of a preplay-scheme ad on a background thread.
     */
    public void startParsingMessageDataInBackground() {
        PARSER.execute(this::parseMessageData);
    }

    void parseMessageData() {
        // A missing or empty payload is only warned about; vastInfos keeps whatever it held.
        if (jsonCdataPayload == null || jsonCdataPayload.isEmpty()) {
            warn("empty message data for id " + id);
            return;
        }
        try {
            VastResponseWithAdVerifications response =
                    new Gson().fromJson(jsonCdataPayload, VastResponseWithAdVerifications.class);
            // Gson returns null for a payload such as the JSON literal null, so this is checked
            // before the response is handed on.
            if (response == null) {
                warn("no VAST response for id " + id);
                return;
            }
            new VastResponseWithAdVerificationsUsingUplynkPreplayAdSchemeParsing(response, this)
                    .parseVastResponseWithAdVerificationsUsingUplynkPreplayAdScheme();
        } catch (JsonSyntaxException | IndexOutOfBoundsException e) {
            warn("unreadable message data for id " + id + ": " + e.getMessage());
        }
    }

    /**
     * Always logs to Logcat; the listener, when set, gets the same text.
     */
    private void warn(String message) {
        Log.w(TAG, message);
        if (logErrorOrWarnListener != null) {
            logErrorOrWarnListener.logWarn(message);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these seven fields are written, in this order, which createFromParcel must read
        // back identically; click URLs, config, source, custom info and VAST infos are not
        // carried.
        dest.writeLong(durationMS);
        dest.writeString(type);
        dest.writeLong(id);
        dest.writeString(jsonCdataPayload);
        dest.writeString(schemeIdUri);
        dest.writeString(uplynkOmsdkAdScheme);
        dest.writeString(uplynkPreplayAdScheme);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveInStreamBreakItem> CREATOR = new Creator<LiveInStreamBreakItem>() {
        @Override
        public LiveInStreamBreakItem createFromParcel(Parcel in) {
            long durationMs = in.readLong();
            String type = in.readString();
            long id = in.readLong();
            String payload = in.readString();
            String scheme = in.readString();
            String omsdkScheme = in.readString();
            String preplayScheme = in.readString();
            // The rebuilt item starts with an empty click-URL map, null config and source, empty
            // custom info and no VAST infos until parsed again.
            return new LiveInStreamBreakItem(new HashMap<>(), null, durationMs, type, null, id, payload, scheme,
                    omsdkScheme, preplayScheme);
        }

        @Override
        public LiveInStreamBreakItem[] newArray(int size) {
            return new LiveInStreamBreakItem[size];
        }
    };

    @Override
    public String toString() {
        return "LiveInStreamBreakItem{id=" + id + ", durationMS=" + durationMS + ", vastInfos=" + vastInfos + "}";
    }
}
