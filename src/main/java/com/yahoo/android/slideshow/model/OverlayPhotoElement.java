/*
 * Extends a slideshow element with details of the message a photo came from: sender, snippet,
 * subject, time and message id, plus the attachment's download URL, file type and size. All of
 * these are plain get/set state. The class travels as a Parcelable that writes the base element's
 * fields first and its own after them.
 */
package com.yahoo.android.slideshow.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class OverlayPhotoElement extends SlideShowElement {
    public String mPhotoSender;
    public String mPhotoSnippet;
    public String mPhotoSubject;
    public String mPhotoTime;
    public long mPhotoMessageId;
    public String mPhotoDownloadUrl;
    public String mPhotoFileType;
    public long mPhotoFileSize;

    public OverlayPhotoElement() {
    }

    /**
     * Calls the base constructor first so that reading starts past the base fields. The eight
     * reads then follow the order used by writeToParcel, with the two longs in their own slots.
     */
    private OverlayPhotoElement(Parcel in) {
        super(in);
        mPhotoSender = in.readString();
        mPhotoSnippet = in.readString();
        mPhotoSubject = in.readString();
        mPhotoTime = in.readString();
        mPhotoMessageId = in.readLong();
        mPhotoDownloadUrl = in.readString();
        mPhotoFileType = in.readString();
        mPhotoFileSize = in.readLong();
    }

    /**
     * A CREATOR on this class makes unparceling build an OverlayPhotoElement, so the subclass
     * fields come back instead of a bare SlideShowElement.
     */
    public static final Parcelable.Creator<OverlayPhotoElement> CREATOR =
            new Parcelable.Creator<OverlayPhotoElement>() {

                @Override
                public OverlayPhotoElement createFromParcel(Parcel source) {
                    return new OverlayPhotoElement(source);
                }

                @Override
                public OverlayPhotoElement[] newArray(int size) {
                    return new OverlayPhotoElement[size];
                }
            };

    public String getPhotoDownloadUrl() {
        return mPhotoDownloadUrl;
    }

    public long getPhotoFileSize() {
        return mPhotoFileSize;
    }

    @Nullable
    public String getPhotoFileType() {
        return mPhotoFileType;
    }

    public long getPhotoMessageId() {
        return mPhotoMessageId;
    }

    public String getPhotoSender() {
        return mPhotoSender;
    }

    public String getPhotoSnippet() {
        return mPhotoSnippet;
    }

    public String getPhotoSubject() {
        return mPhotoSubject;
    }

    public String getPhotoTime() {
        return mPhotoTime;
    }

    public void setPhotoDownloadUrl(String photoDownloadUrl) {
        mPhotoDownloadUrl = photoDownloadUrl;
    }

    public void setPhotoFileSize(long photoFileSize) {
        mPhotoFileSize = photoFileSize;
    }

    /**
     * Null is allowed here and survives parceling, because writeString and readString carry null
     * through.
     */
    public void setPhotoFileType(@Nullable String photoFileType) {
        mPhotoFileType = photoFileType;
    }

    public void setPhotoMessageId(long photoMessageId) {
        mPhotoMessageId = photoMessageId;
    }

    public void setPhotoSender(String photoSender) {
        mPhotoSender = photoSender;
    }

    public void setPhotoSnippet(String photoSnippet) {
        mPhotoSnippet = photoSnippet;
    }

    public void setPhotoSubject(String photoSubject) {
        mPhotoSubject = photoSubject;
    }

    public void setPhotoTime(String photoTime) {
        mPhotoTime = photoTime;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base fields must come first to match the super(in) call in the parcel constructor. A
        // new field has to be added at the same position on both sides.
        super.writeToParcel(parcel, flags);
        parcel.writeString(mPhotoSender);
        parcel.writeString(mPhotoSnippet);
        parcel.writeString(mPhotoSubject);
        parcel.writeString(mPhotoTime);
        parcel.writeLong(mPhotoMessageId);
        parcel.writeString(mPhotoDownloadUrl);
        parcel.writeString(mPhotoFileType);
        parcel.writeLong(mPhotoFileSize);
    }
}
