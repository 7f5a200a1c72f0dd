/*
 * Routes a click by action code: code 0 expands the SMAdPlacement target in its container and
 * keeps the returned view in expandedAdView, and any other code hands value to a
 * DMDynamicAdAdapter target's handleClick. The target must be of the type its code expects, or the
 * cast throws ClassCastException.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.view.View;

import com.quatador.mobile.ads.sponsoredmoments.R;
import com.quatador.mobile.ads.sponsoredmoments.ui.component.DMDynamicAdAdapter;

public final class SMAdExpandClickListener implements View.OnClickListener {
  public final int action;
  public final Object target;
  public final int value;

  /**
   * The arguments come in the order target, value, action; value is a layout resource id for code
   * 0 and is passed through unchanged otherwise.
   */
  public SMAdExpandClickListener(final Object target, final int value, final int action) {
    this.action = action;
    this.target = target;
    this.value  = value;
  }

  @Override
  public void onClick(final View v) {
    switch (action) {
      case 0:
        // 0 means no layout was given, so the default expandable layout is used
        ((SMAdPlacement)target).expandedAdView = ((SMAdPlacement)target).expandAdInContainer(
                value == 0 ? R.layout.graphical_expandable_ad_default : value);
        break;

      default:
        ((DMDynamicAdAdapter)target).handleClick(value);
        break;
    }
  }
}
