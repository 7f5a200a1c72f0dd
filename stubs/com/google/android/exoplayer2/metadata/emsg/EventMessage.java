// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.metadata.emsg;

/** An event message of a stream (DASH event or emsg box). */
public final class EventMessage implements com.google.android.exoplayer2.metadata.Metadata.Entry {
  public final String schemeIdUri;
  public final String value;
  public final long durationMs;
  public final long id;
  public final byte[] messageData;

  public EventMessage(String schemeIdUri, String value, long durationMs, long id, byte[] messageData) {
    this.schemeIdUri = schemeIdUri;
    this.value = value;
    this.durationMs = durationMs;
    this.id = id;
    this.messageData = messageData;
  }
}
