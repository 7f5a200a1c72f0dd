/*
 * Shows the back side of a card stack: a blurred background image under a mask, four share
 * buttons, a save (bookmark) button, a comment entry and a comment carousel. bind and setListener
 * pull the save state and comment count from the Listener and update the view. Every click is
 * routed through the single onClick to that Listener. The share and save buttons start at scale
 * zero and are scaled in or out by onScrolledIn and onScrolledOut. The save button bitmaps are
 * built lazily and recycled by onReleasedFromCache, which also clears the listener until
 * setListener is called again.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.canvass.widget.carousel.ui.view.views.Carousel;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStack;

public class BackCoverView extends FrameLayout implements View.OnClickListener {

    /**
     * Id of the last bound CardStack, compared by isSameData; null until bind has run.
     */
    private String cardStackId;

    /**
     * Together with isSavedStateKnown, this lets the first notification after bind always repaint
     * the icon, even when the value equals the default false.
     */
    private boolean isSavedBookmark;
    private boolean isSavedStateKnown = false;

    /**
     * Both bitmaps are built on first use by updateSaveButtonStatus and set back to null by
     * onReleasedFromCache.
     */
    private Bitmap nonSavedIcon;
    private Bitmap savedIcon;
    @ColorInt private int buttonColor;
    /**
     * Pixel size, truncated from the dimension resource; used as the stroke width of every share
     * button background.
     */
    private int strokeSize;

    private ImageView image;
    private TextView comment;
    private TextView moreRelatedYouCard;
    private Carousel canvassCarousel;
    private ImageView ivSave;
    private ImageView ivShareFacebook;
    private ImageView ivShareLineorWhats;
    private ImageView ivShareTumblr;
    private ImageView ivShareMail;

    /**
     * May be null, before setListener or after onReleasedFromCache, so every callback site checks
     * it first.
     */
    private Listener listener;

    /**
     * Called by every constructor right after super, so all view fields are set before any public
     * method can run.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_backcover, this);
        moreRelatedYouCard = (TextView) findViewById(R.id.more);
        moreRelatedYouCard.setOnClickListener(this);

        image = (ImageView) findViewById(R.id.image);

        // Declared final because the anonymous layout listener below captures it.
        final View mask = findViewById(R.id.mask);
        mask.setBackgroundColor(ContextCompat.getColor(context, R.color.youcard_backcover_mask));

        // Sets the image and mask height to this view's measured height. The new height is written
        // into their existing LayoutParams objects.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                // A zero height means no real size yet, so the listener stays registered and tries
                // again on the next layout change; it removes itself after the first positive
                // height.
                if (view.getMeasuredHeight() > 0) {
                    view.removeOnLayoutChangeListener(this);
                    LayoutParams imageLayoutParams = (LayoutParams) image.getLayoutParams();
                    LayoutParams maskLayoutParams = (LayoutParams) mask.getLayoutParams();
                    imageLayoutParams.height = maskLayoutParams.height = view.getMeasuredHeight();
                }
            }
        });

        comment = (TextView) findViewById(R.id.comment);
        comment.setOnClickListener(this);
        // With the feature off the comment entry starts as GONE, but setCommentCount later
        // switches it to INVISIBLE in the same case.
        if (!HomerunApplication.hasCommentFeature()) {
            comment.setVisibility(GONE);
        }

        ivShareFacebook = (ImageView) findViewById(R.id.ivShareFacebook);
        ivShareLineorWhats = (ImageView) findViewById(R.id.ivShareLine);
        ivShareTumblr = (ImageView) findViewById(R.id.ivShareTumblr);
        ivShareMail = (ImageView) findViewById(R.id.ivShareMail);
        ivSave = (ImageView) findViewById(R.id.ivSave);

        // strokeSize and buttonColor must be read here, before initShareButton and later bitmap
        // building use them.
        Resources res = getResources();
        strokeSize = (int) res.getDimension(R.dimen.share_button_bg_stroke);
        buttonColor = ContextCompat.getColor(context, R.color.youcard_button);

        initShareButton();
        initSaveButton();
        initCanvassCarousel();
        
        // Lets scaled buttons and carousel content draw past this view's bounds.
        setClipChildren(false);
    }

    /**
     * The null check makes repeated calls do nothing after the first.
     */
    private void initCanvassCarousel() {
        if (canvassCarousel == null) {
            canvassCarousel = (Carousel) findViewById(R.id.canvass_carousel);
            canvassCarousel.setOnClickListener(this);
            // Clipping is turned off both on the carousel's first child and on its stream view, so
            // their content is not cut at their edges.
            if (canvassCarousel.getChildCount() >= 1) {
                View listView = canvassCarousel.getChildAt(0);
                if (listView instanceof ViewGroup) {
                    ((ViewGroup) listView).setClipChildren(false);
                }
            }
            View carouselView = canvassCarousel.findViewById(R.id.canvass_carousel_stream);
            if (carouselView instanceof ViewGroup) {
                ((ViewGroup) carouselView).setClipChildren(false);
            }
        }
    }

    /**
     * The background is cleared because the bitmaps from initSaveButtonBitmaps carry their own
     * button shape; scale zero hides the button until onScrolledIn.
     */
    private void initSaveButton() {
        ivSave.setBackground(null);
        ivSave.setVisibility(VISIBLE);
        ivSave.setScaleX(0f);
        ivSave.setScaleY(0f);
        ivSave.setOnClickListener(this);
    }

    /**
     * Builds each missing bitmap by drawing the button background onto an ARGB_8888 bitmap of its
     * intrinsic size, then drawing a centred icon on top. The background resource must be a
     * GradientDrawable with a positive intrinsic size, otherwise the cast or createBitmap throws.
     */
    private void initSaveButtonBitmaps() {
        Context context = getContext();
        GradientDrawable nonSavedButton = null;

        if (nonSavedIcon == null) {
            nonSavedButton = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.bg_save_youcard_button);
            Bitmap buttonBitmapNonSaved = Bitmap.createBitmap(nonSavedButton.getIntrinsicWidth(), nonSavedButton.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(buttonBitmapNonSaved);
            nonSavedButton.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            nonSavedButton.draw(canvas);
            Drawable iconNonSaved = ContextCompat.getDrawable(context, R.drawable.ic_bookmark_saved);
            int iconWidth = iconNonSaved.getIntrinsicWidth();
            int iconHeight = iconNonSaved.getIntrinsicHeight();
            // For a 48 by 48 canvas and a 24 by 24 icon, both offsets are (48 - 24) / 2 = 12.
            int top = (canvas.getWidth() - iconHeight) / 2;
            int left = (canvas.getWidth() - iconWidth) / 2;
            iconNonSaved.setBounds(left, top, left + iconWidth, top + iconHeight);
            iconNonSaved.draw(canvas);

            nonSavedIcon = buttonBitmapNonSaved;
        }

        // The second bitmap uses the same background tinted with buttonColor in SRC_IN mode, so
        // the whole shape takes that colour.
        if (savedIcon == null) {
            if (nonSavedButton == null) {
                // mutate() keeps the colour filter from spreading through the drawable state
                // shared with other loads of the same resource.
                nonSavedButton = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.bg_save_youcard_button).mutate();
            } else {
                nonSavedButton = (GradientDrawable) nonSavedButton.mutate();
            }

            nonSavedButton.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
            Bitmap buttonBitmapSaved = Bitmap.createBitmap(nonSavedButton.getIntrinsicWidth(), nonSavedButton.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(buttonBitmapSaved);
            nonSavedButton.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            nonSavedButton.draw(canvas);
            Drawable iconSaved = ContextCompat.getDrawable(context, R.drawable.ic_bookmark_not_saved);
            int iconWidth = iconSaved.getIntrinsicWidth();
            int iconHeight = iconSaved.getIntrinsicHeight();
            int top = (canvas.getWidth() - iconHeight) / 2;
            int left = (canvas.getWidth() - iconWidth) / 2;
            iconSaved.setBounds(left, top, left + iconWidth, top + iconHeight);
            iconSaved.draw(canvas);

            savedIcon = buttonBitmapSaved;
        }
    }

    private void initShareButton() {
        Resources res = getResources();
        // One filter serves all four share icons; SRC_IN repaints each icon's opaque pixels in
        // buttonColor.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);

        // Each share button background in the layout must be a GradientDrawable, or these casts
        // throw.
        GradientDrawable gd = ((GradientDrawable) ivShareFacebook.getBackground());
        gd.setStroke(strokeSize, buttonColor);
        ivShareFacebook.setColorFilter(filter);

        gd = ((GradientDrawable) ivShareLineorWhats.getBackground());
        // Both branches set the same stroke; outside the isTW case the button is switched to the
        // WhatsApp icon and content description.
        if(HomerunApplication.isTW()) {
            gd.setStroke(strokeSize, buttonColor);
        } else {
            ivShareLineorWhats.setImageResource(R.drawable.share_whatsapp);
            ivShareLineorWhats.setContentDescription(res.getString(R.string.whatsapp));
            gd.setStroke(strokeSize, buttonColor);
        }

        ivShareLineorWhats.setColorFilter(filter);

        gd = ((GradientDrawable) ivShareTumblr.getBackground());
        gd.setStroke(strokeSize, buttonColor);
        ivShareTumblr.setColorFilter(filter);

        gd = ((GradientDrawable) ivShareMail.getBackground());
        gd.setStroke(strokeSize, buttonColor);
        ivShareMail.setColorFilter(filter);

        // All four share buttons start hidden at scale zero, like the save button.
        ivShareFacebook.setScaleX(0f);
        ivShareFacebook.setScaleY(0f);
        ivShareLineorWhats.setScaleX(0f);
        ivShareLineorWhats.setScaleY(0f);
        ivShareTumblr.setScaleX(0f);
        ivShareTumblr.setScaleY(0f);
        ivShareMail.setScaleX(0f);
        ivShareMail.setScaleY(0f);

        ivShareFacebook.setOnClickListener(this);
        ivShareLineorWhats.setOnClickListener(this);
        ivShareTumblr.setOnClickListener(this);
        ivShareMail.setOnClickListener(this);
    }

    /**
     * Resetting isSavedStateKnown makes the next notifySaveStatusUpdate repaint even if the value
     * matches the previous stack. With no listener, the count -1 shows the open-comment text and
     * hides the carousel. The carousel is only initialised when params is non-null.
     */
    public void bind(CardStack cardStack, CanvassParams params, Canvass canvass) {
        cardStackId = cardStack.getId();
        UiUtil.setBgImageBlur(image, cardStack.getBgImage(), 0);

        isSavedStateKnown = false;
        if (listener != null) {
            notifySaveStatusUpdate(listener.onBackCoverViewQuerySaveState());
            setCommentCount(listener.onBackCoverViewQueryCommentCount());
        } else {
            setCommentCount(-1);
        }
        if (params != null) {
            canvassCarousel.initializeCarousel(params, canvass);
        }

    }

    /**
     * Returns false whenever either id is null; the comparison uses the id alone.
     */
    public boolean isSameData(CardStack cardStack) {
        return cardStackId != null && cardStack != null && cardStackId.equals(cardStack.getId());
    }

    /**
     * Skips repainting only once a state is known and it is unchanged.
     */
    public void notifySaveStatusUpdate(boolean saved) {
        if (isSavedStateKnown && isSavedBookmark == saved) {
            return;
        }

        isSavedStateKnown = true;
        isSavedBookmark = saved;
        updateSaveButtonStatus();
    }

    /**
     * The message text and the carousel are shown or hidden together. The null check lets layouts
     * without a message view still work.
     */
    private void showCommentCarousel(boolean showCarousel) {
        TextView textView = (TextView) findViewById(R.id.message);
        if (textView != null) {
            textView.setVisibility(showCarousel ? VISIBLE : GONE);
        }
        if (canvassCarousel != null) {
            canvassCarousel.setVisibility(showCarousel ? VISIBLE : GONE);
        }
    }

    /**
     * Creates one animator per view, all sharing the same two PropertyValuesHolders. Delays grow
     * by 50 ms: five views start at 0, 50, 100, 150 and 200 ms and each runs 200 ms, so the set
     * ends at 400 ms. Each animation starts from the fixed start value, not from the view's
     * current scale.
     */
    private void startShareButtonAnim(boolean toShow, View... targetViews) {
        float start = toShow ? 0f : 1f;
        float end = toShow ? 1f : 0f;

        PropertyValuesHolder scaleXShow = PropertyValuesHolder.ofFloat("scaleX", start, end);
        PropertyValuesHolder scaleYShow = PropertyValuesHolder.ofFloat("scaleY", start, end);

        ObjectAnimator[] animList = new ObjectAnimator[targetViews.length];
        long startDelay = 0;
        final long eachDuration = 200;
        final long eachDelay = 50;

        for (int i = 0, size = targetViews.length; i < size; i++) {
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(targetViews[i], scaleXShow, scaleYShow).setDuration(eachDuration);
            // The first view starts at once; later views get the growing delay.
            if (startDelay > 0) {
                anim.setStartDelay(startDelay);
            }
            startDelay += eachDelay;
            animList[i] = anim;
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animList);
        set.start();
    }

    private void updateSaveButtonStatus() {
        // Rebuilds the bitmaps whenever either one is missing, for example after
        // onReleasedFromCache.
        if (savedIcon == null || nonSavedIcon == null) {
            initSaveButtonBitmaps();
        }

        if (isSavedBookmark) {
            ivSave.setImageBitmap(savedIcon);
        } else {
            ivSave.setImageBitmap(nonSavedIcon);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivSave) {
            // The state flips only when the listener reports success. On false, or with no
            // listener, the flag and icon stay unchanged.
            if (listener != null && listener.onSaveButtonClicked(!isSavedBookmark)) {
                isSavedBookmark = !isSavedBookmark;
                updateSaveButtonStatus();
            }
        } else if (v == ivShareFacebook || v == ivShareLineorWhats || v == ivShareTumblr || v == ivShareMail) {
            // The clicked view itself is passed on, so the listener can tell the four share
            // buttons apart.
            if (listener != null) {
                listener.onShareClicked(v);
            }
        } else if (v == comment) {
            if (listener != null) {
                listener.onCommentClicked();
            }
        } else if (v == moreRelatedYouCard) {
            if (listener != null) listener.onClickedMoreRelatedYouCard();
        }
    }

    public void onReleasedFromCache() {
        listener = null;

        // The bitmap is detached from ivSave before it is recycled, so the view does not keep
        // drawing a recycled bitmap.
        ivSave.setImageDrawable(null);

        // The fields are set to null so the next updateSaveButtonStatus rebuilds them; any
        // Throwable during recycling is only printed.
        try {
            if (savedIcon != null && !savedIcon.isRecycled()) {
                savedIcon.recycle();
                savedIcon = null;
            }
            if (nonSavedIcon != null && !nonSavedIcon.isRecycled()) {
                nonSavedIcon.recycle();
                nonSavedIcon = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void onScrolledIn(int cardPosition) {
        // Scales the four share buttons and then the save button up from 0 to 1, staggered in that
        // order.
        startShareButtonAnim(true, ivShareFacebook, ivShareLineorWhats, ivShareTumblr, ivShareMail, ivSave);
    }

    public void onScrolledOut(int cardPosition) {
        // Scales the same five buttons down from 1 to 0 in the same order.
        startShareButtonAnim(false, ivShareFacebook, ivShareLineorWhats, ivShareTumblr, ivShareMail, ivSave);
    }

    public void setCommentCount(int commentCount) {
        // Negative means not yet queried, zero gives the create-comment text, and a positive
        // count, such as 5, is formatted into the see-all text and shows the carousel. With the
        // feature off, INVISIBLE keeps the entry's space in the layout.
        if(HomerunApplication.hasCommentFeature()) {
            comment.setVisibility(VISIBLE);
            if (commentCount < 0) {
                // count not queried.
                comment.setText(R.string.open_comment_page);
                showCommentCarousel(false);
            } else if (commentCount == 0) {
                // queried but 0 comment found.
                comment.setText(R.string.comment_create);
                showCommentCarousel(false);
            } else {
                comment.setText(getResources().getString(R.string.comment_see_all, commentCount));
                showCommentCarousel(true);
            }
        } else {
            comment.setVisibility(INVISIBLE);
            showCommentCarousel(false);
        }
    }

    //region Listener
    public void setListener(Listener listener) {
        // Pulls the current state right away, so a listener set after bind still brings the save
        // icon and comment text up to date.
        this.listener = listener;
        if (listener != null) {
            notifySaveStatusUpdate(listener.onBackCoverViewQuerySaveState());
            setCommentCount(listener.onBackCoverViewQueryCommentCount());
        } else {
            setCommentCount(-1);
        }
    }

    /**
     * Lets the view query and report card state; every method is called on the calling thread of
     * bind, setListener or onClick.
     */
    public interface Listener {
        /**
         * Called during rebinding to query the latest status of bookmark for associated CardStack.
         *
         * @return true if bookmarked, false otherwise.
         */
        boolean onBackCoverViewQuerySaveState();

        /**
         * Notify listener about the bookmark button is clicked and new state.
         *
         * @param newSaveState the new state after the click
         * @return true if operation is successful to update; false otherwise.
         */
        boolean onSaveButtonClicked(boolean newSaveState);

        /**
         * Notify listener about the share button is clicked.
         *
         * @param shareButton the clicked share button
         */
        void onShareClicked(View shareButton);

        /**
         * Called during rebinding to query the comment count for associated CardStack.
         *
         * @return the comment count; return -1 if is querying.
         */
        int onBackCoverViewQueryCommentCount();

        /**
         * Called when the comment entry is clicked.
         */
        void onCommentClicked();
        /**
         * Called when the more view is clicked.
         */
        void onClickedMoreRelatedYouCard();

    }
    //endregion

    //region constructors

    public BackCoverView(Context context) {
        // Each constructor calls init after super, which inflates the layout into this view.
        super(context);
        init(context);
    }

    public BackCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BackCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //endregion
}
