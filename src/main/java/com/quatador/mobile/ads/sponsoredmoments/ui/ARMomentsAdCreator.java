/*
 * Drives an AR moments ad: loads the ad's portrait image into a touch-point image view, hands it
 * to HotspotResourceCallback to set up hotspots, launches the AR experience and fires the click
 * beacon.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.models.ar.SMARAd;
import com.quatador.mobile.ads.sponsoredmoments.panorama.SMTouchPointImageView;
import com.quatador.mobile.ads.sponsoredmoments.utils.GlideCustomTarget;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;

public class ARMomentsAdCreator {

    public SMARAd ad;
    public Context context;

    public ARMomentsAdCreator(SMARAd ad, Context context) {
        this.ad = ad;
        this.context = context;
    }

    public boolean createARExperience() {
        // Returns the ad's result from completing its prefetch and launching.
        return this.ad.completePrefetchAndLaunch();
    }

    public void initARExperience(SMTouchPointImageView imageView, SMAdPlacement adPlacement) {
        // The callback gets this creator and the placement, which HotspotPreDrawListener later
        // reads for the ad.
        GlideCustomTarget glideCustomTarget = new GlideCustomTarget<>(imageView, new HotspotResourceCallback(this, adPlacement));
        Glide.with(context).asBitmap().load(ad.getPortraitImageUrl()).apply(MiscUtils.getRequestOptions()).into(glideCustomTarget);
    }

    public void reportClick() {
        if(ad != null) {
            String urlString = ad.getCTAUrlString();
            if(!TextUtils.isEmpty(urlString) ) {
                // Adds rd=0 to the CTA URL, fills the AS macro with the non-touchpoint value, then
                // fires it with the device user agent.
                Uri uri = Uri.parse(urlString).buildUpon().appendQueryParameter("rd", "0").build();
                urlString = uri.toString();
                urlString = MiscUtils.replaceASMacro(urlString, SMAd.AS_NON_TOUCHPOINT_VALUE);
                MiscUtils.fireBeacon(urlString, MiscUtils.getUserAgentString(context));
            }
        }
    }
}
