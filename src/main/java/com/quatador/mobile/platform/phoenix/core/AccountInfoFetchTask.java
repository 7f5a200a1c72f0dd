/*
 * Fetches the signed-in user's profile from the provider host's userinfo endpoint in the
 * background and gives every result to the listener, cast to PhoenixAccount.AccountCallback. The
 * account is looked up by name first. If its credentials expire soon, the token is refreshed
 * before any fetch; otherwise the fetch runs at once. A profile whose GUID differs from the
 * account's is rejected, and a 401 or 403 can lead to a token refresh that carries on in
 * UserProfileCallbackImpl.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import okhttp3.Headers;

import org.json.JSONException;

public class AccountInfoFetchTask extends AsyncTask<Object, Void, Void> {
    public AccountInfoListener listener;

    public interface AccountInfoListener {
    }

    /** The profile fetch callback: a listener whose results come as {@link PhoenixAccount.AccountCallback}. */
    public interface Callback2 extends AccountInfoListener, PhoenixAccount.AccountCallback {
    }

    public AccountInfoFetchTask(@NonNull AccountInfoListener listener) {
        this.listener = listener;
    }

    @Override // android.os.AsyncTask
    public Void doInBackground(Object... params) {
        // params[0] must be a Context and params[1] the account name; params[2] must be present,
        // and anything other than a String there is read as an empty app id.
        Context context = (Context) params[0];
        String accountName = (String) params[1];
        String appId = params[2] instanceof String ? (String) params[2] : "";
        PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(context).getAccount(accountName);
        if (account == null) {
            ((PhoenixAccount.AccountCallback) this.listener).onError(3, "Account is not logged in");
        } else if (account.isCredentialsExpiringSoon(context)) {
            account.refreshAccessToken(context, new TokenRefreshCallbackImpl(this, context, account, true, appId), "refresh_token");
        } else {
            fetchProfile(context, account, true, appId);
        }
        return null;
    }

    @VisibleForTesting
    public void fetchProfile(Context context, PhoenixAccount theAccount, boolean hasRefreshed, String appId) {
        AuthConfig config = AccountConnectors.INSTANCE.obtainAccountProvider(context, appId);
        String expectedGuid = theAccount.getGUID();
        try {
            String response = AccountNetworkAPI.getInstance(context).get(context, buildUserInfoUrl(context, config), buildAuthHeaders(context, theAccount));
            UserProfile profile = UserProfile.fromJson(response);
            // A null stored GUID counts as a mismatch and gives error 2; a response that is not
            // valid JSON gives error 1.
            if (expectedGuid != null && expectedGuid.equals(profile.getGuid())) {
                ((PhoenixAccount.AccountCallback) this.listener).onSuccess(profile);
            } else {
                ((PhoenixAccount.AccountCallback) this.listener).onError(2, "Got different guid when fetching user info");
            }
        } catch (HttpConnectionException e) {
            int respCode = e.getRespCode();
            // A refresh is only tried when hasRefreshed is true and the status is 401 or 403;
            // every other HTTP failure reports its own status code and message.
            if (hasRefreshed && (403 == respCode || 401 == respCode)) {
                String accountName = theAccount.getUserName();
                // The account is looked up again by name, so an account removed in the meantime is
                // reported as error 3 instead of being refreshed.
                PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(context).getAccount(accountName);
                if (account == null) {
                    ((PhoenixAccount.AccountCallback) this.listener).onError(3, "Account is not logged in");
                    return;
                } else {
                    account.refreshAccessToken(context, new UserProfileCallbackImpl(this, context, account, appId), "refresh_token");
                    return;
                }
            }
            ((PhoenixAccount.AccountCallback) this.listener).onError(respCode, e.getMessage());
        } catch (JSONException exception) {
            ((PhoenixAccount.AccountCallback) this.listener).onError(1, exception.getMessage());
        }
    }

    /**
     * The userinfo URL uses https on the configured host, with format=json and imgsize=large;
     * AuthUrlBuilder then adds its base parameters.
     */
    public final String buildUserInfoUrl(Context context, AuthConfig config) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(config.host).appendEncodedPath("openid/v1/userinfo").appendQueryParameter("format", "json").appendQueryParameter("imgsize", "large");
        AuthUrlBuilder uriBuilder = new AuthUrlBuilder(builder);
        return (uriBuilder.uriBuilder = uriBuilder.buildBaseUrl(context)).toString();
    }

    public final Headers buildAuthHeaders(Context context, PhoenixAccount account) {
        // The bearer token and the account's cookie headers share one map, so a cookie entry keyed
        // Authorization would replace the bearer value.
        HashMap<String, String> authHeaders = new HashMap<>();
        authHeaders.put("Authorization", CoreUtils.StringBuilderFactory.newBuilder("Bearer ").append(account.getToken()).toString());
        authHeaders.putAll(PhoenixUtils.CookieHeaders.buildCookieHeader(context, account.getGUID()));
        return Headers.of(authHeaders);
    }
}
