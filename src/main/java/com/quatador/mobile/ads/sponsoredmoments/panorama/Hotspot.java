/*
 * Models one touch point on an ad image and the overlay image it opens over the ad. A Builder
 * collects the required coordinates and index plus the optional urls, icon size and asset indices,
 * and build copies them into a Hotspot. The scaled coordinates start equal to the raw ones until
 * setScaledCoordinatePair replaces them. createView must run before show or hide can do anything,
 * because it makes the overlay they toggle. isHotspotTouched tests a point against the scaled
 * position and icon size, and handleClick fires the landing beacon and opens the landing page.
 */
package com.quatador.mobile.ads.sponsoredmoments.panorama;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;

/**
 * A touch point of an ad image: where its icon sits, the image it opens over the ad, and where a
 * tap on that image leads, with the beacons for both.
 */
public class Hotspot {

    /**
     * Told when the hotspot's opened image is closed.
     */
    public interface IHotspotListener {
        /**
         * Runs after a tap on the overlay has fired the click and hidden the overlay.
         */
        void onModalClosed();
    }

    private final Pair<Float, Float> coordinatePair;
    /**
     * Top-left corner used for hit testing; it holds the raw pair until a caller stores a scaled
     * one.
     */
    private Pair<Float, Float> scaledCoordinatePair;
    private final int index;
    private final String imageUrl;
    private final String hotspotIcon;
    private final int type;
    private final String iconBeaconUrl;
    private final String landingBeaconUrl;
    /**
     * Not final, so setLandingUrl can replace it after building; handleClick reads whatever value
     * is current.
     */
    private String landingUrl;
    /**
     * isHotspotTouched passes this icon size through MiscUtils.getDIPFromPixels to get the hit
     * box.
     */
    private final int iconWidth;
    private final int iconHeight;
    /**
     * Chooses the value for the landing beacon's AS macro: SMAd.AS_TOUCHPOINT_VALUE when true,
     * else SMAd.AS_NON_TOUCHPOINT_VALUE.
     */
    private final boolean passThrough;
    private final long assetId;
    private final int assetIndex;
    private final int assetVerticalIndex;
    /**
     * Overlay made by createView; while it is null, show and hide do nothing.
     */
    private ImageView modalView;

    /**
     * Private, so instances come only from Builder.build; the scaled pair starts as the same
     * object as the raw pair.
     */
    private Hotspot(Builder builder) {
        coordinatePair = builder.coordinatePair;
        scaledCoordinatePair = builder.coordinatePair;
        index = builder.index;
        imageUrl = builder.imageUrl;
        hotspotIcon = builder.hotspotIcon;
        type = builder.type;
        iconBeaconUrl = builder.iconBeaconUrl;
        landingBeaconUrl = builder.landingBeaconUrl;
        landingUrl = builder.landingUrl;
        iconWidth = builder.iconWidth;
        iconHeight = builder.iconHeight;
        passThrough = builder.passThrough;
        assetId = builder.assetId;
        assetIndex = builder.assetIndex;
        assetVerticalIndex = builder.assetVerticalIndex;
    }

