package com.quatador.mobile.platform.phoenix.core;

/**
 * The MAC slot of {@link IESEngineGCM}: with AES-GCM the cipher's own tag authenticates the
 * message, so no separate MAC is computed.
 */
public class IesMacAdapter {
}
