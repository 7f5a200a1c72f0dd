// Stand-in for the Lightray SDK (a UDP transport for media segments), which no registry serves.
// There is no UDP transport here: every request times out, so callers take their regular HTTP path.
package com.yahoo.mobile.client.android.lightraysdk;

import java.io.IOException;
import java.util.concurrent.TimeoutException;
import okhttp3.Request;
import okhttp3.Response;

public final class OkLightrayResponseFactory {
  private static final OkLightrayResponseFactory INSTANCE = new OkLightrayResponseFactory();

  private OkLightrayResponseFactory() {}

  public static OkLightrayResponseFactory getInstance() {
    return INSTANCE;
  }

  public Response execute(Request request, LightrayParams params) throws IOException, TimeoutException {
    throw new TimeoutException("no Lightray transport for " + request.url());
  }
}
