/*
 * Shows a swipeable carousel of user-tag cards in a dialog. Each card has an icon on a circle in
 * the tag's colour, a name and a description, and, when the tag has both a channel id and a
 * channel name, a channel row with a follow toggle. newInstance packs the arguments, and onCreate
 * reads them to build one follow observer per channel id, marking already-followed channels as
 * both current and initial state. onCreate then builds the pager adapter that onCreateDialog hands
 * to UserTagCarouselDialog. Follow taps flip the button at once and update the shared observer map
 * only when the request succeeds; isFollowStateChanged compares every observer with its initial
 * state. Remove taps shrink the same list the adapter reads, then either refresh the pager or
 * dismiss, and report the removal through Callbacks.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.tv24hours;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.fragment.YahooDialogFragment;
import com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper;
import com.yahoo.mobile.client.android.newsabu.model.livechat.UserTag;
import com.yahoo.mobile.client.android.newsabu.tv24hours.IPopupListener;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.DefaultFollowStateObserver;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.FollowStateObserver;
import com.yahoo.mobile.client.android.newsabu.view.AvatarView;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.client.android.newsabu.view.present.FollowPopupPresent;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UsertagsDialogFragment extends DialogFragment implements IPopupListener {
    private static final String TAG = UsertagsDialogFragment.class.getSimpleName();
    /**
     * Bundle keys written by newInstance and read by onCreate and onCreateDialog; both sides must
     * use the same constant or the value is silently missing.
     */
    private static final String ARGS_GUID = "guid";
    private static final String ARGS_USERTAGS = "userTags";
    private static final String ARGS_FOLLOWING_CHANNELS = "followingChannels";
    private static final String ARGS_POSITION = "position";
    private static final String ARGS_SELF = "self";

    @Nullable
    private List<UserTag> userTags;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Keyed by channel id. Tags that share a channel id end up sharing the last observer put for
     * that key, so toggling one card's follow state affects both.
     */
    private Map<String, FollowStateChangeObserver> followStateObserverMap;
    private TagsPagerAdapter tagsPagerAdapter;
    private FollowHelper channelFollowHelper;
    private Callbacks callbacks;

    public UsertagsDialogFragment() {
    }

    /**
     * The incoming lists are copied into new ArrayLists because the Bundle put methods take
     * ArrayList. position is the page the carousel opens on.
     */
    public static UsertagsDialogFragment newInstance(@NonNull final String guid,
                                                     final boolean isSelf,
                                                     @NonNull final List<UserTag> userTags,
                                                     final int position,
                                                     @NonNull final List<String> followedChannels) {
        final Bundle args = new Bundle();
        args.putString(ARGS_GUID, guid);
        ArrayList<UserTag> list = new ArrayList<>();
        list.addAll(userTags);
        ArrayList<String> followedList = new ArrayList<>();
        followedList.addAll(followedChannels);
        args.putParcelableArrayList(ARGS_USERTAGS, list);
        args.putBoolean(ARGS_SELF, isSelf);
        args.putInt(ARGS_POSITION, position);
        args.putStringArrayList(ARGS_FOLLOWING_CHANNELS, followedList);

        UsertagsDialogFragment frag = new UsertagsDialogFragment();
        frag.setArguments(args);

        return frag;
    }

    /**
     * Ors every observer's isStateChanged, so one channel that differs from its starting state
     * makes the result true. This must be called after onCreate, which creates the map.
     */
    public boolean isFollowStateChanged() {
        boolean stateChanged = false;
        for (FollowStateChangeObserver followStateChangeObserver : followStateObserverMap.values()) {
            stateChanged |= followStateChangeObserver.isStateChanged();
        }
        return stateChanged;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelFollowHelper = FollowHelper.getInstance(getContext());

        Bundle args = getArguments();
        // The Parcelable list read back here is the list the adapter and removeTagListener share.
        userTags = args.getParcelableArrayList(ARGS_USERTAGS);
        List<String> followingChannels = args.getStringArrayList(ARGS_FOLLOWING_CHANNELS);
        followStateObserverMap = new HashMap<>();

        if(userTags != null) {
            // Every observer starts as not followed, because the FollowStateChangeObserver
            // constructor calls setFollow(false).
            for (UserTag userTag : userTags) {
                followStateObserverMap.put(userTag.getChannelId(), new FollowStateChangeObserver(userTag.getChannelId()));
            }
        }

        if (followingChannels != null) {
            // A followed channel with no matching tag is skipped. A matched one gets both current
            // and initial state set to true, so isStateChanged starts false; for example, channel
            // "a" is followed and initial, and stays unchanged until a tap unfollows it.
            for (final String channel : followingChannels) {
                FollowStateChangeObserver stateChangeObserver = followStateObserverMap.get(channel);
                if (stateChangeObserver == null) {
                    continue;
                }
                stateChangeObserver.setFollow(true);
                stateChangeObserver.setInitialFollowState(true);
            }
        }
        // The adapter must exist before onCreateDialog runs, because it is handed straight to the
        // dialog there.
        tagsPagerAdapter = new TagsPagerAdapter(userTags, args.getBoolean(ARGS_SELF), followStateObserverMap, followClickListener, removeTagListener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // The argument position becomes the initial page, which is applied in
        // UserTagCarouselDialog.onCreate after the adapter is attached.
        return new UserTagCarouselDialog(getActivity(), args.getInt(ARGS_POSITION), tagsPagerAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set. Here that content comes
        // later, from setContentView in UserTagCarouselDialog.onCreate, which is why null is
        // returned instead of a view.
        final Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.CENTER);
        // A BitmapDrawable built with no bitmap draws nothing, so it replaces the window's default
        // background.
        window.setBackgroundDrawable(new BitmapDrawable(getResources()));

        return null;
    }

    @Override
    public void onDialogOptionClicked(final int requestId, final int optionTag, final String optionText) {
        // Popup option clicks are only passed on when the parent fragment implements
        // IPopupListener; otherwise they are dropped.
        if (getParentFragment() instanceof IPopupListener) { // forward callback to parent
            ((IPopupListener) getParentFragment()).onDialogOptionClicked(requestId, optionTag,
                    optionText);
        }
    }

    @Override
    public void onDialogCancelled(final int requestId) {

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The fragment's own dismiss handling runs first, then the optional external listener.
        super.onDismiss(dialog);
        if(onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public boolean requestLogin() {
        // followClickListener treats a true result as "stop handling this tap", so no follow
        // request is sent in that case.
        return HomerunAccountManager.getInstance().openSignInScreen();
    }

    public void setCallbacks(final Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * These static accessors let the anonymous listeners and callbacks below reach the fragment's
     * fields through UsertagsDialogFragment.this.
     */
    public static FollowHelper getChannelFollowHelper(final UsertagsDialogFragment fragment) {
        return fragment.channelFollowHelper;
    }

    public static Map<String, FollowStateChangeObserver> getFollowStateObserverMap(final UsertagsDialogFragment fragment) {
        return fragment.followStateObserverMap;
    }

    private View.OnClickListener removeTagListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The tag was set to the card's UserTag by instantiateItem on the close icon.
            final UserTag selected = (UserTag) v.getTag();
            if(selected != null && userTags != null) {
                // Removal relies on UserTag equality. For example, with three tags, removing one
                // leaves two and refreshes the pager, where getItemPosition returns POSITION_NONE
                // for the removed page. Removing the last tag dismisses the dialog instead.
                userTags.remove(selected);
                if(userTags.size() > 0) {
                    final Dialog dialog = getDialog();
                    if (dialog != null) {
                        UserTagCarouselDialog.refreshDataSet((UserTagCarouselDialog) dialog);
                    }
                } else {
                    dismiss();
                }

                // The callback fires in both branches, after the refresh or the dismiss, with the
                // removed tag's question id.
                if(callbacks != null) {
                    callbacks.userTagRemoved(selected.getQuestionId());
                }
            }
        }
    };

    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (requestLogin()) {
                return;
            }

            // These tags were attached to the follow button in instantiateItem.
            final String channelId = (String) v.getTag(R.id.uuid);
            final String channelName = (String) v.getTag(R.id.title);
            // The button's selected state mirrors the current follow state, so the requested state
            // is its inverse.
            final boolean follow = !v.isSelected();

            // The label and selected state change right away, before the request. The observer is
            // only updated in onSuccess, so isFollowStateChanged reflects confirmed results only.
            if (v instanceof TextView) {
                ((TextView) v).setText(follow ? R.string.tracking : R.string.track);
            }
            v.setSelected(follow);
            FollowHelper.RequestCallback callback = new FollowHelper.RequestCallback() {
                @Override
                public void onSuccess(final String channelId, final boolean follow) {
                    // The channel id given to the callback is the one looked up, not the button's
                    // tag.
                    FollowStateObserver stateChangeObserver = getFollowStateObserverMap(UsertagsDialogFragment.this).get(channelId);
                    if (stateChangeObserver != null) {
                        stateChangeObserver.setFollow(follow);
                    }
                }

                @Override
                public void onFail(final String channelId) {

                }
            };

            if (follow) {
                // The tutorial popup is attempted before every follow request, but
                // startFollowTutorial only shows it once.
                startFollowTutorial(channelName);
                getChannelFollowHelper(UsertagsDialogFragment.this).requestFollowChannel(channelId, callback);
            } else {
                getChannelFollowHelper(UsertagsDialogFragment.this).requestUnFollow(channelId, callback);
            }
        }
    };

    public boolean startFollowTutorial(final String channelName) {
        // The flag is written before the popup is shown, so the popup appears at most once per
        // store even if showing it fails. It returns true only when the popup was shown.
        if (!SharedStore.getInstance().getBoolean("channel_follow_popup_displayed", false)) {
            SharedStore.getInstance().setBoolean("channel_follow_popup_displayed", true);

            YahooDialogFragment popup = YahooDialogFragment.getInstance(0, new FollowPopupPresent(),
                    channelName, getString(R.string.msg_channel_follow_popup),
                    getResources().getStringArray(R.array.followPopupOptions));
            popup.show(getFragmentManager(), "popup_tutorial");

            return true;
        }

        return false;
    }

    /**
     * Pages are keyed by ViewHolder objects rather than views; isViewFromObject and
     * getItemPosition both rely on this.
     */
    public static class TagsPagerAdapter extends PagerAdapter {

        private List<UserTag> userTags;
        private Map<String, ? extends FollowStateObserver> followStateObserverMap;
        private View.OnClickListener followClickListener;
        private View.OnClickListener userTagDeleteListener;
        private boolean isSelf;

        public TagsPagerAdapter(@NonNull final List<UserTag> userTags, final boolean isSelf,
                                final Map<String, ? extends FollowStateObserver> followStateObserverMap,
                                final View.OnClickListener followClickListener,
                                final View.OnClickListener userTagDeleteListener) {
            this.userTags = userTags;
            this.followStateObserverMap = followStateObserverMap;
            this.followClickListener = followClickListener;
            this.userTagDeleteListener = userTagDeleteListener;
            this.isSelf = isSelf;
        }

        @Override
        public int getCount() {
            // Reads the shared list live, so removals made elsewhere show up after
            // notifyDataSetChanged.
            return userTags.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Matches a page view to the ViewHolder returned by instantiateItem, through the
            // view_holder tag set on the card.
            return view.getTag(R.id.view_holder) == object;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Every page title is the same bullet character, so the tab strip shows one dot per
            // card.
            return "\u2022";
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Context context = container.getContext();
            final Resources res = context.getResources();

            final UserTag userTag = userTags.get(position);

            // The card is inflated without a parent and added to the container further down with
            // MATCH_PARENT in both directions.
            final View viewCard = View.inflate(context, R.layout.view_card_usertag, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.userTag = userTag;
            viewHolder.view = viewCard;

            TextView tvName = viewCard.findViewById(R.id.tvName);
            tvName.setTextColor(ContextCompat.getColor(context, R.color.user_tag_dialog_text));
            tvName.setText(userTag.getName());
            TextView tvDescription = viewCard.findViewById(R.id.tvDescription);
            tvDescription.setTextColor(tvName.getTextColors());
            tvDescription.setText(userTag.getDesc());

            View divider = viewCard.findViewById(R.id.divider);
            // The carousel margin dimension is reused as the channel row's top and bottom padding.
            int channelProviderPadding = res.getDimensionPixelSize(R.dimen.userTag_carousel_margin);

            View channelProvider = viewCard.findViewById(R.id.channelProvider);
            channelProvider.setPadding(0, channelProviderPadding,0, channelProviderPadding);
            final AvatarView avatar = channelProvider.findViewById(R.id.avatar);
            TextView tvFollow = channelProvider.findViewById(R.id.tvFollow);
            TextView tvTitle = channelProvider.findViewById(R.id.tvTitle);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.cool_grey));

            final ImageView tvRemove = viewCard.findViewById(R.id.ivClose);
            // The close icon is only visible for the user's own tags; its listener and tag are set
            // either way.
            boolean showRemove = isSelf;
            tvRemove.setVisibility(showRemove ? View.VISIBLE : View.GONE);
            tvRemove.setOnClickListener(userTagDeleteListener);
            tvRemove.setTag(userTag);

            // The channel row needs both a non-empty id and a non-empty name. The observer lookup
            // below relies on onCreate having created an observer for every tag's channel id.
            if(!StringUtils.isEmpty(userTag.getChannelId()) && !StringUtils.isEmpty(userTag.getChannelName())) {
                // 12 dp and 5 dp are converted to pixels and used as horizontal and vertical
                // padding on the follow button.
                final int fourDp = DisplayUtils.toPixels(context, 12);
                final int threeDp = DisplayUtils.toPixels(context, 5);

                tvFollow.setVisibility(View.VISIBLE);
                final FollowStateObserver followStateObserver = followStateObserverMap.get(userTag.getChannelId());
                tvFollow.setSelected(followStateObserver.isFollow());
                tvFollow.setText(followStateObserver.isFollow() ? R.string.tracking : R.string.track);
                tvFollow.setTextColor(res.getColor(R.color.bright_blue));
                tvFollow.setBackgroundResource(R.drawable.bg_usertag_follow);
                // followClickListener reads these two tags back to get the channel id and name.
                tvFollow.setTag(R.id.uuid, userTag.getChannelId());
                tvFollow.setTag(R.id.title, userTag.getChannelName());
                tvFollow.setOnClickListener(followClickListener);
                tvFollow.setPadding(fourDp, threeDp, fourDp, threeDp);

                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(userTag.getChannelName());

                divider.setVisibility(View.VISIBLE);

                // The avatar is only shown for a non-empty URL, and the title is then padded 8 dp
                // from it.
                if (userTag.getChannelAvatar() != null && !userTag.getChannelAvatar().equals("")) {
                    tvTitle.setPadding(DisplayUtils.toPixels(context, 8), 0, 0, 0);
                    avatar.setDiameter(DisplayUtils.toPixels(context, 24));
                    avatar.bind(userTag.getChannelAvatar(), userTag.getChannelId(),
                            userTag.getChannelName());
                    avatar.setVisibility(View.VISIBLE);
                } else {
                    avatar.setVisibility(View.GONE);
                }
            } else {
                tvFollow.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                avatar.setVisibility(View.GONE);
            }

            final FrameLayout flUserTag = viewCard.findViewById(R.id.flUsertag);
            final ImageView ivIcon = flUserTag.findViewById(R.id.ivIcon);

            // The tint icon URL is preferred; the plain icon URL is used only when the tint one is
            // empty.
            ImageFetcher.getInstance().displayImage(StringUtils.isEmpty(userTag.getTintIconUrl()) ? userTag.getIconUrl() : userTag.getTintIconUrl(), ivIcon);
            // The icon sits on an oval filled with the tag's colour and sized by the card option
            // dimension.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(userTag.getColor());
            final int diameter = res.getDimensionPixelSize(R.dimen.userTag_card_option_size);
            gradientDrawable.setSize(diameter, diameter);
            flUserTag.setBackground(gradientDrawable);

            viewCard.setTag(R.id.view_holder, viewHolder);
            // FadePageTransformer casts this tag to int, so every page must carry it before it is
            // transformed.
            viewCard.setTag(R.id.position, position);
            container.addView(viewCard, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The holder, not the view, is the key object ViewPager keeps for this page.
            return viewHolder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final ViewHolder viewHolder = (ViewHolder) object;
            container.removeView(viewHolder.view);
        }

        @Override
        public int getItemPosition(final Object object) {
            // Returns the tag's current index so surviving pages keep their place, and
            // POSITION_NONE for a removed tag so ViewPager destroys its page. For example, after
            // removing index 0, the old index 1 reports 0.
            final ViewHolder viewHolder = (ViewHolder) object;
            if(userTags == null) {
                return POSITION_NONE;
            }

            final int index = userTags.indexOf(viewHolder.userTag);
            if(index < 0) {
                return POSITION_NONE;
            } else {
                return index;
            }
        }

        public class ViewHolder {
            public View view;
            public UserTag userTag;
        }
    }

    /**
     * Inflates the carousel layout, wires the pager and the dot strip, and opens on the requested
     * page.
     */
    public static class UserTagCarouselDialog extends Dialog {
        private Activity parentActivity;
        private PagerAdapter pagerAdapter;
        private ViewPager viewPager;
        private PagerSlidingTabStrip pagerSlidingTabStrip;
        private int position;

        public UserTagCarouselDialog(Activity parentActivity, final int position, PagerAdapter adapter) {
            super(parentActivity);
            this.parentActivity = parentActivity;
            this.pagerAdapter = adapter;
            this.position = position;
        }

        /**
         * Refreshes both the dot strip and the pager after the shared tag list changes.
         */
        private void dataSetChange() {
            pagerSlidingTabStrip.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
        }

        /**
         * Must run after setContentView, because it looks up the pager and the tab strip in the
         * layout.
         */
        private void initCarousel(){
            viewPager = (ViewPager) findViewById(R.id.pager);
            viewPager.setAdapter(pagerAdapter);
            final Resources res = getContext().getResources();

            final int margin = res.getDimensionPixelSize(R.dimen.userTag_carousel_margin);
            viewPager.setPageMargin(margin);

            final int padding = res.getDimensionPixelSize(R.dimen.userTag_carousel_padding);
            viewPager.setPadding(padding, 0, padding, 0);

            final int displayWidthPixels = DisplayUtils.getDisplayWidthPixels(getContext());
            final int verticalMargin = res.getDimensionPixelSize(R.dimen.userTag_card_margin_vertical);
            // Height is the display width minus both side paddings plus the vertical margin. For
            // example, 1080 − 2×60 + 40 = 1000 pixels.
            final int h = displayWidthPixels - padding * 2 + verticalMargin;
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            params.height = h;
            viewPager.setLayoutParams(params);

            // The side padding shifts the centred page's position by about padding/width, for
            // example 60/1080 ≈ 0.056. The transformer subtracts this offset so the centred page
            // comes out at 0.
            viewPager.setPageTransformer(false,
                    new FadePageTransformer((float)padding / displayWidthPixels));

            pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tab_strip);
            pagerSlidingTabStrip.setTabGravity(Gravity.CENTER_HORIZONTAL);
            pagerSlidingTabStrip.setViewPager(viewPager);
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_usertag_carousel);
            // The window spans the full width and wraps its height around the pager's fixed
            // height.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Passing 0 turns off the window's enter and exit animations.
            getWindow().setWindowAnimations(0);
            initCarousel();
            // Set after initCarousel, since the adapter has to be attached first.
            viewPager.setCurrentItem(position);
        }

        /**
         * Static entry point used by removeTagListener to refresh the private pager state.
         */
        public static void refreshDataSet(final UserTagCarouselDialog dialog) {
            dialog.dataSetChange();
        }
    }

    /**
     * Fades pages from full opacity at the centre down to MIN_ALPHA at one page away and beyond.
     */
    public static class FadePageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_ALPHA = 0.5f;
        private float initPosition = 0;

        public FadePageTransformer(float initPosition) {
            this.initPosition = initPosition;
        }

        @Override
        public void transformPage(View page, float position) {
            final int current = (int) page.getTag(R.id.position);
            // This removes the padding offset passed in by initCarousel.
            position -= initPosition;
            float alpha = 0;
            // Linear fade on both sides. For example, −0.5 gives 0.5×0.5+0.5 = 0.75 and 0.5 gives
            // 1−0.5×0.5 = 0.75, while ±1 and beyond give 0.5.
            if (position <= -1.0f || position >= 1.0f) {
                alpha = MIN_ALPHA;
            } else if (position == 0.0f) {
                alpha = 1;
            } else if (position < 0.0f) {
                alpha = (position + 1) * (1.0f - MIN_ALPHA) + MIN_ALPHA;
            } else {
                alpha = 1 - position * (1.0f - MIN_ALPHA);
            }

            page.setAlpha(alpha);
        }
    }

    /**
     * Tracks whether a channel's follow state now differs from the state recorded at dialog
     * creation; both start as not followed.
     */
    public static class FollowStateChangeObserver extends DefaultFollowStateObserver {
        private boolean initialFollowState = false;
        public FollowStateChangeObserver(final String channelId) {
            super(channelId);
            setFollow(false);
        }

        public void setInitialFollowState(final boolean initialFollowState) {
            this.initialFollowState = initialFollowState;
        }

        public boolean isStateChanged() {
            // True only when the current follow state differs from the recorded initial one, so
            // following and then unfollowing again counts as no change.
            return initialFollowState != isFollow();
        }
    }

    public interface Callbacks {
        /**
         * Receives the question id of each tag removed from the carousel.
         */
        void userTagRemoved(String questionId);
    }
}
