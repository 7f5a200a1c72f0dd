/*
 * Holds one card stack entry and carries it across Android parcels. It is built either from a JSON
 * object or as a placeholder that has only a title. The JSON constructor requires a non-empty id
 * and most fields, and throws JSONException at the first one that is missing. The internal, tags
 * and promote keys are optional. The Parcel constructor and writeToParcel move the same fields in
 * the same order, so the two must change together.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardStackListItem implements Parcelable {

    private static final String BG_IMAGE = "bg_image";
    private static final String CATEGORY = "category";
    private static final String CREATE_TIME = "create_time";
    private static final String DESC = "desc";
    private static final String EDITOR = "editor";
    private static final String ID = "id";
    private static final String INTERNAL = "internal";
    private static final String LIKED = "liked";
    private static final String MODIFIED_TIME = "modified_time";
    private static final String POLL_UUID = "poll_uuid";
    private static final String PROFILE_ID = "profile_id";
    private static final String PROMOTE = "promote";
    private static final String PROPERTY = "property";
    private static final String REGION = "region";
    private static final String STATUS = "status";
    private static final String TAGS = "tags";
    private static final String THUMBNAIL = "thumbnail";
    private static final String TITLE = "title";
    private static final String TOTAL_PV_COUNT = "total_pv_count";
    private static final String TUMBLR_TAG = "tumblr_tag";
    private static final String YBRAIN_UUID = "ybrain_uuid";

    /**
     * Delegates to the JSON constructor, so it either returns a new item or throws; a
     * JSONException from a missing or empty id propagates to the caller.
     */
    @Nullable
    public static CardStackListItem newInstance(JSONObject jsonObject) throws JSONException{
        return new CardStackListItem(jsonObject);
    }

    public CardStackListItem(@NonNull final JSONObject json) throws JSONException{
        // isNull is true both when the key is absent and when it maps to JSON null, so both cases
        // are rejected before getString runs.
        if (json.isNull(ID)) {
            throw new JSONException("id is null");
        }
        id = json.getString(ID);
        // An id that is present but has length zero passes the null check, so it is rejected
        // separately here.
        if (id.isEmpty()) {
            throw new JSONException("id is empty");
        }

        // The get calls from here on are mandatory: any absent key throws JSONException and aborts
        // construction, so no half-filled item escapes.
        title = json.getString(TITLE);
        desc = json.getString(DESC);
        category = json.getString(CATEGORY);
        property = json.getString(PROPERTY);
        region = json.getString(REGION);
        editor = json.getString(EDITOR);
        pollUuid = json.getString(POLL_UUID);
        ybrainUuid = json.getString(YBRAIN_UUID);
        tumblrTag = json.getString(TUMBLR_TAG);
        status = json.getString(STATUS);
        createTime = json.getInt(CREATE_TIME);
        modifiedTime = json.getInt(MODIFIED_TIME);
        // bg_image must be present as a nested JSON object, which is handed to BgImage for
        // parsing.
        bgImage = new BgImage(json.getJSONObject(BG_IMAGE));
        thumbnail = json.getString(THUMBNAIL);
        profileId = json.getString(PROFILE_ID);
        // Optional flag that is true only for exactly 1: an absent key gives 0 and false, 1 gives
        // true, and 2 gives false.
        internal = json.optInt(INTERNAL, 0) == 1;

        // Optional: when the key is missing or is not an array, tags stays null, and an empty
        // array yields a zero-length array; in both cases hasTags reports false.
        final JSONArray jsonTags = json.optJSONArray(TAGS);
        if (jsonTags != null) {
            final int tagLength = jsonTags.length();
            tags = new String[tagLength];
            for (int i = 0; i < tagLength; ++i) {
                tags[i] = jsonTags.getString(i);
            }
        }

        // promote defaults to 0 when absent, whereas liked and total_pv_count below are required.
        promote = json.optInt(PROMOTE);
        liked = json.getInt(LIKED);
        totalPvCount = json.getInt(TOTAL_PV_COUNT);
    }

    private String id;
    private String title;
    private String desc;
    private String category;
    private String property;
    private String region;
    private String editor;
    private String pollUuid;
    private String ybrainUuid;
    private String tumblrTag;
    private String status;
    private int createTime;
    private int modifiedTime;
    private BgImage bgImage;
    private String thumbnail;
    private String profileId;
    private boolean internal;
    private String[] tags;
    private int promote;
    private int liked;
    private int totalPvCount;

    public static CardStackListItem newInstance(String title) {
        return new CardStackListItem(title);
    }

    /**
     * Strings default to empty so their getters return non-null, but bgImage and tags stay null
     * and promote, liked and totalPvCount keep the int default 0. Callers must null-check
     * getBgImage, and hasTags returns false for such an item.
     */
    public CardStackListItem(@NonNull String title) {
        this.id = "";
        this.title = title;
        this.desc = "";
        this.category = "";
        this.property = "";
        this.region = "";
        this.editor = "";
        this.pollUuid = "";
        this.ybrainUuid = "";
        this.tumblrTag = "";
        this.status = "";
        this.createTime = 0;
        this.modifiedTime = 0;
        this.bgImage = null;
        this.thumbnail = "";
        this.profileId = "";
        this.internal = false;
    }

    /* Getter part */
    public BgImage getBgImage() {
        return bgImage;
    }

    public String getCategory() {
        return category;
    }

    public int getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getEditor() {
        return editor;
    }

    public String getId() {
        return id;
    }

    public int getLiked() {
        return liked;
    }

    public int getModifiedTime() {
        return modifiedTime;
    }

    public String getPollUuid() {
        return pollUuid;
    }

    public String getProfileId() {
        return profileId;
    }

    public int getPromote() {
        return promote;
    }

    public String getProperty() {
        return property;
    }

    public String getRegion() {
        return region;
    }

    public String getStatus() {
        return status;
    }

    public String[] getTags() {
        return tags;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalPvCount() {
        return totalPvCount;
    }

    public String getTumblrTag() {
        return tumblrTag;
    }

    public String getYbrainUuid() {
        return ybrainUuid;
    }

    public boolean isInternal() {
        return internal;
    }

    /**
     * Treats a null array and an empty one alike as having no tags, so callers can test this
     * before iterating getTags.
     */
    public boolean hasTags() {
        return tags != null && tags.length > 0;
    }

    /* Parcelable part */
    public CardStackListItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        desc = in.readString();
        category = in.readString();
        property = in.readString();
        region = in.readString();
        editor = in.readString();
        pollUuid = in.readString();
        ybrainUuid = in.readString();
        tumblrTag = in.readString();
        status = in.readString();
        createTime = in.readInt();
        modifiedTime = in.readInt();
        // readParcelable restores a null bgImage, such as one from the title-only constructor, as
        // null.
        bgImage = in.readParcelable(BgImage.class.getClassLoader());
        thumbnail = in.readString();
        profileId = in.readString();
        internal = in.readByte() != 0;
        // createStringArray returns null when a null array was written, so an item without tags
        // still has none after unparceling.
        tags = in.createStringArray();
        promote = in.readInt();
        liked = in.readInt();
        totalPvCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(category);
        dest.writeString(property);
        dest.writeString(region);
        dest.writeString(editor);
        dest.writeString(pollUuid);
        dest.writeString(ybrainUuid);
        dest.writeString(tumblrTag);
        dest.writeString(status);
        dest.writeInt(createTime);
        dest.writeInt(modifiedTime);
        dest.writeParcelable(bgImage, flags);
        dest.writeString(thumbnail);
        dest.writeString(profileId);
        dest.writeByte((byte) (internal ? 1 : 0));
        dest.writeStringArray(tags);
        dest.writeInt(promote);
        dest.writeInt(liked);
        dest.writeInt(totalPvCount);
    }

    /**
     * Android looks up this static field by name to rebuild items from a Parcel; it routes to the
     * Parcel constructor.
     */
    public static final Creator<CardStackListItem> CREATOR = new Creator<CardStackListItem>() {
        @Override
        public CardStackListItem createFromParcel(Parcel in) {
            return new CardStackListItem(in);
        }

        @Override
        public CardStackListItem[] newArray(int size) {
            return new CardStackListItem[size];
        }
    };
}
