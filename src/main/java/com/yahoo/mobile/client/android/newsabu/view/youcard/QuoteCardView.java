/*
 * Shows a quote card: a background image, a round thumbnail on the image's lower edge, and the
 * quote and its source on a foreground panel. init inflates the layout, wires SourceViewHelper to
 * the source text, gives the orb view a bitmap background and sets the animation start state. bind
 * fills the text, background and thumbnail from a Quote, and onMeasure sets the image height from
 * the width. onMeasure also places the orb and foreground from that height and reports any new
 * height to SourceViewHelper. The listener from setListener is handed to SourceViewHelper on every
 * click.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Quote;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.ImageFetcher;

import org.apache.commons.lang3.StringUtils;

public class QuoteCardView extends FrameLayout implements YouCardView<Quote>, View.OnClickListener {

    /**
     * Image height as a fraction of the card width: a 1000 px card gives a 562 px image.
     */
    private static final float IMAGE_ASPECT = 0.562f;

    /**
     * Last height reported to SourceViewHelper; only a different positive height is reported
     * again.
     */
    private int totalHeight;

    /**
     * Last image height applied; the image, orb and foreground margins are only recalculated when
     * it changes.
     */
    private int imageSize;

    private Quote data;

    private Listener listener;

    private ImageView image;
    private ImageView orbImage;
    private View foreground;
    private TextView quote;
    private TextView quoteSource;

    private SourceViewHelper sourceViewHelper;

    public QuoteCardView(Context context) {
        super(context);
        init(context);
    }

    public QuoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuoteCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_quote, this);
        image = findViewById(R.id.image);
        orbImage = findViewById(R.id.orbImage);
        foreground = findViewById(R.id.foreground);

        quote = findViewById(R.id.quote);
        quoteSource = findViewById(R.id.source);

        // Ties source clicks and height reports to the source TextView's id, with this view
        // handling clicks.
        sourceViewHelper = new SourceViewHelper(this, quoteSource.getId(), this);

        Resources r = getResources();
        int orbSize = r.getDimensionPixelSize(R.dimen.youcard_quote_orb_size);
        // The orb view gets a bitmap background sized to the orb dimension, which shows behind the
        // thumbnail.
        orbImage.setBackground(new BitmapDrawable(r, FujiUiUtils.getOrbBitmap(0xffffffff, orbSize)));

        AnimationHelper.setInitialScaleAndAlpha(image, orbImage);
    }

    @Override
    public void bind(NewsCard card) {
        // Only the card type is checked, because this view has no layout variants; a null or wrong
        // card keeps the previous data.
        if (card == null || card.getType() != getNewsCardType()) {
            return;
        }
        data = (Quote) card;

        // The quote is formatted into the quote_wrapper string resource instead of being set
        // directly.
        quote.setText(getResources().getString(R.string.quote_wrapper, data.getQuote()));
        quoteSource.setText(data.getQuoteSource());
        UiUtil.setBgImage(image, data.getBgImage(), R.drawable.bg_youcard_fallback);
        sourceViewHelper.bind(data.getBgImage());

        // The orb is cleared on every bind before the thumbnail check, so both branches start from
        // the same cleared state when the view is reused for another card.
        ImageFetcher.clear(orbImage);
        // A null or empty thumbnail hides the orb with GONE, so it takes no space.
        if (StringUtils.isNotEmpty(data.getThumbnail())) {
            orbImage.setVisibility(VISIBLE);
            ImageFetcher.getInstance().displayOrbImage(data.getThumbnail(), orbImage, 0, null);
        } else {
            orbImage.setVisibility(GONE);
        }
    }

    @Override
    public boolean isSameCard(NewsCard card) {
        return data != null && data.equals(card);
    }

    @Override
    public int getNewsCardType() {
        return NewsCard.TYPE_QUOTE;
    }

    @Override
    public QuoteCardView cast() {
        return this;
    }

    @Override
    public void onReleasedFromCache() {

    }

    @Override
    public void onClick(View v) {
        sourceViewHelper.handleOnClick(v, listener);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the full measured width with no side margins, unlike the photo cards.
        int newSize = (int) (getMeasuredWidth() * IMAGE_ASPECT);
        if (newSize > 0 && imageSize != newSize) {
            imageSize = newSize;
            MarginLayoutParams imageLP = (MarginLayoutParams) image.getLayoutParams();
            imageLP.height = newSize;

            // The orb size is read again from resources on each recalculation, not stored from
            // init.
            int orbSize = getResources().getDimensionPixelSize(R.dimen.youcard_quote_orb_size);
            MarginLayoutParams orbImageLP = (MarginLayoutParams) orbImage.getLayoutParams();
            // Half the orb sits above the image's bottom edge: a 562 px image and a 100 px orb
            // give a top margin of 512.
            orbImageLP.topMargin = newSize - orbSize / 2;
            MarginLayoutParams foreLP = (MarginLayoutParams) foreground.getLayoutParams();
            // The foreground starts exactly at the image's bottom edge; setLayoutParams asks for a
            // new layout so the new margins apply.
            foreLP.topMargin = newSize;
            foreground.setLayoutParams(foreLP);
        }

        // Measured height comes from this pass, before the changed params are applied.
        int newHeight = getMeasuredHeight();
        if (newHeight > 0 && totalHeight != newHeight) {
            totalHeight = newHeight;
            sourceViewHelper.onHeightMeasured(newHeight);
        }
    }

    @Override
    public void onScrolledIn(int id) {
        // The background image and the orb animate together.
        AnimationHelper.onScrolledInScale(id, image, orbImage);
    }

    @Override
    public void onScrolledOut(int id) {
        AnimationHelper.onScrolledOutScale(id, image, orbImage);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Quote getNewsCard() {
        return data;
    }
}
