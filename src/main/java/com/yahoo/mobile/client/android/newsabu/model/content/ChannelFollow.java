/*
 * Holds one followable item (a channel, a provider or a tag), filled from one of five JSON shapes,
 * from a Parcel, or from the all-field constructor. Each fill method reads its own set of keys and
 * then sets followingType to mark which shape it came from. Fields that a fill method does not
 * read keep whatever value they already had. writeToParcel and the Parcel constructor handle the
 * same eleven fields in the same order, so the two must change together.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;
import com.yahoo.mobile.common.util.NewsLog;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json model for ChannelFollow objects
 */
public class ChannelFollow implements BaseModel, Parcelable {

    /**
     * Log tag used by dump.
     */
    private static final String TAG = ChannelFollow.class.getSimpleName();

    /**
     * Codes for followingType: fillFromJson sets 0, the two provider fill methods set 1, and the
     * two tag fill methods set 2.
     */
    public static final int FOLLOWING_TYPE_CHANNEL = 0;
    public static final int FOLLOWING_TYPE_PROVIDER = 1;
    public static final int FOLLOWING_TYPE_TAG = 2;

    /**
     * Starts as channel, so a no-arg instance counts as a channel until a fill method, the Parcel
     * constructor or the full constructor changes it.
     */
    public int followingType = FOLLOWING_TYPE_CHANNEL;
    public String display_name;
    public String id;
    public String type;
    public String summary;
    public int total_count;
    /**
     * Kept as text, unlike total_count, and carried through the Parcel with
     * writeString/readString.
     */
    public String unseen_count;
    public String avatar_url;
    public int avatar_width;
    public int avatar_height;
    public boolean is_subscribed;

    public ChannelFollow() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side shifts
     * every later field. The boolean arrives as a byte, and any nonzero value means subscribed.
     */
    public ChannelFollow(Parcel in) {
        display_name = in.readString();
        id = in.readString();
        type = in.readString();
        summary = in.readString();
        total_count = in.readInt();
        unseen_count = in.readString();
        avatar_url = in.readString();
        avatar_width = in.readInt();
        avatar_height = in.readInt();
        is_subscribed = in.readByte() != 0;
        followingType = in.readInt();
    }

    /**
     * Lets the Parcelable framework rebuild instances and arrays of this type from a Parcel.
     */
    public static final Creator<ChannelFollow> CREATOR = new Creator<ChannelFollow>() {
        @Override
        public ChannelFollow createFromParcel(Parcel in) {
            return new ChannelFollow(in);
        }

        @Override
        public ChannelFollow[] newArray(int size) {
            return new ChannelFollow[size];
        }
    };

