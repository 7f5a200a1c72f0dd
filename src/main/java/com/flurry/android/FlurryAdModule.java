package com.flurry.android;

import android.content.Context;

import com.flurry.android.impl.ads.FlurryAdModuleInternal;

/** The ads add-on: when the agent starts it, it makes the ads core ({@link FlurryAdModuleInternal}). */
public class FlurryAdModule implements FlurryModule {
    @Override
    public void onModuleInit(Context context) {
        FlurryAdModuleInternal.init(context);
    }

    @Override
    public void onModuleDestroy() {
        FlurryAdModuleInternal.destroy();
    }
}
