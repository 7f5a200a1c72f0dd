/*
 * Holds one chat room's settings, read from a Firebase DataSnapshot and passed between Android
 * components as a Parcelable. fillFromDataSnapshot copies the scalar fields. It then picks at most
 * one widget (Favor or PkCheers) and, when the child nodes exist, builds a LiveChannel and a
 * CheckIn, each with a path under this room's path. writeToParcel and the Parcel constructor must
 * use the same field order; int tags record which widget follows and whether a check-in follows.
 */
package com.yahoo.mobile.client.android.livechat.core.model.firebase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;
import com.yahoo.mobile.client.android.livechat.core.DataSnapshotUtils;
import com.yahoo.mobile.client.android.livechat.core.model.IWidget;
import com.yahoo.mobile.client.share.logging.Log;

public class ChatRoomInfo extends FireBaseModel implements Parcelable {
    private final static String TAG = "ChatRoomInfo";

    private String uuid;
    private String moderationTypeRawValue;
    private long endTime;
    private String yxsStatus;
    private IWidget widget;
    private CheckIn checkIn;
    /**
     * Tag written when no widget follows. The reading constructor's switch has no case for it, so
     * widget stays null.
     */
    private static final int WIDGET_NONE = -1;
    public static final int TYPE_MOD_PRE = 0;
    public static final int TYPE_MOD_POST = 1;
    private LiveChannel liveChannel;


    public ChatRoomInfo(String path, String uuid) {
        super(path);
        this.uuid = uuid;
        this.widget = null;
    }

    @Override
    public void fillFromDataSnapshot(DataSnapshot dataSnapshot) {
        moderationTypeRawValue = DataSnapshotUtils.getString(dataSnapshot, "moderationType");
        endTime = DataSnapshotUtils.getLong(dataSnapshot, "endTime");
        yxsStatus = DataSnapshotUtils.getString(dataSnapshot, "yxsStatus");
        // Favor is checked first, so a snapshot with both favor and teams children gives a Favor.
        // With neither, widget keeps its earlier value, which is null on a new object. An
        // exception is logged, and fields set before it stay as they are.
        try {
            if (dataSnapshot.hasChild("favor")) {
                Favor favor = new Favor(path + "/favor");
                favor.fillFromDataSnapshot(dataSnapshot.child("favor"));
                widget = favor;
            } else if (dataSnapshot.hasChild("teams")) {
                PkCheers pkCheer = new PkCheers(path + "/teams");
                pkCheer.fillFromDataSnapshot(dataSnapshot.child("teams"));
                widget = pkCheer;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "fillFromDataSnapshot get widget fail");
        }

        // The channel is parsed before the check-in so the check-in can receive it, and a channel
        // whose uuid comes back null is dropped. This block has its own try, so a widget failure
        // does not skip it.
        try {
            if (dataSnapshot.hasChild("channel")) {
                // This uses path + "/channel", as the other children do.
                liveChannel = new LiveChannel(path + "/channel");
                DataSnapshot channelSnapshot = dataSnapshot.child("channel");
                liveChannel.fillFromDataSnapshot(channelSnapshot);
                if (liveChannel.getUuid() == null) {
                    liveChannel = null;
                }

            }
            if (dataSnapshot.hasChild("checkIn")) {

                DataSnapshot checkinSnapshot = dataSnapshot.child("checkIn");
                String checkInId = DataSnapshotUtils.getString(checkinSnapshot, "id");
                // A check-in is built only when its id is present, because CheckIn reads its
                // metadata from checkIn/<id>. Its fillFromDataSnapshot also starts that metadata
                // fetch.
                if (checkInId != null) {
                    checkIn = new CheckIn(path + "/checkIn", checkInId, uuid);
                    checkIn.fillFromDataSnapshot(checkinSnapshot);
                    if (liveChannel != null) {
                        checkIn.setLiveChannel(liveChannel);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "fillFromDataSnapshot getcheckIn fail");
        }

    }

    public CheckIn getCheckIn() {
        return checkIn;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getId() {
        return uuid;
    }

    public LiveChannel getLiveChannel() {
        return liveChannel;
    }

    /**
     * Parses the raw string through ModerationType.fromString on every call; only the raw string
     * is parceled.
     */
    public ModerationType getModerationType() {
        return ModerationType.fromString(moderationTypeRawValue);
    }

    public String getModerationTypeRawValue() {
        return moderationTypeRawValue;
    }

    public IWidget getWidget() {
        return widget;
    }

    public String getYxsStatus() {
        return yxsStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(uuid);
        dest.writeString(moderationTypeRawValue);
        dest.writeLong(endTime);
        dest.writeString(yxsStatus);
        // Parcel layout: path, uuid, moderation type, end time, status, an int widget tag (-1
        // none, 0 Favor, 1 PkCheers) followed by the widget, then a 0/1 check-in flag followed by
        // the check-in. liveChannel is not written, so getLiveChannel returns null on a restored
        // object.
        if (widget == null) {
            dest.writeInt(WIDGET_NONE);
        } else {
            switch (widget.getWidgetType()) {
                case 0:
                    dest.writeInt(0);
                    dest.writeParcelable((Favor) widget, flags);
                    break;
                case 1:
                    dest.writeInt(1);
                    dest.writeParcelable((PkCheers) widget, flags);
                    break;
                // Any other widget type, such as CheckIn's 2, is written as none and comes back as
                // a null widget.
                default:
                    dest.writeInt(WIDGET_NONE);
                    break;
            }
        }
        dest.writeInt(checkIn != null ? 1 : 0);
        if (checkIn != null) {
            dest.writeParcelable(checkIn, flags);
        }

    }

    public static final Parcelable.Creator<ChatRoomInfo> CREATOR = new Parcelable.Creator<ChatRoomInfo>() {
        @Override
        public ChatRoomInfo createFromParcel(Parcel source) {
            return new ChatRoomInfo(source);
        }

        @Override
        public ChatRoomInfo[] newArray(int size) {
            return new ChatRoomInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. Changing one side without the other shifts
     * every later field.
     */
    public ChatRoomInfo(Parcel in) {
        super(in.readString());
        uuid = in.readString();
        moderationTypeRawValue = in.readString();
        endTime = in.readLong();
        yxsStatus = in.readString();
        int widgetType = in.readInt();
        // Tag -1 matches no case and leaves widget null.
        switch (widgetType) {
            case 0:
                widget = (IWidget) in.readParcelable(Favor.class.getClassLoader());
                break;
            case 1:
                widget = (IWidget) in.readParcelable(PkCheers.class.getClassLoader());
                break;
        }
        int hasCheckIn = in.readInt();
        if (hasCheckIn == 1) {
            checkIn = in.readParcelable(CheckIn.class.getClassLoader());
        }
    }
}
