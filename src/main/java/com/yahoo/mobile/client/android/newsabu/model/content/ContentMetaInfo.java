/*
 * Wraps a result list of author-name items and caches the first item for quick access. Items come
 * from parseItem for JSON input and from Item.CREATOR for Parcel input, and both are handed to
 * ResultWrapper. Each constructor then takes getItem(0). The JSON constructor rejects a result
 * with no first item, so getAuthorName has an item to read on instances built that way.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentMetaInfo extends ResultWrapper<ContentMetaInfo.Item>
    implements Parcelable {

  public static final Parcelable.Creator<ContentMetaInfo> CREATOR =
      new Creator<ContentMetaInfo>() {

        @Override
        public ContentMetaInfo createFromParcel(Parcel source) {
          return new ContentMetaInfo(source);
        }

        @Override
        public ContentMetaInfo[] newArray(int size) {
          return new ContentMetaInfo[size];
        }
      };

  private Item item;

  public static class Item implements Parcelable {

    public static final Parcelable.Creator<Item> CREATOR = new Creator<Item>() {

      @Override
      public Item createFromParcel(Parcel source) {
        return new Item(source);
      }

      @Override
      public Item[] newArray(int size) {
        return new Item[size];
      }
    };
    private static final String AUTHOR_NAME = "author_name";
    private final String authorName;

    /**
     * author_name is required, and getString throws JSONException when it is absent.
     */
    public Item(JSONObject obj) throws JSONException {
      authorName = obj.getString(AUTHOR_NAME);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Item item = (Item) o;

      return authorName.equals(item.authorName);
    }

    public String getAuthorName() {
      return authorName;
    }

    @Override
    public int hashCode() {
      return authorName != null ? authorName.hashCode() : 0;
    }

    @Override
    public String toString() {
      // For authorName "abc" this produces Item{, author_name='abc'}.
      final StringBuilder sb = new StringBuilder("Item{");
      sb.append(", author_name='")
          .append(authorName)
          .append('\'');
      sb.append('}');
      return sb.toString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Only authorName is written, so the Parcel constructor reads exactly one string back.
      dest.writeString(authorName);
    }

    public Item(String authorName) {
      this.authorName = authorName;
    }

    public Item(Parcel in) {
      this.authorName = in.readString();
    }
  }

  @Override
  public Item parseItem(JSONObject obj) throws JSONException {
    return new Item(obj);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The first item is written twice: once inside the superclass list and once here on its own.
    dest.writeParcelable(item, flags);
  }

  public ContentMetaInfo(List<Item> item) {
    super(item);
    // Unlike the JSON constructor, this one stores whatever getItem(0) returns without checking
    // it.
    this.item = getItem(0);
  }

  public ContentMetaInfo(JSONObject obj) throws JSONException {
    super(obj);
    item = getItem(0);
    if (item == null) {
      throw new JSONException("ContentMetaInfo: item is null");
    }
  }

  public String getAuthorName() {
    return item.getAuthorName();
  }

  public ContentMetaInfo(Parcel in) {
    super(in, Item.CREATOR);
    // Consume the item written after the list so later values stay aligned.
    in.readParcelable(Item.class.getClassLoader());
    // item is taken from the rebuilt list, not from the copy read and dropped above.
    item = getItem(0);
  }

  public static Item createItem(String authorName) {
    return new Item(authorName);
  }
}
