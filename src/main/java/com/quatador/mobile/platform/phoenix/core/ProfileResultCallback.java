package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of a profile refresh started by a screen: done, or an error code and message.
 */
public interface ProfileResultCallback extends AccountActionCallback {
}
