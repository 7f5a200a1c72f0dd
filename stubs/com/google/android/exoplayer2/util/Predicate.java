// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.util;

public interface Predicate<T> {
  boolean evaluate(T input);
}
