// Stand-in for the Lightray SDK (a UDP transport for media segments), which no registry serves.
package com.yahoo.mobile.client.android.lightraysdk;

/** The transport to use and the settings to hand it. */
public final class LightrayParams {
  private final LightraySdk sdk;
  private final String parameters;

  public LightrayParams(LightraySdk sdk, String parameters) {
    this.sdk = sdk;
    this.parameters = parameters;
  }

  public LightraySdk getSdk() {
    return sdk;
  }

  public String getParameters() {
    return parameters;
  }
}
