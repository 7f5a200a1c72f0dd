/*
 * Builds a RecyclerView list for one ContentListGroup. View position 0 is a title showing the
 * group's display name, and each later position maps to the contents index one below it. setData
 * flattens the groups' contents in order and follows each group with an ad row whenever the
 * listener supplies one. noAdList keeps only the real contents, and categoryNameMap links each of
 * them to its group's display name. Calling setData again with equal data only requests ads for
 * groups still lacking one and inserts them in place. The listener must be set before setData,
 * otherwise no ads are requested.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListGroup;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListWidgetItem;
import com.yahoo.mobile.client.android.newsabu.view.home.DailyRecreationRowView;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.common.util.TypefaceUtils;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the daily recreation card: a title row followed by content and ad rows.
 */
public class DailyRecreationAdapter extends RecyclerView.Adapter<DailyRecreationAdapter.ViewHolder>
        implements View.OnClickListener{

    /**
     * requestDailyRecreationAd receives a group index and may return null to mean no ad for that
     * group.
     */
    public interface Listener {
        void onDailyRecreationContentClick(int position, List<Content> noAdList, String categoryName);
        Ad requestDailyRecreationAd(int pos);
        void onDailyRecreationAdClick(int position, Ad ad);

    }

    private ContentListGroup data;
    /**
     * All rows after the title, in display order, with each ad placed directly after its group's
     * contents.
     */
    private List<Content> contents = new ArrayList<>();
    /**
     * Only the real contents; content-click indices passed to the listener are positions in this
     * list.
     */
    private List<Content> noAdList = new ArrayList<>();
    /**
     * Ads currently inserted, counted against the group count to see whether any group still lacks
     * one.
     */
    private List<Content> adList = new ArrayList<>();
    /**
     * Keyed by Content, so a Content present in two groups keeps the last group's name.
     */
    private Map<Content, String> categoryNameMap = new HashMap<>();
    private Listener listener = null;

    public static final int TYPE_TITLE = 0;

    public static final int TYPE_CONTENT = 1;

    public static final int TYPE_AD = 2;

    @Override
    public int getItemCount() {
        // The title row is counted only when there are contents, so an empty group shows nothing,
        // not even the title.
        return contents.isEmpty() ? 0 : contents.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TITLE;
        }

        // Example: view position 1 reads contents[0].
        int idx = getContentIndexByViewPosition(position);

        String type = contents.get(idx).getType();
        if ("ad".equals(type)) {
            return TYPE_AD;
        }

        return TYPE_CONTENT;
    }

    public void setData(ContentListGroup data) {
        // Equal, non-empty data skips the full rebuild and only fills in missing ads.
        if (this.data != null &&
            this.data.getGroupSize() > 0 &&
            this.data.equals(data)) {
            // same data: only request ads for groups that have none yet

            if (listener == null) {
                return;
            }

            int adCount = adList.size();
            int newSize = data.getGroupSize();
            // A group has its ad when the row right after its contents is an ad. Each group
            // without one gets a new request.
            if (newSize - adCount > 0) {
                // Example: groups of 2 and 3 with an ad only after the first give c0 c1 ad c2 c3
                // c4. For group 0, pos is 2, which is an ad, so pos becomes 3. For group 1, pos is
                // 6, which is not below 6, so an ad is requested and inserted at index 6, shown at
                // view position 7.
                int pos = 0;
                for (int i = 0; i < newSize; i++) {
                    pos += data.getContentListSizeByGroupIndex(i);
                    if (pos < contents.size() && "ad".equals(contents.get(pos).getType())) {
                        pos += 1;
                    } else {
                        // request Ad
                        Ad ad = listener.requestDailyRecreationAd(i);
                        // A null ad stops the pass, so later groups are not tried until the next
                        // call.
                        if (ad == null) {
                            return;
                        }
                        Content adContent = new Content(ad);
                        adList.add(adContent);
                        contents.add(pos, adContent);
                        adCount++;

                        // The title row shifts the notified position to one past the contents
                        // index.
                        notifyItemInserted(getViewPositionByContentIndex(pos));
                        pos += 1;
                    }
                }
            }
            // Only the item insertions above are notified; no full refresh happens in this branch.
            return;
        }

        // Different or first data: the lists and map are rebuilt from scratch and a full refresh
        // follows.
        this.data = data;
        if (!contents.isEmpty()) {
            contents.clear();
        }
        if (!noAdList.isEmpty()) {
            noAdList.clear();
        }
        if (!adList.isEmpty()) {
            adList.clear();
        }
        if (!categoryNameMap.isEmpty()) {
            categoryNameMap.clear();
        }

        int groupIndex = 0;
        for (ContentListWidgetItem item : data.getGroup()) {
            // parse contents
            List<Content> list = item.getContents();
            // Group contents go into both lists, but ads go only into contents and adList.
            contents.addAll(list);
            noAdList.addAll(list);

            int size = list.size();
            // Every content in the group is mapped to this group's display name.
            for (int k = 0; k < size; k++) {
                // associate category name for each content
                categoryNameMap.put(item.get(k), item.getDisplayName());
            }

            // parse ads
            if (listener != null) {
                // Appending the ad right after this group's contents produces the layout that the
                // equal-data branch checks for.
                Ad ad = listener.requestDailyRecreationAd(groupIndex);
                if (ad != null) {
                    Content adContent = new Content(ad);
                    contents.add(adContent);
                    adList.add(adContent);
                }
            }
            // The index advances for every group, including those that got no ad, so ad requests
            // always use the group's own index.
            groupIndex ++;
        }

        notifyDataSetChanged();
    }

    public void setListener(Listener l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_AD: {
                int index = getContentIndexByViewPosition(position);
                Content content = contents.get(index);
                // Only the first row under the title, view position 1, is drawn without a divider.
                boolean hasDivider = (position != 1);
                DailyRecreationRowView rv = (DailyRecreationRowView)holder.itemView;
                rv.bindAd(content, hasDivider);

                // The tag holds the contents index, not the view position, and handleClick
                // converts it back.
                holder.itemView.setTag(R.id.position, index);
                break;
            }
            case TYPE_CONTENT: {
                int index = getContentIndexByViewPosition(position);
                Content content = contents.get(index);
                // Ads are not in this map, and content missing from it yields a null name.
                String categoryName = categoryNameMap.get(content);
                boolean hasDivider = (position != 1);
                Context context = holder.itemView.getContext();
                // Every content row gets the same category color, whatever group it belongs to.
                int categoryColor = ContextCompat.getColor(context, R.color.yahoo_color_life);
                DailyRecreationRowView rv = (DailyRecreationRowView)holder.itemView;
                rv.bind(content, hasDivider, categoryName, categoryColor);

                holder.itemView.setTag(R.id.position, index);
                break;
            }
            case TYPE_TITLE: {
                ((AppCompatTextView) holder.itemView).setText(data.getDisplayName());
                break;
            }
            default:
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view;
        if (viewType == TYPE_TITLE) {
            AppCompatTextView titleView = new AppCompatTextView(context);
            Typeface robotoMed = Typeface.create(TypefaceUtils.getRobotoMediumTypeface(context), Typeface.BOLD);
            titleView.setTypeface(robotoMed);
            titleView.setText(data.getDisplayName());
            titleView.setTextColor(ContextCompat.getColor(context, R.color.yahoo_color_moduel));
            // The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
            // second time.
            float titleSize = context.getResources().getDimensionPixelSize(R.dimen.yahoo_font_medium);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.daily_recreation_view_inner_padding);
            titleView.setPadding(padding, padding, padding, padding);

            view = titleView;
        } else {
            view = DailyRecreationRowView.create(context);
            // All non-title rows share this adapter as click listener, and clicks end in
            // handleClick.
            view.setOnClickListener(this);
        }
        return new ViewHolder(view);
    }

    private void handleClick(View view) {
        if (listener == null) {
            return;
        }

        // DailyRecreationRowView click listener
        if (view instanceof DailyRecreationRowView) {
            int index = (int) view.getTag(R.id.position);
            // The tagged contents index is turned back into a view position so that
            // getItemViewType can classify the row.
            int readerPageIndex = getViewPositionByContentIndex(index);
            int type = getItemViewType(readerPageIndex);
            DailyRecreationRowView rv = (DailyRecreationRowView)view;
            Content content = rv.getContent();
            if (content == null) {
                return;
            }
            switch (type) {
                case TYPE_CONTENT: {
                    // index among the contents without ads
                    int noAdIndex = noAdList.indexOf(content);
                    if (noAdIndex >= 0) {
                        listener.onDailyRecreationContentClick(noAdIndex, noAdList, data.getDisplayName());
                    }
                    break;
                }
                case TYPE_AD: {
                    if (content.getAd() != null) {
                        // Unlike content clicks, ad clicks report the index within contents, where
                        // ads are counted.
                        listener.onDailyRecreationAdClick(index, content.getAd());
                    }
                    break;
                }

                default:
            }
        }
    }

    /*
     * View position 0 is the title row, so content indices are one less than view positions.
     */
    private int getContentIndexByViewPosition(int pos) {
        return pos - 1;
    }

    /*
     * View position 0 is the title row, so view positions are one more than content indices.
     */
    private int getViewPositionByContentIndex(int pos) {
        return pos + 1;
    }

    /**
     * Plain holder with no cached child views; binding casts itemView directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    public long $_getClassId() {
        return $_classId;
    }
    public static long $_classId = 2355405627L;
    @Override
    public void onClick(View view) {
        // The click hook runs only when the class id matches this class.
        if ($_getClassId() != $_classId)
            handleClick(view);
        else {
            // handleClick runs once on both branches; only this ViewSwazzledHooks pre-click call
            // depends on the id check.
            ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
            handleClick(view);
        }
    }

}
