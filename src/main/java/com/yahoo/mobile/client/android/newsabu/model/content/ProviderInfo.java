/*
 * Wraps a provider lookup result. ResultWrapper turns a "result" array, a ready list or a Parcel
 * into Item objects, and each constructor then caches the first entry in item. The instance
 * getters read through that cached entry and return -1 or null when the list was empty. Item holds
 * one provider's id, name, URL, logo and follower count, and can be built from JSON, from explicit
 * values through createItem, or from a Parcel. Parceling the wrapper writes the whole list and the
 * error text through ResultWrapper, and the Parcel constructor rebuilds the items with
 * Item.CREATOR.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderInfo extends ResultWrapper<ProviderInfo.Item> implements Parcelable {

    public ProviderInfo(JSONObject json) throws JSONException {
        super(json);
        // Runs after super so the list is already filled; getItem(0) yields null for an empty
        // list, and the getters below rely on that.
        item = getItem(0);
    }

    public ProviderInfo(List<Item> list) {
        super(list);
        item = getItem(0);
    }

    @Override
    public Item parseItem(JSONObject json) throws JSONException {
        return new Item(json);
    }

    public static Item createItem(String id, String name, String url, String logo, int followerCount) {
        return new Item(id, name, url, logo, followerCount);
    }

    /**
     * First entry of the wrapped list, or null when there is none; every constructor sets it once.
     */
    private Item item;

    public int getFollowerCount() {
        // -1 stands for an unknown count here, the same default Item uses when "following_count"
        // is absent.
        return item != null ? item.getFollowerCount() : -1;
    }

    public String getId() {
        return item != null ? item.getId() : null;
    }

    public String getLogo() {
        return item != null ? item.getLogo() : null;
    }

    public String getName() {
        return item != null ? item.getName() : null;
    }

    public String getUrl() {
        return item != null ? item.getUrl() : null;
    }

    public static class Item implements Parcelable {

        public Item(JSONObject json) throws JSONException {
            // getString throws if "id" or "provider_name" is missing, so such an entry is dropped
            // by the wrapper; the URL, logo and count are optional.
            id = json.getString("id");
            name = json.getString("provider_name");
            url = json.optString("provider_url", null);
            logo = json.optString("provider_logo", null);
            followerCount = json.optInt("following_count", -1);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Item item = (Item) o;

            // Compares all five fields, null-safe for the strings; hashCode combines the same
            // fields, so equal items hash alike.
            if (followerCount != item.followerCount) return false;
            if (id != null ? !id.equals(item.id) : item.id != null) return false;
            if (name != null ? !name.equals(item.name) : item.name != null) return false;
            if (url != null ? !url.equals(item.url) : item.url != null) return false;
            return logo != null ? logo.equals(item.logo) : item.logo == null;
        }

        @Override
        public int hashCode() {
            // 31-multiplier chain over the same fields as equals; e.g. with every string null and
            // followerCount 5, result stays 0 through the string steps and ends as 31*0+5 = 5.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + (logo != null ? logo.hashCode() : 0);
            result = 31 * result + followerCount;
            return result;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", logo='" + logo + '\'' +
                    ", followerCount='" + followerCount + '\'' +
                    '}';
        }

        public int getFollowerCount() {
            return followerCount;
        }

        public String getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        private final int followerCount;
        private final String id;
        private final String logo;
        private final String name;
        private final String url;

        public Item(String id, String name, String url, String logo, int followerCount) {
            this.id = id;
            this.name = name;
            this.url = url;
            this.logo = logo;
            this.followerCount = followerCount;
        }

        public static final Creator<Item> CREATOR
                = new Creator<Item>() {
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match Item(Parcel): id, name, url, logo, then the count.
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(url);
            dest.writeString(logo);
            dest.writeInt(followerCount);
        }

        public Item(Parcel in) {
            id = in.readString();
            name = in.readString();
            url = in.readString();
            logo = in.readString();
            followerCount = in.readInt();
        }
    }

    public static final Creator<ProviderInfo> CREATOR
            = new Creator<ProviderInfo>() {
        public ProviderInfo createFromParcel(Parcel in) {
            return new ProviderInfo(in);
        }

        public ProviderInfo[] newArray(int size) {
            return new ProviderInfo[size];
        }
    };

    public ProviderInfo(Parcel in) {
        // Passing Item.CREATOR lets the base class rebuild the typed list that writeToParcel
        // stored with writeTypedList.
        super(in, Item.CREATOR);
        item = getItem(0);
    }

}
