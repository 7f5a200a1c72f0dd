// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/** Deletes the least recently used cached files while the cache holds more than its maximum. */
public final class LeastRecentlyUsedCacheEvictor {
  private final long maxBytes;

  public LeastRecentlyUsedCacheEvictor(long maxBytes) {
    this.maxBytes = maxBytes;
  }

  /** Keeps {@code keep} (just added) unless it alone is over the maximum. */
  void evict(File cacheDir, File keep) {
    File[] files = cacheDir.listFiles((dir, name) -> name.endsWith(".v"));
    if (files == null) return;
    Arrays.sort(files, Comparator.comparingLong(File::lastModified));
    long total = 0;
    for (File file : files) total += file.length();
    for (File file : files) {
      if (total <= maxBytes) break;
      if (file.equals(keep) && keep.length() <= maxBytes) continue;
      total -= file.length();
      file.delete();
    }
  }
}
