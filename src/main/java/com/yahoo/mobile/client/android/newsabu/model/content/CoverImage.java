/*
 * Holds a cover image's URL, description and provider, which only the constructors set, exposes
 * them through BaseImage and lets the object travel as a Parcelable.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cover image with description and provider
 *
 */
public class CoverImage implements BaseImage, Parcelable {
  private String url;
  private String description;
  private String provider;

  public CoverImage(String url, String description, String provider) {
    this.url = url;
    this.description = description;
    this.provider = provider;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getProvider() {
    return provider;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Parcel values are positional, so the write order url, description, provider must match the
    // read order in the Parcel constructor.
    dest.writeString(this.url);
    dest.writeString(this.description);
    dest.writeString(this.provider);
  }

  public CoverImage(Parcel in) {
    this.url = in.readString();
    this.description = in.readString();
    this.provider = in.readString();
  }

  /**
   * The framework uses this creator to rebuild single instances and arrays from a Parcel.
   */
  public static final Parcelable.Creator<CoverImage> CREATOR = new Parcelable.Creator<CoverImage>() {
    @Override
    public CoverImage createFromParcel(Parcel source) {
      return new CoverImage(source);
    }

    @Override
    public CoverImage[] newArray(int size) {
      return new CoverImage[size];
    }
  };
}
