/*
 * Builds a list of Content from a "smarttop_items" result array, then attaches comment counts from
 * "smarttop_comment_infos", matched by context_id. Only items whose isValid returns true are kept,
 * and they are HTML-unescaped before being stored. The list is parceled as a typed list and
 * rebuilt with Content.CREATOR.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartTop implements BaseModel, Parcelable {
	//serialize
	public List<Content> contents = new ArrayList<>();

	public SmartTop(List<Content> contents) {
		// Copies the elements into this object's own list; null gives an empty instance.
		if (contents != null) {
			this.contents.addAll(contents);
		}
	}

	@Override
	public void fillFromJson(JSONObject json) throws JSONException {
		// Cleared up front so a refill replaces earlier contents, even when json is null.
		contents.clear();

		// Maps each context_id to its kept item so the second pass can find it; only valid items
		// with a non-empty id go in.
		Map<String, Content> commentMap = new HashMap<>();

		if (json != null) {
			JSONObject smartTopItems = JsonUtils.getJSONObject(json, "smarttop_items");
			JSONArray smartTopArray = JsonUtils.getJSONArray(smartTopItems, "result");

			if (smartTopArray != null) {
				JSONObject temp;

				for (int i = 0, count = smartTopArray.length(); i < count; i++) {
					temp = smartTopArray.getJSONObject(i);

					Content item = new Content();
					item.fillFromJson(temp);
					// optString gives an empty string when context_id is absent, and the isEmpty
					// check below then leaves the item out of the map.
					String contextId = temp.optString("context_id");
					if (item.isValid()) {
						item.unescapeHtml4();
						contents.add(item);
						if (!contextId.isEmpty()) {
							commentMap.put(contextId, item);
						}
					}
				}
			}

			// Runs after the item pass because it can only attach counts to items already in
			// commentMap; ids with no matching item are ignored.
			JSONObject itemCommentInfo = JsonUtils.getJSONObject(json, "smarttop_comment_infos");
			JSONArray contentArray = JsonUtils.getJSONArray(itemCommentInfo, "result");
			if (contentArray != null) {
				for (int i =0, count = contentArray.length(); i < count; i++) {
					JSONObject temp = contentArray.getJSONObject(i);
					String contextId = JsonUtils.getString(temp, "context_id");
					if (contextId != null) {
						Content item = commentMap.get(contextId);
						if (item != null) {
							item.setCommentInfo(new CommentInfo(contextId, JsonUtils.getInt(temp, "count")));
						}
					}
				}
			}
		}
	}

	public List<Content> getContents() {
		return contents;
	}

	public Content getFirst() {
		return contents.isEmpty() ? null : contents.get(0);
	}

	public boolean isEmpty() {
		return (contents == null) || (contents.size() == 0);
	}

	public void reset() {
		contents.clear();
	}

	public int size() {
		return contents.size();
	}

	// Parcelable
	public static final Parcelable.Creator<SmartTop> CREATOR = new Parcelable.Creator<SmartTop>() {
		@Override
		public SmartTop createFromParcel(Parcel in) {
			return new SmartTop(in);
		}

		@Override
		public SmartTop[] newArray(int size) {
			return new SmartTop[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(contents);
	}

	public SmartTop() {
	}

	public SmartTop(Parcel in) {
		// Replaces the list field with the one read from the Parcel, matching the writeTypedList
		// call in writeToParcel.
		contents = in.createTypedArrayList(Content.CREATOR);
	}
}
