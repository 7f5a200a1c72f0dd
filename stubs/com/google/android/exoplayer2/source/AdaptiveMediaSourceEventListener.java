// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

/** The older name of {@link MediaSourceEventListener}. */
@Deprecated
public interface AdaptiveMediaSourceEventListener extends MediaSourceEventListener {}
