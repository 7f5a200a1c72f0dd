/*
 * Feeds a RecyclerView home screen where adapter position 0 is always the today carousel base
 * layer and each later position p shows verticalWidgets[p - 1]. The server widget list arrives
 * through setVerticalWidgets, and a slot widget with id "myfollow" is expanded in place. Directly
 * after the slot, the adapter inserts a header, an optional intro card, article and ad cards, and
 * recommended tags and providers modules. inflateMyFollowStream appends more articles, and
 * clearMyFollowStream removes the inserted range again. ViewHolder maps each item to a view and
 * forwards clicks, digest and weather events to Callback, while the adapter handles the intro card
 * buttons itself.
 */
package com.yahoo.mobile.client.android.newsabu.home;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.adapter.DailyRecreationAdapter;
import com.yahoo.mobile.client.android.newsabu.model.WidgetGroup;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListGroup;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.GameModuleContent;
import com.yahoo.mobile.client.android.newsabu.model.content.GameModuleGroup;
import com.yahoo.mobile.client.android.newsabu.model.content.MyFollowFeed;
import com.yahoo.mobile.client.android.newsabu.model.content.ProviderInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.ResultWrapper;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutDataItem;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Slot;
import com.yahoo.mobile.client.android.newsabu.model.content.WeatherComposite;
import com.yahoo.mobile.client.android.newsabu.view.CardRowView;
import com.yahoo.mobile.client.android.newsabu.view.home.DailyRecreationView;
import com.yahoo.mobile.client.android.newsabu.view.home.DigestView;
import com.yahoo.mobile.client.android.newsabu.view.home.GameModuleView;
import com.yahoo.mobile.client.android.newsabu.view.home.GroupCardView;
import com.yahoo.mobile.client.android.newsabu.view.home.IntroCardView;
import com.yahoo.mobile.client.android.newsabu.view.home.RecommendedProvidersView;
import com.yahoo.mobile.client.android.newsabu.view.home.RecommendedTagsView;
import com.yahoo.mobile.client.android.newsabu.view.home.SearchNearByViewGroup;
import com.yahoo.mobile.client.android.newsabu.view.home.TodayCarouselBaseLayerView;
import com.yahoo.mobile.client.android.newsabu.view.home.TodayCarouselView;
import com.yahoo.mobile.client.android.newsabu.view.home.WeatherPager;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.views.TagsFlowLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements DailyRecreationAdapter.Listener to relay recreation clicks and ad requests to the
 * callback. Implements IntroCardView.Listener so the intro card's buttons are handled here, where
 * the card can be removed from the list.
 */
public class HomeWidgetAdapter extends RecyclerView.Adapter<HomeWidgetAdapter.ViewHolder> implements DailyRecreationAdapter.Listener, IntroCardView.Listener {
    private static final String TAG = "HomeWidgetAdapter";

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder, the
     * ViewHolder constructor and bindVerticalData; the My Follow ones (6, 7, 8, 9, 10) are carried
     * by WrapperWidgetItem instances.
     */
    public static final int TODAY_CAROUSEL_BASE_LAYER = 0;
    public static final int WEATHER_COMPOSITE = 1;
    public static final int DAILY_RECREATION = 2;
    public static final int SEARCH_NEAR_BY = 3;
    public static final int GAME = 4;
    public static final int SLOT = 5;
    public static final int MY_FOLLOW_ARTICLE_CARD = 6;
    public static final int RECOMMENDED_TAGS = 7;
    public static final int RECOMMENDED_PROVIDERS = 8;
    public static final int MY_FOLLOW_HEADER = 9;
    public static final int MY_FOLLOW_INTRO = 10;
    public static final int DIGEST = 11;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {}

    /**
     * Returned by the index lookups when nothing is found, and by getItemViewType for unmapped
     * items, which then get the placeholder view in onCreateViewHolder.
     */
    private static final int INVALID = -1;

    /**
     * Offsets are counted in list entries from the myfollow slot (or from the header when the
     * intro card is shown). Tags go 4 entries in and providers 10 entries in, which is after two
     * stream entries and after seven stream entries respectively, since ads count as entries.
     */
    private static final int STREAM_AD_INTERVAL = 4;
    private static final int RECOMMENDED_TAGS_MODULE_SLOT_INDEX = STREAM_AD_INTERVAL;
    private static final int RECOMMENDED_PROVIDERS_MODULE_SLOT_INDEX = STREAM_AD_INTERVAL * 2 + 2;

    private Callback callback;
    @Nullable private TodayCarouselView todayCarouselView;

    /**
     * Data index i is shown at adapter position i + 1 because position 0 is the carousel; every
     * notify call below adds that 1.
     */
    private List<WidgetItem> verticalWidgets = new ArrayList<>();
    @Nullable private MyFollowFeed myFollowFeed;