    /**
     * Makes the (hidden) image this hotspot opens over the ad, in the given container; a tap on it
     * goes to the landing page, and closing it tells the listener.
     */
    public void createView(Context context, ViewGroup container, final int adPosition, final IHotspotListener listener) {
        // Without a container no overlay is made, and modalView keeps its previous value.
        if (container == null) {
            return;
        }
        final Context appContext = context;
        modalView = new ImageView(context);
        modalView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Starts hidden, so the ad stays visible until show is called.
        modalView.setVisibility(View.GONE);
        modalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the landing beacon and page go out first, then the overlay hides,
                // then the listener learns it closed.
                handleClick(appContext, adPosition);
                hide();
                if (listener != null) {
                    listener.onModalClosed();
                }
            }
        });
        // Fills the whole container so that, once shown, it covers the ad and receives taps over
        // it.
        container.addView(modalView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The view is added even without an image url, so a tap on it still works; it just shows
        // nothing.
        if (imageUrl != null) {
            Glide.with(context).load(imageUrl).apply(MiscUtils.getRequestOptions()).into(modalView);
        }
    }

    public void show() {
        if (modalView != null) {
            modalView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (modalView != null) {
            modalView.setVisibility(View.GONE);
        }
    }

    /**
     * Whether (x, y), in view pixels, falls on this hotspot's icon.
     */
    public boolean isHotspotTouched(Context context, float x, float y) {
        // The hit box includes its edges; a scaled corner of (100, 50) with a converted size of 40
        // by 40 accepts x from 100 to 140 and y from 50 to 90.
        float left = scaledCoordinatePair.getX();
        float top = scaledCoordinatePair.getY();
        int width = MiscUtils.getDIPFromPixels(context, iconWidth);
        int height = MiscUtils.getDIPFromPixels(context, iconHeight);
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    /**
     * Fires the landing beacon for the ad's position and opens the landing page.
     */
    public void handleClick(Context context, int adPosition) {
        String userAgent = MiscUtils.getUserAgentString(context);
        // The ad position macro is filled first, then the AS macro gets 1 for pass-through
        // hotspots or 0 otherwise; a null beacon url skips the beacon.
        if (landingBeaconUrl != null) {
            MiscUtils.fireBeacon(MiscUtils.replaceASMacro(MiscUtils.replaceAdPosMacro(landingBeaconUrl, adPosition),
                    passThrough ? SMAd.AS_TOUCHPOINT_VALUE : SMAd.AS_NON_TOUCHPOINT_VALUE), userAgent);
        }
        // A null or empty landing url opens nothing, but the beacon above still fires.
        if (landingUrl != null && !landingUrl.isEmpty()) {
            MiscUtils.launchChromeTab(context, landingUrl);
        }
    }

    public Pair<Float, Float> getCoordinatePair() {
        return coordinatePair;
    }

    public Pair<Float, Float> getScaledCoordinatePair() {
        return scaledCoordinatePair;
    }

    public void setScaledCoordinatePair(Pair<Float, Float> scaledCoordinatePair) {
        this.scaledCoordinatePair = scaledCoordinatePair;
    }

    public int getIndex() {
        return index;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHotSpotIcon() {
        return hotspotIcon;
    }

    public int getType() {
        return type;
    }

    public String getIconBeaconUrl() {
        return iconBeaconUrl;
    }

    public String getLandingBeaconUrl() {
        return landingBeaconUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    public long getAssetId() {
        return assetId;
    }

    public int getAssetIndex() {
        return assetIndex;
    }

    public int getAssetVerticalIndex() {
        return assetVerticalIndex;
    }

    /**
     * Coordinates and index are required in the constructor. Every setter returns the builder for
     * chaining, and unset fields keep Java defaults of null, zero or false.
     */
    public static class Builder {
        private final Pair<Float, Float> coordinatePair;
        private final int index;
        private String imageUrl;
        private String hotspotIcon;
        private int type;
        private String iconBeaconUrl;
        private String landingBeaconUrl;
        private String landingUrl;
        private int iconWidth;
        private int iconHeight;
        private boolean passThrough;
        private long assetId;
        private int assetIndex;
        private int assetVerticalIndex;

        public Builder(Pair<Float, Float> coordinatePair, int index) {
            this.coordinatePair = coordinatePair;
            this.index = index;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setHotspotIcon(String hotspotIcon) {
            this.hotspotIcon = hotspotIcon;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setIconBeaconUrl(String iconBeaconUrl) {
            this.iconBeaconUrl = iconBeaconUrl;
            return this;
        }

        public Builder setLandingBeaconUrl(String landingBeaconUrl) {
            this.landingBeaconUrl = landingBeaconUrl;
            return this;
        }

        public Builder setLandingUrl(String landingUrl) {
            this.landingUrl = landingUrl;
            return this;
        }

        public Builder setIconDimensions(int width, int height) {
            this.iconWidth = width;
            this.iconHeight = height;
            return this;
        }

        public Builder setPassThrough(boolean passThrough) {
            this.passThrough = passThrough;
            return this;
        }

        public Builder setAssetId(long assetId) {
            this.assetId = assetId;
            return this;
        }

        public Builder setAssetIndex(int assetIndex) {
            this.assetIndex = assetIndex;
            return this;
        }

        public Builder setAssetVerticalIndex(int assetVerticalIndex) {
            this.assetVerticalIndex = assetVerticalIndex;
            return this;
        }

        /**
         * Each call makes a new Hotspot from the current values, so the builder can be changed and
         * built again without affecting hotspots already built.
         */
        public Hotspot build() {
            return new Hotspot(this);
        }
    }
}
