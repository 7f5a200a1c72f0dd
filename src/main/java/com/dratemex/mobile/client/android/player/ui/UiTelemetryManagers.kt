package com.dratemex.mobile.client.android.player.ui

/** The UI telemetry manager a control logs its user actions with. */
fun createUiTelemetryManager(): UiTelemetryManager = UiTelemetryManager()
