/*
 * Two Robolectric tests stack a PagerSlidingTabStrip above a LockableViewPager in a vertical
 * layout, give the pager a three-page adapter, bind the strip to it, and drain the main looper so
 * layout and posted work run. The first test checks that the tabs are built from the page titles,
 * that a tab click moves the pager and restyles the tabs, and that a locked pager turns down touch
 * events until it is unlocked. The second test binds only after the pager is laid out, then draws
 * the strip and checks where its indicator lands. Both tests read the strip's tabsContainer, color
 * and indicatorRect fields directly, so these fields must stay visible to this package.
 */
package com.yahoo.mobile.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tab strip over a lockable pager: one tab a page, a tap selects its page, the selected tab is marked. */
@RunWith(RobolectricTestRunner.class)
public class TabStripTest {
    /**
     * Page titles; their count of 3 sets both the adapter's page count and the number of tabs the
     * assertions expect.
     */
    private static final String[] TITLES = {"Top", "World", "Sport"};

    @Test
    public void tabsFollowThePagerAndALockedPagerIgnoresSwipes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockableViewPager pager = new LockableViewPager(activity);
        // Each page is a view added to the pager itself and returned as the page object, so
        // isViewFromObject compares them by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return TITLES.length; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public CharSequence getPageTitle(int position) { return TITLES[position]; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText(TITLES[position]);
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(strip);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
        activity.setContentView(root);
        strip.setViewPager(pager);
        // Runs the main-thread work queued by setContentView and setViewPager before the tabs are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // There is one tab per adapter page, in title order, so index 1 holds the second title.
        assertEquals(3, strip.tabsContainer.getChildCount());
        assertEquals("World", ((TextView) strip.tabsContainer.getChildAt(1)).getText().toString());
        // Clicking the third tab must make page 2 current; the idle that follows lets any posted
        // page change and tab restyling run.
        strip.tabsContainer.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        TextView selected = (TextView) strip.tabsContainer.getChildAt(2);
        // The selected tab gets selectedTabTextColor and a bold typeface, while tab 0, now
        // unselected, keeps tabTextColor.
        assertEquals(strip.selectedTabTextColor, selected.getCurrentTextColor());
        assertEquals(Typeface.BOLD, selected.getTypeface().getStyle());
        assertEquals(strip.tabTextColor, ((TextView) strip.tabsContainer.getChildAt(0)).getCurrentTextColor());

        pager.lock();
        assertTrue(pager.isLocked());
        long now = SystemClock.uptimeMillis();
        // While locked, both the intercept path and onTouchEvent must return false, so the pager
        // neither claims nor consumes a 290 px horizontal drag (x from 10 to 300).
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 10, 0)));
        // unlock clears the flag that isLocked reports.
        pager.unlock();
        assertFalse(pager.isLocked());
    }

    @Test
    public void theIndicatorStaysUnderTheSelectedTabOfALaidOutPager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockableViewPager pager = new LockableViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return TITLES.length; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public CharSequence getPageTitle(int position) { return TITLES[position]; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(strip);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle(); // the pager is laid out before the strip is bound
        strip.setViewPager(pager);
        shadowOf(Looper.getMainLooper()).idle();

        // Drawing onto a 1080 by 200 bitmap runs the strip's draw code, which the following
        // assertions expect to have placed indicatorRect.
        strip.draw(new Canvas(Bitmap.createBitmap(1080, 200, Bitmap.Config.ARGB_8888)));
        View first = strip.tabsContainer.getChildAt(0);
        // With page 0 current, the indicator's center must fall strictly between the first tab's
        // left and right edges.
        assertTrue(strip.indicatorRect.centerX() > first.getLeft());
        assertTrue(strip.indicatorRect.centerX() < first.getRight());
    }
}
