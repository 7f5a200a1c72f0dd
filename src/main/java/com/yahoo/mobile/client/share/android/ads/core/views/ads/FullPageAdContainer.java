package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Container view for full page ad content.
 * 
 * The first child takes the full height of the parent, with its own first
 * child placed at its bottom. The remaining children are stacked below it.
 */
public class FullPageAdContainer extends LinearLayout {
    
    public static final int DEFAULT_ACTIONBAR_HEIGHT_IN_DP = 48;

    public FullPageAdContainer(Context context) {
        super(context);
    }

    public FullPageAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    
    /**
     * 48 dp times the display density, truncated. At density 2.625 this gives 126 px.
     */
    public int getStaticActionBarHeight(Context context){
        
        return (int) ( DEFAULT_ACTIONBAR_HEIGHT_IN_DP 
                * context.getResources().getDisplayMetrics().density );
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        
        // The parent's measured height is used, so the first child fills the parent whatever it
        // measured for itself. The parent must be a View for this cast.
        int parentHeight = ((View)getParent()).getMeasuredHeight();

        int measuredHeight;
        int measuredWidth;

        LinearLayout.LayoutParams lp;
        View child;

        int childCount = getChildCount();

        // Top of the next view.
        int top = 0;
        // Bottom of the last placed view.
        int lastBottom = 0;

        for (int i = 0; i < childCount; i++) {

            child          = getChildAt(i);
            measuredWidth  = child.getMeasuredWidth();
            measuredHeight = child.getMeasuredHeight();
            lp             = (LinearLayout.LayoutParams) child.getLayoutParams();

            // Add the top padding.
            int childTop = top + lp.topMargin;
            
            // The first child must be a RelativeLayout with at least one child, or the cast and
            // getChildAt fail.
            if( i == 0 ) {
                // The first child takes the full height of the parent
                child.layout(0, childTop, measuredWidth, childTop + parentHeight);
                
                // add margin to account for the bottom margin of the first child
                top = childTop + parentHeight + lp.bottomMargin;
                lastBottom = child.getBottom();
                
                // Place the inner content at the bottom of the first child
                View content = ((RelativeLayout)child).getChildAt(0);
                RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) content.getLayoutParams();
                
                int contentHeight = content.getMeasuredHeight();
                // Pins the content's height to its measured value. This only takes effect on the
                // next measure pass.
                contentLp.height = contentHeight;
                // The position is relative to the first child, so the content sits on its bottom
                // edge. With a 1000 px parent and 300 px content, the content spans 700 to 1000.
                int contentTop = parentHeight - contentHeight;
                content.layout(0, contentTop, measuredWidth, contentTop + contentHeight);
                
            } else {
                child.layout(0, childTop, measuredWidth, childTop + measuredHeight);

                // Take only what the current view needs, plus the bottom padding.
                top = childTop + measuredHeight + lp.bottomMargin;
                lastBottom = child.getBottom();
            }
        }

        // Uses the bottom of the last child placed. The new minimum height only affects later
        // measure passes.
        setMinimumHeight(lastBottom);
    }

}
