package com.valsatec.mobile.client.android.opss.ui

/** What a touch sequence on the player amounts to. */
enum class GestureOutcome {
    OPSS,
    SingleTap
}
