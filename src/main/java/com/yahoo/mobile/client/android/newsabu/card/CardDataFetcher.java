/*
 * Base class for fetchers that turn a JSON payload into cards and report the result to a
 * CardManager.Listener. Subclasses implement fetchCardData and then call notifyFetchSuccess or
 * notifyFetchingFailure, and both post to the main looper. The listener is held weakly, so once it
 * has been garbage-collected the result is dropped without error.
 */
package com.yahoo.mobile.client.android.newsabu.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yahoo.mobile.client.android.newsabu.card.model.Card;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CardDataFetcher {

    private static final String TAG = "CardDataFetcher";
    @SuppressWarnings("rawtypes")
    private WeakReference<CardManager.Listener> mWeakCardsListener;
    public final static String CARDS = "cards";

    private final Handler mainThreadHandler;

    @SuppressWarnings("unchecked")
    public CardDataFetcher(CardManager.Listener listener) {
        mWeakCardsListener = new WeakReference<CardManager.Listener>(listener);
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public abstract void fetchCardData(final Context context, final JSONObject data);

    /**
     * Returns null, after printing the stack trace, when data has no "cards" key or that value is
     * not an array, so callers must check for null.
     */
    public JSONArray getCardsJsonArray(final JSONObject data) {
        JSONArray cardsArray = null;
        try {
            cardsArray = data.getJSONArray(CARDS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cardsArray;
    }

    public void notifyFetchSuccess(final Card card) {
        mainThreadHandler.post(new Runnable() {
            @SuppressWarnings({
                    "rawtypes",
                    "unchecked"
            })
            public void run() {
                // Nothing is delivered if the listener has been collected by the time the posted
                // task runs.
                if (mWeakCardsListener != null && mWeakCardsListener.get() != null) {
                    mWeakCardsListener.get().onFetchSucceed(card);
                }
            }
        });
    }

    public void notifyFetchingFailure(final Exception ex) {
        mainThreadHandler.post(new Runnable() {
            @SuppressWarnings({
                    "rawtypes",
                    "unchecked"
            })
            public void run() {
                if (mWeakCardsListener != null && mWeakCardsListener.get() != null) {
                    mWeakCardsListener.get().onFetchFailed(ex);
                }
            }
        });
    }
}
