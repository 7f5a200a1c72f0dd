package com.quatador.mobile.privacy;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Result of {@link IPrivacyTrapsManager#fetchTrap}: the trap to show, or null when none is needed. */
public interface TrapsCallback {

    void success(@Nullable Uri trapUri);

    void failure(@NonNull Exception e);
}
