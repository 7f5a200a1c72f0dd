/*
 * Carries the metadata of one message: its type, author, timestamps, visibility, scoring and
 * context. Gson fills it from JSON through the @SerializedName keys, and it moves between Android
 * components as a Parcelable. Values arrive in one of three ways: Gson sets the fields directly,
 * callers use the setters, or CREATOR rebuilds an instance from a Parcel that writeToParcel wrote.
 * The Parcel path works only if writeToParcel and the Parcel constructor handle the fields in
 * exactly the same order.
 */
package com.yahoo.canvass.stream.data.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Objects;

public class Meta implements Parcelable {
    /**
     * These are string values a message type may take. getMessageType and setMessageType use plain
     * Strings, so nothing here limits the field to these values.
     */
    public static final String TEXT = "TEXT";
    public static final String IMAGE = "IMAGE";
    public static final String LINK = "LINK";
    public static final String UNPOSTED = "UNPOSTED";
    public static final String MESSAGE_TYPE_ARTICLE = "MESSAGE_TYPE_ARTICLE";

    /**
     * With source retention the annotation is dropped at compile time and is absent at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    /**
     * Android uses this to rebuild Meta objects from a Parcel. newArray only allocates an array of
     * nulls of the given size.
     */
    public static final Parcelable.Creator<Meta> CREATOR = new Parcelable.Creator<Meta>() {
        public Meta createFromParcel(Parcel source) {
            return new Meta(source);
        }

        public Meta[] newArray(int size) {
            return new Meta[size];
        }
    };

    @SerializedName("type")
    private String messageType;

    @SerializedName("author")
    private Author author;

    @SerializedName("createdAt")
    private long createdAt;

    @SerializedName("updatedAt")
    private long updatedAt;

    @SerializedName("visibility")
    private String visibility;

    @SerializedName("scoreAlgo")
    private String scoreAlgo;

    @SerializedName("contextInfo")
    private ContextInfo contextInfo;

    @SerializedName("mentions")
    private List<Mention> mentions;

    private String originalMessageType;

    public Meta() {
    }

    public String getMessageType() {
        return messageType;
    }

    public String getOriginalMessageType() {
        return originalMessageType;
    }

    public Author getAuthor() {
        return this.author;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public String getScoreAlgo() {
        return this.scoreAlgo;
    }

    public ContextInfo getContextInfo() {
        return this.contextInfo;
    }

    public List<Mention> getMentions() {
        return mentions;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setOriginalMessageType(String originalMessageType) {
        this.originalMessageType = originalMessageType;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the type, author, both timestamps, visibility, scoreAlgo, contextInfo and
        // originalMessageType, but not mentions. Objects.equals makes two nulls count as equal.
        if (this == o) return true;
        if (!(o instanceof Meta)) return false;

        Meta meta = (Meta) o;

        if (createdAt != meta.createdAt) return false;
        if (updatedAt != meta.updatedAt) return false;
        if (!Objects.equals(messageType, meta.messageType)) return false;
        if (!Objects.equals(author, meta.author)) return false;
        if (!Objects.equals(visibility, meta.visibility)) return false;
        if (!Objects.equals(scoreAlgo, meta.scoreAlgo)) return false;
        if (!Objects.equals(contextInfo, meta.contextInfo)) return false;
        return Objects.equals(originalMessageType, meta.originalMessageType);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects get equal hashes. A null
        // field contributes 0.
        int result = messageType != null ? messageType.hashCode() : 0;
        result = 31 * result + (author != null ? author.hashCode() : 0);
        // Folds the 64-bit value into an int by XORing its high and low halves. For
        // 0x0000000100000005 the shift gives 1, the XOR gives 0x0000000100000004, and the cast
        // keeps 4.
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        result = 31 * result + (int) (updatedAt ^ (updatedAt >>> 32));
        result = 31 * result + (visibility != null ? visibility.hashCode() : 0);
        result = 31 * result + (scoreAlgo != null ? scoreAlgo.hashCode() : 0);
        result = 31 * result + (contextInfo != null ? contextInfo.hashCode() : 0);
        result = 31 * result + (originalMessageType != null ? originalMessageType.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in Meta(Parcel). A new field has to be added
        // at the same position in both methods.
        dest.writeString(this.messageType);
        dest.writeParcelable(this.author, flags);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeString(this.visibility);
        dest.writeString(this.scoreAlgo);
        dest.writeParcelable(this.contextInfo, flags);
        // writeTypedList writes a marker for a null list, so createTypedArrayList restores null
        // rather than an empty list.
        dest.writeTypedList(this.mentions);
        dest.writeString(this.originalMessageType);
    }

    public Meta(Parcel in) {
        this.messageType = in.readString();
        // Each nested Parcelable is read with its own class's loader so that its CREATOR can be
        // found.
        this.author = in.readParcelable(Author.class.getClassLoader());
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        this.visibility = in.readString();
        this.scoreAlgo = in.readString();
        this.contextInfo = in.readParcelable(ContextInfo.class.getClassLoader());
        this.mentions = in.createTypedArrayList(Mention.CREATOR);
        this.originalMessageType = in.readString();
    }
}
