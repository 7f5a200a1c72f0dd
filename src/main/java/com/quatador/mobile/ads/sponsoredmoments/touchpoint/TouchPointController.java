/*
 * Places an ad's hotspots over a touch-point image view. Once the bitmap's real width and height
 * are set, displaytouchPoints scales each hotspot's bitmap coordinates to the view's size. It
 * keeps the type-1 hotspots, has each create its view inside the ad container, and hands the kept
 * list to the image view to draw. onModalClosed, from the hotspot listener interface, takes the
 * view out of hotspot mode and hides every kept hotspot.
 */
package com.quatador.mobile.ads.sponsoredmoments.touchpoint;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.quatador.mobile.ads.sponsoredmoments.R;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.panorama.Hotspot;
import com.quatador.mobile.ads.sponsoredmoments.panorama.Pair;
import com.quatador.mobile.ads.sponsoredmoments.panorama.SMTouchPointImageView;
import com.quatador.mobile.ads.sponsoredmoments.ui.SMAdPlacement;
import com.quatador.mobile.ads.sponsoredmoments.ui.SMAdTouchListener;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TouchPointController implements Hotspot.IHotspotListener {
  public final SMTouchPointImageView imageView;
  public SMAd ad;
  public final SMAdPlacement adPlacement;
  /**
   * Only type-1 hotspots are added here. This same list object is given to the image view, which
   * keeps a reference to it.
   */
  public ArrayList<Hotspot> hotspots = new ArrayList<>();
  public int actualBitmapHeight;
  public int actualBitmapWidth;

  public TouchPointController(@NonNull final SMTouchPointImageView imageView,
                              @NonNull final SMAdPlacement adPlacement, @NonNull final SMAd smAd) {
    this.imageView = imageView;
    this.adPlacement = adPlacement;
    this.ad = smAd;
  }

  public final void hideHotspots() {
    imageView.setHotspotMode(false);
    for (Hotspot hotspot : hotspots) {
      hotspot.hide();
    }
  }

  public void displaytouchPoints() {
    // Before layout the view reports a size of 0, so the display width is used and the height
    // follows the bitmap's aspect ratio. Example: a 1000x500 bitmap in a view not yet laid out, on
    // a display 1080 wide, gives height 1080/1000*500 = 540 and both scales 1.08, so a hotspot at
    // (200, 100) lands at (216, 108).
    int width = (imageView.getWidth() == 0 ? MiscUtils.getDisplayMetrics(adPlacement.getContext()).widthPixels :
        imageView.getWidth());
    float height = (imageView.getHeight() == 0 ? (width / (float) this.actualBitmapWidth) * this.actualBitmapHeight :
        imageView.getHeight());

    // Both bitmap sizes must be set beforehand; with a zero size these float divisions give
    // infinity or NaN.
    float widthScale = (float) width / (float) actualBitmapWidth;
    float heightScale = height / (float) actualBitmapHeight;

    HashMap<Integer, Hotspot> hotspotHashMap = ad.getHotspotMap();
    for (Integer i : hotspotHashMap.keySet()) {
      Hotspot hotspot = hotspotHashMap.get(i);
      Pair pair = hotspot.getCoordinatePair();
      // Position is Relative to view bounds, using scale in case view is not the same size as the bitmap
      hotspot.setScaledCoordinatePair(new Pair<>((Float) pair.getX() * widthScale, (Float) pair.getY() * heightScale));
      if (hotspot.getType() == 1) {
        hotspots.add(hotspot);
        // The controller passes itself as the hotspot listener for the created view.
        hotspot.createView(adPlacement.getContext(),
            (ViewGroup) adPlacement.findViewById(R.id.sponsored_moments_image_only_ad_container),
            adPlacement.getSMAdPlacementConfig()
                .getAdPosition(), this);
      }
    }

    imageView.setHotspotList(hotspots);
    // invalidate() schedules onDraw so the icons are drawn from the new list.
    imageView.invalidate();
  }

  public void setActualBitmapHeight(int actualBitmapHeight) {
    this.actualBitmapHeight = actualBitmapHeight;
  }

  public void setActualBitmapWidth(int actualBitmapWidth) {
    this.actualBitmapWidth = actualBitmapWidth;
  }

  @SuppressLint("ClickableViewAccessibility")
  public View.OnTouchListener getTouchListener() {
    return new SMAdTouchListener(this, 2);
  }

  @Override
  public void onModalClosed() {
    hideHotspots();
  }
}
