/*
 * Base for managers that create, recycle and report impressions for the container view of one ad
 * unit. The static create method picks a subclass from the unit's display type. Subclasses supply
 * view creation, conversion of recycled views, impression handling, the current ad and refresh.
 * applyRenderPolicy styles a container's background and padding from the unit's render policy and
 * theme.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.managers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdUnitPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdContainerView;

public abstract class AdContainerViewManager extends ViewManager {
    
    public static final class RefreshStatus {}
    
    /**
     * One shared drawable is set as the background of every themed container whose theme has no
     * background color flag.
     */
    public static final Drawable transparentBackground = new ColorDrawable(
            android.graphics.Color.TRANSPARENT);
    
    /**
     * The unit whose ads this manager displays.
     */
    public YahooAdUnit unit;
    
    public AdContainerViewManager(YahooAdUIManager uiManager, YahooAdUnit unit){
        super(uiManager);
        this.unit = unit;
    }
    
    public abstract boolean canConvertView(View convertView);
    
    public abstract void convertView(View convertView, int position);
    
    public abstract View createView(Context appContext, int position);
    
    public abstract void handleImpression(int position, View convertView);

    public abstract Ad getCurrentAd();
    
    /**
     * Returns the status of the refresh operation.
     */
    public abstract int refresh();
    
    /** The container manager for the unit's display type: carousel, rotator, full page or single. */
    public static AdContainerViewManager create(YahooAdUIManager uiManager, YahooAdUnit unit) {
        // Any display type not listed falls through to the single-ad manager.
        switch (unit.getDisplayType()) {
            case YahooAdUnit.DISPLAY_TYPE_CAROUSEL:
                return new AdCarouselContainerViewManager(uiManager, unit);
            case YahooAdUnit.DISPLAY_TYPE_ROTATOR:
                return new AdRotatorContainerViewManager(uiManager, unit);
            case YahooAdUnit.DISPLAY_TYPE_FULLPAGE:
                return new AdFullPageContainerViewManager(uiManager, unit);
            default:
                return new AdSingleContainerViewManager(uiManager, unit);
        }
    }

    public YahooAdUnit getUnit(){
        return unit;
    }
    
    public static void applyRenderPolicy(AdContainerView containerView, YahooAdUnit unit){

        // The cast throws ClassCastException for a unit that is not a YahooAdUnitImpl.
        YahooAdUnitImpl unitImpl = (YahooAdUnitImpl)unit;
        AdUnitPolicy policy = unitImpl.getRenderPolicy();
        AdCustomTheme theme = unitImpl.getTheme();
        
        // With neither a policy nor a theme, background and padding are left as they are, and
        // padding is not reset either.
        if ((policy == null) && (theme == null)) {
            return;
        }

        // AdContainerView is an interface, and only implementations that are Views can be styled.
        if (!(containerView instanceof View)) {
            return;
        }
        
        View view = (View) containerView;
        if (policy != null) {
            // The policy color only survives when there is no theme. Any theme replaces it below
            // with its own color, the transparent drawable, or an image.
            view.setBackgroundColor(policy.getBackgroundColor());
        }

        boolean isPaddingSet = false;
        if (theme != null) {
        
            // Background
            long flags = theme.getFlags();
            if ((flags & AdCustomTheme.FLAG_AD_UNIT_BACKGROUND_COLOR) != 0) {
                view.setBackgroundColor(theme.getAdUnitBackgroundColor());
            } else {
                // With a theme but no color flag, the background becomes transparent, even when
                // the policy supplied a color.
                view.setBackgroundDrawable(transparentBackground);
            }

            // Background image
            if ((flags & AdCustomTheme.FLAG_AD_UNIT_BACKGROUND_DRAWABLE) != 0) {
                // When set, the image replaces the color set just above, whichever branch ran there.
                view.setBackgroundDrawable(theme.getAdUnitBackgroundDrawable());
            }

            // Ad Container Paddings
            if ((flags & AdCustomTheme.FLAG_AD_CONTAINER_PADDINGS) != 0) {
                Context appContext = view.getContext();
                int[] paddings = theme.getAdContainerPaddings();
                if (paddings != null) {
                    // Paddings are read as left, top, right and bottom, each converted with
                    // DisplayUtils.toPixels, so the array needs at least four entries.
                    view.setPadding(DisplayUtils.toPixels(appContext, paddings[0]), DisplayUtils.toPixels(appContext, paddings[1]), DisplayUtils.toPixels(appContext, paddings[2]), DisplayUtils.toPixels(appContext, paddings[3]));
                    isPaddingSet = true;
                }
            }
        }
        
        // With no paddings flag, a null array, or a policy but no theme, padding is zeroed so a
        // recycled container loses its old padding.
        if(!isPaddingSet){
            view.setPadding(0, 0, 0, 0);
        }
    }
}
