/*
 * Builds a horizontal row of tab buttons, one for each tab index that hasTab accepts, and tracks
 * which one is selected. Each button is inflated from a shared item layout. Its ViewHolder is
 * stored in viewHolders at its tab index and also as the button's tag, so a click maps back to its
 * tab. Clicks and the public setters all go through the private setSelection, which recolors icons
 * and labels, leaves a crash breadcrumb and notifies the listener. The TV tab also carries a
 * notification view, which setNotification toggles and selecting that tab hides.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.common.util.ConfigManager;

/**
 * The bottom navigation.
 */
public class BottomNavigation extends LinearLayout implements View.OnClickListener {
    private OnSelectedListener listener;
    /**
     * Indexed by tab value. Slots stay null for tabs that hasTab rejected during init, so every
     * loop over this array null-checks.
     */
    private ViewHolder[] viewHolders = new ViewHolder[Tab.COUNT];
    /**
     * Starts at NEWS, which init then applies with force so the colors are painted even though the
     * value does not change.
     */
    private int currentTab = Tab.NEWS;
    @ColorInt
    private int normalColor;
    @ColorInt
    private int selectionColor;
    /**
     * SRC_ATOP tints the icon's drawn pixels with the selection color while keeping their alpha.
     */
    private ColorFilter selectionColorFilter;

    public BottomNavigation(Context context) {
        super(context);
        init(context);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        normalColor = ContextCompat.getColor(context, R.color.bottom_navigation_normal);
        selectionColor = ContextCompat.getColor(context, R.color.bottom_navigation_selected);
        selectionColorFilter = new PorterDuffColorFilter(
                selectionColor, PorterDuff.Mode.SRC_ATOP);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // hasTab reads ConfigManager for the HOME tab, so whether HOME gets a button is fixed when
        // the view is constructed.
        for (int i = 0; i < Tab.COUNT; i++) {
            if (!hasTab(i)) {
                continue;
            }
            viewHolders[i] = createViewHolder(i, layoutInflater);
            addView(viewHolders[i].view);
        }
        // force is required because currentTab already equals the requested tab. The listener is
        // still null at this point, so no callback fires.
        setSelection(currentTab, true, false);
    }

    private ViewHolder createViewHolder(int tab, LayoutInflater layoutInflater) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tab = tab;

        viewHolder.view = (ViewGroup) layoutInflater.inflate(R.layout.view_bottom_navigation_item, this, false);
        viewHolder.icon = viewHolder.view.findViewById(R.id.ivIcon);
        viewHolder.name = viewHolder.view.findViewById(R.id.tvName);