    /**
     * Logs every declared field at error level via reflection, including static ones such as TAG,
     * CREATOR and the type codes. setAccessible lets it read private fields such as TAG.
     */
    public void dump() throws IllegalAccessException {
        final Class<?> cls = this.getClass();
        final Field[] fields = cls.getDeclaredFields();
        for (final Field field : fields) {
            field.setAccessible(true);
            final String name = field.getName();
            final Object value = field.get(this);
            NewsLog.e(TAG, "Field name: " + name + ", Field value: " + value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // A null object leaves every field unchanged.
        if (json != null) {
            display_name = JsonUtils.getString(json,"display_name");
            id= JsonUtils.getString(json, "id");
            type = JsonUtils.getString(json, "type");
            summary = JsonUtils.getString(json, "summary");
            total_count = JsonUtils.getInt(json, "total_count");
            unseen_count = JsonUtils.getString(json, "unseen_count");
            is_subscribed = JsonUtils.getBoolean(json, "is_subscribed");
            // Avatar data sits in a nested object here; when it is absent, the avatar url and size
            // keep their earlier values.
            JSONObject avatarJson = JsonUtils.getJSONObject(json, "avatar");
            if (avatarJson != null) {
                avatar_url = JsonUtils.getString(avatarJson,"original_url");
                avatar_height = JsonUtils.getInt(avatarJson, "original_height");
                avatar_width = JsonUtils.getInt(avatarJson, "original_width");
            }
            followingType = FOLLOWING_TYPE_CHANNEL;
        }
    }

    /**
     * The provider shape takes its count from "count" and reads "avatar" as a flat url string, not
     * a nested object. Avatar size, type, summary, unseen count and subscription state are not
     * touched.
     */
    public void fillFromJsonForProvider(JSONObject json) throws JSONException {
        if (json != null) {
            display_name = JsonUtils.getString(json,"display_name");
            id= JsonUtils.getString(json, "id");
            total_count = JsonUtils.getInt(json, "count");
            avatar_url = JsonUtils.getString(json, "avatar");
            followingType = FOLLOWING_TYPE_PROVIDER;
        }
    }

    /**
     * The recommended-provider shape uses different keys: provider_name for the name,
     * following_count for the count and provider_logo for the avatar url.
     */
    public void fillFromJsonForRecommendedProvider(JSONObject json) throws JSONException {
        if (json != null) {
            display_name = JsonUtils.getString(json,"provider_name");
            id= JsonUtils.getString(json, "id");
            total_count = JsonUtils.getInt(json, "following_count");
            avatar_url = JsonUtils.getString(json, "provider_logo");
            followingType = FOLLOWING_TYPE_PROVIDER;
        }
    }

    /**
     * The recommended-tag shape takes its display name from "term" and sets no avatar.
     */
    public void fillFromJsonForRecommendedTag(JSONObject json) throws JSONException {
        if (json != null) {
            display_name = JsonUtils.getString(json,"term");
            id= JsonUtils.getString(json, "id");
            total_count = JsonUtils.getInt(json, "following_count");
            followingType = FOLLOWING_TYPE_TAG;
        }
    }

    /**
     * Same as the provider shape but without an avatar, and marked as a tag.
     */
    public void fillFromJsonForTag(JSONObject json) throws JSONException {
        if (json != null) {
            display_name = JsonUtils.getString(json,"display_name");
            id= JsonUtils.getString(json, "id");
            total_count = JsonUtils.getInt(json, "count");
            followingType = FOLLOWING_TYPE_TAG;
        }
    }

    /**
     * The write order must match the Parcel constructor's read order; the boolean is written as
     * byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(display_name);
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(summary);
        dest.writeInt(total_count);
        dest.writeString(unseen_count);
        dest.writeString(avatar_url);
        dest.writeInt(avatar_width);
        dest.writeInt(avatar_height);
        dest.writeByte((byte) (is_subscribed ? 1 : 0));
        dest.writeInt(followingType);
    }

    public int getAvatarHeight() {
        return avatar_height;
    }

    public String getAvatarUrl() {
        return avatar_url;
    }

    public int getAvatarWidth() {
        return avatar_width;
    }

    public String getDisplayName() {
        return display_name;
    }

    public int getFollowingType() {
        return followingType;
    }

    public String getSummary() {
        return summary;
    }

    public int getTotalCount() {
        return total_count;
    }

    public String getType() {
        return type;
    }

    public String getUnseenCount() {
        return unseen_count;
    }

    /**
     * Returns the id field, whatever shape it was filled from.
     */
    public String getUuid() {
        return id;
    }

    public boolean isSubscribed() {
        return is_subscribed;
    }

    public void setIsSubscribed(boolean isSubscribed) {
        this.is_subscribed = isSubscribed;
    }

    /**
     * Takes height before width, the reverse of the Parcel order (width, then height), so callers
     * must pass the avatar size in that order.
     */
    public ChannelFollow(String mId, String mDisplayName, String mType,
                         String avatarUrl, int avatarHeight, int avatarWidth,
                         int total_count, String unseenCount, String summary, boolean isSubscribed, int followingType) {
        this.id = mId;
        this.display_name = mDisplayName;
        this.type = mType;
        this.avatar_url = avatarUrl;
        this.avatar_height = avatarHeight;
        this.avatar_width = avatarWidth;
        this.total_count = total_count;
        this.unseen_count = unseenCount;
        this.summary = summary;
        this.is_subscribed = isSubscribed;
        this.followingType = followingType;
    }
}
