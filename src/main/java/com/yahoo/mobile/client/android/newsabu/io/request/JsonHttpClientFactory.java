package com.yahoo.mobile.client.android.newsabu.io.request;

import android.util.SparseArray;

import androidx.annotation.IntDef;
import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.common.http.JsonHttpClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Hands out JsonHttpClient instances keyed by a request type. Each one is created lazily from the
 * host provider's config and cached in a static SparseArray, so later requests of that type share
 * it. The user agent set by init is applied only when a client is created and its config has no
 * custom agent, so init must run before the first get of each type. In mock mode each call instead
 * returns a fresh, uncached client aimed at localhost.
 */
public class JsonHttpClientFactory {

    public static final int TYPE_HR = 0;
    /**
     * Empty until init is called. Clients created before then keep the empty agent.
     */
    private static String userAgent = "";
    @Retention(RetentionPolicy.SOURCE)
    @IntDef( {TYPE_HR, TYPE_SMART_CONTENT, TYPE_EVERYDAY_CARD, TYPE_BOOKMARK, TYPE_TV_STAGE, TYPE_FOLLOW_QUERY, TYPE_NCP,
        TYPE_REGION_BLOCK_CHECK})
    public @interface Type {}

    public static final int TYPE_SMART_CONTENT = 2;
    public static final int TYPE_EVERYDAY_CARD              = 3;
    public static final int TYPE_BOOKMARK                   = 5;
    public static final int TYPE_TV_STAGE                   = 6;
    public static final int TYPE_FOLLOW_QUERY               = 7;
    public static final int TYPE_NCP                        = 9;
    public static final int TYPE_REGION_BLOCK_CHECK         = 10;

    /**
     * Also serves as the lock for all reads and writes, since SparseArray is not thread-safe.
     */
    public static final SparseArray<JsonHttpClient> CLIENT_MAP = new SparseArray<>();

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static int MOCK_SERVER_PORT = 12345;
    private static NewsAppHostProvider hostProvider = new NewsAppHostProviderImpl();
    private static boolean enableMockableClient = false;

    public static JsonHttpClient get(final @Type int type) {
        if (enableMockableClient) {
            // Not stored in CLIENT_MAP, so each call creates and initialises a new client.
            JsonHttpClient client = new JsonHttpClient("localhost", MOCK_SERVER_PORT, false);
            client.init(userAgent);

            return client;
        }

        // First read under the lock, since SparseArray is not thread-safe. Re-checking under the
        // lock ensures only one client is created per type.
        JsonHttpClient client;
        synchronized (CLIENT_MAP) {
            client = CLIENT_MAP.get(type, null);
        }

        if (client == null) {
            synchronized (CLIENT_MAP) {
                client = CLIENT_MAP.get(type, null);

                if (client == null) {
                    NewsAppHostProvider.JsonHttpClientConfig hostConfig = hostProvider.getHostConfig(type);
                    client = hostConfig.createJsonHttpClient();

                    // When the config supplies its own user agent, the shared one is not applied.
                    if (hostConfig.getCustomUserAgent() == null) {
                        client.init(userAgent);
                    }
                    
                    CLIENT_MAP.put(type, client);
                }
            }
        }

        return client;
    }
    
    /**
     * Return the client for HR requests
     */
    public static JsonHttpClient getHrClient() {
        return get(TYPE_HR);
    }

    /**
     * Affects only clients created afterwards, because cached clients keep the agent they were
     * given.
     */
    public static void init(String ua) {
        userAgent = ua;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public static void setEnableMockableClient(boolean enabled) {
        enableMockableClient = enabled;
    }
}
