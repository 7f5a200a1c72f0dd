/*
 * Draws one row of a visual content stream: a large background image with a reflection strip, a
 * title, a source line, a small icon, and extra widgets for app-install ads, polls and package
 * stories. Rows are reused, so each bind overload resets the widgets it touches. The two overloads
 * set tvSource's weight, tvPoll's left margin and tvSource's background to opposite values, so
 * whichever bind ran last decides the row's look. bind(Content, ...) keeps the content it drew.
 * onMeasure reads that content to size the background for ads, and detaching from the window
 * clears it.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.model.content.Poll;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.TypefaceUtils;

import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class VisualRowView extends RelativeLayout {

    private static final String ADS_PRIVACY_URL = "http://info.example/privacy/adinfo_geo.html";
    /**
     * Groups digits in threes, so 12345 votes formats as 12,345 when the default locale uses
     * commas.
     */
    private static final DecimalFormat sVoteFormat = new DecimalFormat(",###");
    private static Typeface robotoRegularTypeFace;
    private static Typeface robotoMediumTypeFace;

    private static final String WEB_URL = "WEB_URL";

    /**
     * Set only at the end of bind(Content, ...) and set to null on detach. onMeasure and
     * getContent read it.
     */
    private Content content;

    private View rlBackgroundWrapper;
    private View rlBackgroundContainer;
    private View ivBackgroundBtm;
    private ImageView ivBackground;
    private ImageView ivDollar;
    private ImageView ivBackgroundDescriptor;
    private TextView tvTitle;
    private TextView tvSource;
    private TextView tvPoll;
    private TextView tvDownload;
    private RateView rateView;
    private RelativeLayout pollTargetContainer;

    private LinearLayout titleContainer;
    private LinearLayout containerPackage;

    private Context context;

    public static VisualRowView createVisualRowView(Context context) {
        return new VisualRowView(context);
    }

    public VisualRowView(Context context) {
        super(context);
        init(context);
    }

    public VisualRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VisualRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the row layout with this view as root, so the lookups below search this view's own
     * children. All three constructors come through here.
     */
    private void init(Context context) {
        View.inflate(context, R.layout.content_visual_row, this);
        this.rlBackgroundWrapper = findViewById(R.id.content_item_row_root);
        this.rlBackgroundContainer = findViewById(R.id.backgroundContainer);
        this.ivBackground = (ImageView) findViewById(R.id.ivBackground);
        this.ivDollar = (ImageView) findViewById(R.id.moneyballDollor);
        this.ivBackgroundDescriptor = (ImageView) findViewById(R.id.ivBackgroundDescriptor);
        this.ivBackgroundBtm = findViewById(R.id.ivBackgroundBtm);
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.tvSource = (TextView) findViewById(R.id.tvSource);
        this.tvPoll = (TextView) findViewById(R.id.tvPoll);
        this.containerPackage = (LinearLayout) findViewById(R.id.containerPackage);
        this.titleContainer = (LinearLayout) findViewById(R.id.containerTitle);
        this.pollTargetContainer = (RelativeLayout) findViewById(R.id.tvTargetContainer);
        this.tvDownload = (TextView) findViewById(R.id.tvDownload);
        this.rateView = (RateView) findViewById(R.id.rateView);
        tvTitle.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
        // Adds 4 pixels of extra space between title lines and keeps the line-height multiplier at
        // 1.
        tvTitle.setLineSpacing(4, 1);
        this.context = context;
    }

    /**
     * Clears the previous image and reflection first, so an image from an earlier binding of this
     * reused row is not left showing if the new fetch delivers nothing.
     */
    private void setBackground(Content content) {
        ivBackground.setImageBitmap(null);
        ivBackgroundBtm.setBackgroundDrawable(null);
        ivBackground.setVisibility(VISIBLE);
        if (content.isYahooAd()) {
            rlBackgroundContainer.setVisibility(VISIBLE);
            Ad ad = content.getAd();
            // The cast to AdImpl gives access to the ad's render policy, whose background color
            // fills the title area for ads.
            titleContainer.setBackgroundColor(((AdImpl) ad).getRenderPolicy()
                    .getBackgroundColor());
            // If the ad has no 1200x627 image, the fetcher gets this empty URL. Ads pass null as
            // the reflection target, so no reflection strip is drawn for them.
            String cinemaUrl = "";
            AdImage cinemaImage = ad.get1200By627Image();
            if (cinemaImage != null) {
                cinemaUrl = cinemaImage.getURL().toString();
            }
            ImageFetcher.getInstance().displayCinemgraphAndReflection(
                    cinemaUrl,
                    ivBackground,
                    null,
                    null
            );
        } else {
            titleContainer.setBackgroundResource(R.drawable.streamactivity_visual_item_bg);

            ImageResolution mainImg = content.getMainImage();
            // With no main image, the whole background container is hidden, and onMeasure then
            // skips resizing the image.
            if (mainImg == null) {
                rlBackgroundContainer.setVisibility(GONE);
            } else {

                ImageFetcher.getInstance().displayCinemgraphAndReflection(
                        mainImg.getUrl(),
                        ivBackground,
                        null,
                        ivBackgroundBtm
                );
                rlBackgroundContainer.setVisibility(VISIBLE);
            }
        }

    }


    /**
     * Video is checked before slideshow, so content flagged as both gets the video icon.
     */
    private void showBackgroundDescriptor(Content content) {
        if (content.isVideo()) {
            ivBackgroundDescriptor.setBackgroundResource(R.drawable.ic_card_video);
            ivBackgroundDescriptor.setVisibility(VISIBLE);
        } else if (content.isSlideShow()){
            ivBackgroundDescriptor.setBackgroundResource(R.drawable.ic_slideshow);
            ivBackgroundDescriptor.setVisibility(VISIBLE);
        } else {
            ivBackgroundDescriptor.setVisibility(GONE);
        }
    }


    /**
     * Dropping the reference means a measure pass before the next bind uses the fixed image
     * height.
     */
    @Override
    public void onDetachedFromWindow() {
        content = null;
        super.onDetachedFromWindow();
    }

    /**
     * Sets the background image height from the ad image's aspect ratio,
     * or a fixed height for other content.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rlBackgroundContainer.getVisibility() == View.VISIBLE) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams params = ivBackground.getLayoutParams();
            AdImage cinemaImage = (content != null && content.isYahooAd()) ? content.getAd().get1200By627Image() : null;
            if (cinemaImage != null) {
                // The width is cast to float before multiplying, so no integer division truncates
                // the ratio; adding .5 rounds to the nearest pixel. For width 1080 and a 1200x627
                // image: 1080*627/1200 = 564.3, plus .5 = 564.8, truncated to 564. The height is
                // set before super.onMeasure so the children are measured with it.
                params.height = (int) ((float) width * cinemaImage.getHeight() / cinemaImage.getWidth() + .5f);
            } else {
                params.height = getResources().getDimensionPixelSize(R.dimen.visual_row_image_height);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public Content getContent() {
        return content;
    }

    public void setDefaultTextColor() {
        // Loads a color state list from an XML resource. If parsing fails, the error is logged and
        // the title keeps its previous colors. The parser is closed in either case.
        XmlResourceParser topicTextColors = getResources().getXml(R.drawable.streamactivity_topic_textcolor);
        try {
            this.tvTitle.setTextColor(ColorStateList.createFromXml(getResources(), topicTextColors));
        } catch (XmlPullParserException e) {
            Log.e("VisualRowView", "setReadColors", e);
        } catch (IOException e) {
            Log.e("VisualRowView", "setReadColors", e);
        } finally {
            topicTextColors.close();
        }
    }

    public void setReadColors() {
        XmlResourceParser topicTextColors = getResources().getXml(R.drawable.streamactivity_topic_read_textcolor);
        try {
            this.tvTitle.setTextColor(ColorStateList.createFromXml(getResources(), topicTextColors));
        } catch (XmlPullParserException e) {
            Log.e("VisualRowView", "setReadColors", e);
        } catch (IOException e) {
            Log.e("VisualRowView", "setReadColors", e);
        } finally {
            topicTextColors.close();
        }
    }

    /**
     * Binds a poll card. The card image URL is used unless it is null or empty, in which case the
     * thumbnail URL is used.
     */
    public void bind(final Poll poll, boolean enablePKView) {
        this.tvTitle.setText(poll.getQuestionText());
        // Removes any line limit so the whole question text shows.
        this.tvTitle.setMaxLines(Integer.MAX_VALUE);
        this.tvTitle.setSingleLine(false);
        String imgUrl = poll.getQuestionCardImageUrl();
        if (imgUrl == null || imgUrl.equals("")) {
            imgUrl = poll.getQuestionThumbnailUrl();
        }

        // The image is shown unless the URL is null, or the poll is in PK mode while the PK view
        // is disabled. Otherwise the image is hidden and the strip below it is painted white.
        if (imgUrl != null && (!poll.isPKMode() || enablePKView)) {
            ivBackground.setImageBitmap(null);
            ivBackgroundBtm.setBackgroundDrawable(null);
            ivBackground.setVisibility(VISIBLE);
            titleContainer.setBackgroundResource(R.drawable.streamactivity_visual_item_bg);
            ImageFetcher.getInstance().displayCinemgraphAndReflection(
                    imgUrl,
                    ivBackground,
                    null,
                    ivBackgroundBtm
            );
        } else {
            ivBackground.setVisibility(GONE);
            ivBackgroundBtm.setBackgroundColor(getResources().getColor(R.color.white));
        }
        this.ivBackgroundDescriptor.setVisibility(GONE);
        this.containerPackage.setVisibility(GONE);
        this.ivDollar.setVisibility(GONE);
        String voteCount = getResources().getString(R.string.poll_num_of_vote,
                sVoteFormat.format(poll.getVotes()));
        // An expired poll shows the expired label, with a status background, in tvSource and the
        // vote count in tvPoll. An open poll shows the vote count in tvSource and the expiry date
        // in tvPoll.
        if (poll.isExpired()) {
            String result = this.context.getResources().getString(R.string.poll_expired);
            tvSource.setText(result);
            tvSource.setBackgroundResource(R.drawable.bg_poll_status_expired);
            tvPoll.setText(voteCount);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // The expiry value is in seconds and is multiplied by 1000 to get milliseconds; 1000L
            // keeps the product in long arithmetic, so 1500000000 seconds becomes 1500000000000 ms
            // without overflow. The date is formatted in the device's default time zone.
            String date = sdf.format(new Date(poll.getExpireDate() * 1000L));
            String expireDate = getResources().getString(R.string.poll_expired_date, date);
            tvSource.setText(voteCount);
            tvSource.setBackgroundResource(0);
            tvPoll.setText(expireDate);
        }

        LinearLayout.LayoutParams sourceLayoutParames = (LinearLayout.LayoutParams) tvSource.getLayoutParams();
        sourceLayoutParames.width = LayoutParams.WRAP_CONTENT;
        // Weight 0 makes tvSource only as wide as its text. The content bind sets this weight back
        // to 1.
        sourceLayoutParames.weight = 0;
        this.tvSource.setLayoutParams(sourceLayoutParames);
        tvSource.setVisibility(VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvPoll.getLayoutParams();
        int magin = getResources().getDimensionPixelSize(R.dimen.visual_row_horizontal_margin);
        // The content bind resets this margin to 0.
        params.leftMargin = magin;
        tvPoll.setVisibility(VISIBLE);
        tvPoll.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        pollTargetContainer.setVisibility(enablePKView ? VISIBLE : GONE);
    }

    /**
     * Binds a story or an ad. The ad/non-ad branch runs first, then the background and descriptor,
     * then the source and package stories, and the content is stored near the end.
     */
    public void bind(Content content, int position, boolean showPackageNews) {
        boolean isYMAd = content.isYahooAd();

        // Title
        String title = content.getTitle();
        this.tvTitle.setText(title);

        // CPI Ads
        if (isYMAd && content.getAd().getInteractionType() == 2) {
            tvDownload.setVisibility(View.VISIBLE);
            tvDownload.setText(getContext().getString(R.string.ad_download_text));
            rateView.setVisibility(View.VISIBLE);
            Ad ad = content.getAd();
            Ad.CPIAd cpiAd = (Ad.CPIAd) content.getAd();
            rateView.setRating(cpiAd);

            // Extend the tvSource top margin.
            if (tvSource.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvSource.getLayoutParams();
                // The top margin is the display density times the dimension's pixel size, rounded.
                // For example, density 2 and a 6-pixel dimension give 12.
                int topMargin = Math.round(context.getResources().getDisplayMetrics().density *  context.getResources().getDimensionPixelSize(R.dimen.view_visual_source_top));
                params.setMargins(params.leftMargin, topMargin, params.rightMargin, 0);
                tvSource.setLayoutParams(params);
            }

            // The ad's call-to-action text replaces the default download label only when it is
            // non-null and non-empty.
            if (ad.isCallActionAvailable()) {
                final YahooNativeAdUnit.CallToActionSection callToActionSection = ad.getCallToActionSection();
                if (callToActionSection != null) {
                    String callToAction = callToActionSection.getCallToActionText();
                    if(callToAction != null && !callToAction.isEmpty()) {
                        tvDownload.setText(callToAction);
                    }
                }
            }
        } else {
            tvDownload.setVisibility(View.GONE);
            rateView.setVisibility(View.GONE);

            // Restore the tvSource margin.
            if (tvSource.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                // Non-install rows need zero top margin and the bottom margin restored, because
                // this reused row may last have shown an install ad.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvSource.getLayoutParams();
                int bottomMargin = Math.round(context.getResources().getDisplayMetrics().density *context.getResources().getDimensionPixelSize(R.dimen.view_visual_source_bottom));
                params.setMargins(params.leftMargin, 0, params.rightMargin, bottomMargin);
                tvSource.setLayoutParams(params);
            }
        }

        // Background
        setBackground(content);
        // Background Descriptor
        showBackgroundDescriptor(content);

        String publisher = null;
        // The package container is hidden first. Only valid package-story data shows it again
        // below.
        containerPackage.setVisibility(View.GONE);
        if (isYMAd) {
            // For ads, the source line is the sponsored label formatted around the publisher name.
            String sponsorLink = getResources().getString(R.string.ymad_sponsored,
                    content.getPublisher());
            publisher = sponsorLink;
            final AdRenderPolicy policy = ((AdImpl) content.getAd()).getRenderPolicy();
            // The ad icon goes into ivDollar. Tapping it opens the policy's privacy URL in the
            // mini browser, with a slide-out-to-bottom animation when it closes.
            ImageFetcher.getInstance().displayImage(policy.getAdIcon().getURL().toString(), ivDollar);
            final URL dollarSignUrl = policy.getPrivacyPolicyURL();
            ivDollar.setVisibility(View.VISIBLE);
            ivDollar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = MiniBrowserActivity.getIntent(getContext(),
                            dollarSignUrl.toString());
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("USE_FINISH_ANIMATION", true);
                    intent.putExtra("FINISH_ENTER_ANIMATION_ID", 0);
                    intent.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_out_to_bottom);

                    getContext().startActivity(intent);
                }
            });
        } else {
            publisher = content.getPublisher();
            // Non-ad content shows the outlink icon only for out-link stories. The click listener
            // is removed and the icon made unclickable, so a row that last showed an ad no longer
            // opens the privacy page.
            if (content.isOutLink()) {
                ivDollar.setImageDrawable(getResources().getDrawable(R.drawable.ic_outlink));
                ivDollar.setVisibility(View.VISIBLE);
            } else {
                ivDollar.setVisibility(View.GONE);
            }
            ivDollar.setOnClickListener(null);
            ivDollar.setClickable(false);
        }
        // A null or empty publisher hides the source line.
        if (publisher != null && !publisher.isEmpty()) {
            tvSource.setText(publisher);
            tvSource.setVisibility(View.VISIBLE);
        } else {
            tvSource.setVisibility(View.GONE);
        }

        // tvPoll is always hidden for content rows; only the poll bind fills it.
        tvPoll.setVisibility(View.GONE);
        if (showPackageNews) {
            tvPoll.setText("");
            tvPoll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvPoll.setVisibility(View.GONE);

            if (content.getPackageNews() != null &&
                    content.getPackageNewsTitles() != null &&
                    !content.getPackageNews().isEmpty()) {
                // Package URLs are comma-separated and titles are separated by "#!#". The children
                // are filled only when the counts match: "u1,u2" with "A#!#B" gives two entries.
                // On a mismatch, the container stays hidden from the reset above.
                final String[] urls = content.getPackageNews().split(",");
                final String[] titles = content.getPackageNewsTitles().split("#!#");

                if (urls.length == titles.length) {
                    // The container's tag holds the content uuid followed by a comma and the URL
                    // list.
                    containerPackage.setTag(content.getUuid() + "," + content.getPackageNews().toString());

                    containerPackage.setVisibility(View.VISIBLE);
                    int childrens = containerPackage.getChildCount();
                    // Child 0 is left as it is. Child i gets title i-1 and its index as tag, and
                    // children beyond the title count are hidden. Each of these children is cast
                    // to TextView.
                    for (int i = 1; i < childrens; i++) {
                        TextView tvSubtext = (TextView) containerPackage.getChildAt(i);
                        final int index = i - 1;
                        if (index < urls.length) {
                            tvSubtext.setTag(index);
                            tvSubtext.setText(titles[index]);
                            tvSubtext.setVisibility(View.VISIBLE);
                        } else {
                            tvSubtext.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Without package data, every entry's text and tag is cleared as well, so a reused
                // row keeps no stale links.
                containerPackage.setVisibility(View.GONE);
                int childrens = containerPackage.getChildCount();
                for (int i = 1; i < childrens; i++) {
                    TextView tvSubtext = (TextView) containerPackage.getChildAt(i);
                    tvSubtext.setVisibility(View.GONE);
                    tvSubtext.setTag(null);
                    tvSubtext.setText("");
                }
            }
        }

        this.content = content;

        LinearLayout.LayoutParams sourceLayoutParames = (LinearLayout.LayoutParams)tvSource.getLayoutParams();
        sourceLayoutParames.width = LayoutParams.WRAP_CONTENT;
        // Weight 1 lets tvSource fill the remaining width of its line. The poll bind sets this
        // weight back to 0.
        sourceLayoutParames.weight = 1;
        tvSource.setLayoutParams(sourceLayoutParames);

        // Clears the expired-status background the poll bind may have set.
        tvSource.setBackgroundResource(0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvPoll.getLayoutParams();
        int magin = 0;
        params.leftMargin = magin;
        // The PK target container appears only on poll cards in PK view.
        pollTargetContainer.setVisibility(GONE);
    }
}
