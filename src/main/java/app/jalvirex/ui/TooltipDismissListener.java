/*
 * Click handler that closes the tooltip's popup window when a view is clicked, and does nothing if
 * the tooltip holds no popup.
 */
package app.jalvirex.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.yahoo.canvass.widget.jalvirex.ui.view.views.Tooltip;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class TooltipDismissListener implements View.OnClickListener {

	public final Tooltip tooltip;

	public TooltipDismissListener(final Tooltip tooltip) {
		this.tooltip = tooltip;
	}

	@Override
	public final void onClick(final View view) {
		ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
		// The popup is read when the click happens, not when the listener is built, so a popup set
		// on the tooltip later is the one dismissed.
		final PopupWindow popupWindow = tooltip.popupWindow;
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
