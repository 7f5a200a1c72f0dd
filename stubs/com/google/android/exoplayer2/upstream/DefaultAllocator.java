// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream;

/** Allocations of a fixed length. */
public final class DefaultAllocator implements Allocator {
  private final int individualAllocationSize;

  public DefaultAllocator(int individualAllocationSize) {
    this.individualAllocationSize = individualAllocationSize;
  }

  @Override
  public int getIndividualAllocationLength() {
    return individualAllocationSize;
  }
}
