/*
 * Models one page of card stack summaries. fillFromJson reads cardstacks.result[0] and takes
 * start, count and total. When count is positive, it converts each card_stacks entry through
 * CardStackListItem.newInstance, skipping entries that come back null or throw. A failure on a
 * required field becomes a JSONException carrying the body. The Parcel round trip writes the items
 * first and then the three ints, and reads them back in the same order.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardStackList implements BaseModel, Parcelable {
    private static final String CARDSTACKS = "cardstacks";
    private static final String CARD_STACKS = "card_stacks";
    private static final String COUNT = "count";
    public static final Creator<CardStackList> CREATOR = new Creator<CardStackList>() {
        public CardStackList createFromParcel(Parcel in) {
            return new CardStackList(in);
        }

        public CardStackList[] newArray(int size) {
            return new CardStackList[size];
        }
    };
    private static final String RESULT = "result";
    private static final String START = "start";
    private static final String TAG = "CardStackList";
    private static final String TOTAL = "total";
    /**
     * Starts empty, and fillFromJson appends without clearing, so repeated calls accumulate items.
     */
    private ArrayList<CardStackListItem> cardStackListItem = new ArrayList();
    private int count;
    private int start;
    private int total;

    public CardStackList() {
    }

    public void fillFromJson(JSONObject body) throws JSONException {
        try {
            JSONArray array = body.getJSONObject(CARDSTACKS).getJSONArray("result");
            JSONObject data = array.getJSONObject(0);
            // start, count and total are required; getInt throws when any is missing, and the
            // outer catch reports that as a parsing error.
            this.start = data.getInt(START);
            this.count = data.getInt("count");
            this.total = data.getInt(TOTAL);
            // card_stacks is only required when count is positive. The loop walks the array's real
            // length, so the item list can differ in size from count, for example when entries are
            // skipped.
            if (this.count > 0) {
                JSONArray cardStacksArray = data.getJSONArray(CARD_STACKS);
                for (int i = 0; i < cardStacksArray.length(); i++) {
                    try {
                        JSONObject cardStack = cardStacksArray.getJSONObject(i);
                        CardStackListItem newsCard = CardStackListItem.newInstance(cardStack);
                        if (newsCard != null) {
                            this.cardStackListItem.add(newsCard);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new JSONException("parsing error: " + body);
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns null instead of throwing for an empty list or any index outside 0 to size-1.
     */
    public CardStackListItem getCard(int positionInViewPager) {
        if (this.cardStackListItem == null || this.cardStackListItem.isEmpty() || positionInViewPager < 0 || positionInViewPager >= this.cardStackListItem.size()) {
            return null;
        }
        return this.cardStackListItem.get(positionInViewPager);
    }

    @Nullable
    public List<CardStackListItem> getCardStacks() {
        if (this.cardStackListItem == null) {
            return null;
        }
        // Returns a shallow copy, so changing the returned list leaves this page unchanged.
        return new ArrayList(this.cardStackListItem);
    }

    public int getCount() {
        return this.count;
    }

    public int getStart() {
        return this.start;
    }

    public int getTotal() {
        return this.total;
    }

    public boolean isEmpty() {
        return this.cardStackListItem == null || this.cardStackListItem.isEmpty();
    }

    /**
     * The write order (items, count, start, total) must match the Parcel constructor below.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.cardStackListItem);
        dest.writeInt(this.count);
        dest.writeInt(this.start);
        dest.writeInt(this.total);
    }

    public CardStackList(Parcel in) {
        this.cardStackListItem = in.createTypedArrayList(CardStackListItem.CREATOR);
        this.count = in.readInt();
        this.start = in.readInt();
        this.total = in.readInt();
    }
}
