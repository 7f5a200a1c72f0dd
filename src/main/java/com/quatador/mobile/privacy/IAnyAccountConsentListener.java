package com.quatador.mobile.privacy;

import androidx.annotation.Nullable;

/** Told of consent record changes of any account. */
public interface IAnyAccountConsentListener extends AccountConsentListener {

    void onConsentChanged(@Nullable ConsentRecord consentRecord);
}
