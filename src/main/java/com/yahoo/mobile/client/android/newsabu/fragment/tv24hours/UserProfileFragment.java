/*
 * Shows a user's profile: a header with avatar, name and a grid of user tags, followed by a paged
 * list of the channels that user follows, each row with a follow toggle. onCreate reads the guid,
 * name and avatar arguments and starts both the first following-list page and the user-tag
 * request; onCreateView builds the header views in code and attaches them to the ListView. Results
 * come back through GetChannelCallback and onGetOptions, and later pages are requested from
 * onScroll. Follow state is shared through followingChannelMap and followStateObserverMap, which
 * are updated by the row's click handler and by FollowHelper's onFollowChanged notifications. On
 * the signed-in user's own profile, dismissing the tag dialog reloads the list from the start, and
 * channels unfollowed while the fragment is hidden are dropped when it shows again.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.tv24hours;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.fragment.collection.CollectionFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper;
import com.yahoo.mobile.client.android.newsabu.livechat.UserTagHelper;
import com.yahoo.mobile.client.android.newsabu.model.livechat.UserFollowingChannel;
import com.yahoo.mobile.client.android.newsabu.model.livechat.UserFollowingList;
import com.yahoo.mobile.client.android.newsabu.model.livechat.UserTag;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelBase;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.DefaultFollowStateObserver;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.FollowStateObserver;
import com.yahoo.mobile.client.android.newsabu.view.AvatarView;
import com.yahoo.mobile.client.android.newsabu.view.BadgeView;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as the callback target for user-tag options, list scrolling, follow-state changes from
 * FollowHelper, and the loading of the blurred background image.
 */
