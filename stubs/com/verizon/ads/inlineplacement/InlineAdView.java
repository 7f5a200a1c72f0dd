// Stand-in for the Verizon ads SDK (com.verizon.ads, served by no registry here): the view of a
// loaded inline ad. The stand-in never loads one (there is no ad server), so none is made.
package com.verizon.ads.inlineplacement;

import android.content.Context;
import android.widget.FrameLayout;

import com.verizon.ads.ErrorInfo;

public class InlineAdView extends FrameLayout {
    public interface InlineAdListener {
        void onError(InlineAdView inlineAdView, ErrorInfo errorInfo);

        void onClicked(InlineAdView inlineAdView);
    }

    public InlineAdView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
