/*
 * Holds a quote card: the quote text, its source, a thumbnail and a background image, all required
 * in the JSON, along with the id and main title read by the base class. Parceling appends these
 * four fields after the base fields in a fixed order. equals and hashCode extend the base
 * comparison with them.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quote card.
 */
public class Quote extends NewsCard {

  private static final String QUOTE = "quote";

  private static final String QUOTE_SOURCE = "quote_source";

  private static final String THUMBNAIL = "thumbnail";

  @Nullable
  private String quote;

  @Nullable
  private String quoteSource;

  @Nullable
  private String thumbnail;

  @Nullable
  private BgImage bgImage;

  /**
   * Every field uses a throwing getter, so a missing quote, quote_source, thumbnail or bg_image
   * object rejects the card. From JSON, bgImage is therefore always set.
   */
  public Quote(JSONObject json) throws JSONException {
    super(json);

    quote = json.getString(QUOTE);
    quoteSource = json.getString(QUOTE_SOURCE);
    thumbnail = json.getString(THUMBNAIL);
    bgImage = new BgImage(json.getJSONObject("bg_image"));
  }

  @Override
  public int getType() {
    return TYPE_QUOTE;
  }

  @Nullable
  public String getQuote() {
    return quote;
  }

  @Nullable
  public String getQuoteSource() {
    return quoteSource;
  }

  @Nullable
  public String getThumbnail() {
    return thumbnail;
  }

  @Nullable
  public BgImage getBgImage() {
    return bgImage;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    Quote quote1 = (Quote) o;

    if (quote != null ? !quote.equals(quote1.quote) : quote1.quote != null) return false;
    if (quoteSource != null ? !quoteSource.equals(quote1.quoteSource) : quote1.quoteSource != null)
      return false;
    if (thumbnail != null ? !thumbnail.equals(quote1.thumbnail) : quote1.thumbnail != null)
      return false;
    return bgImage != null ? bgImage.equals(quote1.bgImage) : quote1.bgImage == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (quote != null ? quote.hashCode() : 0);
    result = 31 * result + (quoteSource != null ? quoteSource.hashCode() : 0);
    result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
    result = 31 * result + (bgImage != null ? bgImage.hashCode() : 0);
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
   * True here and false from hasTitle make the base constructor read main_title and leave title
   * null.
   */
  @Override
  public boolean hasMainTitle() {
    return true;
  }

  @Override
  public boolean hasTitle() {
    return false;
  }

  /**
   * The order quote, source, thumbnail, background must match the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeString(quote);
    dest.writeString(quoteSource);
    dest.writeString(thumbnail);
    dest.writeParcelable(bgImage, flags);
  }

  /**
   * ignoreType tells the base constructor whether the leading type tag is still unread. CREATOR
   * passes false, and NewsCard.newInstance(Parcel) passes true.
   */
  public Quote(Parcel in, boolean ignoreType) {
    super(in, ignoreType);

    quote = in.readString();
    quoteSource = in.readString();
    thumbnail = in.readString();
    bgImage = in.readParcelable(BgImage.class.getClassLoader());
  }

  public static final Creator<Quote> CREATOR = new Creator<Quote>() {
    @Override
    public Quote createFromParcel(Parcel in) {
      return new Quote(in, false);
    }

    @Override
    public Quote[] newArray(int size) {
      return new Quote[size];
    }
  };
}
