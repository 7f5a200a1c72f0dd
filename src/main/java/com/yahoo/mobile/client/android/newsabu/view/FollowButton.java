/*
 * Provides a follow toggle with an optional follower-count label, and keeps every live instance
 * that shows the same entity in step. Each button holds a FollowItem from a shared LRU cache keyed
 * by uuid plus type, fills it from FollowHelper in query, and draws it in updateUI. A click flips
 * the state at once, tells the other registered buttons through a static pool of weak references,
 * then sends the follow or unfollow request. A failed request resets the state through
 * RequestCallback. Attaching to a window registers the button and binds its callbacks, detaching
 * undoes both, and login or logout resets every cached item and refreshes the live buttons.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper;
import com.yahoo.mobile.common.callbacktask.Callback;
import com.yahoo.mobile.common.callbacktask.Result;
import com.yahoo.mobile.common.util.FollowCountConverter;
import com.yahoo.mobile.common.util.NewsLog;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * Starts invisible, and only setup or a follow-state change makes it visible once the state is
 * known or no user is logged in.
 */
public class FollowButton extends RelativeLayout implements View.OnClickListener, FollowHelper.FollowStateListener {
    public static long classId = 2086131917L;
    private static final String TAG = FollowButton.class.getSimpleName();
    private static final int COUNT_POSITION_LEFT_OF_BUTTON = 0;
    private static final int COUNT_POSITION_TOP_OF_BUTTON= 1;
    private static final int COUNT_POSITION_RIGHT_OF_BUTTON= 2;
    private static final int COUNT_POSITION_BOTTOM_OF_BUTTON= 3;

