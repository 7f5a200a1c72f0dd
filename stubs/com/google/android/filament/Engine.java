// Stand-in for com.google.android.filament.Engine (Filament renderer, not served by the registry; a renderer
// is not rebuilt here): an engine handle with no native engine behind it.
package com.google.android.filament;

public class Engine {
    private final long mNativeObject;

    public Engine(long nativeObject) {
        mNativeObject = nativeObject;
    }

    public long getNativeObject() {
        return mNativeObject;
    }
}
