package com.quatador.mobile.privacy;

/** Told when the stored consent changes. */
public interface IConsentListener {

    void onConsentChanged();
}
