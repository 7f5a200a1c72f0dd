package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link PhoenixAccount#disassociate}.
 */
public interface OnDisassociateCompleteListener {
    void onSuccess();

    void onError(int errorCode);
}
