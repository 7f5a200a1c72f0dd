/*
 * Receives the outcome of a card download from a CardRequest and forwards it to a
 * CardManager.Listener. The listener is always called on the main thread through a Handler, while
 * the download itself runs on a worker thread. On success the JSON is parsed into a Card for the
 * type given at construction. A parse failure is sent down the same error path as a network
 * failure.
 */
package com.yahoo.mobile.client.android.newsabu.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yahoo.mobile.client.android.newsabu.card.model.Card;
import com.yahoo.mobile.common.util.NewsLog;

import org.json.JSONObject;

public class BackendClientListener {
    private final CardManager.Listener fetchCardListListener;
    private final Handler mainThreadHandler;
    private String cardTypeRequested;
    private Context context;

    private static final String TAG = "BackendClientListener";

    public BackendClientListener(CardManager.Listener listener, String cardType, Context context) {
        this.fetchCardListListener = listener;
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.cardTypeRequested = cardType;
    }

    public void onError(final CardRequest request, int status, final Exception e) {
        NewsLog.e(TAG, "CardRequest: " + request.getCardType() + " status: " + status);
        mainThreadHandler.post(new Runnable() {
            public void run() {
                fetchCardListListener.onFetchFailed(e);
            }
        });
    }

    public void onSuccess(final CardRequest request, JSONObject json) {
        // The card is looked up by the type passed to the constructor, not by
        // request.getCardType(). CardManager builds both from the same CardType.
        final Card card = CardManager.getInstance().getCard(cardTypeRequested);
        try {
            card.parse(context, json);
        } catch (Exception e) {
            e.printStackTrace();
            // Status 0 marks a parse failure rather than an HTTP code.
            onError(request, 0, e);
            return;
        }
        mainThreadHandler.post(new Runnable() {
            public void run() {
                fetchCardListListener.onFetchSucceed(card);
            }

        });
    }
}
