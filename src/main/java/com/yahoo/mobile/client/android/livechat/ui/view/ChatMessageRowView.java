/*
 * Renders one live-chat message row with the sender name, relative time, avatar, an optional
 * badge, the message text and an optional sticker image loaded through Glide. bind() first resets
 * state left by a previous message: sticker visibility, click listener, container height, text min
 * width and spinner. It then decides, by sticker URL, whether to start a new Glide load, reuse the
 * current StickerViewTarget or drop it. The anonymous target built in bind() applies the finished
 * drawable and reveals it through the static helpers, and onMeasure later fits non-user stickers
 * into the space beside the avatar. onFinishInflate looks up the child views, so it must run
 * before bind.
 */
package com.yahoo.mobile.client.android.livechat.ui.view;

import com.yahoo.mobile.client.android.newsabu.view.BadgeView;
import com.yahoo.mobile.client.android.newsabu.view.AvatarView;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.Message;
import com.yahoo.mobile.client.android.livechat.ui.util.AbuDateUtils;
import com.yahoo.mobile.client.android.livechat.ui.util.DisplayUtils;
import com.yahoo.mobile.client.android.livechat.ui.util.LinkifyUtils;
import com.yahoo.widget.FujiProgressDrawable;

public class ChatMessageRowView extends RelativeLayout {

    private static final String TAG = "ChatMessageRowView";

    /**
     * Glide target tied to one sticker URL that reports whether its load is still in flight, so
     * bind can tell a finished sticker from a pending one. It sets no drawable itself; the
     * subclass built in bind does that, and it checks the canceled flag first so a stale load
     * cannot touch a row that has moved on.
     */
    public class StickerViewTarget extends CustomTarget<Drawable> {

        private boolean canceled;
        private boolean isLoading;
        private final String sourceUrl;
        /**
         * Filled from System.nanoTime() / 1000000 in bind and compared against the same clock in
         * onResourceReady, so wall-clock changes do not affect the elapsed time.
         */
        public final long startTime; // Unit is millisecond;

        public StickerViewTarget(@NonNull String url, long timestamp) {
            sourceUrl = url;
            startTime = timestamp;
        }

        /**
         * Only sets the flag and does not stop the Glide request; bind also detaches the request
         * with setRequest(null) before calling this.
         */
        public void cancel() {
            canceled = true;
        }

        public String getSourceUrl () {
            return sourceUrl;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public boolean isLoading() {
            return isLoading;
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            // A cleared load only ends the loading state; the image view keeps whatever drawable
            // it has.
            isLoading = false;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            isLoading = false;
            // A failed load for the sticker the row still shows hides the spinner and drops the
            // target, so the next bind requests it again.
            if (stickerViewTarget == this) {
                stopStickerLoading();
                stickerViewTarget = null;
            }
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            super.onLoadStarted(placeholder);
            isLoading = true;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            isLoading = false;
        }
    }

    private ValueAnimator stickerAnimator;

    private AvatarView avatar;
    private BadgeView badgeView;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvMessage;
    private ImageView ivSticker;
    private ImageView ivStickerLoading;
    private FujiProgressDrawable fujiProgressDrawable;
    private View avatarContainer;
    private Message message;
    /**
     * Height cap for non-user stickers, read by onMeasure; it is 0 until the first bind.
     */
    private int maxHeight = 0;
    /**
     * Target for the sticker this row currently shows or is loading, or null. Its URL decides
     * whether the next bind reloads.
     */
    private StickerViewTarget stickerViewTarget = null;

    public ChatMessageRowView(Context context) {
        super(context);
    }

    public ChatMessageRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMessageRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Width left for content after horizontal padding and the avatar, taken from laid-out sizes,
     * so before layout it is based on zero widths.
     */
    private int getMaxWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft() - avatar.getWidth();
    }

    /**
     * With a null drawable only the image is cleared and the layout params stay as they were. User
     * stickers get a fixed large size with FIT_CENTER. Other stickers take the drawable's
     * intrinsic size with FIT_XY, and the text gets that width as its minimum so it is never
     * narrower than the sticker. onMeasure later replaces the size of non-user stickers.
     */
    private void setStickerDrawable(Drawable d, boolean isUserSticker) {
        ivSticker.setImageDrawable(d);
        if (d != null) {
            ViewGroup.LayoutParams lp = ivSticker.getLayoutParams();
            if (isUserSticker) {
                ivSticker.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lp.width = getResources().getDimensionPixelSize(R.dimen.sticker_large_width);
                lp.height = getResources().getDimensionPixelSize(R.dimen.sticker_large_height);
            } else {
                ivSticker.setScaleType(ImageView.ScaleType.FIT_XY);
                lp.width = d.getIntrinsicWidth();
                lp.height = d.getIntrinsicHeight();
                tvMessage.setMinWidth(lp.width);
            }
            ivSticker.setLayoutParams(lp);
        }
    }

