package cookie;

import com.dratemex.mobile.client.android.videoconfig.OathVideoConfig;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

/**
 * When the device cookies have been refreshed, rebuilds the video config's cookie header from them.
 * The rebuild reads the provider again, so it runs on the shared pool, as the config's cookie change
 * observer does, not on the provider's own queue that calls back.
 */
public class CookieRefreshCallback implements BCookieProvider.CompletionCallback {
    public final OathVideoConfig config;

    public CookieRefreshCallback(OathVideoConfig config) {
        this.config = config;
    }

    @Override
    public void onCompleted(int resultCode, BCookieProvider provider) {
        if (resultCode == 0) {
            ThreadPoolExecutorSingleton.getInstance().execute(() -> OathVideoConfig.refreshCookieHeader(config, provider));
        }
    }
}
