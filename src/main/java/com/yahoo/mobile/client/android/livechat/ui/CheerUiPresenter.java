/*
 * Shows a two-sided cheer tally: two colored bars sized by each side's cheer count, each with a
 * count label and a tappable logo. inflateView builds the views and listens for layout changes. A
 * new root width, or a snapshot delivered to onDataUpdate by the cheers controller, recomputes bar
 * widths and labels in updateBar. A logged-in tap on a logo plays a megaphone animation on that
 * side, sends the cheer through the controller and logs an event; a logged-out tap asks the
 * presenter controller for login. setEnabled starts or stops the controller and dims the logos,
 * and abort stops it and drops the layout listener.
 */
package com.yahoo.mobile.client.android.livechat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.DataObserver;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.PkCheersController;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.PkCheers;
import com.yahoo.mobile.client.android.livechat.core.tracking.TrackingManager;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;
import com.yahoo.mobile.client.android.livechat.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class CheerUiPresenter implements IUiPresenter, View.OnLayoutChangeListener, View.OnClickListener, View.OnTouchListener, DataObserver.DataUpdateListener<PkCheers> {
    private static final String TAG = "CheerUiPresenter";

    private ViewGroup root;
    /**
     * Last root width seen by onLayoutChange. inflateView resets it to 0, so the first layout of a
     * new view always counts as a change.
     */
    private int rootWidth = 0;
    private View barLeft;
    private View barRight;
    private TextView tvLeft;
    private TextView tvRight;
    private ImageView ivLogoLeft;
    private ImageView ivLogoRight;
    /**
     * Four megaphone images per side. They are created once and moved into each newly inflated
     * view.
     */
    private List<ImageView> leftMegaphones;
    private List<ImageView> rightMegaphones;

    private PkCheersController pkCheersController;

    private IPresenterController presenterController;
    /**
     * Mirrors the last setEnabled call. It is read when an animation ends, so the logo returns to
     * the current state rather than simply to enabled.
     */
    private boolean enabled = true;
    private PkCheers pkCheers;
    private PkCheers.Item leftItem;
    /**
     * Cached cheer counts. They are taken from the snapshot in the constructor and replaced only
     * in onDataUpdate.
     */
    private long leftCount;
    private PkCheers.Item rightItem;
    private long rightCount;

    private static final int MIN_BAR_WIDTH_DP = 85;
    /**
     * MIN_BAR_WIDTH_DP converted to pixels once; updateBar never makes the smaller side's bar
     * narrower than this.
     */
    private int minBarWidth;

    private String parentUuid;
    private long spaceId;

    private Activity activity;

    public CheerUiPresenter(@NonNull Activity activity, @NonNull PkCheers pkCheers, String parentUuid, long spaceId) {
        this.activity = activity;
        this.pkCheers = pkCheers;
        this.parentUuid = parentUuid;
        this.spaceId = spaceId;
        leftItem = pkCheers.getLeft();
        leftCount = leftItem.getCheers();

        rightItem = pkCheers.getRight();
        rightCount = rightItem.getCheers();

        minBarWidth = DisplayUtils.toPixels(activity, MIN_BAR_WIDTH_DP);

        // The controller sends new snapshots back to onDataUpdate. It is not started here;
        // setEnabled(true) starts it.
        pkCheersController = new PkCheersController(parentUuid);
        pkCheersController.setDataUpdateListener(this);
    }

    private void displayLogo(String url, ImageView logo) {
        // Skips loading when the layout has no such view.
        if(logo==null){
            return;
        }
        Glide.with(logo.getContext())
                .load(url)
                .into(logo);
    }

    private boolean isLogin(){
        return LiveChat.getInstance().isLogin();
    }

    /**
     * Records which side was tapped, along with the parent uuid and the space id.
     */
    private void logClick(boolean leftClick){
        Map<String, String> params = new HashMap<>();
        params.put("pstaid", parentUuid);
        params.put("t_type", leftClick ? "left" : "right");
        TrackingManager.logEvent("Livechatsdk_Cheers_Click", spaceId, true, params);
    }
    
    @Override
    public void onClick(View v) {
        // A logged-out tap only requests login: no animation, no cheer and no tracking event.
        if (!isLogin()){
            requestLogin();
            return;
        }
        // Only the two logo ids count. Any other view leaves canSend false, so the click does
        // nothing.
        boolean canSend = false;
        boolean isLeft = false;
        if (v.getId() == R.id.logoLeft) {
            isLeft = true;
            canSend = true;
        } else if (v.getId() == R.id.logoRight) {
            isLeft = false;
            canSend = true;
        }

        if (canSend) {
            // The animation plays locally before the cheer is sent. The displayed counts change
            // only when the next onDataUpdate arrives.
            startAnimation(isLeft);
            pkCheersController.sendCheer(isLeft);
            logClick(isLeft);
        }
    }

    private void requestLogin(){
        if (presenterController!=null) {
            presenterController.requestUserLogin();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only width matters, so height-only changes are ignored. updateBar's setLayoutParams
        // calls request a new layout, and the equality check stops that layout from rerunning
        // updateBar while the width holds.
        int newWidth = right-left;

        if (rootWidth != newWidth) {
            rootWidth = newWidth;
            updateBar();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the pressed logo to half opacity and restores full opacity on release or cancel.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.setAlpha(1f);
                break;
            default:
                break;
        }

        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }

    @Override
    public void setPresenterController(IPresenterController controller) {
        this.presenterController = controller;
    }

    @Override
    public View inflateView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated with parent only for its layout params; the view is not attached to it.
        root = (ViewGroup) layoutInflater.inflate(R.layout.view_cheers, parent, false);
        barLeft = root.findViewById(R.id.bar_left);
        barLeft.setBackgroundColor(leftItem.getColor());
        barRight = root.findViewById(R.id.bar_right);
        barRight.setBackgroundColor(rightItem.getColor());

        tvLeft = barLeft.findViewById(R.id.tvNumber_left);
        tvLeft.setText(Long.toString(leftCount));

        tvRight = barRight.findViewById(R.id.tvNumber_rigght);
        tvRight.setText(Long.toString(rightCount));

        ivLogoLeft = root.findViewById(R.id.logoLeft);
        ivLogoRight = root.findViewById(R.id.logoRight);

        displayLogo(leftItem.getIconUrl(), ivLogoLeft);
        displayLogo(rightItem.getIconUrl(), ivLogoRight);

        ivLogoLeft.setOnClickListener(this);
        ivLogoLeft.setOnTouchListener(this);

        ivLogoRight.setOnClickListener(this);
        ivLogoRight.setOnTouchListener(this);

        // Applies the current enabled state to the new logos, since setEnabled may have run before
        // any view existed.
        updateLogoState();

        Context context = parent.getContext();

        // The first call creates four megaphones per side. Later calls detach each one from its
        // old container and recolor it with the current item's mega color, because an ImageView
        // cannot be added to a new parent while it still has one.
        if (leftMegaphones == null) {
            leftMegaphones = new ArrayList<>();
            for (int i=0; i<4; i++) {
                ImageView megaphones = new ImageView(context);
                megaphones.setImageResource(R.drawable.ic_cheer_megaphone_l);
                megaphones.setColorFilter(leftItem.getMegaColor(), PorterDuff.Mode.SRC_IN);
                leftMegaphones.add(megaphones);
            }
        } else {
            for (ImageView imageView : leftMegaphones) {
                ViewParent vParent = imageView.getParent();
                if (vParent != null) {
                    ViewGroup parentViewGroup = (ViewGroup) vParent;
                    parentViewGroup.removeView(imageView);
                }
                imageView.setColorFilter(leftItem.getMegaColor(), PorterDuff.Mode.SRC_IN);
            }
        }

        if (rightMegaphones == null) {
            rightMegaphones = new ArrayList<>();
            for (int i=0; i<4; i++) {
                ImageView megaphones = new ImageView(context);
                megaphones.setImageResource(R.drawable.ic_cheer_megaphone_l);
                megaphones.setColorFilter(rightItem.getMegaColor(), PorterDuff.Mode.SRC_IN);
                rightMegaphones.add(megaphones);
            }
        } else {
            for (ImageView imageView : rightMegaphones) {
                ViewParent vParent = imageView.getParent();
                if (vParent != null) {
                    ViewGroup parentViewGroup = (ViewGroup) vParent;
                    parentViewGroup.removeView(imageView);
                }

                imageView.setColorFilter(rightItem.getMegaColor(), PorterDuff.Mode.SRC_IN);
            }
        }

        FrameLayout leftLayout = root.findViewById(R.id.left_cheer_container);
        FrameLayout rightLayout = root.findViewById(R.id.right_cheer_container);

        int megaphoneSize = context.getResources().getDimensionPixelSize(R.dimen.cheer_megaphone_large_size);

        // Left megaphones stack at the left edge of their container and right ones at the right
        // edge. All stay hidden until an animation shows them.
        for (int i=0; i<4; i++) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(megaphoneSize, megaphoneSize, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            leftLayout.addView(leftMegaphones.get(i), params);
            leftMegaphones.get(i).setVisibility(View.INVISIBLE);

            params = new FrameLayout.LayoutParams(megaphoneSize, megaphoneSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            rightLayout.addView(rightMegaphones.get(i), params);
            rightMegaphones.get(i).setVisibility(View.INVISIBLE);
        }

        // Makes the next layout count as a width change, so updateBar sizes the bars of this new
        // view.
        rootWidth = 0;
        root.addOnLayoutChangeListener(this);

        return root;
    }

    @Override
    public void abort() {
        // Stops the controller's updates and the width tracking; root must already have been
        // inflated.
        pkCheersController.abort();
        root.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onUserLogin(UserInfo userInfo){
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling also starts data updates, and disabling stops them, so the bars stay frozen
        // while disabled.
        this.enabled = enabled;

        if (enabled) {
            pkCheersController.start();
        } else {
            pkCheersController.stop();
        }

        updateLogoState();
    }

    /**
     * Starts the megaphone animation.
     *
     * @param onLeft Whether the left logo and its megaphones are animated.
     */
    private void startAnimation(boolean onLeft) {
        List<ImageView> megaSftones = onLeft ? leftMegaphones : rightMegaphones;
        ImageView logo = onLeft ? ivLogoLeft : ivLogoRight;
        FrameLayout megaPhoneContainer = root.findViewById(R.id.left_cheer_container);
        int targetX;
        // Half the vertical slack between container and megaphone, used as the bound for the
        // random shake. For example, a 60px container and a 40px megaphone give 10, so each shake
        // lands between -9 and 9px.
        int targetY = (megaPhoneContainer.getHeight() - megaSftones.get(0).getHeight()) / 2;
        // Left megaphones slide toward the container's right edge and right ones toward its left
        // edge. For example, a 300px container with the first megaphone's right edge at 40 gives
        // targetX 260.
        if (onLeft) {
            targetX = megaPhoneContainer.getWidth() - megaSftones.get(0).getRight();
        } else {
            targetX = megaSftones.get(0).getLeft() * -1;
        }

        AnimatorSet set = new AnimatorSet();
        set.setDuration(1500);
        List<Animator> animators = new ArrayList<>();
        Random random = new Random();
        for (int i=0; i < megaSftones.size(); i++) {
            int offsetX = 1;
            if (!onLeft) {
                offsetX = -1;
            }
            // Each later megaphone stops one logo width short of the previous one. With a 50px
            // logo, left targets are 260, 210, 160 and 110, and every megaphone starts half a logo
            // width inward, signed by side.
            int megaTargetX = targetX - offsetX* logo.getWidth() * i;
            animators.add(ObjectAnimator.ofFloat(megaSftones.get(i), "translationX", offsetX *(logo.getWidth()/2), megaTargetX));
        }
        set.playTogether(animators);

        set.setInterpolator(new AccelerateDecelerateInterpolator());

        List<Animator> vibrates = new ArrayList<>();
        for (ImageView megaphone : megaSftones) {
            AnimatorSet vibrateSet = new AnimatorSet();
            List<Animator> vibrateItems = new ArrayList<>();
            // Each megaphone gets three linear shakes played back to back. Each shake starts where
            // the last one ended, starting from 0, and its end flips sign and takes a fresh random
            // size below targetY.
            int previousTransY = 0;
            int offset = random.nextBoolean() ? 1 : -1;
            int transY = offset * random.nextInt(targetY);
            for (int i=0; i<3; i++) {
                ObjectAnimator vibrateAni = ObjectAnimator.ofFloat(megaphone, "translationY", previousTransY, transY);
                vibrateAni.setInterpolator(new LinearInterpolator());
                vibrateItems.add(vibrateAni);
                previousTransY = transY;
                offset = offset * -1;
                transY = offset * random.nextInt(targetY);
            }
            // AnimatorSet duration applies to each child, so three 500 ms shakes fill the same
            // 1500 ms as the slide.
            vibrateSet.setDuration(500);
            vibrateSet.playSequentially(vibrateItems);
            vibrates.add(vibrateSet);
        }

        AnimatorSet vibrateSet = new AnimatorSet();
        vibrateSet.playTogether(vibrates);

        // The fade uses an anticipate curve.
        AnimatorSet alphaSet = new AnimatorSet();
        alphaSet.setDuration(1500);
        alphaSet.setInterpolator(new AnticipateInterpolator());
        List<Animator> alphaItems = new ArrayList<>();
        for (ImageView megaphone : megaSftones) {
            ObjectAnimator alphaAni = ObjectAnimator.ofFloat(megaphone, "alpha", 1f, 0f);
            alphaAni.setDuration(1500);
            alphaItems.add(alphaAni);
        }
        alphaSet.playTogether(alphaItems);

        // The logo pulses to 125% and tilts 45 degrees to a random side, then returns, within one
        // second.
        AnimatorSet logoSet = new AnimatorSet();
        logoSet.setDuration(1000);
        logoSet.playTogether(ObjectAnimator.ofFloat(logo, "scaleX", 1.0f, 1.25f, 1.0f),
                ObjectAnimator.ofFloat(logo, "scaleY", 1.0f, 1.25f, 1.0f),
                ObjectAnimator.ofFloat(logo, "rotation", 0, (random.nextBoolean() ? 1: -1)*45, 0));

        AnimatorSet finalSet = new AnimatorSet();
        // All four groups start together; the longest run for 1500 ms.
        finalSet.playTogether(set, vibrateSet, alphaSet, logoSet);

        finalSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Disabling the logo for the animation blocks repeat taps on that side. The
                // lighting filter brightens the logo by adding a gray to each channel.
                logo.setEnabled(false);
                logo.setColorFilter(new LightingColorFilter(0xffffffff, 0x00222222));
                for (ImageView image : megaSftones) {
                    image.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Multiplying by white leaves the logo's colors unchanged, clearing the brightened
                // look. The megaphones go GONE until the next tap.
                logo.setEnabled(enabled);
                logo.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                for (ImageView image : megaSftones) {
                    image.setVisibility(View.GONE);
                }
            }
        });
        finalSet.start();
    }

    /**
     * Updates the proportion of left and right bars, and the number text. This method should be
     * called from UI thread.
     */
    private void updateBar() {
        if (root == null) {
            return;
        }

        int leftWidth;
        int rightWidth;

        // With no cheers on either side, both bars take half the width.
        if (leftCount==0 && rightCount==0) {
            leftWidth = rightWidth = rootWidth/2;
        } else {
            long sum = leftCount + rightCount;
            // The smaller count gets its proportional share, raised to minBarWidth if needed, and
            // the other bar takes the rest; ties use the else branch. Example: rootWidth 1000,
            // counts 1 and 99, minBarWidth 255 gives a left bar of 10, raised to 255, and a right
            // bar of 745.
            if (leftCount < rightCount ) {
                float proportion = new Long(leftCount).floatValue()/new Long(sum).floatValue();
                leftWidth = (int)(proportion * rootWidth);
                if (leftWidth < minBarWidth) {
                    leftWidth = minBarWidth;
                }

                rightWidth = rootWidth - leftWidth;

            } else {
                float proportion = new Long(rightCount).floatValue()/new Long(sum).floatValue();
                rightWidth = (int)(proportion * rootWidth);
                if (rightWidth < minBarWidth) {
                    rightWidth = minBarWidth;
                }

                leftWidth = rootWidth - rightWidth;
            }
        }

        ViewGroup.LayoutParams lp = barLeft.getLayoutParams();
        lp.width = leftWidth;
        barLeft.setLayoutParams(lp);

        lp = barRight.getLayoutParams();
        lp.width = rightWidth;
        barRight.setLayoutParams(lp);

        // Counts of 10000 or more are passed to the format resource in units of ten thousand, so
        // 25000 is formatted from 2.5.
        String leftCountStr = leftCount < 10000 ? Long.toString(leftCount) : String.format(activity.getResources().getString(R.string.favor_count_ten_k),(float)leftCount/10000f);
        String rightCountStr = rightCount < 10000 ? Long.toString(rightCount) : String.format(activity.getResources().getString(R.string.favor_count_ten_k),(float)rightCount/10000f);
        tvLeft.setText(leftCountStr);
        tvRight.setText(rightCountStr);
    }

    private void updateLogoState() {
        // Null checks cover calls made before inflateView has found the logos.
        if (ivLogoLeft != null) {
            ivLogoLeft.setEnabled(enabled);
            ivLogoLeft.setAlpha(enabled ? 1f : 0.75f);
        }

        if (ivLogoRight != null) {
            ivLogoRight.setEnabled(enabled);
            ivLogoRight.setAlpha(enabled ? 1f : 0.75f);
        }
    }

    @Override
    public void onDataUpdate(PkCheers data) {
        // Replaces the snapshot and counts, then redraws the bar widths and labels.
        pkCheers = data;
        leftItem = pkCheers.getLeft();
        leftCount = leftItem.getCheers();
        rightItem = pkCheers.getRight();
        rightCount = rightItem.getCheers();
        updateBar();
    }

}
