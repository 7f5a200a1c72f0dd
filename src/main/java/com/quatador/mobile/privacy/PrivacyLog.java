/*
 * Builds and forwards privacy analytics. String constants name the events, a single process-wide
 * Logger receives them, and Helper gathers string parameters for one event. Callers take a fresh
 * Helper from with(), chain the with setters, then finish with either logEvent or sendTelemetry.
 * logEvent adds debug identifiers and the device locale before forwarding, while sendTelemetry
 * forwards just the gathered parameters. Both finishing calls do nothing until initLogger has
 * stored a non-null Logger, so events raised earlier are dropped rather than queued.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

public class PrivacyLog {

    /**
     * The sink shared by every Helper; null means not initialized. initLogger replaces it only
     * while it is still null, and isInitialized reads it without locking.
     */
    public static Logger logger;

    /**
     * Every instantiation throws, so the class is used only through its static members.
     */
    @VisibleForTesting
    public PrivacyLog() {
        throw new UnsupportedOperationException();
    }

    /**
     * Each event name is the "privacy_" prefix joined to a suffix, so networkSuccess is
     * "privacy_network_success". These values are what Logger implementations receive as the event
     * name.
     */
    public static final String networkSuccess = "privacy_" + "network_success";
    public static final String networkFailure = "privacy_" + "network_failure";

    public static final String prepareDashboard = "privacy_" + "prepare_dashboard";
    public static final String dashboardSuccess = "privacy_" + "dashboard_success";
    public static final String dashboardFailure = "privacy_" + "dashboard_failure";

    public static final String prepareDoNotSellLink = "privacy_" + "prepare_do_not_sell_link";
    public static final String prepareDoNotSellLinkSuccess = "privacy_" + "prepare_do_not_sell_link_success";
    public static final String prepareDoNotSellLinkFailure = "privacy_" + "prepare_do_not_sell_link_failure";
    public static final String prepareCaPrivacyNoticeLink = "privacy_" + "prepare_ca_privacy_notice_link";
    public static final String prepareCaPrivacyNoticeLinkSuccess =
            "privacy_" + "prepare_ca_privacy_notice_link_success";
    public static final String prepareCaPrivacyNoticeLinkFailure =
            "privacy_" + "prepare_ca_privacy_notice_link_failure";
    public static final String prepareYourPrivacyChoicesLink = "privacy_" + "prepare_your_privacy_choices_link";
    public static final String prepareYourPrivacyChoicesLinkSuccess =
            "privacy_" + "prepare_your_privacy_choices_link_success";
    public static final String prepareYourPrivacyChoicesLinkFailure =
            "privacy_" + "prepare_your_privacy_choices_link_failure";

    public static final String fetchLegalLinks = "privacy_" + "fetch_legal_links";
    public static final String fetchLegalLinksSuccess = "privacy_" + "fetch_legal_links_success";

    public static final String cachedTrapExists = "privacy_" + "cached_trap_exists";
    public static final String cachedTrapExpired = "privacy_" + "cached_trap_expired";
    public static final String fetchTrapSuccess = "privacy_" + "fetch_trap_success";
    public static final String fetchTrapFailure = "privacy_" + "fetch_trap_failure";
    public static final String clearCachedTrap = "privacy_" + "clear_cached_trap";
    public static final String dismissTrap = "privacy_" + "dismiss_trap";
    public static final String adsIdChanged = "privacy_" + "ads_id_changed";
    /**
     * Built from dismissTrap rather than from the prefix, giving "privacy_dismiss_trap_save_guc".
     */
    public static final String dismissTrapSaveGuc = dismissTrap + "_save_guc";

    public static final String cachedConsentRecordNotExists = "privacy_" + "cached_consent_record_not_exists";
    public static final String cachedConsentRecordError = "privacy_" + "cached_consent_record_error";
    public static final String cachedConsentRecordExpired = "privacy_" + "cached_consent_record_expired";
    public static final String fetchConsentRecordSuccess =  "privacy_" + "fetch_consent_record_success";
    public static final String fetchConsentRecordFailure = "privacy_" + "fetch_consent_record_failure";
    public static final String fetchPceConsentPageInitiated = "privacy_" + "fetch_pce_consent_page_initiated";
    public static final String fetchPceConsentPageSuccess = "privacy_" + "fetch_pce_consent_page_success";
    public static final String fetchPceConsentPageFailure =  "privacy_" + "fetch_pce_consent_page_failure";
    public static final String privacyLinkFlowDismissed = "privacy_" + "privacy_link_flow_dismissed";

    public static final String fetchEeccConsentPageInitiated = "privacy_" + "fetch_eecc_consent_page_initiated";
    public static final String fetchEeccConsentPageSuccess = "privacy_" + "fetch_eecc_consent_page_success";
    public static final String fetchEeccConsentPageFailure =  "privacy_" + "fetch_eecc_consent_page_failure";

    public static final String fetchMailConsentsPageInitiated = "privacy_" + "fetch_mail_consents_page_initiated";
    public static final String fetchMailConsentsPageSuccess = "privacy_" + "fetch_mail_consents_page_success";
    public static final String fetchMailConsentsPageFailure =  "privacy_" + "fetch_mail_consents_page_failure";

    public static final String agentAuthenticationKeyNotGenerated = "privacy_" + "agent_authentication_key_not_generated";
    public static final String agentAuthenticationSuccess = "privacy_" + "agent_authentication_success";
    public static final String agentAuthenticationFailure =  "privacy_" + "agent_authentication_failure";

    public static final String PRIVACY_VO_ACOOKIE_WITHOUT_BID = "privacy_" + "v0_acookie_without_bid";
    public static final String PRIVACY_VO_ACOOKIE_WITH_BID = "privacy_" + "v0_acookie_with_bid";
    public static final String PRIVACY_VO_ACOOKIE_PROMOTED_TO_V1 = "privacy_" + "v0_acookie_promoted_to_v1";
    public static final String getAppNameError = "privacy_" + "get_app_name_error";

    /**
     * Unlike the other names, this one carries no "privacy_" prefix.
     */
    public static final String PRIVACY_VO_ACOOKIE_PROMOTED_APP_ACT_EVENT = "app_act_acookie_promoted";

    public static boolean isInitialized() {
        return logger != null;
    }

    /**
     * Synchronized so that two threads racing here store just one logger. The first non-null
     * logger wins and later calls are ignored. A call with null leaves the class uninitialized and
     * lets the next call set it.
     */
    public static synchronized void initLogger(Logger logger) {
        if (!isInitialized()) {
            PrivacyLog.logger = logger;
        }
    }

    /**
     * Returns a new Helper with an empty map on each call, so parameters from one event never
     * carry into another.
     */
    public static Helper with() {
        return new Helper();
    }

    /**
     * Helper.logEvent calls logEvent with the enriched parameter map. Helper.sendTelemetry calls
     * logTelemetry with only the parameters the caller set.
     */
    public interface Logger {
        void logEvent(String name, Map<String, String> params);

        void logTelemetry(String name, Map<String, String> params);
    }

    public static class Helper {

        /**
         * Public and mutable, so callers may add keys that have no setter, as PrivacyManager does
         * with "uri". A repeated key keeps the last value put.
         */
        public final Map<String, String> parameters = new HashMap<>();

        public Helper withCaPrivacyNoticeUri(Uri uri) {
            // String.valueOf turns a null uri into the text "null" instead of leaving the key out.
            // The same holds for the other Uri setters.
            parameters.put("ca_privacy_notice_uri", String.valueOf(uri));
            return this;
        }

        public Helper withYourPrivacyChoicesUri(Uri uri) {
            parameters.put("your_privacy_choices_uri", String.valueOf(uri));
            return this;
        }

        public Helper withTrapUri(Uri uri) {
            parameters.put("trap_uri", String.valueOf(uri));
            return this;
        }

        public Helper withDuration(long duration) {
            parameters.put("duration", String.valueOf(duration));
            return this;
        }

        public Helper withErrorMessage(String errorMessage) {
            // The message is stored as given, including null, which HashMap accepts.
            parameters.put("error_message", errorMessage);
            return this;
        }

        public Helper withGuid(String guid) {
            // Records only whether the id is the device marker. "device" or "DEVICE" is stored as
            // passed, and any other value, whether a real account id or null, becomes "user".
            // Calling equalsIgnoreCase on the literal keeps a null argument from throwing.
            parameters.put("guid", "device".equalsIgnoreCase(guid) ? guid : "user");
            return this;
        }

        public Helper withResponse(String response) {
            parameters.put("response", response);
            return this;
        }

        public Helper withResponseCode(int responseCode) {
            parameters.put("response_code", String.valueOf(responseCode));
            return this;
        }

        /**
         * Logs an event to the privacy library's logger.
         *
         * @param context Context
         * @param name    name of the event that is to be logged
         */
        public void logEvent(Context context, String name) {
            if (PrivacyLog.isInitialized()) {
                // Runs only when a logger is present. Debug identifiers and then deviceLocale
                // overwrite any caller keys with the same names. They go into this helper's own
                // map, so a second call on the same helper sends them again with current values.
                parameters.putAll(Identifiers.getDebugIdentifiers(context));
                parameters.put("deviceLocale", Identifiers.getLocale());
                // The map passed to the logger is the helper's own map, not a copy.
                PrivacyLog.logger.logEvent(name, parameters);
            }
        }

        /**
         * Sends the collected parameters as telemetry to the privacy library's logger.
         *
         * @param name name of the event that is to be logged
         */
        public void sendTelemetry(String name) {
            // Unlike logEvent, this adds no debug identifiers or locale. The logger gets exactly
            // the caller's parameters, or nothing at all when uninitialized.
            if (PrivacyLog.isInitialized()) {
                PrivacyLog.logger.logTelemetry(name, parameters);
            }
        }
    }
}
