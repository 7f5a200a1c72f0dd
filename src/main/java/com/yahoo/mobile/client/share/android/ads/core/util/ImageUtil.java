/*
 * Resolves which image URL an ad should show for a given image kind, and starts image loads on a
 * shared handler. getImageUrl maps each IMAGE_FETCH_ATTR code to one of the ad's image fields or
 * policy icons. triggerImageFetch clears the view and posts an ImageLoader to fetchHandler, which
 * calls fetch when the message is handled.
 */
package com.yahoo.mobile.client.share.android.ads.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.client.share.android.ads.core.loader.ImageLoader;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdFeedbackPolicy;

import java.net.URL;

public class ImageUtil {
    public static final String GIF_EXTENSION = ".gif";
    /**
     * These codes are passed as imageInfo. Code 6 has no constant here, so getImageUrl sends it to
     * the default branch and returns null.
     */
    public static final int IMAGE_FETCH_ATTR_HQ = 0;
    public static final int IMAGE_FETCH_ATTR_AD_INFO_ICON = 1;
    public static final int IMAGE_FETCH_ATTR_APP_ICON = 2;
    public static final int IMAGE_FETCH_ATTR_HIDE_ICON = 3;
    public static final int IMAGE_FETCH_ATTR_FEEDBACK_ICON = 4;
    public static final int IMAGE_FETCH_ATTR_THUMBNAIL = 5;
    public static final int IMAGE_FETCH_ATTR_VIDEO_PREPLAY = 7;
    public static final int IMAGE_FETCH_ATTR_TILE_AD = 8;
    public static final int IMAGE_FETCH_ATTR_CAROUSEL = 9;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that initialises
     * this class, so fetch runs on that thread. Only messages whose what is 1 are acted on.
     */
    public static Handler fetchHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    ((ImageLoader)msg.obj).fetch();
                    break;
            }
        }
    };

    /**
     * Returns null for a null ad, for an unknown code, and whenever the chosen image or its URL is
     * absent.
     */
    public static URL getImageUrl(Ad ad, int imageInfo) {
        URL url = null;
        switch(imageInfo) {
            case IMAGE_FETCH_ATTR_HQ: {
                if (ad != null) {
                    AdImage adImage = ad.get1200By627Image();
                    if (adImage != null) {
                        url = adImage.getURL();
                    }
                }
                break;
            }
            case IMAGE_FETCH_ATTR_AD_INFO_ICON: {
                if (ad != null) {
                    // This branch requires an AdImpl, because the icon is read from the render
                    // policy that applyPolicies sets.
                    AdImpl yahooAdImpl = (AdImpl)ad;
                    if(yahooAdImpl.getRenderPolicy() != null
                            && yahooAdImpl.getRenderPolicy().getAdIcon() != null) {
                        url = yahooAdImpl.getRenderPolicy().getAdIcon().getURL();
                    }
                }
                break;
            }
            case IMAGE_FETCH_ATTR_APP_ICON: {
                // Only CPI ads carry an app icon; the interaction check guards the cast to
                // Ad.CPIAd.
                if (ad != null && ad.getInteractionType() == Ad.INTERACTION_TYPE_CPI) {
                    Ad.CPIAd cpiAd = (Ad.CPIAd)ad;
                    if (cpiAd.getAppIcon() != null && cpiAd.getAppIcon().getURL() != null) {
                        url = cpiAd.getAppIcon().getURL();
                    }
                }
                break;
            }
            // The feedback and hide codes resolve to the same URL, the feedback policy's icon, and
            // an ad with no feedback policy gets null.
            case IMAGE_FETCH_ATTR_FEEDBACK_ICON:
            case IMAGE_FETCH_ATTR_HIDE_ICON: {
                if (ad != null) {
                    AdFeedbackPolicy adFeedbackPolicy = ((AdImpl)ad).getFeedbackPolicy();
                    if (adFeedbackPolicy != null && adFeedbackPolicy.getFeedbackIcon() != null
                            && adFeedbackPolicy.getFeedbackIcon().getURL() != null) {
                        url = adFeedbackPolicy.getFeedbackIcon().getURL();
                    }
                }
                break;
            }
            case IMAGE_FETCH_ATTR_THUMBNAIL: {
                // Tries the 180x180 image, then 82x82, then 627x627, and takes the first image
                // that exists even if its URL is null.
                if (ad != null) {
                    if (ad.get180By180Image() != null) {
                        url = ad.get180By180Image().getURL();
                    }
                    else if (ad.get82By82Image() != null) {
                        url = ad.get82By82Image().getURL();
                    }
                    else if (ad.get627By627Image() != null) {
                        url = ad.get627By627Image().getURL();
                    }
                }
                break;
            }
            case IMAGE_FETCH_ATTR_VIDEO_PREPLAY: {
                if (ad != null) {
                    YahooNativeAdUnit.VideoSection v = ad.getVideoSection();
                    if (v != null) {
                        url = v.getPrePlayUrl();
                    }
                }
                break;
            }
            // Tile ads always get null.
            case IMAGE_FETCH_ATTR_TILE_AD: {
                break;
            }
            case IMAGE_FETCH_ATTR_CAROUSEL: {
                if (ad != null) {
                    // Prefers the square 627x627 image and falls back to 1200x627.
                    AdImage adImage = ad.get627By627Image() != null ? ad.get627By627Image() : ad.get1200By627Image();
                    if (adImage != null) {
                        url = adImage.getURL();
                    }
                }
                break;
            }
            default:
                break;
        }
        return url;
    }

    /**
     * Requires a non-null imageView. The tag stored under the view's own id is compared with url.
     * With no tag, a fetch starts even for a null url, while a null url with an existing tag is
     * skipped unless force is set.
     */
    public static void triggerImageFetch(ImageView imageView, URL url, int imageInfo, boolean force, ImageLoader.LoadCallback loadCallback, Context context) {
        Object tag = imageView.getTag(imageView.getId());
        // Fetch when forced, when the view has no tag yet, or when the tag differs from the url
        if (force || (tag == null || (url != null && !url.equals(tag)))) {
            // Clears the old bitmap at once so it is not shown while the new image loads.
            imageView.setImageBitmap(null);
            // The imageInfo code reaches the loader as a decimal string; for example 9 becomes
            // "9".
            ImageLoader imageLoader = new ImageLoader(url, Integer.toString(imageInfo), loadCallback, context);
            // trigger an image fetch
            Message msg = Message.obtain(fetchHandler);
            msg.what = 1;
            msg.obj = imageLoader;
            msg.sendToTarget();
        }
    }

}
