package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;

/** Callbacks of the account key notification flow. */
public final class NotificationCallbacks {
    private NotificationCallbacks() {
    }

    /** Shows an account key prompt that arrived while the app could not show it. */
    public interface PendingNotifier {
        void showPendingNotification(@NonNull Context context);
    }
}
