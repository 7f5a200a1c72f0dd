/*
 * Keeps one ChannelView per channel of a category and rebinds them whenever the category data is
 * set. bindViews rebuilds the whole view list only when the channel count differs from the view
 * count, then binds each view to the category uuid, its position and its channel. It tells the
 * observer only after a rebuild. The three click listeners are stored here so that views built by
 * a later rebuild get the same listeners that setListeners gave the existing views.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.ui.holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.ChannelView;

import java.util.List;

public class ChannelViewsHolder extends RowViewsHolder<ChannelCategory> {

    private View.OnClickListener channelFollowRequestListener;

    private View.OnClickListener startContentListener;

    private View.OnClickListener startVideoContentListener;

    public ChannelViewsHolder(Context context, ChannelCategory targetData) {
        // -1 is passed as the row width. The base constructor calls bindViews() before
        // setListeners can run, so the first views are built with null listeners.
        super(context, targetData, -1);
    }

    @Override
    public void bindViews() {
        List<Channel> channels = targetData.getChannels();

        boolean viewNumberChanged = false;

        // Views are reused when the count is unchanged. Any change in count, e.g. 3 views for 4
        // channels, discards all of them and builds 4 new ones.
        if (rowViews.size() != channels.size()) {
            viewNumberChanged = true;
            rowViews.clear();

            for (int i = 0; i < channels.size(); i++) {
                ChannelView channelView = new ChannelView(context);
                rowViews.add(channelView);
                channelView.setListeners(startContentListener, startVideoContentListener,
                        channelFollowRequestListener);

                channelView.setBackgroundColor(context.getResources()
                        .getColor(android.R.color.transparent));
            }
        }

        for (int idx = 0; idx < channels.size(); idx++) {
            ChannelView channelView = (ChannelView) rowViews.get(idx);
            channelView.bind(targetData.getUuid(), idx, channels.get(idx));
        }

        if (viewNumberChanged) {
            notifyViewsChanged();
        }
    }

    public void setListeners(final View.OnClickListener startContentListener,
                             final View.OnClickListener startVideoContentListener,
                             final View.OnClickListener channelFollowRequestListener) {

        this.startContentListener = startContentListener;
        this.startVideoContentListener = startVideoContentListener;
        this.channelFollowRequestListener = channelFollowRequestListener;

        // The views present now receive the listeners here; views created by a later rebuild get
        // them in bindViews().
        for (View view : rowViews) {
            ChannelView channelView = (ChannelView) view;
            channelView.setListeners(startContentListener, startVideoContentListener,
                    channelFollowRequestListener);
        }
    }
}
