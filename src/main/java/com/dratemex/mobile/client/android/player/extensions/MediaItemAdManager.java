package com.dratemex.mobile.client.android.player.extensions;

import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Break;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

import java.util.List;

/**
 * Listens to the media timeline changes and updates ad metadata for a {@link
 * MediaItemMediaSource}.
 */
public class MediaItemAdManager extends AbstractEventListener {

  public final ExoPlayer player;
  public final MediaItem mediaItem;
  public final MediaItemMediaSource mediaSource;
  /**
   * Both stay INDEX_UNSET while no ad is tracked. adGroupIndex counts across all periods of the
   * current window, not per period.
   */
  public int adGroupIndex = C.INDEX_UNSET;
  public int adIndex = C.INDEX_UNSET;

  public MediaItemAdManager(
      MediaItem item,
      MediaItemMediaSource mediaSource,
      ExoPlayer exoPlayer) {
    this.mediaItem = item;
    this.mediaSource = mediaSource;
    this.player = exoPlayer;
  }

  /**
   * Reads the key held by the break itself. setState instead writes the key to every item of the
   * break.
   */
  public static String getState(MediaItem item, int breakIndex) {
    return ((Break) item.getBreaks().get(breakIndex)).getAdGroupKey();
  }

  public static void setState(MediaItem item, int breakIndex, String adGroupKey) {
    for (BreakItem breakItem : ((Break) item.getBreaks().get(breakIndex)).getBreakItems()) {
      breakItem.setGroupKey(adGroupKey);
    }
  }

  /**
   * Writes AD_DEACTIVATED to the current item's group key and notifies the timeline.
   */
  public final void deactivateCurrentAd(boolean shouldDeactivate) {
    if (shouldDeactivate) {
      updateState(adGroupIndex, adIndex, "AD_DEACTIVATED");
    }
  }

  /**
   * Returns early when the stored indexes no longer fit the media item. Only an item without a
   * group key becomes AD_WATCHED. An item that is already deactivated only triggers a timeline
   * notification, and any other key is left alone.
   */
  public final void markCurrentAdWatched() {
    if (mediaItem == null || mediaItem.getBreaks() == null
        || adGroupIndex >= mediaItem.getBreaks().size()) {
      return;
    }

    List<BreakItem> breakItems = (List<BreakItem>) ((Break) mediaItem.getBreaks().get(adGroupIndex)).getBreakItems();
    if (breakItems == null || breakItems.isEmpty() || adIndex >= breakItems.size()) {
      return;
    }

    BreakItem breakItem = breakItems.get(adIndex);
    if (!breakItem.hasGroupKey()) {
      updateState(adGroupIndex, adIndex, "AD_WATCHED");
    } else if (breakItem.isDeactivated()) {
      mediaSource.maybeNotifyTimeline();
    }
  }

