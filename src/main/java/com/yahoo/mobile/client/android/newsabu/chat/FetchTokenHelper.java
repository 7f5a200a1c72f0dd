/*
 * Fetches a live-chat token over HTTP with the account's Y and T cookies and reports it to queued
 * callbacks. getToken adds the caller to a shared list and starts a background task only when none
 * is pending, so overlapping requests share one fetch; the task's onPostExecute fans the result
 * out and empties the list. One lazily created instance holds the application context and a
 * three-thread executor.
 */
package com.yahoo.mobile.client.android.newsabu.chat;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.yahoo.mobile.client.android.livechat.core.http.JsonHttpClient;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.account.ICookieManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FetchTokenHelper {
    private static final String TAG = "FetchTokenHelper";

    private static final String DEV_COOKIE_DOMAIN = "cookie-domain.example";
    private static final int POOL_SIZE = 3;
    private static final String URI_TOKEN = "/v2/firebasetoken";
    private Context context;
    private Executor executor;
    private FetchTokenTask fetchTokenTask;
    private String token;
    private static FetchTokenHelper instance;

    private List<ICallbacks> callbacksList;

    /**
     * Reads Y and T from the shared cookie manager; the map is empty when it has no account
     * cookies.
     */
    public static Map<String, String> extractYTCookies(@NonNull IAccount account) {
        ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();

        HashMap<String, String> cookies = new HashMap<>();

        if (cookieManager.hasAccountCookies()) {
            cookies.put("Y", cookieManager.getAccountCookie("Y"));
            cookies.put("T", cookieManager.getAccountCookie("T"));
        }
        return cookies;
    }

    public static FetchTokenHelper getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the long-lived singleton from holding an
            // Activity.
            instance = new FetchTokenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private FetchTokenHelper(Context context) {
        this.context = context;
        executor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public void getToken(ICallbacks callbacks, @NonNull IAccount account) {
        getToken(callbacks, extractYTCookies(account));
    }

    private void getToken(ICallbacks callbacks, Map<String, String> cookies) {
        if (callbacks != null) {
            if (callbacksList == null) {
                callbacksList = new ArrayList<>();
            }
                callbacksList.add(callbacks);
        }

        // A new task starts only when none exists or the last one finished; while one runs, later
        // calls just queue their callback and their cookies go unused.
        if (fetchTokenTask == null || fetchTokenTask.getStatus() == AsyncTask.Status.FINISHED) {
            fetchTokenTask = new FetchTokenTask(context.getString(R.string.livechat_token_host)) {
                @Override
                public void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (s != null) {
                        // The field is updated only on success, so a failed fetch keeps any
                        // earlier token.
                        token = s;
                    }

                    // onPostExecute runs on the main thread; each queued callback gets onGetToken
                    // or, for a null result, onGetError, and clearing afterwards keeps the next
                    // fetch from notifying them again.
                    if (callbacksList != null) {
                        for (ICallbacks callbacks : callbacksList) {
                            if (s == null) {
                                callbacks.onGetError();
                            } else {
                                callbacks.onGetToken(s);
                            }
                        }
                        callbacksList.clear();
                    }
                }
            };
            fetchTokenTask.executeOnExecutor(executor, cookies);
        }
    }

    public class FetchTokenTask extends AsyncTask<Map<String, String>, Void, String> {
        public String host;
        public FetchTokenTask(String host) {
            this.host = host;
        }

        /**
         * Sends a GET to /v2/firebasetoken?userInfoEnabled=true on the host with the first cookie
         * map and reads firebasetoken.result[0].token; any exception thrown while fetching or
         * reading it yields null, which is reported as onGetError.
         */
        @Override
        public String doInBackground(Map<String, String>... maps) {
            String token = null;

            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("userInfoEnabled", "true"));
            Uri.Builder builder = new Uri.Builder();
            builder.path(URI_TOKEN);
            builder.appendQueryParameter("userInfoEnabled", "true");

            // The host comes from the livechat_token_host string resource passed to the
            // constructor.
            JsonHttpClient httpClient = new JsonHttpClient
                    .Builder(host)
                    .cookies(maps[0])
                    .build();

            try {
                JSONObject obj = httpClient.get(builder.build().toString());
                token = obj.getJSONObject("firebasetoken").getJSONArray("result").getJSONObject(0).getString("token");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return token;
        }
    }

    public interface ICallbacks {
        void onGetToken(String token);
        void onGetError();
    }

}
