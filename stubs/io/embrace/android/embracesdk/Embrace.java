// Stand-in for the Embrace monitoring SDK (io.embrace, served by no registry here): the members the
// app calls. Nothing starts a session, so isStarted() is false and the user id is only kept; the
// crash reporter's wrapper finds none of the session methods it looks up and records nothing.
package io.embrace.android.embracesdk;

public final class Embrace {
    /** Read by YCrashEmbraceWrapper to load the class. */
    public static int a;

    private static final Embrace INSTANCE = new Embrace();

    private String userIdentifier;

    private Embrace() {}

    public static Embrace getInstance() {
        return INSTANCE;
    }

    public boolean isStarted() {
        return false;
    }

    public void setUserIdentifier(String userId) {
        userIdentifier = userId;
    }

    public void clearUserIdentifier() {
        userIdentifier = null;
    }

    /** No session, no device id. */
    public String getDeviceId() {
        return "";
    }
}
