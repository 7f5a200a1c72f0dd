// Stand-in for the Verizon ads SDK (com.verizon.ads, served by no registry here): loads inline ads
// for a placement. No ad server can be had, so every load ends in the listener's onError, posted
// to the main thread as the SDK does.
package com.verizon.ads.inlineplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.verizon.ads.ErrorInfo;
import com.verizon.ads.VASAds;

import java.util.List;

public class InlineAdFactory {
    public interface InlineAdFactoryListener {
        void onLoaded(InlineAdFactory factory, InlineAdView inlineAdView);

        void onError(InlineAdFactory factory, ErrorInfo errorInfo);
    }

    private final String placementId;
    private final List<AdSize> adSizes;
    private final InlineAdFactoryListener listener;

    public InlineAdFactory(Context context, String placementId, List<AdSize> adSizes, InlineAdFactoryListener listener) {
        this.placementId = placementId;
        this.adSizes = adSizes;
        this.listener = listener;
    }

    public void load(InlineAdView.InlineAdListener inlineAdListener) {
        final ErrorInfo error = VASAds.isInitialized()
                ? new ErrorInfo("InlineAdFactory", "No fill for placement " + placementId, -1)
                : new ErrorInfo("InlineAdFactory", "VASAds not initialized", -2);
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, error));
    }
}
