/*
 * Holds a channel's title, uuid and avatar read from a DataSnapshot, and parcels them along with
 * its path. The fields start as empty strings. fillFromDataSnapshot overwrites all three with what
 * DataSnapshotUtils returns, and ChatRoomInfo drops a channel whose uuid comes back null. getClone
 * gives a copy with the same path and blank fields, and the Parcel constructor reads fields in
 * writeToParcel's order.
 */
package com.yahoo.mobile.client.android.livechat.core.model.firebase;

import android.nfc.FormatException;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;
import com.yahoo.mobile.client.android.livechat.core.DataSnapshotUtils;

public class LiveChannel extends FireBaseModel implements Parcelable ,Cloneable{
    private final static String TAG = "LiveChannel";


    private String title;
    private String uuid;
    private String avatar;

    public LiveChannel(String path) {
        super(path);
        title = "";
        uuid = "";
        avatar = "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return  super.clone();
    }

    @Override
    public void fillFromDataSnapshot(DataSnapshot dataSnapshot) throws FormatException {
        title = DataSnapshotUtils.getString(dataSnapshot, "title");
        uuid = DataSnapshotUtils.getString(dataSnapshot, "uuid");
        avatar = DataSnapshotUtils.getString(dataSnapshot, "avatar");
    }

    public String getAvatar() {
        return avatar;
    }

    public LiveChannel getClone(){
        try {
            LiveChannel liveChannel = (LiveChannel)clone();

            // Resets the fields so the copy keeps only the path. For example, a clone of a filled
            // channel at path channel has path channel and an empty title, uuid and avatar.
            liveChannel.title = "";
            liveChannel.uuid = "";
            liveChannel.avatar = "";
            return liveChannel;
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        // Null only when cloning is refused.
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(uuid);
        dest.writeString(avatar);
    }


    public static final Parcelable.Creator<LiveChannel> CREATOR = new Parcelable.Creator<LiveChannel>() {
        @Override
        public LiveChannel createFromParcel(Parcel source) {
            return new LiveChannel(source);
        }

        @Override
        public LiveChannel[] newArray(int size) {
            return new LiveChannel[size];
        }
    };

    /**
     * Reads path, title, uuid and avatar, the order writeToParcel writes them.
     */
    public LiveChannel(Parcel in) {
        super(in.readString());
        this.title = in.readString();
        this.uuid = in.readString();
        this.avatar = in.readString();
    }
}
