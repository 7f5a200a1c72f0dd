package com.quatador.mobile.platform.phoenix.core

/** The library's event log, for the Kotlin files that call it as a function. */
fun getAnalyticsTracker(): AnalyticsTracker = AnalyticsTracker.getInstance()
