// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia,
// which no registry serves.
// An ad session: it keeps its state (started, finished), its ad view, its friendly obstructions and
// the events reported through it, in order.
package com.iab.omid.library.verizonmedia.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final List<View> friendlyObstructions = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private View adView;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("configuration and context are required");
        }
        return new AdSession(configuration, context);
    }

    public void start() {
        started = true;
        events.add("start");
    }

    public void finish() {
        finished = true;
        adView = null;
        friendlyObstructions.clear();
        events.add("finish");
    }

    public void registerAdView(View adView) {
        this.adView = adView;
    }

    public void addFriendlyObstruction(View view) {
        if (view != null && !friendlyObstructions.contains(view)) {
            friendlyObstructions.add(view);
        }
    }

    public void removeFriendlyObstruction(View view) {
        friendlyObstructions.remove(view);
    }

    public void removeAllFriendlyObstructions() {
        friendlyObstructions.clear();
    }

    /**
     * Events are only kept in this list, where the OMID SDK passes them on to the session's
     * measurement scripts.
     */
    public void recordEvent(String event) {
        if (!started || finished) {
            throw new IllegalStateException("AdSession is not active: " + event);
        }
        events.add(event);
    }

    public View getAdView() {
        return adView;
    }

    public List<View> getFriendlyObstructions() {
        return friendlyObstructions;
    }

    public List<String> getEvents() {
        return events;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    public AdSessionConfiguration getConfiguration() {
        return configuration;
    }

    public AdSessionContext getContext() {
        return context;
    }
}
