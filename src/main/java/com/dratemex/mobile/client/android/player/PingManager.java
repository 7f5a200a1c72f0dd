/*
 * Requests server ping information at playback start, after each seek, and whenever play time
 * reaches the time the last ping response asked for. The constructor registers three listeners on
 * the player and clear removes them. Each listener funnels into requestPing, which asks the
 * current media item's delegate for ping info. pingResponseListener then stores the next ping time
 * and appends any returned break items to the current media item. The player must be a
 * VDMSPlayerImpl, because requestPing and the response handler cast to it.
 */
package com.dratemex.mobile.client.android.player;

import android.util.Log;

import com.dratemex.mobile.client.android.mediaitemprovider.api.PingResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.ping.PingInfo;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener;
import com.dratemex.mobile.client.android.player.listeners.QoSEventListener;

import java.util.List;

public class PingManager {

    public VDMSPlayer player;
    public long lastSeekPositionSeconds;
    public long currentPlayTimeSeconds;
    /**
     * Seconds of play time at which the next ping is due. -1 means none has been scheduled, so
     * play-time pings stay off until the first response arrives.
     */
    public long nextPingTime = -1;
    public PlayTimePingListener playTimeListener;
    public PlaybackPingListener playbackListener;
    public QoSPingListener qoSListener;
    public PingResponseListener pingResponseListener = new PingResponseListener() {
        @Override
        public void onPing(PingInfo pingInfo) {
            if (pingInfo != null) {
                // The next time is truncated to whole seconds; a value of 45.9 schedules the next
                // ping at 45.
                nextPingTime = (long) pingInfo.getNextTime();
                if (pingInfo.getBreakItems() != null && !pingInfo.getBreakItems().isEmpty()) {
                    List<BreakItem> breakItems = pingInfo.getBreakItems();
                    ((VDMSPlayerImpl) player).getCurrentMediaItem().addBreaks(breakItems);
                }
            } else {
                Log.v("PingManager", "pingInfo null");
            }
        }
    };

    public PingManager(VDMSPlayer player){
        this.player = player;
        playTimeListener = new PlayTimePingListener();
        this.player.addPlaybackPlayTimeChangedListener(playTimeListener);
        playbackListener = new PlaybackPingListener();
        this.player.addPlaybackEventListener(playbackListener);
        qoSListener = new QoSPingListener();
        this.player.addQoSEventListener(qoSListener);
    }

    public void clear(){
        player.removePlaybackEventListener(playbackListener);
        player.removePlaybackPlayTimeChangedListener(playTimeListener);
        player.removeQoSEventListener(qoSListener);
    }

    public class PlayTimePingListener extends PlaybackPlayTimeChangedListener.Base {

        @Override
        public void onPlayTimeChanged(long playTime, long currentTime) {
            // Play time arrives in milliseconds and is compared in seconds. With nextPingTime 30,
            // a play time of 30500 ms gives 30 and triggers a request from the current position.
            // Until a response moves nextPingTime forward, each later callback past it requests
            // again; currentPlayTimeSeconds is updated only while a ping is scheduled.
            if(nextPingTime != -1 && (currentPlayTimeSeconds = playTime / 1000) >= nextPingTime) {
                requestPing(PingManager.this, player.getCurrentPositionMs() / 1000, 0);
            }
        }
    }

    public class PlaybackPingListener extends PlaybackEventListener.Base {

        @Override
        public void onPlaybackBegun() {
            requestPing(PingManager.this, 0, 0);
        }
    }

    public class QoSPingListener extends QoSEventListener.Base {

        @Override
        public void onSeekComplete(long instantSeekMs) {
            // Sends the position recorded by onSeekStart as the from position, paired with the
            // position after the seek.
            requestPing(PingManager.this, player.getCurrentPositionMs() / 1000, lastSeekPositionSeconds);
        }

        @Override
        public void onSeekStart(long instantBackMs, long instantForwardMs) {
            lastSeekPositionSeconds = player.getCurrentPositionMs() / 1000;
        }
    }

    public static void requestPing(PingManager pingManager, long position, long fromPosition) {
        List<MediaItem> mediaItems = ((VDMSPlayerImpl) pingManager.player).mediaItemList;
        // Nothing is requested when the player has no media items or no current item.
        if (mediaItems != null && !mediaItems.isEmpty()) {
            if (((VDMSPlayerImpl) pingManager.player).getCurrentMediaItem() != null) {
                ((VDMSPlayerImpl) pingManager.player).getCurrentMediaItem()
                        .getMediaItemDelegate()
                        .getPingInformation(
                                position,
                                fromPosition,
                                ((VDMSPlayerImpl) pingManager.player).getCurrentMediaItem(),
                                pingManager.pingResponseListener);
            }
        }
    }
}
