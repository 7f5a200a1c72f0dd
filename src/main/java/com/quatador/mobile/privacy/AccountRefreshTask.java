/*
 * Runnable that asks the traps manager to fetch consent for one account: always when forced,
 * otherwise only when stored preferences report that a recheck is due.
 */
package com.quatador.mobile.privacy;

public final class AccountRefreshTask implements Runnable
{
    final public com.quatador.mobile.privacy.PrivacyTrapsManager trapsManager;
    final public boolean forced;
    final public com.quatador.mobile.privacy.IPrivacyAccount account;

    @Override
    public final void run() {
        // Because forced is tested first, a forced run never consults the stored recheck state.
        if (this.forced || PrivacyPreferences.needsGucRecheck(this.trapsManager.context,
                this.account)) {
            this.trapsManager.fetchConsentWithRetry(this.account);
        }
    }

    public AccountRefreshTask(final com.quatador.mobile.privacy.PrivacyTrapsManager trapsManager, final boolean forced,
                       final com.quatador.mobile.privacy.IPrivacyAccount account) {
        this.trapsManager = trapsManager;
        this.forced = forced;
        this.account = account;
    }
}
