// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Reads the bytes a {@link DataSpec} names: open, read until -1, close. */
public interface DataSource {

  interface Factory {
    DataSource createDataSource();
  }

  /** Adds a listener told of this source's transfers; sources that report none ignore it. */
  default void addTransferListener(TransferListener transferListener) {}

  long open(DataSpec dataSpec) throws IOException;

  int read(byte[] buffer, int offset, int readLength) throws IOException;

  Uri getUri();

  default Map<String, List<String>> getResponseHeaders() {
    return Collections.emptyMap();
  }

  void close() throws IOException;
}
