package cookie;

import com.dratemex.mobile.client.android.videoconfig.OathVideoConfig;
import com.yahoo.data.bcookieprovider.BCookieProvider;

/**
 * When the device cookies have been refreshed, rebuilds the video config's cookie header from them.
 */
public class CookieRefreshCallback implements BCookieProvider.CompletionCallback {
    public final OathVideoConfig config;

    public CookieRefreshCallback(OathVideoConfig config) {
        this.config = config;
    }

    @Override
    public void onCompleted(int resultCode, BCookieProvider provider) {
        if (resultCode == 0) {
            OathVideoConfig.refreshCookieHeader(config, provider);
        }
    }
}
