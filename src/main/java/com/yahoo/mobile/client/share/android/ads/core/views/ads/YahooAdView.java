/*
 * Wraps one nested container view in a vertical LinearLayout that keeps focus away from its
 * children. setContainerView takes the view out of any old parent and inserts it at index 0 in
 * place of the previous container, which is held only by a weak reference.
 * onPostViewHierarchyCreated then sets the container's margins from the theme. changeVisualState
 * forwards to the container when it supports visual states.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.views.ChangeableVisualState;

import java.lang.ref.WeakReference;

public class YahooAdView extends LinearLayout implements ChangeableVisualState{

    /**
     * Starts empty, so getContainerView returns null until a container is set. While the container
     * is a child, the view tree holds it strongly.
     */
    public WeakReference<View> containerViewRef = new WeakReference<View>(null);
    public YahooAdUnit adUnit;
    
    public YahooAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        // Descendants never take focus, so focus stays on this view rather than on controls inside
        // the container.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * @return the nested container view
     */
    public View getContainerView(){
        return containerViewRef.get();
    }
    
    public YahooAdUnit getYahooAdUnit(){
        return adUnit;
    }
    
    public void setYahooAdUnit(YahooAdUnit unit){
        this.adUnit = unit;
    }
    
    /**
     * Applies the theme's container margins, or clears them when none are set.
     */
    public void onPostViewHierarchyCreated(Context appContext){
        // Must run after setContainerView: with a null container, getLayoutParams throws
        // NullPointerException.
        View container = getContainerView();
        
        int margins[] = null;
        boolean hasMargins = false;
        if(adUnit instanceof YahooAdUnitImpl){
            YahooAdUnitImpl unit = (YahooAdUnitImpl)adUnit;
            AdCustomTheme theme = unit.getTheme();
            // The margins array is read as left, top, right and bottom, matching setMargins, so it
            // needs at least four entries, each converted with DisplayUtils.toPixels.
            if(theme != null && (margins = theme.getAdContainerMargins()) != null){
                // The cast holds because setContainerView gives the container
                // LinearLayout.LayoutParams.
                LayoutParams params = (LayoutParams) container.getLayoutParams();
                params.setMargins(DisplayUtils.toPixels(appContext, margins[0]),
                                  DisplayUtils.toPixels(appContext, margins[1]),
                                  DisplayUtils.toPixels(appContext, margins[2]),
                                  DisplayUtils.toPixels(appContext, margins[3]));
                container.setLayoutParams(params);
                hasMargins = true;
            }
        }
        // Margins are cleared when no theme margins apply, so a reused view does not keep margins
        // from an earlier theme.
        if(!hasMargins){
            LayoutParams params = (LayoutParams) container.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            container.setLayoutParams(params);
        }
    }

    public void setContainerView(View containerView) {
        View lastContainerView = containerViewRef.get();
        // Setting the same view again, or null twice, is a no-op, so the container is not removed
        // and re-added.
        if(containerView == lastContainerView){
            return;
        }
        
        if(lastContainerView != null){
            removeView(lastContainerView);
        }
        
        // Passing null removes the old container and leaves none.
        containerViewRef = new WeakReference<View>(containerView);
        
        if(containerView != null){
            containerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The view must be detached from its old parent first, because addView throws
            // IllegalStateException for a child that already has a parent.
            ViewParent parent = containerView.getParent();
            if(parent instanceof ViewGroup){
                ((ViewGroup) parent).removeView(containerView);
            }
            addView(containerView, 0);
        }
    }
    
    @Override
    public void changeVisualState(int animationState, Object params, boolean animated){
        View container = getContainerView();
        if(container instanceof ChangeableVisualState){
            ((ChangeableVisualState) container).changeVisualState(animationState, params, animated);
        }
    }
}
