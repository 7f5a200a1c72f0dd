/*
 * Runs one config fetch through the transport and, when the answer is new and not empty, parses
 * it, caches it and, unless it is a mail account's fetch, applies it through the
 * ScheduledConfigUpdater. A transport error or a JSON parse error becomes the fetch's error.
 * Parsing uses the FeatureMetaTagProcessor and Experiments components from the system; applying
 * uses its SnapShots and ScheduledConfigUpdater. The mail listener hears first, with the fetched
 * GUID, and then the general listener gets onSuccess or onError followed by onFinished.
 */
package com.yahoo.android.yconfig.internal;

import com.google.gson.Gson;
import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.internal.data.IOUtils;
import com.yahoo.android.yconfig.internal.featureconfig.FeatureMetaTagProcessor;
import com.yahoo.android.yconfig.internal.transport.Transport;
import com.yahoo.android.yconfig.internal.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import labrom.stateside.noandr.ASystem;

/**
 * One fetch of the config: asks the server (fetcher), keeps the answer, and puts its values in
 * force as the latest snapshot (and as the session's original one if there was none). A mail
 * account's fetch (MAIL_FORCE_REFRESH) is only kept, for that account's variants.
 */
public class FetchCommand {
    public Transport fetcher;
    public NetworkRequestType requestType;
    public MailFetchListener mailFetchListener;
    public FetchListener listener;

    /** Runs the fetch with the components of the config client's state machine. */
    public void execute(ASystem system) {
        fetcher.run();
        ConfigManagerError error = fetcher.getError();
        boolean mail = NetworkRequestType.MAIL_FORCE_REFRESH.equals(requestType);
        // A 304 answer or an empty payload is not parsed, and with no transport error it still
        // counts as success.
        if (error == null && fetcher.getResponseCode() != 304 && !Utils.isEmpty(fetcher.getPayload())) {
            error = apply(system, fetcher.getPayload(), mail);
        }
        // Only a MAIL_FORCE_REFRESH fetch reaches the mail listener, and it hears before the
        // general listener.
        if (mail && mailFetchListener != null) {
            mailFetchListener.onMailFetchFinished(fetcher.getGUID(), error == null);
        }
        if (listener != null) {
            if (error == null) {
                listener.onSuccess();
            } else {
                listener.onError(error);
            }
            // Runs after either outcome, so a listener can treat it as the end of every fetch.
            listener.onFinished();
        }
    }

    private ConfigManagerError apply(ASystem system, String payload, boolean mail) {
        Parser parser = new Parser();
        GsonParserResult result;
        try {
            result = parser.parse(system.get(FeatureMetaTagProcessor.class), payload);
            Experiments experiments = system.get(Experiments.class);
            // A mail fetch leaves the change index alone; a payload without "changeIndex" records
            // "0".
            if (experiments != null && !mail) {
                experiments.setLatestChangeIndex(new JSONObject(payload).optString("changeIndex", "0"));
            }
        } catch (JSONException e) {
            // On a parse failure nothing is cached or applied, and the error counter goes up.
            ConfigManagerImpl.increaseErrorCounter();
            return new ConfigManagerError(ConfigManagerError.Category.NOT_VALID_JSON, e.toString());
        }
        // Caches the raw answer and its Gson form under the ETag, which cacheConfig skips when the
        // ETag is empty.
        IOUtils.cacheConfig(fetcher.getETag(), fetcher.getYUID(), payload, new Gson().toJson(result));
        if (mail) {
            // A mail fetch stops here, cached but not put in force.
            return null;
        }
        ScheduledConfigUpdater updater = system.get(ScheduledConfigUpdater.class);
        SnapShots snapShots = system.get(SnapShots.class);
        HashMap<PropertyKey, ValueQueue> values = parser.convertToPropertyKeyAndValueQueue(result.getPropertyValues());
        // The original snapshot is prepared only while none exists, and before the new schedule is
        // applied.
        if (snapShots != null && snapShots.getOriginalSnapshot() == null) {
            updater.prepareOriginalSnapshot(values, result.getExperimentsMetaInfo(), result.getLogString());
        }
        updater.applyNewSchedule(values, result.getExperimentsMetaInfo(), result.getCheckPoints(),
                result.getLogString(), false);
        return null;
    }
}
