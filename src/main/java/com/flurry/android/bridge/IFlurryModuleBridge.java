package com.flurry.android.bridge;

import com.flurry.android.FlurryModule;

/** Base of the modules that live outside the agent and plug into it through the bridge. */
public abstract class IFlurryModuleBridge implements FlurryModule {
}