public class UserProfileFragment extends CommonFragment
        implements UserTagHelper.GetOptionCallback, AbsListView.OnScrollListener, FollowHelper.FollowStateListener,
        ImageFetcher.ImageLoadingListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARGS_GUID = "guid";
    private static final String ARGS_USER_NAME = "user_name";
    private static final String ARGS_AVATAR = "avatar";

    /**
     * Tags per grid row in resetUserTagsContainers; also each row's weight sum, so every tag takes
     * one fifth of the width.
     */
    private static final int COLUMN_PER_ROW = 5;
    private static final String TAG = "UserProfileFragment";

    /**
     * List adapter for the following-channel rows; each row is inflated from view_channel_provider
     * and re-bound from its UserFollowingChannel model in getView.
     */
    public static class FollowingChannelAdapter extends ArrayAdapter<UserFollowingChannel> {
        private int hItemPadding;

        /**
         * Read only when a row is first inflated, so it must be set before the list creates any
         * rows; onCreateView sets it before setAdapter.
         */
        private boolean showFollowing = true;
        /**
         * Attached to the follow button only at inflation, so it has to be set before rows exist;
         * onCreate does this right after building the adapter.
         */
        private View.OnClickListener followClickListener;

        public FollowingChannelAdapter(Context context) {
            // getView always inflates its own layout, so no row resource is passed to
            // ArrayAdapter.
            super(context, -1);
        }

        private void setItemPadding(int padding) {
            hItemPadding = padding;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets its fixed styling, listener and ViewHolder here once; a recycled row
            // keeps all of that and only goes through the binding below. A later change to
            // showFollowing or followClickListener therefore reaches only rows inflated after the
            // change.
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.view_channel_provider, null);

                Resources resources = getContext().getResources();
                convertView.setBackgroundColor(resources.getColor(R.color.bg_following_channel_item));

                int vItemPadding = resources.getDimensionPixelSize(R.dimen.item_follow_channel_vertical);
                int hItemPadding = resources.getDimensionPixelSize(R.dimen.item_follow_channel_horizontal);
                convertView.setPadding(hItemPadding, vItemPadding, hItemPadding, vItemPadding);
                viewHolder.avatarView = convertView.findViewById(R.id.avatar);

                View titleContainer = convertView.findViewById(R.id.title_container);
                titleContainer.setPadding(hItemPadding, 0, 0, 0);
                viewHolder.tvMainTitle = (TextView) titleContainer.findViewById(R.id.tvMainTitle);
                viewHolder.tvMainTitle.setTypeface(Typeface.DEFAULT);
                viewHolder.tvMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

                viewHolder.tvTitle = (TextView) titleContainer.findViewById(R.id.tvTitle);
                viewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                viewHolder.tvTitle.setTextColor(resources.getColor(R.color.cool_grey));
                viewHolder.tvFollow = (TextView) titleContainer.findViewById(R.id.tvFollow);

                viewHolder.tvMainTitle.setVisibility(View.VISIBLE);
                viewHolder.tvTitle.setVisibility(View.VISIBLE);
                viewHolder.tvFollow.setVisibility(View.VISIBLE);
                viewHolder.tvFollow.setOnClickListener(followClickListener);

                // Final visibility of the follow button; onCreateView passes false on the user's
                // own profile, so the button is hidden there.
                viewHolder.tvFollow.setVisibility(showFollowing ? View.VISIBLE : View.GONE);

                convertView.setTag(viewHolder);
            }

            // do the binding
            UserFollowingChannel model = getItem(position);
            // The holder lives in the plain tag, while the keyed tags set below use their own
            // slots, so they do not overwrite it.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            // set textView content and position
            viewHolder.avatarView.bind(model.getAvatar().getImageForTag("original").getUrl(), model.getUuid(),
                    model.getTitle());

            // tvMainTitle
            viewHolder.tvMainTitle.setText(model.getTitle());

            // tvTitle
            viewHolder.tvTitle.setText(model.getSummary());

            // btn follow
            viewHolder.tvFollow.setText(model.isFollow() ? R.string.tracking : R.string.track);
            // The selected state mirrors the model's follow flag; followClickListener reads it
            // back as the current state and inverts it.
            viewHolder.tvFollow.setSelected(model.isFollow());
            // Keyed tags on the button are what followClickListener reads for the channel id and
            // title.
            viewHolder.tvFollow.setTag(R.id.uuid, model.getUuid());
            viewHolder.tvFollow.setTag(R.id.title, model.getTitle());
            // Keyed tags on the row itself are what itemClickListener reads when the row is
            // tapped.
            convertView.setTag(R.id.uuid, model.getUuid());
            convertView.setTag(R.id.title, model.getTitle());

            return convertView;
        }

        /**
         * Must be called before any row is inflated, because getView attaches the listener only to
         * new rows.
         */
        public void setFollowClickListener(View.OnClickListener followClickListener) {
            this.followClickListener = followClickListener;
        }

        public void setShowFollowing(boolean showFollowing) {
            this.showFollowing = showFollowing;
        }

        public static class ViewHolder {
            public AvatarView avatarView;
            public TextView tvMainTitle;
            public TextView tvTitle;
            public TextView tvFollow;
        }
    }

    /**
     * Callback for the current following-list load; onDismissListener cancels it and creates a new
     * one, so a response to the superseded request is ignored.
     */
    private GetChannelCallback refreshCallback;
    private FollowingChannelAdapter followingChannelAdapter;
    private AvatarView avatarContainer;

    /**
     * Channel id to the model shown in the list, filled from every accepted page; follow callbacks
     * and onHiddenChanged use it to find a row's model.
     */
    private Map<String, UserFollowingChannel> followingChannelMap;
    /**
     * Null until the first accepted page and again after a reset in onDismissListener; while null,
     * the next page is treated as the first. Its last index gives the next start, and isComplete
     * stops paging.
     */
    private UserFollowingList userFollowingList;
    /**
     * Shared helper; this fragment registers as its state listener in onCreate and unregisters in
     * onDestroy.
     */
    private FollowHelper channelFollowHelper;

    private TextView tvName;



    /**
     * List header that holds avatar, name and tags; onScroll uses its top offset to fade the
     * action bar.
     */
    private LinearLayout llHeader;
    /**
     * Section title for the channel list, built in onCreateView but attached to llHeader only when
     * the first non-empty page is accepted.
     */
    private LinearLayout llFollowingHeader;
    /**
     * Title and divider above the tag grid; it stays gone until onGetOptions decides to show it.
     */
    private LinearLayout llUserTagsHeader;

    /**
     * Vertical container of tag rows, emptied and refilled by resetUserTagsContainers.
     */
    private LinearLayout llUserTags;

    // action bar
    private View vActionBarWrapper;
    /**
     * Gradient bar that fades in while the opaque wrapper behind it fades out as the header
     * scrolls away.
     */
    private View vActionBar;

    /**
     * The profile owner's id; isMyProfile compares it with the signed-in account, and it is passed
     * to every tag and list request.
     */
    @Nullable
    private String guid;

    @Nullable
    private String userName;

    /**
     * On the user's own profile, onCreateView replaces this with the account's image before
     * binding the avatar.
     */
    @Nullable
    private String avatar;

    /**
     * Question id to tag, kept in step with userTags by resetUserTags and userTagRemoved.
     */
    private Map<String, UserTag> userTagMap;
    /**
     * Order matches the grid: each tag view stores its index here under R.id.position.
     */
    private List<UserTag> userTags;


    /**
     * Most recently shown tag dialog; onDialogOptionClicked dismisses it when an option is picked.
     */
    private UsertagsDialogFragment usertagsDialog;

    /**
     * Observing id to observer, covering both list channels and the channels of user tags; filled
     * by trackFollowState and kept current by the follow callbacks.
     */
    private Map<String, FollowStateObserver> followStateObserverMap;


    /**
     * removed channel id in this page, work when Hidden status changed to Show
     */
    private Set<String> removedChannelSetInHidden;

    /**
     * Blurred copy of the avatar behind the page; the image-loading callbacks show or hide it.
     */
    private ImageView bgImage;

    /**
     * Adds the new profile on top of the current fragment and hides that fragment instead of
     * replacing it, so its view stays alive; the back-stack entry lets a pop remove the profile
     * and show the hidden fragment again.
     */
    public static void launch(@NonNull FragmentManager fm, @NonNull MainActivityController host,
                              @NonNull String guid, @NonNull String userName, @Nullable String avatar) {
        UserProfileFragment profileFragment = UserProfileFragment.newInstance(guid, userName, avatar);

        // hide current fragment
        final Fragment curFragment = fm.findFragmentById(host.getContainerID());
        final FragmentTransaction transaction = fm.beginTransaction();
        // Arguments are enter, exit, pop-enter and pop-exit: the profile slides in from the left
        // when added and slides out to the right when popped.
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.no_animation, R.anim.no_animation, R.anim.slide_right_out);

        transaction.addToBackStack(null);
        transaction.add(host.getContainerID(), profileFragment);
        transaction.hide(curFragment);
        transaction.commit();
    }

    /**
     * Logs one screen view; onCreateView calls it each time the view is built.
     */
    private void logScreenView() {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("screen_name", "profile_view_classic");
        logEvent(964320541L, "ScreenView", true, params);
    }


    /**
     * Packs the three values into the argument bundle that onCreate reads; avatar may be null.
     */
    public static UserProfileFragment newInstance(@NonNull String guid, @NonNull String userName, @Nullable String avatar) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_GUID, guid);
        args.putString(ARGS_USER_NAME, userName);
        args.putString(ARGS_AVATAR, avatar);

        fragment.setArguments(args);
        return fragment;
    }

    public UserProfileFragment() {
    }

    /**
     * Starts with the wrapper fully opaque and the gradient bar fully transparent; onScroll then
     * trades the two alphas as the header moves.
     */
    private void initActionBar(@NonNull View parentView) {
        vActionBarWrapper = parentView.findViewById(R.id.frActionBarWrapper);
        vActionBarWrapper.getBackground().setAlpha(255);

        vActionBar = parentView.findViewById(R.id.llActionBar);
        FujiUiUtils.setHeaderColor(getResources().getColor(R.color.bg_actionbar_tv_start), getResources().getColor(R.color.bg_actionbar_tv_end), vActionBar);
        vActionBar.getBackground().setAlpha(0);

        // Popping undoes the transaction from launch, which removes this fragment and shows the
        // one it hid.
        parentView.findViewById(R.id.menu_item_back).setOnClickListener(
                (View v) -> {
                    final FragmentManager fm = getFragmentManager();
                    fm.popBackStack();
                }
        );
    }

    /**
     * False when nobody is signed in; otherwise compares the account's GUID with this profile's
     * guid, which onCreate must already have set.
     */
    private boolean isMyProfile() {
        IAccount account = HomerunAccountManager.getInstance().getAccount();
        return (account != null) && guid.equals(account.getGUID());
    }


    /**
     * Requests pages of 10 channels. The start index is 0 before the first page, and otherwise one
     * past the last index received. The flag stops a second request while one is in flight. It is
     * cleared in GetChannelCallback.onGetResult and onGetError.
     */
    private void requestFollowingList() {
        if (!isWaitingForResult) {
            UserTagHelper.getInstance().getFollowingList(guid, (userFollowingList == null) ? 0 : userFollowingList.getLastGotIndex() + 1,
                    10, refreshCallback);
            isWaitingForResult = true;
        }
    }

    /**
     * Replaces the contents of the existing list in place and rebuilds the map from them; a
     * question id that appears twice keeps the later tag in the map while both stay in the list.
     * The grid is only marked dirty here, not redrawn.
     */
    private void resetUserTags(List<UserTag> userTags) {
        this.userTags.clear();
        this.userTags.addAll(userTags);
        userTagMap.clear();
        for (UserTag ut : userTags) {
            userTagMap.put(ut.getQuestionId(), ut);
        }
        userTagsChanged = true;
    }

    /**
     * Dirty flag for the tag grid: set when tags change, cleared at the start of each rebuild so
     * repeated calls do no work.
     */
    private boolean userTagsChanged = false;

    /**
     * Called from onCreateView, onGetOptions and the dialog dismiss; this covers tags that arrived
     * before the view existed and tags removed through the dialog.
     */
    private void resetUserTagsContainers() {
        if (!userTagsChanged) {
            return;
        }
        llUserTags.removeAllViews();
        userTagsChanged = false;
        // Tags are laid out in rows of five. With 7 tags, rows start at i = 0 and i = 5: the first
        // row holds five tags and the second holds two, each still one fifth wide because of the
        // weight sum.
        if (userTags.size() > 0) {
            LinearLayout container = null;

            for (int i = 0; i < userTags.size(); ++i) {
                if (i % COLUMN_PER_ROW == 0) {
                    container = new LinearLayout(getContext());
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    llUserTags.addView(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    container.setWeightSum(COLUMN_PER_ROW);
                    // Within this branch the test holds only for i = 0, so only the first row is
                    // centred.
                    if (i / COLUMN_PER_ROW == 0) {
                        container.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                }
                // Zero width with weight 1 splits each row into equal slots.
                LinearLayout.LayoutParams lpFirstRow = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_usertag_item, container, false);
                // The index read back by startCarouselListener to open the dialog at this tag.
                v.setTag(R.id.position, new Integer(i));
                v.setOnClickListener(startCarouselListener);
                container.addView(v, lpFirstRow);
                UserTag dt = userTags.get(i);


                ((BadgeView)v.findViewById(R.id.fl_badge)).bind(new UserTagPresent(dt, getContext()));



                TextView tv = v.findViewById(R.id.tvName);
                tv.setTextColor(getResources().getColor(R.color.cool_grey));
                tv.setText(dt.getName());
            }
        }
    }

    /**
     * Registers each observer under its observing id, where a later observer with the same id
     * replaces the earlier one. It then asks FollowHelper for the current status of all those ids
     * and pushes each answer into its observer. A null answer leaves the observers unchanged, and
     * the answer is returned as is.
     */
    private List<FollowHelper.Info> trackFollowState(List<? extends FollowStateObserver> followStates) {
        List<String> uuids = new ArrayList<>();
        for (FollowStateObserver state : followStates) {
            followStateObserverMap.put(state.getObservingId(), state);
            uuids.add(state.getObservingId());
        }
        List<FollowHelper.Info> subscribedState = channelFollowHelper.queryStatus(uuids);
        if (subscribedState != null) {
            for (FollowHelper.Info i : subscribedState) {
                followStateObserverMap.get(i.getObservingId()).setFollow(i.isFollow());
            }
        }
        return subscribedState;
    }

    /**
     * Order matters: the arguments are read first because the list and tag requests use guid, and
     * the adapter and refreshCallback are created before requestFollowingList because the request
     * delivers into them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        guid = args.getString(ARGS_GUID);
        userName = args.getString(ARGS_USER_NAME);
        avatar = args.getString(ARGS_AVATAR);

        userTags = new ArrayList<>();

        userTagMap = new HashMap<>();

        // The follow listener is set here, before any rows can be inflated, because getView
        // attaches it only to new rows.
        followingChannelAdapter = new FollowingChannelAdapter(getContext());
        followingChannelAdapter.setFollowClickListener(followClickListener);

        refreshCallback = new GetChannelCallback();
        requestFollowingList();

        channelFollowHelper = FollowHelper.getInstance(getContext());
        // Registers for follow changes made elsewhere so that onFollowChanged can update rows;
        // paired with removeStateListener in onDestroy.
        channelFollowHelper.addStateListener(this);



        followingChannelMap = new HashMap<>();
        followStateObserverMap = new HashMap<>();

        removedChannelSetInHidden = new HashSet<>();

        // init userTags
        UserTagHelper.getInstance().getUserTags(guid, this);
    }

    /**
     * One instance serves one load sequence; after cancel it no longer touches the adapter or the
     * waiting flag, which then belong to its replacement.
     */
    public class GetChannelCallback implements UserTagHelper.GetFollowingChannelCallback {
        private boolean caneled = false;

        @Override
        public void onGetResult(UserFollowingList userFollowingList) {
            // Results that arrive after the fragment is detached, or on a cancelled callback, are
            // dropped, and the waiting flag is left set.
            if (isAdded() && !caneled) {


                // The first page after a reset clears the rows of the earlier load, even when it is
                // empty or hidden.
                if (UserProfileFragment.this.userFollowingList == null) {
                    followingChannelAdapter.clear();
                }
                // A page is used only if it has channels and may be shown: either it is the
                // viewer's own list flagged as self, or the list is public. Otherwise nothing is
                // added, but the waiting flag is still cleared below.
                if (userFollowingList.getFollowingChannels().size() != 0
                        && ((isMyProfile() && userFollowingList.isSelf()) || userFollowingList.isPublic())) {
                    // The first page after a reset stores the list. The following-header is attached
                    // only once, which the getParent check guarantees.
                    if (UserProfileFragment.this.userFollowingList == null) {
                        if (userFollowingList.getFollowingChannels().size() > 0) {
                            UserProfileFragment.this.userFollowingList = userFollowingList;
                            if (llFollowingHeader.getParent() == null) {
                                llHeader.addView(llFollowingHeader, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                            followingChannelAdapter.addAll(UserProfileFragment.this.userFollowingList.getFollowingChannels());
                            trackFollowState(UserProfileFragment.this.userFollowingList.getFollowingChannels());
                        }
                    } else {
                        // Later pages are merged into the stored list, and only the channels that
                        // append returns are added as rows and tracked.
                        List<UserFollowingChannel> userFollowingChannelList =
                                UserProfileFragment.this.userFollowingList.append(userFollowingList);
                        followingChannelAdapter.addAll(userFollowingChannelList);
                        trackFollowState(userFollowingChannelList);
                    }
                    // Indexes every channel of the incoming page by id; an id seen again replaces
                    // the earlier model in the map.
                    for (UserFollowingChannel ubase :
                            userFollowingList.getFollowingChannels()) {
                        followingChannelMap.put(ubase.getUuid(), ubase);
                    }

                }
                // Cleared only by an accepted, live callback, so a cancelled one never releases
                // the flag held by the newer request.
                isWaitingForResult = false;
            }
        }

        @Override
        public void onGetError() {
            // A live callback frees the flag so that the next scroll can retry; there is no
            // isAdded check here.
            if (!caneled) {
                isWaitingForResult = false;
            }
        }

        public void cancel() {
            caneled = true;
        }
    }

    /**
     * Opens the tapped channel using the keyed tags that getView set on the row. The header and
     * footer were added as not selectable, so only channel rows reach this.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChannelContentFragment.launch(UserProfileFragment.this.getFragmentManager(), (MainActivityController) getActivity(),
                    (String) view.getTag(R.id.uuid), (String) view.getTag(R.id.title));


            Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
            params.addToStore("title", view.getTag(R.id.title));
            params.addToStore("pstaid", view.getTag(R.id.uuid));

            logEvent(964320541L, "profile_followchannel_click", true, params);
        }
    };

    private boolean isWaitingForResult = false;

    /**
     * Updates the button first and then sends the request. On failure it notifies the adapter, so
     * getView re-binds from the model, which was not changed, and the button returns to its old
     * state. On success it writes the new state into the model and the matching observer.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (channelFollowHelper == null) return;

            // if user is not login, request login
            if (requestLogin()) return;

            String uuid = (String) v.getTag(R.id.uuid);
            // The requested state is the opposite of the selected state that getView copied from
            // the model.
            final boolean follow = !v.isSelected();
            if (v instanceof TextView) {
                ((TextView) v).setText(follow ? R.string.tracking : R.string.track);
            }

            v.setSelected(follow);

            FollowHelper.RequestCallback callback = new FollowHelper.RequestCallback() {
                @Override
                public void onFail(String uuid) {
                    followingChannelAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(String uuid, boolean follow) {
                    // refresh UI
                    UserFollowingChannel base = followingChannelMap.get(uuid);
                    if (base != null) {
                        base.setFollow(follow);
                        followingChannelAdapter.notifyDataSetChanged();
                    }

                    final FollowStateObserver stateObserver = followStateObserverMap.get(uuid);
                    if (stateObserver != null) {
                        stateObserver.setFollow(follow);
                    }
                }
            };
            String title = (String) v.getTag(R.id.title);

            // Following also starts the follow tutorial for this channel's title before the
            // request is sent; unfollowing does not.
            if (follow) {
                startFollowTutorial(title);
                channelFollowHelper.requestFollowChannel(uuid, callback);
            } else {
                channelFollowHelper.requestUnFollow(uuid, callback);
            }


            Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
            params.addToStore("title", title);
            params.addToStore("pstaid", uuid);
            params.addToStore("type", follow ? "follow" : "unfollow");
            logEvent(964320541L, "profile_followchannel_btn_click", true, params);

        }
    };

    /**
     * Attached only on the user's own profile, where the avatar opens the account info screen.
     */
    private View.OnClickListener editAvatarListener = (View v) -> {
        HomerunAccountManager.getInstance().openAccountInfoScreen();
    };

    /**
     * Unregisters the listener added in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        channelFollowHelper.removeStateListener(this);
    }

    /**
     * Builds the whole list header in code: avatar, name, tag title with divider, and tag grid.
     * The following-section title is prepared but left detached, and a 40dp footer spacer ends the
     * list.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_profile, container, false);
        // init header
        Resources resources = getResources();
        int vhListPadding = getResources().getDimensionPixelSize(R.dimen.item_follow_channel_horizontal);
        ListView lvFollows = (ListView) contentView.findViewById(R.id.list);

        llHeader = new LinearLayout(getContext());

        int pixelThirtyTwo = DisplayUtils.toPixels(getContext(), 32);
        // The header starts below the overlaid action bar plus 32dp.
        int topPadding = pixelThirtyTwo + getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        llHeader.setPadding(0, topPadding, 0, 0);
        llHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        llHeader.setOrientation(LinearLayout.VERTICAL);

        int stokeWidth = resources.getDimensionPixelSize(R.dimen.userProfile_avatar_stroke_width);
        int size = resources.getDimensionPixelSize(R.dimen.userProfile_avatar_size);
        avatarContainer = (AvatarView) inflater.inflate(R.layout.avatar, llHeader, false);
        avatarContainer.setNameTextSize(36);
        avatarContainer.setDiameter(size);
        avatarContainer.setRim(stokeWidth, Color.WHITE);
        // Asks the host to hide the bottom navigation while this view exists; onDestroyView
        // withdraws the request.
        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).sendNavigationHideRequest(this);
        }

        // This branch must run before setAdapter, because the adapter reads showFollowing only
        // when rows are inflated.
        if (isMyProfile()) { // profile page for login user self
            IAccount account = HomerunAccountManager.getInstance().getAccount();
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.ic_edit_profile_avatar);
            FrameLayout.LayoutParams imageViewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.RIGHT);
            avatarContainer.addView(imageView, imageViewLp);
            avatarContainer.setOnClickListener(editAvatarListener);
            // The account is non-null here because isMyProfile just returned true.
            avatar = account.getImageUri();
            followingChannelAdapter.setShowFollowing(false);
        } else {
            followingChannelAdapter.setShowFollowing(true);
        }


        avatarContainer.bind(avatar, guid, userName);


        bgImage = contentView.findViewById(R.id.bg_profile);
        bgImage.setBackgroundColor(Color.WHITE);
        // Loads a blurred avatar as the backdrop; onLoadingComplete shows the view and
        // onLoadingFailed hides it.
        ImageFetcher.getInstance().displayBlurImage(avatar, bgImage, 1, this);



        llHeader.addView(avatarContainer, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        tvName = new AppCompatTextView(getContext());
        tvName.setTextSize(20);
        tvName.setTextColor(Color.WHITE);
        tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvName.setText(userName);

        llUserTagsHeader = new LinearLayout(getContext());
        llUserTagsHeader.setGravity(Gravity.CENTER);
        llUserTagsHeader.setOrientation(LinearLayout.VERTICAL);

        llUserTags = new LinearLayout(getContext());
        llUserTags.setOrientation(LinearLayout.VERTICAL);
        // Rows of tags get the list's horizontal dimension above them and 32dp below.
        llUserTags.setPadding(0, vhListPadding, 0, pixelThirtyTwo);

        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLp.topMargin = resources.getDimensionPixelSize(R.dimen.userProfile_margin_vertical);
        llHeader.addView(tvName, nameLp);
        llHeader.addView(llUserTagsHeader, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llUserTagsLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llHeader.addView(llUserTags, llUserTagsLp);

        View lvFooter = new View(getContext());
        int btnHeight = DisplayUtils.toPixels(getContext(), 40);
        lvFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, btnHeight));

        lvFollows.setPadding(vhListPadding, 0, vhListPadding, 0);
        // Header and footer are added before setAdapter, which older platform versions require;
        // passing false makes them unclickable.
        lvFollows.addHeaderView(llHeader, null, false);
        // Blank 40dp spacer below the last row.
        lvFollows.addFooterView(lvFooter, null, false);
        lvFollows.setHeaderDividersEnabled(false);
        lvFollows.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_following_list)));
        lvFollows.setDividerHeight(DisplayUtils.toPixels(getContext(), 1));
        lvFollows.setAdapter(followingChannelAdapter);
        // Scroll events drive both the action-bar fade and the paging.
        lvFollows.setOnScrollListener(this);
        lvFollows.setOnItemClickListener(itemClickListener);

        // init existed userTags
        resetUserTagsContainers();

        // Built but not attached here; GetChannelCallback adds it to llHeader, and only once, when
        // the first non-empty page is accepted.
        llFollowingHeader = new LinearLayout(getContext());
        llFollowingHeader.setBackgroundColor(getResources().getColor(R.color.char_coal_gray));
        llFollowingHeader.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llFollowingHeader.setOrientation(LinearLayout.HORIZONTAL);
        AppCompatTextView followingTitle = new AppCompatTextView(getContext());
        followingTitle.setText(getString(R.string.title_following_title));
        followingTitle.setTextColor(getResources().getColor(R.color.cool_grey));
        followingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pixelFourteen = DisplayUtils.toPixels(getContext(), 14);
        followingTitle.setPadding(DisplayUtils.toPixels(getContext(), 18), pixelFourteen, 0, pixelFourteen);
        llFollowingHeader.addView(followingTitle, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int pixelEight = DisplayUtils.toPixels(getContext(), 8);

        LinearLayout titleWrapper = new LinearLayout(getContext());
        titleWrapper.setGravity(Gravity.CENTER);
        titleWrapper.setOrientation(LinearLayout.HORIZONTAL);
        titleWrapper.setPadding(pixelEight, pixelEight, 0, pixelEight / 2);
        AppCompatTextView tvUserTagTitle = new AppCompatTextView(getContext());
        tvUserTagTitle.setText(getString(R.string.title_usertags_title));
        tvUserTagTitle.setTextColor(getResources().getColor(R.color.homerun_text_color));
        tvUserTagTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        titleWrapper.addView(tvUserTagTitle, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View userTagDividerLine = new View(getContext());
        userTagDividerLine.setBackgroundColor(getResources().getColor(R.color.white_alpha_54));
        // The divider under the tag title is 94dp wide and 2dp high.
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(DisplayUtils.toPixels(getContext(), 94),
                DisplayUtils.toPixels(getContext(), 2));
        dividerLp.bottomMargin = resources.getDimensionPixelSize(R.dimen.userProfile_margin_vertical);


        llUserTagsHeader.addView(titleWrapper, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llUserTagsHeader.addView(userTagDividerLine, dividerLp);
        // Hidden until onGetOptions decides, from the self and private flags, whether to show it.
        llUserTagsHeader.setVisibility(View.GONE);
        initActionBar(contentView);


        logScreenView();

        return contentView;

    }

    /**
     * Releases the navigation-hide request made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).removeNavigationHideRequest(this);
        }
    }

    /**
     * Applies follow changes reported by FollowHelper to the list models and observers, and
     * redraws only if a model's flag actually flipped. On the user's own profile while hidden,
     * each unfollowed id is queued for removal at the next show, and following it again before
     * then takes it back off the queue.
     */
    @Override
    public void onFollowChanged(List<String> subscribedChannel, List<String> unSubscribedChanhel) {
        boolean needRefresh = false;
        if (subscribedChannel != null && subscribedChannel.size() > 0) {
            for (String uuid : subscribedChannel) {
                ChannelBase base = followingChannelMap.get(uuid);
                if (base != null && !base.isFollow()) {
                    base.setFollow(true);
                    needRefresh = true;
                }
                if(isHidden() && isMyProfile()){
                    removedChannelSetInHidden.remove(uuid);
                }

                FollowStateObserver stateObserver = followStateObserverMap.get(uuid);
                if (stateObserver != null) {
                    stateObserver.setFollow(true);
                }
            }
        }
        if (unSubscribedChanhel != null && unSubscribedChanhel.size() > 0) {

            for (String uuid : unSubscribedChanhel) {
                UserFollowingChannel base = followingChannelMap.get(uuid);
                if (base != null && base.isFollow()) {
                    base.setFollow(false);
                    needRefresh = true;
                }
                if(isHidden() && isMyProfile()){
                    removedChannelSetInHidden.add(uuid);
                }
                FollowStateObserver stateObserver = followStateObserverMap.get(uuid);
                if (stateObserver != null) {
                    stateObserver.setFollow(false);
                }
            }
        }
        if (needRefresh) {
            followingChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignores answers that arrive after the fragment is detached. It replaces the tags and creates
     * one observer per tag channel so the tag dialog knows which of them are followed. It then
     * sets the header visibility and rebuilds the grid.
     */
    @Override
    public void onGetOptions(String guid, boolean isSelf, boolean isPrivate, List<UserTag> userTags) {
        if (!isAdded()) {
            return;
        }
        resetUserTags(userTags);
        List<FollowStateObserver> followStateObservers = new ArrayList<>();
        for (UserTag tag : userTags) {
            followStateObservers.add(new DefaultFollowStateObserver(tag.getChannelId()));
        }
        trackFollowState(followStateObservers);

        // The title is shown when the list is the viewer's own, judged either by the reply's flag
        // or locally, and it is not private. The grid below is rebuilt either way; only its title
        // and divider depend on this test.
        if ((isSelf || isMyProfile()) && !isPrivate) {
            llUserTagsHeader.setVisibility(View.VISIBLE);
        } else {
            llUserTagsHeader.setVisibility(View.GONE);
        }

        resetUserTagsContainers();
    }

    @Override
    public void onGetError() {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * The fade runs only once the list has laid out children. Example: with the header scrolled
     * 100px up, the wrapper alpha is 155 and the bar alpha is 100; from 255px on, the bar is
     * opaque and the wrapper transparent.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildAt(0) != null) {
            int go = Math.abs(llHeader.getTop());
            if (go > 255) go = 255;

            vActionBarWrapper.getBackground().setAlpha(255 - go);
            vActionBar.getBackground().setAlpha(go);
        }


        // Requests the next page when the last item, counting header and footer, is visible, no
        // request is pending, and the list is not complete. While userFollowingList is null, this
        // asks for the first page again.
        if (!isWaitingForResult && (firstVisibleItem + visibleItemCount >= totalItemCount) &&
                (userFollowingList == null || !userFollowingList.isComplete())) {
            requestFollowingList();
        }
    }

    /**
     * Collects the channel ids of the tags whose observers report them followed, then opens the
     * tag dialog at the tapped tag. Only on the user's own profile does it attach the dismiss
     * listener and the removal callbacks.
     */
    private View.OnClickListener startCarouselListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.position);
            ArrayList<String> userFollowingChannelList = new ArrayList<>();
            for (UserTag userTag : userTags) {
                FollowStateObserver followStateObserver = followStateObserverMap.get(userTag.getChannelId());
                if (followStateObserver != null && followStateObserver.isFollow()) {
                    userFollowingChannelList.add(userTag.getChannelId());
                }
            }
            boolean isMyprofile = isMyProfile();
            usertagsDialog = UsertagsDialogFragment.newInstance(UserProfileFragment.this.guid, isMyprofile, userTags, position, userFollowingChannelList);
            if (isMyprofile) {
                usertagsDialog.setOnDismissListener(onDismissListener);
                usertagsDialog.setCallbacks(userTagsDialogCallbacks);
            }
            usertagsDialog.show(getChildFragmentManager(), "userTag_carousel");


            Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
            // Uses the tapped index to log the tag's name.
            params.addToStore("title", userTags.get(position).getName());

            logEvent(964320541L, "profile_badge_click", true, params);
        }
    };

    @Override
    public void onDialogCancelled(int dialogId) {

    }

    /**
     * Handles options from dialog id 0. Option 0 dismisses the tag dialog and, when viewing
     * someone else's profile, replaces this page with the signed-in user's own profile. Option 1
     * dismisses it, pops this page and switches the bottom navigation to tab 3 with collection
     * arguments.
     */
    @Override
    public void onDialogOptionClicked(int dialogId, int option, String data) {
        switch (dialogId) {
            case 0:
                switch (option) {
                    case 0: // go to profile
                        if (usertagsDialog != null && usertagsDialog.isResumed()) {
                            usertagsDialog.dismissAllowingStateLoss();
                        }

                        if (!isMyProfile() && (getActivity() instanceof MainActivityController)) {
                            IAccount account = HomerunAccountManager.getInstance().getAccount();
                            // pop current fragment from stack.
                            FragmentManager fm = getFragmentManager();
                            // The pop runs first and at once, so the new profile is added over the
                            // fragment that was under this one instead of stacking on top of this
                            // page.
                            fm.popBackStackImmediate();

                            launch(fm, (MainActivityController) getActivity(),
                                    account.getGUID(), account.getDisplayName(), account.getImageUri());
                        }
                        break;
                    case 1: // explore for more
                        if (usertagsDialog != null && usertagsDialog.isResumed()) {
                            usertagsDialog.dismissAllowingStateLoss();
                        }
                        // back to home page
                        FragmentActivity activity = getActivity();

                        if (activity instanceof MainActivityController) {
                            this.getFragmentManager().popBackStackImmediate();
                            MainActivityController mainActivityController = (MainActivityController) activity;
                            mainActivityController.setTabOfBottomNavigationLossState(3, CollectionFragment.generateArgs(1));
                            // Withdraws the navigation-hide request right away instead of waiting
                            // for onDestroyView.
                            mainActivityController.removeNavigationHideRequest(this);
                        }
                        break;
                    default:
                }
                break;
            default:
                break;
        }
    }


    /**
     * callbacks from the user tags dialog
     */
    private UsertagsDialogFragment.Callbacks userTagsDialogCallbacks = new UsertagsDialogFragment.Callbacks() {

        // An unknown question id is ignored. Otherwise the tag leaves the map and the list, the
        // grid is marked dirty and redrawn when the dialog is dismissed, and the delete is sent
        // without a callback.
        @Override
        public void userTagRemoved(@NonNull String questionId) {
            UserTag removedOne = userTagMap.remove(questionId);
            if (removedOne != null) {
                userTags.remove(removedOne);
                userTagsChanged = true;
                UserTagHelper.getInstance().deleteUserTag(guid, removedOne.getQuestionId(), null);
            }
        }
    };


    /**
     * Attached only on the user's own profile. It cancels the current callback so a late response
     * is ignored, clears the stored list so the next page counts as first and empties the adapter,
     * and then rebuilds the tag grid.
     */
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // reset userFollowingList
            refreshCallback.cancel();
            refreshCallback = new GetChannelCallback();

            userFollowingList = null;

            // reload the following list from the start
            UserTagHelper.getInstance().getFollowingList(UserProfileFragment.this.guid, 0,
                    10, refreshCallback);
            // Set here directly, because this request bypasses the pending check in
            // requestFollowingList.
            isWaitingForResult = true;
            userTagsChanged = true;
            resetUserTagsContainers();
        }
    };


    /**
     * When the fragment becomes visible, drops each queued channel from the adapter and from the
     * stored list; the lookup uses the model saved in followingChannelMap.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && removedChannelSetInHidden.size() > 0){
            for(String removedUuid : removedChannelSetInHidden){
                UserFollowingChannel host = followingChannelMap.get(removedUuid);
                followingChannelAdapter.remove(host);
                if (userFollowingList != null) {
                    userFollowingList.removeChannel(removedUuid);
                }
            }
        }
    }

    /**
     * Shows the background once its blurred image has loaded.
     */
    @Override
    public boolean onLoadingComplete(String imageKey, View view, Drawable drawable) {
        view.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onLoadingFailed(String targetUrl, View targetView) {
        // Keeps the background's space but hides it when the image fails to load.
        targetView.setVisibility(View.INVISIBLE);
        return false;
    }

    /**
     * Adapts a UserTag to the badge view: a square icon sized from a dimension, the tag's colour
     * as background, and a 1dp stroke in the tag stroke colour.
     */
    public static class UserTagPresent implements BadgeView.BadgePresent {
        @NonNull
        private UserTag userTag;

        private Context context;

        private int[] iconSize;


        public UserTagPresent(@NonNull UserTag userTag, @NonNull Context context) {
            this.userTag = userTag;
            this.context = context;

            int iconWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_checkin_icon_selection);
            iconSize = new int[]{iconWidth, iconWidth};
        }

        @Override
        public int[] getIconSize() {
            return iconSize;
        }

        @Override
        public int getUnknownTextSizeDp() {
            return 12;
        }

        @Override
        public int getBackgroundColor() {
            return userTag.getColor();
        }

        @Override
        public int getStrokeWidth() {
            return DisplayUtils.toPixels(context, 1);
        }

        @Override
        public int getStrokeColor() {
            return context.getResources().getColor(R.color.user_tag_stroke);
        }

        @Override
        public String getIconUrl() {
            // Prefers the tinted icon; StringUtils.isEmpty treats null and the empty string alike,
            // so either falls back to the plain icon URL.
            return StringUtils.isEmpty(userTag.getTintIconUrl()) ? userTag.getIconUrl() : userTag.getTintIconUrl();
        }
    }
}
