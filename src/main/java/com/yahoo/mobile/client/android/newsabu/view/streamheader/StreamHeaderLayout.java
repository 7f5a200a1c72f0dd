/*
 * Builds and refreshes the vertical header shown above a content stream, stacking one view per
 * data block in a fixed order: a live video or smart-top carousel (or a placeholder), a
 * sub-category row, then shortcut widgets and middle widgets in list order. Callers build it with
 * create() and then pass all header data at once to setData(). setData() rebuilds the child list
 * and reuses any existing child whose view class matches the incoming data type through
 * DATA_VIEW_MAP. Every child implements HeaderAddable, so style, listener and clear() calls fan
 * out from the header to each child. The nested view classes render live video, sub-categories, a
 * two-game sports scoreboard and a live-schedule card with reminders, and report taps through the
 * shared Listener.
 */
package com.yahoo.mobile.client.android.newsabu.view.streamheader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.deeplink.DeeplinkProcessor;
import com.yahoo.mobile.client.android.newsabu.fragment.deeplink.DeeplinkProcessorFactory;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.model.content.LiveScheduleWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.LiveTodayWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.SmartTop;
import com.yahoo.mobile.client.android.newsabu.model.content.SportsWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.SubCategoryList;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ReminderHelper;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ProgramVideo;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.client.android.newsabu.view.Scoreboard;
import com.yahoo.mobile.client.android.newsabu.view.shortcut.ShortcutCollectionView;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.NewsLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * This class controls UI in stream page header.
 */
@SuppressLint("ViewConstructor")
public class StreamHeaderLayout extends LinearLayout {

    private static final String TAG = "StreamHeaderLayout";

    /**
     * Maps each header data class to the view class that renders it. getHeaderAddable() looks up
     * data.getClass() exactly, so a subclass of a listed data type finds no entry and is skipped
     * with an error log. Any new pair must also be added to newInstanceOfHeaderAddable(), or
     * building the view returns null.
     */
    private static final Map<Class<?>, Class<? extends HeaderAddable>> DATA_VIEW_MAP = new HashMap<>();

    /**
     * Needed to construct new child views. clear() sets it to null, and after that
     * getHeaderAddable() returns null, so no view except the empty view can be placed again.
     */
    private FragmentActivity mActivity;
    private SmartTop smartTop;
    private SubCategoryList subCategoryList;
    /**
     * Scanned only for its first item typed "live_today"; other items in this list produce no
     * view.
     */
    private List<WidgetItem> smartTopWidgets;
    /**
     * Each item becomes one child view, in list order, below the sub-category row.
     */
    private List<WidgetItem> shortcutWidgets;
    private List<WidgetItem> middleWidgets;
    /**
     * Non-null only when create() was asked for it. It fills the smart-top slot whenever neither
     * live video nor a non-empty smart top is available, and it is kept out of the reuse map, so
     * updateLayout() never clears it.
     */
    private EmptyView emptyView;

    private String categoryId;
    /**
     * Starts at STYLE_NOT_SET, so the first setStyle() call with STYLE_CARD or STYLE_NON_CARD
     * counts as a change.
     */
    private int style = STYLE_NOT_SET;
    /**
     * One listener shared by all children: new children receive it in getHeaderAddable(), and
     * existing ones receive it in setListener().
     */
    private Listener listener;

    static {
        DATA_VIEW_MAP.put(LiveTodayWidgetItem.class, LiveTodayWidgetView.class);
        DATA_VIEW_MAP.put(SmartTop.class, SmartTopContainerView.class);
        DATA_VIEW_MAP.put(SubCategoryList.class, SubCategoryView.class);
        DATA_VIEW_MAP.put(ShortcutWidgetItem.class, ShortcutCollectionView.class);
        DATA_VIEW_MAP.put(SportsWidgetItem.class, SportsWidgetView.class);
        DATA_VIEW_MAP.put(LiveScheduleWidgetItem.class, SportsLiveScheduleWidgetView.class);
    }