        // NEWS has no case of its own and falls through to default, as would any other value. Only
        // TV gets a notification view.
        switch (tab) {
            case Tab.HOME:
                viewHolder.icon.setImageResource(R.drawable.ic_btm_nav_home);
                viewHolder.name.setText(R.string.btm_nav_home);
                break;
            default:
                viewHolder.icon.setImageResource(R.drawable.ic_btm_nav_news);
                viewHolder.name.setText(R.string.btm_nav_news);
                break;
            case Tab.MINE:
                viewHolder.icon.setImageResource(R.drawable.ic_btm_nav_mine);
                viewHolder.name.setText(R.string.btm_nav_mine);
                break;
            case Tab.TV:
                viewHolder.icon.setImageResource(R.drawable.ic_btm_nav_tv);
                viewHolder.name.setText(R.string.btm_nav_tv);
                viewHolder.notification = attachTvNotification(viewHolder.view, layoutInflater);
                break;
        }
        viewHolder.view.setOnClickListener(this);
        viewHolder.view.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * 掛在 icon 右側的 notification
     */
    private View attachTvNotification(ViewGroup parent, LayoutInflater layoutInflater) {
        View notification = layoutInflater.inflate(
                R.layout.view_tv_live_notification,
                parent,
                false);

        int height = getResources().getDimensionPixelSize(R.dimen.tv_live_notification_height);
        // The rules place the badge right of the icon and top-aligned with it. They only take
        // effect if the item root is a RelativeLayout that contains ivIcon.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                height);
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.ivIcon);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.ivIcon);

        // Starts hidden; setNotification shows it.
        notification.setVisibility(GONE);

        parent.addView(notification, lp);
        return notification;
    }

    private void handleClick(View v) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        // Clicks pass logYi13n as true, while setSelection and setSelectionNoCheck pass false, so
        // the listener can tell taps apart. Tapping the already-selected tab is ignored.
        setSelection(viewHolder.tab, false, true);
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    public void setSelection(int tab) {
        setSelection(tab, false, false);
    }

    private void setSelection(int tab, boolean force, boolean logYi13n) {
        // Without force, reselecting the current tab does nothing, and the listener is not called
        // again.
        if (!force && tab == currentTab) {
            return;
        }
        // hasTab returns true for every value except a HOME tab that is turned off in config.
        // Out-of-range values such as -1 therefore pass this check.
        if (!hasTab(tab)) {
            return;
        }

        int prevTab = currentTab;
        currentTab = tab;

        // A negative tab is not visible: it becomes currentTab but no button is highlighted. If
        // the previous tab was visible, every button is reset to normal colors. For example, NEWS
        // to -1 clears the NEWS highlight, and -1 to -2 changes no colors.
        if (isVisibleTab(tab)) {
            for (ViewHolder viewHolder : viewHolders) {
                if (viewHolder == null) {
                    continue;
                }
                if (viewHolder.tab == tab) {
                    ViewHolder.selectHolder(viewHolder, selectionColorFilter, selectionColor);
                } else {
                    ViewHolder.unselectHolder(viewHolder, normalColor);
                }
            }
        } else {
            if (isVisibleTab(prevTab)) {
                for (ViewHolder viewHolder : viewHolders) {
                    if (viewHolder == null) {
                        continue;
                    }
                    ViewHolder.unselectHolder(viewHolder, normalColor);
                }
            }
        }

        YCrashManager.leaveBreadcrumb("BottomNavigation:" + this.currentTab);

        // The listener is called even when the tab has no button, such as -1.
        if (listener != null) {
            listener.onSelected(tab, logYi13n);
        }
    }

    public int getCurrentSelection() {
        return currentTab;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        listener = onSelectedListener;
    }

    /**
     * Returns the button's center in this view's parent coordinates, because (2x + width) / 2
     * equals x + width / 2. With getX() at 0, a button x of 100 and a width of 60, the result is
     * 130. Tabs without a button yield {0, 0}.
     */
    public float[] getTabButtonCenterPosition(int tab) {
        if (!hasHolder(tab)) {
            return new float[] {0, 0};
        }
        float[] xy = new float[2];
        ViewGroup v = viewHolders[tab].view;
        if (v != null) {
            xy[0] = getX() + (v.getX() * 2 + v.getWidth()) / 2;
            xy[1] = getY() + (v.getY() * 2 + v.getHeight()) / 2;
        }
        return xy;
    }

    public void setNotification(int tab, boolean show) {
        if (!hasHolder(tab)) {
            return;
        }

        // Only the TV holder has a notification view. For other tabs this is null and the call
        // does nothing.
        View view = viewHolders[tab].notification;
        if (view != null) {
            view.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Tab indices of the bottom navigation.
     */
    public interface Tab {
        int HOME = 0;
        int NEWS = 1;
        int TV = 2;
        int MINE = 3;
        int COUNT = 4;
    }

    public interface OnSelectedListener {
        void onSelected(int tab, boolean logYi13n);
    }

    /**
     * Any tab at or above HOME (0) counts as visible. Negative values mean no tab is highlighted.
     */
    public static boolean isVisibleTab(int tab) {
        return tab >= Tab.HOME;
    }

    /**
     * True when hasTab allows the tab and init built its holder.
     */
    private boolean hasHolder(int tab) {
        // The range check, not hasTab, is what keeps values like -1 or 4 from indexing the array.
        return hasTab(tab) && tab >= 0 && tab < viewHolders.length && viewHolders[tab] != null;
    }

    /**
     * Only HOME depends on configuration. Every other value, including values outside Tab, returns
     * true.
     */
    public boolean hasTab(int tab) {
        switch (tab) {
            case Tab.NEWS:
                return true;
            case Tab.TV:
                return true;
            case Tab.MINE:
                return true;
            case Tab.HOME:
                return ConfigManager.getInstance(getContext()).isWithHomeTab();
            default:
                return true;
        }
    }

    /**
     * Reapplies the tab's colors and calls the listener even when the tab is already selected,
     * with the logging flag false.
     */
    public void setSelectionNoCheck(int tab) {
        setSelection(tab, true, false);
    }

    public static class ViewHolder {
        public int tab;
        public ImageView icon;
        public TextView name;
        public ViewGroup view;

        public View notification;

        private static void selectHolder(ViewHolder viewHolder, ColorFilter colorFilter, int textColor) {
            viewHolder.setSelected(colorFilter, textColor);
        }

        private static void unselectHolder(ViewHolder viewHolder, int textColor) {
            viewHolder.setUnselected(textColor);
        }

        /**
         * Selecting a tab hides its notification. Unselecting does not restore it, so it stays
         * hidden until setNotification shows it again.
         */
        private void setSelected(ColorFilter colorFilter, @ColorInt int textColor) {
            icon.setColorFilter(colorFilter);
            name.setTextColor(textColor);
            if (notification != null) {
                notification.setVisibility(GONE);
            }
        }

        private void setUnselected(@ColorInt int textColor) {
            icon.clearColorFilter();
            name.setTextColor(textColor);
        }
    }
}
