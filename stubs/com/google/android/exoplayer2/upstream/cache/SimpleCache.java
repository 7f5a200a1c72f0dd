// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Whole resources kept as files in one folder, one file per cache key; the evictor keeps the folder
 * within its size.
 */
public final class SimpleCache {
  private final File cacheDir;
  private final LeastRecentlyUsedCacheEvictor evictor;

  public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
    this.cacheDir = cacheDir;
    this.evictor = evictor;
    cacheDir.mkdirs();
  }

  private File fileFor(String key) {
    StringBuilder name = new StringBuilder();
    for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
      name.append(String.format("%02x", b));
    }
    if (name.length() > 200) {
      name.setLength(0);
      name.append(Integer.toHexString(key.hashCode())).append('_').append(key.length());
    }
    return new File(cacheDir, name + ".v");
  }

  /** The cached file of the key, marked as just used; null when the key is not cached. */
  public synchronized File getCached(String key) {
    File file = fileFor(key);
    if (!file.isFile()) return null;
    file.setLastModified(System.currentTimeMillis());
    return file;
  }

  /** A file to write the key's resource to; {@link #commit} makes it the cached copy. */
  public synchronized File startWrite(String key) throws IOException {
    return File.createTempFile("part", ".tmp", cacheDir);
  }

  public synchronized void commit(String key, File written) {
    File target = fileFor(key);
    if (!written.renameTo(target)) {
      written.delete();
      return;
    }
    target.setLastModified(System.currentTimeMillis());
    evictor.evict(cacheDir, target);
  }

  public synchronized long getCacheSpace() {
    long total = 0;
    File[] files = cacheDir.listFiles((dir, name) -> name.endsWith(".v"));
    if (files != null) for (File file : files) total += file.length();
    return total;
  }

  public synchronized void release() {}
}
