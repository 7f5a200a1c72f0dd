package com.flurry.android.impl.ads.mraid;

import com.flurry.android.impl.ads.views.MraidView;

import java.util.Map;

/** An MRAID command that an ad's script sent to its {@link MraidView}, with its arguments. */
public abstract class FlurryAdMraidCommand {
    protected final Map<String, String> mParams;
    protected final MraidView mMraidView;

    public FlurryAdMraidCommand(Map<String, String> params, MraidView view) {
        this.mParams = params;
        this.mMraidView = view;
    }

    public abstract void execute();

    /** Whether the command may run only after the user touched the ad. */
    public boolean isCommandDependentOnUserClick(MraidView.PlacementType placementType) {
        return false;
    }

    /** -1 when the argument is missing or not a number. */
    protected int getIntFromParamsForKey(String key) {
        try {
            return Integer.parseInt(mParams.get(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected String getStringFromParamsForKey(String key) {
        return mParams.get(key);
    }

    protected boolean getBooleanFromParamsForKey(String key) {
        return "true".equals(mParams.get(key));
    }
}
