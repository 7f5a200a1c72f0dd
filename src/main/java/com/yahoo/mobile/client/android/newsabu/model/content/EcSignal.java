/*
 * Wraps a result list of items, each pairing a uuid with the has_ec_items flag. parseItem gives
 * ResultWrapper items built from JSON, and Item.CREATOR rebuilds them from a Parcel.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class EcSignal extends ResultWrapper<EcSignal.Item> implements Parcelable {
  public static class Item implements Parcelable {
    private String uuid;
    private boolean hasEcItems;

    public Item(JSONObject obj) throws JSONException {
      // uuid is required, and getString throws when it is missing, while has_ec_items defaults to
      // false.
      uuid = obj.getString("uuid");
      hasEcItems = obj.optBoolean("has_ec_items", false);
    }

    public String getUuid() {
      return uuid;
    }

    public boolean isHasEcItems() {
      return hasEcItems;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.uuid);
      // The flag is stored as one byte, 1 for true and 0 for false, and the reader treats any
      // nonzero byte as true.
      dest.writeByte(this.hasEcItems ? (byte) 1 : (byte) 0);
    }

    public Item(Parcel in) {
      this.uuid = in.readString();
      this.hasEcItems = in.readByte() != 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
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

  public static final Creator<EcSignal> CREATOR =
      new Creator<EcSignal>() {

        @Override
        public EcSignal createFromParcel(Parcel source) {
          return new EcSignal(source);
        }

        @Override
        public EcSignal[] newArray(int size) {
          return new EcSignal[size];
        }
      };

  public EcSignal(JSONObject result) throws JSONException {
    super(result);
  }

  public EcSignal(Parcel in) {
    // Item.CREATOR tells the superclass how to rebuild each entry.
    super(in, Item.CREATOR);
  }

  @Override
  public Item parseItem(JSONObject obj) throws JSONException {
    return new Item(obj);
  }
}
