package com.dratemex.mobile.client.android.mediaitemprovider.api;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.commondatautils.AdPosition;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Break;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;

/**
 * Receives the ad break of a media item as it is requested, resolved and updated.
 */
public interface AdBreakResponseListener {
    void onAdBreakAvailable(Break adBreak);

    void onAdBreakUpdate(Break adBreak);

    void onAdResolution(BreakItem breakItem, int resultCode, String resultMessage);

    void onAdRequest(@NonNull BreakItem breakItem, @NonNull AdPosition adPosition);

    void onTimeOut(BreakItem breakItem);
}
