/*
 * Supplies a list widget with everyday cards, turning each EverydayCard into a CardView subclass
 * chosen by its widget type and, for stock, lottery and headline cards, by its id as well. Cards
 * come in one at a time through add, which replaces a card with the same id in place, or all at
 * once through update, which rebuilds the list from widget items and drops unsupported types.
 * getView passes a recycled view to getViewByCardType only when that view already shows a card
 * with the same id; otherwise a new view is built, and in both paths the card is bound before
 * returning. The settings listener is given to views when they are constructed, so it should be
 * set before the first getView.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.AUHeadlineEverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.view.everyday.AUHeadlineEverydayCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.AUTrendingVideoEverydayCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.AirCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.CardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.EveryDayWeatherCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.HkAirCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.HkMarksixCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.HoroscopeAUCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.HoroscopeCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.InvoiceCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.LotteryCardView638;
import com.yahoo.mobile.client.android.newsabu.view.everyday.LotteryCardView649;
import com.yahoo.mobile.client.android.newsabu.view.everyday.MoviesCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.OilCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.StockAUCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.StockHKCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.StockTWCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.StockUSCardView;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.List;

public class EverydayCardHomeAdapter extends BaseAdapter {

    private static final String TAG = "EverydayCardHomeAdapter";

    private Context context = null;
    /**
     * Ordered cards backing the list; add keeps ids unique, while update appends widgets as given
     * without checking ids.
     */
    private ArrayList<EverydayCard> cards = null;
    /**
     * Passed to each CardView constructor; views built before setOnSettingsClickListener keep the
     * listener that was current when they were created.
     */
    private CardView.OnButtonsClickListener settingsListener = null;

    public EverydayCardHomeAdapter(Context context) {
        this.context = context;
        this.cards = new ArrayList<>();
    }

    /**
     * Returns convertView rebound to card when one is passed, or else a fresh view picked by
     * widget type; returns null for a null card or for a type and id with no matching view. Any
     * non-null convertView is cast to CardView, so only views from this adapter may be passed in.
     */
    @Nullable
    private CardView getViewByCardType(EverydayCard card, View convertView) {
        CardView cardView = null;
        if (convertView != null) {
            cardView = (CardView) convertView;
        }

        if (card != null) {
            // The type switch is skipped for a reused view, which is assumed to be the right
            // subclass; getView ensures that by passing convertView only when the card ids match.
            if (cardView == null) {
                switch (card.getWidgetType()) {
                    case WidgetItem.WIDGETS_TYPE_AIR_CARD:
                        cardView = new AirCardView(context, settingsListener);
                        break;
                    case WidgetItem.WIDGETS_TYPE_HOROSCOPE_CARD:
                        cardView = new HoroscopeCardView(context, settingsListener);
                        break;
                    case WidgetItem.WIDGETS_TYPE_OIL_CARD:
                        cardView = new OilCardView(context, settingsListener);
                        break;
                    case WidgetItem.WIDGETS_TYPE_STOCK_CARD:
                        // Stock cards share one widget type and differ by id: "stock-hk" builds
                        // StockHKCardView, while an id outside the four below leaves cardView
                        // null, so nothing is bound and null is returned.
                        String id = card.getId();
                        if (id.equals("stock-us"))
                            cardView = new StockUSCardView(context, settingsListener);
                        else if (id.equals("stock-tw"))
                            cardView = new StockTWCardView(context, settingsListener);
                        else if (id.equals("stock-hk"))
                            cardView = new StockHKCardView(context, settingsListener);
                        else if (id.equals("stock-au"))
                            cardView = new StockAUCardView(context, settingsListener);
                        break;
                    case WidgetItem.WIDGETS_TYPE_WEATHER_CARD:
                        cardView = new EveryDayWeatherCardView(context, settingsListener, "d/M");
                        break;
                    case WidgetItem.WIDGETS_TYPE_LOTTERY_CARD:
                        String lotteryID = card.getId();
                        // Lottery views are likewise picked by id; any id other than these two
                        // yields no view.
                        if (lotteryID.equals("lottery-dynamic638"))
                            cardView = new LotteryCardView638(context, settingsListener);
                        else if (lotteryID.equals("lottery-dynamic649"))
                            cardView = new LotteryCardView649(context, settingsListener);
                        break;
                    case WidgetItem.WIDGETS_TYPE_INVOICE_CARD:
                        cardView = new InvoiceCardView(context, settingsListener);
                        break;
                    case WidgetItem.WIDGETS_TYPE_HK_AIR_CARD:
                        cardView = new HkAirCardView(context, settingsListener);
                        break;
                    case WidgetItem.WIDGETS_TYPE_HK_MARKSIX:
                        cardView = new HkMarksixCardView(context, settingsListener);
                        break;
                    case WidgetItem.WIDGETS_TYPE_HK_MOVIES_CARD:
                        cardView = new MoviesCardView(context, settingsListener);
                        break;
                    case WidgetItem.WIDGETS_TYPE_AU_HEAD_LINE:
                        String cardId = card.getId();
                        // A String switch throws NullPointerException when getId returns null; an
                        // id not listed leaves cardView null.
                        switch (cardId) {
                            case "todays_headlines":
                                cardView = new AUHeadlineEverydayCardView(context, settingsListener);
                                break;
                            case "trending_videos":
                                cardView = new AUTrendingVideoEverydayCardView(context, settingsListener);
                                break;
                        }
                        break;
                    case WidgetItem.WIDGETS_TYPE_HOROSCOPE_AU_CARD:
                        cardView = new HoroscopeAUCardView(context, settingsListener);
                        break;
                }
            }

            // Binding runs for reused and new views alike, so a recycled view shows the current
            // card's data rather than its old one.
            if (cardView != null) {
                cardView.bind(card);
            }
        }

        return cardView;
    }

    /**
     * Finds the first card whose id equals newCard's, or -1 if there is none or newCard is null.
     * Without a match the loop runs to the end and leaves position equal to cards.size(); e.g.
     * with 3 cards position ends at 3, which the check below turns into -1.
     */
    private int indexOf(EverydayCard newCard) {
        int position = -1;
        if (newCard != null) {
            position = 0;
            for (EverydayCard card : cards) {
                if (card.getId().equals(newCard.getId())) {
                    break;
                }
                position++;
            }

            if (position >= cards.size()) {
                position = -1;
            }
        }

        return position;
    }

    /**
     * Upserts by id: a card whose id is already present replaces the old entry at the same index,
     * keeping list order, and a new id goes to the end. A null card is ignored and no refresh is
     * triggered.
     */
    public void add(EverydayCard card) {
        if (card != null) {
            int i = indexOf(card);
            if (i != -1) {
                cards.set(i, card);
            } else {
                cards.add(card);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces every card with ones built from widgets, in widget order. Content-list widgets are
     * wrapped in AUHeadlineEverydayCard; the listed card types are cast straight to EverydayCard,
     * so those widget objects must already be cards; all other types are skipped. A null list
     * leaves the current cards and display unchanged.
     */
    public void update(List<WidgetItem> widgets) {
        if (widgets != null) {
            cards.clear();

            for (WidgetItem widget : widgets) {
                switch (widget.getWidgetType()) {
                    case WidgetItem.WIDGETS_TYPE_CONTENT_LIST:
                        ContentListWidgetItem contentListWidgetItem = (ContentListWidgetItem) widget;
                        AUHeadlineEverydayCard headlineCard = new AUHeadlineEverydayCard(contentListWidgetItem);
                        cards.add(headlineCard);
                        break;
                    case WidgetItem.WIDGETS_TYPE_HOROSCOPE_AU_CARD:
                    case WidgetItem.WIDGETS_TYPE_AIR_CARD:
                    case WidgetItem.WIDGETS_TYPE_HK_AIR_CARD:
                    case WidgetItem.WIDGETS_TYPE_HOROSCOPE_CARD:
                    case WidgetItem.WIDGETS_TYPE_OIL_CARD:
                    case WidgetItem.WIDGETS_TYPE_STOCK_CARD:
                    case WidgetItem.WIDGETS_TYPE_WEATHER_CARD:
                    case WidgetItem.WIDGETS_TYPE_LOTTERY_CARD:
                    case WidgetItem.WIDGETS_TYPE_INVOICE_CARD:
                    case WidgetItem.WIDGETS_TYPE_HK_MARKSIX:
                    case WidgetItem.WIDGETS_TYPE_HK_MOVIES_CARD:
                        EverydayCard card = (EverydayCard) widget;
                        cards.add(card);
                        break;
                    default:
                        break;
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        // Positions at or past the end give null instead of throwing.
        if (position < cards.size()) {
            item = cards.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardView cardView = null;
        if (position < cards.size()) {
            EverydayCard card = cards.get(position);
            // A recycled view is kept only for a card with the same id; e.g. a view showing
            // "stock-us" offered for "stock-tw" is dropped and a new StockTWCardView is built,
            // since rebinding alone would keep the wrong subclass.
            if (convertView != null) {
                CardView itemView = (CardView) convertView;
                if (!itemView.getCard().getId().equals(card.getId())) {
                    cardView = getViewByCardType(card, null);
                } else {
                    cardView = getViewByCardType(card, convertView);
                }
            } else {
                cardView = getViewByCardType(card, null);
            }
        }

        // Reached for a position past the end or a card with no matching view; after logging, a
        // view for the first card is returned in its place.
        if (cardView == null) {
            NewsLog.e(TAG, "Error occurred in getView(), position: "
                    + position + ", card size: " + cards.size());
            cardView = getViewByCardType(cards.get(0), null);
        }

        return cardView;
    }

    /**
     * Takes effect only for views created after this call, since the listener is handed to
     * constructors.
     */
    public void setOnSettingsClickListener(CardView.OnButtonsClickListener listener) {
        settingsListener = listener;
    }

}