    public static final int STYLE_NOT_SET = 0;
    public static final int STYLE_CARD = 1;
    public static final int STYLE_NON_CARD = 2;
    @IntDef({
            STYLE_NOT_SET, STYLE_CARD, STYLE_NON_CARD
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style { }

    /**
     * Callbacks raised by the child views when they are tapped or shown. The header holds one
     * instance and hands it to each child; clear() drops the header's own reference.
     */
    public interface Listener {
        String SMARTTOP_SWIPE = "swipe";
        String SMARTTOP_SHOWN = "shown";

        void onSmartTopContentClick(Content content);
        void onShortcutClick(String id, String title, View view);
        void onSmartTopShown(Content content, int position, String cause);
        void onLiveTodayClick(String uuid, String title, String url);
        void onSubCategoryClicked(Category category);
        void onSportsGameClicked(SportsWidgetItem.Game game);
        void onLiveScheduleClicked(String deeplink);
        void onPreviewVideoClicked(Content previewVideo);
        void onReminderChanged(boolean isSet);
    }

    /**
     * Contract every header child meets. A null result from getLayoutParamsForAddingToHeader()
     * makes the header fall back to its default params. isSameData() decides whether a reused view
     * is rebound, and clear() releases what the view holds when it drops out of the header.
     */
    public interface HeaderAddable<T> {
        LinearLayout.LayoutParams getLayoutParamsForAddingToHeader();
        void setStyle(@Style int style);
        void handleI13nOnStart();
        void setData(@NonNull T data);
        void setListener(Listener listener);
        boolean isSameData(@NonNull T data);
        void clear();
    }

    /**
     * Style, category and listener are stored before any child exists, so they reach children only
     * when getHeaderAddable() builds them. The empty view is added last and is the only child
     * until setData() runs.
     */
    public static StreamHeaderLayout create(
            FragmentActivity activity,
            @Style int style,
            String categoryId,
            boolean needAddEmptyView,
            Listener listener) {

        StreamHeaderLayout header = new StreamHeaderLayout(activity);
        header.setStyle(style);
        header.setCategory(categoryId);
        header.setListener(listener);
        header.setupEmptyView(needAddEmptyView);
        return header;
    }

    /**
     * Leaves style unset and no listener; create() is the path that configures both. Vertical
     * orientation stacks the blocks top to bottom.
     */
    public StreamHeaderLayout(FragmentActivity activity) {
        super(activity);
        mActivity = activity;
        setOrientation(LinearLayout.VERTICAL);
    }

    private void setCategory(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * A null from getHeaderAddable() (unknown data type, cleared header or failed construction) is
     * logged and skipped, so one bad item leaves a gap instead of aborting the rebuild. Children
     * that return null params get LinearLayout's vertical default: full width, with height
     * wrapping the content.
     */
    private void add(HeaderAddable v) {
        if (v == null) {
            NewsLog.e(TAG, "add() - invalid argument");
            return;
        }

        LayoutParams params = v.getLayoutParamsForAddingToHeader();
        addView((View) v, params == null ? generateDefaultLayoutParams() : params);
    }

    private void setupEmptyView(boolean needAddEmptyView) {
        if (!needAddEmptyView) {
            return;
        }

        // Built from mActivity, so this only works before clear().
        emptyView = new EmptyView(mActivity);
        add(emptyView);
    }

    /**
     * Rebuilds the child list on each setData() call. Current children other than the empty view
     * are collected by class, every child is detached, and each data block is placed in fixed
     * order, taking a matching old view out of the map when one exists. Whatever is left in the
     * map at the end had no data this time and gets clear(). The map holds one view per class, so
     * when two items map to the same view class in one pass, at most one old view is reused and
     * the other gets a new instance.
     */
    private void  updateLayout() {
        final Map<Class, HeaderAddable> viewMap = new HashMap<>();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v != emptyView) {
                // When two children share a class, the later one overwrites the earlier here, so
                // only the later one can be reused or cleared.
                viewMap.put(v.getClass(), (HeaderAddable) v);
            }
        }

        // Detaching everything first lets add() re-insert reused views; a view that still had this
        // parent could not be added again.
        removeAllViews();

        // handle smart top area
        LiveTodayWidgetItem liveTodayWidgetItem = null;
        if (smartTopWidgets != null) {
            for (WidgetItem widgetItem : smartTopWidgets) {
                // Only the first matching item is used. The cast requires items typed "live_today"
                // to be LiveTodayWidgetItem instances; any other class here throws
                // ClassCastException.
                if ("live_today".equals(widgetItem.getType())) {
                    liveTodayWidgetItem = (LiveTodayWidgetItem) widgetItem;
                    break;
                }
            }
        }

        // Priority for the top slot: live video first, then a smart top with at least one content,
        // then the placeholder. Example: a live_today item plus a smartTop with five contents
        // shows only the live video, and a SmartTopContainerView left over from an earlier pass is
        // cleared at the end.
        if (liveTodayWidgetItem != null) {
            add(getHeaderAddable(viewMap, liveTodayWidgetItem));
        } else if (smartTop != null && !smartTop.getContents().isEmpty()) {
            add(getHeaderAddable(viewMap, smartTop));
        } else if (emptyView != null) { // Placeholder to handle smart top loading/error
            add(emptyView);
        }

        // handle sub categories area
        if (subCategoryList != null && !subCategoryList.getList().isEmpty()) {
            // A null or empty list adds nothing, which leaves any earlier SubCategoryView in the
            // map to be cleared below.
            add(getHeaderAddable(viewMap, subCategoryList));
        }

        // handle shortcut/big area
        if (shortcutWidgets != null) {
            for (WidgetItem widgetItem : shortcutWidgets) {
                add(getHeaderAddable(viewMap, widgetItem));
            }
        }

        // handle widgets in the area below shortcut/big area
        if (middleWidgets != null) {
            for (WidgetItem widgetItem : middleWidgets) {
                add(getHeaderAddable(viewMap, widgetItem));
            }
        }

        // Views not reused in this pass are already detached by removeAllViews(); clear() releases
        // their data and listeners before the map is dropped.
        if (!viewMap.isEmpty()) {
            for (Class clazz : viewMap.keySet()) {
                HeaderAddable v = viewMap.get(clazz);
                if (v != null) {
                    v.clear();
                }
            }
        }
    }

    /**
     * Tears down the header: the listener is dropped, children are cleared in their current order,
     * data references are released and the activity reference is nulled. Children stay attached. A
     * later setData() can only re-add the empty view, because getHeaderAddable() bails out once
     * mActivity is null.
     */
    public void clear() {
        listener = null;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ((HeaderAddable) getChildAt(i)).clear();
        }
        smartTop = null;
        subCategoryList = null;
        smartTopWidgets = null;
        shortcutWidgets = null;
        middleWidgets = null;
        mActivity = null;
    }

