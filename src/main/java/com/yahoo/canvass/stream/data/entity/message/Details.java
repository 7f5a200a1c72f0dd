/*
 * Holds a message body's user text plus lists of link and image details, filled from JSON by Gson
 * and carried as a Parcelable. Both lists start empty rather than null for an object built with
 * the no-arg constructor. writeToParcel and the private Parcel constructor must agree on order:
 * content, link list, image list, then localUri.
 */
package com.yahoo.canvass.stream.data.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Details implements Parcelable {

    @SerializedName("userText")
    private String content;

    @SerializedName("linkMessageDetails")
    private List<LinkMessageDetail> linkMessageDetails = new ArrayList<>();

    @SerializedName("imageMessageDetails")
    private List<ImageMessageDetail> imageMessageDetails = new ArrayList<>();

    /**
     * Carried through a Parcel but has no getter or setter in this class.
     */
    private String localUri;

    public Details() {
    }

    public String getContent() {
        return content;
    }

    public List<ImageMessageDetail> getImageMessageDetails() {
        // Returns the live list, so changes made by callers show up in this object.
        return imageMessageDetails;
    }

    public List<LinkMessageDetail> getLinkMessageDetails() {
        return linkMessageDetails;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        // writeList stores each element with its type, which the reader needs a class loader to
        // rebuild.
        dest.writeList(this.linkMessageDetails);
        dest.writeList(this.imageMessageDetails);
        dest.writeString(this.localUri);
    }

    private Details(Parcel in) {
        this.content = in.readString();
        // Fresh lists are created first because readList appends into the list it is given; the
        // class loaders let it rebuild each element type.
        this.linkMessageDetails = new ArrayList<LinkMessageDetail>();
        in.readList(this.linkMessageDetails, LinkMessageDetail.class.getClassLoader());
        this.imageMessageDetails = new ArrayList<ImageMessageDetail>();
        in.readList(this.imageMessageDetails, ImageMessageDetail.class.getClassLoader());
        // Read last because writeToParcel writes it last.
        this.localUri = in.readString();
    }

    public static final Creator<Details> CREATOR = new Creator<Details>() {
        @Override
        public Details createFromParcel(Parcel source) {
            return new Details(source);
        }

        @Override
        public Details[] newArray(int size) {
            return new Details[size];
        }
    };
}
