/*
 * Builds a row of shortcut tiles from a ShortcutWidgetItem and sends tile clicks to a
 * StreamHeaderLayout listener. setData hides the view when there are fewer than three shortcuts.
 * Otherwise it clears the container and adds one tile per item, picking the tile class from the
 * item's type and id. setStyle moves the shared container between this frame and an inner
 * CardView, depending on StreamStyleManager.isOpenCardView. It saves the container's padding when
 * moving into the card and restores it when moving out. onClickInternal reads the clicked tile's
 * tag as its ShortcutDataItem; setListener installs the listener and clear drops it.
 */
package com.yahoo.mobile.client.android.newsabu.view.shortcut;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutDataItem;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutWidgetItem;
import com.yahoo.mobile.client.android.newsabu.view.streamheader.StreamHeaderLayout;
import com.yahoo.mobile.common.util.StreamStyleManager;

public class ShortcutCollectionView extends FrameLayout implements StreamHeaderLayout.HeaderAddable<ShortcutWidgetItem>,
        View.OnClickListener {

    private ShortcutWidgetItem data;
    private LinearLayout shortcutContainer;
    private StreamHeaderLayout.Listener listener;
    private Context context;
    private CardView cardView;
    /**
     * Padding the container had before it moved into the card. setStyle saves it and restores it
     * when the container moves back out. All four values are 0 until the container has entered the
     * card once.
     */
    private int rowPaddingLeft, rowPaddingTop, rowPaddingRight, rowPaddingBottom;

    /**
     * Inflates the layout into this frame, then caches the container and the card; setStyle needs
     * both references.
     */
    public ShortcutCollectionView(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.shortcut_collection, this);
        shortcutContainer = (LinearLayout) findViewById(R.id.shortcutContainer);
        cardView = findViewById(R.id.content_card_view);
    }

    /**
     * Fallback tile for every type/id pair that setData does not match. The click listener is this
     * view, so clicks reach onClickInternal like those on the special tiles.
     */
    private void addDefaultShortcutView(ShortcutDataItem item, LinearLayout.LayoutParams layoutParams) {
        DefaultShortcutView view = new DefaultShortcutView(context);
        view.bind(item);
        view.setOnClickListener(this);
        shortcutContainer.addView(view, layoutParams);
    }

    /**
     * No custom params are supplied; every call returns null.
     */
    @Override
    public LinearLayout.LayoutParams getLayoutParamsForAddingToHeader() {
        return null;
    }

    /**
     * Only the listener is dropped. Tiles stay in place, and later clicks are ignored by the null
     * check in onClickInternal.
     */
    @Override
    public void clear() {
        listener = null;
    }

    @Override
    public void setListener(StreamHeaderLayout.Listener listener) {
        this.listener = listener;
    }


    /**
     * The style argument is not read; only the global card-view switch decides the layout. Each
     * branch first checks the container's current parent, so repeating a call in the same mode
     * changes nothing.
     */
    @Override
    public void setStyle(int style) {
        if (StreamStyleManager.isOpenCardView()) {
            if (!(shortcutContainer.getParent() instanceof CardView)) {
                ((ViewGroup) shortcutContainer.getParent()).removeView(shortcutContainer);
                // The card is emptied first so the container is its only child.
                cardView.removeAllViews();
                cardView.addView(shortcutContainer, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Padding is captured before it is zeroed so the else branch can put it back.
                rowPaddingLeft = shortcutContainer.getPaddingLeft();
                rowPaddingTop = shortcutContainer.getPaddingTop();
                rowPaddingRight = shortcutContainer.getPaddingRight();
                rowPaddingBottom = shortcutContainer.getPaddingBottom();
                shortcutContainer.setPadding(0, 0, 0, 0);
                shortcutContainer.setBackgroundResource(0);
                // LayoutParams here is FrameLayout.LayoutParams, and CardView is a FrameLayout, so
                // the cast holds in both branches.
                LayoutParams lp = (LayoutParams) shortcutContainer.getLayoutParams();
                if (lp != null) {
                    lp.setMargins(0, 0, 0, 0);
                }
            }
        } else {
            if (shortcutContainer.getParent() instanceof CardView) {
                ((ViewGroup) shortcutContainer.getParent()).removeView(shortcutContainer);
                addView(shortcutContainer, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Restores the row background and the saved padding. Only the horizontal margins
                // are reset from the dimen resource; top and bottom margins are kept.
                shortcutContainer.setBackgroundResource(R.drawable.bg_medium_row_single);
                shortcutContainer.setPadding(rowPaddingLeft, rowPaddingTop, rowPaddingRight, rowPaddingBottom);
                LayoutParams lp = (LayoutParams) shortcutContainer.getLayoutParams();
                if (lp != null) {
                    lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.medium_row_view_padding_horizontal), lp.topMargin,
                            getResources().getDimensionPixelOffset(R.dimen.medium_row_view_padding_horizontal), lp.bottomMargin);
                }
            }
        }
    }

    /**
     * Always false, so no incoming item is ever treated as already shown.
     */
    @Override
    public boolean isSameData(@NonNull ShortcutWidgetItem data) {
        return false;
    }

    @Override
    public void setData(@NonNull ShortcutWidgetItem data) {
        // With two shortcuts or fewer the view goes GONE and returns before removeAllViews, so the
        // old tiles stay hidden but attached. With three, three tiles are built.
        if (data == null || data.getShortcutDatas() == null || data.getShortcutDatas().size() < 3) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        shortcutContainer.removeAllViews();
        this.data = data;
        for (ShortcutDataItem item : data.getShortcutDatas()) {
            // Each tile gets its own params with weight 1, so any extra space is shared equally
            // among the tiles.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, 1);
            // The type picks the family and the id picks the tile class; an everyday or link id
            // not listed falls through to the default tile.
            if ("everyday".equals(item.getType()) || "link".equals(item.getType())) {
                switch (item.getId()) {
                    case "stock-hk":
                    case "stock-us":
                    case "olympics_matches":
                    case "olympics_medals":
                    case "olympics_schedule":
                    case "olympics_records":
                    case "hk_air_quality":
                    case "air_quality":
                    case "oil_price":
                    case "weather": {
                        EverydayShortcutView view = new EverydayShortcutView(context);
                        view.bind(item);
                        view.setOnClickListener(this);
                        shortcutContainer.addView(view, layoutParams);
                        break;
                    }
                    case "horoscope": {
                        HoroscopeShortcutView view = new HoroscopeShortcutView(context);
                        view.bind(item);
                        view.setOnClickListener(this);
                        shortcutContainer.addView(view, layoutParams);
                        break;
                    }
                    default: {
                        addDefaultShortcutView(item, layoutParams);
                        break;
                    }
                }
            } else if ("sports".equals(item.getType())) {
                if ("sports".equals(item.getId())) {
                    EverydayShortcutView view = new EverydayShortcutView(context);
                    view.bind(item);
                    view.setOnClickListener(this);
                    shortcutContainer.addView(view, layoutParams);
                } else {
                    addDefaultShortcutView(item, layoutParams);
                }
            } else if ("tv".equals(item.getType())) {
                if ("tv".equals(item.getId())) {
                    TvShortcutView view = new TvShortcutView(context);
                    view.bind(item);
                    view.setOnClickListener(this);
                    shortcutContainer.addView(view, layoutParams);
                } else {
                    addDefaultShortcutView(item, layoutParams);
                }
            } else {
                addDefaultShortcutView(item, layoutParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        onClickInternal(v);
    }

    @Override
    public void handleI13nOnStart() {
    }

    /**
     * The item comes from the view's tag; with a null tag or no listener the click is dropped.
     */
    private void onClickInternal(View v) {
        ShortcutDataItem item = (ShortcutDataItem) v.getTag();
        if (listener != null && item != null) {
            listener.onShortcutClick(item.getType(), item.getId(), v);
        }
    }
}
