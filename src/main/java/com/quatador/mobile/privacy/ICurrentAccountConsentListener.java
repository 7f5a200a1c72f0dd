package com.quatador.mobile.privacy;

import androidx.annotation.Nullable;

/** Told of consent record changes of the current account only. */
public interface ICurrentAccountConsentListener extends AccountConsentListener {

    void onConsentChanged(@Nullable ConsentRecord consentRecord);
}
