// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream;

/** A data source that knows whether it reads over the network. */
public abstract class BaseDataSource implements DataSource {
  protected final boolean isNetwork;

  protected BaseDataSource(boolean isNetwork) {
    this.isNetwork = isNetwork;
  }
}
