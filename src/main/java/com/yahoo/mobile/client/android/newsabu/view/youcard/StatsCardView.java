/*
 * Renders a statistics card: a large number drawn one character per view, its unit, a description,
 * and a source icon fed by the card's references. init inflates the layout, sets a top padding
 * derived from display size and builds a SourceViewHelper anchored under the description. bind
 * checks the card type, rebuilds the digit row and binds the references, and onMeasure reports
 * each new height to the helper so the icon can be placed. Clicks from the icon and linked items
 * go to the helper with the listener set through setListener.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Stats;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;

public class StatsCardView extends RelativeLayout implements YouCardView<Stats>, View.OnClickListener {

    private LinearLayout statsNumberContainer;
    private TextView unit;
    private TextView desc;
    private SourceViewHelper sourceViewHelper;
    private Stats data;
    private int totalHeight;
    private YouCardView.Listener listener;
    private int screenW;

    /**
     * Fraction of the display size used as the card's top padding in init.
     */
    private static final float TOP_PADDING_RATIO = 0.23183925F;

    /**
     * Fraction of the screen width used as each side margin of the digit row when the number has
     * five or more characters; setupStatsNumber also uses it to compute the width left for the
     * digits.
     */
    private static final float STATS_CONTAINER_HORIZONTAL_MARGIN_RATIO = 0.08F;

    public StatsCardView(Context context) {
        super(context);
        init(context);
    }

    public StatsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public StatsCardView cast() {
        return this;
    }

    @Override
    public int getNewsCardType() {
        return NewsCard.TYPE_STATS;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_stats, this);
        statsNumberContainer = (LinearLayout)findViewById(R.id.statsNumberContainer);
        unit = (TextView)findViewById(R.id.unit);
        desc = (TextView)findViewById(R.id.desc);

        // The value is the display height, despite the local name, so the top padding scales with
        // screen height.
        int width = DisplayUtils.getDisplayHeightPixels(context);
        int topPadding = (int)(width * TOP_PADDING_RATIO);
        setPadding(0, topPadding, 0, 0);

        setBackgroundResource(R.drawable.bg_youcard_stats_card);

        // The helper is built after inflation, since its constructor looks up the source views
        // inside this layout, and the description's id anchors the icon.
        sourceViewHelper = new SourceViewHelper(this, desc.getId(), this);
        ImageView sourceIcon = (ImageView)findViewById(R.id.sourceIcon);
       sourceIcon.setImageResource(R.drawable.ic_source_white);

        AnimationHelper.setInitialScaleAndAlpha(statsNumberContainer, unit);

        screenW = DisplayUtils.getDisplayWidthPixels(context);
    }

    /**
     * Rebuilds the digit row from scratch on each bind, one TextView per character, and throws if
     * stats is null. Shorter numbers use natural widths and no side margins; five or more
     * characters share the row by weight and may be squeezed horizontally.
     */
    private void setupStatsNumber(String stats) {

        if (statsNumberContainer.getChildCount() > 0) {
            statsNumberContainer.removeAllViews();
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) statsNumberContainer.getLayoutParams();
        char[] chars = stats.toCharArray();
        int length = chars.length;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        LinearLayout.LayoutParams digitLayoutParams;

        if (length < 5) {
            layoutParams.leftMargin = layoutParams.rightMargin = 0;
            for (int i = 0; i < length; i++) {
                TextView childView = (TextView) inflater.inflate(R.layout.view_youcard_stats_digit, statsNumberContainer, false);
                childView.setText(String.valueOf(chars[i]));
                statsNumberContainer.addView(childView);
            }
        } else {
            float scaleX = 0;
            layoutParams.leftMargin = layoutParams.rightMargin = (int)(screenW * STATS_CONTAINER_HORIZONTAL_MARGIN_RATIO);
            for (int i = 0; i < length; i++) {
                TextView childView = (TextView) inflater.inflate(R.layout.view_youcard_stats_digit, statsNumberContainer, false);

                digitLayoutParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
                digitLayoutParams.width = 0;
                digitLayoutParams.weight = 1;

                // Computed on the first digit only and reused for the rest. Example: screenW 1080,
                // no digit margins, six characters, "8" measured 100 px wide: wrapWidth = 1080 − 0
                // − 172.8 = 907.2, per digit 151.2, ratio 1.512, so scaleX is 1. With ten
                // characters the ratio is about 0.907, so scaleX is 0.5, and below 0.55 it becomes
                // 0.25.
                if (scaleX == 0) {
                    Rect bounds = new Rect();
                    childView.getPaint().getTextBounds("8", 0, 1, bounds);
                    float digitWidthPx = bounds.width();
                    float totalMargin = (digitLayoutParams.leftMargin + digitLayoutParams.rightMargin)*length;
                    float wrapWidth = screenW - totalMargin - (screenW * STATS_CONTAINER_HORIZONTAL_MARGIN_RATIO * 2);
                    float widthRatio = wrapWidth/length/digitWidthPx;
                    if (widthRatio < 0.55f) {
                        scaleX = 0.25f;
                    } else if (widthRatio < 1f){
                        scaleX = 0.5f;
                    } else {
                        scaleX = 1f;
                    }
                }

                // Digits at full scale keep the TextView's default scale and are not touched.
                if (scaleX != 1f) {
                    childView.setTextScaleX(scaleX);
                }
                childView.setText(String.valueOf(chars[i]));
                statsNumberContainer.addView(childView);
            }
        }
    }

    @Override
    public void onReleasedFromCache() {
    }

    @Override
    public void bind(NewsCard newsCard) {
        // Cards of another type or null are ignored, leaving the previous content shown.
        if (newsCard == null || newsCard.getType() != getNewsCardType()) {
            return;
        }

        data = (Stats)newsCard;

        String stats = data.getStats();
        setupStatsNumber(stats);

        unit.setText(data.getStatsUnit());
        desc.setText(data.getDesc());

        sourceViewHelper.bind(data.getReferences());
    }

    @Override
    public boolean isSameCard(NewsCard newsCard) {
        return data != null && data.equals(newsCard);
    }

    @Override
    public void onClick(View v) {
        sourceViewHelper.handleOnClick(v, listener);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // the source icon position depends on the total height, so update it once that height is known
        int totalHeight = getMeasuredHeight();
        // Skipping zero and unchanged heights keeps repeated measure passes from rewriting the
        // icon's layout rules each time.
        if (totalHeight > 0 && this.totalHeight != totalHeight) {
            this.totalHeight = totalHeight;
            sourceViewHelper.onHeightMeasured(this.totalHeight);
        }
    }

    @Override
    public void onScrolledIn(int pos) {
        AnimationHelper.onScrolledInScale(pos, statsNumberContainer, unit);
    }

    @Override
    public void onScrolledOut(int pos) {
        AnimationHelper.onScrolledOutScale(pos, statsNumberContainer, unit);
    }

    @Override
    public Stats getNewsCard() {
        return data;
    }

    @Override
    public void setListener(YouCardView.Listener listener) {
        this.listener = listener;
    }

}
