/*
 * Shows a like button, a like count and a burst of animated heart images for one live-chat item
 * identified by parentUuid. The constructor seeds the count from the given Favor and registers as
 * listener of a FavorController, which later pushes new counts into onDataUpdate. inflateView must
 * run before a click can reach startAnimation, since it creates the root layout, the count text
 * and the six overlay images that the animation moves. A logged-in click logs a tracking event,
 * plays the animation and sends a like. While the animation runs, setEnabled(false) disables the
 * button and stops the controller; the end of the animation turns both back on.
 */
package com.yahoo.mobile.client.android.livechat.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.DataObserver;
import com.yahoo.mobile.client.android.livechat.core.FavorController;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.Favor;
import com.yahoo.mobile.client.android.livechat.core.tracking.TrackingManager;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class FavorUiPresenter implements IUiPresenter, View.OnClickListener, DataObserver.DataUpdateListener<Favor> {

    private static final String TAG = "FavorUiPresenter";
    private ImageView ivLikeButton;
    private RelativeLayout root;
    /**
     * Overlay images built in inflateView and reused by every animation run; null until then.
     */
    private List<ImageView> ivLikes;
    private TextView tvCount;

    private Activity activity;
    /**
     * Last known like count, first from the constructor's Favor, later from onDataUpdate.
     */
    private long countLike;
    private Random random;
    /**
     * Stored by setEnabled but not read elsewhere in this class.
     */
    private boolean enabled = true;

    private String parentUuid;
    private long spaceId;
    private FavorController favorController;


    private IPresenterController presenterController;

    public FavorUiPresenter(@NonNull Activity activity, @NonNull Favor favor, String parentUuid, long spaceId) {
        this.activity = activity;
        this.parentUuid = parentUuid;
        this.spaceId = spaceId;
        countLike = favor.getFavorCount();
        random = new Random();

        // The controller is keyed by parentUuid, and this presenter receives its updates.
        favorController = new FavorController(parentUuid);
        favorController.setDataUpdateListener(this);
    }



    private boolean isLogIn() {
        return LiveChat.getInstance().isLogin();
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }


    /**
     * Tags the tracking event with the parent id under the "pstaid" key and the space id.
     */
    private void logClick() {
        Map<String, String> context = new HashMap<String, String>();
        context.put("pstaid", parentUuid);
        TrackingManager.logEvent("Livechatsdk_Favor_Click", spaceId, true, context);
    }

    private void handleClick(View v) {
        // Users who are not logged in get a login request instead of a like; nothing is logged or
        // sent.
        if (!isLogIn()) {
            requestLogin();
            return;
        }

        logClick();
        startAnimation();
        favorController.sendLike();
    }

    /**
     * Before setPresenterController is called, a click by a user who is not logged in does
     * nothing.
     */
    private void requestLogin() {
        if (presenterController != null) {
            presenterController.requestUserLogin();
        }
    }

    /**
     * Runs four animations together: the base icon's saturation pulse, the image movement, the
     * scale-in and the late fade. All four end at about 1500 ms. The scale-in lasts 400 ms, and
     * the fade starts at 1200 ms and lasts 300 ms.
     */
    private void startAnimation() {
        final ImageView ivLike = (ImageView) root.findViewById(R.id.ivLike);

        final int color = activity.getResources().getColor(R.color.favor_like);
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Saturation goes 0 → 1 → 0 over 1500 ms, so the base icon goes from grey to the full like
        // color and back.
        ValueAnimator color_anim = ValueAnimator.ofFloat(0, 1, 0);
        final long duration = 1500;
        color_anim.setDuration(duration);
        color_anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Cloned on each frame so the original HSV stays unchanged and each frame scales
                // from the full saturation.
                float[] startHsv = hsv.clone();
                startHsv[1] = startHsv[1] * (Float) animator.getAnimatedValue();
                int startColor = Color.HSVToColor(startHsv);
                ivLike.setColorFilter(startColor, PorterDuff.Mode.SRC_IN);

            }
        });

        float decX = ivLike.getLeft();
        List<Animator> animators = new ArrayList<Animator>();
        int dark = 0;
        int light = 0;
        for (int i = 0; i < ivLikes.size(); i++) {

            final ImageView likeView = ivLikes.get(i);
            boolean upFirst = random.nextBoolean();
            // Simplifies to width·2i − decX, so image i spreads two widths right of the root's
            // left edge. For example, with decX 300 and width 40: i=0 gives −300, i=1 gives −220,
            // i=5 gives 100.
            float x = (decX - likeView.getWidth() * i * 2) * -1;
            float y = 0;
            // The vertical path goes 0 → y → y2. One leg moves up by at most the image's top
            // offset (negative range), and the other moves down by at most the space left under
            // it, in random order.
            if (upFirst) {
                float k = likeView.getTop() * -1;
                y = random.nextFloat() * k;
            } else {
                float k = root.getHeight() - likeView.getBottom();
                y = random.nextFloat() * k;
            }
            float y2 = 0;
            if (upFirst) {
                float k = root.getHeight() - likeView.getBottom();
                y2 = random.nextFloat() * k;
            } else {
                float k = likeView.getTop() * -1;
                y2 = random.nextFloat() * k;
            }
            // nextInt(90) gives 0..89, so the tilt is −45..44 degrees.
            float rotation = random.nextInt(90) + -45;
            ObjectAnimator tranlateX = ObjectAnimator.ofFloat(likeView, "translationX", 0, x);
            ObjectAnimator tranlateY = ObjectAnimator.ofFloat(likeView, "translationY", 0, y, y2);
            ObjectAnimator rotate = ObjectAnimator.ofFloat(likeView, "rotation", 0, rotation);

            animators.add(tranlateX);
            animators.add(tranlateY);
            animators.add(rotate);

            int likeColor = ContextCompat.getColor(activity, R.color.favor_like);
            boolean isDark = false;
            // Each image picks a side at random, but a side that is full gives way to the other.
            // With six images, exactly three end up dark and three light.
            boolean tryLight = random.nextBoolean();
            if (tryLight) {
                if (light >= ivLikes.size() / 2) {
                    isDark = true;
                }
            } else {
                if (dark < ivLikes.size() / 2) {
                    isDark = true;
                }
            }
            if (isDark) {
                dark++;
                float[] darkHsv = new float[3];
                Color.colorToHSV(likeColor, darkHsv);
                float s = darkHsv[1];
                // Cuts the saturation to a tenth, giving a much paler version of the like color.
                s = s * 0.1f; // adjust percentage to desired decrease
                darkHsv[1] = s;
                likeColor = Color.HSVToColor(darkHsv);
            } else {
                light++;
            }
            likeView.setColorFilter(likeColor, PorterDuff.Mode.SRC_IN);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.playTogether(animators);

        List<Animator> scaleAnimators = new ArrayList<Animator>();
        List<Float> list = new ArrayList<Float>();
        // Spreads the scales evenly from 0.5 to 2.0. With six images, step is 0.3, giving 0.5,
        // 0.8, 1.1, 1.4, 1.7 and 2.0. The list needs at least two images, or the division is by
        // zero.
        float step = 1.5f / (ivLikes.size() - 1);
        for (int i = 0; i < ivLikes.size(); i++) {
            float scale = step * i;
            list.add(0.5f + scale);
        }

        for (int i = 0; i < ivLikes.size(); i++) {
            ImageView likeView = ivLikes.get(i);
            float scale;
            // nextInt(size − 1) never picks the last entry while more than one remains, so 2.0
            // always goes to the last image, and the others are shuffled among the rest.
            if (list.size() > 1) {
                scale = list.remove(random.nextInt(list.size() - 1));
            } else {
                scale = list.remove(0);
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(likeView, "scaleX", 0, scale);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(likeView, "scaleY", 0, scale);
            scaleAnimators.add(scaleX);
            scaleAnimators.add(scaleY);
        }
        AnimatorSet zoomInset = new AnimatorSet();
        zoomInset.setDuration(400);
        zoomInset.playTogether(scaleAnimators);


        List<Animator> fadeAnimators = new ArrayList<Animator>();
        for (ImageView likeView : ivLikes) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(likeView, "alpha", 1, 0);
            fadeAnimators.add(alpha);
        }
        AnimatorSet fadeOut = new AnimatorSet();
        fadeOut.setDuration(300);
        fadeOut.playTogether(fadeAnimators);
        fadeOut.setStartDelay(1200);

        AnimatorSet allAnimators = new AnimatorSet();
        allAnimators.playTogether(animatorSet, zoomInset, fadeOut, color_anim);
        allAnimators.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                 // Disabling here blocks new clicks and stops the controller for the length of the
                 // animation.
                 setEnabled(false);
                for (ImageView view : ivLikes) {
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(1f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setEnabled(true);
                for (ImageView view : ivLikes) {
                    // GONE at the end, unlike INVISIBLE at creation. onAnimationStart makes them
                    // visible again and resets alpha after the fade.
                    view.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        allAnimators.start();

    }

    @Override
    public void abort(){
        favorController.abort();
    }


    @Override
    public View inflateView(ViewGroup parent) {

        // Builds the layout from the parent's context; the overlay images use the activity
        // instead.
        LayoutInflater inflator = LayoutInflater.from(parent.getContext());

        root = (RelativeLayout) inflator.inflate(R.layout.view_favor, parent, false);

        tvCount = (TextView) root.findViewById(R.id.tvCount);
        // Shows the count known so far; updates that arrive before this are dropped by
        // onDataUpdate.
        tvCount.setText(Long.toString(countLike));

        ivLikeButton = (ImageView) root.findViewById(R.id.ivLikeButton);
        ivLikeButton.setOnClickListener(this);

        ivLikes = new ArrayList<ImageView>();
        // Six overlay images stack on ivLike's top-left corner at the favor_like_size dimension
        // and stay hidden until an animation starts. startAnimation depends on this count of six
        // for its spread and its dark/light split.
        for (int i = 0; i < 6; i++) {
            ImageView ivLike = new ImageView(activity);
            int size = activity.getResources().getDimensionPixelSize(R.dimen.favor_like_size);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.ivLike);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.ivLike);
            ivLike.setLayoutParams(params);
            ivLike.setVisibility(View.INVISIBLE);

            ivLike.setImageResource(R.drawable.ic_favor_like_l);
            ivLike.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivLikes.add(ivLike);
            root.addView(ivLike, params);
        }


        return root;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Before inflateView there is no button, so only the flag is stored and the controller is
        // neither started nor stopped.
        if (ivLikeButton != null) {
            if (enabled) {
                favorController.start();
                ivLikeButton.setEnabled(true);
                ivLikeButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            } else {
                favorController.stop();
                ivLikeButton.setEnabled(false);
                // LightingColorFilter keeps each channel (multiplier white) and adds a fixed
                // offset to each RGB channel.
                ColorFilter cf = new LightingColorFilter(0xFFFFFFFF, 0x00222222);
                ivLikeButton.setColorFilter(cf);
            }
        }
    }

    @Override
    public void setPresenterController(@NonNull IPresenterController controller) {
        presenterController = controller;
    }

    @Override
    public void onDataUpdate(Favor data) {
        // Updates before inflateView are ignored, and countLike keeps its old value.
        if (tvCount != null) {
            countLike = data.getFavorCount();
            tvCount.setText(Long.toString(countLike));
            if (tvCount != null) {
                tvCount.setText(Long.toString(countLike));
            }
        }
    }

    @Override
    public void onUserLogin(@NonNull UserInfo userInfo) {
    }
}
