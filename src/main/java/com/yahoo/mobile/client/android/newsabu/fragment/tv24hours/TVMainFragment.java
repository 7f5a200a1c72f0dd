/*
 * Hosts the TV section as a ViewPager with a tab strip. Its pages are a fixed list of default tabs
 * from resources, followed by channel categories that Tv24HoursManager supplies, either cached or
 * loaded asynchronously. The inner adapter caches each page fragment by position. That cache
 * drives page titles, screen names for logging, position lookups, and spreading hidden-state
 * changes to every live page. Page selection moves the IPageDelegator "current" flag from the old
 * page to the new one and logs a swipe or a click, depending on the scroll state. Notification and
 * reminder arguments pass through processArgs, both at first creation and from
 * processNotification. processArgs may launch channel content and logs push clicks.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.tv24hours;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.INotificationProcessor;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.Tv24HoursManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Main TV fragment.
 */
public class TVMainFragment extends CommonFragment implements ViewPager.OnPageChangeListener,
        INotificationProcessor, DrawerLayout.DrawerListener {
    public static final String TAG = "TVMainFragment";
    /**
     * Bundle key for the intent action; processNotification writes it and processArgs reads it.
     */
    public static final String KEY_ACTION = "action";
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ViewPager viewPager;
    private BlankFragmentPagerAdapter pagerAdapter;
    /**
     * Position of the selected page. onPageSelected compares against it, and getItem uses it to
     * tell a new video page whether it is selected.
     */
    private int current = 0;
    /**
     * True from the start of a drag until the pager is idle again; picks the event name in
     * onPageSelected.
     */
    private boolean isSwipe;

    /**
     * Default tab names, set in onCreate and shared with the adapter as its fixed leading pages.
     */
    @Nullable
    private String[] categories;

    /**
     * Callback function for visibility change when showing/hiding each tab.
     */
    public interface IPageDelegator {

        /**
         * Called with true when this page becomes the selected one, false when another page
         * replaces it.
         */
        public void setCurrent(boolean current);

    }

    /**
     * Callback function for sync mute signal from/to different fragment. Like video/live.
     */
    public interface IMuteDelegator {
        /**
         * Receives the mute state for pages that share it.
         */
        public void notifyMute(boolean mute);
    }

    /**
     * Pages run in order: default names first, then navigation categories. Live fragments are
     * cached by position so the outer fragment can reach them.
     */
    public class BlankFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private final String[] defaultPages;
        private final FragmentManager mFragmentManager;
        private FragmentTransaction mCurTransaction = null;
        /**
         * Key is the page position. Entries are added by getItem and instantiateItem and removed
         * by destroyItem.
         */
        private SparseArray<CommonFragment> fragments;
        private List<ChannelCategory> navChannelCategories;

        public BlankFragmentPagerAdapter(final FragmentManager fm, @NonNull final String[] defaultPages,
                final List<ChannelCategory> channelCategories) {
            super(fm);
            this.defaultPages = defaultPages;
            this.mFragmentManager = fm;
            fragments = new SparseArray<>();

            // A private copy, so resetNavigation never edits the caller's list; a null input
            // counts as no categories.
            navChannelCategories = new ArrayList<>();
            if (channelCategories != null) {
                navChannelCategories.addAll(channelCategories);
            }
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Removed before super, so a later getItem for this position builds a fresh fragment
            // instead of returning the destroyed one.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // super may return a fragment restored from saved state rather than calling getItem;
            // recording it here keeps the cache in step. Every page is assumed to be a
            // CommonFragment.
            final Object item = super.instantiateItem(container, position);
            fragments.put(position, (CommonFragment) item);
            return item;
        }

        @Override
        public int getCount() {
            // For example, 4 default names plus 3 categories give 7 pages.
            return defaultPages.length + navChannelCategories.size();
        }

        @Override
        public Fragment getItem(final int position) {
            // Returns the cached instance, so getFragment in the outer class gets the live page
            // instead of a duplicate.
            CommonFragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }

            final int defaultTab = defaultPages.length;

            // Default pages are matched by their localized titles; a name matching none of the
            // three strings gets a ChannelOverviewFragment.
            if (position < defaultTab) {
                final String name = defaultPages[position];

                if (getString(R.string.tv_category_now_playing).equals(name)) {
                    final VideoScheduleFragment videoScheduleFragment =
                            VideoScheduleFragment.newInstance();
                    // The video page learns at creation whether it is the selected page, since its
                    // onPageSelected call may already have passed.
                    videoScheduleFragment.setCurrent(TVMainFragment.this.current == position);
                    fragment = videoScheduleFragment;
                } else if (getString(R.string.tv_category_live_preview).equals(name)) {
                    fragment = new LiveScheduleFragment.ArgsBuilder().launchInternal().build();
                } else if (getString(R.string.tv_category_following).equals(name)) {
                    fragment = ChannelListFragment.newFollowingInstance(name);
                } else {
                    fragment = ChannelOverviewFragment.newInstance();
                }
                fragments.put(position, fragment);
            } else {
                // Category pages map past the defaults: with 4 default pages, position 5 uses
                // category index 1.
                fragment =
                        ChannelListFragment.newInstance(navChannelCategories
                                .get(position - defaultTab));
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(final Object object) {
            // SparseArray compares values by identity. A cached fragment keeps its stored
            // position, and any other fragment reports POSITION_NONE, so notifyDataSetChanged
            // drops it from the pager.
            final int index = fragments.indexOfValue((CommonFragment) object);

            if (index >= 0) {
                final int key = fragments.keyAt(index);
                if (key >= 0) {
                    return key;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Positions outside the page count get an empty title.
            if (position < defaultPages.length + navChannelCategories.size()) {
                if (position < defaultPages.length) {
                    return defaultPages[position];
                } else {
                    return navChannelCategories.get(position - defaultPages.length).getTitle();
                }
            }
            return "";
        }

        public String getScreenName(int position) {
            // Empty for a page that has no fragment yet, so the logged destination is then blank.
            CommonFragment cf = fragments.get(position);
            if (cf != null) {
                return cf.getScreenName();
            }
            return "";
        }

        public void resetNavigation(final List<ChannelCategory> channels) {
            navChannelCategories.clear();
            navChannelCategories.addAll(channels);
            // Only the pager is told. The caller also refreshes the tab strip so the titles
            // follow.
            notifyDataSetChanged();
        }

        /**
         * With useTransaction true, the pages are really hidden or shown through one transaction.
         * With false, each page only gets onHiddenChanged, and its state in the fragment manager
         * is left as is.
         */
        private void notifyHiddenChanged(final boolean hidden, final boolean useTransaction) {
            if (useTransaction) {
                // Without an activity no transaction is built, and nothing changes.
                if (getActivity() == null) {
                    return;
                }
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment f = fragments.valueAt(i);
                    if (hidden) {
                        ft.hide(f);
                    } else {
                        ft.show(f);
                    }
                }
                try {
                    // A commit after the state is saved throws IllegalStateException. It is caught
                    // and printed, and the pages then keep their previous visibility.
                    ft.commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                for (int i = 0; i < fragments.size(); i++) {
                    fragments.valueAt(i).onHiddenChanged(hidden);
                }
            }
        }
    }

    private Fragment getFragment(final int position) {
        // getItem returns the cached page or creates and caches a new one, so this result is never
        // null.
        final Fragment fragment = pagerAdapter.getItem(position);
        if (fragment != null) {
            return fragment;
        }
        return null;
    }

    private void logScreenView(final String dest) {
        final Yi13nUtils.EventParams screenParams = new Yi13nUtils.EventParams();
        // The screen name is the only parameter of the ScreenView event.
        screenParams.addToStore("screen_name", dest);

        logEvent(964319671L, "ScreenView", true, screenParams);
    }

    private void logYI13NClickPush(final String msgId, final String type, final String dest) {
        final Yi13nUtils.EventParams clickParams = new Yi13nUtils.EventParams();
        // Push clicks record the title, the notification type and its argument as the destination.
        clickParams.addToStore("title", msgId);
        clickParams.addToStore("t_type", type);
        clickParams.addToStore("t_dest", dest);
        logEvent(964319671L, "Click_Push", true, clickParams);
    }

    /**
     * Checks whether the arguments carry a notification or reminder for the TV tab.
     *
     * @param args
     *      the arguments passed to the fragment
     * @return
     *      true for the valid notification;
     */
    private boolean processArgs(final Bundle args, final boolean extractOnly) {
        // extractOnly only stops the channel-content launch. The return value and the push-click
        // logging are the same either way.
        boolean result = false;
        String tab = null;
        if (args != null) {
            String action = args.getString(KEY_ACTION);
            // Only notification and reminder actions are handled; any other action, or no
            // arguments, returns false.
            if ("com.yahoo.mobile.common.util.ACTION_NOTIFICATION".equals(action)
                    || "com.yahoo.mobile.common.util.ACTION_REMINDER".equals(action)) {
                String type = args.getString("key_type");
                String argument = args.getString("key_argument");
                String title = args.getString("key_title");
                tab = args.getString("key_tab");

                // A missing key_type ends processing at once, with nothing logged.
                if (type == null) {
                    return false;
                } else if (type.equals("tvchannelcontent")) {
                    if (getActivity() instanceof MainActivityController && !extractOnly) {
                        MainActivityController controller = (MainActivityController) getActivity();
                        ChannelContentFragment.launch(getActivity().getSupportFragmentManager(), controller, argument);
                    }
                    result = true;
                } else {
                    // Other types count only when they target the TV tab through key_tab "tab_tv".
                    if ("tab_tv".equals(tab)) {
                        result = true;
                    }
                }
                // Reminders are never logged; only handled notifications produce Click_Push.
                if (result && "com.yahoo.mobile.common.util.ACTION_NOTIFICATION".equals(action)) {
                    logYI13NClickPush(title, type, argument);
                }
            }
        }
        return result;
    }

    @CallSuper
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categories = getResources().getStringArray(R.array.tv_default_navigation);

        final Tv24HoursManager manager = Tv24HoursManager.getInstnace(getContext());
        // May be null when navigation is not cached. The adapter then starts with the default
        // pages only and gets the categories once loadNavigation answers.
        final List<ChannelCategory> navigation = manager.getNavigation();
        pagerAdapter = new BlankFragmentPagerAdapter(getChildFragmentManager(), categories, navigation);
        if (navigation == null) {
            manager.loadNavigation(new Tv24HoursManager.INavigationRequestCallback() {
                @Override
                public void onGet(final List<ChannelCategory> channels) {
                    // isAdded skips a late answer after detach. Before onCreateView the strip is
                    // still null, and setViewPager picks up the updated adapter later.
                    if (isAdded()) {
                        pagerAdapter.resetNavigation(channels);
                        if (pagerSlidingTabStrip != null) {
                            pagerSlidingTabStrip.notifyDataSetChanged();
                        }
                    }
                }

                // On error the pager keeps only the default pages.
                @Override
                public void getError() {
                    // empty
                }
            });
        }
        // The result is ignored here. A "tvchannelcontent" notification launches its content while
        // the fragment is first created.
        if (savedInstanceState == null) {
            // Only on first creation, so a recreated fragment does not relaunch content from the
            // same arguments.
            processArgs(getArguments(), false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_tv_main, container, false);
        final View pagerContainer = root.findViewById(R.id.pager_container);
        FujiUiUtils.setHeaderColor(getResources().getColor(R.color.bg_actionbar_tv_start),
                getResources().getColor(R.color.bg_actionbar_tv_end), pagerContainer);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.pager_tab_strip);
        viewPager = (ViewPager) root.findViewById(R.id.pager);
        // The adapter is created in onCreate, so a recreated view reuses it together with its
        // cached pages.
        viewPager.setAdapter(pagerAdapter);

        pagerSlidingTabStrip.setViewPager(viewPager);

        // Page changes reach this fragment through the tab strip's listener.
        pagerSlidingTabStrip.setOnPageChangeListener(this);

        View menuHome = root.findViewById(R.id.menu_item_home);
        View menuSearch = root.findViewById(R.id.menu_item_search);
        // The home and search buttons exist only under a MainActivityController; the cast in the
        // click handler depends on this check.
        if (getActivity() instanceof MainActivityController) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    MainActivityController controller = (MainActivityController) getActivity();
                    switch (v.getId()) {
                        case R.id.menu_item_home:
                            controller.toggleSidebar();
                            break;
                        case R.id.menu_item_search:
                            controller.launchSearchFragment(1, 1);
                            break;
                    }
                }
            };
            menuHome.setVisibility(View.VISIBLE);
            menuHome.setOnClickListener(clickListener);
            menuSearch.setVisibility(View.VISIBLE);
            menuSearch.setOnClickListener(clickListener);
        } else {
            menuHome.setVisibility(View.GONE);
            menuSearch.setVisibility(View.GONE);
        }
        // Reset so a drag cut off by view recreation does not mark the next selection as a swipe.
        isSwipe = false;

        return root;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // do nothing
    }

    @CallSuper
    @Override
    public void onPageScrollStateChanged(int state) {
        // SETTLING leaves the flag alone. After a drag, onPageSelected runs before IDLE and logs
        // tv_tab_swipe; a tab tap never enters DRAGGING and logs tv_tab_click.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isSwipe = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            isSwipe = false;
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Both lookups go through the adapter cache and may create a page that has not been built
        // yet.
        final Fragment oldFragment = getFragment(current);
        final Fragment newFragment = getFragment(position);

        // When both positions resolve to the same instance, the flags are left as they are.
        if (oldFragment != newFragment) {
            if (oldFragment != null && oldFragment instanceof IPageDelegator) {
                ((IPageDelegator) oldFragment).setCurrent(false);
            }

            if (newFragment != null && newFragment instanceof IPageDelegator) {
                ((IPageDelegator) newFragment).setCurrent(true);
            }
        }
        // Logs only a real change: moving from 0 to 2 logs page 2's screen name, and reselecting
        // the same position logs nothing.
        if (current != position) {
            final Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
            params.addToStore("dest", pagerAdapter.getScreenName(position));
            if (isSwipe) {
                logEvent(964319671L, "tv_tab_swipe", true, params);
            } else {
                logEvent(964319671L, "tv_tab_click", true, params);
            }
        }
        current = position;
    }

    @CallSuper
    @Override
    public void onDrawerSlide(final View drawerView, final float slideOffset) {
        // do nothing
    }

    @CallSuper
    @Override
    public void onDrawerOpened(final View drawerView) {
        // While the drawer is open, the pages get onHiddenChanged(true) but stay shown in the
        // child fragment manager.
        pagerAdapter.notifyHiddenChanged(true, false);
    }

    @CallSuper
    @Override
    public void onDrawerClosed(final View drawerView) {
        // Closing the drawer sends onHiddenChanged(false) to every cached page.
        pagerAdapter.notifyHiddenChanged(false, false);
    }

    @CallSuper
    @Override
    public void onDrawerStateChanged(final int newState) {
        // do nothing
    }

    @CallSuper
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this fragment itself is hidden or shown, its pages follow through a real
        // transaction.
        pagerAdapter.notifyHiddenChanged(hidden, true);
    }

    /**
     * Process the notification
     *
     * @param intent
     *      the intent for the notification
     * @return
     *      true if the notifiation is processed, else false
     */
    @Override
    public boolean processNotification(final Intent intent, boolean extractOnly) {
        // The action is copied into the extras under KEY_ACTION, so processArgs reads intents and
        // fragment arguments the same way.
        final Bundle args = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        args.putString(KEY_ACTION, intent.getAction());
        final boolean created = processArgs(args, extractOnly);
        if (created) {
            // The subscription manager hears about the open only when the notification was
            // handled.
            MessageSubscribeManager.getInstance().onNotificationOpened(intent);
        }
        return created;
    }
}
