// Stand-in for the Embrace SDK's entry class (io.embrace:embrace-android-sdk is not served here).
// The crash reporter only touches the class to see whether the SDK is present, and finds no
// getInstance(), so it runs its own reporting instead of the Embrace wrapper mode.
package io.embrace.android.embracesdk;

public final class Embrace {
    /** Read by YCrashEmbraceWrapper to load the class. */
    public static int a;

    private Embrace() {}
}