    /**
     * Replaces all five data blocks at once and rebuilds the children. Any argument may be null,
     * and a null block removes its view from the header.
     */
    public void setData(SmartTop smartTop, List<WidgetItem> smartTopWidgets, List<WidgetItem> shortcutWidgets,
                        List<WidgetItem> middleWidgets, SubCategoryList subCategoryList) {
        this.smartTop = smartTop;
        this.smartTopWidgets = smartTopWidgets;
        this.shortcutWidgets = shortcutWidgets;
        this.middleWidgets = middleWidgets;
        this.subCategoryList = subCategoryList;

        updateLayout();
    }

    public void setListener(Listener listener) {
        // Identity comparison: passing the same listener again skips the loop, while a different
        // one (null included) is pushed to every current child.
        if (this.listener != listener) {
            this.listener = listener;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                ((HeaderAddable) getChildAt(i)).setListener(listener);
            }
        }
    }

    public void setStyle(@Style int style) {
        // Same pattern as setListener(): only a changed value reaches the current children, and
        // children built later receive the stored style in getHeaderAddable().
        if (this.style != style) {
            this.style = style;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                ((HeaderAddable) getChildAt(i)).setStyle(style);
            }
        }
    }

    /**
     * Builds a view for a class taken from DATA_VIEW_MAP by calling its constructor directly. It
     * returns null for any class not listed in this chain, which getHeaderAddable() logs, so this
     * chain and the map must be updated together.
     */
    private static HeaderAddable newInstanceOfHeaderAddable(Class<? extends HeaderAddable> clazz,
                                                            FragmentActivity activity) {
        if (clazz == LiveTodayWidgetView.class) {
            return new LiveTodayWidgetView(activity);
        } else if (clazz == SmartTopContainerView.class) {
            return new SmartTopContainerView(activity);
        } else if (clazz == SubCategoryView.class) {
            return new SubCategoryView(activity);
        } else if (clazz == ShortcutCollectionView.class) {
            return new ShortcutCollectionView(activity);
        } else if (clazz == SportsWidgetView.class) {
            return new SportsWidgetView(activity);
        } else if (clazz == SportsLiveScheduleWidgetView.class) {
            return new SportsLiveScheduleWidgetView(activity);
        }

        return null;
    }

    /**
     * Returns a view bound to data, preferring an old view of the right class from viewMap. A new
     * view gets its data, style, listener and start hook in that order. A reused view with
     * different data gets only setData() and the start hook, since setStyle() and setListener()
     * have already kept it in step with the header. A reused view whose isSameData() is true is
     * returned untouched. Example: calling setData() twice with an equal SportsWidgetItem returns
     * the same SportsWidgetView the second time without rebinding it.
     */
    private <T> HeaderAddable getHeaderAddable(Map<Class, HeaderAddable> viewMap, T data) {
        Class<? extends HeaderAddable> clazz = DATA_VIEW_MAP.get(data.getClass());
        if (clazz == null) {
            NewsLog.e(TAG, "incorrect implement, check DATA_VIEW_MAP");
            return null;
        }

        if (mActivity == null) {
            NewsLog.w(TAG, "already cleared");
            return null;
        }

        // remove() instead of get() claims each old view once, so the views left in viewMap are
        // exactly the ones updateLayout() must clear.
        HeaderAddable headerAddable = viewMap.remove(clazz);
        if (headerAddable == null) {
            headerAddable = newInstanceOfHeaderAddable(clazz, mActivity);
            if (headerAddable == null) {
                NewsLog.e(TAG, "incorrect implement, check newInstanceOfHeaderAddable()");
                return null;
            }

            headerAddable.setData(data);
            headerAddable.setStyle(style);
            headerAddable.setListener(listener);
            headerAddable.handleI13nOnStart();
        } else if (!headerAddable.isSameData(data)) {
            headerAddable.setData(data);
            headerAddable.handleI13nOnStart();
        }
        return headerAddable;
    }

    public void notifyReturnFromContentPage() {
        // no-op
    }

    /**
     * LiveTodayWidgetView stores its ContentVideoManager as its plain view tag in setData(). This
     * returns the first live widget's manager, or null when no live widget is attached.
     */
    public ContentVideoManager getLiveVideoManager() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof LiveTodayWidgetView) {
                return (ContentVideoManager) v.getTag();
            }
        }
        return null;
    }

    /**
     * Returns 0 both when the carousel is on its first page and when no carousel is attached.
     */
    public int getSmartTopCurrentPosition() {
        int pos = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof SmartTopContainerView) {
                pos = ((SmartTopContainerView)v).getCurrentPosition();
                break;
            }
        }
        return pos;
    }

    /**
     * Returns 0 when no SmartTopContainerView is among the children.
     */
    public int getSmartTopViewCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof SmartTopContainerView) {
                count = ((SmartTopContainerView)v).getViewCount();
                break;
            }
        }
        return count;
    }

    /**
     * Full-width, smart-top-height tile for a live video. setData() builds a fresh
     * ContentVideoManager for the item's uuid and cover, muted and without player controls, and a
     * tap anywhere on the tile reports uuid, title and url to the listener.
     */
    public static class LiveTodayWidgetView extends FrameLayout implements HeaderAddable<LiveTodayWidgetItem>, View.OnClickListener {
        @ColorRes
        public int defaultCoverRes = R.color.black;

        private String coverUrl;
        private ImageResolution image;
        private String title;
        private String uuid;
        private String url;

        private ImageView ivPlayButton;
        private ViewGroup videoRoot;
        private TextView tvBadge;
        private FrameLayout titleContainer;
        private TextView tvTitle;
        private View bottomView;

        private ContentVideoManager videoManager;
        private Listener listener;
        private LinearLayout.LayoutParams params;
        private Activity mActivity;

        public LiveTodayWidgetView(Activity activity) {
            super(activity);
            mActivity = activity;
            LayoutInflater.from(activity).inflate(R.layout.view_content_video, this, true);
            ivPlayButton = findViewById(R.id.iv_play);
            videoRoot = findViewById(R.id.fl_video_root);
            tvBadge = findViewById(R.id.tv_badge);
            titleContainer = findViewById(R.id.fl_title_container);
            tvTitle = titleContainer.findViewById(R.id.tvTitle);
            // Keeps the title on one line with a trailing ellipsis. The title container stays
            // hidden until setData() receives a non-null title.
            tvTitle.setSingleLine();
            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            titleContainer.setVisibility(View.GONE);
            bottomView = findViewById(R.id.ivBottomOverlay);
            bottomView.setVisibility(View.VISIBLE);

            // Pins the badge to the bottom-left with a 10dp left margin and a 60dp bottom margin,
            // converted to pixels. At a density of 2.0 that gives 20px and 120px, truncated to
            // int.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            lp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()),0,0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getContext().getResources().getDisplayMetrics()));
            tvBadge.setLayoutParams(lp);

            // The minimum height matches the height in getLayoutParamsForAddingToHeader(), so the
            // tile is at least that tall even under other params.
            int height = getResources().getDimensionPixelOffset(R.dimen.smart_top_height);
            setMinimumHeight(height);
            setBackgroundColor(Color.BLACK);

            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onLiveTodayClick(uuid, title, url);
            }
        }

        @Override
        public void setStyle(int style) { }

        @Override
        public LinearLayout.LayoutParams getLayoutParamsForAddingToHeader() {
            // Created once and cached, so every add() reuses the same params object. Its height
            // comes from getDimensionPixelSize(), which rounds, while the minimum height uses
            // getDimensionPixelOffset(), which truncates.
            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.smart_top_height));
            }

            return params;
        }

        public String getTitle() {
            return title;
        }

        public String getUuid() {
            return uuid;
        }

        @Override
        public void handleI13nOnStart() {
            // no-op
        }


        @Override
        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isSameData(@NonNull LiveTodayWidgetItem data) {
            // Compares only the uuid. With a null stored uuid the data is never the same, so each
            // update rebinds the video.
            return uuid != null && uuid.equals(data.getUuid());
        }

        @Override
        public void setData(@NonNull LiveTodayWidgetItem data) {
            // A new manager is created for every data set, and the previous one is unbound from
            // its container first.
            if (videoManager != null) {
                videoManager.unbindVideoContainer();
            }
            videoManager = new ContentVideoManager();
            // With a null title, the earlier title text and container visibility remain from
            // previous data.
            if (data.getTitle() != null) {
                title = data.getTitle();
                tvTitle.setText(title);
                titleContainer.setVisibility(View.VISIBLE);
            } else {
                defaultCoverRes = R.color.hint_of_grey;
            }
            uuid = data.getUuid();
            image = data.getImage();
            if (image != null) {
                coverUrl = image.getUrl();
            } else {
                coverUrl = null;
            }
            // The video area is sized to the full display width by smart_top_height.
            int width = DisplayUtils.getDisplayWidthPixels(getContext());
            int height = getResources().getDimensionPixelOffset(R.dimen.smart_top_height);

            // A one-element list with start index 0, so the manager handles only this item's
            // video.
            ArrayList<ContentVideoManager.UuidParam> uuids = new ArrayList<>();
            uuids.add(new ContentVideoManager.UuidParam(uuid, coverUrl));
            videoManager.initializeVideoElements("Stream_List", videoRoot, uuids, 0, mActivity,
                    defaultCoverRes, new int[]{width, height}, ivPlayButton, null, null, this, "feed-content");
            videoManager.setTvBadge(tvBadge);
            // The preview plays muted with controls off; setUnMuteOnClick(false) stops a tap from
            // unmuting, and the click reaches onClick() and the listener.
            videoManager.enablePlayerControls(false);
            videoManager.setMute(true);
            videoManager.setUnMuteOnClick(false);
            // The plain tag holds the manager for getLiveVideoManager(); the keyed R.id.type tag
            // stores the string "cavideo" under that key.
            setTag(videoManager);
            setTag(R.id.type, "cavideo");
            url = data.getUrl();
        }

        @Override
        public void clear() {
            // Only drops the listener; the video manager stays attached as the view tag.
            listener = null;
        }

    }

    /**
     * Placeholder with smart-top height for the top slot when no live video or smart top is
     * available. Every HeaderAddable call is a no-op, and isSameData() is always true.
     */
    public static class EmptyView extends RelativeLayout implements HeaderAddable<Void> {
        private LinearLayout.LayoutParams params;

        public EmptyView(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.view_stream_header_empty, this, true);
        }

        @Override
        public LinearLayout.LayoutParams getLayoutParamsForAddingToHeader() {
            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.smart_top_height));
            }

            return params;
        }

        @Override
        public void setStyle(int style) {
            // no-op
        }

        @Override
        public void handleI13nOnStart() {
            // no-op
        }

        @Override
        public void setData(@NonNull Void data) {
            // no-op
        }

        @Override
        public void setListener(Listener listener) {
            // no-op
        }

        @Override
        public boolean isSameData(@NonNull Void data) {
            return true;
        }

        @Override
        public void clear() {
            // no-op
        }
    }

    /**
     * Wrapping row of tappable sub-category labels, each a TextView tagged with its Category. It
     * starts GONE and becomes visible on its first setData() call.
     */
    public static class SubCategoryView extends FlowLayout implements HeaderAddable<SubCategoryList>, View.OnClickListener {
        private List<Category> categories;
        private Listener listener;

        public SubCategoryView(Context context) {
            super(context);
            int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.sub_categories_padding_horizontal);
            setPadding(horizontalPadding,
                    getResources().getDimensionPixelSize(R.dimen.sub_categories_padding_top),
                    horizontalPadding,
                    0);
            // Hidden until data arrives, so the row takes no space before it has labels.
            setVisibility(GONE);
        }

        @Override
        public void onClick(View v) {
            // The tag check ignores taps on any view not tagged with a Category.
            if (listener != null && v.getTag() instanceof Category) {
                listener.onSubCategoryClicked((Category) v.getTag());
            }
        }

        @Override
        public void setStyle(int style) {
            //no op
        }

        @Override
        public void handleI13nOnStart() {
            //no op
        }

        @Override
        public LinearLayout.LayoutParams getLayoutParamsForAddingToHeader() {
            // Null makes the header use its default params: full width, wrapping height.
            return null;
        }

        @Override
        public void setData(@NonNull SubCategoryList data) {
            categories = data.getList();
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            int childCount = getChildCount();
            // If the label count is unchanged, the existing TextViews are relabelled in place and
            // keep their click listener; otherwise every label is rebuilt. Example: 4 labels and a
            // new list of 4 are reused, while a new list of 5 removes the 4 and inflates 5. The
            // in-place path assumes every child is a TextView built here.
            if (childCount == categories.size()) { // updating contents
                for (int i = 0; i < childCount; i ++) {
                    Category category = categories.get(i);
                    TextView tv = (TextView) getChildAt(i);
                    tv.setText(category.getDisplayName());
                    tv.setTag(category);
                }
            } else {
                removeAllViews();
                for (Category category : categories) {
                    // Inflated against this parent with attachToRoot false, so the label gets
                    // FlowLayout's layout params before addView() attaches it.
                    TextView tv = (TextView) layoutInflater.inflate(R.layout.view_tv_subcategory, this, false);
                    tv.setText(category.getDisplayName());
                    tv.setTag(category);
                    tv.setOnClickListener(this);
                    addView(tv);
                }
            }
            setVisibility(VISIBLE);
        }

        @Override
        public boolean isSameData(@NonNull SubCategoryList data) {
            // List.equals() compares element by element, in order, using Category.equals().
            return categories != null && categories.equals(data.getList());
        }

        @Override
        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void clear() {
            // Removes the labels but leaves the row VISIBLE. A later setData() with a non-empty
            // list rebuilds everything, because the child count of 0 differs from the list size.
            categories = null;
            removeAllViews();
        }
    }

    /**
     * Shows two game scoreboards, with each scoreboard root clickable and mapped to game 0 or 1.
     * setStyle() moves the scoreboard container into or out of a CardView.
     */
    public static class SportsWidgetView extends FrameLayout implements HeaderAddable<SportsWidgetItem>, View.OnClickListener {
        private SportsWidgetItem data;
        private Listener listener;
        private CardView cardView;
        private LinearLayout scoreboardContainer;
        private final Scoreboard[] scoreboards;
        @ColorInt private int colorNormal;
        @ColorInt private int colorStatusPregame;
        @ColorInt private int colorInProgress;
        @ColorInt private int colorFinalWinning;

        /**
         * Try to align status wrapper view in scoreboards
         */
        private Runnable updateStatusWrapperRunnable = new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    for (final Scoreboard scoreboard : scoreboards) {
                        scoreboard.updateStatusLayout();
                    }
                }
            }
        };

        public SportsWidgetView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_sports_widget, this, true);
            cardView = findViewById(R.id.cardView);
            scoreboardContainer = findViewById(R.id.scoreboardContainer);

            colorNormal = ContextCompat.getColor(context, R.color.sports_widget_normal);
            colorStatusPregame = ContextCompat.getColor(context, R.color.sports_widget_status_pregame);
            colorInProgress = ContextCompat.getColor(context, R.color.sports_widget_in_progress);
            colorFinalWinning = ContextCompat.getColor(context, R.color.sports_widget_final_winning);

            // Hardcode number of games as 2.
            scoreboards = new Scoreboard[2];
            // The two scoreboard ids fix the count at two; setData() and onClick() index into
            // games 0 and 1 to match.
            scoreboards[0] = new Scoreboard(findViewById(R.id.scoreboard1));
            scoreboards[1] = new Scoreboard(findViewById(R.id.scoreboard2));
            for (Scoreboard scoreboard : scoreboards) {
                scoreboard.colorNormal = colorNormal;
                scoreboard.colorStatusPregame = colorStatusPregame;
                scoreboard.colorInProgress = colorInProgress;
                scoreboard.colorFinalWinning = colorFinalWinning;
                scoreboard.root.setOnClickListener(this);
            }
        }

        /**
         * Reparents scoreboardContainer between this view (flat row with background and horizontal
         * margins) and cardView (no background and zero margins). Each branch acts only when the
         * container is in the other arrangement, so repeating the same style does nothing, and
         * STYLE_NOT_SET leaves the inflated arrangement.
         */
        @Override
        public void setStyle(int style) {
            ViewGroup scoreboardContainerParent = (ViewGroup) scoreboardContainer.getParent();

            switch (style) {
                case STYLE_CARD: {
                    if (scoreboardContainerParent != cardView) {
                        // The container must leave its current parent before cardView can take it,
                        // because a view can have only one parent.
                        scoreboardContainerParent.removeView(scoreboardContainer);

                        // Resource id 0 removes the row background, so only the card's look shows.
                        scoreboardContainer.setBackgroundResource(0);
                        cardView.addView(scoreboardContainer, scoreboardContainer.getLayoutParams());

                        addView(cardView, cardView.getLayoutParams());

                        MarginLayoutParams scoreboardLp = (MarginLayoutParams) scoreboardContainer.getLayoutParams();
                        if (scoreboardLp != null) {
                            scoreboardLp.setMargins(0, 0, 0, 0);
                        }
                    }
                    break;
                }
                case STYLE_NON_CARD: {
                    if (scoreboardContainerParent == cardView) {
                        scoreboardContainerParent.removeView(scoreboardContainer);

                        // The card leaves this view, and the container is attached directly with
                        // the medium-row background.
                        removeView(cardView);

                        scoreboardContainer.setBackgroundResource(R.drawable.bg_medium_row_single);
                        addView(scoreboardContainer, scoreboardContainer.getLayoutParams());

                        MarginLayoutParams scoreboardLp = (MarginLayoutParams) scoreboardContainer.getLayoutParams();
                        if (scoreboardLp != null) {
                            // The same horizontal margin on both sides insets the flat row from
                            // the screen edges.
                            int margin = getResources().getDimensionPixelOffset(R.dimen.medium_row_view_padding_horizontal);
                            scoreboardLp.setMargins(margin, 0, margin, 0);
                        }
                    }
                    break;
                }
                default:
                    //no op
            }
        }

        @Override
        public void setData(@NonNull SportsWidgetItem data) {
            List<SportsWidgetItem.Game> games = data.getGames();
            // With fewer than two games, the previous data and scores stay as they were. The games
            // list must be non-null here.
            if (games.size() < 2) {
                return;
            }
            this.data = data;

            // Hardcode number of games as 2.
            scoreboards[0].setGame(games.get(0));
            scoreboards[1].setGame(games.get(1));
        }

        @Override
        public void handleI13nOnStart() {
            // no-op
        }

        @Override
        public LinearLayout.LayoutParams getLayoutParamsForAddingToHeader() {
            return null;
        }

        @Override
        public boolean isSameData(@NonNull SportsWidgetItem data) {
            // The equals() of SportsWidgetItem decides whether getHeaderAddable() rebinds this
            // view.
            return this.data != null && this.data.equals(data);
        }

        @Override
        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            SportsWidgetItem.Game game = null;
            // Only the two scoreboard root ids map to games; any other id leaves game null and no
            // callback fires.
            switch (v.getId()) {
                case R.id.scoreboard1:
                    game = getGame(0);
                    break;
                case R.id.scoreboard2:
                    game = getGame(1);
                    break;
            }

            if (game != null) {
                listener.onSportsGameClicked(game);
            }
        }

        /**
         * Bounds-checked lookup into the current games that returns null for missing data or an
         * out-of-range index, so a tap before valid data does nothing. Example: with 3 games,
         * index 1 returns the second game and index 3 returns null.
         */
        private SportsWidgetItem.Game getGame(int index) {
            if (data == null) {
                return null;
            }

            List<SportsWidgetItem.Game> games = data.getGames();
            if (games == null || games.isEmpty() || index < 0 || index > games.size() - 1) {
                return null;
            }

            return games.get(index);
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);

            // After each draw, if the last scoreboard has not updated its status wrapper, any
            // pending runnable is removed and a new one is posted 200ms later. At most one stays
            // queued, and retries continue on later draws until the check passes. Only the last
            // scoreboard is tested.
            if (!scoreboards[scoreboards.length - 1].isStatusWrapperLayoutUpdated()) {
                removeCallbacks(updateStatusWrapperRunnable);
                postDelayed(updateStatusWrapperRunnable, 200);
            }
        }

        @Override
        public void clear() {
            // With data null, a runnable that is still pending does nothing and clicks find no
            // game.
            data = null;
            listener = null;
        }
    }

    /**
     * Card for a live or upcoming program from a TV schedule. The program's first video is shown
     * with its thumbnail and start time. A live program opens its deeplink when tapped, while an
     * upcoming one offers a preview video and a reminder bell. ReminderHelper callbacks keep the
     * bell in step with reminders changed elsewhere.
     */
    public static class SportsLiveScheduleWidgetView extends FrameLayout
            implements HeaderAddable<LiveScheduleWidgetItem>, View.OnClickListener, ReminderHelper.IReminderChangeListener {
        private LiveScheduleWidgetItem mData;
        private Listener listener;
        private FragmentActivity activity;
        private ReminderHelper reminderHelper;

        private ImageView ivThumb;
        private TextView tvTitle;
        private TextView tvSchedule;
        private View tvShowScheduleList;
        private ImageView ivReminder;

        /**
         * An empty string means no current video; setData() compares against "" to decide whether
         * a ReminderHelper registration exists for this uuid.
         */
        private String videoUuid = "";
        private String videoTitle = "";
        private long startSystemTimeMili;
        private long startElapsedTimeMili;

        /**
         * True when the program is airing now. It switches tap behaviour between deeplink and
         * preview, and it hides the bell.
         */
        private boolean isCurrent;
        private String deeplink = "";
        private Content previewVideo;

        public SportsLiveScheduleWidgetView(@NonNull FragmentActivity activity) {
            // The view is built on the application context, while the activity is kept separately
            // for deeplink navigation and permission requests. getContext() therefore returns the
            // application context, and that is what ReminderHelper receives; inflation uses the
            // activity.
            super(activity.getApplicationContext());
            this.activity = activity;

            View view = LayoutInflater.from(activity).inflate(R.layout.view_sports_live_schedule_widget, this, true);
            ivThumb = view.findViewById(R.id.ivThumb);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSchedule = view.findViewById(R.id.tvSchedule);
            ivReminder = view.findViewById(R.id.ivReminder);
            tvShowScheduleList = view.findViewById(R.id.tvShowScheduleList);

            ivThumb.setOnClickListener(this);
            tvTitle.setOnClickListener(this);
            tvSchedule.setOnClickListener(this);
            ivReminder.setOnClickListener(this);
            tvShowScheduleList.setOnClickListener(this);

            reminderHelper = ReminderHelper.getInstance(getContext());
        }

        @Override
        public void handleI13nOnStart() {
            // no-op
        }

        @Override
        public LinearLayout.LayoutParams getLayoutParamsForAddingToHeader() {
            return null;
        }

        @Override
        public void setStyle(int style) {
            // no-op
        }

        @Override
        public boolean isSameData(@NonNull LiveScheduleWidgetItem data) {
            return mData != null && mData.equals(data);
        }

        @Override
        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void setData(@NonNull LiveScheduleWidgetItem data) {
            if (data == null) {
                return;
            }
            mData = data;
            // clear() nulls the helper, so it is fetched again here before use.
            if (reminderHelper == null) {
                reminderHelper = ReminderHelper.getInstance(getContext());
            }

            // Unregisters the old uuid before the fields reset, so this view listens only for the
            // program being bound.
            if (!"".equals(videoUuid)) {
                reminderHelper.unRegisterListener(videoUuid, this);
            }

            // Every derived field is reset first, so a program without videos keeps no uuid,
            // deeplink or preview from earlier data.
            videoUuid = "";
            videoTitle = "";
            deeplink = "";
            startSystemTimeMili = 0;
            startElapsedTimeMili = 0;
            isCurrent = false;
            previewVideo = null;

            Program program = data.getProgram();
            if (program != null) {
                isCurrent = program.isCurrent();

                List<ProgramVideo> videoList = program.getVideoList();
                if (videoList != null && !videoList.isEmpty()) {
                    // The first video is the program's current one. A second video, if present,
                    // becomes the preview opened when the program is not live.
                    ProgramVideo currentProgram = videoList.get(0);
                    Content currentVideo = currentProgram.getVideoContent();
                    videoUuid = currentVideo.getUuid();
                    videoTitle = currentVideo.getTitle();
                    startElapsedTimeMili = currentProgram.getStartElapsedTimeMili();
                    startSystemTimeMili = currentProgram.getStartSystemTimeMili();
                    deeplink = data.getDeeplink();

                    if (videoList.size() > 1) {
                        previewVideo = videoList.get(1).getVideoContent();
                    }

                    List<ImageResolution> thumbnails = currentVideo.getThumbnails();
                    if (thumbnails != null && !thumbnails.isEmpty()) {
                        // Uses the last thumbnail in the list. The title and start time are
                        // written only when at least one thumbnail exists.
                        ImageResolution image = thumbnails.get(thumbnails.size() - 1);
                        String imageUrl = image.getUrl();
                        ImageFetcher.getInstance().displayImage(imageUrl, ivThumb);
                        setTitle(currentVideo.getTitle(), isCurrent);
                        tvSchedule.setText(program.getStartTime());
                    }
                }

                // The bell appears only for upcoming programs, highlighted when a VIDEO_LIVE
                // reminder exists for this uuid.
                if (!isCurrent) {
                    if (isReminderSet()) {
                        ivReminder.setImageResource(R.drawable.icon_fuji_bell_selector_highlight);
                    } else {
                        ivReminder.setImageResource(R.drawable.icon_fuji_bell_selector);
                    }
                    ivReminder.setVisibility(View.VISIBLE);
                } else {
                    ivReminder.setVisibility(View.GONE);
                }
            }

            if (!"".equals(videoUuid)) {
                // Registration is per uuid, so onUpdate() is called for reminder changes to this
                // video.
                reminderHelper.registerListener(videoUuid, this);
            }
        }

        @Override
        public void clear() {
            // Unregisters this view from every uuid and drops its references and click listeners.
            // After this, isReminderSet() is false and switchReminder() does nothing until
            // setData() fetches the helper again; click listeners are set only in the constructor.
            mData = null;
            previewVideo = null;
            listener = null;
            activity = null;
            reminderHelper.unRegisterListener(this);
            reminderHelper = null;
            ivThumb.setOnClickListener(null);
            tvTitle.setOnClickListener(null);
            tvSchedule.setOnClickListener(null);
            ivReminder.setOnClickListener(null);
            tvShowScheduleList.setOnClickListener(null);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The thumbnail, title and schedule share one action.
                case R.id.ivThumb:
                case R.id.tvTitle:
                case R.id.tvSchedule:
                    // A live program's deeplink is parsed into an Intent for the factory.
                    // Navigation happens only if a processor is found and the activity is still
                    // held; instanceof is false for null.
                    if (isCurrent) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(deeplink));
                        DeeplinkProcessor processor = DeeplinkProcessorFactory.getProcessor(intent);
                        if (processor != null && activity instanceof FragmentActivity) {
                            processor.goToTargetPage(activity);
                        }
                    } else {
                        if (previewVideo != null && listener != null) {
                            listener.onPreviewVideoClicked(previewVideo);
                        }
                    }
                    break;
                case R.id.ivReminder:
                    switchReminder(activity, false, true);
                    break;
                case R.id.tvShowScheduleList:
                    if (listener != null) {
                        // Passes a null deeplink to ask for the schedule list in general.
                        listener.onLiveScheduleClicked(null);
                    }
                    break;
            }
        }

        /**
         * Builds "label - text" with only the label coloured, green-lit or upcoming by isLive.
         * Example: a four-character label and tvStr "Match" give a string whose span covers
         * indices 0 to 3. SPAN_EXCLUSIVE_INCLUSIVE means text inserted right after the label would
         * take its colour.
         */
        private void setTitle(String tvStr, boolean isLive) {
            Resources resources = getResources();
            String title;
            int color;
            if (isLive) {
                title = resources.getString(R.string.stream_widget_live);
                color = resources.getColor(R.color.stream_widget_live_color);
            } else {
                title = resources.getString(R.string.stream_widget_upcoming);
                color = resources.getColor(R.color.stream_widget_upcoming_color);
            }
            String str = String.format("%1$s - %2$s", title, tvStr);
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(colorSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTitle.setText(spannableString);
        }

        /**
         * @param forceRemove when true, only the reminder icon is updated and the stored reminder is left unchanged.
         * @param notifyListener when true, listener is notified.
         */
        private void switchReminder(FragmentActivity activity, boolean forceRemove, boolean notifyListener) {
            // The branch follows the stored reminder state, not the icon. Adding requires
            // checkAndRequestAlarmPermissionIfNeed() to return true; otherwise nothing changes and
            // the listener is not told.
            if (!isReminderSet()) {
                if (reminderHelper != null) {
                    if (reminderHelper.checkAndRequestAlarmPermissionIfNeed(activity,
                            R.string.live_reminder_exact_alarm_permission_notify,
                            R.string.live_reminder_exact_alarm_permission_notify_action_ok,
                            R.string.live_reminder_exact_alarm_permission_notify_action_cancel)) {
                        ivReminder.setImageResource(R.drawable.icon_fuji_bell_selector_highlight);
                        // With forceRemove true, only the icon changes and the stored reminder is
                        // left as is.
                        if (!forceRemove) {
                            reminderHelper.addReminder(ReminderHelper.Type.VIDEO_LIVE,
                                    videoUuid, videoTitle, startSystemTimeMili, startElapsedTimeMili);
                        }
                        if (notifyListener && listener != null) {
                            listener.onReminderChanged(true);
                        }
                    }
                }
            } else {
                if (reminderHelper != null) {
                    ivReminder.setImageResource(R.drawable.icon_fuji_bell_selector);
                    if (!forceRemove) {
                        reminderHelper.removeReminder(ReminderHelper.Type.VIDEO_LIVE, videoUuid);
                    }
                    if (notifyListener && listener != null) {
                        listener.onReminderChanged(false);
                    }
                }
            }
        }
        /**
         * A reminder counts as set when ReminderHelper holds info for the VIDEO_LIVE type string
         * and the current uuid. It is false when no helper is held.
         */
        private boolean isReminderSet() {
            return reminderHelper != null &&
                    reminderHelper.getInfo(ReminderHelper.Type.VIDEO_LIVE.toString(), videoUuid) != null ;
        }

        @Override
        public void onUpdate(String uuid, boolean isAdded) {
            // Called by ReminderHelper when a reminder for a uuid is added or removed elsewhere.
            // If the stored state disagrees with isAdded, the icon is refreshed through
            // switchReminder() with forceRemove true and no listener callback, so the stored
            // reminders are not touched again.
            if (videoUuid.equals(uuid)) {
                boolean isReminderSet = isReminderSet();
                if (isReminderSet != isAdded) {
                    switchReminder(activity, true, false); // update UI only
                }
            }
        }
    }
}
