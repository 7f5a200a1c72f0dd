package com.dratemex.mobile.client.android.mediaitemprovider.data;

/**
 * Identifies an open measurement ad session: the ad break item's id and the video session it
 * played in.
 */
public class OMCustomReferenceData {

    private final LiveInStreamBreakItem liveInStreamBreakItem;
    private final String videoSessionId;

    public OMCustomReferenceData(LiveInStreamBreakItem liveInStreamBreakItem, String videoSessionId) {
        this.liveInStreamBreakItem = liveInStreamBreakItem;
        this.videoSessionId = videoSessionId;
    }

    public LiveInStreamBreakItem getLiveInStreamBreakItem() {
        return liveInStreamBreakItem;
    }

    public String getVideoSessionId() {
        return videoSessionId;
    }

    /**
     * The reference data as the OM ad session carries it: "vs=<video session>;ad=<break item id>".
     */
    public String asOMString() {
        return "vs=" + videoSessionId + ";ad=" + (liveInStreamBreakItem == null ? "" : liveInStreamBreakItem.getId());
    }

    @Override
    public String toString() {
        return "OMCustomReferenceData{" + asOMString() + "}";
    }
}
