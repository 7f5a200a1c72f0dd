package com.yahoo.android.yconfig.internal;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * A parsed config as it is cached (with Gson): each property ("domain:name") with its scheduled
 * values, the experiments and buckets it came from, the times at which values change, and the
 * bucket log string.
 */
public class GsonParserResult {
    @SerializedName("propertyValues")
    public HashMap<String, ValueQueue> propertyValues;
    @SerializedName("experimentsMetaInfo")
    public HashMap<String, String> experimentsMetaInfo;
    @SerializedName("checkPoints")
    public List<Long> checkPoints;
    @SerializedName("logString")
    public String logString;

    public GsonParserResult(HashMap<String, ValueQueue> propertyValues, HashMap<String, String> experimentsMetaInfo,
                            List<Long> checkPoints, String logString) {
        this.propertyValues = propertyValues;
        this.experimentsMetaInfo = experimentsMetaInfo;
        this.checkPoints = checkPoints;
        this.logString = logString;
    }

    public HashMap<String, ValueQueue> getPropertyValues() {
        return propertyValues;
    }

    public HashMap<String, String> getExperimentsMetaInfo() {
        return experimentsMetaInfo;
    }

    public List<Long> getCheckPoints() {
        return checkPoints;
    }

    public String getLogString() {
        return logString;
    }
}
