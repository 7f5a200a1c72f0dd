/*
 * Models a photo card whose JSON type string chooses one of five layouts and fixes how many photo
 * items it must carry, from one up to four. The constructor maps the type to a layout and an
 * expected count, then rejects the card unless the photos array has exactly that length. It builds
 * one Item per entry. Items and the card both travel through a Parcel, the card writing its
 * layout, description and item list after the base fields. Through the base constructor the card
 * reads "main_title" rather than "title".
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The photo card. It has five layouts: one photo, one horizontal photo, two, three or four photos.
 */

public class Photo extends NewsCard {

  /**
   * Layout constants are stored in layoutType and parceled as plain ints. They are separate from
   * the card type tags in NewsCard.
   */
  public static final int LAYOUT_ONE = 0;
  public static final int LAYOUT_ONE_HORI = 1;
  public static final int LAYOUT_TWO = 2;
  public static final int LAYOUT_THREE = 3;
  public static final int LAYOUT_FOUR = 4;

  @IntDef({ LAYOUT_ONE, LAYOUT_ONE_HORI, LAYOUT_TWO, LAYOUT_THREE, LAYOUT_FOUR })
  @Retention(RetentionPolicy.SOURCE)
  public @interface Layout {}

  private static final String DESC = "desc";

  private static final String PHOTOS = "photos";

  @Layout
  private int layoutType;

  @Nullable
  private String desc;

  /**
   * Set only by the constructors. When parsed from JSON it holds between one and four items,
   * matching the layout.
   */
  @NonNull
  private List<Item> photos;

  /**
   * The card type names of the different layouts.
   */
  public static final String CARD_TYPE_PHOTO_ONE = "photoOne";
  public static final String CARD_TYPE_PHOTO_ONE_HORI = "photoOneHori";
  public static final String CARD_TYPE_PHOTO_TWO = "photoTwo";
  public static final String CARD_TYPE_PHOTO_THREE = "photoThree";
  public static final String CARD_TYPE_PHOTO_FOUR = "photoFour";

  /**
   * The base constructor runs first and reads id and main_title. The type string is read again
   * here because NewsCard uses it only to choose this class.
   */
  public Photo(JSONObject json) throws JSONException {
    super(json);

    // check layout type
    int arraySize = 0;
    // Example: "photoThree" gives LAYOUT_THREE and an expected size of 3. Any other string throws,
    // although NewsCard.newInstance routes only the five listed names here.
    switch (json.getString("type")) {
      case CARD_TYPE_PHOTO_ONE:
        layoutType = LAYOUT_ONE;
        arraySize = 1;
        break;
      case CARD_TYPE_PHOTO_ONE_HORI:
        layoutType = LAYOUT_ONE_HORI;
        arraySize = 1;
        break;
      case CARD_TYPE_PHOTO_TWO:
        layoutType = LAYOUT_TWO;
        arraySize = 2;
        break;
      case CARD_TYPE_PHOTO_THREE:
        layoutType = LAYOUT_THREE;
        arraySize = 3;
        break;
      case CARD_TYPE_PHOTO_FOUR:
        layoutType = LAYOUT_FOUR;
        arraySize = 4;
        break;
      default:
        throw new JSONException("unknown photo layout type: " + json.getString("type"));
    }

    // Unlike optional text elsewhere, desc is required here, and a missing one throws.
    desc = json.getString(DESC);

    // get photos and check size
    final JSONArray array = json.getJSONArray(PHOTOS);
    // A mismatch rejects the whole card. For photoThree with two photos, the message ends in "3,
    // 2": the layout constant, then the actual length.
    if (array.length() != arraySize) {
      throw new JSONException(
          new StringBuilder("layout type and array size are not mapping: ").append(layoutType).append(", ")
              .append(array.length()).toString());
    }
    photos = new ArrayList<>(arraySize);
    // Any entry that is not an object, or that lacks id or url, makes Item throw and aborts
    // parsing of the card.
    for (int i = 0; i < arraySize; i++) {
      photos.add(new Item(array.getJSONObject(i)));
    }
  }

