/*
 * Shows a scrolling list of TV channels, either one category's channels under a cover header with
 * its own follow button, or the signed-in user's followed channels. Arguments read in onCreate
 * decide the list type and whether the fragment is embedded or launched on its own with an action
 * bar. Pages are requested through Tv24HoursManager from onScroll, the refresh button or login,
 * and each reply is de-duplicated against channelBaseMap before it is appended. That map is shared
 * by paging, the follow-button callbacks and the FollowHelper listener, so all three agree on each
 * channel's follow flag. setErrorMsg switches the overlay between spinner, prompts and error.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.tv24hours;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.mediation.SingleEventParams;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.tv24hours.Tv24HoursManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelBase;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ParentInfo;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.ChannelView;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.util.ConnectivityUtil;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.widget.FujiProgressDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own scroll listener (paging), follow-state listener (keeps rows and header in sync
 * with follows made anywhere) and account listener (followed lists reload on login and empty on
 * logout).
 */
public class ChannelListFragment extends CommonFragment implements AbsListView.OnScrollListener,
        FollowHelper.FollowStateListener,
        TVMainFragment.IPageDelegator,
        HomerunAccountManager.AccountStateListener {
    private static final String TAG = "ChannelListFragment";
    /**
     * The two values of type: they choose loadFollowedChannels or loadMore(category), whether a
     * cover header is built, and which analytics event names are sent.
     */
    private static final String TYPE_FOLLOW = "type_followed";
    private static final String TYPE_CHANNEL = "type_channel";

    /**
     * Arguments for the fragment.
     */
    private static final String ARGS_CHANNEL = "channel";
    private static final String ARGS_TYPE = "type";
    /**
     * True for fragments made by the factory methods, which are embedded pages: the action bar is
     * hidden and screen views are logged from setCurrent. The private launch() leaves it out, so
     * it reads false and the fragment shows its own bar.
     */
    private static final String ARGS_LAUNCH_INTERNAL = "launch_interanl";
    private static final String ARGS_SCREEN_NAME = "screen_name";

    /**
     * States of the error/loading view.
     */
    private static final int REQUEST_COMPLETE = 0;
    private static final int LOADING = 1;
    private static final int NEED_LOGIN = 2;
    private static final int REQUEST_ERROR = 3;
    private static final int NEED_FOLLOW = 4;

    /**
     * For followed lists this is a placeholder holding only an id and an empty channel list;
     * loadFollowedChannels never reads it.
     */
    private ChannelCategory channelCategory;
    /**
     * Shared by the header's follow button and the follow button in every ChannelView row, so the
     * view it gets may be a recycled row.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (channelFollowHelper == null) {
                return;
            }

            // If requestLogin() returns true the click stops here and the button keeps its state.
            if (requestLogin()) {
                return;
            }

            final String id = (String) view.getTag(R.id.uuid);
            // The selected state mirrors the current follow state, so a click flips it: an
            // unselected button gives follow = true.
            final boolean follow = !view.isSelected();

            // The button is updated before the request returns; onFail puts it back.
            if (view instanceof TextView) {
                ((TextView) view).setText(follow ? R.string.tracking : R.string.track);
            }
            view.setSelected(follow);

            FollowHelper.RequestCallback callback = new FollowHelper.RequestCallback() {
                @Override
                public void onSuccess(String uuid, boolean isFollow) {
                    // Updates the shared model by uuid; only plain channels need a list redraw,
                    // because the header button was already toggled by the click.
                    ChannelBase channelBase = channelBaseMap.get(uuid);
                    if (channelBase != null) {
                        channelBase.setFollow(isFollow);
                    }

                    if (channelBase != null && ChannelBase.TYPE_CHANNEL.equals(channelBase.getType())) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail(String uuid) {
                    // Rows are recycled, so the view is reverted only if it still carries the uuid
                    // the request was made for; otherwise it now shows another channel.
                    if (uuid.equals((String) view.getTag(R.id.uuid))) {
                        if (view instanceof TextView) {
                            ((TextView) view).setText(follow ? R.string.track : R.string.tracking);
                        }
                        view.setSelected(!follow);
                    }
                }
            };

            // Following also passes the tagged title to startFollowTutorial; unfollowing does not.
            if (follow) {
                channelFollowHelper.requestFollowChannel(id, callback);
                startFollowTutorial((String) view.getTag(R.id.title));
            } else {
                channelFollowHelper.requestUnFollow(id, callback);
            }

            Yi13nUtils.EventParams eventParams = com.google.android.gms.ads.internal.PairEventParams.of(
                    "sn", "tvchannelcategory",
                    "pstaid", id);
            eventParams.addToStore("type", follow ? "follow" : "unfollow");
            logEvent(964319671L, "tv_followbtn_click", true, eventParams);
        }
    };

    /**
     * Used by the header (position 0) and by the channel part of each row; every such view must
     * carry uuid, title and an Integer position tag, since a missing position fails when unboxed.
     */
    private View.OnClickListener startChannelContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String uuid = (String) view.getTag(R.id.uuid);
            int position = (Integer) view.getTag(R.id.position);

            Yi13nUtils.EventParams eventParams = SingleEventParams.of(
                    "pstaid", uuid);
            eventParams.addToStore("cpos", position);

            logEvent(964319671L, TYPE_CHANNEL.equals(type)?
                    "tv_channelcategory_channel_click":"tv_channelfollow_channel_click", true, eventParams);

            if (getActivity() instanceof MainActivityController) {
                // A view without a uuid is logged but opens nothing.
                if (uuid != null) {
                    ChannelContentFragment.launch(
                            getActivity().getSupportFragmentManager(),
                            (MainActivityController) getActivity(),
                            (String) view.getTag(R.id.uuid),
                            (String) view.getTag(R.id.title));
                }
            }
        }
    };

    /**
     * Expects the clicked view's untagged slot to hold a Content; it is wrapped in a one-item list
     * and opened at index 0 with the TV action-bar colours.
     */
    private View.OnClickListener startVideoContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String uuid = (String) view.getTag(R.id.uuid);
            int position = (Integer) view.getTag(R.id.position);

            Yi13nUtils.EventParams eventParams = SingleEventParams.of(
                    "pstaid", uuid);
            eventParams.addToStore("cpos", position);
            logEvent(964319671L, TYPE_CHANNEL.equals(type)?
                    "tv_channelcategory_video_click":"tv_channelfollow_video_click", true, eventParams);

            if (getActivity() instanceof MainActivityController) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof Content) {
                    MainActivityController activityController = (MainActivityController)getActivity();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    ArrayList<Content> contents = new ArrayList<>();
                    contents.add((Content) tag);
                    ContentControlFragment.launchForTV(0,
                            contents,
                            getResources().getColor(R.color.bg_actionbar_tv_start),
                            getResources().getColor(R.color.bg_actionbar_tv_end),
                            fragmentManager, activityController);
                }
            }
        }
    };

    /**
     * uuid to model for every loaded channel and for the header category; loadMore uses it to drop
     * duplicates and the follow callbacks use it to update flags.
     */
    private Map<String, ChannelBase> channelBaseMap;
    /**
     * Only set for category lists, where the cover header exists.
     */
    private TextView tvHeaderFollow;
    private FollowHelper channelFollowHelper;

    private ListView listView;
    private SubChannelAdapter adapter;
    @Nullable
    private String type;
    /**
     * True from issuing a request until either callback runs; stops onScroll from starting a
     * second request for the same page.
     */
    private boolean isPolling = false;
    /**
     * Taken from hasMore on each reply; cleared after an error on an empty list or on logout, and
     * set again on login.
     */
    private boolean needLoadMore = true;
    private View viewHeader;
    private ImageView ivCover;
    private ImageView actionBarBack;
    /**
     * Starts true only for fragments launched on their own; embedded pages get it from setCurrent.
     */
    private boolean isCurrent;
    private boolean launchInternal;
    @Nullable
    private String screenName;

    private View errorContainer;
    private View errorMessageContainer;
    private TextView tvErrorMessage;
    private ImageView emptyLoadingView;
    private FujiProgressDrawable emptyLoadingProgress;
    private TextView tvRefresh;

    private Runnable followTipRunnable;

    @Override
    public String getScreenName() {
        return screenName;
    }

    /**
     * Always builds a followed list with a placeholder category, unlike newInstance, which picks
     * the type from whether a category is given.
     */
    public static ChannelListFragment newFollowingInstance(String categoryId) {
        ChannelCategory channelCategory = new ChannelCategory("", categoryId, "",
                "", new ArrayList<Channel>());
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ChannelListFragment.ARGS_CHANNEL, channelCategory);
        bundle.putString(ARGS_TYPE, ChannelListFragment.TYPE_FOLLOW);
        bundle.putBoolean(ARGS_LAUNCH_INTERNAL, true);
        bundle.putString(ARGS_SCREEN_NAME, "tvchannelfollow");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null category gives a followed list named "tvchannelfollow"; any category gives a category
     * list named "tvchannelcategory".
     */
    public static ChannelListFragment newInstance(@Nullable ChannelCategory channelCategory) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_CHANNEL, channelCategory);
        String type = channelCategory == null ? TYPE_FOLLOW : TYPE_CHANNEL;
        bundle.putString(ARGS_TYPE, type);
        bundle.putBoolean(ARGS_LAUNCH_INTERNAL, true);
        bundle.putString(ARGS_SCREEN_NAME, TYPE_FOLLOW.equals(type)?"tvchannelfollow":"tvchannelcategory");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are assumed present; the factory methods and launch() always set them.
        channelCategory = (ChannelCategory) bundle.getParcelable(ARGS_CHANNEL);
        launchInternal = bundle.getBoolean(ARGS_LAUNCH_INTERNAL, false);
        isCurrent = !launchInternal;
        type = bundle.getString(ARGS_TYPE);
        screenName = bundle.getString(ARGS_SCREEN_NAME);
        // Created before any view, so channels added here are already in place when onCreateView
        // attaches the adapter.
        adapter = new SubChannelAdapter(getContext(), 0);

        channelFollowHelper = FollowHelper.getInstance(getContext());
        // Registered for the fragment's whole life and removed in onDestroy.
        channelFollowHelper.addStateListener(this);

        // Must exist before trackFollowState or loadMore below, which both fill it.
        channelBaseMap = new HashMap<>();
        // A non-null channel list is shown as is and nothing is fetched here. Both factory methods
        // for followed lists pass an empty list, so their first load comes from onScroll(); a null
        // category (newInstance(null)) is loaded here.
        if (channelCategory != null && channelCategory.getChannels() != null) {
            adapter.addAll(channelCategory.getChannels());
            trackFollowState(channelCategory.getChannels());
        } else {
            loadMore(channelCategory);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);

        View actionbar = view.findViewById(R.id.action_bar);
        // A fragment on its own draws its action bar, asks the activity to hide navigation and
        // logs its screen view now; an embedded one waits for setCurrent.
        if (!launchInternal) {
            FujiUiUtils.setHeaderColor(getResources().getColor(R.color.bg_actionbar_tv_start),
                    getResources().getColor(R.color.bg_actionbar_tv_end), actionbar);
            actionbar.setVisibility(View.VISIBLE);
            TextView tvTitle = (TextView) actionbar.findViewById(R.id.tv_title);
            tvTitle.setText(channelCategory.getTitle());

            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_tv));
            if (getActivity() instanceof MainActivityController) {
                ((MainActivityController) getActivity()).sendNavigationHideRequest(this);
            }

            logScreenView();
        } else {
            actionbar.setVisibility(View.GONE);
        }

        // Runs before the list is set up; it shows the spinner when the adapter is still empty and
        // hides the overlay otherwise.
        initErrorLoading(view);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setDividerHeight(1);
        // 6 dp of side padding, also subtracted from the screen width for the header.
        int margin = DisplayUtils.toPixels(getContext(), 6);
        listView.setPadding(margin, 0, margin, 0);
        // Only category lists get the cover header, which acts as a follow button and as a link to
        // the category itself.
        if (TYPE_CHANNEL.equals(type)) {
            viewHeader = inflater.inflate(R.layout.view_tv_cover, container, false);
            int width = DisplayUtils.getDisplayWidthPixels(getContext()) - 2 * margin;
            ViewGroup.LayoutParams layoutParams = viewHeader.getLayoutParams();
            layoutParams.width = width;
            // Keeps a 168:606 aspect, rounded to nearest: a width of 1068 px gives 1068 * 168 /
            // 606 = 296.08, plus 0.5, truncated to 296.
            layoutParams.height = (int) (width * 168 / 606f + 0.5f);
            // Headers added to a ListView need AbsListView.LayoutParams, so the inflated params
            // are copied into that type.
            viewHeader.setLayoutParams(new AbsListView.LayoutParams(layoutParams));
            viewHeader.setPadding(0, margin, 0, margin);

            ivCover = (ImageView)viewHeader.findViewById(R.id.ivCover);
            ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ParentInfo parentInfo = channelCategory.getParentInfo();
            if (parentInfo != null) {
                ImageResolution brandLogo = parentInfo.getBrandLogo();
                if (brandLogo != null) {
                    ImageFetcher.getInstance().displayImage(brandLogo.getUrl(), ivCover);
                }
            }

            LinearLayout titleContainer = (LinearLayout) viewHeader.findViewById(R.id.title_container);
            titleContainer.setOrientation(LinearLayout.HORIZONTAL);
            titleContainer.setPadding(margin, 0, margin, 0);
            View titleWrapper = titleContainer.findViewById(R.id.title_wrapper);
            ViewGroup.LayoutParams titleWrapperParams = titleWrapper.getLayoutParams();
            titleWrapperParams.width = 0;

            TextView tvTitle = (TextView)viewHeader.findViewById(R.id.tvTitle);
            tvTitle.setText(channelCategory.getTitle());
            tvTitle.setTextColor(getResources().getColor(R.color.white));

            tvHeaderFollow = (TextView)viewHeader.findViewById(R.id.tvFollow);
            tvHeaderFollow.setVisibility(View.VISIBLE);
            // Tags read by followClickListener: the uuid is sent to FollowHelper and the title to
            // the follow tutorial.
            tvHeaderFollow.setTag(R.id.uuid, channelCategory.getUuid());
            tvHeaderFollow.setTag(R.id.title, channelCategory.getTitle());
            tvHeaderFollow.setOnClickListener(followClickListener);


            if (!launchInternal) {
                showFollowTip();
            }

            // Puts the category into channelBaseMap and queries its follow state, which sets the
            // header button's text; this needs tvHeaderFollow assigned just above.
            List<ChannelBase> channels = new ArrayList<>();
            channels.add(channelCategory);
            trackFollowState(channels);

            // Tags for startChannelContentListener, with the header counted as position 0.
            viewHeader.setTag(R.id.uuid, channelCategory.getUuid());
            viewHeader.setTag(R.id.title, channelCategory.getTitle());
            viewHeader.setTag(R.id.position, 0);
            viewHeader.setTag(channelCategory.getUuid());
            viewHeader.setOnClickListener(startChannelContentListener);
            listView.addHeaderView(viewHeader);
        } else {
            viewHeader = null;
            ivCover = null;
            // Only followed lists listen for login and logout; onDestroyView removes the listener
            // under the same type check.
            HomerunAccountManager.getInstance().addListener(this);
        }

        // The header is added before the adapter is set, which older ListView versions require.
        listView.setAdapter(adapter);
        listView.setSelector(android.R.color.transparent);
        // Paging depends on this listener: with an empty followed list onScroll sees 0 + 0, not
        // below 0, and starts the first load.
        listView.setOnScrollListener(this);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        actionBarBack = (ImageView) view.findViewById(R.id.menu_item_back);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack entry that launch() pushed.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }


    /**
     * Finds the overlay views and wires the refresh button straight to loadMore, which bypasses
     * the needLoadMore check in onScroll.
     */
    private void initErrorLoading(View view) {
        FragmentActivity activity = getActivity();
        errorContainer = view.findViewById(R.id.error_container);
        emptyLoadingView = (ImageView) errorContainer.findViewById(R.id.progress_bar);
        errorMessageContainer = errorContainer.findViewById(R.id.message_container);
        tvErrorMessage = (TextView) errorContainer.findViewById(R.id.tvMessage);
        emptyLoadingProgress = new FujiProgressDrawable(activity);
        emptyLoadingView.setImageDrawable(emptyLoadingProgress);
        tvRefresh = (TextView) errorContainer.findViewById(R.id.tvRefresh);
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelListFragment.this.loadMore(channelCategory);
            }
        });
        setErrorMsg(adapter.getCount() > 0?REQUEST_COMPLETE:LOADING);
    }

    /**
     * Returns early while there is no view yet, as when loadMore runs from onCreate.
     * REQUEST_COMPLETE only hides the container and stops the spinner, leaving the children as
     * they were.
     */
    private void setErrorMsg(int code) {
        if (errorContainer == null) {
            return;
        }
        switch (code) {
            case NEED_FOLLOW:
                errorContainer.setVisibility(View.VISIBLE);
                errorMessageContainer.setVisibility(View.VISIBLE);
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText(R.string.tv_error_request_follow);
                emptyLoadingProgress.stop();
                emptyLoadingView.setVisibility(View.GONE);
                tvRefresh.setVisibility(View.GONE);
                break;
            case NEED_LOGIN:
                errorContainer.setVisibility(View.VISIBLE);
                errorMessageContainer.setVisibility(View.VISIBLE);
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText(R.string.tv_error_request_login);
                emptyLoadingProgress.stop();
                emptyLoadingView.setVisibility(View.GONE);
                tvRefresh.setVisibility(View.GONE);
                break;
            case REQUEST_COMPLETE:
                errorContainer.setVisibility(View.GONE);
                emptyLoadingProgress.stop();
                break;
            case LOADING:
                errorContainer.setVisibility(View.VISIBLE);
                errorMessageContainer.setVisibility(View.VISIBLE);
                tvErrorMessage.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingProgress.start();
                tvRefresh.setVisibility(View.GONE);
                break;
            case REQUEST_ERROR:
                errorContainer.setVisibility(View.VISIBLE);
                errorMessageContainer.setVisibility(View.VISIBLE);
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText(R.string.error_loading);
                emptyLoadingProgress.stop();
                emptyLoadingView.setVisibility(View.GONE);
                tvRefresh.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The category alias is added only for category lists; followed lists log just the screen
     * name.
     */
    private void logScreenView() {
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        eventParams.addToStore(ARGS_SCREEN_NAME, screenName);
        if (TYPE_CHANNEL.equals(type)) {
            eventParams.addToStore("cat", channelCategory.getAlias());
        }
        logEvent(964319671L, "ScreenView", true, eventParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter; the follow listener added in onCreate is removed here as well.
        listView.setAdapter(null);

        channelFollowHelper.removeStateListener(this);
    }

    /**
     * Undoes the navigation-hide request made in onCreateView, and removes the account listener
     * only for followed lists, matching where it was added.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (!launchInternal) {
            if (getActivity() instanceof MainActivityController) {
                ((MainActivityController) getActivity()).removeNavigationHideRequest(this);
            }
        }
        listView.setOnScrollListener(null);

        if (TYPE_FOLLOW.equals(type)) {
            HomerunAccountManager.getInstance().removeListener(this);
        }
    }

    /**
     * set current fragment
     */
    @Override
    public void setCurrent(boolean current) {
        isCurrent = current;
        if (isCurrent && launchInternal) {
            showFollowTip();
            logScreenView();
        }
    }


    /**
     * Adds the new fragment over the current one and hides that one rather than replacing it, with
     * a back-stack entry, so going back shows the previous page again.
     */
    private static void launch(FragmentManager fragmentManager,
                               MainActivityController activityController,
                               ChannelCategory channelCategory, String type) {
        Fragment fragment = new ChannelListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_CHANNEL, channelCategory);
        bundle.putString(ARGS_TYPE, type);
        bundle.putString(ARGS_SCREEN_NAME, TYPE_FOLLOW.equals(type)?"tvchannelfollow":"tvchannelcategory");
        fragment.setArguments(bundle);

        // Looked up before the transaction, while the container still holds the page being
        // covered.
        Fragment currentFragment = fragmentManager.findFragmentById(activityController.getContainerID());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.no_animation, R.anim.no_animation, R.anim.slide_right_out);
        transaction.addToBackStack(null);
        transaction.add(activityController.getContainerID(), fragment);
        transaction.hide(currentFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    public static void launch(FragmentManager fragmentManager,
                              MainActivityController activityController,
                              ChannelCategory channelCategory) {
        launch(fragmentManager, activityController, channelCategory, TYPE_CHANNEL);
    }

    /**
     * Opens a standalone followed list; the placeholder category carries only the given id.
     */
    public static void launchForFollowed(FragmentManager fragmentManager,
                                         MainActivityController activityController,
                                         String categoryUuid) {
        ChannelCategory channelCategory = new ChannelCategory("", categoryUuid,
                "", "", new ArrayList<Channel>());
        launch(fragmentManager, activityController, channelCategory, TYPE_FOLLOW);
    }

    /**
     * AbsListView.OnScrollListener
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * AbsListView.OnScrollListener
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only loads when the last visible row reaches the end. Example: first 10, visible 5,
        // total 15 gives 15, not below 15, so it goes on; with total 20 it returns.
        if ((firstVisibleItem + visibleItemCount) < totalItemCount) return;

        if (!isPolling && needLoadMore) {
            loadMore(channelCategory);
        }
    }

    /**
     * Registers each channel in channelBaseMap (a repeated uuid replaces the earlier entry), asks
     * FollowHelper for their states and copies each state onto the model; a category entry also
     * sets the header button.
     */
    private <T extends ChannelBase> void trackFollowState(List<T> channels) {
        List<String> observingIds = new ArrayList<>();
        for (ChannelBase channel : channels) {
            channelBaseMap.put(channel.getUuid(), channel);
            observingIds.add(channel.getUuid());
        }

        List<FollowHelper.Info>  infos = channelFollowHelper.queryStatus(observingIds);
        for (FollowHelper.Info info : infos) {
            ChannelBase channel = channelBaseMap.get(info.getObservingId());
            channel.setFollow(info.isFollow());
            if (ChannelBase.TYPE_CHANNEL_CATEGORY.equals(channel.getType())) {
                tvHeaderFollow.setText(info.isFollow() ? R.string.tracking : R.string.track);
                tvHeaderFollow.setSelected(info.isFollow());
            }
        }
    }

    /**
     * Followed lists page by offset, using the current row count; category lists hand the category
     * to the manager to page. The reply is handled in the callback below.
     */
    private void loadMore(ChannelCategory channelCategory) {
        Tv24HoursManager tv24HoursManager = Tv24HoursManager.getInstnace(getContext());
        Tv24HoursManager.IChannelRequestCallback callback = new Tv24HoursManager.IChannelRequestCallback() {
            @Override
            public void onGet(List<Channel> channels, ParentInfo parentInfo, boolean hasMore) {

                needLoadMore = hasMore;
                //remove duplicate items.
                for (Iterator<Channel> channel = channels.iterator(); channel.hasNext(); ) {
                    ChannelBase channelBase = channel.next();
                    if (channelBaseMap.get(channelBase.getUuid()) != null) {
                        channel.remove();
                    }
                }
                adapter.addAll(channels);
                trackFollowState(channels);

                isPolling = false;

                if (parentInfo != null && ivCover != null) {
                    ImageResolution imageResolution = parentInfo.getBrandLogo();
                    if (imageResolution != null) {
                        ImageFetcher.getInstance().displayImage(imageResolution.getUrl(), ivCover);
                    }
                }

                // An empty followed list after a successful load shows the prompt to follow
                // channels rather than a blank list.
                if (adapter.getCount() == 0 && TYPE_FOLLOW.equals(type)) {
                    setErrorMsg(NEED_FOLLOW);
                } else {
                    setErrorMsg(REQUEST_COMPLETE);
                }
            }

            @Override
            public void getError() {
                // If rows are already shown the error is silent and needLoadMore stays set, so a
                // later scroll tries again.
                isPolling = false;
                if (adapter.getCount() == 0) {
                    if (TYPE_FOLLOW.equals(type)) {
                        // For an empty followed list a connected device gets the login prompt, an
                        // offline one the retry error.
                        setErrorMsg(ConnectivityUtil.isConnected() ? NEED_LOGIN : REQUEST_ERROR);
                    } else {
                        setErrorMsg(REQUEST_ERROR);
                    }
                    // Stops onScroll from retrying at once on the empty list; only the refresh
                    // button or a login loads again.
                    needLoadMore = false;
                }
            }
        };

        if (TYPE_FOLLOW.equals(type)) {
            tv24HoursManager.loadFollowedChannels(adapter.getCount(), callback);
        } else {
            tv24HoursManager.loadMore(channelCategory, callback);
        }
        // Set after the request is issued, so onScroll skips further loads until a callback clears
        // it.
        isPolling = true;
        // The spinner shows only while the list is empty; later pages load without it.
        if (adapter.getCount() == 0) {
            setErrorMsg(LOADING);
        }
    }

    /**
     * FollowHelper.FollowStateListener
     */
    @Override
    public void onFollowChanged(List<String> follows, List<String> unfollows) {

        //handle follow
        boolean needRefresh = false;
        if (follows != null && follows.size() > 0) {
            for (String followId : follows) {
                ChannelBase channel = channelBaseMap.get(followId);
                if (channel != null && !channel.isFollow()) {
                    channel.setFollow(true);
                    if (ChannelBase.TYPE_CHANNEL.equals(channel.getType())) {
                        needRefresh = true;
                    } else if (ChannelBase.TYPE_CHANNEL_CATEGORY.equals(channel.getType())) {
                        tvHeaderFollow.setText(R.string.tracking);
                        tvHeaderFollow.setSelected(true);
                    }
                }
            }
        }

        //handle unfollow
        if (unfollows != null && unfollows.size() > 0) {
            for (String unfollowId : unfollows) {
                ChannelBase channel = channelBaseMap.get(unfollowId);
                if (channel != null && channel.isFollow()) {
                    channel.setFollow(false);
                    if (ChannelBase.TYPE_CHANNEL.equals(channel.getType())) {
                        needRefresh = true;
                    } else if (ChannelBase.TYPE_CHANNEL_CATEGORY.equals(channel.getType())) {
                        tvHeaderFollow.setText(R.string.track);
                        tvHeaderFollow.setSelected(false);
                    }
                }
            }
        }

        if (needRefresh) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each row is a FrameLayout holding a single ChannelView; a recycled row reuses that child,
     * and the click listeners are attached only when the row is created.
     */
    public class SubChannelAdapter extends ArrayAdapter<Channel> {


        public SubChannelAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Channel channel = getItem(position);
            ChannelView channelView = null;

            if (convertView == null) {
                convertView = new FrameLayout(getContext());

                channelView = new ChannelView(getContext());
                ((FrameLayout) convertView).addView(channelView,
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                channelView.setListeners(startChannelContentListener, startVideoContentListener, followClickListener);
            } else {
                channelView = (ChannelView) ((FrameLayout) convertView).getChildAt(0);
            }

            // Passes a 1-based index, so row 0 gets 1. The row itself is tagged with its Channel.
            channelView.bind(null, position + 1, channel);
            convertView.setTag(channel);
            return convertView;
        }
    }

    /**
     * The guard skips events that arrive while the fragment is not added. needLoadMore is set
     * again because an error or logout may have cleared it; rows already present are kept, and the
     * map drops repeats from the new load.
     */
    @Override
    public void onLogin(String accountId) {
        if (isAdded()) {
            if (TYPE_FOLLOW.equals(type)) {
                needLoadMore = true;
                loadMore(channelCategory);
            }
        }
    }

    /**
     * Empties the map and rows and stops paging so the followed list of the old account is not
     * shown, then shows the login prompt.
     */
    @Override
    public void onLogout() {
        if (isAdded()) {
            if (TYPE_FOLLOW.equals(type)) {
                channelBaseMap.clear();
                adapter.clear();
                needLoadMore = false;
                setErrorMsg(NEED_LOGIN);
            }
        }
    }

    private void showFollowTip() {
    }
}
