/*
 * Command the factory builds for the lowercase "usecustomclose" MRAID name. Its execute reads the
 * shouldUseCustomClose boolean parameter through the base class helper.
 */
package com.flurry.android.impl.ads.mraid;

import com.flurry.android.impl.ads.views.MraidView;

import java.util.Map;

public class FlurryAdMraidCommandUseCustomClose extends FlurryAdMraidCommand {
    public FlurryAdMraidCommandUseCustomClose(Map<String, String> args, MraidView object) {
        super(args, object);
    }

    @Override
    public void execute() {
        boolean shouldUseCustomClose = getBooleanFromParamsForKey(
                "shouldUseCustomClose");

    }
}
