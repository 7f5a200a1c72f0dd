/*
 * Handles the result of setting a telvevel cookie. Status 0 marks the result as set and stores a
 * "B" cookie built from the returned value, using the provider's expiry. Status 4 is only logged.
 * Any other status refreshes the provider, tries the same cookie once more and handles that second
 * result. Each path ends by counting under the shared counter's lock, and only the first increment
 * posts onComplete to provider1.
 */
package telvevel;

import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.TelveVelProviderImpl;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.Logger;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;

/**
 * This callback is called when the telvevel is set. It counts the completed requests and runs
 * the completion runnable on the first one.
 */
public class TelveVelSetCallback implements InternalCallback.InternalTelveVelSetCallback {
    public final TelveVelProviderImpl provider;
    public final ResultWrapper result;
    public final TelveVelProviderImpl provider1;
    public final HttpCookie cookie;
    /**
     * The array is both the count and the lock, so callbacks given the same array share one count.
     */
    public final int[] counter;
    public final Runnable onComplete;

    public TelveVelSetCallback(final TelveVelProviderImpl instance,
                              final ResultWrapper result,
                              final TelveVelProviderImpl provider,
                              final HttpCookie cookie,
                              final int[] counter,
                              final Runnable onComplete) {

        this.provider = instance;
        this.result = result;
        this.provider1 = provider;
        this.cookie = cookie;
        this.counter = counter;
        this.onComplete = onComplete;
    }

    @Override
    public void onCompleted(final int statusCode, final String telvevelValue) {
        if (statusCode == 0) {
            result.mIsTelveVelSet = true;
            result.mTelveVel = Utils.generateHTTPCookieObject(
                                  "B",
                                  telvevelValue,
                                  TelveVelProviderImpl.getCookieExpirySeconds(provider));
        } else if (statusCode == 4) {
            // Status 4 still counts as completed below and leaves mIsTelveVelSet unchanged.
            Logger.d("BCookieProvider", "Incoming telvevel is not valid. "
                    + "Will not try to refresh the google play ad id");
        } else {
            // Refresh, then try setting the cookie a second time
            provider.refresh(new BCookieProvider.CompletionCallback() {

                @Override
                public void onCompleted(final int statusCode, final BCookieProvider instance) {
                    // The retry reuses the original cookie and the advertiserId held when the
                    // refresh callback runs. The refresh status code is not checked, so the retry
                    // happens whatever it reports.
                    provider.telveVelProvider.setCookieWithCallback(cookie,
                            new InternalCallback.InternalTelveVelSetCallback() {

                                @Override
                                public void onCompleted(final int statusCode, final String telveVelValue) {
                                    // On the retry only status 0 updates the result. Any other
                                    // status, 4 included, goes straight to counting, so there is
                                    // no third attempt.
                                    if (statusCode == 0) {
                                        result.mIsTelveVelSet = true;
                                        result.mTelveVel = Utils.generateHTTPCookieObject(
                                                "B",
                                                telveVelValue,
                                                TelveVelProviderImpl.getCookieExpirySeconds(provider));
                                        Logger.d("BCookieProvider", "Successfully set telvevel after 2nd attempt");
                                    }
                                    Logger.d("BCookieProvider", "TelveVel set callback triggered");
                                    // The retry path counts here, because the return after the
                                    // refresh call skips the common block below.
                                    synchronized (counter) {
                                        counter[0]++;
                                        if (counter[0] == 1) {
                                            provider1.runAsync(onComplete);
                                        }
                                    }
                                }
                            }, provider.cookieData.advertiserId);
                }
            });
            // Returning keeps this callback from counting before the retry finishes, so it is
            // counted exactly once, from the inner callback.
            return;
        }
        Logger.d("BCookieProvider", "TelveVel set callback triggered");
        synchronized (counter) {
            counter[0]++;
            // Only the count of 1 posts onComplete. If two callbacks share the array, the second
            // sees 2 and posts nothing, so onComplete is scheduled once.
            if (counter[0] == 1) {
                provider1.runAsync(onComplete);
            }
        }
    }
}
