package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.impl.Logger;

import org.json.JSONObject;

public class Telemetry {
    public final static String TAG = "Telemetry";
    public final static String JSON_KEY_TELEMETRY_TYPE = "telemtype";
    public final static String JSON_KEY_TELEMETRY_DATA = "data";

    public final YI13N.TelemetryEventType eventType;
    public final String data;

    /**
     * Constructor for telemetry.
     *
     * @param typeToPass type of the telemetry e.g. Network communication.
     * @param dataToPass telemetry data.
     */
    
    public Telemetry(YI13N.TelemetryEventType typeToPass,
              String dataToPass) {
        eventType = typeToPass;
        data = dataToPass;
    }

    /**
     * Converts the object to JSONObject to be serialized into event files.
     * @return JSONObject equivalent of the telemetry object
     */
    
    public JSONObject toJSONObject() {
        // Conversion never throws. Any failure, including a null eventType, is logged, and the
        // partly filled object is returned.
        JSONObject returnObject = new JSONObject();
        try {
            // Writes the numeric code (1 to 5), not the constant name, so
            // TelemetryEventType.typeForVal can map it back.
            returnObject.put(JSON_KEY_TELEMETRY_TYPE, eventType.getVal());
            // JSONObject.put with a null value removes the key, so a null data leaves "data" out.
            returnObject.put(JSON_KEY_TELEMETRY_DATA, data);
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when converting telemetry to json object", e);
        }
        return returnObject;
    }
}
