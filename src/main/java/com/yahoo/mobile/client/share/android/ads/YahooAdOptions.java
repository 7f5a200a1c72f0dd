package com.yahoo.mobile.client.share.android.ads;

import androidx.annotation.Nullable;

import com.flurry.android.internal.OathAdTargeting;
import com.yahoo.mobile.client.share.android.ads.core.impl.Ylog;

/**
 * The interface to set additional options to the ad request.
 *
 */
@SuppressWarnings("unused")
public final class YahooAdOptions{

    /**
     * This may be null.
     */
    public String themeName;

    /**
     * @param themeName name of the theme, may be null
     */
    public YahooAdOptions(@Nullable String themeName){
        this.themeName = themeName;
    }

    /**
     * This starts non-null and the setter never stores null. The field is public, though, so
     * assigning it directly bypasses that rule.
     */
    public OathAdTargeting oathAdTargeting = new OathAdTargeting();

    public OathAdTargeting getOathAdTargeting() {
        return oathAdTargeting;
    }

    public void setOathAdTargeting(OathAdTargeting oathAdTargeting) {
        if(oathAdTargeting != null) {
            this.oathAdTargeting = oathAdTargeting;
        } else {
            Ylog.w("YahooAdOptions", "Provided OathAdTargeting is null and will not be used");
        }
    }

    /**
     * @return the name of the theme.
     */
    public String getThemeName(){
        return this.themeName;
    }
}
