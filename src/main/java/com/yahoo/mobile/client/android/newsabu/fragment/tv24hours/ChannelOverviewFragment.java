/*
 * Shows the TV channel overview held by Tv24HoursManager as a column of ChannelOverviewCover
 * blocks in a ScrollView. On view creation the fragment registers as the manager's overview
 * listener and draws any overview already cached. Each later onUpdate rebuilds all blocks unless
 * the overview equals the one shown. Each block's ChannelViewsHolder gets three shared click
 * listeners, which read the uuid, title or content from the clicked view's tags. The listener is
 * removed in onDestroyView.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.tv24hours;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper;
import com.yahoo.mobile.client.android.newsabu.tv24hours.Tv24HoursManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelOverview;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.ChannelOverviewCover;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.holders.ChannelViewsHolder;

import java.util.ArrayList;

/**
 * The TV tab's overview page: one block per channel category with its channels. A block's title
 * opens the category's channel list, a channel its content page, a video the article pager, and
 * the follow button follows or unfollows the channel (after sign-in).
 */
public class ChannelOverviewFragment extends CommonFragment implements Tv24HoursManager.IChannelOverviewListener {

    private LinearLayout blocks;
    /**
     * The overview drawn last; it is cleared with the view, so a new view draws again even for an
     * equal overview.
     */
    @Nullable private ChannelOverview shown;

    public static ChannelOverviewFragment newInstance() {
        return new ChannelOverviewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        blocks = new LinearLayout(context);
        blocks.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(blocks);
        return scrollView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tv24HoursManager manager = Tv24HoursManager.getInstnace(requireContext());
        // The cached overview is drawn at once, and later ones arrive through onUpdate.
        manager.registerChannelOverlay(this);
        ChannelOverview overview = manager.getChannelOverview();
        if (overview != null) {
            onUpdate(overview);
        }
    }

    @Override
    public void onDestroyView() {
        Tv24HoursManager.getInstnace(requireContext()).unRegisterChannelOverlay(this);
        shown = null;
        super.onDestroyView();
    }

    @Override
    public void onUpdate(ChannelOverview channelOverview) {
        // Also returns before the view exists and for an overview equal to the one shown, so equal
        // updates don't rebuild the blocks.
        if (blocks == null || channelOverview == null || channelOverview.equals(shown)) {
            return;
        }
        shown = channelOverview;
        // The whole column is rebuilt, and nothing is reused from the last overview.
        blocks.removeAllViews();
        for (final ChannelCategory category : channelOverview.getAvailableChannelCategories()) {
            ChannelOverviewCover cover = new ChannelOverviewCover(getContext());
            cover.setTitle(category.getTitle());
            ChannelViewsHolder holder = new ChannelViewsHolder(getContext(), category);
            cover.setViewHolder(holder);
            holder.setListeners(startChannelContentListener, startVideoContentListener, followClickListener);
            // The category is captured per block, so each title opens its own category's channel
            // list.
            cover.getTitleWrapper().setOnClickListener(v -> {
                if (getActivity() instanceof MainActivityController) {
                    ChannelListFragment.launch(getActivity().getSupportFragmentManager(),
                            (MainActivityController) getActivity(), category);
                }
            });
            blocks.addView(cover);
        }
    }

    @Override
    public void getError() {
        // the blocks shown stay; the next update replaces them
    }

    private final View.OnClickListener startChannelContentListener = view -> {
        // The channel's uuid and title are read from the view's tags under R.id.uuid and
        // R.id.title; without a uuid the click does nothing.
        String uuid = (String) view.getTag(R.id.uuid);
        if (uuid != null && getActivity() instanceof MainActivityController) {
            ChannelContentFragment.launch(getActivity().getSupportFragmentManager(),
                    (MainActivityController) getActivity(), uuid, (String) view.getTag(R.id.title));
        }
    };

    private final View.OnClickListener startVideoContentListener = view -> {
        FragmentActivity activity = getActivity();
        Object tag = view.getTag();
        if (activity instanceof MainActivityController && tag instanceof Content) {
            // A video opens the TV pager over a one-item list at index 0.
            ArrayList<Content> contents = new ArrayList<>();
            contents.add((Content) tag);
            ContentControlFragment.launchForTV(0, contents,
                    getResources().getColor(R.color.bg_actionbar_tv_start),
                    getResources().getColor(R.color.bg_actionbar_tv_end),
                    activity.getSupportFragmentManager(), (MainActivityController) activity);
        }
    };

    private final View.OnClickListener followClickListener = view -> {
        // When requestLogin returns true, the click goes no further.
        if (requestLogin()) {
            return;
        }
        final String id = (String) view.getTag(R.id.uuid);
        // The new state is the opposite of the view's selected state. The button changes at once,
        // before the request answers.
        final boolean follow = !view.isSelected();
        if (view instanceof TextView) {
            ((TextView) view).setText(follow ? R.string.tracking : R.string.track);
        }
        view.setSelected(follow);
        FollowHelper.RequestCallback callback = new FollowHelper.RequestCallback() {
            // Success needs no change, because the button already shows the new state.
            @Override
            public void onSuccess(String uuid, boolean isFollow) {
            }

            @Override
            public void onFail(String uuid) {
                // On failure the button is set back, but only if it still carries the failed
                // channel's uuid.
                if (uuid.equals(view.getTag(R.id.uuid))) {
                    view.setSelected(!follow);
                    if (view instanceof TextView) {
                        ((TextView) view).setText(follow ? R.string.track : R.string.tracking);
                    }
                }
            }
        };
        FollowHelper helper = FollowHelper.getInstance(getContext());
        if (follow) {
            helper.requestFollowChannel(id, callback);
            // The follow tutorial starts only on follow, right after the request is sent.
            startFollowTutorial((String) view.getTag(R.id.title));
        } else {
            helper.requestUnFollow(id, callback);
        }
    };
}
