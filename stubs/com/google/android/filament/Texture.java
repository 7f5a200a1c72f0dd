// Stand-in for com.google.android.filament.Texture (Filament renderer, not served by the registry): a handle that
// pairs an Engine with a native object id; nothing is drawn.
package com.google.android.filament;

public class Texture {
    private final Engine mEngine;
    private final long mNativeObject;

    public Texture(Engine engine, long nativeObject) {
        mEngine = engine;
        mNativeObject = nativeObject;
    }

    public long getNativeObject() {
        return mNativeObject;
    }
}