    // NOTE: its index is NOT as-is of verticalWidgets
    private List<WrapperWidgetItem<Content>> myFollowStream = new ArrayList<>();
    /**
     * Created on first use and reused afterwards, so indexOf and contains can find the same
     * instances in verticalWidgets.
     */
    private WrapperWidgetItem<ProviderInfo> providersWidgetItem;
    private WrapperWidgetItem<CapTerms> tagsWidgetItem;
    @Nullable private WrapperWidgetItem<?> myFollowHeaderWidgetItem;
    @Nullable private WrapperWidgetItem<?> myFollowIntroWidgetItem;

    public HomeWidgetAdapter(Callback callback) {
        this.callback = callback;
    }

    /**
     * Dropping the callback turns every forwarding method into a no-op through their null checks.
     */
    public void clear() {
        callback= null;
        todayCarouselView = null;
    }

    public void setTodayCarouselView(TodayCarouselView todayCarouselView) {
        this.todayCarouselView = todayCarouselView;
    }

    /**
     * Replaces the widget list and calls notifyDataSetChanged. Once a feed is stored, the block
     * from the My Follow header to the last stream entry is carried over to the new list's
     * myfollow slot, so a refresh does not lose loaded articles.
     */
    public void setVerticalWidgets(List<WidgetItem> widgets) {
        // NOTE: two cases: 1. when slot is empty, 2. slot has feed
        if(myFollowFeed == null) {
            // 1. reset verticalWidget list
            if(!verticalWidgets.isEmpty()) {
                verticalWidgets.clear();
            }
            this.verticalWidgets.addAll(widgets);
        } else {
            // 2. keep the already filled MyFollow data
            if(!verticalWidgets.isEmpty()) {
                if(myFollowStream.isEmpty()) {
                    // slot feed has not been parsed into verticalWidget list, clear can be fine here
                    verticalWidgets.clear();
                    this.verticalWidgets.addAll(widgets);
                } else {
                    // The preserved range runs from the header to the last stream entry,
                    // inclusive. It therefore also carries the intro card and any tags or
                    // providers module that sits inside it.
                    int myFutureStreamStart = getFirstMyFollowStreamDataIndex();
                    int myFutureStreamEnd = getLastMyFollowStreamDataIndex();

                    List<WidgetItem> myFollowDataList = null;
                    if(myFutureStreamStart != -1 && myFutureStreamEnd != -1 && myFutureStreamEnd > myFutureStreamStart) {
                        // Copied before the clear below, because a subList view of verticalWidgets
                        // would not survive that clear.
                        myFollowDataList = new ArrayList<>(verticalWidgets.subList(myFutureStreamStart, myFutureStreamEnd + 1));
                    }

                    verticalWidgets.clear();
                    verticalWidgets.addAll(widgets);

                    // Looked up only after the new widgets are in, since the slot can sit at a
                    // different index than in the old list.
                    int slotIndex = findWidgetSlotDataIndex("myfollow"); // since vertical widget re-created, the index before parsing shouldn't be applied also!

                    if(slotIndex != -1 && myFollowDataList != null) {
                        // The range goes in directly after the slot, where fillMyFollowSlot puts
                        // the header.
                        verticalWidgets.addAll(slotIndex + 1, myFollowDataList);
                    } else {
                        NewsLog.i(TAG, "setVerticalWidgets - no preserved MyFollowData || no MyFollow slot");
                    }
                }
            } else {
                // The list was empty, so the stored feed has never been laid out; it is laid out
                // now against the new slot.
                this.verticalWidgets.addAll(widgets);
                fillMyFollowSlot("server", myFollowFeed, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true only for the "myfollow" slot with a MyFollowFeed. Any earlier stream is removed
     * first (which also clears myFollowFeed), then the new feed is stored and laid out with ad
     * requests on.
     */
    public boolean fillWidgetSlot(@NonNull WidgetGroup.Slot slot, @NonNull Parcelable feed) {
        if (slot.id.equals("myfollow") && feed instanceof MyFollowFeed) {
            if(!myFollowStream.isEmpty()) {
                clearMyFollowStream();
            }
            myFollowFeed = (MyFollowFeed) feed;
            fillMyFollowSlot("server", myFollowFeed, true);
            return true;
        }
        return false;
    }

    /**
     * Does nothing for a null or empty feed or when no myfollow slot exists. Example: with the
     * slot at 3 and no intro, the header goes to 4, the stream starts at 5, tags go to 3 + 4 = 7
     * and providers to 3 + 10 = 13. With the intro card, the intro sits at 5, the stream starts at
     * 6 and the base moves to 4, so tags land at 8, still after two stream entries.
     */
    private void fillMyFollowSlot(String source, @Nullable MyFollowFeed feed, boolean needUpdateLocalDB) {
        if(feed == null || feed.isEmpty()) return;
        int myFollowSlotStart = findWidgetSlotDataIndex("myfollow");
        if(myFollowSlotStart == INVALID) return;
        NewsLog.i(TAG, "fillMyFollowSlot by " + source);
        List<Content> contents = feed.getContents();
        ResultWrapper providerInfo = feed.getRecommendedProviders();
        ResultWrapper capTerm = feed.getRecommendedTags();

        int header = myFollowSlotStart + 1;
        // With the header at data index slot + 1, this value is also the header's adapter
        // position, which the final notifyItemRangeInserted uses as the range start.
        int intro = header + 1; // also the view position of the header
        // The list size before any insert, so the notified count below is exactly the number of
        // rows this call added.
        int shouldAlterStreamEnd = verticalWidgets.size();
        int dataInsertPosition;
        if(myFollowHeaderWidgetItem == null) {
            myFollowHeaderWidgetItem = new WrapperWidgetItem<>(MY_FOLLOW_HEADER, null);
        }
        verticalWidgets.add(header, myFollowHeaderWidgetItem);

        if(shouldShowMyFollowIntroCard()) {
            if(myFollowIntroWidgetItem == null) {
                myFollowIntroWidgetItem = new WrapperWidgetItem<>(MY_FOLLOW_INTRO, null);
            }
            verticalWidgets.add(intro, myFollowIntroWidgetItem);
            dataInsertPosition = intro + 1;
            // modules below are shifted by the intro card
            myFollowSlotStart = header;
        } else {
            dataInsertPosition = intro;
        }

        // Reached with an already cleared stream from both public callers; clearing again keeps
        // myFollowStream matching only the entries inserted now.
        if(!myFollowStream.isEmpty()) {
            myFollowStream.clear();
        }

        // Numbering starts at 0 for a fresh stream. The needUpdateLocalDB flag decides whether ads
        // are requested between articles.
        List<WrapperWidgetItem<Content>> streams = createContentListWithAds(contents, 0, 0, needUpdateLocalDB);
        myFollowStream.addAll(streams);
        if(dataInsertPosition >= verticalWidgets.size()) {
            verticalWidgets.addAll(streams);
        } else {
            verticalWidgets.addAll(dataInsertPosition, streams);
        }

        int tagsSlotPosition = myFollowSlotStart + RECOMMENDED_TAGS_MODULE_SLOT_INDEX;
        // A position equal to the list size is still allowed and appends the module at the end;
        // only a position beyond the end is skipped.
        if(tagsSlotPosition > verticalWidgets.size()) {
            NewsLog.w(TAG, "cannot insert RecommendedTags module, MyFollowStream is too short");
        } else if (capTerm != null && !capTerm.isEmpty()) {
            if(tagsWidgetItem == null) {
                // The wrapper is built once with the first capTerm it sees, and later fills reuse
                // that same instance.
                tagsWidgetItem = new WrapperWidgetItem(RECOMMENDED_TAGS, capTerm);
            }
            verticalWidgets.add(tagsSlotPosition, tagsWidgetItem);
        }

        int providerSlotPosition = myFollowSlotStart + RECOMMENDED_PROVIDERS_MODULE_SLOT_INDEX;
        if(providerSlotPosition > verticalWidgets.size()) {
            NewsLog.w(TAG, "cannot insert RecommendedProviders module, MyFollowStream is too short");
        } else if (providerInfo != null && !providerInfo.isEmpty()) {
            if(providersWidgetItem == null) {
                providersWidgetItem = new WrapperWidgetItem(RECOMMENDED_PROVIDERS, providerInfo);
            }
            verticalWidgets.add(providerSlotPosition, providersWidgetItem);
        }

        // Covers header, intro, stream and both modules in one contiguous notification starting at
        // the header's adapter position.
        notifyItemRangeInserted(intro, verticalWidgets.size() - shouldAlterStreamEnd);
    }

    /**
     * fill whole data list from the local cache, skipped once a server feed has been set
     */
    public void fillMyFollowWithCache(MyFollowFeed myFollowFeed) {
        if(this.myFollowFeed != null) {
            return;
        }
        if(!myFollowStream.isEmpty()) {
            clearMyFollowStream();
        }
        fillMyFollowSlot("db",  myFollowFeed, false);
    }

    /**
     * Returns the data index of the first slot-type widget whose id matches, or -1 if there is
     * none.
     */
    private int findWidgetSlotDataIndex(String id) {
        int index = -1;
        for(int tmp = 0; tmp < verticalWidgets.size(); tmp++) {
            WidgetItem item = verticalWidgets.get(tmp);
            if(item.getWidgetType() == WidgetItem.WIDGETS_TYPE_SLOT && item.getId().equals(id)) { // slot widget
                index = tmp;
                break;
            }
        }
        return index;
    }

    /**
     * Maps an adapter position to verticalWidgets; position 0 (the carousel) and out-of-range
     * positions give null.
     */
    private WidgetItem getVerticalWidgetItemByPosition(int position) {
        int verticalIndex = position -1;
        if(verticalIndex >= 0 && verticalIndex < verticalWidgets.size()) {
            return verticalWidgets.get(verticalIndex);
        } else return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The carousel row binds from todayCarouselView rather than from list data; every other
        // row binds its WidgetItem, which may be null.
        if(holder.getItemViewType() == TODAY_CAROUSEL_BASE_LAYER) {
            holder.bindCarousel(todayCarouselView);
        } else {
            WidgetItem item = getVerticalWidgetItemByPosition(position);
            holder.bindVerticalData(item);
        }
    }

    @Override public int getItemCount() {
        // Even with an empty widget list there is one row, the carousel base layer.
        int itemSize = 1 + verticalWidgets.size(); // + TodayCarouselBaseLayerView
        return itemSize;
    }

    @Override public int getItemViewType(int position) {
        if(position == 0) return TODAY_CAROUSEL_BASE_LAYER;

        int itemType = INVALID;
        WidgetItem item = getVerticalWidgetItemByPosition(position);
        if(item != null) {
            // Server widget types map directly. A shortcut maps only when its id is
            // "search_nearby", and any other shortcut stays INVALID. Items matching no case take
            // the view type stored in their WrapperWidgetItem, if they are one.
            switch (item.getWidgetType()) {
                case WidgetItem.WIDGETS_TYPE_WEATHER_COMPOSITE: // weather
                    itemType = WEATHER_COMPOSITE;
                    break;
                case WidgetItem.WIDGETS_TYPE_CONTENT_LIST_GROUP: // daily recreation
                    itemType = DAILY_RECREATION;
                    break;
                case WidgetItem.WIDGETS_TYPE_SLOT: // slot
                    itemType = SLOT;
                    break;
                case WidgetItem.WIDGETS_TYPE_SHORTCUT: // shortcut
                    if("search_nearby".equals(item.getId())) {
                        itemType = SEARCH_NEAR_BY;
                    }
                    break;
                case WidgetItem.WIDGETS_TYPE_GAME_GROUP: // game
                    itemType = GAME;
                    break;
                case WidgetItem.WIDGETS_TYPE_DIGEST: // digest
                    itemType = DIGEST;
                    break;
                default:
                    if(item instanceof WrapperWidgetItem) {
                        itemType = ((WrapperWidgetItem) item).getViewType();
                    }
                    break;
            }
        }

        return itemType;
    }

    public void notifyCarouselDataChanged() {
        notifyItemChanged(0);
    }

    /**
     * Configures its view once per view type in the constructor, rebinds data per position in
     * bindVerticalData, and turns view events into Callback calls, each guarded against a null
     * callback.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GroupCardView.Listener {
        public Callback callback;
        public WidgetItem widgetItem;

        public ViewHolder(ViewGroup itemView, int viewType, HomeWidgetAdapter.Callback callback) {
            super(itemView);
            this.callback = callback;
            switch (viewType) {
                case TODAY_CAROUSEL_BASE_LAYER:
                case MY_FOLLOW_ARTICLE_CARD:
                    itemView.setOnClickListener(this);
                    break;
                case WEATHER_COMPOSITE:
                    GroupCardView groupCardView = (GroupCardView) itemView;
                    groupCardView.setListener(this);
                    break;
                case RECOMMENDED_TAGS:
                case RECOMMENDED_PROVIDERS:
                    // Tags and providers views are kept out of the recycled pool, so their holders
                    // are never reused for another row.
                    setIsRecyclable(false);
                    break;
                case DIGEST:
                    ((DigestView) itemView).setListener(this);
                    break;
                case DAILY_RECREATION:
                    DailyRecreationView dailyRecreationView = (DailyRecreationView) itemView;
                    // The recreation view reports straight to the host callback, not to this
                    // holder.
                    dailyRecreationView.setListener(callback);
                    break;
                default:
                    break;
            }
        }

        /**
         * Casts item to the model type that getItemViewType paired with the holder's view type;
         * header and intro rows have no data to bind.
         */
        public void bindVerticalData(WidgetItem item) {
            this.widgetItem = item;
            switch (getItemViewType()) {
                case WEATHER_COMPOSITE:
                    GroupCardView groupCardView = (GroupCardView) itemView;
                    groupCardView.setData((WeatherComposite) item);
                    break;
                case SEARCH_NEAR_BY:
                    SearchNearByViewGroup searchNearByViewGroup = (SearchNearByViewGroup) itemView;
                    searchNearByViewGroup.bind((ShortcutWidgetItem) this.widgetItem);
                    break;
                case SLOT:
                    Slot slot = (Slot) item;
                    itemView.setTag(slot);
                    break;
                case DAILY_RECREATION:
                    ContentListGroup contentListGroup = (ContentListGroup) item;
                    DailyRecreationView dailyRecreationView = (DailyRecreationView) itemView;
                    dailyRecreationView.setData(contentListGroup);
                    break;
                case DIGEST:
                    ContentListWidgetItem digestData = (ContentListWidgetItem) widgetItem;
                    DigestView digestView = (DigestView) itemView;
                    digestView.setData(digestData);
                    break;
                case MY_FOLLOW_ARTICLE_CARD: {
                    WrapperWidgetItem<Content> articleItem = (WrapperWidgetItem<Content>) widgetItem;
                    CardRowView cardRow = (CardRowView) itemView;
                    // The wrapper's index is its position in myFollowStream, counting ads too, and
                    // is passed through to the card.
                    cardRow.bind(articleItem.getData(), articleItem.getIndex(), null);
                    cardRow.hideSaveButton();
                    break;
                }
                case RECOMMENDED_TAGS: {
                    WrapperWidgetItem<CapTerms> tagItem = (WrapperWidgetItem<CapTerms>) widgetItem;
                    RecommendedTagsView tagsView = (RecommendedTagsView) itemView;
                    tagsView.bind(tagItem.getData());
                    break;
                }
                case MY_FOLLOW_INTRO:
                    break;
                case RECOMMENDED_PROVIDERS: {
                    WrapperWidgetItem<ProviderInfo> providerItem = (WrapperWidgetItem<ProviderInfo>) widgetItem;
                    RecommendedProvidersView providerView = (RecommendedProvidersView) itemView;
                    providerView.bind(providerItem.getData());
                    break;
                }
                case MY_FOLLOW_HEADER:
                    break;
                case GAME:
                    ((GameModuleView) itemView).bind((GameModuleGroup) item);
                    break;
                default:
                    break;
            }
        }

        /**
         * Lets the carousel view drive its own base layer, which was created hidden in
         * onCreateViewHolder.
         */
        public void bindCarousel(TodayCarouselView todayCarouselView) {
            TodayCarouselBaseLayerView baseLayerView = (TodayCarouselBaseLayerView) itemView;
            todayCarouselView.bindBaseLayer(baseLayerView);
        }

        @Override
        public void onClick(View v) {
            // Only the carousel and article card views get this listener in the constructor, so
            // these are the only types handled. The carousel reports position 0.
            switch (getItemViewType()) {
                case TODAY_CAROUSEL_BASE_LAYER:
                    if(callback != null) {
                        callback.onVerticalItemClicked(0);
                    }
                    break;
                case MY_FOLLOW_ARTICLE_CARD:
                    if(callback != null) {
                        WrapperWidgetItem<Content> content = (WrapperWidgetItem<Content>) this.widgetItem;
                        callback.onMyFollowStreamClicked(content.getData(), content.getIndex());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onExpand(View contentView, boolean isCollapsed, boolean smoothScroll) {}

        @Override
        public boolean onDigestClick(Content data, int index, List<Content> contents, String sourceData) {
            // Returns false when no callback is attached, so the digest view sees the click as not
            // handled.
            return callback != null && callback.onVerticalDigestClick(data, index, contents, sourceData);
        }

        @Override
        public void onWeatherCompositeReady(WeatherComposite widgetData) {
            if(callback != null) {
                callback.onWeatherCompositeReady(widgetData);
            }
        }

        @Override
        public void onMoreWeatherNewsClick(String message) {
            if(callback != null) {
                callback.onMoreWeatherNewsClick(message);
            }
        }

        @Override
        public void onWeatherPagerSwiped(int previousPageIndex, int selectedPageIndex) {
            if(callback != null) {
                callback.onWeatherPagerSwiped(previousPageIndex, selectedPageIndex);
            }
        }

        @Override
        public void onWeatherAlertClicked(String alertType, String headLine, String date,
                                          String linkUrl, String areaName) {
            if(callback != null) {
                callback.onWeatherAlertClicked(alertType, headLine, date, linkUrl, areaName);
            }
        }

        @Override
        public void onWoeidSelectorClicked(String selectedWoeid) {
            if(callback != null) {
                callback.onWoeidSelectorClicked(selectedWoeid);
            }
        }
    }

    /**
     * Relays a recreation content click with its group index and ad id to the host.
     */
    @Override
    public void onDailyRecreationContentClick(int contentGroupIndex, List<Content> contents, String adId) {
        if(callback != null) {
            callback.onDailyRecreationContentClick(contentGroupIndex, contents, adId);
        }
    }

    @Override
    public void onDailyRecreationAdClick(int contentGroupIndex, @NonNull Ad ad) {
        if(callback != null) {
            callback.onDailyRecreationAdClick(contentGroupIndex, ad);
        }
    }

    /**
     * Runs only while the stored feed reports more data. The ids in contentIds are removed from
     * the feed, the contents are added, and the new cards are placed right after the last stream
     * entry.
     */
    public void inflateMyFollowStream(List<Content> list, List<String> contentIds) {
        if(myFollowFeed != null && myFollowFeed.hasMoreData()) {
            if(contentIds != null && !contentIds.isEmpty()) {
                for(int index = 0; index < contentIds.size(); index++) {
                    myFollowFeed.removeId(contentIds.get(index));
                }
            }

            if(list != null && !list.isEmpty()) {
                // The feed size before the additions keeps the ad cadence going. With 6 earlier
                // contents and 3 new ones, the sums 6, 7 and 8 give one ad, after the third new
                // card.
                int previousTotal = myFollowFeed.size();
                for(int index = 0; index < list.size(); index++) {
                    myFollowFeed.addContent(list.get(index));
                }

                int insertIndex = getLastMyFollowStreamDataIndex() + 1; // for the index
                // Converts the data index to an adapter position for the notification.
                int viewPos = insertIndex + 1; // for the RV
                List<WrapperWidgetItem<Content>> nextList = createContentListWithAds(list, previousTotal, myFollowStream.size(), true);
                myFollowStream.addAll(nextList);
                if(insertIndex >= verticalWidgets.size()) {
                    verticalWidgets.addAll(nextList);
                } else {
                    verticalWidgets.addAll(insertIndex, nextList);
                }
                notifyItemRangeInserted(viewPos, nextList.size());
            }
        }
    }

    /**
     * Wraps each content as an article card and numbers it in stream order, continuing from
     * currentMyFollowStreamSize. Ads take a number too, so a card's index counts ads before it.
     */
    private List<WrapperWidgetItem<Content>> createContentListWithAds(List<Content> contents, int currentMyFollowSize, int currentMyFollowStreamSize, boolean needUpdateLocalDB) {
        List<WrapperWidgetItem<Content>> local = new ArrayList<>();
        for(int index = 0; index < contents.size(); index++) {
            Content content = contents.get(index);
            local.add(new WrapperWidgetItem<Content>(MY_FOLLOW_ARTICLE_CARD, content, currentMyFollowStreamSize++));
            // an ad after every STREAM_AD_INTERVAL contents
            if(needUpdateLocalDB && (((currentMyFollowSize + index) % STREAM_AD_INTERVAL) == 0)) {
                Ad ad = callback != null ? callback.requestAdForStream() : null;
                if(ad != null) {
                    // The ad travels as a Content of the article card type, so it is bound and
                    // clicked like an article.
                    local.add(new WrapperWidgetItem<Content>(MY_FOLLOW_ARTICLE_CARD, new Content(ad), currentMyFollowStreamSize++));
                }
            }
        }
        return local;
    }

    /**
     * Returns the stored feed's contents, or null before a server feed is set or after the stream
     * is cleared.
     */
    public @Nullable List<Content> getMyFollowStream() {
        return myFollowFeed != null ? myFollowFeed.getContents() : null;
    }

    public boolean shouldInflateMyFollowStream() {
        return myFollowFeed != null && myFollowFeed.hasMoreData();
    }

    /**
     * Returns up to limit ids from the stored feed; the caller can pass ids it has handled back as
     * contentIds to inflateMyFollowStream.
     */
    public @Nullable List<String> getNonInflateIdsOfMyFollowStream(int limit) {
        return myFollowFeed != null ? myFollowFeed.getIds(limit) : null;
    }

    /**
     * Matches by reference against wrapped data and scrolls to the first match at data index + 1;
     * no match or a null content leaves the list unmoved.
     */
    public void scrollToPositionOfContent(RecyclerView rv, Content content) {
        if(content == null) return;
        for(int i = 0 ; i < verticalWidgets.size(); i++) {
            WidgetItem data = verticalWidgets.get(i);
            if(data instanceof WrapperWidgetItem && content == ((WrapperWidgetItem) data).getData()) {
                rv.scrollToPosition(i + 1);
                return;
            }
        }
    }

    /**
     * The header marks the start of the My Follow range, so its index is returned rather than that
     * of the first article.
     */
    public int getFirstMyFollowStreamDataIndex() {
        if(myFollowHeaderWidgetItem != null) {
            int checkIndex = verticalWidgets.indexOf(myFollowHeaderWidgetItem);
            if(checkIndex >= 0) {
                return checkIndex; // start for header
            }
        }
        return INVALID;
    }

    /**
     * Adds 1 for the carousel row.
     */
    public int getFirstMyFollowStreamViewPosition() {
        int dataIndex = getFirstMyFollowStreamDataIndex();
        return (dataIndex != -1) ? dataIndex+ 1 : INVALID; // result -> index | position -> pos
    }

    /**
     * Uses the last element of myFollowStream to find where the range ends in verticalWidgets.
     */
    private int getLastMyFollowStreamDataIndex() {
        if(!myFollowStream.isEmpty()) {
            WidgetItem content = myFollowStream.get(myFollowStream.size() - 1);
            int indexOf = verticalWidgets.indexOf(content);
            if(indexOf >= 0) return indexOf;
        }
        return INVALID;
    }

    private int getLastMyFollowStreamViewPosition() {
        int dataIndex = getLastMyFollowStreamDataIndex();
        return (dataIndex != -1) ? dataIndex+ 1 : INVALID; // result -> index | position -> pos
    }

    /**
     * Removes everything from the header to the last stream entry, including the intro and any
     * modules inside it. It then resets the feed and stream. Example: header at 4 and last entry
     * at 12 remove 9 entries, notified as adapter positions 5 to 13. If the range cannot be found,
     * it only logs and keeps all state.
     */
    public void clearMyFollowStream() {
        int setFrom = getFirstMyFollowStreamDataIndex();
        int setTo = getLastMyFollowStreamDataIndex();
        if(setFrom != INVALID && setTo != INVALID && setTo > setFrom) {
            verticalWidgets.subList(setFrom, setTo + 1).clear();
            notifyItemRangeRemoved(setFrom + 1, setTo - setFrom + 1);
            myFollowFeed = null;
            myFollowStream.clear();
        } else NewsLog.e(TAG, "clearMyFollowStream - cannot remove!!! " + setFrom + "~" + (setTo + 1));
    }

    /**
     * Checks that the intro card is in the data list, not whether it is on screen.
     */
    public boolean isMyFollowIntroCardVisible() {
        return myFollowIntroWidgetItem != null && verticalWidgets.contains(myFollowIntroWidgetItem);
    }

    /**
     * Shows the card when it has never been closed. Otherwise a logged-in user never sees it. A
     * logged-out user sees it again only once the midnights of today and of the last close, both
     * in fixed GMT+8, are at least 7 days apart. Example: closed Monday 23:00 and now the next
     * Monday 01:00 gives exactly 7 days, so it shows.
     */
    private boolean shouldShowMyFollowIntroCard() {
        final long LAST_SHOW = SharedStore.getInstance().getLong("key_my_follow_stream_intro_last_show_timestamp", 0L);
        if(LAST_SHOW > 0) {
            if(callback != null && callback.isLogin()) return false;
            TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");

            Calendar lastShowCal = Calendar.getInstance(timeZone);
            lastShowCal.setTimeInMillis(LAST_SHOW);
            // Truncating both times to midnight compares calendar days, so the hour of the close
            // does not matter.
            lastShowCal.set(Calendar.HOUR_OF_DAY, 0);
            lastShowCal.set(Calendar.MINUTE, 0);
            lastShowCal.set(Calendar.SECOND, 0);
            lastShowCal.set(Calendar.MILLISECOND, 0);

            Calendar curr = Calendar.getInstance(timeZone);
            curr.set(Calendar.HOUR_OF_DAY, 0);
            curr.set(Calendar.MINUTE, 0);
            curr.set(Calendar.SECOND, 0);
            curr.set(Calendar.MILLISECOND, 0);

            long oneWeekMs = 7L * 24 * 60 * 60 * 1000;

            if(curr.getTimeInMillis() - lastShowCal.getTimeInMillis() < oneWeekMs) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onAction0Clicked(IntroCardView introCard) { // close
        closeMyFollowIntroCard();
    }

    /**
     * Login is requested only when the card says the user is not logged in; the card closes either
     * way.
     */
    @Override
    public void onAction1Clicked(IntroCardView introCard) { // login clicked requestLogin
        if(!introCard.isLogin() && callback != null) {
            callback.requestLogin();
        }
        closeMyFollowIntroCard();
    }

    /**
     * Removes the intro entry, notifies at its adapter position and records the close time. That
     * record makes shouldShowMyFollowIntroCard hide the card for the next week.
     */
    private void closeMyFollowIntroCard() {
        int pos = verticalWidgets.indexOf(myFollowIntroWidgetItem);
        verticalWidgets.remove(pos);
        notifyItemRemoved(pos + 1);
        SharedStore.getInstance().setLong("key_my_follow_stream_intro_last_show_timestamp", System.currentTimeMillis());
    }

    @Nullable
    @Override
    public Ad requestDailyRecreationAd(int contentGroupIndex) {
        // Returns null when no callback is attached, so no ad is shown.
        return callback != null ? callback.requestDailyRecreationAd(contentGroupIndex) : null;
    }

    /**
     * Extends the recreation, weather pager and tags listeners, so the host object can be handed
     * straight to those views as their listener.
     */
    public interface Callback extends DailyRecreationAdapter.Listener, WeatherPager.Listener,
            TagsFlowLayout.TagsListener {
        @Nullable
        Activity getActivity();
        void onVerticalItemClicked(int position);
        void onMyFollowStreamClicked(Content data, int index);
        boolean onVerticalDigestClick(Content data, int index, List<Content> contents, String sourceData);
        void onVerticalGameClick(GameModuleContent game, int index);
        void onVerticalSearchNearByClick(ShortcutDataItem shortcutDataItem);
        void onWeatherCompositeReady(WeatherComposite data);
        @Nullable Ad requestAdForStream();
        void onProviderInfoClicked(ProviderInfo.Item item, int position);
        void onProviderFollowClicked(ProviderInfo.Item item, boolean follow, boolean isRefresh);
        void onMoreWeatherNewsClick(String data);
        boolean isLogin();
        void requestLogin();
    }

    /**
     * Asks the weather and digest rows that currently have a view holder to refresh their read
     * state. Rows without one are skipped and pick up the state on their next bind.
     */
    public void updateDigestReadState(RecyclerView rv) {
        int size = verticalWidgets.size();
        for(int position =0; position<size; position++) {
            WidgetItem item = verticalWidgets.get(position);
            if(WidgetItem.WIDGETS_TYPE_WEATHER_COMPOSITE == item.getWidgetType()) { // weather
                ViewHolder viewHolder = (ViewHolder) rv.findViewHolderForAdapterPosition(position +1); // due to having CarouselLayer
                if(viewHolder != null) {
                    View childView = viewHolder.itemView;
                    if (childView instanceof GroupCardView) {
                        GroupCardView cardView = (GroupCardView) childView;
                        cardView.updateContentReadState();
                    }
                }
            } else if(WidgetItem.WIDGETS_TYPE_DIGEST == item.getWidgetType()) { // digest
                ViewHolder viewHolder = (ViewHolder) rv.findViewHolderForAdapterPosition(position +1);
                if(viewHolder != null) {
                    View childView = viewHolder.itemView;
                    if(childView instanceof DigestView) {
                        ((DigestView) childView).updateContentReadState();
                    }
                }
            }
        }
    }

    /**
     * Builds one view per type with no data; bindVerticalData fills it in later.
     */
    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, @ViewType int viewType) {
        Context context = parent.getContext();

        final View view;
        switch (viewType) {
            case TODAY_CAROUSEL_BASE_LAYER:
                view = new TodayCarouselBaseLayerView(context);
                // Starts hidden, and TodayCarouselView binds into it through bindCarousel.
                view.setVisibility(View.GONE);
                break;
            case WEATHER_COMPOSITE:
                view = new GroupCardView(context);
                break;
            case DAILY_RECREATION:
                view = new DailyRecreationView(context);
                break;
            case SEARCH_NEAR_BY:
                view = new SearchNearByViewGroup(context, callback);
                break;
            case SLOT:
                // A slot row is an empty hidden placeholder; its content appears as the separate
                // rows inserted after it.
                view = new FrameLayout(context);
                view.setVisibility(View.GONE);
                break;
            case MY_FOLLOW_ARTICLE_CARD:
                // The article card is created from the host activity, not the parent's context.
                view = CardRowView.createCardRowView(callback.getActivity(), null, 0, true, false);
                break;
            case RECOMMENDED_TAGS:
                RecommendedTagsView tagsView = new RecommendedTagsView(context);
                view = tagsView;
                tagsView.setListener(callback);
                break;
            case RECOMMENDED_PROVIDERS:
                view = new RecommendedProvidersView(context, callback);
                break;
            case MY_FOLLOW_HEADER:
                view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_home_header, parent, false);
                TextView headerText = (TextView) view.findViewById(R.id.header);
                headerText.setText(R.string.my_follow_stream_list_header);
                TextView headerByLine = (TextView) view.findViewById(R.id.header_byline);
                headerByLine.setText(R.string.my_follow_stream_list_header_byline);
                headerByLine.setVisibility(View.VISIBLE);
                break;
            case MY_FOLLOW_INTRO:
                IntroCardView introCard = new IntroCardView(context);
                view = introCard;
                introCard.setupForMyFollowStream();
                // The adapter handles the card's close and login buttons.
                introCard.setListener(this);
                break;
            case GAME:
                view = new GameModuleView(context, callback);
                break;
            case DIGEST:
                view = new DigestView(context);
                break;
            default:
                FrameLayout frameLayout = new FrameLayout(context);
                AppCompatTextView appCompatTextView = new AppCompatTextView(context);
                appCompatTextView.setText("viewType: " + viewType);
                frameLayout.addView(appCompatTextView);
                view = frameLayout;
                // Unknown types show their number only in dev builds and are hidden otherwise.
                if(!NewsLog.DEV) {
                    view.setVisibility(View.GONE);
                }
                break;
        }
        return new ViewHolder(((ViewGroup) view), viewType, callback);
    }
}
