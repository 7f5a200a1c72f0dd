/*
 * Runs after the cookies change. It first refreshes the provider's ready flag from cookieData.
 * Once ready, it resumes the deferred queue if initialized is still set, and clears that flag. It
 * then builds one CookieData snapshot and sends it to the observer it was given, or to every
 * registered observer when none was given. Here initialized marks the queue as still paused.
 */
package telvevel;

import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.TelveVelProviderImpl;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.Logger;

/**
 * This runnable is used to notify the cookie observers if any after the cookieJar changes.
 */
public class CookieChangeNotifier implements Runnable {

    public final TelveVelProviderImpl provider;
    public final BCookieProvider.OnCookieChangeObserver observer;
    public final TelveVelProviderImpl impl;

    public CookieChangeNotifier(final TelveVelProviderImpl instance,
                                final BCookieProvider.OnCookieChangeObserver observer,
                                final TelveVelProviderImpl impl) {

        this.provider = instance;
        this.observer = observer;
        this.impl = impl;
    }

    @Override
    public void run() {
        Logger.d("BCookieProvider", "Cookie did change notification received");
        // Once ready is true it is never read again, so a later isReady() of false does not reset
        // it.
        if(!provider.ready) {
            provider.ready = provider.cookieData.isReady();
        }
        if(provider.ready) {
            // Clearing initialized right after the resume means later runs skip this block, so the
            // queue is resumed at most once.
            if(provider.initialized) {
                // the cookies are ready, so the deferred requests can be processed now
                provider.deferredQueue.resume();
                provider.initialized = false;
                Logger.d("BCookieProvider", "Cookies available queue resumed");
            }
        }
        // Initialized can still be set here only when ready is false, so nothing is sent until the
        // cookies are ready.
        if(provider.initialized) {
            // No cookie change is notified while the queue is still paused
            Logger.d("BCookieProvider", "Cookies available queue is still paused");
            return;
        }
        CookieData currentCookieData = TelveVelProviderImpl.buildCookieData(provider, provider.cookieData);
        // A null observer means every registered observer is notified. Each one gets the same
        // snapshot, with impl as the provider argument.
        if (observer == null) {
            for (BCookieProvider.OnCookieChangeObserver changeObserver : provider.mObservers) {
                Logger.d("BCookieProvider", "Going through the external observers to send out notifications");
                changeObserver.onCookieChanged(impl, currentCookieData);
            }
        } else {
            observer.onCookieChanged(impl, currentCookieData);
        }
    }
}
