package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link DeviceAttestation}: attested, or an error code (-971 offline, -970 attestation
 * refused, otherwise the server's).
 */
public interface DeviceAttestationResponse {
    void onSuccess();

    void onError(int errorCode);
}
