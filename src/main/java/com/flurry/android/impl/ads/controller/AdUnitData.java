/*
 * Pairs a protocol ad unit with one frame of event callbacks. A frame maps an event name to a
 * callback, a callback holds an ordered list of commands, and each command wraps one action: an
 * action type plus its parameters. The outer class only forwards the ad unit's id and native
 * assets.
 */
package com.flurry.android.impl.ads.controller;

import com.flurry.android.impl.ads.enums.AdActionType;
import com.flurry.android.impl.ads.protocol.v14.AdUnit;
import com.flurry.android.impl.ads.protocol.v14.NativeAsset;

import java.util.List;
import java.util.Map;

/**
 * The served ad with its current frame: the callbacks that the ad runs on its events ("clicked",
 * ...), each a list of commands.
 */
public class AdUnitData {
    /**
     * Holds the given params map by reference; the caller's later changes to it show through.
     */
    public static class AdAction {
        public final AdActionType actionType;
        public final Map<String, Object> params;

        public AdAction(AdActionType actionType, Map<String, Object> params) {
            this.actionType = actionType;
            this.params = params;
        }
    }

    public static class Command {
        public final AdAction adAction;

        public Command(AdAction adAction) {
            this.adAction = adAction;
        }
    }

    public static class Callback {
        public final List<Command> commands;

        public Callback(List<Command> commands) {
            this.commands = commands;
        }
    }

    public static class AdFrame {
        public final Map<String, Callback> callbacks;

        public AdFrame(Map<String, Callback> callbacks) {
            this.callbacks = callbacks;
        }
    }

    private final AdUnit adUnit;
    private final AdFrame currentAdFrame;

    public AdUnitData(AdUnit adUnit, AdFrame currentAdFrame) {
        this.adUnit = adUnit;
        this.currentAdFrame = currentAdFrame;
    }

    /**
     * Reads through adUnit, so a null ad unit makes this throw.
     */
    public String getId() {
        return adUnit.id;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public AdFrame getCurrentAdFrame() {
        return currentAdFrame;
    }

    public List<NativeAsset> getNativeAdAssets() {
        // Follows adUnit.nativeAdInfo, so the unit must carry native ad info for this to return.
        return adUnit.nativeAdInfo.assets;
    }
}
