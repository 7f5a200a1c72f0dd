package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.os.Parcelable

/** A feature added to a UnifiedPlayerView under its name; parcelable so it survives a rebuild of the view. */
interface Plugin : Parcelable {
    val name: String
}
