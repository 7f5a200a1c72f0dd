// Stand-in for the Lightray SDK (a UDP transport for media segments), which no registry serves.
package com.yahoo.mobile.client.android.lightraysdk;

/** The transport: whether it can be used now, and its settings. */
public interface LightraySdk {
  boolean isAvailable();

  void updateConfiguration(String parameters);
}
