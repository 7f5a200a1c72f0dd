/*
 * Represents a comment or reply in a stream, filled from JSON by Gson, built locally from an
 * unposted Post, or rebuilt from a Parcel. When replyTo is non-empty the getters swap roles:
 * getMessageId returns replyTo, getReplyId returns messageId, and isReply tests messageId. equals
 * and hashCode use only meta, messageId and replyId. Fields without @SerializedName hold app-side
 * state such as deletion progress, error state, the root message and attached post details.
 */
package com.yahoo.canvass.stream.data.entity.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.yahoo.canvass.stream.data.entity.post.Post;
import com.yahoo.canvass.stream.data.entity.post.PostDetails;
import com.yahoo.canvass.stream.data.entity.user.CanvassUser;

import java.util.List;
import java.util.Objects;

public class Message implements Parcelable {
    @SerializedName("contextId")
    private String contextId;
    @SerializedName("namespace")
    private String namespace;
    @SerializedName("meta")
    private Meta meta;
    @SerializedName("tags")
    private List<String> tags;
    @SerializedName("details")
    private Details details;
    @SerializedName("reactionStats")
    private ReactionStats reactionStats;
    @SerializedName("replies")
    private List<Message> replies;
    @SerializedName("userLabels")
    private List<String> userLabels;
    @SerializedName("replyId")
    private String replyId;
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("index")
    private String index;
    @SerializedName("isAbuse")
    private boolean isAbuse;
    @SerializedName("vote")
    private String vote;
    @SerializedName("abuseReason")
    private String abuseReason;
    @SerializedName("replyTo")
    private String replyTo;

    /**
     * Set by the app through setIsDeleting and carried through a Parcel.
     */
    private boolean isDeleting;
    private Message rootMessage;
    /**
     * Set only by the Post constructor for LINK or IMAGE posts, or restored from a Parcel.
     */
    private PostDetails postDetails;
    private boolean isInErrorState;

    public Message() {

    }

    private void setPostDetails(PostDetails postDetails) {
        this.postDetails = postDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than getClass, so a subclass instance can equal a Message.
        if (!(o instanceof Message)) return false;
        Message message = (Message) o;
        // Compares the raw messageId and replyId fields, not the swapped values the getters
        // return.
        return Objects.equals(meta, message.meta)
                && Objects.equals(messageId, message.messageId)
                && Objects.equals(replyId, message.replyId);
    }

    public String getAbuseReason() {
        return abuseReason;
    }

    public String getContextId() {
        return contextId;
    }

    public Details getDetails() {
        return details;
    }

    public String getIndex() {
        return index;
    }

    /**
     * Example: with replyTo "r1" and messageId "m2" this returns "r1" and getReplyId returns "m2";
     * with replyTo null or empty both getters return their own fields.
     */
    public String getMessageId() {
        if (!TextUtils.isEmpty(replyTo)) {
            return replyTo;
        } else {
            return messageId;
        }
    }

    public Meta getMeta() {
        return meta;
    }

    public String getNamespace() {
        return namespace;
    }

    public PostDetails getPostDetails() {
        return postDetails;
    }

    public ReactionStats getReactionStats() {
        return reactionStats;
    }

    public List<Message> getReplies() {
        return replies;
    }

    public String getReplyId() {
        if (!TextUtils.isEmpty(replyTo)) {
            return messageId;
        } else {
            return replyId;
        }
    }

