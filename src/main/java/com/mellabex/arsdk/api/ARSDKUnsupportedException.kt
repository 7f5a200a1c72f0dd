package com.mellabex.arsdk.api

/**
 * Thrown by the synchronous SDK calls when this device can't run AR experiences.
 */
class ARSDKUnsupportedException : ARSDKException("AR experiences are not supported on this device")
