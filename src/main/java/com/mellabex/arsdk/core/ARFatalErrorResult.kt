package com.mellabex.arsdk.core

import androidx.annotation.StringRes

/**
 * A fatal error of the running experience: the message shown to the user and its cause.
 */
class ARFatalErrorResult(@StringRes val resId: Int, val exception: Throwable) : AppAction
