/*
 * Runnable that refetches consent for an account when stored preferences say a recheck is due, and
 * that publishes the traps manager's current consent record when forced. Publishing notifies the
 * general and per-account consent listeners, then stores the record's getIabCcpa and getIab values
 * as the US privacy and TC strings, together with its GDPR flag. A run that is not forced does
 * nothing beyond the optional fetch.
 */
package com.quatador.mobile.privacy;

public class ConsentUpdateTask implements Runnable {
    public final IPrivacyAccount account;
    public final PrivacyTrapsManager trapsManager;
    public final boolean forced;

    public ConsentUpdateTask(PrivacyTrapsManager manager, IPrivacyAccount account, boolean forced) {
        this.trapsManager = manager;
        this.account = account;
        this.forced = forced;
    }

    @Override
    public void run() {
        if (PrivacyPreferences.needsGucRecheck(trapsManager.context, account)) {
            // A fetch returning true ends the run here, so after a fetch, publishing happens only
            // when the fetch returns false and the run is forced.
            if (!trapsManager.fetchConsentWithRetry(account)
                    && forced) {
                trapsManager.notifyConsentListeners();
                trapsManager.notifyAccountConsentListeners(account);
                PrivacyPreferences.setUsPrivacyString(trapsManager.context,
                        trapsManager.getCurrentConsentRecord().getIabCcpa());
                PrivacyPreferences.setTcString(trapsManager.context,
                        trapsManager.getCurrentConsentRecord().getIab());
                PrivacyPreferences.setGdprApplies(trapsManager.context,
                        trapsManager.getCurrentConsentRecord().isGDPR());
            }
        } else if (forced) {
            trapsManager.notifyConsentListeners();
            trapsManager.notifyAccountConsentListeners(account);
            PrivacyPreferences.setUsPrivacyString(trapsManager.context,
                    trapsManager.getCurrentConsentRecord().getIabCcpa());
            PrivacyPreferences.setTcString(trapsManager.context,
                    trapsManager.getCurrentConsentRecord().getIab());
            PrivacyPreferences.setGdprApplies(trapsManager.context,
                    trapsManager.getCurrentConsentRecord().isGDPR());
        }
    }
}
