package com.quatador.mobile.ads.sponsoredmoments.models.asset;

/**
 * An ad's 3D HTML asset: its page url and styles.
 */
public class Html3DAsset {
    public String html3Durl;
    public String htmlBgGradient1;
    public String htmlBgGradient2;
    public String htmlCTABgColor;
    public String htmlTextColor;
}
