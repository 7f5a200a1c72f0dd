package com.quatador.mobile.privacy;

import androidx.annotation.NonNull;

/** Result of a consent fetch started by {@link IPrivacyTrapsManager#isGDPR(IPrivacyAccount, GDPRStatusCallback)}. */
public interface GDPRStatusCallback {

    void success(boolean isGDPR);

    void failure(@NonNull Exception e);
}
