/*
 * Maps a CardType name to a new every-day card view built from code with a null attribute set. An
 * unknown or null key gives null. Unlike CardFactory, it also covers oil.
 */
package com.yahoo.mobile.client.android.newsabu.card.view;

import android.content.Context;

import com.yahoo.mobile.client.android.newsabu.card.model.CardType;
import com.yahoo.mobile.client.android.newsabu.view.everyday.CardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.InvoiceCardView;
import com.yahoo.mobile.client.android.newsabu.view.everyday.LotteryCardView649;
import com.yahoo.mobile.client.android.newsabu.view.everyday.OilCardView;

/**
 * The every-day card view for a CardType name; null for any other name. The views get no button
 * listener.
 */
public class CardViewFactory {
    /**
     * Each call builds a fresh view, and nothing is cached or reused.
     */
    public static CardView getCardView(String key, Context context) {
        if (CardType.LOTTERY.getName().equals(key)) {
            return new LotteryCardView649(context, null);
        } else if (CardType.OIL.getName().equals(key)) {
            return new OilCardView(context, null);
        } else if (CardType.RECEIPT.getName().equals(key)) {
            return new InvoiceCardView(context, null);
        }
        return null;
    }
}