    /**
     * Supplies each instance's key in INSTANCE_POOL, so ids stay distinct across every instance
     * the process creates.
     */
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0);
    /**
     * Weak references let buttons that are never detached still be collected; loops over the pool
     * skip entries whose referent is gone.
     */
    private static final SparseArray<WeakReference<FollowButton>> INSTANCE_POOL = new SparseArray<>();
    /**
     * Holds at most 50 items. Buttons that share a uuid and type share one FollowItem object, so a
     * state change made through one is seen by all of them. An evicted item stays with the buttons
     * that still hold it but is no longer handed out.
     */
    private static final LruCache<String, FollowItem> ITEM_POOL = new LruCache<>(50);
    private static final HomerunAccountManager.AccountStateListener ACCOUNT_ACCOUNT_STATE_LISTENER ;
    static {
        // Created and registered once, when the class is first loaded, and never removed.
        ACCOUNT_ACCOUNT_STATE_LISTENER = new HomerunAccountManager.AccountStateListener() {
            @Override
            public void onLogin(String guid) {
                // Forgets every cached state so that each live button's query reloads it for the
                // new account.
                for (FollowItem item : ITEM_POOL.snapshot().values()) {
                    item.state = FollowItem.STATE_UNKNOWN;
                }
                for (int i = 0; i < INSTANCE_POOL.size(); i++) {
                    int instanceId = INSTANCE_POOL.keyAt(i);
                    WeakReference<FollowButton> reference = INSTANCE_POOL.get(instanceId);
                    FollowButton view = reference.get();
                    if (view != null) {
                        view.onLogin();
                    }
                }
            }
            @Override
            public void onLogout() {
                for (FollowItem item : ITEM_POOL.snapshot().values()) {
                    // Moves the user's own follow into the base count, because UNKNOWN no longer
                    // adds one in getCurrentCount. For example, FOLLOW with 9 shows 10, and after
                    // logout it is UNKNOWN with 10, which still shows 10.
                    if (item.state == FollowItem.STATE_FOLLOW) {
                        item.countWithoutSelf += 1;
                    }
                    item.state = FollowItem.STATE_UNKNOWN;
                }
                for (int i = 0; i < INSTANCE_POOL.size(); i++) {
                    int instanceId = INSTANCE_POOL.keyAt(i);
                    WeakReference<FollowButton> reference = INSTANCE_POOL.get(instanceId);
                    FollowButton view = reference.get();
                    if (view != null) {
                        view.onLogout();
                    }
                }
            }
        };
        HomerunAccountManager.getInstance().addListener(ACCOUNT_ACCOUNT_STATE_LISTENER);
    }

    /**
     * Shared, mutable follow state for one entity. The count is stored without the current user,
     * so flipping the state never needs to edit the number.
     */
    public static class FollowItem {
        @IntDef({STATE_UNKNOWN, STATE_FOLLOW, STATE_NOT_FOLLOW})
        @Retention(RetentionPolicy.SOURCE)
        public @interface State {}

        public static final int STATE_UNKNOWN = -1;
        public static final int STATE_FOLLOW = 0;
        public static final int STATE_NOT_FOLLOW = 1;

        public final String uuid;
        public final String type;
        public final String term;
        public @FollowItem.State int state = STATE_UNKNOWN;
        /**
         * Stays at -1 until a count is known; getCurrentCount can then return -1, or 0 while
         * following, and updateUI hides the label for either.
         */
        public int countWithoutSelf = -1;
        public boolean isCountFetched = false;
        public FollowItem(String uuid, String type, @Nullable String term) {
            this.uuid = uuid;
            this.type = type;
            this.term = term;
        }
        /**
         * Adds the user back in only while following. For example, countWithoutSelf 4 gives 5 when
         * following and 4 otherwise.
         */
        public int getCurrentCount() {
            return state == STATE_FOLLOW ? countWithoutSelf + 1 : countWithoutSelf;
        }
        @Override
        public String toString() {
            switch (state) {
                case FollowItem.STATE_FOLLOW:
                    return "[FOLLOW][" + (countWithoutSelf + 1) + "(+1)]" + uuid + ":" + type;
                case FollowItem.STATE_NOT_FOLLOW:
                    return "[NOT_FOLLOW][" + countWithoutSelf + "]" + uuid + ":" + type;
                default:
                    return "[UNKNOWN][" + countWithoutSelf + "]" + uuid + ":" + type;
            }
        }
    }

    /**
     * onStatusChanged fires only when the shown follow state changes, and on the first update;
     * onClicked fires on every click that reaches handleClick with an item set.
     */
    public interface Listener {
        void onStatusChanged (FollowButton view, boolean isFollowing, int followerCount);
        void onClicked       (FollowButton view, boolean isFollowing, boolean isSignInNeeded);
    }

    private final int instanceId;
    private HomerunAccountManager accountManager;
    private View button;
    private TextView countView;
    private FollowItem item;
    private RequestCallback requestFollowCallback;
    private RequestCallback requestUnfollowCallback;
    private CountCallback countCallback;
    private FollowHelper followHelper;
    private Listener listener;
    /**
     * Guards the asynchronous count fetch in query so that at most one runs per button.
     */
    private boolean isCountTaskLaunched = false;
    /**
     * Forces the first updateUI to set the button text, because a fresh button is unselected and
     * would otherwise already look like "not following" and be left blank.
     */
    private boolean isButtonUiUpdated = false;

    public FollowButton(Context context) {
        super(context);
        instanceId = ID_GENERATOR.getAndIncrement();
        accountManager = HomerunAccountManager.getInstance();
        init(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        instanceId = ID_GENERATOR.getAndIncrement();
        accountManager = HomerunAccountManager.getInstance();
        init(context, attrs);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        instanceId = ID_GENERATOR.getAndIncrement();
        accountManager = HomerunAccountManager.getInstance();
        init(context, attrs);
    }

    /**
     * Unbinds the callbacks rather than cancelling requests, so a late result finds a null view
     * and does nothing.
     */
    private void clearInternal() {
        unregisterInstance(this);
        if (followHelper != null) {
            followHelper.removeStateListener(this);
        }
        if (requestFollowCallback != null) {
            requestFollowCallback.setView(null);
        }
        if (requestUnfollowCallback != null) {
            requestUnfollowCallback.setView(null);
        }
        if (countCallback != null) {
            countCallback.setView(null);
        }
    }

    /**
     * With item null, updateUI, query, onLogin and onLogout all return early, so a cleared button
     * stays frozen until setup runs again.
     */
    public void clear() {
        listener = null;
        item = null;
        clearInternal();
    }

    /**
     * The key is the plain concatenation of uuid and type, the same key that putCacheItem writes.
     */
    private static FollowItem getCacheItem(@NonNull String uuid,String type) {
        return ITEM_POOL.get(uuid + type);
    }

    /**
     * Builds the child views from XML attributes, or from the defaults declared here when attrs is
     * null. Text sizes are raw pixels, so the default of 18 means 18 px.
     */
    private void init(Context context, AttributeSet attrs) {
        boolean      bShowCount        = false;
        int          nCountPosition    = 0;

        int          nButtonWidth      = ViewGroup.LayoutParams.WRAP_CONTENT;
        int          nButtonHeight     = ViewGroup.LayoutParams.WRAP_CONTENT;
        int          nButtonGravity    = Gravity.CENTER;
        int          nButtonPaddingL   = 0;
        int          nButtonPaddingT   = 0;
        int          nButtonPaddingR   = 0;
        int          nButtonPaddingB   = 0;
        int          nButtonTextSize   = 18;
        int          nCountWidth       = ViewGroup.LayoutParams.WRAP_CONTENT;
        int          nCountHeight      = ViewGroup.LayoutParams.WRAP_CONTENT;
        int          nCountPaddingL    = 0;
        int          nCountPaddingT    = 0;
        int          nCountPaddingR    = 0;
        int          nCountPaddingB    = 0;
        int          nCountTextSize    = 18;
        ColorStateList  ButtonTextColor = null;
        Drawable     ButtonBackGround  = null;
        ColorStateList CountTextColor  = null;
        Drawable     CountBackGround   = null;

        if (attrs != null) {
            // Each getLayoutDimension call below falls back to wrap_content when that attribute is
            // absent.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FollowButton);
            // Any attribute that is absent keeps the default shown in the declarations above, and
            // the colors and drawables stay null.
            bShowCount      = a.getBoolean(19, false);
            nCountPosition  = a.getInt(15, COUNT_POSITION_LEFT_OF_BUTTON);

            nButtonWidth    = a.getLayoutDimension(8, ViewGroup.LayoutParams.WRAP_CONTENT);
            nButtonHeight   = a.getLayoutDimension(1, ViewGroup.LayoutParams.WRAP_CONTENT);
            nButtonPaddingL = a.getDimensionPixelSize(3, 0);
            nButtonPaddingT = a.getDimensionPixelSize(5, 0);
            nButtonPaddingR = a.getDimensionPixelSize(4, 0);
            nButtonPaddingB = a.getDimensionPixelSize(2, 0);
            nButtonTextSize = a.getDimensionPixelSize(7, 18);
            ButtonTextColor = a.getColorStateList(6);
            ButtonBackGround = a.getDrawable(0);

            nCountWidth     = a.getLayoutDimension(18, ViewGroup.LayoutParams.WRAP_CONTENT);
            nCountHeight    = a.getLayoutDimension(10, ViewGroup.LayoutParams.WRAP_CONTENT);
            nCountPaddingL  = a.getDimensionPixelSize(12, 0);
            nCountPaddingT  = a.getDimensionPixelSize(14, 0);
            nCountPaddingR  = a.getDimensionPixelSize(13, 0);
            nCountPaddingB  = a.getDimensionPixelSize(11, 0);
            nCountTextSize  = a.getDimensionPixelSize(17, 18);
            CountTextColor  = a.getColorStateList(16);
            CountBackGround = a.getDrawable(9);

            a.recycle();
        }

        // createButtonView reads this array in the order left, top, right, bottom.
        int[] paddings = {nButtonPaddingL, nButtonPaddingT, nButtonPaddingR, nButtonPaddingB};
        button = createButtonView(context, nButtonWidth, nButtonHeight, nButtonGravity, paddings, ButtonBackGround, ButtonTextColor, nButtonTextSize);
        addView(button);

        // The count view, and so countCallback, exist only when the count is enabled. Without them
        // updateUI stops after the button and query never starts a count fetch.
        if (bShowCount) {
            countView = new AppCompatTextView(context);
            countView.setId(R.id.follow_button_count);
            countView.setGravity(Gravity.CENTER);
            countView.setPadding(nCountPaddingL, nCountPaddingT, nCountPaddingR, nCountPaddingB);

            if (CountBackGround != null) {
                countView.setBackground(CountBackGround);
            }
            if (CountTextColor != null) {
                countView.setTextColor(CountTextColor);
            } else {
                countView.setTextColor(Color.BLACK);
            }

            countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nCountTextSize);

            int countW_layout = nCountWidth;
            // The rules below are added to this params object after addView; they still apply
            // because the view keeps this same object for layout.
            RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(countW_layout, nCountHeight);

            addView(countView, countParams);

            // The button is positioned relative to the count view's id, which is why the count
            // view gets a fixed id before this point.
            LayoutParams paramsButton = (LayoutParams) button.getLayoutParams();

            // The position names where the count sits, so the button takes the opposite rule. For
            // example, LEFT_OF_BUTTON puts the button RIGHT_OF the count. A value outside the four
            // cases adds no rules.
            switch (nCountPosition) {
                case COUNT_POSITION_BOTTOM_OF_BUTTON:
                    countParams.addRule(CENTER_HORIZONTAL);
                    paramsButton.addRule(CENTER_HORIZONTAL);
                    paramsButton.addRule(ABOVE, countView.getId());
                    break;
                case COUNT_POSITION_TOP_OF_BUTTON:
                    countParams.addRule(CENTER_HORIZONTAL);
                    paramsButton.addRule(CENTER_HORIZONTAL);
                    paramsButton.addRule(BELOW, countView.getId());
                    break;
                case COUNT_POSITION_RIGHT_OF_BUTTON:
                    countParams.addRule(CENTER_VERTICAL);
                    paramsButton.addRule(CENTER_VERTICAL);
                    paramsButton.addRule(LEFT_OF, countView.getId());
                    break;
                case COUNT_POSITION_LEFT_OF_BUTTON:
                    countParams.addRule(CENTER_VERTICAL);
                    paramsButton.addRule(CENTER_VERTICAL);
                    paramsButton.addRule(RIGHT_OF, countView.getId());
                    break;
            }

            // The view field is bound later, in onAttachedToWindow; until then a result would be
            // ignored.
            countCallback = new CountCallback();
        }

        button.setOnClickListener(this);

        requestFollowCallback = new RequestCallback(true);
        requestUnfollowCallback = new RequestCallback(false);

        followHelper = FollowHelper.getInstance(getContext());

        // Stays hidden until setup or onFollowChanged shows it.
        setVisibility(INVISIBLE);
    }

    /**
     * Returns an AppCompatTextView whose selected flag records the shown state; both
     * isButtonViewShowingFollow and updateButtonView cast or read it that way.
     */
    public @NonNull View createButtonView(Context context, int followButtonW, int followButtonH, int buttonGravity,
                                          int[] buttonPadding, Drawable buttonBackground, ColorStateList buttonTextColor, int buttonTestSize) {

        AppCompatTextView text = new AppCompatTextView(context);

        text.setGravity(buttonGravity);
        text.setPadding(buttonPadding[0], buttonPadding[1], buttonPadding[2], buttonPadding[3]);
        if (buttonBackground != null) {
            text.setBackground(buttonBackground);
        }
        if (buttonTextColor != null) {
            text.setTextColor(buttonTextColor);
        } else {
            text.setTextColor(Color.BLACK);
        }
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTestSize);

        RelativeLayout.LayoutParams buttonparams = new RelativeLayout.LayoutParams(followButtonW, followButtonH);

        text.setLayoutParams(buttonparams);

        return text;
    }

    private static void registerInstance(FollowButton view) {
        // Re-registering under the same id replaces the old reference, so attaching again adds no
        // duplicate.
        INSTANCE_POOL.put(view.instanceId, new WeakReference<>(view));
        NewsLog.d(TAG, "register instance, pool size: " + INSTANCE_POOL.size());
    }

    private static void unregisterInstance(FollowButton view) {
        INSTANCE_POOL.remove(view.instanceId);
        NewsLog.d(TAG, "unregister instance, pool size: " + INSTANCE_POOL.size());
    }

    private static void putCacheItem(FollowItem item) {
        ITEM_POOL.put(item.uuid + item.type, item);
    }

    /**
     * Refreshes every other live button holding an item with the same uuid, whatever its type, so
     * the sender is not redrawn twice. An item with an empty uuid is never broadcast.
     */
    private static void notifyItemChanged(String sendKey, FollowButton sender, FollowItem itemRef) {
        if (sender == null || itemRef == null || StringUtils.isEmpty(itemRef.uuid)) {
            return;
        }
        NewsLog.d(TAG, "Changed: " + itemRef + " by " + sendKey);
        for (int i = 0; i < INSTANCE_POOL.size(); i++) {
            int instanceId = INSTANCE_POOL.keyAt(i);
            WeakReference<FollowButton> reference = INSTANCE_POOL.get(instanceId);
            FollowButton view = reference.get();
            if (view == null || view == sender) {
                continue;
            }
            FollowItem item = view.item;
            if (item != null && itemRef.uuid.equals(item.uuid)) {
                view.onFollowItemChanged();
            }
        }
    }

    /**
     * Updates the cached item found by uuid and type but refreshes buttons by uuid alone. The
     * follower count is left unchanged.
     */
    public static void notifyItemUnfollowed(String uuid, String type) {
        FollowItem cacheItem = getCacheItem(uuid, type);
        if (cacheItem != null) {
            cacheItem.state = FollowItem.STATE_NOT_FOLLOW;
        }
        for (int i = 0; i < INSTANCE_POOL.size(); i++) {
            int instanceId = INSTANCE_POOL.keyAt(i);
            WeakReference<FollowButton> reference = INSTANCE_POOL.get(instanceId);
            FollowButton view = reference.get();
            if (view == null) {
                continue;
            }
            FollowItem item = view.item;
            if (item != null && uuid.equals(item.uuid)) {
                view.onFollowItemChanged();
            }
        }
    }

    private void onFollowItemChanged() {
        updateUI();
    }

    /**
     * Re-queries because the login listener has just reset every cached state to UNKNOWN.
     */
    private void onLogin() {
        if (item == null) {
            return;
        }
        query();
        updateUI();
    }

    /**
     * Clearing the flag lets the next query fetch the count again for the new session.
     */
    private void onLogout() {
        if (item == null) {
            return;
        }
        updateUI();
        isCountTaskLaunched = false;
    }

    /**
     * Fills the item from FollowHelper's current data. A negative count means none is known yet.
     */
    private void query() {
        if (followHelper == null || item == null) {
            return;
        }
        FollowHelper.Info info = followHelper.queryStatus(item.uuid);
        int count = followHelper.getFollowerCount(item.uuid);
        item.isCountFetched = count >= 0;
        if (info == null) {
            item.state = FollowItem.STATE_UNKNOWN;
            item.countWithoutSelf = count;
        } else if (info.isFollow()) {
            item.state = FollowItem.STATE_FOLLOW;
            item.countWithoutSelf = count - 1;
        } else {
            item.state = FollowItem.STATE_NOT_FOLLOW;
            item.countWithoutSelf = count;
        }
        NewsLog.d(TAG, "Query " + item);
        // At most one count fetch per button until logout, or setup for another entity, clears
        // the flag. CountCallback runs query again on success.
        if (count < 0 && countCallback != null && !isCountTaskLaunched) {
            NewsLog.d(TAG, "start fetching count for " + item.uuid);
            isCountTaskLaunched = true;
            followHelper.getFollowerCount(item.uuid, countCallback);
        }
    }

    /**
     * Redraws the button only when its shown state differs from the item, then shows, hides or
     * refreshes the count label.
     */
    private void updateUI() {
        if (item == null) {
            return;
        }
        boolean doesShowFollow = item.state == FollowItem.STATE_FOLLOW;
        if (!isButtonUiUpdated || doesShowFollow != isButtonViewShowingFollow()) {
            isButtonUiUpdated = true;
            updateButtonView(doesShowFollow);
            if (listener != null) {
                listener.onStatusChanged(this, doesShowFollow, item.getCurrentCount());
            }
        }
        if (countView == null) {
            return;
        }
        int count = item.getCurrentCount();
        // Hides the label for an unknown count of -1 as well as for zero.
        if (count <= 0) {
            countView.setVisibility(INVISIBLE);
            return;
        }
        String text = countView.getText().toString();
        // An empty label is filled from the plural resource with the formatted count.
        if (text.length() <= 0) {
            countView.setText(getResources().getQuantityString(R.plurals.person_count, count, FollowCountConverter.getStringOfCount(count)));
        } else if (text.endsWith("K") || text.endsWith("M")) {
            // abbreviated counts are left as shown
        } else {
            String result = FollowCountConverter.getStringOfCount(count);
            // Compares the new number with the label minus its final character, and sets the text
            // again only when they differ. For example, if that prefix is still "12" and the count
            // is 12, the label is left as it is.
            if (!result.equals(text.substring(0, text.length() - 1))) {
                countView.setText(getResources().getQuantityString(R.plurals.person_count, count, result));
            }
        }
        countView.setVisibility(VISIBLE);
    }

    /**
     * A true argument means a follow request failed, so the state returns to not following and the
     * helper count drops the user. Otherwise an unfollow failed, and the count puts the user back
     * in with +1.
     */
    private void updateUiByRequestFailed(boolean cannotFollow) {
        if (item == null) {
            return;
        }
        if (cannotFollow) {
            item.state = FollowItem.STATE_NOT_FOLLOW;
            if (followHelper != null) {
                followHelper.updateFollowerCount(item.uuid, item.countWithoutSelf);
            }
        } else {
            item.state = FollowItem.STATE_FOLLOW;
            if (followHelper != null) {
                followHelper.updateFollowerCount(item.uuid, item.countWithoutSelf + 1);
            }
        }
        updateUI();
        notifyItemChanged("ReqFailed(" + (cannotFollow ? "cannot add)" : "cannot remove)"), this, item);
    }

    /**
     * May be called again with another entity; the count-fetch flag resets only when the uuid
     * changes.
     */
    public void setup(@NonNull String uuid, String type, @Nullable String searchTerm) {
        if (item == null || !uuid.equals(item.uuid)) {
            isCountTaskLaunched = false;
        }
        // Reuses the cached item when one exists, so its state and count carry over from other
        // buttons and earlier binds.
        item = getCacheItem(uuid, type);
        if (item == null) {
            item = new FollowItem(uuid, type, searchTerm);
            putCacheItem(item);
            NewsLog.d(TAG, "Setup: new " + item);
        } else {
            NewsLog.d(TAG, "Setup: old " + item);
        }
        // Only an unknown state triggers a query; a known state is trusted as cached.
        if (item.state == FollowItem.STATE_UNKNOWN) {
            query();
        }
        updateUI();
        // While a logged-in user's state is still UNKNOWN the button stays hidden, until
        // onFollowChanged reports data.
        if (item.state != FollowItem.STATE_UNKNOWN
                || !HomerunAccountManager.getInstance().isUserLoggedIn()) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds the callbacks and the listener again because onDetachedFromWindow unbinds them, so
        // a reused view works once more after it is re-attached.
        if (followHelper != null) {
            followHelper.addStateListener(this);
        }
        if (requestFollowCallback != null) {
            requestFollowCallback.setView(this);
        }
        if (requestUnfollowCallback != null) {
            requestUnfollowCallback.setView(this);
        }
        if (countCallback != null) {
            countCallback.setView(this);
        }
        // Registered only while attached, so detached buttons get no broadcasts from
        // notifyItemChanged or from the account listener.
        registerInstance(this);
        updateUI();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearInternal();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Both the text and the selected flag change together, because the selected flag is what
     * isButtonViewShowingFollow reads back as the shown state.
     */
    public void updateButtonView(boolean is_follow) {
        int buttonResId = is_follow ? R.string.tracking : R.string.track;

        ((TextView) button).setText(buttonResId);
        button.setSelected(is_follow);
    }

    public boolean isButtonViewShowingFollow() {
        return button.isSelected();
    }

    /**
     * Returns the public static field; onClick compares its result with that same field, so only
     * an override of this method makes the two differ.
     */
    public long getClassId() {
        return classId;
    }

    @Override
    public void onClick(View view) {
        // When getClassId is overridden and gives another value, the click is handled without the
        // hook call.
        if (getClassId() != classId) {
            handleClick(view);
            return;
        }
        // Report the click to the view hooks before handling it
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        handleClick(view);
    }

    private void handleClick(View view) {
        // Does nothing before init finishes or after clear.
        if (followHelper == null || requestFollowCallback == null || requestUnfollowCallback == null || item == null) {
            return;
        }
        // Only asks for sign-in when the context is an Activity, but the listener still hears the
        // click with sign-in needed.
        if (!accountManager.isUserLoggedIn()) {
            if (getContext() instanceof Activity) {
                accountManager.openSignInScreen();
            }
            if (listener != null) {
                listener.onClicked(this, false, true);
            }
            return;
        }

        // The toggle follows what the button shows, not item.state, so the click always flips the
        // visible state.
        boolean need_follow = !isButtonViewShowingFollow();
        item.state = need_follow ? FollowItem.STATE_FOLLOW : FollowItem.STATE_NOT_FOLLOW;
        // Pushes the new total only when a real count is known, so an unknown count of -1 is never
        // stored.
        if (item.isCountFetched) {
            followHelper.updateFollowerCount(item.uuid, item.getCurrentCount());
        }

        updateUI();
        // The other buttons are told before the request is sent; if it fails,
        // updateUiByRequestFailed resets the state and notifies them again.
        notifyItemChanged("onClick", this, item);

        if (need_follow) {
            followHelper.requestFollow(item.uuid, item.type, item.term, requestFollowCallback);
        } else {
            followHelper.requestUnFollow(item.uuid, requestUnfollowCallback);
        }

        if (listener != null) {
            // Here the second argument is whether a follow was requested, and sign-in is not
            // needed.
            listener.onClicked(this, need_follow, false);
        }
    }

    public String getUuid() {
        return item != null ? item.uuid : null;
    }

    /**
     * Reads through item, which clear sets to null.
     */
    public int getCurrentCount() {
        return item.getCurrentCount();
    }

    public String getTerm() {
        return item != null ? item.term : null;
    }

    public boolean isFollowing() {
        return item != null && item.state == FollowItem.STATE_FOLLOW;
    }

    @Override
    public void onFollowChanged(List<String> adds, List<String> removes) {
        query();
        updateUI();

        if (item != null
                && (item.state != FollowItem.STATE_UNKNOWN
                    || !HomerunAccountManager.getInstance().isUserLoggedIn())) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * These static helpers forward to the private handlers, so the callback classes and other
     * callers can trigger them for a given instance.
     */
    public static void dispatchLogin(FollowButton instance) {
        instance.onLogin();
    }
    public static void dispatchLogout(FollowButton instance) {
        instance.onLogout();
    }
    public static void dispatchQuery(FollowButton instance) {
        instance.query();
    }
    public static void dispatchUpdateUI(FollowButton instance) {
        instance.updateUI();
    }
    public static void dispatchRequestFailed(FollowButton instance, boolean cannotFollow) {
        instance.updateUiByRequestFailed(cannotFollow);
    }
    /**
     * After a count fetch succeeds, the data is queried again so the item picks up the count, and
     * the label is redrawn. A failed fetch leaves the item as it was.
     */
    public static class CountCallback implements Callback<Integer> {
        public FollowButton host;
        @Override
        public void onResult(Result<Integer> result) {
            if (result.isSuccess() && host != null) {
                FollowButton.dispatchQuery(host);
                FollowButton.dispatchUpdateUI(host);
            }
        }
        public void setView(FollowButton view) {
            host = view;
        }
    }
    /**
     * Created in init, one for follow requests and one for unfollow requests; the flag passed here
     * becomes the cannotFollow argument on failure.
     */
    public static class RequestCallback implements FollowHelper.RequestCallback {
        private FollowButton view;
        private boolean requestFollow;
        public RequestCallback(boolean requestFollow) {
            this.requestFollow = requestFollow;
        }
        @Override
        public void onSuccess(String uuid, boolean followed) {

        }
        @Override
        public void onFail(String uuid) {
            if (view != null) {
                FollowButton.dispatchRequestFailed(view, requestFollow);
            }
        }
        public void setView(FollowButton view) {
            this.view = view;
        }
    }
    /**
     * These return the live shared structures themselves, so changes made through them affect
     * every button.
     */
    public static SparseArray<WeakReference<FollowButton>> getINSTANCE_POOL() {
        return INSTANCE_POOL;
    }
    public static LruCache<String, FollowItem> getITEM_POOL() {
        return ITEM_POOL;
    }
}
