// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.C;

/** Which bytes of which resource to read. A length of -1 means up to the end. */
public final class DataSpec {
  public static final int FLAG_ALLOW_GZIP = 1;

  public final Uri uri;
  @Nullable public final byte[] postBody;
  public final long absoluteStreamPosition;
  public final long position;
  public final long length;
  @Nullable public final String key;
  public final int flags;

  public DataSpec(Uri uri) {
    this(uri, null, 0, 0, C.LENGTH_UNSET, null, 0);
  }

  public DataSpec(Uri uri, long position, long length, @Nullable String key) {
    this(uri, null, position, position, length, key, 0);
  }

  public DataSpec(Uri uri, @Nullable byte[] postBody, long absoluteStreamPosition, long position,
      long length, @Nullable String key, int flags) {
    this.uri = uri;
    this.postBody = postBody;
    this.absoluteStreamPosition = absoluteStreamPosition;
    this.position = position;
    this.length = length;
    this.key = key;
    this.flags = flags;
  }

  @Override
  public String toString() {
    return "DataSpec[" + uri + ", " + absoluteStreamPosition + ", " + position + ", " + length + ", " + key + ", " + flags + "]";
  }
}
