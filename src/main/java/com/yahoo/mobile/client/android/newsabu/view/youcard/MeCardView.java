/*
 * Shows an author profile card. `bind` fills the name, description and quote in a text color
 * picked from the card's category. It sets a blurred background image and loads a round thumbnail
 * over a placeholder orb bitmap that `init` builds once. `onLoadingComplete` drops the placeholder
 * when the current thumbnail arrives, and `onReleasedFromCache` discards it altogether.
 * Page-scroll offsets drive a scale animation on the orb.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringDef;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Me;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;

public class MeCardView extends FrameLayout implements YouCardView<Me>, ImageFetcher.ImageLoadingListener {

    /**
     * Last card accepted by bind; null until then, which makes isSameCard false and makes
     * onLoadingComplete ignore every load.
     */
    private Me data;


    //region Constant
    @StringDef({CATEGORY_BRIGHT, CATEGORY_DARK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Category {
    }

    private static final String CATEGORY_BRIGHT = "bright";
    private static final String CATEGORY_DARK = "dark";

    /**
     * Maps a category to text color: dark gives white, while bright, null or any unknown value
     * gives black.
     */
    @ColorInt
    private static int getForegroundColorForCategory(@Category String category) {
        if (category == null) {
            category = CATEGORY_BRIGHT;
        }
        switch (category) {
            case CATEGORY_DARK:
                return Color.WHITE;
            case CATEGORY_BRIGHT:
            default:
                return Color.BLACK;
        }
    }
    //endregion

    private YouCardView.Listener listener;

    private ImageView background;
    private ImageView orbImage;
    private TextView name;
    private TextView desc;
    private TextView quote;

    /**
     * Placeholder drawable created once in init and reapplied by each bind; after
     * onReleasedFromCache nulls it, bind sets a null background, so no placeholder appears.
     */
    private BitmapDrawable orbBg;

    public MeCardView(Context context) {
        super(context);
        init(context);
    }

    public MeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_me, this);

        background = findViewById(R.id.background);
        orbImage = findViewById(R.id.orbImage);

        name = findViewById(R.id.name);
        desc = findViewById(R.id.desc);
        quote = findViewById(R.id.quote);

        // Once a layout produces a nonzero measured height, the background image's height is
        // pinned to it and the listener removes itself, so this runs a single time.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getMeasuredHeight() > 0) {
                    v.removeOnLayoutChangeListener(this);
                    ((LayoutParams)background.getLayoutParams()).height = v.getMeasuredHeight();
                }
            }
        });

        Resources res = getResources();
        // Size and color of the placeholder orb drawn beneath the thumbnail.
        int orbSize = res.getDimensionPixelSize(R.dimen.youcard_me_orb_size);
        int colorDefault = ContextCompat.getColor(context, R.color.youcard_me_default);

        // placeholder orb shown until the thumbnail is loaded
        Bitmap orb = FujiUiUtils.getOrbBitmap(colorDefault, orbSize);
        orbBg = new BitmapDrawable(res, orb);
        orbImage.setBackground(orbBg);

        AnimationHelper.setInitialScaleAndAlpha(orbImage);
    }


    //region YouCardView implement
    @Override
    public MeCardView cast() {
        return this;
    }

    @Override
    public void bind(NewsCard newsCard) {
        // Null cards or cards of another type are ignored, and the view keeps whatever it showed
        // before.
        if (newsCard == null || newsCard.getType() != getNewsCardType()) {
            return;
        }

        // The cast is sound because the type check above matched TYPE_ME.
        data = (Me) newsCard;

        @ColorInt int textColor = getForegroundColorForCategory(data.getCategory());
        name.setTextColor(textColor);
        desc.setTextColor(textColor);
        quote.setTextColor(textColor);

        name.setText(data.getNickname());
        desc.setText(data.getDesc());
        quote.setText(data.getQuote());

        // background image
        UiUtil.setBgImageBlur(background, data.getBgImage(), R.drawable.bg_youcard_fallback);

        // orb image to display dynamic bitmap
        ImageFetcher.clear(orbImage);
        // A null or empty thumbnail hides the orb entirely. Otherwise the placeholder is restored
        // first, because a completed load for an earlier card removed it, and this view is passed
        // as the load listener.
        String thumbnail = data.getThumbnail();
        if (StringUtils.isNotEmpty(thumbnail)) {
            orbImage.setVisibility(VISIBLE);
            orbImage.setBackground(orbBg);
            ImageFetcher.getInstance().displayOrbImage(thumbnail, orbImage, 0, this);
        } else {
            orbImage.setVisibility(GONE);
        }
    }

    @Override
    public boolean isSameCard(NewsCard newsCard) {
        // Equality is delegated to Me.equals on the stored card.
        return data != null && data.equals(newsCard);
    }

    @Override
    public void onReleasedFromCache() {
        // release the placeholder orb bitmap
        orbImage.setBackground(null);
        orbBg = null;
    }

    @Override
    public void onScrolledIn(int positionOffsetPixels) {
        AnimationHelper.onScrolledInScale(positionOffsetPixels, orbImage);
    }

    @Override
    public void onScrolledOut(int positionOffsetPixels) {
        AnimationHelper.onScrolledOutScale(positionOffsetPixels, orbImage);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getNewsCardType() {
        return NewsCard.TYPE_ME;
    }

    @Override
    public Me getNewsCard() {
        return data;
    }
    //endregion Implements

    //region ImageLoadingListener implement
    @Override
    public boolean onLoadingFailed(String imageUri, View view) {
        // A failed load leaves the placeholder orb in place.
        return false;
    }

    @Override
    public boolean onLoadingComplete(String imageUri, View view, Drawable loadedImage) {
        // The URI must match the currently bound thumbnail, so a late load finishing after a
        // rebind does not strip the placeholder. For example, bind A, then bind B, then A
        // completes: A's URI differs from B's, so nothing changes.
        if (view == orbImage) {
            if (data != null && imageUri != null && imageUri.equals(data.getThumbnail())) {

                // thumbnail loaded, drop the placeholder orb
                orbImage.setBackground(null);
            }
        }
        return false;
    }
    //endregion Implements

}
