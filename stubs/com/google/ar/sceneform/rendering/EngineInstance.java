// Stand-in for com.google.ar.sceneform.rendering.EngineInstance (Sceneform's Filament engine, not
// served by the registry): there is no GL context to make current here.
package com.google.ar.sceneform.rendering;

public final class EngineInstance {
    private static boolean current;

    private EngineInstance() {
    }

    public static void makeCurrent() {
        current = true;
    }

    public static boolean isContextCurrent() {
        return current;
    }
}
