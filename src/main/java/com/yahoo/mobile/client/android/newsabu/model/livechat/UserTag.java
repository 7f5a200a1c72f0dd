/*
 * Holds one tag read from JSON: question and option ids, a colour, icons, a name, a public flag,
 * linked video and channel details, a description and a time. It carries the same fields across a
 * Parcel. equals and hashCode compare a subset of the fields, leaving out colorString,
 * channelAvatar, desc and time, so two tags that differ only in those are equal. The Parcel write
 * and read orders must match field by field.
 */
package com.yahoo.mobile.client.android.newsabu.model.livechat;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTag implements BaseModel, Parcelable {

    private static final String TAG = "UserTag";

    private String questionId;
    private String optionId;
    /**
     * color is the ARGB int derived from colorString, and colorString keeps the raw text from
     * JSON.
     */
    private int color;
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
    private long time;

    public UserTag() {}

    @Override
    public boolean equals(Object o) {
        // Compares color, isPublic and nine string fields with null-safe equality; instanceof lets
        // subclass instances compare equal.
        if (this == o) return true;
        if (!(o instanceof UserTag)) return false;

        UserTag userTag = (UserTag) o;

        if (color != userTag.color) return false;
        if (isPublic != userTag.isPublic) return false;
        if (questionId != null ? !questionId.equals(userTag.questionId) : userTag.questionId != null)
            return false;
        if (optionId != null ? !optionId.equals(userTag.optionId) : userTag.optionId != null)
            return false;
        if (iconUrl != null ? !iconUrl.equals(userTag.iconUrl) : userTag.iconUrl != null)
            return false;
        if (tintIconUrl != null ? !tintIconUrl.equals(userTag.tintIconUrl) : userTag.tintIconUrl != null)
            return false;
        if (name != null ? !name.equals(userTag.name) : userTag.name != null) return false;
        if (type != null ? !type.equals(userTag.type) : userTag.type != null) return false;
        if (videoId != null ? !videoId.equals(userTag.videoId) : userTag.videoId != null)
            return false;
        if (channelId != null ? !channelId.equals(userTag.channelId) : userTag.channelId != null)
            return false;
        return channelName != null ? channelName.equals(userTag.channelName) : userTag.channelName == null;

    }

    @Override
    public int hashCode() {
        // Mixes exactly the fields equals compares, using the usual multiply-by-31 chain, so equal
        // tags hash alike in HashMap or HashSet; a field added to one method must be added to the
        // other.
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

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        this.questionId = JsonUtils.getString(jsonObject, "qid");
        this.optionId = JsonUtils.getString(jsonObject, "oid");
        // Worked example: "FF8800" parses to 0x00FF8800, and OR with 0xFF000000 gives 0xFFFF8800.
        // Text that is not plain hex makes parseInt throw NumberFormatException, which
        // fillFromJson does not catch.
        this.colorString = JsonUtils.getString(jsonObject, "color");
        // hex RGB with full alpha, opaque black when missing
        this.color = colorString != null ? Integer.parseInt(colorString, 16) | 0xFF000000 : 0xFF000000;
        this.iconUrl = JsonUtils.getString(jsonObject, "iconUrl");
        this.tintIconUrl = JsonUtils.getString(jsonObject, "tintIconUrl");
        this.name = JsonUtils.getString(jsonObject, "name");
        // Stored as a number, so any positive value means public, and zero or a negative value
        // means not public.
        this.isPublic = JsonUtils.getInt(jsonObject, "isPublic") > 0;
        this.type = JsonUtils.getString(jsonObject, "type");
        this.videoId = JsonUtils.getString(jsonObject, "videoId");
        this.channelId = JsonUtils.getString(jsonObject, "channelId");
        this.channelName = JsonUtils.getString(jsonObject, "channelName");
        this.channelAvatar = JsonUtils.getString(jsonObject, "channelAvatar");
        this.desc = JsonUtils.getString(jsonObject, "desc");
        this.time = JsonUtils.getLong(jsonObject, "time");
    }

    public String getChannelAvatar() {
        return channelAvatar;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getColor() {
        return color;
    }

    public String getColorString() {
        return colorString;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public long getTime() {
        return time;
    }

    public String getTintIconUrl() {
        return tintIconUrl;
    }

    public String getType() {
        return type;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPublic() {
        return isPublic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor exactly; the boolean goes
        // as one byte, 1 or 0.
        dest.writeString(this.questionId);
        dest.writeString(this.optionId);
        dest.writeInt(this.color);
        dest.writeString(this.colorString);
        dest.writeString(this.iconUrl);
        dest.writeString(this.tintIconUrl);
        dest.writeString(this.name);
        dest.writeByte(this.isPublic ? (byte) 1 : (byte) 0);
        dest.writeString(this.type);
        dest.writeString(this.videoId);
        dest.writeString(this.channelId);
        dest.writeString(this.channelName);
        dest.writeString(this.channelAvatar);
        dest.writeString(this.desc);
        dest.writeLong(this.time);
    }

    /**
     * Reads fields back in writeToParcel's order; color is restored as written rather than parsed
     * again from colorString.
     */
    public UserTag(Parcel in) {
        this.questionId = in.readString();
        this.optionId = in.readString();
        this.color = in.readInt();
        this.colorString = in.readString();
        this.iconUrl = in.readString();
        this.tintIconUrl = in.readString();
        this.name = in.readString();
        // Any non-zero byte reads back as true.
        this.isPublic = in.readByte() != 0;
        this.type = in.readString();
        this.videoId = in.readString();
        this.channelId = in.readString();
        this.channelName = in.readString();
        this.channelAvatar = in.readString();
        this.desc = in.readString();
        this.time = in.readLong();
    }

    /**
     * Used by Parcel and Bundle to rebuild a UserTag through the Parcel constructor.
     */
    public static final Creator<UserTag> CREATOR = new Creator<UserTag>() {
        @Override
        public UserTag createFromParcel(Parcel source) {
            return new UserTag(source);
        }

        @Override
        public UserTag[] newArray(int size) {
            return new UserTag[size];
        }
    };
}
