/*
 * Hosts a tabbed pager of collection lists (bookmarks, follows, topics, providers) under a header
 * that slides out of view as the current page scrolls, and switches into a selection mode for
 * deleting items. Child list fragments report scroll offsets through notifyScroll, which feeds
 * setActionBarTranslation, while showActionBar animates the header back when the page changes. The
 * adapter records each child fragment it creates in a SparseArray so activity results, select-all
 * and delete can be forwarded to the fragment on the current page. The static INDEX_ fields are
 * filled by recordIndices when the pages are built, and every page-dependent lookup compares
 * positions against them.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.collection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.config.ActivityResultConstants;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.CollectionFragmentController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.view.MemberEntryView;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.LockableViewPager;
import com.yahoo.mobile.common.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment implements CollectionFragmentController, ViewPager.OnPageChangeListener,
                                                            View.OnClickListener,
                                                            CollectionListFragment.ActionModeController {

    public static final String TAG = "CollectionFragment";
    /**
     * Key for this fragment's initial page in its arguments and saved state, and also for the
     * position that PagerAdapter.getItem puts into each child page's arguments.
     */
    private static final String ARGS_KEY_PAGE_INDEX = "collection_page_index";

    /**
     * Page positions per list type, -1 until recordIndices runs; being static, they are shared by
     * all instances. With the order in initPages they become bookmark 0, subscription 1, topic 2,
     * provider 3.
     */
    public static int INDEX_SUBSCRIPTION = -1;
    public static int INDEX_BOOKMARK = -1;
    public static int INDEX_PROVIDER = -1;
    public static int INDEX_TAG = -1;

    private LockableViewPager pager;
    private PagerAdapter pagerAdapter;

    private int pageIndex;  // current page index
    /**
     * Last scrollY reported by the current page; notifyScroll subtracts it to get the scroll
     * delta.
     */
    private int previousY;

    // Top
    private View topContainer;
    private View actionBarShadow;
    /**
     * Cached lazily by getActionBarHeight; 0 means the dimension has not been read yet.
     */
    private int actionBarHeight;
    /**
     * Set once the header is fully pushed off screen; cleared when it is fully shown again or when
     * a show animation starts.
     */
    private boolean isActionBarHiding;
    private boolean isHideShowAnimFinished; // false while the show animation is running
    /**
     * Previous scroll delta, whose sign gates header movement; starting at 1 lets a first downward
     * scroll move the header at once, while a first upward one is only recorded.
     */
    private int previousDeltaY = 1;

    private ViewGroup actionModeBar;
    private TextView actionModeState;
    private ViewGroup actionModeBottomMenu;

    private PagerSlidingTabStrip tabStrip;
    private boolean isActionMode;
    private long spaceId = SpaceID.getCollectionSpaceId();

    /**
     * onCreateView reads this page index when there is no saved state; a missing key means page 0.
     */
    public static Bundle generateArgs(int pagerType) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_PAGE_INDEX, pagerType);

        return args;
    }

    public CollectionFragment() {
        isHideShowAnimFinished = true;
        isActionMode = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over the arguments so a re-created fragment returns to the page the
        // user left; with neither, pageIndex stays 0.
        if (savedInstanceState != null) {    // Re-created from a saved state.
            pageIndex = savedInstanceState.getInt(ARGS_KEY_PAGE_INDEX);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                pageIndex = args.getInt(ARGS_KEY_PAGE_INDEX, 0);
            }
        }

        View view = inflater.inflate(R.layout.fragment_collection, container, false);

        Context ctx = getContext();
        // The header views are set up before the pager, because selecting the starting page can
        // call back into onPageSelected, which animates topContainer.
        initActionBar(ctx, view, inflater);
        initViewPager(ctx, view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGS_KEY_PAGE_INDEX, pageIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter's references to child fragments, then removes this listener the same
        // way initViewPager added it: through the tab strip when one exists, otherwise directly on
        // the pager.
        pagerAdapter.clear();
        if (tabStrip != null) {
            tabStrip.setOnPageChangeListener(null);
        } else if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
    }

    @Override public int getActionBarHeight() {
        if (actionBarHeight == 0) {
            actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        }
        return actionBarHeight;
    }

    @Override public int getCurrentPageIndex() {
        return pageIndex;
    }

    @Override public boolean isActionBarHiding() {
        return isActionBarHiding;
    }

    /**
     * Reports from any page other than the current one, and all reports during action mode, are
     * ignored. Example: previousY 100 and scrollY 130 give deltaY 30; if the previous delta was
     * also positive, the header moves up 30 px.
     */
    @Override public void notifyScroll(int tag, int scrollY) {
        if (tag == pageIndex && !isActionMode) {
            int deltaY = scrollY - previousY;
            // Only move the action bar while the scroll direction stays the same
            if (previousDeltaY * deltaY > 0) {
                setActionBarTranslation(deltaY);
            }
            // A change of direction only records the new delta, so the header starts moving with
            // the next report in that same direction.
            previousDeltaY = deltaY;
            previousY = scrollY;
        }
    }

    /**
     * Animates header and shadow from their current offset back to 0 over 150 ms, skipped while a
     * show animation is already running or in action mode. Only the header animator carries the
     * listener; its flags stop setActionBarTranslation from moving the header until the animation
     * ends.
     */
    @Override public void showActionBar() {
        if(isHideShowAnimFinished && !isActionMode) {
            // Both animators start from the header's offset, e.g. -60 when it is partly hidden, so
            // header and shadow move together from -60 to 0.
            int from = (int) topContainer.getTranslationY();

            ObjectAnimator topContainerAnim = ObjectAnimator.ofFloat(topContainer,
                "translationY",
                from,
                0);
            topContainerAnim.setDuration(150L);
            topContainerAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isHideShowAnimFinished = false;
                    isActionBarHiding = false;
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    isHideShowAnimFinished = true;
                    animation.removeListener(this);
                }
            });
            topContainerAnim.start();

            ObjectAnimator otherViewAnim = ObjectAnimator.ofFloat(actionBarShadow, "translationY",
                    from,
                    0);
            otherViewAnim.setDuration(150L);
            otherViewAnim.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view for the current page every time the fragment resumes.
        logYI13NScreenView(pageIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only content-detail results are handled here, and only when the detail page reports OK
        // and was opened from the bookmark list; every other request code goes to the superclass.
        switch(requestCode) {
            case ActivityResultConstants.CONTENT_DETAIL_REQUEST:
                if(resultCode == Activity.RESULT_OK && data.getIntExtra("key_page_type",
                        -1) == ContentControlFragment.PAGE_TYPE_BOOKMARK) {
                    // the content page is returned from the bookmark page
                    int pos = data.getIntExtra("intent_key_current_pos", 0);
                    BookmarkListFragment fragment = (BookmarkListFragment)
                            pagerAdapter.getFragment(INDEX_BOOKMARK);
                    if (fragment != null) {
                        fragment.notifyReturnFromContentPage(pos);
                    }

                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Deletion is delegated to the list on the current page; other fragment types are ignored.
     */
    @Override public void onActionModeDelete() {
        Fragment fragment = pagerAdapter.getFragment(pageIndex);
        if (fragment instanceof CollectionListFragment) {
            ((CollectionListFragment)fragment).actionModeDeleteItems();
        }
    }

    @Override
    public void onActionModeCancel() {
    }

    @Override public void updateActionModeState(int checkedNum) {
        actionModeState.setText(getString(R.string.collection_state_select, checkedNum));
    }

    /**
     * Entering selection resets the header to fully shown and zeroes scroll tracking, so after
     * leaving, the first delta multiplies with 0 and is skipped. Without a tab strip the pager
     * gets top padding equal to the tab strip height instead of hiding a strip; onLeaveActionMode
     * undoes either step. The count starts at 1.
     */
    @Override
    public void onEnterActionMode() {
        isActionMode = true;
        topContainer.setTranslationY(0);
        actionBarShadow.setTranslationY(0);
        previousY = previousDeltaY = 0;

        actionModeBar.setVisibility(View.VISIBLE);
        if (tabStrip != null) {
            tabStrip.setVisibility(View.GONE);
        } else {
            int padding = getResources().getDimensionPixelSize(R.dimen.yahoo_tab_strip_height);
            pager.setPadding(0, padding, 0, 0);
        }
        pager.lock();

        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController)getActivity()).setBottomMenu(actionModeBottomMenu);
        }

        updateActionModeState(1);
    }

    /**
     * Reverses the visibility, padding, pager lock and bottom menu steps of onEnterActionMode; the
     * header offset and scroll tracking stay at the values that method set.
     */
    @Override
    public void onLeaveActionMode() {
        isActionMode = false;

        actionModeBar.setVisibility(View.GONE);
        if (tabStrip != null) {
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            pager.setPadding(0, 0, 0, 0);
        }
        pager.unlock();

        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController)getActivity()).removeBottomMenu();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Records the new page, brings the header back, logs the screen view and tells the newly
     * selected list it is now showing.
     */
    @Override
    public void onPageSelected(int position) {
        pageIndex = position;
        showActionBar();

        logYI13NScreenView(pageIndex);
        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment instanceof CollectionListFragment) {
            ((CollectionListFragment)fragment).onPageSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Colors the header with a gradient built from the bookmark start and end colors, routes home
     * and member-entry clicks to onClick, then builds the action mode views.
     */
    private void initActionBar(Context ctx, View view, LayoutInflater inflater) {
        topContainer = view.findViewById(R.id.topContainer);
        actionBarShadow = view.findViewById(R.id.actionBarShadow);

        int top = FujiUiUtils.getBookmarkDefaultStartColor(ctx);
        int bottom = FujiUiUtils.getBookmarkDefaultEndColor(ctx);
        FujiUiUtils.setHeaderColor(top, bottom, topContainer);

        view.findViewById(R.id.actionBarHome).setOnClickListener(this);

        MemberEntryView memberEntryView = (MemberEntryView)view.findViewById(R.id.actionBarMemberEntry);
        memberEntryView.setMode(1);
        memberEntryView.setOnClickListener(this);

        // Action mode UI
        initActionModeUI(view, inflater);
    }

    private void initActionModeUI(View view, LayoutInflater inflater) {
        actionModeBar = (ViewGroup) view.findViewById(R.id.rlActionModeBar);
        actionModeState = (TextView)view.findViewById(R.id.tvSelectState);

        // Inflated without a parent and not attached here; onEnterActionMode hands it to the
        // activity as its bottom menu.
        actionModeBottomMenu = (ViewGroup)inflater.inflate(R.layout.view_collection_bottom_menu, null);

        // To avoid user click other views under bars
        actionModeBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event that reaches the bar.
                return true;
            }
        });
        actionModeBottomMenu.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // Select-all sits in the action mode bar and drop-selection in the bottom menu; both are
        // handled in onClick.
        view.findViewById(R.id.tvSelectAll).setOnClickListener(this);
        actionModeBottomMenu.findViewById(R.id.tvDropSelection).setOnClickListener(this);
    }

    /**
     * With more than one page the tab strip drives the pager and relays page changes here; with
     * one page the strip is removed from the layout and set to null, which other methods test to
     * know there is no strip, and this fragment listens on the pager directly. The four pages from
     * initPages take the tab strip branch.
     */
    private void initViewPager(Context ctx, View view) {
        tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.tabStrip);
        pager = (LockableViewPager)view.findViewById(R.id.pager);

        List<Page> pages = initPages(ctx);
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), pages);
        pager.setAdapter(pagerAdapter);

        if (pagerAdapter.getCount() > 1) {
            tabStrip.setViewPager(pager);
            tabStrip.setOnPageChangeListener(this);
        } else {
            ((ViewGroup)tabStrip.getParent()).removeView(tabStrip);
            tabStrip = null;
            pager.setPadding(0, 0, 0, 0);
            pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            pager.addOnPageChangeListener(this);
        }
        // ViewPager clamps an out-of-range index to the last page, so a stale saved index still
        // selects a valid page.
        pager.setCurrentItem(pageIndex);
    }

    /**
     * The order of the adds defines each page's position; recordIndices derives the INDEX_ fields
     * from this list, so reordering it keeps every index lookup consistent. The capacity of 2 is
     * only an initial size.
     */
    private static List<Page> initPages(Context ctx) {
        List<Page> pages = new ArrayList<Page>(2);

        Page page = new Page();
        page.title = ctx.getString(R.string.bookmark_tab);
        page.fragmentClazz = BookmarkListFragment.class;
        pages.add(page);

        page = new Page();
        page.title = ctx.getString(R.string.subscription_tab);
        page.fragmentClazz = FollowListFragment.class;
        pages.add(page);

        page = new Page();
        page.title = ctx.getString(R.string.collection_tab_topic);
        page.fragmentClazz = TagListFragment.class;
        pages.add(page);

        page = new Page();
        page.title = ctx.getString(R.string.collection_tab_provider);
        page.fragmentClazz = ProviderListFragment.class;
        pages.add(page);

        recordIndices(pages);

        return pages;
    }

    /**
     * Matches each page's fragment class to its index field; a type absent from the list keeps its
     * previous static value, initially -1.
     */
    private static void recordIndices(List<Page> pages) {
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            Page page = pages.get(i);
            if (page.fragmentClazz.equals(BookmarkListFragment.class)) {
                INDEX_BOOKMARK = i;
            } else if (page.fragmentClazz.equals(FollowListFragment.class)) {
                INDEX_SUBSCRIPTION = i;
            } else if (page.fragmentClazz.equals(ProviderListFragment.class)) {
                INDEX_PROVIDER = i;
            } else if (page.fragmentClazz.equals(TagListFragment.class)) {
                INDEX_TAG = i;
            }
        }
    }

    /**
     * Moves header and shadow opposite to the scroll delta, clamped between minus the action bar
     * height and 0. Example with height 150 and offset -100: deltaY 80 gives -180, clamped to -150
     * with isActionBarHiding set; deltaY -120 gives 20, clamped to 0 and cleared; between the
     * limits the flag is unchanged.
     */
    private void setActionBarTranslation(int deltaY) {
        if (!isHideShowAnimFinished || isActionMode) {
            return;
        }

        final int hiddenHeight = getActionBarHeight();

        // The int cast truncates any fractional offset left by an animation.
        int translationY = (int) (topContainer.getTranslationY() - deltaY);
        if (translationY <= -hiddenHeight) {
            topContainer.setTranslationY(-hiddenHeight);
            actionBarShadow.setTranslationY(-hiddenHeight);

            isActionBarHiding = true;
        } else if (translationY >= 0) {
            topContainer.setTranslationY(0);
            actionBarShadow.setTranslationY(0);

            isActionBarHiding = false;
        } else {
            topContainer.setTranslationY(translationY);
            actionBarShadow.setTranslationY(translationY);
        }
    }

    /**
     * Maps a page position to a screen name through the INDEX_ fields; positions are never
     * negative, so an unset -1 field never matches, and an unmatched position logs nothing.
     */
    private void logYI13NScreenView(int pageType) {
        String screenName = "";
        if (pageType == INDEX_SUBSCRIPTION) {
            screenName = "myfollow";
        } else if (pageType == INDEX_BOOKMARK) {
            screenName = "mysave";
        } else if (pageType == INDEX_PROVIDER) {
            screenName = "myprovider";
        } else if (pageType == INDEX_TAG) {
            screenName = "mytag";

        }

        if (!"".equals(screenName)) {
            Yi13nUtils.logScreenView(screenName, spaceId, true,null);
        }
    }

    @Override public void onClick(View v) {
        // Clicks arriving after the fragment is detached are ignored, since the handlers need the
        // activity and resources.
        if(isAdded()) {
            switch (v.getId()) {
                case R.id.actionBarHome:
                    if (getActivity() instanceof MainActivityController) {
                        ((MainActivityController) getActivity()).toggleSidebar();
                    }
                    break;

                case R.id.actionBarMemberEntry: {
                    if (getActivity() instanceof MainActivityController) {
                        ((MainActivityController) getActivity()).startMessageCenter();
                        Yi13nUtils.logClickActionBar("mbox", false);
                    }
                    break;
                }

                case R.id.tvSelectAll:
                    Fragment fragment = pagerAdapter.getFragment(pageIndex);
                    if (fragment instanceof CollectionListFragment) {
                        ((CollectionListFragment)fragment).actionModeSelectAll();
                    }
                    break;

                // The dialog title names the item type of the current page, with bookmark as the
                // fallback for any other page; this fragment is passed as the dialog's listener.
                case R.id.tvDropSelection:
                    String title = null;
                    if (pageIndex == CollectionFragment.INDEX_SUBSCRIPTION) {
                        title = getString(R.string.collection_dialog_item_subscription);
                    } else if (pageIndex == CollectionFragment.INDEX_TAG) {
                        title = getString(R.string.collection_dialog_item_tag);
                    } else if (pageIndex == CollectionFragment.INDEX_PROVIDER) {
                        title = getString(R.string.collection_dialog_item_provider);
                    } else {
                        title = getString(R.string.collection_dialog_item_bookmark);
                    }
                    ConfirmDeleteDialogFragment fg = ConfirmDeleteDialogFragment.
                            newInstance(title);
                    fg.setListener(this);
                    fg.show(getFragmentManager(), "dialog");
                    break;
            }
        }
    }

    /**
     * One pager entry: the tab title, and the fragment class the adapter instantiates through its
     * no-argument constructor.
     */
    public static class Page {
        public String title;
        public Class<? extends Fragment> fragmentClazz;
    }

    /**
     * FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for a
     * position, so the SparseArray contains just the fragments this instance created.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {

        private List<Page> list;
        private SparseArray<Fragment> fragments;

        public PagerAdapter(FragmentManager fm, List<Page> list) {
            super(fm);
            this.list = list;
            this.fragments = new SparseArray<Fragment>(list.size());
        }

        /**
         * Only forgets the references; the fragments themselves remain with the FragmentManager.
         */
        public void clear() {
            if (fragments != null) {
                fragments.clear();
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns null for positions this adapter never created or after clear.
         */
        public Fragment getFragment(int pagePosition) {
            return fragments.get(pagePosition);
        }

        /**
         * Creates a fresh instance reflectively and stores its position under the shared key so
         * the child knows its page. On a reflection failure the stack trace is printed and null is
         * returned.
         */
        @Override
        public Fragment getItem(int pagePosition) {
            Page item = list.get(pagePosition);

            try {
                Fragment fragment = (Fragment)item.fragmentClazz.newInstance();

                Bundle args = new Bundle();
                args.putInt(ARGS_KEY_PAGE_INDEX, pagePosition);
                fragment.setArguments(args);

                fragments.append(pagePosition, fragment);
                return fragment;
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Supplies the tab strip's label for each page from the page list.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).title;
        }
    }
}
