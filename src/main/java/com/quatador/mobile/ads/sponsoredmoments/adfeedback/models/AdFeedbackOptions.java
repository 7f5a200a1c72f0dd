package com.quatador.mobile.ads.sponsoredmoments.adfeedback.models;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad feedback config answered by the feedback service: {"config": {"negOptions": [{"id", "value"}]}}.
 */
public class AdFeedbackOptions {
    public String bucketId;
    public Config config = new Config();

    public static class Config {
        public List<NegOption> negOptions = new ArrayList<>();
    }

    /**
     * Parses a config response; a body without a config gives an empty option list.
     */
    public static AdFeedbackOptions get(String json) {
        AdFeedbackOptions options = new Gson().fromJson(json, AdFeedbackOptions.class);
        if (options == null) {
            options = new AdFeedbackOptions();
        }
        if (options.config == null) {
            options.config = new Config();
        }
        if (options.config.negOptions == null) {
            options.config.negOptions = new ArrayList<>();
        }
        return options;
    }
}
