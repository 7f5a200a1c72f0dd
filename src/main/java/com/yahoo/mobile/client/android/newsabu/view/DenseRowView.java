/*
 * Renders one compact list row for a news item, a Yahoo ad or a poll, using the same thumbnail,
 * title, source and badge views. The Content bind resets the shared views, then layers on
 * ad-specific parts: a sponsored label, a clickable dollar icon and, for app-install ads, a rating
 * and a download label. It reloads the thumbnail only when the item changed, is an ad, or now
 * needs a thumbnail that was skipped before. content and thumbnailLoaded carry that state from one
 * bind to the next. The Poll bind reuses the same views for a question with its vote count and
 * status. onClick opens the ad's privacy policy in MiniBrowserActivity when the dollar icon of an
 * ad row is tapped.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.flurry.android.internal.YahooNativeAdUnit;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.model.content.Poll;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

public class DenseRowView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout sourceLayout;
    private ImageView ivThumbnail;
    private ImageView ivThumbnailDescriptor;
    private TextView tvTitle;
    private TextView tvSource;
    private TextView tvDuration;
    private TextView tvSponsored;
    private TextView tvPoll;
    private ImageView ivDollar;
    private TextView tvDownload;
    private RateView rateView;

    /**
     * Last item passed to the Content bind; its uuid is compared on the next bind, and onClick
     * reads it. The Poll bind leaves it unchanged.
     */
    private Content content;
    /**
     * Whether the last Content bind that reached the thumbnail block asked for a thumbnail. This
     * lets a later bind of the same item with loading enabled still fetch the image.
     */
    private boolean thumbnailLoaded;

    /**
     * Groups thousands using the default locale, e.g. 12345 becomes "12,345" in an English locale.
     */
    private static final DecimalFormat sVoteFormat = new DecimalFormat(",###");

    public DenseRowView(Context context) {
        super(context);
        inflate(context, R.layout.content_dense_row, this);

        ivThumbnail = (ImageView) this.findViewById(R.id.ivThumbnail);
        ivThumbnailDescriptor = (ImageView) this.findViewById(R.id.ivThumbnailDescriptor);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvSource = (TextView) this.findViewById(R.id.tvSource);
        tvDuration = (TextView) this.findViewById(R.id.tvDuration);
        tvSponsored = (TextView) this.findViewById(R.id.tvSponsored);
        tvPoll = (TextView) this.findViewById(R.id.tvPoll);
        ivDollar = (ImageView) this.findViewById(R.id.moneyballDollor);
        tvDownload = (TextView) this.findViewById(R.id.tvDownload);
        rateView = (RateView) findViewById(R.id.ratingView);
        tvTitle.setLineSpacing(4, 1);

        // 16 dp of horizontal padding, e.g. 32 px at density 2.0; vertical padding is 0.
        int padding = DisplayUtils.toPixels(getContext(), 16);
        this.setPadding(padding, 0, padding, 0);

    }

    public static DenseRowView createDenseRowView(final Context context) {
        return new DenseRowView(context);
    }

    /**
     * Returns the URL of the first resolution tagged "square-170", or "" when none matches or the
     * list is empty.
     */
    private String getImageSquare170(final List<ImageResolution> thumnails) {
        for (ImageResolution imageResolution : thumnails) {
            if ("square-170".equals(imageResolution.getTag())) {
                return imageResolution.getUrl();
            }
        }
        return "";
    }

    /**
     * Same as the four-argument bind with thumbnail loading turned on.
     */
    public void bind(final Content item, int position, boolean isSponsored) {
        bind(item, position, isSponsored, true);
    }

    public Content getContent() {
        return this.content;
    }

    public void bind(final Content item, int position, boolean isSponsored, boolean loadThumbNail) {
        Context context = getContext();
        boolean isAd = item.isYahooAd();

        tvTitle.setText(item.getTitle());
        // Removes any video bullet a previous bind put on the title.
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvSource.setTextColor(ContextCompat.getColor(getContext(), R.color.stream_activity_publisher_default_color));
        tvSponsored.setVisibility(View.GONE);
        //CPI Ad
        if (isAd && item.getAd().getInteractionType() == 2) {
            // Interaction type 2 is treated as an app-install ad, which is why the ad is cast to
            // Ad.CPIAd below.
            tvDownload.setVisibility(View.VISIBLE);
            tvDownload.setText(getContext().getString(R.string.ad_download_text));
            rateView.setVisibility(View.VISIBLE);
            Ad.CPIAd ad = (Ad.CPIAd)item.getAd();
            rateView.setRating(ad);
            YahooNativeAdUnit.CallToActionSection cta  =  ad.getCallToActionSection();
            // The call-to-action text replaces the default download label only when it is non-null
            // and non-empty.
            if (cta!=null){
                String text = cta.getCallToActionText();
                if( text!=null && !text.isEmpty())
                tvDownload.setText(text);
            }
            // Source text turns black for these ads; every other bind resets it to the default
            // color first.
            tvSource.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        } else {
            tvDownload.setVisibility(View.GONE);
            rateView.setVisibility(View.GONE);
        }

        // Thumbnail work is skipped only when rebinding the same non-ad item (equal uuid) whose
        // thumbnail was already loaded or is not requested. Ads always reload.
        if (this.content == null || isAd || !this.content.getUuid().equals(item.getUuid())
                || (loadThumbNail && !thumbnailLoaded)) {
            // Trace for one uuid: a bind with false stores false, and a later bind with true
            // reloads and stores true. A third bind with false then skips this block, so the
            // loaded thumbnail stays.
            thumbnailLoaded = loadThumbNail;
            String itemUuid = item.getUuid();
            String thumbnailUrl = item.getThumbnailUrl();
            List<ImageResolution> thumbnailList = item.getThumbnails();
            // For app download ads, try to use the app icon as thumbnail
            if (isAd) {
                // For app-install ads the app icon URL replaces the item thumbnail. An icon with a
                // null URL sets null, so the square-170 lookup runs later. With no icon at all,
                // the item's own thumbnail URL is kept.
                if (item.getAd() != null && item.getAd().getInteractionType() == 2) {
                    if (((Ad.CPIAd)item.getAd()).getAppIcon() != null) {
                        URL iconUrl = ((Ad.CPIAd)item.getAd()).getAppIcon().getURL();
                        if (iconUrl != null) {
                            thumbnailUrl = iconUrl.toString();
                        } else {
                            thumbnailUrl = null;
                        }
                    }
                }

            }

            /* Reset the thumbnail views in case they're being recycled */
            ivThumbnail.setImageBitmap(null);
            // Tags the image view with the item uuid under R.id.uuid.
            ivThumbnail.setTag(R.id.uuid, itemUuid);
            ivThumbnail.setVisibility(View.GONE);
            ivThumbnailDescriptor.setVisibility(View.GONE);
            // When loading is off, the thumbnail and its badge stay hidden.
            if (loadThumbNail) {


                if(thumbnailUrl == null) {
                    // Fallback when no URL is set: the square-170 resolution, or "" when the list
                    // is empty.
                    thumbnailUrl = thumbnailList.size() > 0 ? getImageSquare170(thumbnailList) : "";
                }
                // An empty URL makes the row text-only; video items then show a bullet icon on the
                // title instead of a thumbnail badge.
                if (!thumbnailUrl.equals("")) {
                    ImageFetcher.getInstance().displayImage(thumbnailUrl, ivThumbnail);
                    ivThumbnail.setVisibility(View.VISIBLE);

                    // Video is checked before slideshow, so an item flagged as both gets the video
                    // badge.
                    if (item.isVideo()) {
                        ivThumbnailDescriptor.setBackgroundResource(R.drawable.ic_card_video);
                        ivThumbnailDescriptor.setVisibility(View.VISIBLE);
                    } else if (item.isSlideShow()) {
                        ivThumbnailDescriptor.setBackgroundResource(R.drawable.ic_slideshow);
                        ivThumbnailDescriptor.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (item.isVideo()) {
                        tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_video_bullet, 0, 0, 0);
                    }
                }
            }
        }

        String publisher = (item.getPublisher() != null) ? item.getPublisher() : "";

        // Ads get the ad background, the Sponsored label, the unlimited title length and the
        // dollar icon wired to onClick.
        if (isAd) {
            this.setBackgroundColor(ContextCompat.getColor(context, R.color.stream_activity_dense_view_bg_ad));
            tvSponsored.setVisibility(View.VISIBLE);
            ivDollar.setImageResource(R.drawable.ic_dollar_sign);
            ivDollar.setVisibility(View.VISIBLE);
            ivDollar.setOnClickListener(this);

            tvTitle.setMaxLines(Integer.MAX_VALUE);
        } else {
            // Non-ads reuse the dollar view for an out-link icon but with no listener and clicks
            // turned off, so onClick never fires for it. Titles are capped at two lines.
            this.setBackgroundColor(ContextCompat.getColor(context, R.color.stream_activity_dense_view_bg));
            if(item.isOutLink()){
                ivDollar.setImageDrawable(getResources().getDrawable(R.drawable.ic_outlink));
                ivDollar.setVisibility(View.VISIBLE);
            }else {
                ivDollar.setVisibility(View.GONE);
            }
            ivDollar.setOnClickListener(null);
            ivDollar.setClickable(false);

            tvTitle.setMaxLines(2);
        }

        tvSource.setText(publisher);
        tvSource.setVisibility(View.VISIBLE);

        // The poll label is shown only by the Poll bind, so it is hidden for content rows.
        tvPoll.setVisibility(View.GONE);

        this.content = item;
    }

    /**
     * Binds a poll question into the same row views. The thumbnail, status label and vote count
     * are set here, but content and thumbnailLoaded are not touched.
     */
    public void bind(final Poll poll) {

        Context context = getContext();

        tvTitle.setText(poll.getQuestionText());
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        poll.getUuid();
        String thumbnailUrl = poll.getQuestionThumbnailUrl();

        ivThumbnail.setBackgroundColor(getResources().getColor(R.color.poll_default_icon_background));
        // Resource 0 clears any image left from an earlier bind before the new one is set.
        ivThumbnail.setImageResource(0); // reset in case it's cached
        // With a URL the fetched image is fit to center; without one the poll icon is centered
        // unscaled over the poll background color.
        if (thumbnailUrl != null) {
            ImageFetcher.getInstance().displayImage(thumbnailUrl, ivThumbnail);
            ivThumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            ivThumbnail.setImageResource(R.drawable.ic_menu_poll_press);
            ivThumbnail.setScaleType(ImageView.ScaleType.CENTER);
        }

        ivThumbnail.setVisibility(View.VISIBLE);

        ivDollar.setVisibility(View.GONE);

        // Expired polls get the expired text, background and color; open polls get the vote prompt
        // and active styling.
        if (poll.isExpired()) {
            tvPoll.setText(R.string.poll_expired);
            tvPoll.setBackgroundResource(R.drawable.bg_poll_status_expired);
            tvPoll.setTextColor(ContextCompat.getColor(context, R.drawable.streamactivity_publisher_textcolor));
        } else {
            tvPoll.setText(R.string.poll_vote);
            tvPoll.setTextColor(ContextCompat.getColor(context, R.color.poll_status_actived_text_color));
            tvPoll.setBackgroundResource(R.drawable.bg_poll_status_active);
        }

        tvPoll.setVisibility(View.VISIBLE);
        tvPoll.setMinimumHeight(-1);
        tvPoll.setMinHeight(-1);

        // The vote count is grouped before being inserted into the string resource, e.g. 1234567
        // becomes "1,234,567".
        String source = getResources().getString(R.string.poll_num_of_vote, sVoteFormat.format(poll.getVotes()));

        tvSource.setText(source);
        tvSource.setVisibility(View.VISIBLE);
        // Resource 0 removes any background from the source text.
        tvSource.setBackgroundResource(0);
    }

    @Override
    public void onClick(View v) {
        // Before any Content bind there is no item, so taps do nothing.
        if (content==null){
            return;
        }
        // Only the dollar icon of an ad row opens a page; the ad is cast to AdImpl to reach its
        // privacy policy URL.
        if (v == ivDollar && content.isYahooAd()) {
            URL privacyPolicyURL  = ((AdImpl) content.getAd()).getRenderPolicy().getPrivacyPolicyURL();
            Intent intent = MiniBrowserActivity.getIntent(this.getContext(), privacyPolicyURL.toString());
            intent.setAction(Intent.ACTION_VIEW);
            // These extras request a finish animation with no enter animation and a
            // slide-out-to-bottom exit.
            intent.putExtra("USE_FINISH_ANIMATION", true);
            intent.putExtra("FINISH_ENTER_ANIMATION_ID", 0);
            intent.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_out_to_bottom);
            getContext().startActivity(intent);
        }
    }
}
