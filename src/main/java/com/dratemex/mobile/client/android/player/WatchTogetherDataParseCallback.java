/*
 * Receives the parsed result for one watch-together event item and records it in the manager,
 * keyed by that item. It then passes the timing values to the manager's event listener as stream
 * sync data.
 */
package com.dratemex.mobile.client.android.player;

import android.util.Log;

import com.dratemex.mobile.client.android.player.data.StreamSyncData;
import com.dratemex.mobile.client.android.player.data.WatchTogetherEventData;
import com.dratemex.mobile.client.android.player.data.WatchTogetherEventItem;

public class WatchTogetherDataParseCallback implements WatchTogetherEventItem.WatchTogetherParseListener {
    public final LiveInStreamBreakManager manager;
    public final String streamId;
    public final WatchTogetherEventItem item;

    public WatchTogetherDataParseCallback(final LiveInStreamBreakManager manager,
                                          final String streamId,
                                          final WatchTogetherEventItem item) {
        this.manager = manager;
        this.streamId = streamId;
        this.item = item;
    }

    @Override
    public void onParse(final WatchTogetherEventData watchTogetherEventData) {
        Log.d("LiveInStreamBreakMgr", "onParse " + streamId + " watchTogetherEventDataMap size " + manager.watchTogetherDataByItem.size());
        manager.watchTogetherDataByItem.put(item, watchTogetherEventData);
        // Each value is cast to long, dropping the fraction; extra is multiplied by 1000 first, so
        // 1.5 becomes 1500.
        manager.eventListener.onStreamSyncDataLoaded(new StreamSyncData((long) watchTogetherEventData.programDataTime,
                (long) watchTogetherEventData.segmentTs,
                (long) (watchTogetherEventData.extra * 1000.0)));
        // Clears the listener after the result arrives, so the item no longer references this
        // callback.
        item.setWatchTogetherParseListener(null);
    }
}
