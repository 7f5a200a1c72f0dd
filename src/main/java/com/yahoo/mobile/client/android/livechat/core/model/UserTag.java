/*
 * Turns a JSON tag record into a value object that can also be sent through an Android Parcel. The
 * JSON constructor reads every field with the strict getters, so any missing key stops
 * construction with a JSONException. The Parcel constructor and writeToParcel move the same fields
 * in one fixed order and must be kept in step. Equality and hashing use a shared subset of the
 * fields, so tags built from either source compare the same way.
 */
package com.yahoo.mobile.client.android.livechat.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTag extends JsonModel {
    private static final String TAG = "UserTag";

    /**
     * Rebuilds tags from a Parcel through the Parcel constructor; Android looks up this public
     * static field by name when unparcelling.
     */
    public static final Parcelable.Creator<UserTag> CREATOR = new Parcelable.Creator<UserTag>() {
        @Override
        public UserTag createFromParcel(final Parcel source) {
            return new UserTag(source);
        }

        @Override
        public UserTag[] newArray(int size) {
            return new UserTag[size];
        }
    };

    private String questionId;
    private String optionId;
    /**
     * ARGB colour derived from colorString, with the alpha byte forced to fully opaque.
     */
    private int    color;
    private String colorString;
    private String iconUrl;
    private String tintIconUrl;
    private String name;
    private boolean isPublic;
    private String type;
    private String videoId;
    private String channelId;
    private String channelName;
    private String channelAvatar;
    private String desc;
    private long   time;

    public UserTag(final JSONObject json) throws JSONException {
        super(json);
        this.questionId = json.getString("qid");
        this.optionId = json.getString("oid");
        // getString throws if "color" is absent, so this key is required in every record.
        this.colorString = json.getString("color");
        if (colorString == null) {
            color = 0xFF000000;
        } else {
            // The text is parsed as base 16 with no prefix and OR-ed with 0xFF000000 to make it
            // opaque, so "FF8800" gives 0xFFFF8800 and "8800" gives 0xFF008800. A leading "#" or
            // other non-hex text makes parseInt throw NumberFormatException, which a caller
            // catching only JSONException will not catch.
            color = 0xFF000000 | Integer.parseInt(colorString, 16);
        }
        this.iconUrl = json.getString("iconUrl");
        this.tintIconUrl = json.getString("tintIconUrl");
        this.name = json.getString("name");
        // Any positive integer counts as public; zero or a negative value means not public.
        this.isPublic = json.getInt("isPublic") > 0;
        this.type = json.getString("type");
        this.videoId = json.getString("videoId");
        this.channelId = json.getString("channelId");
        this.channelName = json.getString("channelName");
        this.channelAvatar = json.getString("channelAvatar");
        this.desc = json.getString("desc");
        this.time = json.getLong("time");
    }

    /**
     * Required by {@link #CREATOR}.
     */
    public UserTag(final Parcel source) {
        // The base class reads its part of the parcel first, so the fields below start where it
        // stops.
        super(source);
        // Reads must match writeToParcel field for field and type for type; reordering, adding or
        // removing one on only one side shifts every later value.
        this.questionId = source.readString();
        this.optionId = source.readString();
        this.color = source.readInt();
        this.colorString = source.readString();
        this.iconUrl = source.readString();
        this.tintIconUrl = source.readString();
        this.name = source.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        this.isPublic = source.readByte() != 0;
        this.type = source.readString();
        this.videoId = source.readString();
        this.channelId = source.readString();
        this.channelName = source.readString();
        this.channelAvatar = source.readString();
        this.desc = source.readString();
        this.time = source.readLong();
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getOptionId() {
        return optionId;
    }

    public int getColor() {
        return color;
    }

    public String getColorString() {
        return colorString;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTintIconUrl() {
        return tintIconUrl;
    }

    public String getName() {
        return name;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public String getType() {
        return type;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelAvatar() {
        return channelAvatar;
    }

    public String getDesc() {
        return desc;
    }

    public long getTime() {
        return time;
    }

    /**
     * Writes the fields in exactly the order the Parcel constructor reads them, with color as an
     * int and isPublic as a single byte.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.questionId);
        dest.writeString(this.optionId);
        dest.writeInt(this.color);
        dest.writeString(this.colorString);
        dest.writeString(this.iconUrl);
        dest.writeString(this.tintIconUrl);
        dest.writeString(this.name);
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeString(this.type);
        dest.writeString(this.videoId);
        dest.writeString(this.channelId);
        dest.writeString(this.channelName);
        dest.writeString(this.channelAvatar);
        dest.writeString(this.desc);
        dest.writeLong(this.time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void fillFromJson(final JSONObject json) throws JSONException {
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserTag)) {
            return false;
        }

        final UserTag userTag = (UserTag) obj;

        // Primitive fields are checked first, then each string field with a null-safe comparison
        // in which two nulls count as equal.
        if (color != userTag.color) {
            return false;
        }
        if (isPublic != userTag.isPublic) {
            return false;
        }
        if (questionId != null ? !questionId.equals(userTag.questionId) : userTag.questionId != null) {
            return false;
        }
        if (optionId != null ? !optionId.equals(userTag.optionId) : userTag.optionId != null) {
            return false;
        }
        if (iconUrl != null ? !iconUrl.equals(userTag.iconUrl) : userTag.iconUrl != null) {
            return false;
        }
        if (tintIconUrl != null ? !tintIconUrl.equals(userTag.tintIconUrl) : userTag.tintIconUrl != null) {
            return false;
        }
        if (name != null ? !name.equals(userTag.name) : userTag.name != null) {
            return false;
        }
        if (type != null ? !type.equals(userTag.type) : userTag.type != null) {
            return false;
        }
        if (videoId != null ? !videoId.equals(userTag.videoId) : userTag.videoId != null) {
            return false;
        }
        if (channelId != null ? !channelId.equals(userTag.channelId) : userTag.channelId != null) {
            return false;
        }
        // colorString, channelAvatar, desc and time are not compared, so tags that differ only in
        // those are equal; hashCode leaves out the same four to stay consistent with equals.
        return channelName != null ? channelName.equals(userTag.channelName) : userTag.channelName == null;

    }

    @Override
    public int hashCode() {
        // Folds the same fields equals compares with a multiplier of 31, and a null field adds 0.
        // For example, a tag whose strings are all null, with color 0 and isPublic false, hashes
        // to 0.
        int result = questionId != null ? questionId.hashCode() : 0;
        result = 31 * result + (optionId != null ? optionId.hashCode() : 0);
        result = 31 * result + color;
        result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
        result = 31 * result + (tintIconUrl != null ? tintIconUrl.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (isPublic ? 1 : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (videoId != null ? videoId.hashCode() : 0);
        result = 31 * result + (channelId != null ? channelId.hashCode() : 0);
        result = 31 * result + (channelName != null ? channelName.hashCode() : 0);
        return result;
    }
}
