package com.quatador.mobile.privacy;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Map;

public interface IPrivacyTrapsManager {

    /**
     * fetch trap url from privacy rpc api
     * @param privacyAccount account object
     * @param adjustedReason If this is called to update the reason parameter of the request, you can
     *                       set up an adjusted reason string as parameter to adjust request reason.
     *                       This param can be null if no adjusted reason is required.
     * @param trapCallback fetch trap result
     */
    void fetchTrap(@Nullable IPrivacyAccount privacyAccount, @Nullable Map<String, String> adjustedReason,
                   @NonNull TrapsCallback trapCallback);

    /**
     * Clear the given trap
     *
     * @param trapUri trap to clear
     */
    @Deprecated
    void clearTrap(@NonNull Uri trapUri);

    /**
     * set account used by traps manager
     * @param privacyAccount the account used by traps manager
     */
    void setCurrentAccount(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Fetch the users consent status
     * @param privacyAccount account object
     * @param force force fetch consent record
     */
    void fetchConsentRecord(@Nullable IPrivacyAccount privacyAccount, boolean force);

    /**
     * @return the cached deeplink uri from privacy rpc
     */
    @Nullable
    Uri getCachedTrap(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Action when tapping to dismiss trap prompt
     * @param privacyAccount call back for dismiss with privacy Account
     */
    @Deprecated
    void onDismissTrap(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Action when tapping to dismiss trap prompt
     * @param privacyAccount call back for dismiss with privacy Account
     * @param adjustedReason extra info passed to callback when traps invoke for dismissing traps
     */
    void onDismissTrap(@Nullable IPrivacyAccount privacyAccount, @NonNull Map<String, String> adjustedReason);

    /**
     * Action when ads Id changes
     * @param privacyAccount call back for ads Id changes with privacy Account
     */
    void onAdsIdChanged(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Action when GPAdsId changes
     * @param privacyAccount call back for GPAdsId changes with privacy Account
     */
    @Deprecated
    void onGpAdsIdChanged(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Check if Ads Id has changed and a traps is needed to call
     * @return true if Ads Id changed
     */
    boolean isAmazonAdsIdChanged();

    /**
     * Check if GPAds Id has changed and a traps is needed to call
     * @return true if GPAds Id changed
     */
    boolean isGpAdsIdChanged();

    /**
     * Action when tapping CTA in trap prompt
     * @param privacyAccount account object
     */
    void onDismissPrivacyLink(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Return if the user is under GDPR jurisdiction
     * @return deprecated: use isGDPR(privacyAccount) instead.
     */
    @Deprecated
    boolean isGDPR();

    /**
     * Return if the user is under GDPR jurisdiction
     * @param privacyAccount account object
     * @param callback call back for fetch GDPR with privacy Account
     * @return false if we are unable to call privacy traps, true if we are awaiting the traps response. If true, the callback will be defined.
     */
    boolean isGDPR(@Nullable IPrivacyAccount privacyAccount, @Nullable GDPRStatusCallback callback);

    /**
     * Register a listener that listens to consent changes
     * @param listener listener to register
     * @param handler handler the listener is called on
     */
    @Deprecated
    void registerConsentListener(@NonNull IConsentListener listener, @Nullable WeakReference<Handler> handler);

    /**
     * Register a listener that listens to consent changes for a given account
     * @param listener listener to register
     */
    void registerConsentListener(@NonNull AccountConsentListener listener);

    /**
     * Unregister given listener
     * @param listener listener to unregister
     */
    @Deprecated
    void unregisterConsentListener(@NonNull IConsentListener listener);

    /**
     * Unregister given listener listening to consent changes for a given account
     * @param listener listener to unregister
     */
    void unregisterConsentListener(@NonNull AccountConsentListener listener);

    /**
     * @return Consent for current account, returns null if there is no current account or if consent has not
     * previously been fetched.
     */
    @Deprecated
    Map<String, String> getConsentRecord();

    /**
     * @return Consent for current account or null if none
     */
    ConsentRecord getCurrentConsentRecord();

    /**
     * @return Consent for given account or null if none
     */
    ConsentRecord getConsentRecordByGuid(@Nullable String guid);

    /**
     * Set a flag to determine whether to call the staging server for traps or not
     */
    void setUseStagingServerForTraps(boolean isStaging);

    /**
     * Clear all privacy data for a given guid
     * @param guid the guid of the user to clear privacy data for
     */
    void clearPrivacyDataForGuid(@NonNull String guid);

    /**
     * Returns the GPP object for given account
     * @param guid the guid of the account
     */
    GppObject getGppObjectFromConsentRecord(@Nullable String guid);

    /**
     * Returns true when we should show the Do not sell this info link based on privacy configurations and user residence
     * @param privacyAccount object
     */
    @Deprecated
    boolean shouldShowDoNotSellLink(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Returns true when we should show the California privacy notice link based on privacy configurations and user residence
     * @param privacyAccount object
     */
    boolean shouldShowCAPrivacyNoticeLink(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Returns true when we should show the Your Privacy Choices link based on privacy configurations and user residence
     * @param privacyAccount object
     */
    boolean shouldShowYourPrivacyChoicesLink(@Nullable IPrivacyAccount privacyAccount);

}