    /**
     * Hides the spinner and shows the image. With expand set and a positive height already in the
     * params, it animates the sticker container from 0 to that height; a height of 0 or
     * WRAP_CONTENT skips the animation.
     */
    private void showSticker(boolean expand) {
        stopStickerLoading();
        ivSticker.setVisibility(VISIBLE);
        if (expand) {
            ViewGroup.LayoutParams params = ivSticker.getLayoutParams();
            if (params.height > 0) {
                // Start expansion animation
                stickerAnimator = ValueAnimator.ofInt(0, params.height);
                stickerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // The container is looked up on every frame. bind cancels a running
                        // animator before resetting the height to WRAP_CONTENT, otherwise a later
                        // frame would overwrite that reset.
                        FrameLayout container = (FrameLayout) findViewById(R.id.stickerContainer);
                        ViewGroup.LayoutParams lp = container.getLayoutParams();
                        lp.height = (Integer) valueAnimator.getAnimatedValue();
                        container.setLayoutParams(lp);
                    }
                });
                stickerAnimator.start();
            }
        }
    }

    private void startStickerLoading() {
        ivStickerLoading.setImageDrawable(fujiProgressDrawable);
        fujiProgressDrawable.start();
        ivStickerLoading.setVisibility(VISIBLE);
    }

    /**
     * Acts only while the spinner is visible, so repeated calls do not stop the drawable again.
     */
    private void stopStickerLoading() {
        if (ivStickerLoading.getVisibility() == VISIBLE) {
            ivStickerLoading.setVisibility(GONE);
            fujiProgressDrawable.stop();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Binds the row to a message. maxHeight caps sticker height in onMeasure. A null presenter
     * hides the badge with INVISIBLE, which keeps its layout space.
     */
    public void bind(Message message, int maxHeight, BadgeView.BadgePresent presenter) {
        this.message = message;
        this.maxHeight = maxHeight;

        tvName.setText(message.getName());

        ivSticker.setVisibility(GONE);
        ivSticker.setOnClickListener(null);

        FrameLayout container = findViewById(R.id.stickerContainer);
        if (stickerAnimator != null && stickerAnimator.isRunning()) {
            stickerAnimator.cancel();
        }

        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(lp);

        // Clears the minimum width a previous non-user sticker may have set.
        tvMessage.setMinWidth(0);

        stopStickerLoading();

        String guid = message.getGuid();
        // Messages whose guid matches the editor guid string get web-URL auto-linking. All other
        // messages get none, and their sticker target is cleared from Glide and dropped, so for
        // them the sticker branch below starts a new load on every bind.
        if (getResources().getString(R.string.livchat_guid_editor).equals(guid)) {
            tvMessage.setAutoLinkMask(Linkify.WEB_URLS);
            tvMessage.setText(message.getText());
        } else {
            tvMessage.setAutoLinkMask(0);
            tvMessage.setText(message.getText());
            ivSticker.setVisibility(GONE);
            if (stickerViewTarget != null) {
                Glide.with(ivSticker).clear(stickerViewTarget);
                stickerViewTarget = null;
            }
        }
        if (message.hasSticker()) {
            boolean isUserSticker = message.isUserSticker();
            tvMessage.setVisibility(isUserSticker ? GONE : VISIBLE);
            // A reload is needed when there is no target or the URL differs. The old target is
            // detached and flagged canceled so its late onResourceReady returns early.
            if (stickerViewTarget == null || !stickerViewTarget.getSourceUrl().equals(message.getStickerSrc())) {
                if(stickerViewTarget != null) {
                    stickerViewTarget.setRequest(null);
                    stickerViewTarget.cancel();
                }
                // Load the sticker with Glide.
                setStickerDrawable(null, isUserSticker);
                startStickerLoading();
                // Start time in milliseconds from the monotonic clock, used below to decide
                // whether the reveal animates.
                stickerViewTarget = new StickerViewTarget(message.getStickerSrc(), System.nanoTime() / 1000000) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                                                @Nullable Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        if (isCanceled()) {
                            return;
                        }
                        ImageView img = getStickerImageView(ChatMessageRowView.this);
                        img.setVisibility(View.VISIBLE);

                        Drawable d = resource;
                        // Animated drawables are started. A non-animated bitmap for a user sticker
                        // is wrapped with 4dp rounded corners.
                        if (resource instanceof Animatable) {
                            ((Animatable) d).start();
                        } else if (isUserSticker && resource instanceof BitmapDrawable) {
                            RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(getResources(),((BitmapDrawable) d).getBitmap());
                            rbd.setCornerRadius(DisplayUtils.toPixels(getContext(), 4.0f));
                            d = rbd;
                        }
                        applyStickerDrawable(ChatMessageRowView.this, d, isUserSticker);

                        // Animate the reveal only when loading took longer than a second
                        long currentTime = System.nanoTime() / 1000000;
                        // Example: a non-user sticker ready 1500 ms after startTime gives slow =
                        // true, and the container expands from 0. At 300 ms, or for any user
                        // sticker, it is shown at once.
                        boolean slow = (!isUserSticker && currentTime - this.startTime > 1000);
                        revealSticker(ChatMessageRowView.this, slow);
                    }
                };
                // RESOURCE disk caching stores the decoded resource, not the original download.
                Glide.with(getContext())
                        .load(message.getStickerSrc())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(stickerViewTarget);
            } else if (!stickerViewTarget.isLoading()) {
                // Same URL and the load has finished: show the sticker again without animation.
                showSticker(false);
            } else {
                // Same URL and the load is still in flight: bring back the spinner, which bind
                // stopped above.
                startStickerLoading();
            }
        } else {
            tvMessage.setVisibility(VISIBLE);
            // No sticker: detach and drop the target so a pending load cannot reveal an image in
            // this row.
            if (stickerViewTarget != null) {
                stickerViewTarget.setRequest(null);
                stickerViewTarget.cancel();
                stickerViewTarget = null;
            }
        }

        LinkifyUtils.replaceSpan(tvMessage);
        tvTime.setText(AbuDateUtils.getRelativeDateTimeString(getContext(), message.getTime(), 1000L, 24 * 60 * 60 * 1000L, 262144));
        avatar.bind(message.getImage(), message.getGuid(), message.getName());
        if (presenter == null) {
            badgeView.setVisibility(INVISIBLE);
        } else {
            badgeView.setVisibility(VISIBLE);
            badgeView.bind(presenter);
        }
    }

    public AvatarView getAvatar() {
        return avatar;
    }

    public View getAvatarContainer() {
        return avatarContainer;
    }

    public ImageView getIvSticker() {
        return ivSticker;
    }

    public TextView getTvMessage() {
        return tvMessage;
    }

    /**
     * Static accessors the sticker target's onResourceReady uses to reach this row's image view
     * and helpers.
     */
    public static ImageView getStickerImageView(ChatMessageRowView row) {
        return row.ivSticker;
    }

    public static void applyStickerDrawable(ChatMessageRowView row, Drawable d, boolean isUserSticker) {
        row.setStickerDrawable(d, isUserSticker);
    }

    public static void revealSticker(ChatMessageRowView row, boolean expand) {
        row.showSticker(expand);
    }

    /**
     * The avatar is found inside the avatar_badge container, which is kept as avatarContainer so
     * onMeasure can measure it. The placeholder view avatarUnknown is hidden.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        tvName = findViewById(R.id.tvName);
        tvTime = findViewById(R.id.tvTime);
        tvMessage = findViewById(R.id.tvMessage);
        avatar = (avatarContainer = findViewById(R.id.avatar_badge)).findViewById(R.id.avatar);
        avatar.setDiameter(getResources().getDimensionPixelSize(R.dimen.chat_avatar_diam));
        avatar.setVisibility(VISIBLE);
        findViewById(R.id.avatarUnknown).setVisibility(GONE);
        badgeView = findViewById(R.id.fl_badge);
        ivSticker = findViewById(R.id.ivSticker);
        ivStickerLoading = findViewById(R.id.pbLoading);
        fujiProgressDrawable = new FujiProgressDrawable(getContext(), this);
    }

    /**
     * Runs only when a sticker drawable is set. The avatar container is measured first, at its
     * exact size when its params give a positive width and unspecified otherwise, so its width is
     * known. Example for a non-user sticker: width 1080, padding 32 + 32 and avatar 120 leave 896.
     * With maxHeight 600 the available ratio is 1.49. A 400x200 image (ratio 2.0) is width-bound
     * at 896x448, and a 200x400 image (ratio 0.5) is height-bound at 300x600; smaller images are
     * scaled up too. When maxHeight is 0 the float quotient is infinite, so the height branch
     * gives 0x0.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Measure the avatar first so the sticker can be fitted into the remaining width.

        Drawable d = ivSticker.getDrawable();
        if (d != null) {
            ViewGroup.LayoutParams avatarContainerLp = avatarContainer.getLayoutParams();
            if (avatarContainerLp.width > 0) {
                avatarContainer.measure(MeasureSpec.makeMeasureSpec(avatarContainerLp.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(avatarContainerLp.height, MeasureSpec.EXACTLY));
            } else {
                avatarContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            if (!message.isUserSticker()) {
                ViewGroup.LayoutParams lp = ivSticker.getLayoutParams();
                int originalMaxWidth = width - getPaddingRight() - getPaddingLeft() - avatarContainer.getMeasuredWidth();
                int originalMaxHeight = maxHeight;
                int originalImageHeight = d.getIntrinsicHeight();
                int originalImageWidth = d.getIntrinsicWidth();
                float ratio = (float) originalImageWidth / originalImageHeight;
                int finalWidth, finalHeight;
                if ((float) originalMaxWidth / originalMaxHeight > ratio) {
                    // Constraint to size down to max height
                    finalWidth = (int) (originalMaxHeight * ratio);
                    finalHeight = originalMaxHeight;
                } else {
                    // Constraint to size down to max width
                    finalWidth = originalMaxWidth;
                    finalHeight = (int) (originalMaxWidth / ratio);
                }
                lp.width = finalWidth;
                lp.height = finalHeight;
            }
        }
        // Called after the params are changed so RelativeLayout measures the sticker at the new
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
