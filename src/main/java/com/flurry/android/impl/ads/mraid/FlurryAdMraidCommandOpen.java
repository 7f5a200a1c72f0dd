/*
 * Command the factory builds for the "open" MRAID name. Its execute reads the url parameter, and
 * it reports that it depends on a user click for every placement type.
 */
package com.flurry.android.impl.ads.mraid;

import com.flurry.android.impl.ads.views.MraidView;

import java.util.Map;

public class FlurryAdMraidCommandOpen extends FlurryAdMraidCommand {
    public FlurryAdMraidCommandOpen(Map<String, String> args, MraidView object) {
        super(args, object);
    }

    @Override
    public void execute() {
        String url = getStringFromParamsForKey("url");
    }

    @Override
    public boolean isCommandDependentOnUserClick(MraidView.PlacementType placementType) {
        return true;
    }
}
