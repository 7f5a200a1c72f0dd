/*
 * Parses a grouped payload into a list of content lists plus a group name and passes it between
 * components as a Parcelable. fillFromJson reads the result object after the superclass parse and
 * fills displayName from group_name. It then builds one ContentListWidgetItem per content_lists
 * entry through that class's fillSubFields and keeps only the non-empty ones. The index getters
 * let callers ask for a sub-list's name or size without range checks of their own.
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

/**
 * A list of {@link ContentListWidgetItem}s
 *
 */
public class ContentListGroup extends WidgetItem {
  /* package */ static final String GROUP_NAME = "group_name";
  /* package */ static final String CONTENT_LISTS = "content_lists";

  /**
   * Rebuilding must follow writeToParcel's order: superclass fields, then the typed list, then
   * displayName.
   */
  public static final Parcelable.Creator<ContentListGroup> CREATOR =
      new Creator<ContentListGroup>() {

        @Override
        public ContentListGroup createFromParcel(Parcel source) {
          return new ContentListGroup(source);
        }

        @Override
        public ContentListGroup[] newArray(int size) {
          return new ContentListGroup[size];
        }
      };

  private List<ContentListWidgetItem> group = new ArrayList<>();
  private String displayName;

  @Override
  public int getWidgetType() {
    return 22;
  }

  @Override
  public void fillFromJson(JSONObject obj) throws JSONException {
    super.fillFromJson(obj);

    // Any failure inside, including a missing content_lists array, is rethrown as a JSONException
    // that carries the whole input object, so callers see one exception type.
    try {
      JSONObject result = getResult();
      if (result != null) {
        displayName = JsonUtils.getString(result, GROUP_NAME);
        JSONArray jsonArray = result.getJSONArray(CONTENT_LISTS);

        final int size = jsonArray.length();
        // Entries are appended to group without clearing it first, and a list whose items all fail
        // validation is dropped, so group can be shorter than content_lists.
        for (int i = 0; i < size; i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          ContentListWidgetItem contentListWidgetItem = new ContentListWidgetItem();
          contentListWidgetItem.fillSubFields(jsonObject);
          if (!contentListWidgetItem.isEmpty()) {
            group.add(contentListWidgetItem);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new JSONException("parsing error: " + obj);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeTypedList(group);
    dest.writeString(displayName);
  }

  public String getContentListDisplayNameByGroupIndex(int groupIndex) {
    if (group == null) {
      return null;
    }

    // An index out of range returns null instead of throwing; with three lists, index 3 or -1
    // gives null.
    if (groupIndex >= 0 && groupIndex < group.size()) {
      return group.get(groupIndex).getDisplayName();
    }
    return null;
  }

  public int getContentListSizeByGroupIndex(int groupIndex) {
    if (group == null) {
      return 0;
    }

    // Same range rule as the display-name lookup, but a bad index gives 0, the same as an empty
    // list.
    if (groupIndex >= 0 && groupIndex < group.size()) {
      return group.get(groupIndex).getSize();
    }
    return 0;
  }

  public String getDisplayName() {
    return displayName;
  }

  public List<ContentListWidgetItem> getGroup() {
    return group;
  }

  /**
   * Return the size of group
   *
   * @return size of group
   */
  public int getGroupSize() {
    if (group != null) {
      return group.size();
    }
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ContentListGroup that = (ContentListGroup) o;

    // Equality looks only at group and displayName, not at superclass fields, and the getClass
    // check keeps a subclass instance from matching this class.
    if (group != null ? !group.equals(that.group) : that.group != null) return false;
    return displayName != null ? displayName.equals(that.displayName) : that.displayName == null;
  }

  @Override
  public int hashCode() {
    int result = group != null ? group.hashCode() : 0;
    result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
    return result;
  }

  public ContentListGroup() {
    super();
  }

  public ContentListGroup(Parcel in) {
    super(in);
    group = in.createTypedArrayList(ContentListWidgetItem.CREATOR);
    displayName = in.readString();
  }
}
