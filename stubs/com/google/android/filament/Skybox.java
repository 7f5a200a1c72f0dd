// Stand-in for com.google.android.filament.Skybox (Filament renderer, not served by the registry): a handle that
// pairs an Engine with a native object id; nothing is drawn.
package com.google.android.filament;

public class Skybox {
    private final Engine mEngine;
    private final long mNativeObject;

    public Skybox(Engine engine, long nativeObject) {
        mEngine = engine;
        mNativeObject = nativeObject;
    }

    public long getNativeObject() {
        return mNativeObject;
    }
}