    public Message getRootMessage() {
        return rootMessage;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getUserLabels() {
        return userLabels;
    }

    public String getVote() {
        return vote;
    }

    @Override
    public int hashCode() {
        // Matches the fields equals uses, with each null field counted as 0.
        int result = (meta != null ? meta.hashCode() : 0);
        result = 31 * result + (messageId != null ? messageId.hashCode() : 0);
        result = 31 * result + (replyId != null ? replyId.hashCode() : 0);
        return result;
    }

    public boolean isAbuse() {
        return isAbuse;
    }

    public boolean isDeleting() {
        return isDeleting;
    }

    public boolean isInErrorState() {
        return isInErrorState;
    }

    public boolean isReply() {
        // With replyTo set, a message is a reply when messageId is non-empty; otherwise it is a
        // reply when replyId is non-empty.
        if (!TextUtils.isEmpty(replyTo)) {
            return !TextUtils.isEmpty(messageId);
        } else {
            return !TextUtils.isEmpty(replyId);
        }
    }

    public void setAbuseReason(String abuseReason) {
        this.abuseReason = abuseReason;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public void setInErrorState(boolean inErrorState) {
        isInErrorState = inErrorState;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setIsDeleting(boolean isDeleting) {
        this.isDeleting = isDeleting;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setReactionStats(ReactionStats reactionStats) {
        this.reactionStats = reactionStats;
    }

    public void setReplies(List<Message> replies) {
        this.replies = replies;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setRootMessage(Message rootMessage) {
        this.rootMessage = rootMessage;
    }

    public void setUserLabels(List<String> userLabels) {
        this.userLabels = userLabels;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; replies, userLabels and
        // rootMessage are not written, so a copy read back has them null.
        dest.writeString(this.contextId);
        dest.writeString(this.namespace);
        dest.writeParcelable(this.meta, flags);
        dest.writeParcelable(this.details, flags);
        dest.writeParcelable(this.reactionStats, flags);
        dest.writeParcelable(this.postDetails, flags);
        dest.writeStringList(this.tags);
        dest.writeString(this.messageId);
        // Booleans travel as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.isAbuse ? (byte) 1 : (byte) 0);
        dest.writeString(this.replyId);
        dest.writeString(this.vote);
        dest.writeString(this.abuseReason);
        dest.writeByte(this.isDeleting ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isInErrorState ? (byte) 1 : (byte) 0);
        dest.writeString(this.index);
        dest.writeString(this.replyTo);
    }

    /**
     * Builds a message marked UNPOSTED from a Post and the current user, with the ids, tags and
     * reaction fields left null.
     */
    public Message(Post unpostedMessage, CanvassUser user) {
        Details details = new Details();
        details.setContent(unpostedMessage.getUserText());

        Author author = new Author();
        author.setId(user.getAuthorId());
        author.setNickname(user.getAuthorName());
        author.setProfileImage(user.getAuthorImage());

        Meta meta = new Meta();
        // Creation time comes from the device clock in milliseconds.
        meta.setCreatedAt(System.currentTimeMillis());
        meta.setAuthor(author);
        meta.setMessageType("UNPOSTED");

        // Only the first PostDetails is examined; an empty list makes this a TEXT message.
        if (!unpostedMessage.getPostDetailsList().isEmpty()) {
            PostDetails postDetails = unpostedMessage.getPostDetailsList().get(0);

            // The isEmpty guard keeps a null type out of the switch, which would throw on null.
            if (!TextUtils.isEmpty(postDetails.getType())) {
                // Example: a type of "VIDEO" matches no case, so neither originalMessageType nor
                // postDetails is set.
                switch (postDetails.getType()) {
                    case "LINK":
                        meta.setOriginalMessageType("LINK");
                        setPostDetails(postDetails);
                        break;
                    case "IMAGE":
                        meta.setOriginalMessageType("IMAGE");
                        setPostDetails(postDetails);
                        break;
                }
            }
        } else {
            meta.setOriginalMessageType("TEXT");
        }

        setDetails(details);
        setMeta(meta);
    }

    /**
     * Reads fields in writeToParcel's order; the class loaders let each nested Parcelable be
     * rebuilt.
     */
    public Message(Parcel in) {
        this.contextId = in.readString();
        this.namespace = in.readString();
        this.meta = in.readParcelable(Meta.class.getClassLoader());
        this.details = in.readParcelable(Details.class.getClassLoader());
        this.reactionStats = in.readParcelable(ReactionStats.class.getClassLoader());
        this.postDetails = in.readParcelable(PostDetails.class.getClassLoader());
        // createStringArrayList pairs with the writeStringList call used when writing.
        this.tags = in.createStringArrayList();
        this.messageId = in.readString();
        this.isAbuse = in.readByte() != 0;
        this.replyId = in.readString();
        this.vote = in.readString();
        this.abuseReason = in.readString();
        this.isDeleting = in.readByte() != 0;
        this.isInErrorState = in.readByte() != 0;
        this.index = in.readString();
        this.replyTo = in.readString();
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
