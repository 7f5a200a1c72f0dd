/*
 * Defines the part shared by every card: an id and, depending on the subclass, a main title or a
 * title. It also maps JSON type names and int type tags to concrete card classes. JSON parsing
 * enters through newInstance(JSONObject, String), which picks the subclass from the "type" string;
 * each subclass constructor first runs this class's constructor for the common fields. Parceling
 * writes the int from getType() first, then the common strings, then the subclass fields, so
 * newInstance(Parcel) can read the tag and hand the rest of the parcel to the right subclass.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of the card data parsed from JSON.
 */
public abstract class NewsCard implements Parcelable {

  /**
   * These values are the tags written at the head of every card parcel and switched on in
   * newInstance(Parcel). Each subclass's getType must return its own one.
   */
  public static final int TYPE_STORY = 0;
  public static final int TYPE_STATS = 1;
  public static final int TYPE_QUOTE = 2;
  public static final int TYPE_CHART = 3;
  public static final int TYPE_BULLET_POINT = 4;
  public static final int TYPE_ME = 5;
  public static final int TYPE_VIDEO = 6;
  public static final int TYPE_PHOTO = 7;

  @Retention(RetentionPolicy.SOURCE)
  @IntDef({ TYPE_STORY, TYPE_STATS, TYPE_QUOTE, TYPE_CHART, TYPE_BULLET_POINT, TYPE_ME,
      TYPE_VIDEO, TYPE_PHOTO })
  public @interface Type {
  }

  private static final String ID = "id";

  private static final String MAIN_TITLE = "main_title";

  private static final String TITLE = "title";

  private static final String TYPE = "type";

  private static final String CARD_TYPE_STORY = "story";
  private static final String CARD_TYPE_STATS = "stats";
  private static final String CARD_TYPE_QUOTE = "quote";
  private static final String CARD_TYPE_CHART = "chart";
  private static final String CARD_TYPE_BULLET_POINT = "bullet_point";
  private static final String CARD_TYPE_ME = "me";
  private static final String CARD_TYPE_VIDEO = "video";

  @Nullable
  private String id;

  @Nullable
  private String mainTitle;

  @Nullable
  private String title;

  /**
   * hasMainTitle and hasTitle are called here, before the subclass's own fields are set, so their
   * overrides can only return fixed answers. The id is required, and a missing one throws.
   */
  public NewsCard(JSONObject json) throws JSONException {
    if (json == null) {
      throw new JSONException("no data");
    }

    id = json.getString(ID);
    if (hasMainTitle()) {
      mainTitle = json.optString(MAIN_TITLE);
    }
    if (hasTitle()) {
      title = json.optString(TITLE);
    }
  }

  /**
   * Builds the card matching the "type" field of the JSON.
   *
   * @param json the json representation.
   * @param version passed on to chart cards.
   * @return built card data. NULL if the type is unknown.
   * @throws JSONException parsing failure.
   */
  @Nullable
  public static NewsCard newInstance(JSONObject json, String version) throws JSONException {
    // A missing "type" key throws, while an unrecognised value falls through to null, so callers
    // must handle a null card. For example, "photoTwo" reaches the Photo case, and Photo reads the
    // type again to pick its layout.
    final String type = json.getString(TYPE);
    switch (type) {
      case CARD_TYPE_STORY:
        return new Story(json);
      case CARD_TYPE_STATS:
        return new Stats(json);
      case CARD_TYPE_QUOTE:
        return new Quote(json);
      case CARD_TYPE_CHART:
        return new Chart(json, version);
      case CARD_TYPE_BULLET_POINT:
        return new BulletPoint(json);
      case CARD_TYPE_ME:
        return new Me(json);
      case CARD_TYPE_VIDEO:
        return new Video(json);
      case Photo.CARD_TYPE_PHOTO_ONE:
      case Photo.CARD_TYPE_PHOTO_TWO:
      case Photo.CARD_TYPE_PHOTO_THREE:
      case Photo.CARD_TYPE_PHOTO_FOUR:
      case Photo.CARD_TYPE_PHOTO_ONE_HORI:
        return new Photo(json);
    }
    return null;
  }

  public abstract @Type
  int getType();

  @Nullable
  public String getId() {
    return id;
  }

  public abstract boolean isValid();

  public abstract boolean hasMainTitle();

  @Nullable
  public String getMainTitle() {
    return mainTitle;
  }

  public abstract boolean hasTitle();

  @Nullable
  public String getTitle() {
    return title;
  }

  /**
   * The getClass comparison keeps a card from equalling a card of another subclass even when id
   * and titles match. Subclasses chain to this through super.equals.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NewsCard newsCard = (NewsCard) o;

    if (id != null ? !id.equals(newsCard.id) : newsCard.id != null) return false;
    if (mainTitle != null ? !mainTitle.equals(newsCard.mainTitle) : newsCard.mainTitle != null) return false;
    return title != null ? title.equals(newsCard.title) : newsCard.title == null;
  }

  @Override
  public int hashCode() {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (mainTitle != null ? mainTitle.hashCode() : 0);
    result = 31 * result + (title != null ? title.hashCode() : 0);
    return result;
  }

  /**
   * The type int goes first so that newInstance(Parcel) can dispatch on it. Subclasses call this
   * before writing their own fields.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(getType());

    dest.writeString(id);
    dest.writeString(mainTitle);
    dest.writeString(title);
  }

  /**
   * When ignoreType is false, the leading type int is still in the parcel and is consumed here.
   * When true, the caller has already read it.
   */
  public NewsCard(Parcel in, boolean ignoreType) {
    if (!ignoreType) {
      // Skip the type written first by writeToParcel.
      in.readInt();
    }

    id = in.readString();
    mainTitle = in.readString();
    title = in.readString();
  }

  /**
   * Reading through this base creator works for any card, because the subclass is chosen from the
   * leading tag. An unknown tag yields null.
   */
  public static final Creator<NewsCard> CREATOR = new Creator<NewsCard>() {
    @Override
    public NewsCard createFromParcel(Parcel in) {
      return NewsCard.newInstance(in);
    }

    @Override
    public NewsCard[] newArray(int count) {
      return new NewsCard[count];
    }
  };

  /**
   * SubClasses always write its type at the first parcel.
   * This method reads the type and builds the matching card from the rest of the parcel.
   */
  @Nullable
  public static NewsCard newInstance(Parcel in) {
    // Passing true to each constructor tells it the tag has already been consumed here, so the
    // base constructor starts at the id string.
    final @Type int type = in.readInt();
    switch (type) {
      case TYPE_STORY:
        return new Story(in, true);
      case TYPE_STATS:
        return new Stats(in, true);
      case TYPE_QUOTE:
        return new Quote(in, true);
      case TYPE_CHART:
        return new Chart(in, true);
      case TYPE_BULLET_POINT:
        return new BulletPoint(in, true);
      case TYPE_ME:
        return new Me(in, true);
      case TYPE_VIDEO:
        return new Video(in, true);
      case TYPE_PHOTO:
        return new Photo(in, true);
    }
    return null;
  }
}
