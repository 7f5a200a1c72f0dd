/*
 * Singleton that keeps registered card titles, backgrounds, gradients and view names, and starts
 * card downloads. init must run first because it creates the maps and the executor. Before init,
 * registerCard cannot store anything and fetchCardData reports an error. A fetch wraps the
 * caller's Listener in a BackendClientListener, builds a CardDownloader for one CardType and hands
 * it to CardBackendExecutor, so results return on the main thread. Tab names are matched against
 * the finance and lifestyle section strings to choose the type.
 */
package com.yahoo.mobile.client.android.newsabu.card;

import android.content.Context;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.card.model.Card;
import com.yahoo.mobile.client.android.newsabu.card.model.CardFactory;
import com.yahoo.mobile.client.android.newsabu.card.model.CardType;
import com.yahoo.mobile.client.android.newsabu.card.view.CardViewFactory;
import com.yahoo.mobile.client.android.newsabu.view.everyday.CardView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CardManager {

    private static CardManager sInstance;
    private static final String KEY_NEWS = "news";

    private Map<String, String> cardViewMap;

    private Map<String, String> supportCardMap;

    private Map<String, Integer> cardBackgroundMap;
    private Map<String, Integer> cardGradientMap;

    private CardBackendExecutor executor;

    private CardManager() {
    }

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static CardManager getInstance() {
        if (sInstance == null) {
            sInstance = new CardManager();
        }
        return sInstance;
    }

    public Card getCard(final String key) {
        return CardFactory.getCard(key);
    }

    public int getCardBackground(String key) {
        // Unregistered keys give 0 instead of unboxing a null Integer.
        return cardBackgroundMap.get(key) != null ? cardBackgroundMap.get(key) : 0;
    }

    public int getCardGradient(String key) {
        // A card registered with the four-argument registerCard has no gradient entry, so this
        // returns 0 for it.
        return cardGradientMap.get(key) != null ? cardGradientMap.get(key) : 0;
    }

    /**
     * Finance maps to OIL and lifestyle maps to LOTTERY or RECEIPT at random. Any other name gives
     * null, which fetchCardData(String) reports as a failure.
     */
    public CardType getCardType(String categoryName, Context context) {
        if (categoryName.equals(context.getString(R.string.section_finance))) {
            return CardType.OIL;
        } else if (categoryName.equals(context.getString(R.string.section_lifestyle))) {
            // Pick one of the two lifestyle cards at random
            Random rnd = new Random();
            // nextInt(2) returns 0 or 1, so each card has an even chance: 1 gives LOTTERY and 0
            // gives RECEIPT.
            int result = rnd.nextInt(2);
            return result == 1 ? CardType.LOTTERY : CardType.RECEIPT;
        }
        return null;
    }

    /**
     * Answers true for the same two sections that getCardType maps, so a true result means a fetch
     * by tab name will find a type.
     */
    public boolean hasEveryDayCard(String tabName, Context context) {
        if (tabName == null)
            return false;
        else if (tabName.equals(context.getString(R.string.section_finance))
                || tabName.equals(context.getString(R.string.section_lifestyle))) {
            return true;
        }
        return false;
    }

    public CardView getCardView(String key, Context context) {
        return CardViewFactory.getCardView(key, context);
    }

    public Map<String, String> getSupportCarViewdMap() {
        return cardViewMap;
    }

    public Map<String, String> getSupportCardMap() {
        return supportCardMap;
    }

    public void fetchCardData(Context context, Listener listener, CardType type) {
        // Without init, the failure is reported at once on the caller's thread rather than posted
        // to the main thread like backend results.
        if (executor == null) {
            Exception exception = new Exception("There is no client to the backend.");
            listener.onFetchFailed(exception);
            return;
        }
        executor.execute(new CardDownloader(new BackendClientListener(listener, type.getName(),
                context), context, type));
    }

    public void fetchCardData(Context context, Listener listener, String tabName) {
        if (executor == null) {
            Exception exception = new Exception("There is no client to the backend.");
            listener.onFetchFailed(exception);
            return;
        }
        // For the lifestyle tab, each call may request a different card because getCardType picks
        // at random.
        CardType type = getCardType(tabName, context);
        if (type != null) {
            executor.execute(new CardDownloader(new BackendClientListener(listener, type.getName(),
                    context), context, type));
        } else {
            Exception exp = new Exception("This category does not have Card");
            listener.onFetchFailed(exp);
        }
    }

    public void init(Context context) {
        executor = new CardBackendExecutor();
        cardViewMap = new HashMap<String, String>();
        supportCardMap = new HashMap<String, String>();
        cardBackgroundMap = new HashMap<String, Integer>();
        cardGradientMap = new HashMap<String, Integer>();
    }

    public void registerCard(String key, String title, int background, String view) {
        supportCardMap.put(key, title);
        cardBackgroundMap.put(key, background);
        cardViewMap.put(key, view);
    }

    public void registerCard(String key, String title, int background, String view, int gradient) {
        supportCardMap.put(key, title);
        cardBackgroundMap.put(key, background);
        cardViewMap.put(key, view);
        cardGradientMap.put(key, gradient);
    }

    public interface Listener {
        void onFetchFailed(Exception e);

        void onFetchSucceed(Card card);
    }
}
