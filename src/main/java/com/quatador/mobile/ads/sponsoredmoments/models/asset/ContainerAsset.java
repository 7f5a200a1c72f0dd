package com.quatador.mobile.ads.sponsoredmoments.models.asset;

/**
 * Styles of an ad's container asset: gradient, text colour and call-to-action background.
 */
public class ContainerAsset {
    public String ctaBgColor;
    public String bgGradient1;
    public String bgGradient2;
    public String textColor;
}
