/*
 * Holds a reference entry of id, text and url, read from JSON or a Parcel. It is a standalone
 * Parcelable rather than a card, so its parcel carries no type tag.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reference webdata.
 */
public class Reference implements Parcelable {
  private static final String ID = "id";
  private static final String TEXT = "text";
  private static final String URL = "url";

  @Nullable
  private String id;

  @Nullable
  private String text;

  @Nullable
  private String url;

  /**
   * All three keys are optional, but the object is rejected when every one is absent or empty. For
   * example, {"url":"x"} passes with id and text set to empty strings. StringUtils.isEmpty treats
   * null and empty alike.
   */
  public Reference(JSONObject json) throws JSONException {
    if (json == null) {
      throw new JSONException("no data");
    }

    id = json.optString(ID);
    text = json.optString(TEXT);
    url = json.optString(URL);

    if (StringUtils.isEmpty(id) && StringUtils.isEmpty(text) && StringUtils.isEmpty(url)) {
      throw new JSONException("all fields are empty");
    }
  }

  @Nullable
  public String getId() {
    return id;
  }

  @Nullable
  public String getText() {
    return text;
  }

  @Nullable
  public String getUrl() {
    return url;
  }

/*
 * Method implemented from Parcelable.
 */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(text);
    dest.writeString(url);
  }

  /**
   * No emptiness check happens on this path. Fields read back in the same order that writeToParcel
   * writes them.
   */
  public Reference(Parcel in) {
    id = in.readString();
    text = in.readString();
    url = in.readString();
  }

  public static final Parcelable.Creator<Reference> CREATOR = new Parcelable.Creator<Reference>() {
    @Override
    public Reference createFromParcel(Parcel source) {
      return new Reference(source);
    }

    @Override
    public Reference[] newArray(int size) {
      return new Reference[size];
    }
  };

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Reference that = (Reference) o;

    if (id != null ? !id.equals(that.id) : that.id != null) return false;
    if (text != null ? !text.equals(that.text) : that.text != null) return false;
    return url != null ? url.equals(that.url) : that.url == null;
  }

  @Override
  public int hashCode() {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (url != null ? url.hashCode() : 0);
    return result;
  }
}
