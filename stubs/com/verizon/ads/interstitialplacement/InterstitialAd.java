// Stand-in for the Verizon ads SDK (com.verizon.ads, served by no registry here): a loaded
// interstitial ad. The stand-in never loads one (there is no ad server).
package com.verizon.ads.interstitialplacement;

import android.content.Context;

import com.verizon.ads.ErrorInfo;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onError(InterstitialAd interstitialAd, ErrorInfo errorInfo);

        void onShown(InterstitialAd interstitialAd);

        void onClosed(InterstitialAd interstitialAd);

        void onClicked(InterstitialAd interstitialAd);
    }

    private InterstitialAdListener listener;

    InterstitialAd(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** With no creative to show, the ad is shown and closed at once. */
    public void show(Context context) {
        if (listener != null) {
            listener.onShown(this);
            listener.onClosed(this);
        }
    }

    public void destroy() {
        listener = null;
    }
}
