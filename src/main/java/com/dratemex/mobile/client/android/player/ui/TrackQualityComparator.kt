/*
 * Orders media tracks by height ascending, so a sorted list runs from lowest to highest
 * resolution.
 */
package com.dratemex.mobile.client.android.player.ui

import com.dratemex.mobile.client.android.player.MediaTrack

internal object TrackQualityComparator : Comparator<MediaTrack> {
  override fun compare(o1: MediaTrack, o2: MediaTrack): Int {
    return o1.height.compareTo(o2.height)
  }
}
