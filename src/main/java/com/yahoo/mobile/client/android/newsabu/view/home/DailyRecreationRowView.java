/*
 * Displays one row of a daily recreation list: a title, an optional publisher line, a thumbnail
 * and, for sponsored content, ad decorations such as a dollar icon, a download button and a
 * rating. `bind` is the entry point: it resets every view that a previous binding may have
 * changed, so a recycled row shows nothing stale, and only then stores the new content. Clicks on
 * the thumbnail or the dollar icon arrive at `onClick`, which passes them to `onClickInternal`.
 * That method reads the stored content to either open a photo slideshow or open the ad's privacy
 * page in a mini browser.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.yahoo.android.slideshow.model.SlideShowElement;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.PhotoSlideshowActivity;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.Image;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.view.RateView;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.TypefaceUtils;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DailyRecreationRowView extends RelativeLayout implements View.OnClickListener {
    public static long $_classId = 1018303962L;
    private static final String TAG;
    static {
        TAG = "DailyRecreationRowView";
    }

    /**
     * Set only as the last step of `bind`, so it stays null until the first binding completes;
     * click handling does nothing while it is null.
     */
    private Content content;

    private View vDivider;
    private View rlThumbWrapper;
    private ImageView ivThumbnail;
    private ImageView ivThumbnailDescriptor;
    private TextView tvTitle;
    private TextView tvSource;
    private TextView tvSponsored;
    private ImageView ivDollar;
    private TextView tvDownload;
    private RateView rateView;

    /**
     * Text and colours read from the layout in `init`. Non-ad bindings overwrite `tvSponsored`, so
     * these copies let a later ad binding put the original values back.
     */
    private CharSequence sponsoredAdText;
    private ColorStateList sponsoredAdColor;

    public static DailyRecreationRowView create(Context context) {
        return new DailyRecreationRowView(context);
    }

    public DailyRecreationRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DailyRecreationRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DailyRecreationRowView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Picks the ad thumbnail by a fixed preference: 180×180 first, then 627×627, then 82×82. It
     * returns null for a null ad or when none of the three sizes is present.
     */
    private AdImage getAdImage(Ad ad) {
        if (ad != null) {
            if (ad.get180By180Image() != null) {
                return ad.get180By180Image();
            } else if (ad.get627By627Image() != null) {
                return ad.get627By627Image();
            } else if (ad.get82By82Image() != null) {
                return ad.get82By82Image();
            }
        }
        return null;
    }

    /**
     * Inflates the row layout into this view and caches child references. Every constructor calls
     * it before `bind` can be used.
     */
    private void init(Context context) {
        inflate(context, R.layout.daily_recreation_row, this);
        vDivider = findViewById(R.id.vDivider);
        rlThumbWrapper = findViewById(R.id.rlThumbWrapper);
        ivThumbnail = (ImageView) findViewById(R.id.ivThumbnail);
        ivThumbnailDescriptor = (ImageView) findViewById(R.id.ivThumbnailDescriptor);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSponsored = (TextView) findViewById(R.id.tvSponsored);
        tvSource = (TextView) findViewById(R.id.tvSource);
        ivDollar = (ImageView) findViewById(R.id.ivMoneyballDollor);
        tvDownload = (TextView) findViewById(R.id.tvDownload);
        rateView = (RateView) findViewById(R.id.rateView);
        tvTitle.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
        tvTitle.setLineSpacing(4.0F, 1.0F);

        // store sponsored ad text and color
        sponsoredAdText = tvSponsored.getText();
        sponsoredAdColor = tvSponsored.getTextColors();
    }

    /**
     * Builds slideshow elements from the content's appended images. It stops quietly if that value
     * is not a List, and opens the slideshow at index 0 only when there is at least one image.
     */
    private void launchSlideshowLightbox() {
        List<SlideShowElement> slideShowElements = new ArrayList<>();
        Object appendContent = content.getAppendContent();
        if (!(appendContent instanceof List)) {
            return;
        }
        // Unchecked cast: only the List type is tested, so each entry is assumed to be an `Image`.
        List<Image> images = (List<Image>) appendContent;
        int count = images.size();
        for (int i = 0; i < count; i++) {
            Image image = images.get(i);
            slideShowElements.add(image.toElement());
        }
        SlideShowElement[] elements = slideShowElements.toArray(new SlideShowElement[0]);
        if (elements.length > 0) {
            PhotoSlideshowActivity.launchActivity(getContext(), elements, 0);
        }
    }

    /**
     * Acts on a click only when the clicked view and the current content agree. A thumbnail click
     * needs slideshow content, and a dollar-icon click needs a Yahoo ad; any other combination is
     * ignored.
     */
    private void onClickInternal(View v) {
        if (content == null) {
            return;
        }
        if (v == rlThumbWrapper && content.isSlideShow()) {
            launchSlideshowLightbox();
        } else if (v == ivDollar && content.isYahooAd()) {
            Ad adBean = content.getAd();
            URL privacyLinkUrl = ((AdImpl) adBean).getRenderPolicy().getPrivacyPolicyURL();
            if (privacyLinkUrl != null) {
                String url = privacyLinkUrl.toString();
                // The mini browser is opened with finish-animation extras. These set an enter
                // animation id of 0 and slide the page out to the bottom when it closes.
                Intent intent = MiniBrowserActivity.getIntent(getContext(), url);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("USE_FINISH_ANIMATION", true);
                intent.putExtra("FINISH_ENTER_ANIMATION_ID", 0);
                intent.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_out_to_bottom);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * `countryNoneAdText` and `countryDailyRecreationTextColor` are applied only on the non-ad
     * path, as the label text and colour.
     */
    public void bind(Content content, boolean showDivider, String countryNoneAdText,
                     @ColorInt int countryDailyRecreationTextColor) {
        String title = content.getTitle();
        tvTitle.setText(title);

        String publisher = content.getPublisher();
        if (!StringUtils.isEmpty(publisher)) {
            tvSource.setText(publisher);
            // The colour is set again on every bind because the ad path may have switched it to
            // black for interaction type 2.
            tvSource.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.card_publisher_text));
            tvSource.setVisibility(VISIBLE);
        } else {
            tvSource.setVisibility(GONE);
        }

        vDivider.setVisibility(showDivider? VISIBLE : GONE);

        // ads
        Ad ad = content.isYahooAd() ? content.getAd() : null;
        if (ad != null) {
            setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.thumbnail_row_ad_bg));
            int adInteractionType = ad.getInteractionType();
            // Only interaction type 2 shows the download button and rating. In that case the ad is
            // cast to `Ad.CPIAd` for `setRating`.
            if (adInteractionType == 2) {
                tvSource.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                tvDownload.setVisibility(View.VISIBLE);
                tvDownload.setText(getContext().getString(R.string.ad_download_text));
                rateView.setVisibility(VISIBLE);
                rateView.setRating((Ad.CPIAd) ad);

                // if we have other call to action text, set it
                YahooNativeAdUnit.CallToActionSection sectionData = content.getAd().getCallToActionSection();
                if (sectionData != null) {
                    String callToActionText = sectionData.getCallToActionText();
                    if (callToActionText != null && !callToActionText.isEmpty()) {
                        tvDownload.setText(callToActionText);
                    }
                }
            } else {
                tvDownload.setVisibility(View.GONE);
                rateView.setVisibility(GONE);
            }

            ivDollar.setImageResource(R.drawable.ic_dollar_sign);
            ivDollar.setVisibility(VISIBLE);
            // The dollar icon gets this row as its listener only for ads. On the non-ad path the
            // listener is removed, even when the icon shows the outlink image.
            ivDollar.setOnClickListener(this);

            // restore the stored sponsored text and color for ads
            tvSponsored.setText(sponsoredAdText);
            tvSponsored.setTextColor(sponsoredAdColor);
            // Ad titles have no line limit, while non-ad titles are capped at 2 lines below.
            tvTitle.setMaxLines(Integer.MAX_VALUE);
        } else {
            setBackground(null);
            tvDownload.setVisibility(View.GONE);
            rateView.setVisibility(GONE);

            if (content.isOutLink()) {
                Drawable outlinkDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_outlink);
                ivDollar.setImageDrawable(outlinkDrawable);
                ivDollar.setVisibility(VISIBLE);
            } else {
                ivDollar.setVisibility(GONE);
            }
            ivDollar.setOnClickListener(null);

            // use the given text and color for non-ad rows
            tvSponsored.setText(countryNoneAdText);
            tvSponsored.setTextColor(countryDailyRecreationTextColor);

            // add separator character
            if (tvSource.getVisibility() == VISIBLE) {
                CharSequence sourceText = tvSource.getText();
                tvSource.setText(new StringBuilder("｜ ").append((Object) sourceText).toString());
            }

            tvTitle.setMaxLines(2);
        }

        // Clears both images first, so a recycled row does not show the previous thumbnail while
        // the new one loads.
        ivThumbnail.setImageBitmap(null);
        ivThumbnailDescriptor.setImageBitmap(null);
        // The thumbnail source depends on the row type. Ads use `getAdImage`; other content uses
        // the "square-170" tag image. If neither yields a URL, the thumbnail area is hidden.
        String thumbnailUrl = null;
        if (content.isYahooAd()){
            AdImage adImage = getAdImage(content.getAd());
            if (adImage != null) {
                thumbnailUrl = adImage.getURL().toString();
            }
        } else {
            ImageResolution imageResolution = content.getTagImage("square-170");
            if (imageResolution != null) {
                thumbnailUrl = imageResolution.getUrl();
            }
        }
        if (thumbnailUrl != null) {
            rlThumbWrapper.setVisibility(VISIBLE);
            // Turned off on every bind, so the thumbnail responds to clicks only for slideshow
            // content, which re-enables it below.
            rlThumbWrapper.setClickable(false);
            // show thumbnail image
            ImageFetcher.getInstance().displayImage(thumbnailUrl,
                    ivThumbnail, true, null);

            // show descriptor icon
            if (content.isVideo()) {
                ivThumbnailDescriptor.setBackgroundResource(R.drawable.ic_card_video);
                ivThumbnailDescriptor.setVisibility(VISIBLE);
            } else if (content.isSlideShow()) {
                ivThumbnailDescriptor.setBackgroundResource(R.drawable.ic_slideshow);
                ivThumbnailDescriptor.setVisibility(VISIBLE);
                rlThumbWrapper.setClickable(true);
                rlThumbWrapper.setOnClickListener(this);
            } else {
                ivThumbnailDescriptor.setVisibility(GONE);
            }
        } else {
            rlThumbWrapper.setVisibility(GONE);
        }

        this.content = content;
    }

    /**
     * Binds an ad row with null label text and a colour of 0. These values take effect only if the
     * content turns out not to be an ad.
     */
    public void bindAd(Content content, boolean showDivider) {
        bind(content, showDivider, null, 0);
    }

    public Content getContent() {
        return content;
    }

    public long $_getClassId() {
        return $_classId;
    }

    @Override
    public void onClick(View view) {
        if ($_getClassId() != $_classId) {
            onClickInternal(view);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        onClickInternal(view);
    }
}
