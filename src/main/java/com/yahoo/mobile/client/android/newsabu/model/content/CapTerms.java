/*
 * Wraps a list of term items parsed from JSON and carries it across Android parcels. ResultWrapper
 * holds the list, and parseItem tells it how to turn one JSON object into an Item. appendToHead
 * merges another CapTerms by putting its items in front of this one's.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CapTerms extends ResultWrapper<CapTerms.Item> implements Parcelable {

    public CapTerms(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public CapTerms(List<Item> items) {
        super(items);
    }

    /**
     * Inserts the other object's items at index 0 of the list returned by getList, keeping their
     * order: with this list [c, d] and the other [a, b], the result is [a, b, c, d]. The other
     * object's list is left unchanged.
     */
    public void appendToHead(CapTerms another) {
        List<Item> head = this.getList();
        List<Item> tail = another.getList();
        head.addAll(0, tail);
    }

    /**
     * Any JSONException from Item, such as a missing term or id, propagates to the caller.
     */
    @Override
    public Item parseItem(JSONObject jsonObject) throws JSONException {
        return new Item(jsonObject);
    }

    public static class Item implements Parcelable {
        private final String term;
        private final String id;
        private final String type;
        private final int followerCount;

        /**
         * term and id are required, since getString throws JSONException when they are absent;
         * type defaults to an empty string and followerCount to -1.
         */
        public Item(JSONObject jsonObject) throws JSONException {
            term = jsonObject.getString("term");
            id = jsonObject.getString("id");
            type = jsonObject.optString("type");
            followerCount = jsonObject.optInt("following_count", -1);
        }

        public int getFollowerCount() {
            return followerCount;
        }

        public String getId() {
            return id;
        }

        public String getTerm() {
            return term;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "term='" + term + '\'' +
                    ", id='" + id + '\'' +
                    ", type='" + type + '\'' +
                    ", followerCount='" + followerCount + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Field order term, id, type, followerCount must match Item(Parcel).
            out.writeString(term);
            out.writeString(id);
            out.writeString(type);
            out.writeInt(followerCount);
        }

        /**
         * Takes id before term, the reverse of the field and parcel order.
         */
        public Item(String id, String term, String type, int followerCount) {
            this.id = id;
            this.term = term;
            this.type = type;
            this.followerCount = followerCount;
        }

        public Item(Parcel in) {
            this.term = in.readString();
            this.id = in.readString();
            this.type = in.readString();
            this.followerCount = in.readInt();
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel parcel) {
                return new Item(parcel);
            }

            @Override
            public Item[] newArray(int i) {
                return new Item[i];
            }
        };
    }

    /**
     * Same argument order as the Item constructor: id first, then term.
     */
    public static Item createItem(String id, String term, String type, int followingCount) {
        return new Item(id, term, type, followingCount);
    }

    public CapTerms(Parcel in) {
        // Hands Item.CREATOR to ResultWrapper for rebuilding the items.
        super(in, Item.CREATOR);
    }

    public static final Creator<CapTerms> CREATOR = new Creator<CapTerms>() {
        @Override
        public CapTerms createFromParcel(Parcel parcel) {
            return new CapTerms(parcel);
        }

        @Override
        public CapTerms[] newArray(int i) {
            return new CapTerms[i];
        }
    };
}
