package com.flurry.android;

import android.content.Context;

/**
 * A module that {@link FlurryAgent.Builder#withModule} adds to the agent; the agent starts each one
 * when it is built.
 */
public interface FlurryModule {
    void onModuleInit(Context context);

    void onModuleDestroy();
}
