package com.flurry.android.marketing.core;

import android.content.Context;
import android.os.Handler;

import com.flurry.android.FlurryModule;

/**
 * The marketing (push) module. Built without a configuration it is in automatic FCM integration:
 * the app hands messages and tokens to {@link FlurryFCMNotification} itself.
 */
public class FlurryMarketingCoreModule implements FlurryModule {
    private static Handler sCallbackHandler;
    private final boolean fcmAutoIntegration;

    public FlurryMarketingCoreModule(Context context) {
        this.fcmAutoIntegration = true;
    }

    /** The handler that listener callbacks are posted on; null means the calling thread. */
    public static void setCallbackHandler(Handler callbackHandler) {
        sCallbackHandler = callbackHandler;
    }

    /** Runs a listener callback on the callback handler, or at once when none is set. */
    static void dispatch(Runnable callback) {
        Handler handler = sCallbackHandler;
        if (handler == null) {
            callback.run();
        } else {
            handler.post(callback);
        }
    }

    public boolean isFCMAutoIntegration() {
        return fcmAutoIntegration;
    }

    @Override
    public void onModuleInit(Context context) {
    }

    @Override
    public void onModuleDestroy() {
    }
}
