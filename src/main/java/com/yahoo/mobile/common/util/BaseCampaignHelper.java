package com.yahoo.mobile.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seven.news.R;
import com.yahoo.mobile.common.store.SharedStore;

/**
 * This is a campaign helper for base module usage which can be added new campaign feature the most.
 */
public class BaseCampaignHelper {
    public static final String TAG = "BaseCampaignHelper";

    public static final String KEY_CAMPAIGN_RECEIVED = "campaign_received";
    public static final String KEY_CAMPAIGN_PAGER_SHOWN = "campaign_pager_shown";

    /**
     * -1 means not yet loaded from SharedStore, 0 means no campaign, and a positive value is the
     * start time in milliseconds.
     */
    public static long mCampaignTimestamp = -1;
    /**
     * -1 means not yet loaded, 0 means the pager has not shown, and 1 means it has.
     */
    public static int mCampaignFirstShown = -1;

    /**
     * Brings the campaign state in line with the latest flag. true starts a campaign only if none
     * is running, and false ends a running one. Repeating the same flag writes nothing.
     */
    public static void initCampaign(boolean isCampaign) {
        // Loaded lazily, so a campaign started in an earlier process is still seen.
        if (mCampaignTimestamp == -1) {
            mCampaignTimestamp = SharedStore.getInstance().getLong(KEY_CAMPAIGN_RECEIVED, 0);
        }

        // indicate current state if campaign params is received from different origin
        if (isCampaign) {
            // only start the campaign when it never happens before
            if (mCampaignTimestamp == 0) {
                mCampaignTimestamp = System.currentTimeMillis();
                // Both start and stop reset the pager flag to 0, so the pager can show once per
                // campaign.
                SharedStore.getInstance().setLong(KEY_CAMPAIGN_RECEIVED, mCampaignTimestamp);
                // startup campaign pager should show for the first time
                mCampaignFirstShown = 0;
                SharedStore.getInstance().setInt(KEY_CAMPAIGN_PAGER_SHOWN, 0);
            }
        } else {
            // 0 means campaign never began, stop an unborn campaign makes no sense
            if (mCampaignTimestamp > 0) {
                // stop the current campaign
                mCampaignTimestamp = 0;
                SharedStore.getInstance().setLong(KEY_CAMPAIGN_RECEIVED, mCampaignTimestamp);
                // if startup campaign pager should show, whenever campaign ends, we
                // pause showing the pager
                SharedStore.getInstance().setInt(KEY_CAMPAIGN_PAGER_SHOWN, 0);
            }
        }
    }

    /**
     * This method is used to get current campaign state. If campaign has started, it will return true.
     *
     * @return true if campaign already started
     *
     */
    public static boolean isCampaign() {
        // The cache is read only while it is -1. Later writes to SharedStore made outside this
        // class are not seen.
        if (mCampaignTimestamp == -1) {
            mCampaignTimestamp = SharedStore.getInstance().getLong(KEY_CAMPAIGN_RECEIVED, 0);
        }

        return mCampaignTimestamp > 0;
    }

    /**
     * This method is Read status for KEY_CAMPAIGN_PAGER_SHOWN
     * to avoid pagerview shows multiple times
     *
     * @return false if campaign pager shown first time after campaign starts
     *
     */
    public static boolean isCampaignPagerShown() {
        // Starting a campaign in initCampaign resets both the stored value and this cached one.
        if (mCampaignFirstShown == -1) {
            mCampaignFirstShown = SharedStore.getInstance().getInt(KEY_CAMPAIGN_PAGER_SHOWN, 0);
        }
        return mCampaignFirstShown > 0;
    }

    /**
     * This method is Write status for KEY_CAMPAIGN_PAGER_SHOWN
     * so the pager does not show anymore
     */
    public static void setCampaignPagerShown() {
        mCampaignFirstShown = 1;
        SharedStore.getInstance().setInt(KEY_CAMPAIGN_PAGER_SHOWN, mCampaignFirstShown);
    }

    /**
     * This method is used for campaign splash.
     * Replaces the normal splash logo with the "ic_splash_logo_campaign" drawable if it exists.
     *
     * @param context context of this splash
     * @param rootView root view of splash layout
     *
     */
    public static void setCampaignSplash(Context context, View rootView) {
        final Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable of that name is bundled. In that case the
        // normal splash is left as it is.
        final int splashId = resources.getIdentifier("ic_splash_logo_campaign", "drawable", context.getPackageName());
        if (splashId != 0) {
            rootView.findViewById(R.id.ivSplashNormal).setVisibility(View.GONE);

            final ImageView ivSplashCampaign = rootView.findViewById(R.id.ivSplashCampaign);
            ivSplashCampaign.setImageResource(splashId);
            ivSplashCampaign.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method is used for a stub in front of a view, usually in some icon on top corner of view.
     *
     * @param context context of this stub
     * @param anchor anchor view Id for the stub
     * @param resId resource Id for the stub of drawable
     * @param offsetY distance between stub and icon along y
     * @param offsetX distance between stub and icon along x
     *
     */
    public static ImageView createDecorationOnIcon(Context context, int anchor, int resId, int offsetY, int offsetX) {
        // Offsets are in dp and scaled by system density, then truncated. Offset 4 at density 2.0
        // gives 8px, and 3 at 1.5 gives 4px, not 4.5.
        float scale = Resources.getSystem().getDisplayMetrics().density;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aligns the stub's top-left corner with the anchor's, then shifts it by the margins. The
        // anchor must be in the same RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_TOP, anchor);
        params.addRule(RelativeLayout.ALIGN_LEFT, anchor);
        params.topMargin = (int)(offsetY * scale);
        params.leftMargin = (int)(offsetX * scale);

        ImageView stub = new ImageView(context);
        stub.setScaleType(ImageView.ScaleType.CENTER);
        stub.setImageResource(resId);
        stub.setLayoutParams(params);

        return stub;
    }
}
