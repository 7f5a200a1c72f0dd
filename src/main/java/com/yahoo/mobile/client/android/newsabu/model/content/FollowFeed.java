/*
 * Parses a followed-channel list and its paging numbers from a nested JSON reply and carries them
 * across components as a Parcelable. fillFromJson walks following_list down to the first element
 * of its result array. From that element it reads ChannelFollow entries out of items, plus offset,
 * total and count. recommendedFollowList is parcelled here but is not filled by this class's
 * parser; FollowFeedProvider fills it.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;
import com.yahoo.mobile.common.util.NewsLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowFeed implements BaseModel, Parcelable {
  public static final String TAG = "FollowFeed";

  public int offset;
  public int total;
  public int count;

  public List<ChannelFollow> followList = new ArrayList<ChannelFollow>();
  public List<ChannelFollow> recommendedFollowList = new ArrayList<ChannelFollow>();

  /**
   * Logs every field declared on the runtime class, statics included, at error level.
   * getDeclaredFields skips inherited fields, so on a FollowFeedProvider it logs nothing.
   */
  public void dump() throws IllegalAccessException {
    for (Field field : getClass().getDeclaredFields()) {
      field.setAccessible(true);
      String name = field.getName();
      Object value = field.get(this);
      NewsLog.e(TAG, "Field name: " + name + ", Field value: " + value);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void fillFromJson(JSONObject obj) throws JSONException {
    // A null input leaves all fields untouched.
    if (obj == null) {
      return;
    }

    final String FOLLOWING_LIST = "following_list";
    JSONObject followingList = JsonUtils.getJSONObject(obj, FOLLOWING_LIST);
    if (followingList != null) {
      final String RESULT = "result";
      JSONArray resultJsonArray = JsonUtils.getJSONArray(followingList, RESULT);

      if (resultJsonArray != null) {
        final String ITEMS = "items";
        // Only the first result element is read, and an empty result array makes getJSONObject
        // throw JSONException.
        JSONObject item = resultJsonArray.getJSONObject(0);
        if (item != null) {
          JSONArray itemJsonArray = JsonUtils.getJSONArray(item, ITEMS);

          if (itemJsonArray != null) {
            int arraySize = itemJsonArray.length();
            for (int i = 0; i < arraySize; i++) {
              JSONObject tmp = itemJsonArray.getJSONObject(i);
              // Empty objects are skipped, and each kept entry is appended, so repeated calls add
              // to the existing list.
              if (tmp != null && tmp.length() > 0) {
                ChannelFollow followList = new ChannelFollow();
                followList.fillFromJson(tmp);
                this.followList.add(followList);
              }
            }
          }

          // Paging values are read even when items is absent.
          final String OFFSET = "offset";
          offset = JsonUtils.getInt(item, OFFSET);

          final String TOTAL = "total";
          total = JsonUtils.getInt(item, TOTAL);

          final String COUNT = "count";
          count = JsonUtils.getInt(item, COUNT);
        }

      }
    }
  }

  public List<ChannelFollow> getFollows() {
    return followList;
  }

  public List<ChannelFollow> getRecommendedFollows() {
    return recommendedFollowList;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order here, three ints and then the two lists, must match the Parcel constructor
    // exactly.
    dest.writeInt(this.offset);
    dest.writeInt(this.total);
    dest.writeInt(this.count);
    dest.writeList(this.followList);
    dest.writeList(this.recommendedFollowList);
  }

  public FollowFeed() {
    // do nothing
  }

  public FollowFeed(Parcel in) {
    this.offset = in.readInt();
    this.total = in.readInt();
    this.count = in.readInt();
    // readList appends into the lists the field initializers already created and uses
    // ChannelFollow's class loader to rebuild each element.
    in.readList(this.followList, ChannelFollow.class.getClassLoader());
    in.readList(this.recommendedFollowList, ChannelFollow.class.getClassLoader());
  }

  public static final Parcelable.Creator<FollowFeed> CREATOR = new Parcelable.Creator<FollowFeed>() {
    @Override
    public FollowFeed createFromParcel(Parcel source) {
      return new FollowFeed(source);
    }

    @Override
    public FollowFeed[] newArray(int size) {
      return new FollowFeed[size];
    }
  };
}
