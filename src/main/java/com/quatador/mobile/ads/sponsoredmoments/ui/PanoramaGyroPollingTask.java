package com.quatador.mobile.ads.sponsoredmoments.ui;

import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;

/**
 * Polls to see whether the gyroListener should be paused or not. This mainly checks if the
 * view has been scrolled since the last poll.
 */

public class PanoramaGyroPollingTask implements Runnable {
  public final SMAdPlacement placement;

  public PanoramaGyroPollingTask(final SMAdPlacement placement) {
    this.placement = placement;
  }

  @Override
  public void run() {
    // videoPlaybackProgress holds the Y position from the previous poll. The gyro stays active
    // only if the view has not moved since then.
    final int currentViewLocation = MiscUtils.getYLocationOnScreen(placement);

    // Only while neither in touch mode nor in hotspot mode.
    if (
      placement.panorama != null &&
      !placement.panorama.isInTouchMode() &&
      placement.panoramaImageView != null &&
      !placement.panoramaImageView.isInHotspotMode()
    ) {
      // If the current view location is the same as the last recorded location, then don't pause the
      // gyro listener, else set to true.
      if (placement.videoPlaybackProgress == currentViewLocation) {
        placement.isPaused = false;
      } else {
        placement.isPaused = true;
      }

      placement.panorama.getGyroListener().setPaused(placement.isPaused);
    }

    placement.videoPlaybackProgress = currentViewLocation;
    // Reschedules itself every 200 ms, so the loop never stops on its own. The position is
    // recorded even when the checks are skipped.
    placement.handler.postDelayed(new PanoramaGyroPollingTask(placement), 200L);
  }
}
