/*
 * Renders one feed card as a FrameLayout. The card fills the same set of inflated child views from
 * a regular content item, a sponsored ad or a poll. Callers pick a bind overload. Each overload
 * first resets the views that the previous item may have changed, then routes to bindAd,
 * bindNormal or bindPoll, which share the title, publisher, catalog and cover helpers. Video items
 * and video ads put a reusable VideoHolder's container inside the cover frame, sized 16:9. The
 * scrolling host can ask how much of the cover is on screen, which it can use to auto-play or
 * pause video.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.yahoo.android.slideshow.model.SlideShowElement;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.PhotoSlideshowActivity;
import com.yahoo.mobile.client.android.newsabu.adapter.ContentItemsAdapter;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.fragment.IvideoAutoPlayControl;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.Image;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.model.content.Poll;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.common.util.ConfigManager;
import com.yahoo.mobile.common.util.FollowCountConverter;
import com.yahoo.mobile.common.util.ImageFetcher;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CardRowView extends FrameLayout implements View.OnClickListener {
    /**
     * Callback for the save icon, supplied on each non-poll bind; the icon is redrawn only when
     * the callback reports that the saved state changed.
     */
    public interface OnSaveButtonClickListener {
        /**
         * @param saved true to set save state; false to remove from saved list
         * @return true if state changed
         */
        boolean onSaveButtonClicked(Content content, boolean saved, int position);
    }
    /**
     * Compared in onClick against getClassId(), so a subclass that overrides getClassId skips the
     * click hook call.
     */
    public static long classId = 4112051206L;
    private static final String ADS_PRIVACY_URL = "http://privacy.example/privacy/us/adinfo_geo.html";
    private static final String WEB_URL = "WEB_URL";
    /**
     * Groups thousands for vote counts, e.g. 1234 is shown as "1,234".
     */
    private static final DecimalFormat sVoteFormat = new DecimalFormat(",###");
    /**
     * When true, the category label shows only on ads, as the sponsored label, and is gone on
     * other items.
     */
    private final boolean hideCategoryDisplay;
    /**
     * When true, non-ad items show their override title instead of the regular title.
     */
    private final boolean useOverrideTitle;
    private TextView tvTitle;
    private TextView tvPublisher;
    private TextView tvCatalog;
    private ImageView ivCoverphoto;
    private ImageView ivShare;
    private ImageView ivSave;
    private FrameLayout flCoverContainer;
    private RelativeLayout rlAppAdContainer;
    private TextView tvComment;
    private ImageView ivAppIcon;
    private TextView tvDownload;
    private RateView rateView;
    private TextView tvSummary;
    private TextView tvVoteDate;
    private ImageView ivIcon;
    private ImageView ivMoneyBall;
    private TextView tvAppName;
    private TextView tvMore;
    private LinearLayout llCommentShare;
    private Content content;
    private String category;
    /**
     * Created lazily the first time a video item or video ad is bound, then kept and reinitialized
     * for later items bound to this view.
     */
    private ContentItemsAdapter.VideoHolder videoHolder;
    private Activity activity;
    private CardView cardView;
    private int position;
    @ColorInt
    private int themeColor;
    private OnSaveButtonClickListener saveButtonListener;
    /**
     * Last value computed by getVideoVisibilityPercents, kept between calls.
     */
    private int videoPercent;
    /**
     * Reused rectangle filled by getLocalVisibleRect, in the cover frame's own coordinates.
     */
    private Rect mCurrentVideoViewRect = new Rect();
    /**
     * Stored by the four-argument bind and passed to the VideoHolder only when that holder is
     * first created.
     */
    private IvideoAutoPlayControl autoPlayControl;
    /**
     * Inflates the card layout into this view and caches every child it later binds. Only the save
     * icon gets its click listener here; the cover frame and ad info icon get theirs during bind.
     */
    public CardRowView(Activity activity, String category, @ColorInt int themeColor,
                boolean hideCategoryDisplay, boolean useOverrideTitle) {
        super(activity);
        inflate(activity, R.layout.content_card_row, this);
        this.category = category;
        ivCoverphoto = (ImageView)findViewById(R.id.ivCoverphoto);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvPublisher = (TextView)findViewById(R.id.tvPublisher);
        tvCatalog = (TextView)findViewById(R.id.tvCatalog);
        ivShare = (ImageView)findViewById(R.id.ivShare);
        ivSave = (ImageView)findViewById(R.id.ivSave);
        tvComment = (TextView)findViewById(R.id.tvComment);
        ivAppIcon = (ImageView)findViewById(R.id.ivAppIcon);
        tvDownload = (TextView)findViewById(R.id.tvDownload);
        tvSummary = (TextView)findViewById(R.id.tvSummary);
        tvVoteDate = (TextView)findViewById(R.id.tvVoteDate);
        ivIcon = (ImageView)findViewById(R.id.ivIcon);
        ivMoneyBall = (ImageView)findViewById(R.id.ivMoneyballDollor);
        flCoverContainer = (FrameLayout)findViewById(R.id.flCoverContainer);
        rlAppAdContainer = (RelativeLayout) findViewById(R.id.rlAppAdContainer);
        llCommentShare= (LinearLayout) findViewById(R.id.llCommnetShare);
        rateView = (RateView)findViewById(R.id.rateView);
        tvAppName = (TextView)findViewById(R.id.tvAppName);
        tvMore = (TextView)findViewById(R.id.tvMore);
        cardView = (CardView)findViewById(R.id.content_card_view);
        this.themeColor = themeColor;
        this.hideCategoryDisplay = hideCategoryDisplay;
        // Sets the sponsored label once up front, because bindCatalog does not set the label text
        // when the category display is hidden.
        if (hideCategoryDisplay) {
            setCatalogForAd();
        }
        this.useOverrideTitle = useOverrideTitle;
        ivSave.setOnClickListener(this);
        this.activity = activity;
    }


    /**
     * Fills an ad card. Ads with interaction type 2 show the app name, rating, icon and a download
     * button. Other ads show a "more" link instead. Either kind may show the ad's call-to-action
     * text and may embed its video. Titles are never clamped for ads.
     */
    private void bindAd(int position){
        bindTitle();
        bindPublisher();
        bindCatalog();
        bindCoverOrSum(position);
        // interaction type 2: app install ad
        if (content.getAd().getInteractionType() == 2) {
            rlAppAdContainer.setVisibility(VISIBLE);
            tvDownload.setVisibility(VISIBLE);
            tvDownload.setText(getContext().getText(R.string.ad_download_text));
            tvMore.setVisibility(GONE);
            tvPublisher.setVisibility(INVISIBLE);
            llCommentShare.setVisibility(GONE);
            tvAppName.setText(content.getPublisher());
            // A type 2 ad is assumed to be a CPIAd; the cast would throw for any other Ad
            // implementation.
            Ad.CPIAd cpiAd = (Ad.CPIAd) content.getAd();
            if(cpiAd != null){
                rateView.setRating(cpiAd);
                AdImage icon = cpiAd.getAppIcon();
                if (icon != null && icon.getURL() != null) {
                    ivAppIcon.setVisibility(VISIBLE);
                    ImageFetcher.getInstance().displayImage(icon.getURL().toString(), ivAppIcon, false, null);
                } else {
                    ivAppIcon.setVisibility(GONE);
                }
                YahooNativeAdUnit.CallToActionSection callToAction = cpiAd.getCallToActionSection();
                if(callToAction != null){
                    String callToActionText = callToAction.getCallToActionText();
                    // Keeps the default download label when the ad supplies no call-to-action text
                    // or an empty one.
                    if(callToActionText != null && !callToActionText.isEmpty()){
                        tvDownload.setText(callToActionText);
                    }
                }
            }else{
                ivAppIcon.setVisibility(GONE);
            }
            // media type 1: video
            if(content.getAd().getMediaType() == 1 && content.getAd().getVideoSection() != null){
                bindVideoAd(position);
            }
        } else {
            rlAppAdContainer.setVisibility(GONE);
            tvDownload.setVisibility(GONE);
            tvMore.setVisibility(VISIBLE);
            tvMore.setText(getContext().getText(R.string.ad_more_text));
            YahooNativeAdUnit.CallToActionSection callToAction = content.getAd().getCallToActionSection();
            if(callToAction != null){
                String callToActionText = callToAction.getCallToActionText();
                if(callToActionText != null && !callToActionText.isEmpty()){
                    tvMore.setText(callToActionText);
                }
            }
            if(content.getAd().getMediaType() == 1 && content.getAd().getVideoSection() != null){
                bindVideoAd(position);
            }
        }
        // Undoes the two-line limit that bindNormal sets, because this view may earlier have been
        // bound to a non-ad item.
        tvTitle.setMaxLines(Integer.MAX_VALUE);
    }

    /**
     * With the category display hidden, only ads show the label. Non-ads give the title a top
     * margin equal to the label's top padding, so the spacing stays close. Otherwise the label
     * reads "sponsored" for ads and shows the category name in the theme color for other items.
     */
    private void bindCatalog(){
        if (hideCategoryDisplay) {
            if (content.isYahooAd()) {
                ((MarginLayoutParams)tvTitle.getLayoutParams()).topMargin = 0;
                tvCatalog.setVisibility(VISIBLE);
            } else {
                ((MarginLayoutParams)tvTitle.getLayoutParams()).topMargin = tvCatalog.getPaddingTop();
                tvCatalog.setVisibility(GONE);
            }
        } else {
            if (content.isYahooAd()) {
                setCatalogForAd();
            } else {
                tvCatalog.setText(category);
                tvCatalog.setTextColor(themeColor);
            }
        }
    }

    /**
     * Shows the comment count only when the comment feature is on and the item is not of type
     * "cardnews". The view is hidden when the feature is off or the item is an out-link. In the
     * remaining case the content, position and category are stored as view tags.
     */
    private void bindComment(int position) {
        tvComment.setVisibility(VISIBLE);
        if (!"cardnews".equals(content.getType()) && HomerunApplication.hasCommentFeature()) {
            tvComment.setText(FollowCountConverter.getStringOfCount(content.getCommentCount()));
        } else {
            tvComment.setText(null);
        }
        if(!HomerunApplication.hasCommentFeature()){
            tvComment.setVisibility(GONE);
        }else if (content.isOutLink()){
            tvComment.setVisibility(GONE);
        }else{
            ivSave.setVisibility(VISIBLE);
            tvComment.setTag(R.id.content, content);
            tvComment.setTag(R.id.position, position);
            tvComment.setTag(R.id.category, category);
        }
    }

    /**
     * Picks a cover URL: the 1200x627 image for ads, or the "fit-width-640" tag image for other
     * content. When no URL is found, the summary text is shown in place of the cover frame. When
     * there is a cover, an overlay icon marks video, slideshow or "cardnews" items, and only
     * slideshows make the cover clickable.
     */
    private void bindCoverOrSum(int position){
        // Detaches any previous video first, so that a video from an earlier item does not keep
        // playing over the new cover.
        unBindVideo();
        String coverImageUrl = null;
        if(content.isYahooAd()){
            AdImage image = content.getAd().get1200By627Image();
            if(image != null)
                coverImageUrl = image.getURL().toString();

        }else{
            ImageResolution imgResolution = content.getTagImage("fit-width-640");
            if(imgResolution != null)
                coverImageUrl = imgResolution.getUrl();
        }
        if(coverImageUrl != null){
            tvSummary.setVisibility(GONE);
            flCoverContainer.setVisibility(VISIBLE);
            // Cleared on every bind so that a non-slideshow item reusing this view does not keep
            // the slideshow click behavior.
            flCoverContainer.setClickable(false);
            ivCoverphoto.setVisibility(VISIBLE);
            if(content.isVideo()){
                ivIcon.setImageResource(R.drawable.ic_card_video);
                ivIcon.setVisibility(VISIBLE);
                bindVideoContent(position);
            } else if(content.isSlideShow()){
                ivIcon.setImageResource(R.drawable.ic_slideshow);
                ivIcon.setVisibility(VISIBLE);
                flCoverContainer.setClickable(true);
                flCoverContainer.setOnClickListener(this);
            } else if ("cardnews".equals(content.getType())){
                ivIcon.setImageResource(R.drawable.ic_card_youcard);
                ivIcon.setVisibility(VISIBLE);
            }
            // Clears the old bitmap before the async load, so the previous item's picture is not
            // briefly shown on the new card.
            ivCoverphoto.setImageBitmap(null);
            ImageFetcher.getInstance().displayImage(coverImageUrl, ivCoverphoto);
        }else{
            tvSummary.setText(content.getSummary());
            flCoverContainer.setVisibility(GONE);
            tvSummary.setVisibility(VISIBLE);
        }
    }

    /**
     * Fills a regular content card. Save, share and comment controls are bound here, and the title
     * is limited to two lines.
     */
    private void bindNormal(int position){
        bindTitle();
        bindPublisher();
        bindCatalog();
        bindCoverOrSum(position);
        bindComment(position);
        bindShare(position);
        bindSave();
        tvTitle.setMaxLines(2);
    }

    private void bindPoll(Poll content) {
        bindQuestion(content);
        bindPollImg(content);
        bindPollInfo(content);
    }

    /**
     * Uses the card image and falls back to the thumbnail when the card image is null or empty;
     * with neither, the cover is hidden.
     */
    private void bindPollImg(Poll content) {
        String coverImageUrl = content.getQuestionCardImageUrl();
        if(coverImageUrl == null || coverImageUrl.equals("")) {
            coverImageUrl = content.getQuestionThumbnailUrl();
        }
        if(coverImageUrl != null){
            ivCoverphoto.setImageBitmap(null);
            tvSummary.setVisibility(GONE);
            ivCoverphoto.setVisibility(VISIBLE);
            ivCoverphoto.setImageBitmap(null);
            ImageFetcher.getInstance().displayImage(coverImageUrl, ivCoverphoto);
        }else{
            ivCoverphoto.setVisibility(GONE);
        }
    }

    /**
     * Expired polls show the ended text in the publisher slot and the vote count below it. Open
     * polls show the vote count in the publisher slot and the closing date below it. The expire
     * date is in seconds, so it is multiplied by 1000L, which also keeps the product in long
     * range. The date is formatted as yyyy/MM/dd in the default locale and time zone.
     */
    private void bindPollInfo(Poll content) {
        String voteStr = getResources().getString(R.string.poll_num_of_vote, sVoteFormat.format(content.getVotes()));
        if (content.isExpired()) {
            tvPublisher.setText("已結束");
            tvVoteDate.setText(voteStr);
        } else {
            final String EXPIRED_FORMAT = "yyyy/MM/dd";
            SimpleDateFormat sdf = new SimpleDateFormat(EXPIRED_FORMAT);
            String expiredStr = getResources().getString(R.string.poll_expired_date, sdf.format(
                    new Date(content.getExpireDate() * 1000L)));
            tvPublisher.setText(voteStr);
            tvVoteDate.setText(expiredStr);
        }
    }

    private void bindPublisher(){
        String publisher = content.getPublisher();
        // INVISIBLE rather than GONE keeps the publisher row's space, so the card layout does not
        // shift when the publisher is missing.
        if(!StringUtils.isEmpty(publisher)){
            tvPublisher.setText(publisher);
            tvPublisher.setVisibility(VISIBLE);
        }else{
            tvPublisher.setVisibility(INVISIBLE);
        }
    }

    /**
     * Polls show the whole question. Both the line limit and single-line mode are reset because
     * the view may have been bound to a clamped title before.
     */
    private void bindQuestion(Poll content) {
        tvTitle.setText(content.getQuestionText());
        tvTitle.setMaxLines(Integer.MAX_VALUE);
        tvTitle.setSingleLine(false);
    }

    /**
     * Out-links have no save icon; for other items the icon reflects the current saved state.
     */
    private void bindSave(){
        if (content.isOutLink()) {
            ivSave.setVisibility(GONE);
        } else {
            ivSave.setVisibility(VISIBLE);
            updateSaveButtonState();
        }
    }


    /**
     * Stores the item, position and category as tags on the share icon. Sharing is enabled only
     * for a non-null, non-empty link.
     */
    private void bindShare(int position){
        ivShare.setTag(R.id.content, content);
        ivShare.setTag(R.id.position, position);
        ivShare.setTag(R.id.category, category);
        ivShare.setEnabled(
                (content.getLink() == null) ? false : !content.getLink().isEmpty());
    }

    private void bindTitle(){
        // Ads always use their own title, even when override titles are on.
        String titleText = (useOverrideTitle && !content.isAd()) ?
                content.getOverrideTitle() : content.getTitle();
        tvTitle.setText(titleText);
    }

    /**
     * Embeds an ad's video in the cover frame, using the same sizing and holder-reuse steps as
     * bindVideoContent.
     */
    private void bindVideoAd(int position) {
        int videoHolderWidth;
        int videoHolderHeight;
        if(content.getAd().getVideoSection() != null) {
            videoHolderWidth = DisplayUtils.getDisplayWidthPixels(getContext()) - getResources().getDimensionPixelOffset(R.dimen.card_row_horizontal_margin) * 2;
            // 16:9 height from the margin-adjusted screen width, e.g. 1080 - 2*16 = 1048 wide
            // gives (int)589.5 = 589 high.
            videoHolderHeight = (int)(videoHolderWidth * 9f / 16f);
            boolean needBind = false;
            if(videoHolder == null) {
                videoHolder = ContentItemsAdapter.VideoHolder.newInstance(activity, content, videoHolderWidth, videoHolderHeight,
                        position, autoPlayControl);
                needBind = true;
            }else if(!videoHolder.isInFullScreen() || videoHolder.getBindContent() != content){
                videoHolder.initialize(content, position);
                needBind = true;
            }else if(videoHolder.getBindContent() == content && videoHolder.isInFullScreen()){
                needBind = true;
            }
            if(needBind){
                if(videoHolder.getVideoContainer().getParent() instanceof ViewGroup) {
                    ((ViewGroup)videoHolder.getVideoContainer().getParent()).removeView(videoHolder.getVideoContainer());
                }
                flCoverContainer.addView(videoHolder.getVideoContainer(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ViewGroup.LayoutParams layoutParams = flCoverContainer.getLayoutParams();
                layoutParams.width = videoHolderWidth;
                layoutParams.height = videoHolderHeight;
                flCoverContainer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Sizes the video to the screen width minus both horizontal margins, at 16:9. It then creates,
     * reinitializes or keeps the VideoHolder. If the holder is in full screen on this same content
     * it is not reinitialized, so playback state is kept. needBind ends up true in every branch
     * once a holder exists, so the container is always moved into this card's cover frame.
     */
    private void bindVideoContent(int position) {
        int videoHolderWidth = DisplayUtils.getDisplayWidthPixels(getContext()) - getResources().getDimensionPixelOffset(R.dimen.card_row_horizontal_margin) * 2;
        int videoHolderHeight  = (int)(videoHolderWidth * 9f / 16f);
        boolean needBind = false;
        if (videoHolder == null) {
            videoHolder = ContentItemsAdapter.VideoHolder.newInstance(activity, content, videoHolderWidth, videoHolderHeight,
                    position, autoPlayControl);
            needBind = true;
        } else if(!videoHolder.isInFullScreen() || videoHolder.getBindContent() != content) {
            videoHolder.initialize(content,  position);
            needBind = true;
        } else if(videoHolder.getBindContent() == content && videoHolder.isInFullScreen()) {
            needBind = true;
        }
        if (needBind) {
            View videoContainer = videoHolder.getVideoContainer();
            // A View can have only one parent, and addView throws if the container is still
            // attached to another card or a full-screen host, so it is detached first.
            if(videoContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup)videoContainer.getParent()).removeView(videoContainer);
            }
            flCoverContainer.addView(videoContainer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Also resizes the cover frame itself, because its layout params from the layout
            // resource do not match the 16:9 video box.
            ViewGroup.LayoutParams layoutParams = flCoverContainer.getLayoutParams();
            layoutParams.width = videoHolderWidth;
            layoutParams.height = videoHolderHeight;
            flCoverContainer.setLayoutParams(layoutParams);
        }
    }

    public static CardRowView createCardRowView(Activity activity, String category,
            @ColorInt int themeColor, boolean hideCategoryDisplay, boolean useOverrideTitle) {
        return new CardRowView(activity, category, themeColor, hideCategoryDisplay, useOverrideTitle);
    }

    /**
     * Opens the slideshow at the first photo. Nothing happens when the appended content is not a
     * List or is empty. The elements are assumed to be Image instances, since the unchecked cast
     * only checks for List.
     */
    private void launchSlideshowLightbox() {
        List<SlideShowElement> elements = new ArrayList<SlideShowElement>();
        Object appendContent = content.getAppendContent();
        if (!(appendContent instanceof List<?>)) {
            return;
        }
        List<Image> photos = (List<Image>) appendContent;
        int count = photos.size();
        for (int i = 0; i < count; i++) {
            elements.add(photos.get(i).toElement());
        }
        SlideShowElement[] array = elements.toArray(new SlideShowElement[0]);
        if (array.length > 0) {
            PhotoSlideshowActivity.launchActivity(getContext(), array, 0);
        }
    }

    private void handleClick(View v) {
        // Poll cards set content to null, so every click on a poll card is ignored here.
        if (content == null) {
            return;
        }

        if (v == flCoverContainer) {
            if ( content.isSlideShow()) {
                launchSlideshowLightbox();
            }
        }else if(v == ivMoneyBall && content.isYahooAd()){
            // The ad info icon opens the ad's privacy policy URL in the mini browser. The extras
            // ask for a slide-out-to-bottom animation when that browser finishes.
            URL url = ((AdImpl)content.getAd()).getRenderPolicy().getPrivacyPolicyURL();
            final Intent intent = MiniBrowserActivity.getIntent(getContext(), url.toString());
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("USE_FINISH_ANIMATION", true);
            intent.putExtra("FINISH_ENTER_ANIMATION_ID", 0);
            intent.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_out_to_bottom);
            getContext().startActivity(intent);
        }else if(v == ivSave){
            // The icon is redrawn only if the listener reports a change; a missing listener leaves
            // the state alone.
            if (saveButtonListener != null &&
                    saveButtonListener.onSaveButtonClicked(content, !content.isSaved(), position)) {
                updateSaveButtonState();
            }
        }
    }

    /**
     * Overridable identity that onClick compares against the static classId.
     */
    public long getClassId(){
        return classId;
    }

    @Override
    public void onClick(View v) {
        // The hook's pre-click call runs only when getClassId matches the static id; the handler
        // itself runs either way.
        if(getClassId() != CardRowView.classId){
            handleClick(v);
        }else{
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            handleClick(v);
        }
    }





    public void autoPlayVideo(){
        if(videoHolder != null)
            videoHolder.autoPlayVideo();
    }

    /**
     * Same as the three-argument bind, but first records the auto-play controller. The controller
     * reaches a new VideoHolder only if that holder is created during this bind.
     */
    public void bind(Content content, int position,
            OnSaveButtonClickListener listener, IvideoAutoPlayControl iVideoAutoPlay){
        this.autoPlayControl = iVideoAutoPlay;
        bind(content, position, listener);
    }

    /**
     * Binds a regular item or an ad. Visibility flags that the ad, normal and poll paths change
     * differently are reset first, and any attached video is saved and removed. The ad path hides
     * comment, share and save controls. The normal path restores them and sets a white card
     * background.
     */
    public void bind(Content content, int position, OnSaveButtonClickListener saveButtonListener){
        this.content = content;
        this.position = position;
        this.saveButtonListener = saveButtonListener;
        tvVoteDate.setVisibility(GONE);
        ivIcon.setVisibility(GONE);
        llCommentShare.setVisibility(VISIBLE);
        // Runs before content-specific binding, so the previous item's video state is saved while
        // the holder still refers to it.
        removeVideoView();
        if(content.isYahooAd()){
            ivMoneyBall.setVisibility(VISIBLE);
            ivMoneyBall.setOnClickListener(this);
            tvComment.setVisibility(GONE);
            ivShare.setVisibility(GONE);
            ivSave.setVisibility(GONE);

            bindAd(position);
        }else{
            ivShare.setVisibility(VISIBLE);
            ivSave.setVisibility(VISIBLE);
            tvMore.setVisibility(GONE);
            ivMoneyBall.setVisibility(GONE);
            rlAppAdContainer.setVisibility(GONE);
            bindNormal(position);
            cardView.setCardBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Binds a poll. content is set to null, so clicks, the save button and the ad branch of
     * onMeasure treat the card as empty. The config argument is not read. The comment and share
     * row is INVISIBLE, keeping its space.
     */
    public void bind(Poll content, ConfigManager.Config config) {
        removeVideoView();
        this.content = null;
        flCoverContainer.setVisibility(VISIBLE);
        tvVoteDate.setVisibility(VISIBLE);
        llCommentShare.setVisibility(INVISIBLE);
        ivIcon.setImageResource(R.drawable.ic_card_vote);
        ivIcon.setVisibility(VISIBLE);
        bindPoll(content);
    }

    public Content getContent(){
        return content;
    }

    public ContentItemsAdapter.VideoHolder getVideoHolder(){
        return videoHolder;
    }

    /**
     * Returns how much of the cover frame is on screen, as a percentage. It is 0 when the frame is
     * not visible, or when getLocalVisibleRect returns false; that early return leaves
     * videoPercent unchanged. For a 400 px frame with visible top 100, the result is 300*100/400 =
     * 75 when justPartVisible is true. With a 20 px threshold it is 280*100/400 = 70. With top 0
     * and bottom 300 the bottom branch also gives 75. A fully visible frame gives 100.
     */
    public int getVideoVisibilityPercents(boolean justPartVisible, int checkVisibilityThreshold) {
        if(flCoverContainer.getVisibility() == VISIBLE){
            if(flCoverContainer.getLocalVisibleRect(mCurrentVideoViewRect)) {
                int measuredHeight = flCoverContainer.getHeight();
                if(viewIsPartiallyHiddenTop()) {
                    // A visible rect reaching past the frame's own height on a top-clipped frame
                    // counts as not visible.
                    if(mCurrentVideoViewRect.top >= 0 && mCurrentVideoViewRect.bottom <= measuredHeight) {
                        int visibilityWithoutMargin;
                        if (justPartVisible) {
                            visibilityWithoutMargin = (measuredHeight - mCurrentVideoViewRect.top);
                        } else {
                            visibilityWithoutMargin = (measuredHeight - mCurrentVideoViewRect.top - checkVisibilityThreshold);
                        }
                        videoPercent =  visibilityWithoutMargin * 100 / measuredHeight;
                    }else {
                        videoPercent = 0;
                    }

                }else if (viewIsPartiallyHiddenBottom(measuredHeight)) {
                    videoPercent =  mCurrentVideoViewRect.bottom * 100 / measuredHeight;
                } else {
                    videoPercent = 100;
                }
            } else {
                return 0;
            }
        }else {
            videoPercent = 0;
        }
        return videoPercent;
    }

    public boolean hasSaveButton() {
        // True only for a bound non-poll item with a UUID whose save icon has not been hidden.
        return content != null && content.getUuid() != null && ivSave.getVisibility() != GONE;
    }

    public void hideSaveButton() {
        ivSave.setVisibility(GONE);
    }

    /**
     * Saves playback state before unbinding, then detaches the container, so the holder can be
     * re-added to this card or another view later.
     */
    private void removeVideoView(){
        if(videoHolder != null) {
            saveVideoState();
            unBindVideo();
            flCoverContainer.removeView(videoHolder.getVideoContainer());
        }
    }

    private void setCatalogForAd() {
        tvCatalog.setText(R.string.ads_sponsored);
        tvCatalog.setTextColor(ContextCompat.getColor(getContext(), R.color.card_sponsored_text));
    }

    private void updateSaveButtonState() {
        int sourceId = content.isSaved()
                ? R.drawable.ic_card_saved : R.drawable.ic_card_unsaved;
        ivSave.setImageResource(sourceId);
    }

    /**
     * The frame is clipped at the bottom when its visible rect ends above the frame's full height.
     */
    private boolean viewIsPartiallyHiddenBottom(int measuredHeight) {
        return mCurrentVideoViewRect.bottom >= 0 && mCurrentVideoViewRect.bottom < measuredHeight;
    }

    /**
     * A positive local top means the upper part of the frame is scrolled out of view.
     */
    private boolean viewIsPartiallyHiddenTop() {
        return mCurrentVideoViewRect.top > 0;
    }

    public void pauseVideo(){
        if(videoHolder != null)
            videoHolder.pauseVideo();
    }

    public void saveVideoState(){
        if(videoHolder != null)
            videoHolder.saveState();
    }

    public void unBindVideo(){
        if(videoHolder != null)
            videoHolder.unBind();
    }

    /**
     * Redraws the save icon only when one is shown, so poll cards and hidden icons are left alone.
     */
    public void updateSaveState() {
        if (hasSaveButton()) {
            bindSave();
        }
    }

    /**
     * Detaches the video and drops the content and listener references, so a detached card holds
     * neither.
     */
    @Override
    public void onDetachedFromWindow() {
        removeVideoView();
        this.content = null;
        this.saveButtonListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (flCoverContainer.getVisibility() == View.VISIBLE) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int padding = getResources().getDimensionPixelSize(R.dimen.card_row_padding);
            measuredWidth -= 2 * padding;
            ViewGroup.LayoutParams coverParam = ivCoverphoto.getLayoutParams();
            if (content != null && content.isYahooAd()) {
                AdImage adImage = content.getAd().get1200By627Image();
                coverParam.height = (int) ((float) measuredWidth * adImage.getHeight() / adImage.getWidth() + 0.5f);
            } else {
                coverParam.height = (int) (measuredWidth * 180f / 360f);
            }
            if (videoHolder != null) {
                int videoHolderWidth = MeasureSpec.getSize(widthMeasureSpec) - getResources().getDimensionPixelOffset(R.dimen.card_row_horizontal_margin) * 2;
                int videoHolderHeight = (int)(videoHolderWidth * 9f / 16f);
                ViewGroup.LayoutParams containerLayoutParam = flCoverContainer.getLayoutParams();
                containerLayoutParam.width = videoHolderWidth;
                containerLayoutParam.height = videoHolderHeight;
                flCoverContainer.setLayoutParams(containerLayoutParam);
                videoHolder.updateSize(videoHolderWidth, videoHolderHeight);
            }
        }
        // Called last so that the parent's measure pass sees the adjusted layout params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
