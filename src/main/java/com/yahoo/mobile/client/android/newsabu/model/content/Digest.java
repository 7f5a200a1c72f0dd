/*
 * Extends the single-list widget with a date string. The superclass parse fills the content list
 * and display name, and the date is then read from the same result object.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits equals and hashCode, so two digests with the same contents and name are equal even when
 * their dates differ.
 */
public class Digest extends ContentListWidgetItem {
  public static final Parcelable.Creator<Digest> CREATOR = new Creator<Digest>() {

    @Override
    public Digest createFromParcel(Parcel source) {
      return new Digest(source);
    }

    @Override
    public Digest[] newArray(int size) {
      return new Digest[size];
    }
  };

  private String date;

  public Digest() {
    super();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public int getWidgetType() {
    return 20;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // date comes after all superclass data, so the Parcel constructor reads it last.
    super.writeToParcel(dest, flags);
    dest.writeString(this.date);
  }

  @Override
  public void fillFromJson(JSONObject obj) throws JSONException {
    super.fillFromJson(obj);

    try {
      JSONObject result = getResult();
      if (result != null) {
        // A missing date becomes an empty string; with no result object, date stays null.
        date = result.optString("date", "");
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new JSONException("parsing error: " + obj);
    }
  }

  public String getDate() {
    return date;
  }

  public Digest(Parcel in) {
    super(in);
    this.date = in.readString();
  }
}
