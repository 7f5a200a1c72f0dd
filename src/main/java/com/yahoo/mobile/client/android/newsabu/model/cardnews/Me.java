/*
 * Holds the data of a card whose JSON type is "me". After the base constructor has read the id and
 * title, it reads an optional desc and quote, a required thumbnail, nickname and category, and an
 * optional background image object. The same fields travel through a Parcel in a fixed order after
 * the base fields. equals and hashCode cover them on top of the base class comparison.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card of the "me" type in JSON.
 */
public class Me extends NewsCard {

  private static final String DESC = "desc";

  private static final String QUOTE = "quote";

  private static final String THUMBNAIL = "thumbnail";

  @Nullable
  private String desc;

  @Nullable
  private String quote;

  private String thumbnail;

  @Nullable
  private BgImage bgImage;

  @Nullable
  private String nickname;

  @Nullable
  private String category;

  private static final String CATEGORY = "category";
  private static final String NICKNAME = "nickname";

  /**
   * If thumbnail, nickname or category is missing, getString throws JSONException and the whole
   * card is rejected. desc and quote fall back to optString's empty string instead of null.
   */
  public Me(JSONObject json) throws JSONException {
    super(json);

    desc = json.optString(DESC);
    quote = json.optString(QUOTE);
    thumbnail = json.getString(THUMBNAIL);
    // A missing or non-object bg_image leaves bgImage null rather than failing the parse.
    final JSONObject bgJson = json.optJSONObject("bg_image");
    if (bgJson != null) {
      bgImage = new BgImage(bgJson);
    }
    nickname = json.getString(NICKNAME);
    category = json.getString(CATEGORY);
  }

  @Override
  public int getType() {
    return TYPE_ME;
  }

  @Nullable
  public String getDesc() {
    return desc;
  }

  @Nullable
  public String getQuote() {
    return quote;
  }

  @Nullable
  public String getThumbnail() {
    return thumbnail;
  }

  @Nullable
  public BgImage getBgImage() {
    return bgImage;
  }

  @Nullable
  public String getNickname() {
    return nickname;
  }

  @Nullable
  public String getCategory() {
    return category;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    Me me = (Me) o;

    if (desc != null ? !desc.equals(me.desc) : me.desc != null) return false;
    if (quote != null ? !quote.equals(me.quote) : me.quote != null) return false;
    if (thumbnail != null ? !thumbnail.equals(me.thumbnail) : me.thumbnail != null) return false;
    if (bgImage != null ? !bgImage.equals(me.bgImage) : me.bgImage != null) return false;
    if (nickname != null ? !nickname.equals(me.nickname) : me.nickname != null) return false;
    return category != null ? category.equals(me.category) : me.category == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (desc != null ? desc.hashCode() : 0);
    result = 31 * result + (quote != null ? quote.hashCode() : 0);
    result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
    result = 31 * result + (bgImage != null ? bgImage.hashCode() : 0);
    result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
    result = 31 * result + (category != null ? category.hashCode() : 0);
    return result;
  }

  /*
   * Methods implemented from Parcelable.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  /**
   * Returning false here and true from hasTitle makes the base constructor read "title" and leave
   * mainTitle null. These must stay fixed answers because they run before this class's fields are
   * assigned.
   */
  @Override
  public boolean hasMainTitle() {
    return false;
  }

  @Override
  public boolean hasTitle() {
    return true;
  }

  /**
   * The field order here must match the Parcel constructor exactly. writeParcelable also records a
   * null bgImage, so it reads back as null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeString(desc);
    dest.writeString(quote);
    dest.writeString(thumbnail);
    dest.writeParcelable(bgImage, flags);
    dest.writeString(nickname);
    dest.writeString(category);
  }

  /**
   * ignoreType is true when the caller has already read the leading type int, as
   * NewsCard.newInstance(Parcel) does. CREATOR passes false, so the base constructor consumes that
   * int itself.
   */
  public Me(Parcel in, boolean ignoreType) {
    super(in, ignoreType);

    desc = in.readString();
    quote = in.readString();
    thumbnail = in.readString();
    bgImage = in.readParcelable(BgImage.class.getClassLoader());
    nickname = in.readString();
    category = in.readString();
  }

  public static final Creator<Me> CREATOR = new Creator<Me>() {
    @Override
    public Me createFromParcel(Parcel in) {
      return new Me(in, false);
    }

    @Override
    public Me[] newArray(int size) {
      return new Me[size];
    }
  };
}
