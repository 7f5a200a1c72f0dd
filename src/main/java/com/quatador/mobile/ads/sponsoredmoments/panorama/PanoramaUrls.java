package com.quatador.mobile.ads.sponsoredmoments.panorama;

/**
 * The urls of a panorama ad: its image and where a tap on it leads.
 */
public interface PanoramaUrls {
    String getPanoImageUrl();

    String getPanoImageDestinationUrl();
}
