// Stand-in for the Verizon ads SDK (com.verizon.ads, served by no registry here): loads an
// interstitial ad for a placement. No ad server can be had, so every load ends in the listener's
// onError, posted to the main thread as the SDK does.
package com.verizon.ads.interstitialplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.verizon.ads.ErrorInfo;
import com.verizon.ads.VASAds;

public class InterstitialAdFactory {
    public interface InterstitialAdFactoryListener {
        void onLoaded(InterstitialAdFactory factory, InterstitialAd interstitialAd);

        void onError(InterstitialAdFactory factory, ErrorInfo errorInfo);
    }

    private final String placementId;
    private final InterstitialAdFactoryListener listener;

    public InterstitialAdFactory(Context context, String placementId, InterstitialAdFactoryListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load(InterstitialAd.InterstitialAdListener interstitialAdListener) {
        final ErrorInfo error = VASAds.isInitialized()
                ? new ErrorInfo("InterstitialAdFactory", "No fill for placement " + placementId, -1)
                : new ErrorInfo("InterstitialAdFactory", "VASAds not initialized", -2);
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, error));
    }
}
