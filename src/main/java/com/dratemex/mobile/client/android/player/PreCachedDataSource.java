/*
 * Routes each ExoPlayer read to either a caching source or the plain upstream source, and makes
 * that choice again on every open() from the request URI. A request is cached only when all three
 * of these hold: its URI carries a vid query parameter, its last path segment ends in .mp4, and
 * the VideoCacheManager reports that it manages that id. Every other case reads straight from
 * upstream, including a null spec or a null URI. The chosen source is stored in currentSource, and
 * read, getUri and close all delegate to it, so none of them can be called before the first
 * open().
 */
package com.dratemex.mobile.client.android.player;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PreCachedDataSource implements DataSource {
  /**
   * May be null, in which case every request goes upstream even when it has a vid and an .mp4
   * path.
   */
  public final VideoCacheManager cacheManager;
  public final DataSource upstreamSource;
  /**
   * Every branch of open() sets this, and read, getUri and close keep using it until the next
   * open() replaces it.
   */
  public DataSource currentSource;

  public PreCachedDataSource(DataSource upstreamSource, VideoCacheManager cacheManager) {
    this.cacheManager = cacheManager;
    this.upstreamSource = upstreamSource;
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
    // The listener is attached to upstream, which every source chosen by open() reads from, so it
    // is kept even when added before the first open().
    upstreamSource.addTransferListener(transferListener);
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    if (dataSpec == null || dataSpec.uri == null) {
      Log.v("PreCachedDataSource", "Open null (or without URI) dataspec from upstream '");
      currentSource = upstreamSource;
      return currentSource.open(dataSpec);
    }

    Log.v("PreCachedDataSource", "Open " + dataSpec.uri.toString());

    // The vid query parameter is the cache identity: a URI ending in clip.mp4?vid=abc gives uuid
    // abc, while a URI without vid is never cached.
    final String uuid = dataSpec.uri.getQueryParameter("vid");
    if (uuid == null) {
      Log.v(
          "PreCachedDataSource",
          "--> Open unknown uuid from upstream '" + dataSpec.toString() + "'");
      currentSource = upstreamSource;
      return currentSource.open(dataSpec);
    }

    if (dataSpec.uri.getLastPathSegment() == null
        || !dataSpec.uri.getLastPathSegment().endsWith(".mp4")) {
      Log.v(
          "PreCachedDataSource",
          "--> Open an unsupported video format file from upstream '" + dataSpec.toString() + "'");
      currentSource = upstreamSource;
      return currentSource.open(dataSpec);
    } else if (cacheManager != null && (cacheManager == null || cacheManager.isManaging(uuid))) {
      Log.v(
          "PreCachedDataSource",
          "--> Open and caching uuid '" + uuid + "' from upstream '" + dataSpec.toString() + "'");
      DataSource cachingDataSource = cacheManager.createCachingDataSource(uuid, upstreamSource);
      if (cachingDataSource == null) {
        Log.v(
            "PreCachedDataSource",
            "--> Failed to get the dataSource from the VideoCacheManager, fallback to the upstream"
                + " dataSource for uuid '"
                + uuid
                + "' dataspec '"
                + dataSpec.toString()
                + "'");
        currentSource = upstreamSource;
        return currentSource.open(dataSpec);
      } else {
        // Fall back to the video id as cache key when the spec has none.
        DataSpec newSpec =
            new DataSpec(
                dataSpec.uri,
                dataSpec.postBody,
                dataSpec.absoluteStreamPosition,
                dataSpec.position,
                dataSpec.length,
                dataSpec.key != null && !dataSpec.key.isEmpty() ? dataSpec.key : uuid,
                dataSpec.flags);

        // currentSource only points at the caching source once that source exists, so a null
        // result above leaves upstream in use.
        currentSource = cachingDataSource;
        // The rebuilt spec keeps every position, length, body and flag of the original, and only
        // the key may change: with vid=abc, a null or empty key becomes abc, while a key of xyz
        // stays xyz.
        return cachingDataSource.open(newSpec);
      }
    } else {
      Log.v(
          "PreCachedDataSource",
          "--> Open un-managed uuid '" + uuid + "' from upstream '" + dataSpec.toString() + "'");
      currentSource = upstreamSource;
      return currentSource.open(dataSpec);
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    return currentSource.read(buffer, offset, readLength);
  }

  @Override
  public Uri getUri() {
    return currentSource.getUri();
  }

  @Override
  public void close() throws IOException {
    currentSource.close();
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    // Headers are not passed on from either source, so callers always get an empty map.
    return Collections.emptyMap();
  }
}
