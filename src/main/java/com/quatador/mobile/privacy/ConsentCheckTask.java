/*
 * Runnable that posts one account's params to the consentCheck endpoint through the traps manager,
 * turns the JSON reply into a Response for the callback, and marks the account as checked. Whether
 * the request succeeds or fails, the shared ConditionVariable is opened last, so a thread waiting
 * on it resumes only after the callback has run.
 */
package com.quatador.mobile.privacy;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentCheckTask implements Runnable
{
    final public com.quatador.mobile.privacy.PrivacyTrapsManager trapsManager;
    final public com.quatador.mobile.privacy.IPrivacyAccount account;
    final public java.util.Map params;
    final public com.quatador.mobile.privacy.PrivacyTrapsManager.ResponseCallback callback;
    /**
     * Supplied by the caller and opened at the end of both the success path and the failure path.
     */
    final public android.os.ConditionVariable condition;

    @Override
    public final void run() {
        try {
            JSONObject json = this.trapsManager.postConsentRequest(
                    this.trapsManager.buildUrl("/v1/consentCheck"), this.account, this.params);
            this.callback.onSuccess(this.trapsManager.context,
                    PrivacyTrapsManager.Response.fromJson(json));
            // Reached only after the request, the parse and the success callback have finished, so
            // a failed check leaves the account unmarked.
            this.trapsManager.markConsentChecked(this.account);
            this.condition.open();
        } catch (JSONException | IOException | NetworkManager.NetworkException error) {
            this.callback.onFailure(this.trapsManager.context, error);
            this.condition.open();
        }
    }

    public ConsentCheckTask(final com.quatador.mobile.privacy.PrivacyTrapsManager trapsManager,
                     final com.quatador.mobile.privacy.IPrivacyAccount account,
                     final java.util.Map params,
                     final com.quatador.mobile.privacy.PrivacyTrapsManager.ResponseCallback callback,
                     final android.os.ConditionVariable condition) {
        this.trapsManager = trapsManager;
        this.account = account;
        this.params = params;
        this.callback = callback;
        this.condition = condition;
    }
}
