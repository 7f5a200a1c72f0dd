/*
 * Holds one shortcut entry. fillFromJson copies the top-level id, type, url and deeplink, plus the
 * label, caption, image URL and additional_info of a nested "data" object. additional_info is
 * flattened into a string-to-string map, with nested arrays and objects turned into their text
 * form, and getAddition and getIconID look keys up in it. The item is parceled field by field,
 * followed by the map as a count and key/value pairs.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutDataItem implements BaseModel, Parcelable {
	//serialize
	private String id, type, url, data_label, data_caption, data_image_url, deeplink;
	/**
	 * Starts empty so lookups never hit a null map when no additional_info was present.
	 */
	private HashMap<String, String> additionalInfoMap = new HashMap<String, String>();

	public ShortcutDataItem() {
	}

	/**
	 * Recursive: nested objects become HashMaps and arrays become lists, and each is then stored
	 * through String.valueOf, so the map holds only strings; e.g. {"a":[1,2]} gives key "a" with
	 * value "[1, 2]".
	 */
	private HashMap<String, String> jsonToMap(JSONObject json) throws JSONException {
		HashMap<String, String> retMap = new HashMap<String, String>();

		// handle JSONObject json empty object {} is possible
		Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			Object value = json.get(key);
			if (value instanceof JSONArray) {
				value = jsontoList((JSONArray)value);
			} else if (value instanceof JSONObject) {
				value = jsonToMap((JSONObject)value);
			}
			retMap.put(key, String.valueOf(value));
		}

		return retMap;
	}

	/**
	 * Each element is converted to its string form before being added, so the returned list holds
	 * only strings.
	 */
	private Object jsontoList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		// handle JSONArray array empty array [] is possible
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONArray) {
				value = jsontoList((JSONArray)value);
			} else if (value instanceof JSONObject) {
				value = jsonToMap((JSONObject)value);
			}
			list.add(String.valueOf(value));
		}
		return list;
	}

	@Override
	public void fillFromJson(JSONObject json) throws JSONException {
		// A null input leaves every field as it was.
		if (json == null) {
			return;
		}

		id = JsonUtils.getString(json, "id");
		type = JsonUtils.getString(json, "type");
		url = JsonUtils.getString(json, "url");
		deeplink = JsonUtils.getString(json, "deeplink");

		JSONObject data = JsonUtils.getJSONObject(json, "data");
		if (data != null) {
			data_label = JsonUtils.getString(data, "label");
			data_caption = JsonUtils.getString(data, "caption");
			data_image_url = JsonUtils.getString(data, "image_url");

			JSONObject additional_info = JsonUtils.getJSONObject(data, "additional_info");
			if (additional_info != null) {
				// Replaces the map as a whole; without additional_info the previous map, empty at
				// first, is kept.
				additionalInfoMap = jsonToMap(additional_info);
			}
		}
	}

	public String getAddition(String key) {
		return additionalInfoMap.get(key);
	}

	public String getCaption() {
		return data_caption;
	}

	public String getDeeplink() {
		return deeplink;
	}

	/**
	 * Returns null when additional_info had no "icon" key.
	 */
	public String getIconID() {
		return additionalInfoMap.get("icon");
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return data_image_url;
	}

	public String getLabel() {
		return data_label;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	// Parcelable

	public static final Parcelable.Creator<ShortcutDataItem> CREATOR = new Parcelable.Creator<ShortcutDataItem>() {
		public ShortcutDataItem createFromParcel(Parcel in) {
			return new ShortcutDataItem(in);
		}

		public ShortcutDataItem[] newArray(int size) {
			return new ShortcutDataItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(url);
		dest.writeString(deeplink);
		dest.writeString(data_label);
		dest.writeString(data_caption);
		dest.writeString(data_image_url);

		// The count goes first so the Parcel constructor knows how many key/value pairs to read
		// back; entry order does not matter since they go back into a map.
		dest.writeInt(additionalInfoMap.size());
		for (Map.Entry<String, String> entry: additionalInfoMap.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}
	}

	public ShortcutDataItem(Parcel in) {
		// Read order must mirror writeToParcel exactly, including deeplink coming before the data
		// fields.
		id = in.readString();
		type = in.readString();
		url = in.readString();
		deeplink = in.readString();
		data_label = in.readString();
		data_caption = in.readString();
		data_image_url = in.readString();

		int size = in.readInt();
		// key, value
		for (int i = 0; i < size; i++) {
			String key = in.readString();
			String value = in.readString();
			additionalInfoMap.put(key, value);
		}
	}
}
