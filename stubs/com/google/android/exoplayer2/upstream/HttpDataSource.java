// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream;

import androidx.annotation.Nullable;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A data source over HTTP, with request headers. */
public interface HttpDataSource extends DataSource {

  interface Factory extends DataSource.Factory {
    @Override
    HttpDataSource createDataSource();

    void setDefaultRequestProperty(String name, String value);

    void clearDefaultRequestProperty(String name);

    void clearAllDefaultRequestProperties();

    RequestProperties getDefaultRequestProperties();
  }

  /** Request headers shared by the sources of one factory. */
  final class RequestProperties {
    private final Map<String, String> properties = new HashMap<>();

    public synchronized void set(String name, String value) {
      properties.put(name, value);
    }

    public synchronized void remove(String name) {
      properties.remove(name);
    }

    public synchronized void clear() {
      properties.clear();
    }

    public synchronized Map<String, String> getSnapshot() {
      // A new copy on each call; ExoPlayer keeps one snapshot, rebuilt only after a change, so
      // repeated calls there return the same map.
      return Collections.unmodifiableMap(new HashMap<>(properties));
    }
  }

  void setRequestProperty(String name, String value);

  void clearRequestProperty(String name);

  void clearAllRequestProperties();

  /** Failure to open (TYPE_OPEN), read (TYPE_READ) or close (TYPE_CLOSE) a source. */
  class HttpDataSourceException extends IOException {
    public static final int TYPE_OPEN = 1;
    public static final int TYPE_READ = 2;
    public static final int TYPE_CLOSE = 3;

    public final int type;
    @Nullable public final DataSpec dataSpec;

    public HttpDataSourceException(String message, DataSpec dataSpec, int type) {
      super(message);
      this.dataSpec = dataSpec;
      this.type = type;
    }

    public HttpDataSourceException(IOException cause, DataSpec dataSpec, int type) {
      super(cause);
      this.dataSpec = dataSpec;
      this.type = type;
    }

    public HttpDataSourceException(String message, IOException cause, DataSpec dataSpec, int type) {
      super(message, cause);
      this.dataSpec = dataSpec;
      this.type = type;
    }
  }

  final class InvalidContentTypeException extends HttpDataSourceException {
    public final String contentType;

    public InvalidContentTypeException(String contentType, DataSpec dataSpec) {
      super("Invalid content type: " + contentType, dataSpec, TYPE_OPEN);
      this.contentType = contentType;
    }
  }
}