  public int getLayoutType() {
    return layoutType;
  }

  @Nullable
  public String getDesc() {
    return desc;
  }

  @NonNull
  public List<Item> getPhotos() {
    return photos;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    Photo photo = (Photo) o;

    if (layoutType != photo.layoutType) return false;
    if (desc != null ? !desc.equals(photo.desc) : photo.desc != null) return false;
    return photos != null ? photos.equals(photo.photos) : photo.photos == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + layoutType;
    result = 31 * result + (desc != null ? desc.hashCode() : 0);
    result = 31 * result + (photos != null ? photos.hashCode() : 0);
    return result;
  }

  /**
   * One photo of the card: id and url are required, while the provider block is optional.
   */
  public static class Item implements Parcelable {

    @NonNull
    public final String id;

    @NonNull
    public final String url;

    @Nullable
    public final String providerName;

    @Nullable
    public final String providerUrl;

    public Item(JSONObject json) throws JSONException {
      id = json.getString("id");
      url = json.getString("url");
      final JSONObject providerJson = json.optJSONObject("provider");
      // When a provider object is present, a missing name or url becomes an empty string from
      // optString. Only a missing provider leaves both null.
      if (providerJson != null) {
        providerName = providerJson.optString("name");
        providerUrl = providerJson.optString("url");
      } else {
        providerName = null;
        providerUrl = null;
      }
    }

    /*
     * Methods implemented from Parcelable.
     */
    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The order must match the Item(Parcel) constructor, which reads the four strings back in
      // the same sequence.
      dest.writeString(id);
      dest.writeString(url);
      dest.writeString(providerName);
      dest.writeString(providerUrl);
    }

    public Item(Parcel in) {
      id = in.readString();
      url = in.readString();
      providerName = in.readString();
      providerUrl = in.readString();
    }

    @Override
    public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Item item = (Item) o;

      if (id != null ? !id.equals(item.id) : item.id != null) return false;
      if (url != null ? !url.equals(item.url) : item.url != null) return false;
      if (providerName != null ? !providerName.equals(item.providerName) : item.providerName != null) return false;
      return providerUrl != null ? providerUrl.equals(item.providerUrl) : item.providerUrl == null;
    }

    @Override
    public int hashCode() {
      int result = id != null ? id.hashCode() : 0;
      result = 31 * result + (url != null ? url.hashCode() : 0);
      result = 31 * result + (providerName != null ? providerName.hashCode() : 0);
      result = 31 * result + (providerUrl != null ? providerUrl.hashCode() : 0);
      return result;
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
      @Override
      public Item createFromParcel(Parcel source) {
        return new Item(source);
      }

      @Override
      public Item[] newArray(int size) {
        return new Item[size];
      }
    };
  }

  /*
   * Methods implemented from Parcelable.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reports valid whenever at least one photo is present, which JSON parsing guarantees.
   */
  @Override
  public boolean isValid() {
    return photos != null && !photos.isEmpty();
  }

  @Override
  public int getType() {
    return TYPE_PHOTO;
  }

  @Override
  public boolean hasMainTitle() {
    return true;
  }

  @Override
  public boolean hasTitle() {
    return false;
  }

  /**
   * Writes after the base fields in the order layout, desc, photo list. writeTypedList uses each
   * Item's own writeToParcel.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeInt(layoutType);
    dest.writeString(desc);
    dest.writeTypedList(photos);
  }

  public Photo(Parcel in, boolean ignoreType) {
    super(in, ignoreType);

    layoutType = in.readInt();
    desc = in.readString();

    // createTypedArrayList rebuilds the items through Item.CREATOR, mirroring writeTypedList in
    // writeToParcel.
    photos = in.createTypedArrayList(Item.CREATOR);
  }

  public static final Creator<Photo> CREATOR = new Creator<Photo>() {
    @Override
    public Photo createFromParcel(Parcel in) {
      return new Photo(in, false);
    }

    @Override
    public Photo[] newArray(int size) {
      return new Photo[size];
    }
  };
}
