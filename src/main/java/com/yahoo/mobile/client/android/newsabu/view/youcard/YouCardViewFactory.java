/*
 * Builds and recycles the views of a card stack. getYouCardView() either creates a view for the
 * card's type or takes one from a per-type pool, binding it again only when it holds a different
 * card. putIntoYouCardViewPool() returns views, keeping at most one per pool and releasing the
 * rest; photo views are pooled by layout type. The cover and back cover are single reused
 * instances that are rebound when the data differ, and clear() releases everything held.
 * setVideoCustomViewContainer() must be called before video views are created so that they get the
 * full-screen client.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;

import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStack;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Photo;
import com.yahoo.mobile.client.android.newsabu.video.FullScreenWebChromeClient;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;

public class YouCardViewFactory {
    private static final String TAG = "YouCardViewFactory";

    /**
     * Each card pool and the scroll view pool keep at most one view; any extra view is released
     * instead.
     */
    private static final int POOL_SIZE_PER_POOLS = 1;

    /**
     * Keyed by card type.
     */
    private final SparseArray<ArrayList<YouCardView>> youCardViewPools = new SparseArray<>();
    /**
     * Keyed by photo layout type, since a photo view is reused only for the same layout.
     */
    private final SparseArray<ArrayList<PhotoCardView>> photoViewPools = new SparseArray<>();
    private final ArrayList<LockableScrollView> scrollViewPool = new ArrayList<>();

    private CoverView coverView;
    private BackCoverView backCoverView;
    /**
     * Passed to each VideoCardView when it is created; set to null by clear().
     */
    private FullScreenWebChromeClient fullScreenWebChromeClient;

    /**
     * Returns null for an unknown type after logging it.
     */
    private YouCardView createView(Context context, NewsCard data) {
        int type = data.getType();
        switch (type) {
            case NewsCard.TYPE_STORY:
                return new StoryCardView(context);
            case NewsCard.TYPE_STATS:
                return new StatsCardView(context);
            case NewsCard.TYPE_QUOTE:
                return new QuoteCardView(context);
            case NewsCard.TYPE_CHART:
                return new ChartCardView(context);
            case NewsCard.TYPE_BULLET_POINT:
                return new BulletPointCardView(context);
            case NewsCard.TYPE_ME:
                return new MeCardView(context);
            case NewsCard.TYPE_VIDEO:
                // The client is read at creation, so setting a new one later does not reach views
                // that already exist.
                final VideoCardView videoCardView = new VideoCardView(context);
                videoCardView.setFullScreenWebChromeClient(fullScreenWebChromeClient);
                return videoCardView;
            case NewsCard.TYPE_PHOTO:
                return PhotoCardView.createView(context, (Photo) data);
            default:
                NewsLog.e(TAG, "Unknown YouCard type: " + type);
                return null;
        }
    }

    private YouCardView getFromYouCardViewPool(NewsCard data) {
        int type = data.getType();
        // Photo cards are looked up by layout type, matching how putIntoYouCardViewPool stores
        // them.
        if (type == NewsCard.TYPE_PHOTO) {
            ArrayList<PhotoCardView> pool = getPhotoViewPool(((Photo) data).getLayoutType());
            // The view is removed from the pool, so it is never handed out twice.
            if (pool != null && !pool.isEmpty())
                return pool.remove(pool.size() - 1);
        } else {
            ArrayList<YouCardView> pool = getYouCardViewPool(type);
            if (pool != null && !pool.isEmpty())
                return pool.remove(pool.size() - 1);
        }
        return null;
    }

    private ArrayList<PhotoCardView> getPhotoViewPool(int type) {
        return photoViewPools.get(type);
    }

    private ArrayList<YouCardView> getYouCardViewPool(int type) {
        return youCardViewPools.get(type);
    }

    /**
     * Each pooled view is released before the lists are emptied; the cover view is only dropped,
     * while the back cover is also released.
     */
    public void clear() {
        int size = youCardViewPools.size();
        for (int i = 0; i < size; i++) {
            ArrayList<YouCardView> pool = youCardViewPools.get(youCardViewPools.keyAt(i));
            if (pool != null) {
                for (int j = 0; j < pool.size(); j++) {
                    pool.get(j).onReleasedFromCache();
                }
                pool.clear();
            }
        }
        youCardViewPools.clear();

        size = photoViewPools.size();
        for (int i = 0; i < size; i++) {
            ArrayList<PhotoCardView> pool = photoViewPools.get(photoViewPools.keyAt(i));
            if (pool != null) {
                for (int j = 0; j < pool.size(); j++) {
                    pool.get(j).onReleasedFromCache();
                }
                pool.clear();
            }
        }
        photoViewPools.clear();

        scrollViewPool.clear();

        coverView = null;
        if (backCoverView != null) {
            backCoverView.onReleasedFromCache();
            backCoverView = null;
        }
        fullScreenWebChromeClient = null;
    }

    public BackCoverView getBackCoverView(Context con, CardStack data, BackCoverView.Listener listener,
                                          CanvassParams canvassParams, Canvass canvass) {
        // The listener is set only when the view is first created; later calls keep the first
        // listener and rebind, with the new Canvass arguments, only when the data differ.
        if (backCoverView == null) {
            backCoverView = new BackCoverView(con);
            backCoverView.bind(data, canvassParams, canvass);
            backCoverView.setListener(listener);
        } else {
            if (!backCoverView.isSameData(data)) {
                backCoverView.bind(data, canvassParams, canvass);
            }
        }
        return backCoverView;
    }

    /**
     * Null if no back cover has been created since the last clear().
     */
    @Nullable
    public BackCoverView getBackCoverViewFromPool() {
        return backCoverView;
    }

    public CoverView getCoverView(Context con, CardStack data) {
        if (coverView == null) {
            coverView = new CoverView(con);
            coverView.bind(data);
        } else {
            if (!coverView.isSameData(data)) {
                coverView.bind(data);
            }
        }
        return coverView;
    }

    public LockableScrollView getLockableScrollView(Context con, View.OnTouchListener onTouchListener) {
        LockableScrollView scrollView;
        // A reused scroll view keeps the touch listener and settings it was created with; the
        // listener passed here is used only for a new view.
        if (!scrollViewPool.isEmpty()) {
            scrollView = scrollViewPool.remove(0);
        } else {
            scrollView = new LockableScrollView(con);
            scrollView.setOnTouchListener(onTouchListener);
            scrollView.setFillViewport(true);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        return scrollView;
    }

    public YouCardView getYouCardView(Context con, NewsCard data, YouCardView.Listener listener) {
        YouCardView youCardView;
        // Types that are not pooled always get a new view bound to the card.
        if (!shouldCacheView(data.getType())) {
            youCardView = createView(con, data);
            youCardView.bind(data);
        } else {
            youCardView = getFromYouCardViewPool(data);
            if (youCardView != null) {
                // A pooled view that already shows this card is not bound again, so its content is
                // not reloaded.
                if (!youCardView.isSameCard(data)) {
                    youCardView.bind(data);
                }
            } else {
                youCardView = createView(con, data);
                youCardView.bind(data);
            }
        }
        // Set on every return, so a reused view reports to the current caller.
        youCardView.setListener(listener);
        return youCardView;
    }

    public void putIntoScrollViewPool(LockableScrollView scrollView) {
        if (scrollViewPool.size() < POOL_SIZE_PER_POOLS)
            scrollViewPool.add(scrollView);
    }

    public void putIntoYouCardViewPool(YouCardView view) {
        int type = view.getNewsCardType();
        // Views of non-pooled types are released at once.
        if (!shouldCacheView(type)) {
            view.onReleasedFromCache();
            return;
        }

        if (type == NewsCard.TYPE_PHOTO) {
            // Relies on every photo-type view being a PhotoCardView.
            PhotoCardView photoCardView = (PhotoCardView) view;
            int photoType = photoCardView.getLayoutType();
            ArrayList<PhotoCardView> pool = getPhotoViewPool(photoType);
            if (pool == null) {
                pool = new ArrayList<>();
                photoViewPools.put(photoType, pool);
            }
            // Example: if a view for this layout is already pooled, the size is 1, which is not
            // below 1, so the new view is released.
            if (pool.size() < POOL_SIZE_PER_POOLS)
                pool.add(photoCardView);
            else
                photoCardView.onReleasedFromCache();
        } else {
            ArrayList<YouCardView> pool = getYouCardViewPool(type);
            if (pool == null) {
                pool = new ArrayList<>();
                youCardViewPools.put(type, pool);
            }
            if (pool.size() < POOL_SIZE_PER_POOLS)
                pool.add(view);
            else
                view.onReleasedFromCache();
        }
    }

    /**
     * Stored for video views created afterwards; views that already exist keep their client.
     */
    public void setVideoCustomViewContainer(FullScreenWebChromeClient fullScreenWebChromeClient) {
        this.fullScreenWebChromeClient = fullScreenWebChromeClient;
    }

    // Video (6) and chart (3) cards are never pooled.
    public static boolean shouldCacheView(int type) {
        return type != NewsCard.TYPE_VIDEO && type != NewsCard.TYPE_CHART;
    }
}
