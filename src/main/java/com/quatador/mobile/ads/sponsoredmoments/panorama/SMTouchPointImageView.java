/*
 * Image view that draws hotspot icons on top of its own image. setHotspotList stores the hotspots
 * and builds a parallel list of drawables, one per hotspot in the same order. A hotspot without an
 * icon URL gets the bundled default icon; any other gets a new drawable that is passed to
 * MiscUtils.loadDrawableFromUrl. onDraw then paints each drawable at its hotspot's scaled
 * coordinates. The hotspot mode flag is only stored and read here.
 */
package com.quatador.mobile.ads.sponsoredmoments.panorama;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import com.quatador.mobile.ads.sponsoredmoments.R;
import com.quatador.mobile.ads.sponsoredmoments.ui.component.HotpsotIconDrawable;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;

import java.util.ArrayList;

public class SMTouchPointImageView extends AppCompatImageView {
  public static final String TAG = "SMTouchPointImageView";
  /**
   * The list is held by reference, not copied, so onDraw sees the caller's later changes to it.
   * Its size must match hotspotDrawables, and setHotspotList builds the two lists together.
   */
  public ArrayList<Hotspot> mHotspotList = new ArrayList<>();
  public boolean hotspotMode = false;
  public ArrayList<Drawable> hotspotDrawables = new ArrayList<>();

  public Drawable defaultHotspotDrawable;

  public SMTouchPointImageView(Context context) {
    super(context);
    init();
  }

  public SMTouchPointImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SMTouchPointImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Every constructor calls this, so the default icon is loaded before setHotspotList can need it.
   */
  public final void init() {
    defaultHotspotDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.pano_icon_hotspot);
  }

  public boolean isInHotspotMode() {
    return hotspotMode;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Log.d(TAG, " onDraw called");
    // Index i pairs each hotspot with the drawable built for it at the same position. Saving and
    // restoring around each icon stops one hotspot's translation from shifting the next.
    for (int i = 0 ; i < mHotspotList.size(); i++) {
      Hotspot hotspot = mHotspotList.get(i);
      canvas.save();
      int width = MiscUtils.getDIPFromPixels(this.getContext(), hotspot.getIconWidth());
      int height = MiscUtils.getDIPFromPixels(this.getContext(), hotspot.getIconHeight());
      // Moving the canvas to the hotspot lets the bounds start at 0,0. The pair's values must be
      // Float, or reading them throws.
      canvas.translate(hotspot.getScaledCoordinatePair().getX(), hotspot.getScaledCoordinatePair().getY());
      Drawable hotspotDrawable = hotspotDrawables.get(i);
      hotspotDrawable.setBounds(0, 0, width, height);
      hotspotDrawable.draw(canvas);
      canvas.restore();
    }
  }

  public void setHotspotList(ArrayList<Hotspot> hotspotList) {
    this.mHotspotList = hotspotList;
    // Clearing first rebuilds the drawable list from scratch so its indices line up with the new
    // hotspot list.
    hotspotDrawables.clear();
    for (Hotspot hotspot : hotspotList) {
      int width = MiscUtils.getDIPFromPixels(this.getContext(), hotspot.getIconWidth());
      int height = MiscUtils.getDIPFromPixels(this.getContext(), hotspot.getIconHeight());
      String url = hotspot.getHotSpotIcon();
      if (TextUtils.isEmpty(url)) {
        // Every hotspot without an icon shares this one default Drawable instance, which is why
        // onDraw sets its bounds again before each draw.
        hotspotDrawables.add(defaultHotspotDrawable);
        continue;
      }
      // The new drawable is added right away, so this hotspot keeps its index slot. The view, the
      // drawable, the URL and the computed size are handed to MiscUtils.loadDrawableFromUrl.
      HotpsotIconDrawable icon = new HotpsotIconDrawable();
      MiscUtils.loadDrawableFromUrl(this, icon, url, width, height);
      hotspotDrawables.add(icon);
    }
  }

  public void setHotspotMode(boolean mode) {
    hotspotMode = mode;
  }
}
