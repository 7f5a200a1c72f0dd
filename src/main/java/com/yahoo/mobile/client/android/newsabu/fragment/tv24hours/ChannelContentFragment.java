/*
 * Builds a channel page in code: a ListView whose non-selectable header holds the title,
 * description and on-air list, and whose rows are the channel's videos. onViewCreated asks
 * Tv24HoursManager for the channel details and loads the first page of videos; later pages load
 * from the scroll listener. The videos list is shared by the adapter, the pager launch and the
 * paging offset. The loading and hasMore flags keep at most one page request running and stop
 * paging after a short page.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.tv24hours;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.tv24hours.Tv24HoursManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.view.MediumRowView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TV channel's page: its name and description, the programmes on air now, and its videos, a
 * page at a time as the list reaches its end. A video opens the article pager over the videos.
 */
public class ChannelContentFragment extends CommonFragment {

    private static final String ARGS_UUID = "args_uuid";
    private static final String ARGS_NAME = "args_name";
    /**
     * Videos per request; a reply with fewer than this many marks the end of the channel's videos.
     */
    private static final int PAGE_SIZE = 20;

    private String uuid;
    private TextView tvTitle;
    private TextView tvDescription;
    private LinearLayout liveContainer;
    /**
     * Backs the adapter directly, so appending here and then notifying the adapter shows the new
     * rows. Its size is also the offset of the next page.
     */
    private final ArrayList<Content> videos = new ArrayList<>();
    private ArrayAdapter<Content> adapter;
    private boolean loading;
    private boolean hasMore = true;

    public static void launch(FragmentManager fragmentManager, MainActivityController controller, String uuid) {
        launch(fragmentManager, controller, uuid, null);
    }

    public static void launch(FragmentManager fragmentManager, MainActivityController controller,
            String uuid, @Nullable String name) {
        ChannelContentFragment fragment = new ChannelContentFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_UUID, uuid);
        args.putString(ARGS_NAME, name);
        fragment.setArguments(args);

        // The current fragment in the container is hidden, not replaced, so popping the back stack
        // removes this page and shows it again.
        Fragment current = fragmentManager.findFragmentById(controller.getContainerID());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.no_animation, R.anim.no_animation, R.anim.slide_right_out);
        transaction.addToBackStack(null);
        transaction.add(controller.getContainerID(), fragment);
        if (current != null) {
            transaction.hide(current);
        }
        transaction.commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        uuid = requireArguments().getString(ARGS_UUID);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.page_horizontal_side_margin);
        header.setPadding(padding, padding, padding, padding);
        tvTitle = new TextView(context);
        // The name passed to launch shows at once, and the channel's own title overwrites it when
        // the details arrive.
        tvTitle.setText(requireArguments().getString(ARGS_NAME));
        tvDescription = new TextView(context);
        liveContainer = new LinearLayout(context);
        liveContainer.setOrientation(LinearLayout.VERTICAL);
        header.addView(tvTitle);
        header.addView(tvDescription);
        header.addView(liveContainer);

        ListView listView = new ListView(context);
        // The header takes list position 0 and can't be selected, which is why clicks subtract
        // one.
        listView.addHeaderView(header, null, false);
        adapter = new ArrayAdapter<Content>(context, 0, videos) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                MediumRowView row = convertView instanceof MediumRowView
                        ? (MediumRowView) convertView : MediumRowView.createMediumRowView(getContext());
                // Every row is bound with the same second argument, 3, and convertView is reused
                // when it is already a MediumRowView.
                row.bind(getItem(position), 3);
                return row;
            }
        };
        listView.setAdapter(adapter);
        // Because of the header, list position 1 is video 0; openVideo rejects the header's -1.
        listView.setOnItemClickListener((parent, view, position, id) -> openVideo(position - 1));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Runs on every scroll callback while the end is visible, and loadVideos' flags
                // drop the repeats. Nothing loads from here until the first page has brought
                // videos.
                if (first + visible >= total && !videos.isEmpty()) {
                    loadVideos();
                }
            }
        });
        return listView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tv24HoursManager manager = Tv24HoursManager.getInstnace(requireContext());
        manager.loadChannelContent(uuid, new Tv24HoursManager.IChannelContentCallback() {
            @Override
            public void onGet(Channel channel, List<Program> livePrograms) {
                // The reply can come after the view is gone; in that case nothing is touched.
                if (getView() == null) {
                    return;
                }
                if (channel != null) {
                    tvTitle.setText(channel.getTitle());
                    tvDescription.setText(channel.getDescription());
                }
                // Old on-air entries are cleared first, so a repeated reply doesn't list
                // programmes twice.
                liveContainer.removeAllViews();
                if (livePrograms != null) {
                    for (Program program : livePrograms) {
                        TextView live = new TextView(requireContext());
                        live.setText(getString(R.string.tv_now_playing) + "  " + program.getTitle());
                        liveContainer.addView(live);
                    }
                }
            }

            @Override
            public void getError() {
                // The error text only fills an empty title, so a name passed to launch stays.
                if (getView() != null && TextUtils.isEmpty(tvTitle.getText())) {
                    tvTitle.setText(R.string.error_please_try_again);
                }
            }
        });
        loadVideos();
    }

    private void loadVideos() {
        // At most one request runs at a time, and none runs after a short page.
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // The offset is the number of videos held; after two full pages it asks for 20 more
        // starting from 40.
        Tv24HoursManager.getInstnace(requireContext()).loadChannelContentVideo(uuid, videos.size(), PAGE_SIZE,
                new Tv24HoursManager.IChannelContentVideoCallback() {
                    @Override
                    public void onGet(List<Content> contents) {
                        // The flags are updated even when the view is gone, but videos are only
                        // added while it exists.
                        loading = false;
                        // A reply of 12 videos sets hasMore to false and stops paging, while
                        // exactly 20 allows another request.
                        hasMore = contents.size() >= PAGE_SIZE;
                        if (getView() != null) {
                            videos.addAll(contents);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void getError() {
                        // A failed page leaves hasMore as it was, so the next scroll to the end
                        // retries.
                        loading = false;
                    }
                });
    }

    private void openVideo(int position) {
        if (position < 0 || position >= videos.size() || !(getActivity() instanceof MainActivityController)) {
            return;
        }
        // The pager gets a copy of the list, so pages appended here later don't change its data;
        // it opens with the TV action-bar colours.
        ContentControlFragment.launchForTV(position, new ArrayList<>(videos),
                getResources().getColor(R.color.bg_actionbar_tv_start),
                getResources().getColor(R.color.bg_actionbar_tv_end),
                getActivity().getSupportFragmentManager(), (MainActivityController) getActivity());
    }
}
