// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.HashMap;
import java.util.Map;

/** Fetches DRM licences from a licence server over HTTP, with the request properties set on it. */
public final class HttpMediaDrmCallback {
  public final String defaultLicenseUrl;
  public final HttpDataSource.Factory dataSourceFactory;
  public final Map<String, String> keyRequestProperties = new HashMap<>();

  public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
    this.defaultLicenseUrl = defaultLicenseUrl;
    this.dataSourceFactory = dataSourceFactory;
  }

  public void setKeyRequestProperty(String name, String value) {
    keyRequestProperties.put(name, value);
  }
}
