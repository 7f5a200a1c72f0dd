package com.mellabex.arsdk.core

/**
 * The logger that the SDK's static entry points use before any service locator exists.
 */
class SdkLogger(val log: Logger)
