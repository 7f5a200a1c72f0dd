// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Reads a resource from the cache when it holds it (by the spec's key, else its URI); otherwise
 * from upstream, keeping a copy when the whole resource is read, for the next time.
 */
public final class CacheDataSource implements DataSource {
  private final SimpleCache cache;
  private final DataSource upstream;
  private final int flags;
  @Nullable private RandomAccessFile cached;
  private long cachedRemaining;
  @Nullable private OutputStream copy;
  @Nullable private File copyFile;
  @Nullable private String copyKey;
  private boolean reachedEnd;
  @Nullable private Uri uri;

  public CacheDataSource(SimpleCache cache, DataSource upstream, int flags) {
    this.cache = cache;
    this.upstream = upstream;
    // The flags go unread here; in ExoPlayer they set behaviour such as blocking on a locked cache
    // or bypassing it after an error.
    this.flags = flags;
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
    upstream.addTransferListener(transferListener);
  }

  /** Whether the last open was served from the cache. */
  public boolean isReadingFromCache() {
    return cached != null;
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    uri = dataSpec.uri;
    reachedEnd = false;
    String key = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
    File file = cache.getCached(key);
    if (file != null && dataSpec.position <= file.length()) {
      cached = new RandomAccessFile(file, "r");
      cached.seek(dataSpec.position);
      long available = file.length() - dataSpec.position;
      cachedRemaining = dataSpec.length == C.LENGTH_UNSET ? available : Math.min(available, dataSpec.length);
      return cachedRemaining;
    }
    long length = upstream.open(dataSpec);
    // Only a whole read from the start is copied, and kept only if read to the end; ExoPlayer
    // caches whatever ranges it reads, as spans.
    if (dataSpec.position == 0 && dataSpec.length == C.LENGTH_UNSET) {
      copyKey = key;
      copyFile = cache.startWrite(key);
      copy = new FileOutputStream(copyFile);
    }
    return length;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    if (cached != null) {
      if (cachedRemaining == 0) return C.RESULT_END_OF_INPUT;
      int read = cached.read(buffer, offset, (int) Math.min(readLength, cachedRemaining));
      if (read > 0) cachedRemaining -= read;
      return read;
    }
    int read = upstream.read(buffer, offset, readLength);
    if (read == C.RESULT_END_OF_INPUT) {
      reachedEnd = true;
    } else if (copy != null) {
      copy.write(buffer, offset, read);
    }
    return read;
  }

  @Override
  public Uri getUri() {
    return cached != null ? uri : upstream.getUri();
  }

  @Override
  public void close() throws IOException {
    try {
      if (cached != null) {
        cached.close();
      } else {
        upstream.close();
      }
    } finally {
      cached = null;
      if (copy != null) {
        copy.close();
        if (reachedEnd) {
          cache.commit(copyKey, copyFile);
        } else {
          copyFile.delete();
        }
        copy = null;
        copyFile = null;
      }
    }
  }
}
