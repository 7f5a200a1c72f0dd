package com.yahoo.mobile.client.android.mbox.adapter.payload

/** Rebinds only a row's clicked state. */
object UpdateMessageStatusPayload
