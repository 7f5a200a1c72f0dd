/*
 * Command object the factory builds for the "resize" MRAID name, passing its arguments and view to
 * the base class.
 */
package com.flurry.android.impl.ads.mraid;

import com.flurry.android.impl.ads.views.MraidView;

import java.util.Map;

public class FlurryAdMraidCommandResize extends FlurryAdMraidCommand {
    public FlurryAdMraidCommandResize(Map<String, String> args, MraidView object) {
        super(args, object);
    }

    @Override
    public void execute() {

    }
}
