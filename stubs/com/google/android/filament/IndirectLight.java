// Stand-in for com.google.android.filament.IndirectLight (Filament renderer, not served by the registry): a handle that
// pairs an Engine with a native object id; nothing is drawn.
package com.google.android.filament;

public class IndirectLight {
    private final Engine mEngine;
    private final long mNativeObject;

    public IndirectLight(Engine engine, long nativeObject) {
        mEngine = engine;
        mNativeObject = nativeObject;
    }

    public long getNativeObject() {
        return mNativeObject;
    }
}
