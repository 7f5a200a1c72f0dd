/*
 * Widget model for a group of shortcuts: after the base WidgetItem parsing, it reads an "array"
 * from getResult and turns each element into a ShortcutDataItem kept in itemList. Parceling writes
 * the base state first and the shortcut list after it, and the Parcel constructor reads them back
 * in the same order.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutWidgetItem extends WidgetItem {

	public static final String TYPE_TV = "tv";
	public static final String TYPE_SPORTS = "sports";
	public static final String TYPE_MOVIE = "movies";
	public static final String TYPE_EVERYDAY = "everyday";
	public static final String TYPE_LINK = "link";

	public static final String ID_WEATHER = "weather";
	public static final String ID_TV = "tv";
	public static final String ID_HOROSCOPE = "horoscope";
	public static final String ID_STOCK_US = "stock-us";
	public static final String ID_STOCK_HK = "stock-hk";
	public static final String ID_SPORTS = "sports";
	public static final String ID_AIR_QUALITY = "air_quality";
	public static final String ID_AIR_QUALITY_HK = "hk_air_quality";
	public static final String ID_OIL_PRICE = "oil_price";
	public static final String ID_OLYMPICS_SCHEDULE = "olympics_schedule";
	public static final String ID_OLYMPICS_MEDALS = "olympics_medals";
	public static final String ID_OLYMPICS_RECORDS = "olympics_records";
	public static final String ID_OLYMPICS_MATCHES = "olympics_matches";

	//serialize
	private ArrayList<ShortcutDataItem> itemList = new ArrayList<ShortcutDataItem>();

	public ShortcutWidgetItem() {
	}

	@Override
	public int getWidgetType() {
		return 12;
	}

	@Override
	public void fillFromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}
		super.fillFromJson(json);

		// When this yields null, no shortcuts are added and the list keeps its current contents.
		JSONArray array = JsonUtils.getJSONArray(getResult(), "array");

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws if an element is not an object, which ends the fill with
				// the items parsed so far already added.
				JSONObject tmp = array.getJSONObject(i);

				ShortcutDataItem item = new ShortcutDataItem();
				item.fillFromJson(tmp);
				// Items are appended to the existing list, which this method does not clear first.
				itemList.add(item);
			}
		}
	}

	/**
	 * Returns the list held by this widget, not a copy, so changes made by callers show up here.
	 */
	public List<ShortcutDataItem> getShortcutDatas() {
		return itemList;
	}

	// Parcelable
	public static final Parcelable.Creator<ShortcutWidgetItem> CREATOR = new Parcelable.Creator<ShortcutWidgetItem>() {
		@Override
		public ShortcutWidgetItem createFromParcel(Parcel in) {
			return new ShortcutWidgetItem(in);
		}

		@Override
		public ShortcutWidgetItem[] newArray(int size) {
			return new ShortcutWidgetItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first and the list second; the Parcel constructor must read in this same
		// order.
		super.writeToParcel(dest, flags);
		dest.writeTypedList(itemList);
	}

	public ShortcutWidgetItem(Parcel in) {
		super(in);
		itemList = in.createTypedArrayList(ShortcutDataItem.CREATOR);
	}
}
