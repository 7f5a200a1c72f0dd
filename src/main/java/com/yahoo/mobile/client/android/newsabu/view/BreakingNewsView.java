/*
 * Shows a breaking-news strip: a colored header label next to an AdapterViewFlipper that cycles
 * through news items over trapezoid-shaped backgrounds. refreshBreakingNews loads items and colors
 * into the header, the text background and the adapter. bind wires item clicks either to a URI
 * opened in MainControlActivity or to a content-feed fragment. openChilds slides the parts in and
 * then starts flipping; because it needs measured sizes, a call made before layout is remembered
 * and replayed from onLayout. closeChilds stops flipping, hides the parts and drops any pending
 * request.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.internal.PairEventParams;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity;
import com.yahoo.mobile.client.android.newsabu.adapter.BreakingNewsItemAdapter;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.BreakingNews;
import com.yahoo.mobile.client.android.newsabu.model.content.BreakingNews.BreakingNewsItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.LightNewsFeed;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.ArrayList;
import java.util.List;

public class BreakingNewsView extends RelativeLayout {
    private static final String TAG = "BreakingNewsView";

    /**
     * Copies of the measured header width, flipper width and flipper height, taken on each
     * onLayout. A value of zero means the view has not been measured yet.
     */
    private int headerTranslationX;
    private int breakingTranslationX;
    private int flipperTranslationY;
    /**
     * Set when openChilds runs before sizes are known, so that onLayout retries it once all the
     * sizes are non-zero.
     */
    private boolean hasPendingOpenChildsRequest = false;


    public TextView mHeader;
    public View mTextBackground;
    public AdapterViewFlipper mFlipper;
    public Activity mActivity;
    public BreakingNewsItemAdapter mAdapter;

    /**
     * Items from the last refreshBreakingNews. The handler for content-id links reads this array,
     * so refreshBreakingNews must run before such a click.
     */
    public BreakingNewsItem[] mItems = null;


    public BreakingNewsView(Context context) {
        super(context);
        setInnerView();
    }

    public BreakingNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInnerView();
    }

    public BreakingNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setInnerView();
    }

    private void setInnerView() {
        // Inflates the children into this view, so the lookups below work in the constructor
        // without waiting for onFinishInflate.
        inflate(getContext(), R.layout.view_breaking_news, this);
        setGravity(Gravity.CENTER_VERTICAL);
        mFlipper = (AdapterViewFlipper) findViewById(R.id.feeds);
        mHeader = (TextView) findViewById(R.id.header);
        mTextBackground = findViewById(R.id.textBackground);
    }


    private void logYI13NClickBreakingNews(String pstaid, String title) {
        Yi13nUtils.EventParams eventParams = PairEventParams.of("pstaid", pstaid, "title", title);
        eventParams.addToStore("sn", Yi13nUtils.getScreenName());
        Yi13nUtils.logEvent("stream_breaking_click", true, eventParams);
    }

    public void bind(final Activity activity, BreakingNewsItemAdapter adapter, final FragmentManager fragmentManager) {
        mActivity = activity;
        mAdapter = adapter;
        mAdapter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the item from the clicked view's tag. Link types other than 1 and 2 are
                // ignored.
                BreakingNewsItem breakingNews = (BreakingNewsItem) v.getTag();
                switch (breakingNews.getLinkType()) {
                    case 1: // link opened as a URI
                        Uri uri = Uri.parse(breakingNews.getLink());
                        // The explicit-component intent sends the parsed link to
                        // MainControlActivity rather than to whatever app would handle the URI.
                        BreakingNewsView.this.mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri, BreakingNewsView.this.mActivity, MainControlActivity.class));
                        logYI13NClickBreakingNews(breakingNews.getLink(), breakingNews.getText());
                        break;
                    case 2: // link is a content id
                        String linkTitle = breakingNews.getLink();

                        // Gathers every content-id link among the current items, in order, not
                        // only the clicked one. The clicked id is passed separately as linkTitle.
                        List<String> breakingNewsList = new ArrayList<>();
                        for (int i = 0; i < BreakingNewsView.this.mItems.length; i++) {
                            if (BreakingNewsView.this.mItems[i].getLinkType() == 2) {
                                breakingNewsList.add(BreakingNewsView.this.mItems[i].getLink());
                            }
                        }

                        List<Content> contents = ContentProviderFactory.getContentProvider().getContents(breakingNewsList.toArray(new String[0]));

                        LightNewsFeed feed;
                        // If the provider returns null, or a different number of contents than ids
                        // requested, the id list goes into the feed's second argument instead of
                        // its first. For example, 3 ids with 2 contents found takes this branch.
                        if (contents == null || contents.size() != breakingNewsList.size()) {
                            feed = new LightNewsFeed(null, breakingNewsList);
                        } else {
                            feed = new LightNewsFeed(breakingNewsList, null);
                        }

                        // The controller is passed only when the activity implements
                        // MainActivityController; otherwise null is passed.
                        MainActivityController ac = (activity instanceof MainActivityController) ? (MainActivityController) activity : null;
                        ContentControlFragment.launchForBreakingNews(linkTitle, mHeader.getText().toString(), feed, fragmentManager, ac);
                        logYI13NClickBreakingNews(linkTitle, breakingNews.getText());
                        break;
                }
            }
        });

        mFlipper.setAdapter(mAdapter);
    }

    public void refreshBreakingNews(BreakingNews breakingNews) {
        mItems = breakingNews.getItems();
        // Each color array is read at indices 0, 1 and 2, so each needs at least three entries.
        // The first two colors go to the trapezoid drawable and the third is the text color.
        int[] prefixColor = breakingNews.getPrefixColor();
        Drawable background = mHeader.getBackground();
        // Reuses an existing TrapezoidDrawable and replaces any other background, so repeated
        // refreshes only recolor it.
        if (background == null || !(background instanceof TrapezoidDrawable)) {
            background = new TrapezoidDrawable(1);
            mHeader.setBackgroundDrawable(background);
        }
        ((TrapezoidDrawable) background).setColors(prefixColor[0], prefixColor[1]);
        mHeader.setTextColor(prefixColor[2]);
        mHeader.setText(breakingNews.getPrefix());

        int[] textColor = breakingNews.getTextColor();
        background = mTextBackground.getBackground();
        if (background == null || !(background instanceof TrapezoidDrawable)) {
            background = new TrapezoidDrawable(2);
            mTextBackground.setBackgroundDrawable(background);
        }
        ((TrapezoidDrawable) background).setColors(textColor[0], textColor[1]);
        mAdapter.setFontColor(textColor[2]);
        // Clears before addAll so the adapter holds exactly the new items.
        mAdapter.clear();
        mAdapter.addAll(mItems);
    }

    public void openChilds() {
        // Any zero size means layout has not happened yet. The request is recorded, and onLayout
        // calls back in once sizes exist.
        if (headerTranslationX == 0 || breakingTranslationX == 0 || flipperTranslationY == 0) {
            hasPendingOpenChildsRequest = true;
            return;
        }

        hasPendingOpenChildsRequest = false;

        TrapezoidDrawable background = (TrapezoidDrawable) mHeader.getBackground();
        if (background != null) {
            // The header drawable gets a right padding of the header's right padding minus its
            // left padding, and the text background gets that same difference as its left padding.
            // With header padding of 8 on the left and 20 on the right, both values are 12.
            background.setPadding(new Rect(mHeader.getPaddingLeft(), mHeader.getPaddingTop(), mHeader.getPaddingRight() - mHeader.getPaddingLeft(), mHeader.getPaddingBottom()));
        }
        background = (TrapezoidDrawable) mTextBackground.getBackground();
        if (background != null) {
            background.setPadding(new Rect(mHeader.getPaddingRight() - mHeader.getPaddingLeft(), mTextBackground.getPaddingTop(), mTextBackground.getPaddingRight(), mTextBackground.getPaddingBottom()));
        }


        int headerWidth = mHeader.getMeasuredWidth();
        int flipperWidth = mFlipper.getMeasuredWidth();
        float flipperHeight = mFlipper.getMeasuredHeight();

        // Items slide in from below and out upward by the full measured flipper height.
        mFlipper.setInAnimation(ObjectAnimator.ofFloat(null, "translationY", flipperHeight, 0));
        mFlipper.setOutAnimation(ObjectAnimator.ofFloat(null, "translationY", 0f, -flipperHeight));

        // One listener is shared by all three animators. Each start makes that animator's target
        // visible, undoing closeChilds, and each end calls startFlipping and removes the listener
        // from that animator.
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                View view = (View) ((ObjectAnimator) animator).getTarget();
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mFlipper.startFlipping();
                animator.removeListener(this);
            }
        };

        // Each part starts shifted left by its own measured width and slides back to its resting
        // position over 250 ms.
        ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(mHeader, "translationX", -headerWidth, 0).setDuration(250);
        headerAnimator.addListener(listener);

        ObjectAnimator breakingNewsAnimator = ObjectAnimator.ofFloat(mFlipper, "translationX", -flipperWidth, 0).setDuration(250);
        breakingNewsAnimator.addListener(listener);
        ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(mTextBackground, "translationX", -flipperWidth, 0).setDuration(250);
        contentAnimator.addListener(listener);

        AnimatorSet animatorSet = new AnimatorSet();
        // Both before calls attach to the header animator, so the flipper and the text background
        // slide in together once the header finishes.
        animatorSet.play(headerAnimator).before(breakingNewsAnimator).before(contentAnimator);
        animatorSet.start();
    }


    public boolean isClosed() {
        // Closed means the header is invisible. closeChilds sets this, and the start of the header
        // animation clears it.
        return mHeader.getVisibility() == View.INVISIBLE;
    }

    public void closeChilds() {
        // Dropping the pending flag keeps a later layout pass from reopening the strip after it
        // was closed.
        hasPendingOpenChildsRequest = false;
        mFlipper.stopFlipping();
        mHeader.setVisibility(View.INVISIBLE);
        mFlipper.setVisibility(View.INVISIBLE);
        mTextBackground.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);
        // Sizes are refreshed on every layout, so openChilds always uses current measurements.
        headerTranslationX = mHeader.getMeasuredWidth();
        breakingTranslationX = mFlipper.getMeasuredWidth();
        flipperTranslationY = mFlipper.getMeasuredHeight();

        // Replays a deferred openChilds once all three sizes are positive. openChilds clears the
        // flag, so each pending request runs only once.
        if (hasPendingOpenChildsRequest && headerTranslationX > 0 && breakingTranslationX > 0 && flipperTranslationY > 0) {
            openChilds();
        }
    }
}
