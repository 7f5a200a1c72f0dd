package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.ConditionVariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import app.strings.StringHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Performs requests with IDP access tokens attached
 */
public class AccountRequests {

    /**
     * Assigned in the static block below.
     */
    public static final int DEFAULT_FLAG;

    public interface ResponseCallback {
        /**
         * Called when an IDP request is successful.
         *
         * @param response the raw response body from an IDP request.
         */
        void onSuccess(@Nullable String response);

        /**
         * Called when an IDP request is unsuccessful
         *
         * @param errorCode an HTTP error code associated with the failed request. This may not correspond to an actual http error
         *                  code if the request failed due to network issues or other internal issues.
         * @param errStream optional field that will be populated if the request fails
         */
        void onFailure(int errorCode, @Nullable HttpConnectionException errStream);
    }

    /**
     * Repeats a request once the access token has been refreshed.
     */
    public interface Retryable {
        int retry();
    }

    /**
     * Fetches and returns the result from a given url endpoint that requires an IDP access token. If the
     * server rejects the access token, the request is retried once with a newly refreshed access token.
     *
     * @param context  the context
     * @param userName user name of the account
     * @param url      IDP URL to query
     * @param callback the callback
     */
    @WorkerThread
    public void sendRequest(
            @NonNull final Context context,
            @NonNull final String userName,
            final String url,
            @Nullable final ResponseCallback callback) {

        PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(context).getAccount(userName);
        if (account == null) {
            // An unknown user name reports failure code 1 without sending a request.
            if (callback != null) {
                callback.onFailure(1, null);
            }
            return;
        }
        // Runs before the headers are built so they carry the account's current access token.
        account.ensureIdentityCredentials(context, 0L);

        Headers httpHeaders = Headers.of(buildAuthHeaders(context, account));

        String response;
        try {
            response = AccountNetworkAPI.getInstance(context).get(context, url, httpHeaders);
            if (callback != null) {
                callback.onSuccess(response);
            }
        } catch (HttpConnectionException e) {
            int respCode = e.getRespCode();
            // Only 403 and 401 trigger a credential refresh. The request is then repeated once,
            // and any failure of that repeat is reported as is.
            if (HttpURLConnection.HTTP_FORBIDDEN == respCode || HttpURLConnection.HTTP_UNAUTHORIZED == respCode) {
                account.exchangeIdentityCredentials(context, true, new OnRefreshTokenResponse() {

                    @Override
                    public void onSuccess() {
                        // refresh was successful so get token from account manager again
                        PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(context).getAccount(userName);
                        // The account is looked up again after the refresh because it may have
                        // been removed in the meantime.
                        if (account == null) {
                            if (callback != null) {
                                callback.onFailure(1, null);
                            }
                            return;
                        }

                        Map<String, String> headers = buildAuthHeaders(context, account);
                        Headers httpHeaders = Headers.of(headers);
                        try {
                            String response = AccountNetworkAPI.getInstance(context).get(context, url, httpHeaders);
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } catch (HttpConnectionException e) {
                            if (callback != null) {
                                callback.onFailure(e.getRespCode(), e);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        // refresh failures are reported with the original response
                        if (callback != null) {
                            callback.onFailure(respCode, e);
                        }
                    }
                });
            } else if (callback != null) {
                callback.onFailure(e.getRespCode(), e);
            }
        }
    }

    /**
     * Posts json to a given url endpoint that requires an IDP access token. If the server rejects the
     * access token, the request is retried once with a newly refreshed access token.
     *
     * @param context  the context
     * @param userName user name of the account
     * @param url      IDP URL to query
     * @param json     the json post body
     * @param callback the callback
     */
    @WorkerThread
    public void postJson(
            @NonNull final Context context,
            @NonNull final String userName,
            final String url,
            final JSONObject json,
            @Nullable final ResponseCallback callback) {

        PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(context).getAccount(userName);

        if (account == null) {
            if (callback != null) {
                callback.onFailure(1, null);
            }
            return;
        }
        account.ensureIdentityCredentials(context, 0L);

        Map<String, String> headers = buildAuthHeaders(context, account);
        String response;
        try {
            response = AccountNetworkAPI.getInstance(context).postJson(context, url, headers, json.toString());
            if (callback != null) {
                callback.onSuccess(response);
            }
        } catch (HttpConnectionException e) {
            int respCode = e.getRespCode();
            // Same single refresh-and-retry rule as sendRequest. The json body is serialized again
            // for the retry.
            if (HttpURLConnection.HTTP_FORBIDDEN == respCode || HttpURLConnection.HTTP_UNAUTHORIZED == respCode) {
                account.exchangeIdentityCredentials(context, true, new OnRefreshTokenResponse() {

                    @Override
                    public void onSuccess() {
                        // refresh was successful so get token from account manager again
                        PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(context).getAccount(userName);
                        if (account == null) {
                            if (callback != null) {
                                callback.onFailure(1, null);
                            }
                            return;
                        }

                        Map<String, String> headers = buildAuthHeaders(context, account);
                        try {
                            String response = AccountNetworkAPI.getInstance(context).postJson(context, url, headers, json.toString());
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } catch (HttpConnectionException e) {
                            if (callback != null) {
                                callback.onFailure(e.getRespCode(), e);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        // refresh failures are reported with the original response
                        if (callback != null) {
                            callback.onFailure(respCode, e);
                        }
                    }
                });
            } else if (callback != null) {
                callback.onFailure(e.getRespCode(), e);
            }
        }
    }

    @NonNull
    public Map<String, String> buildAuthHeaders(@NonNull Context context, @NonNull PhoenixAccount account) {
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", StringHelper.newBuilder("Bearer ").append(account.getIdentityAccessToken()).toString());
        headersMap.putAll(PhoenixUtils.CookieHeaders.buildCookieHeader(context, account.getGUID()));
        return headersMap;
    }

    static {
        DEFAULT_FLAG = 0;
        TimeUnit.MINUTES.toSeconds(1L);
    }

    /**
     * Asynchronous GET with a bearer token. A non-null headers map is changed in place and reused
     * for the retry.
     */
    public static void getWithAuth(@NonNull final Context context, final PhoenixAccount account,
                            final String url, final Map<String, String> headers, @Nullable final ResponseCallback callback,
                            final boolean isRetry) {
        String accessToken = account.getToken();

        Map<String, String> headersMap = headers == null ? new HashMap<>() : headers;
        headersMap.put("Authorization", StringHelper.newBuilder("Bearer ").append(accessToken).toString());
        headersMap.putAll(PhoenixUtils.CookieHeaders.buildCookieHeader(context, account.getGUID()));

        AccountNetworkAPI networkAPI = AccountNetworkAPI.getInstance(context);
        AccountNetworkAPI.ResponseCallback networkCallback = new AccountNetworkAPI.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(int respCode, HttpConnectionException errStream) {
                if (errStream != null) {
                    int errorCode = errStream.getRespCode();
                    // The retry is scheduled with isRetry false, so a second 401 or 403 is
                    // reported instead of triggering another refresh.
                    if (isRetry && (HttpURLConnection.HTTP_FORBIDDEN == errorCode || HttpURLConnection.HTTP_UNAUTHORIZED == errorCode)) {
                        String accountId = account.getUserName();
                        PhoenixAccount foundAccount = (PhoenixAccount) AuthManager.getInstance(context).getAccount(accountId);
                        if (foundAccount == null) {
                            if (callback != null) {
                                callback.onFailure(respCode, errStream);
                            }
                            return;
                        }

                        foundAccount.refreshAccessToken(context, new TokenRefreshRetryCallback(context, foundAccount, url, headersMap, callback, false), "refresh_token");
                    } else if (callback != null) {
                        callback.onFailure(respCode, errStream);
                    }
                } else if (callback != null) {
                    // Failures that carry no exception, such as the -10 and -11 cases below, never
                    // trigger a refresh.
                    callback.onFailure(respCode, null);
                }
            }
        };

        // An invalid URL or missing network is reported through networkCallback without sending
        // anything.
        if (!AccountNetworkAPI.isValidUrl(url)) {
            networkCallback.onFailure(-10, null);
        } else if (!AccountNetworkAPI.isNetworkConnected(context)) {
            networkCallback.onFailure(-11, null);
        } else {
            Headers.Builder headersBuilder = new Headers.Builder();
            if (!headersMap.isEmpty()) {
                for (Map.Entry<String, String> headerEntry : headersMap.entrySet()) {
                    headersBuilder.add(headerEntry.getKey(), headerEntry.getValue());
                }
            }
            Request request = new Request.Builder().url(url).headers(headersBuilder.build()).get().build();
            // enqueue returns at once; the callbacks run later.
            networkAPI.httpClient.newCall(request).enqueue(new NetworkCallbackAdapter(networkAPI, networkCallback));
        }
    }

    /**
     * Blocking form POST that returns an HTTP code. With isRetry, a 500 response or a 401/403
     * error refreshes credentials once and retries.
     */
    @WorkerThread
    public int requestWithRetry(final Context context, final PhoenixAccount account, final String url,
                         final Map<String, String> headers, final Map<String, String> body,
                         final boolean isRetry) {
        account.ensureIdentityCredentials(context, 0L);
        try {
            int respCode = AccountNetworkAPI.getInstance(context).postFormForCode(context, url, headers, body);

            // Here a 500 also leads to a refresh, unlike in sendRequest and postJson.
            if (isRetry && respCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // let's retry after doing the token refresh
                return refreshAndRetry(context, account, respCode, new RequestRunnable(
                        this, context, account, url, body));
            } else {
                return respCode;
            }

        } catch (HttpConnectionException e) {
            int respCode = e.getRespCode();
            if (isRetry && (HttpURLConnection.HTTP_FORBIDDEN == respCode || HttpURLConnection.HTTP_UNAUTHORIZED == respCode)) {
                return refreshAndRetry(context, account, respCode, new RequestRunnable(this, context, account, url, body));
            } else {
                return respCode;
            }
        }
    }

    /**
     * Blocks the calling thread until the refresh ends and, on success, until the retry returns,
     * so it must not run on the main thread. Returns the retry's code, or failedErrorCode if the
     * refresh fails.
     */
    @VisibleForTesting
    public int refreshAndRetry(final Context context, final PhoenixAccount account, final int failedErrorCode, final Retryable retryable) {
        // A one-element array lets the anonymous callback write the result.
        final int[] errorCode = {-1};
        ConditionVariable condition = new ConditionVariable();
        account.exchangeIdentityCredentials(context, true, new OnRefreshTokenResponse() {
            @Override
            public void onSuccess() {
                errorCode[0] = retryable.retry();

                //code flow can unblock and pass it along now
                condition.open();
            }

            @Override
            public void onError(int error) {
                errorCode[0] = failedErrorCode;
                condition.open();
            }
        });

        // open() is called only after errorCode[0] is written, so the value read below is the
        // final one.
        condition.block();
        return errorCode[0];
    }

}
