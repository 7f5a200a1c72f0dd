/*
 * Shows a vertical list of related videos for one content item, which is identified by a uuid in
 * the fragment arguments. Videos come from the arguments at creation, or later from a local
 * broadcast whose uuid extra matches. The receiver also writes those videos back into the
 * arguments, so a recreated fragment starts with them. The receiver is registered in onCreate and
 * unregistered in onDestroy. A tapped row goes through the adapter's click listener to startPage,
 * which opens the content viewer with the whole list and the category colors, and then a click
 * event is logged.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.ContentController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.view.MediumRowView;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.AbuNestedScrollView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RelatedVideosFragment extends CommonFragment {
    private static final String TAG = "RelatedVideosFragment";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_RELATED_VIDEOS = "key_related_videos";
    private static final String KEY_UUID = "key_uuid";

    @Nullable
    private Category category;
    @Nullable
    private String uuid;
    /**
     * Set again in onCreate, so the value used for logging is the one read at creation time.
     */
    private long spaceId = SpaceID.getContentSpaceId();

    private ListAdapter listAdapter;
    private NestedScrollView nestedScrollView;
    private RecyclerView rvLists;
    private ContentController contentController;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With a null uuid every broadcast is dropped, because only results for this
            // fragment's content are accepted.
            if (uuid == null || !uuid.equals(intent.getStringExtra("key_content_uuid"))) {
                return;
            }

            BatchedContents batchedContents = intent.getParcelableExtra("key_relative_video");
            // Stored in the arguments so onCreate reads it again under KEY_RELATED_VIDEOS when the
            // fragment is recreated.
            getArguments().putParcelable(KEY_RELATED_VIDEOS, batchedContents);

            // A second matching broadcast appends its contents after the existing ones rather than
            // replacing them.
            listAdapter.addAll(batchedContents.getContents());
        }
    };

    /**
     * Falls back to an empty string so the logged news_cat value is never null.
     */
    private String getCategoryDisplayName() {
        if (category != null) {
            return category.getDisplayName();
        } else {
            return "";
        }
    }

    private void registerReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_SUCCESS");
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Does nothing unless the host activity implements MainActivityController. Colors come from
     * contentController when it is set, otherwise from the FujiUiUtils defaults.
     */
    private void startPage(int position, List<Content> contents) {
        FragmentActivity activity = getActivity();
        if(!(activity instanceof MainActivityController)) {
            return;
        }

        int categoryColorStart;
        int categoryColorEnd;
        int categoryColorTheme;
        if (contentController != null) {
            categoryColorStart = contentController.getCategoryStartColor();
            categoryColorEnd = contentController.getCategoryEndColor();
            categoryColorTheme = contentController.getCategoryThemeColor();
        } else {
            categoryColorStart = FujiUiUtils.getCategoryDefaultStartColor(activity);
            categoryColorEnd = FujiUiUtils.getCategoryDefaultEndColor(activity);
            categoryColorTheme = FujiUiUtils.getCategoryDefaultThemeColor(activity);
        }

        // For example, tapping position 2 of 5 items opens the third item's uuid, passes index 2
        // and passes all 5 items.
        Content content = contents.get(position);
        // A new ArrayList is needed for the launch call, and it is not affected by later additions
        // to the adapter's list.
        ArrayList<Content> args = new ArrayList<>();
        args.addAll(contents);

        ContentControlFragment.launchForRelevantOrVaVNews(
                content.getUuid(),
                position,
                args,
                categoryColorStart,
                categoryColorEnd,
                categoryColorTheme,
                getActivity().getSupportFragmentManager(),
                (MainActivityController) activity,
                1
        );
    }

    /**
     * Registration happens before the arguments are read. getArguments() must be non-null, which
     * holds when the fragment is built through ArgsBuilder.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerReceiver();

        Bundle args = getArguments();
        uuid = args.getString(KEY_UUID);
        category = args.getParcelable(KEY_CATEGORY);

        listAdapter = new ListAdapter(getContext());
        listAdapter.setOnItemClickListener(new ListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<Content> contents) {
                // The event below is logged even when startPage returned early because the host
                // was not a MainActivityController.
                startPage(position, contents);

                Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
                params.addToStore("news_cat", getCategoryDisplayName());
                Content content = contents.get(position);
                params.addToStore("pstaid", content.getUuid());
                params.addToStore("type", content.getType());
                params.addToStore("title", content.getTitle());
                params.addToStore("layout", "tabview");
                logEvent(spaceId, "article_related_video_click", true, params);
            }
        });

        spaceId = SpaceID.getContentSpaceId();

        // Seeds the list with the videos supplied at build time or saved by the broadcast
        // receiver.
        BatchedContents relativeVideos = args.getParcelable(KEY_RELATED_VIDEOS);
        if (relativeVideos != null) {
            listAdapter.addAll(relativeVideos.getContents());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are built in code: a RecyclerView inside a scroll view.
        nestedScrollView = new AbuNestedScrollView(getContext());

        rvLists = new RecyclerView(getContext());
        rvLists.setLayoutManager(new LinearLayoutManager(getContext()));
        rvLists.setAdapter(listAdapter);
        // Turned off so the enclosing scroll view does all the scrolling.
        rvLists.setNestedScrollingEnabled(false);

        // getItemCount is at least 1, so the list is always attached. When it is empty it shows
        // the "no related video" row.
        if (listAdapter.getItemCount() > 0) {
            nestedScrollView.addView(rvLists, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return nestedScrollView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so broadcasts stop once the fragment is
        // destroyed.
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * The uuid is required by the constructor, while category and videos are optional. build()
     * hands the same bundle to the new fragment as its arguments.
     */
    public static class ArgsBuilder extends CommonFragment.ArgsBuilder<RelatedVideosFragment> {
        private Bundle args = new Bundle();

        public ArgsBuilder(String uuid) {
            args.putString(KEY_UUID, uuid);
        }

        public ArgsBuilder category(Category category) {
            args.putParcelable(KEY_CATEGORY, category);
            return this;
        }

        public ArgsBuilder relativeVideos(BatchedContents relativeVideos) {
            args.putParcelable(KEY_RELATED_VIDEOS, relativeVideos);
            return this;
        }

        @Override
        public RelatedVideosFragment build() {
            RelatedVideosFragment fragment = new RelatedVideosFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Holds a list that only grows. While the list is empty it shows a single placeholder row.
     */
    public static class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_EMPTY = 0;
        private static final int TYPE_ITEM = 1;

        private final Context context;
        private List<Content> contents;
        private OnItemClickListener onItemClickListener;
        /**
         * One listener shared by every item row. It reads the position that onBindViewHolder
         * stored in the view's tag.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int position = (int) v.getTag(R.id.position);
                    // Passes the adapter's own list, not a copy.
                    onItemClickListener.onItemClick(position, contents);
                }
            }
        };

        public ListAdapter(Context context) {
            super();
            this.context = context;
            contents = new ArrayList<>();
        }

        /**
         * notifyDataSetChanged rebinds every row. This is needed because the placeholder must
         * disappear and the first and last rows are bound differently, so adding items changes
         * which row is last.
         */
        public void addAll(Collection<Content> contents) {
            this.contents.addAll(contents);
            notifyDataSetChanged();
        }

        // An empty list still shows one row holding the "no related video" text
        @Override
        public int getItemCount() {
            int size = contents.size();
            if (size == 0) {
                size = 1;
            }
            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // The placeholder type is used only when the list is empty, where getItemCount reports
            // one row.
            if (position == 0 && contents.size() <= 0) {
                return TYPE_EMPTY;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The placeholder row has no content, so there is nothing to bind.
            if (holder.getItemViewType() == TYPE_ITEM) {
                Content content = contents.get(position);
                // The first row gets 32, the last row gets 34 and the others get 33. With 3 items
                // the rows get 32, 33, 34, and a single item gets 32 because the first check wins.
                if (position == 0) {
                    ((MediumRowView) holder.itemView).bind(content, 32);
                } else if (position == contents.size() - 1) {
                    ((MediumRowView) holder.itemView).bind(content, 34);
                } else {
                    ((MediumRowView) holder.itemView).bind(content, 33);
                }
                // Recorded here because rows are recycled, so the click listener needs the
                // position of the current binding.
                holder.itemView.setTag(R.id.position, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_EMPTY) {
                AppCompatTextView appCompatTextView = new AppCompatTextView(context);

                // The placeholder text uses the same inner padding dimension on all four sides.
                int padding = context.getResources().getDimensionPixelSize(R.dimen.medium_row_view_inner_padding);
                appCompatTextView.setText(R.string.no_related_video);
                appCompatTextView.setTextSize(18);
                appCompatTextView.setPadding(padding, padding, padding, padding);

                view = appCompatTextView;
            } else {
                MediumRowView mediumRowView = new MediumRowView(context);

                mediumRowView.setPadding(0, 0, 0, 0);
                mediumRowView.setThumbAspect(1);
                // Only item rows get the click listener, so tapping the placeholder does nothing.
                mediumRowView.setOnClickListener(onClickListener);

                view = mediumRowView;
            }

            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            onItemClickListener = listener;
        }

        /**
         * Receives the tapped position and the adapter's full list, so the receiver can open a
         * neighbor of the tapped item.
         */
        public interface OnItemClickListener {
            void onItemClick(int position, List<Content> contents);
        }
    }
}
