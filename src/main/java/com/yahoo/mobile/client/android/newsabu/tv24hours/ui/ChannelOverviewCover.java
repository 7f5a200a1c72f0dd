/*
 * Shows a titled section: a header row with a title and a second label, followed by a vertical
 * container of channel rows, with a divider between the header and the rows. The rows come from a
 * RowViewsHolder. setViewHolder registers this view as the holder's observer, and each
 * onViewNumberChanged replaces the container's rows with the holder's current list. rowViews
 * records which views this class added, so clearing removes only those.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.holders.RowViewsHolder;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelOverviewCover extends LinearLayout implements RowViewsHolder.Observer {

    /**
     * Kept separately so getTitle returns the last value passed to setTitle.
     */
    private String title;
    private TextView tvTitle;
    private LinearLayout channelsContainer;
    /**
     * Views this class added to channelsContainer; created in inflate and emptied by
     * clearChannelViews.
     */
    private List<View> rowViews;
    private View titleWrapper;
    private RowViewsHolder rowViewsHolder;
    private int paddingHorizontal;
    private int paddingVertical;

    /**
     * init must run first because inflate uses the paddings it computes, and inflate creates
     * rowViews before anything clears it.
     */
    public ChannelOverviewCover(Context context) {
        super(context);
        init();
        inflate();
    }

    /**
     * Removes only the tracked rows, then empties the list so a later clear does not remove them
     * again.
     */
    private void clearChannelViews() {
        for (View view : rowViews) {
            channelsContainer.removeView(view);
        }
        rowViews.clear();
    }

    private void inflate() {
        View titleContainer = inflate(getContext(), R.layout.view_channel_title, null);
        titleWrapper = titleContainer.findViewById(R.id.title_wrapper);
        tvTitle = titleContainer.findViewById(R.id.tvTitle);
        tvTitle.setTextColor(getResources().getColor(R.color.cool_grey));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        TextView tvGoNext = titleContainer.findViewById(R.id.tvGoNext);
        tvGoNext.setTextColor(getResources().getColor(R.color.cool_grey));
        tvGoNext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvGoNext.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        tvGoNext.setVisibility(View.VISIBLE);
        addView(titleContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        channelsContainer = new LinearLayout(getContext());
        channelsContainer.setOrientation(VERTICAL);
        channelsContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        addView(channelsContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowViews = new ArrayList<>();
    }

    /**
     * Replaces the rows with channelCount new ChannelView instances; zero leaves the container
     * empty.
     */
    private void inflateChannelViews(int channelCount) {
        clearChannelViews();
        for (int i = 0; i < channelCount; i++) {
            LinearLayout rowView = new ChannelView(getContext());
            channelsContainer.addView(rowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rowViews.add(rowView);
            rowView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    private void init() {
        setOrientation(VERTICAL);
        // The divider drawable from resources is recoloured and shown only between children of
        // this outer layout.
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.divider);
        gradientDrawable.setColor(getResources().getColor(R.color.channel_divider));
        setDividerDrawable(gradientDrawable);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setBackgroundColor(getContext().getResources().getColor(R.color.char_coal_gray));

        // 6 dp horizontal and 8 dp vertical, applied to both header labels in inflate.
        paddingHorizontal = DisplayUtils.toPixels(getContext(), 6);
        paddingVertical = DisplayUtils.toPixels(getContext(), 8);
    }

    public RowViewsHolder getRowViewsHolder() {
        return rowViewsHolder;
    }

    public String getTitle() {
        return title;
    }

    public View getTitleWrapper() {
        return titleWrapper;
    }

    /**
     * Requires setViewHolder to have been called, since the holder is dereferenced. The holder's
     * rows are added in order and tracked, so the next change removes them again.
     */
    @Override
    public void onViewNumberChanged() {
        clearChannelViews();
        for (View view : (List<View>) rowViewsHolder.getRows()) {
            channelsContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rowViews.add(view);
        }
    }

    /**
     * Works only after construction, because inflate creates tvTitle.
     */
    public void setTitle(String title) {
        this.title = title;
        tvTitle.setText(title);
    }

    /**
     * The holder must be non-null; registering makes it call onViewNumberChanged when its row
     * count changes.
     */
    public void setViewHolder(RowViewsHolder viewHolder) {
        rowViewsHolder = viewHolder;
        rowViewsHolder.setObserver(this);
    }
}
