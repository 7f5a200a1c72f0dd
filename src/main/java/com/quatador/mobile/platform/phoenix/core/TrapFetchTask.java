/*
 * Fetches an account's authentication traps in the background and posts the parsed result to the
 * callback's handler. doInBackground checks the account and asks for its credentials to be
 * ensured, then calls fetchTraps with retry enabled. fetchTraps checks again and waits for the
 * FIDO platform authenticator check. It then sends a GET to the traps URL with the account's
 * headers plus the bucket header. A 401 or 403 on the retryable attempt starts a credential
 * exchange with a RetryCallback; other failures go to notifyError.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.fido.Fido;
import com.google.android.gms.tasks.Task;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/** AsyncTask that fetches the authentication traps of an account. */
public class TrapFetchTask extends AsyncTask {

    public static final long ONE_MINUTE_IN_SECONDS = TimeUnit.MINUTES.toSeconds(1);
    /**
     * Typed as TrapCallback, but every use casts it to AccountsHolder, so any other implementation
     * throws ClassCastException.
     */
    public final TrapCallback callback;
    public interface TrapCallback {

    }

    public TrapFetchTask(@NonNull TrapCallback callback) {
        this.callback = callback;
    }

    @VisibleForTesting
    public void fetchTraps(Context applicationContext, String accountId, boolean shouldRetryIfException, String authHost) {
        final AuthConfig config = AccountConnectors.INSTANCE.obtainAccountProvider(applicationContext,
                authHost);
        PhoenixAccount refreshedAccount = (PhoenixAccount) AuthManager.getInstance(applicationContext).getAccount(accountId);

        // A missing account, an invalid device session or an empty identity token reports error 2,
        // and nothing is fetched.
        if (refreshedAccount == null || !refreshedAccount.isDeviceSessionValid() ||
                TextUtils.isEmpty(refreshedAccount.getIdentityAccessToken())) {
            ((AccountsHolder) callback).notifyError(2);
            return;
        }

        if (shouldRetryIfException) {
            // Passes 0L here, where doInBackground passed ONE_MINUTE_IN_SECONDS.
            refreshedAccount.ensureIdentityCredentials(applicationContext, 0L); // try to get the identity token
        }

        // One-element array so the completion listener can write the result. It stays false when
        // the FIDO API is missing, which is only logged.
        final boolean[] isFidoPlatformAuthenticatorAvailable = {false};
        if (!FidoCredentialProvider.hasNecessaryFidoLibraryApi("isUserVerifyingPlatformAuthenticatorAvailable")) {
            AnalyticsTracker.getInstance().logErrorEvent("phnx_fido_api_unavailable", "phnx_fido_api_unavailable_" + "trap");
        } else {
            Task t = Fido.getFido2ApiClient(applicationContext).isUserVerifyingPlatformAuthenticatorAvailable();
            // block() has no timeout, so this thread waits until the FidoAvailabilityListener
            // opens the condition.
            ConditionVariable condition = new ConditionVariable();
            t.addOnCompleteListener(new FidoAvailabilityListener(isFidoPlatformAuthenticatorAvailable, condition));
            // wait until the FIDO availability result is known
            condition.block();
        }

        try {
            String url = buildTrapsUrl(applicationContext,
                    isFidoPlatformAuthenticatorAvailable[0], config);

            String response = AccountNetworkAPI
                    .getInstance(applicationContext)
                    .get(applicationContext, url,
                            BaseHeaderUtils.appendBucketHeader(applicationContext,
                                    Headers.of(refreshedAccount.buildRequestHeaders(applicationContext)).newBuilder()));
            JSONObject jsonResponse = new JSONObject(response);
            AccountTrapsResponse trapsResponse = new AccountTrapsResponse(jsonResponse);

            final AccountsHolder accountsCallback = (AccountsHolder) callback;
            accountsCallback.handlerHolder.handler.post(new CallbackPoster(accountsCallback,
                    accountsCallback.account, trapsResponse, 3));
        } catch (HttpConnectionException e) {
            int statusCode = e.getRespCode();
            // A 403 or 401 reaches the credential exchange only when shouldRetryIfException is
            // set. The account is then read again and checked as above, and RetryCallback gets
            // this task, the context, the account id and the host. Any other status goes straight
            // to notifyError.
            if (shouldRetryIfException && (HttpURLConnection.HTTP_FORBIDDEN == statusCode ||
                    HttpURLConnection.HTTP_UNAUTHORIZED == statusCode)) {
                refreshedAccount = (PhoenixAccount) AuthManager.getInstance(applicationContext).getAccount(accountId);

                if (refreshedAccount == null || !refreshedAccount.isDeviceSessionValid() ||
                        TextUtils.isEmpty(refreshedAccount.getIdentityAccessToken())) {
                    ((AccountsHolder) callback).notifyError(2);
                } else {
                    AccountCallback callback = new RetryCallback(this, applicationContext, accountId,
                            authHost);
                    refreshedAccount.exchangeIdentityCredentials(applicationContext, true,
                            callback);
                }
            } else {
                ((AccountsHolder) callback).notifyError(statusCode);
            }
        } catch (JSONException e) {
            ((AccountsHolder) callback).notifyError(1);
        }
    }

    public final String buildTrapsUrl(Context applicationContext, boolean isFidoAllowed,
                         AuthConfig config) {
        AuthUrlBuilder authUri = new AuthUrlBuilder(new Uri.Builder().scheme("https")
                .authority(config.host)
                .appendEncodedPath("api/v1/users/me/settings/authentication/traps")
                .appendQueryParameter("context", "mobile")
                .appendQueryParameter("isPaSupported", String.valueOf(isFidoAllowed)));
        Uri.Builder uri = authUri.createBuilder(applicationContext);
        return uri.build().toString();
    }

    @Override
    public Object doInBackground(Object[] args) {
        // args must hold the context and account id at indexes 0 and 1 and have a third element. A
        // third element that is not a String leaves authHost empty.
        Context applicationContext = (Context) args[0];
        String accountId = (String) args[1];
        String authHost = "";
        if (args[2] instanceof String) {
            authHost = (String) args[2];
        }

        PhoenixAccount presentAccount = (PhoenixAccount) AuthManager.getInstance(applicationContext).getAccount(accountId);

        if (presentAccount == null || !presentAccount.isDeviceSessionValid() ||
                TextUtils.isEmpty(presentAccount.getIdentityAccessToken())) {
            ((AccountsHolder) callback).notifyError(2);
            return null;
        }

        presentAccount.ensureIdentityCredentials(applicationContext, ONE_MINUTE_IN_SECONDS); // try to refresh identity token
        fetchTraps(applicationContext, accountId, true, authHost);
        return null;
    }
}
