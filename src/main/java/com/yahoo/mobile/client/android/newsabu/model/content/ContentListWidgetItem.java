/*
 * Holds one named list of Content entries parsed from a widget result and exposes the first
 * entry's images through ImageProvider. fillSubFields does the parsing and is shared: fillFromJson
 * calls it with the superclass result, and ContentListGroup calls it for each sub-list. It first
 * collects valid items and indexes them by context_id, then attaches comment counts from
 * comment_infos by that id, so the two passes must run in that order. Parcel writes and reads use
 * the same sequence: superclass fields, contents, displayName.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.todaycarousel.ImageProvider;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentListWidgetItem extends WidgetItem implements ImageProvider {
  private static final String DISPLAY_NAME = "display_name";
  private static final String ITEMS = "items";
  private static final String CONTEXT_ID = "context_id";
  private static final String COMMENT_INFOS = "comment_infos";

  public static final Parcelable.Creator<ContentListWidgetItem> CREATOR =
      new Creator<ContentListWidgetItem>() {

        @Override
        public ContentListWidgetItem createFromParcel(Parcel source) {
          return new ContentListWidgetItem(source);
        }

        @Override
        public ContentListWidgetItem[] newArray(int size) {
          return new ContentListWidgetItem[size];
        }
      };

  private List<Content> contents = new ArrayList<>();
  private String displayName;

  @Override
  public int getWidgetType() {
    return 21;
  }

  @Override
  public void fillFromJson(JSONObject obj) throws JSONException {
    super.fillFromJson(obj);

    // Errors from fillSubFields, including a missing display_name, are rethrown as one
    // JSONException that names the input.
    try {
      fillSubFields(getResult());
    } catch (Exception e) {
      e.printStackTrace();
      throw new JSONException("parsing error: " + obj);
    }
  }

  public void fillSubFields(JSONObject result) throws JSONException {
    // A null result leaves contents and displayName as they were.
    if (result == null) {
      return;
    }

    // Clearing makes a repeat call replace the list instead of appending to it.
    if (!contents.isEmpty()) {
      contents.clear();
    }

    // display_name is required, and getString throws if it is absent. The value is XML-unescaped,
    // so "&amp;" becomes "&".
    displayName = StringEscapeUtils.unescapeXml(result.getString(DISPLAY_NAME));
    JSONArray array = JsonUtils.getJSONArray(result, ITEMS);

    Map<String, Content> contentMap = new HashMap<>();
    if (array != null) {
      final int size = array.length();
      for (int i = 0; i < size; i++) {
        // Each element is cast to JSONObject, so a non-object entry throws ClassCastException and
        // ends the parse.
        JSONObject subObj = (JSONObject) array.get(i);
        Content content = new Content();
        content.fillFromJson(subObj);
        String contextId = subObj.optString(CONTEXT_ID);
        // Invalid entries are skipped entirely, so they never reach the map and cannot receive
        // comment info. A missing context_id reads as an empty string and is not mapped, and a
        // repeated context_id maps to the later entry only.
        if (content.isValid()) {
          content.unescapeHtml4();
          contents.add(content);
          if (!contextId.isEmpty()) {
            contentMap.put(contextId, content);
          }
        }
      }
    }

    JSONArray uuidArray = result.optJSONArray(COMMENT_INFOS);
    if (uuidArray != null) {
      final int length = uuidArray.length();
      for (int i = 0; i < length; i++) {
        JSONObject jsonObj = uuidArray.getJSONObject(i);
        String contextId = jsonObj.optString(CONTEXT_ID);
        // A comment entry is used only when its context_id matches a kept item; unmatched entries
        // are ignored.
        if (!contextId.isEmpty()) {
          Content content = contentMap.get(contextId);
          if (content != null) {
            content.setCommentInfo(new CommentInfo(contextId, JsonUtils.getInt(jsonObj, "count")));
          }
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeTypedList(contents);
    dest.writeString(displayName);
  }

  public Content get(int index) {
    // Returns null for an empty list or for an index outside 0 to size-1.
    if (contents.isEmpty()) {
      return null;
    }
    if (index >= 0 && index < contents.size()) {
      return contents.get(index);
    }
    return null;
  }

  public List<Content> getContents() {
    return contents;
  }

  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getImageUrlByTag(String tag) {
    if (contents.isEmpty()) {
      return null;
    }
    // Only the first content's image for the tag is used; getMainImageUrl, for example, asks
    // contents.get(0) for its "original" image.
    ImageResolution resolution = contents.get(0).getTagImage(tag);
    if (resolution == null) {
      return null;
    }
    return resolution.getUrl();
  }

  @Override
  public String getMainImageUrl() {
    return getImageUrlByTag("original");
  }

  public int getSize() {
    if (contents != null) {
      return contents.size();
    }
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ContentListWidgetItem that = (ContentListWidgetItem) o;

    if (contents != null ? !contents.equals(that.contents) : that.contents != null) return false;
    return displayName != null ? displayName.equals(that.displayName) : that.displayName == null;
  }

  @Override
  public int hashCode() {
    int result = contents != null ? contents.hashCode() : 0;
    result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
    return result;
  }

  public boolean isEmpty() {
    return contents.isEmpty();
  }

  public void setContents(List<Content> contents) {
    // Copies into the existing list instead of keeping the caller's list; passing null leaves the
    // list empty.
    this.contents.clear();
    if (contents != null) {
      this.contents.addAll(contents);
    }
  }

  public ContentListWidgetItem() {
    super();
  }

  public ContentListWidgetItem(Parcel in) {
    super(in);
    contents = in.createTypedArrayList(Content.CREATOR);
    displayName = in.readString();
  }

  @Override
  public boolean hasMultipleImageResolutions() {
    return true;
  }
}
