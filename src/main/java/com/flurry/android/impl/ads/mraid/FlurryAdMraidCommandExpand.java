/*
 * Command the factory builds for the "expand" MRAID name. Its execute reads the "w", "h", url,
 * shouldUseCustomClose and lockOrientation parameters through the base class helpers.
 */
package com.flurry.android.impl.ads.mraid;

import com.flurry.android.impl.ads.views.MraidView;

import java.util.Map;

public class FlurryAdMraidCommandExpand extends FlurryAdMraidCommand {
    public FlurryAdMraidCommandExpand(Map<String, String> args, MraidView object) {
        super(args, object);
    }

    @Override
    public void execute() {
        int width = getIntFromParamsForKey("w");
        int height = getIntFromParamsForKey("h");
        String url = getStringFromParamsForKey("url");
        boolean shouldUseCustomClose = getBooleanFromParamsForKey(
                "shouldUseCustomClose");
        boolean lockOrientation = getBooleanFromParamsForKey("lockOrientation");
    }

    @Override
    public boolean isCommandDependentOnUserClick(MraidView.PlacementType mPlacementType) {
        // Inline placements require a user click for this command and interstitial ones do not.
        // Any other placement type falls back to the base class rule.
        switch (mPlacementType) {
            case INLINE:
                return true;
            case INTERSTITIAL:
                return false;
            default:
                return super.isCommandDependentOnUserClick(mPlacementType);
        }
    }
}
