package com.mellabex.arsdk.api

/**
 * Base class for AR SDK exceptions.
 */
abstract class ARSDKException(message: String): Exception(message)