  public final void updateAdState(boolean deactivateCurrentAd) {
    Timeline exoCurrentTimeline = player.getCurrentTimeline();
    if (!(exoCurrentTimeline instanceof MediaItemPlaylistMediaSource.MediaPlaylistTimeline)) {
      return;
    }

    MediaItemPlaylistMediaSource.MediaPlaylistTimeline currentTimeline =
        ((MediaItemPlaylistMediaSource.MediaPlaylistTimeline) exoCurrentTimeline);
    if (!currentTimeline.isPlayingMediaItem(player.getCurrentWindowIndex(), mediaItem)) {
      return;
    }
    // Adds up the ad groups of the periods before the current one. Example: periods with 2 and 3
    // groups, playing group 1 of the third period, gives adGroupIndex 2 + 3 + 1 = 6. If no period
    // matches, the sum covers the whole window.
    int localAdGroupIndex = 0;
    List<Timeline.Period> windowPeriods = currentTimeline.getWindowPeriods(player.getCurrentWindowIndex());
    Timeline.Period currentPeriod = exoCurrentTimeline.getPeriod(player.getCurrentPeriodIndex(),
        new Timeline.Period(), true);
    for (Timeline.Period windowPeriod : windowPeriods) {
      boolean samePeriod = false;
      if (currentPeriod.uid.equals(windowPeriod.uid)) {
        samePeriod = true;
      } else if (currentPeriod.uid instanceof Pair) {
        // checking timeline period deduplication, stamp is added to media period uid.
        Pair uidPair = (Pair) currentPeriod.uid;
        if (uidPair.first.equals(windowPeriod.uid)
            || uidPair.second.equals(windowPeriod.uid)) {
          samePeriod = true;
        } else {
          while (uidPair.second instanceof Pair) { // looking into parents matches.
            uidPair = (Pair) uidPair.second;
            if (uidPair.first.equals(windowPeriod.uid)
                || uidPair.second.equals(windowPeriod.uid)) {
              samePeriod = true;
              break;
            }
          }
        }
      }
      if (samePeriod) {
        break;
      }
      localAdGroupIndex += windowPeriod.getAdGroupCount();
    }

    if (player.isPlayingAd()) {
      adGroupIndex = localAdGroupIndex + player.getCurrentAdGroupIndex();
      // First ad seen since the last reset; its index is recorded.
      if (adIndex == C.INDEX_UNSET) {
        adIndex = player.getCurrentAdIndexInAdGroup();
        deactivateCurrentAd(deactivateCurrentAd);
      } else if (player.getCurrentAdIndexInAdGroup() != adIndex) {
        // Must run before adIndex moves on, because markCurrentAdWatched reads adIndex to find the
        // ad that just finished.
        markCurrentAdWatched();
        adIndex = player.getCurrentAdIndexInAdGroup();
        deactivateCurrentAd(deactivateCurrentAd);
      } else if (player.getCurrentAdIndexInAdGroup() == adIndex) {
        deactivateCurrentAd(deactivateCurrentAd);
      }
    } else if (adGroupIndex != C.INDEX_UNSET) {
      // previous ad which was playing
      markCurrentAdWatched();
      // Reset so that the next ad is treated as the first one again.
      adIndex = C.INDEX_UNSET;
      adGroupIndex = C.INDEX_UNSET;
    } else if (currentTimeline.isPlayingNextMediaItem(player.getCurrentWindowIndex(), mediaItem)) {
      // Only the error path passes true here. Every ad of this item is then deactivated once
      // playback has already reached the next media item.
      if (deactivateCurrentAd) {
        List<Break> breaks = mediaItem.getBreaks();
        for (int breakIx = 0; breakIx < breaks.size(); breakIx++) {
          List<BreakItem> items = (List<BreakItem>) breaks.get(breakIx).getBreakItems();
          for (int itemIx = 0; itemIx < items.size(); itemIx++) {
            updateState(breakIx, itemIx, "AD_DEACTIVATED");
          }
        }
      }
    }
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    Log.d("MediaItemAdManager", " onPlayerError " + error.getMessage());
    // Errors deactivate the current ad; the other callbacks only track progress.
    updateAdState(true);
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    updateAdState(false);
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
    updateAdState(false);
  }

  /**
   * Break-level write through setState, followed by a timeline notification.
   */
  public void updateState(int adGroupIndex, String adGroupKey) {
    MediaItemAdManager.setState(mediaItem, adGroupIndex, adGroupKey);
    mediaSource.maybeNotifyTimeline();
  }

  public static String getState(MediaItem item, int adGroupIndex, int adIndex) {
    List<BreakItem> breakItems = (List<BreakItem>) ((Break) item.getBreaks().get(adGroupIndex)).getBreakItems();
    // Returns null when adIndex is past the end of the break's items.
    if (breakItems == null || breakItems.isEmpty() || adIndex >= breakItems.size()) {
      return null;
    }
    return breakItems.get(adIndex).getGroupKey();
  }

  public void updateState(int adGroupIndex, int adIndex, String adGroupKey) {
    ((Break) mediaItem.getBreaks().get(adGroupIndex)).getBreakItems().get(adIndex).setGroupKey(adGroupKey);
    mediaSource.maybeNotifyTimeline();
  }
}
