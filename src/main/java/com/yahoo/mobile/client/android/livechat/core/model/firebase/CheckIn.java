/*
 * Models a check-in poll for a chat room. Per-option counts come from the room snapshot; title,
 * type and option details are fetched once from the checkIn/<id> node of the LiveChat database.
 * fillFromDataSnapshot fills the counts and starts the fetch. The listener merges the counts into
 * the fetched options, reapplies the selected index and reports through the stored Callback.
 * hasMeta and pollingMeta let getMeta(Callback) answer at once, or start a fetch only when none is
 * pending. getClone copies the options so a copy changes independently.
 */
package com.yahoo.mobile.client.android.livechat.core.model.firebase;

import android.nfc.FormatException;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mobile.client.android.livechat.core.DataSnapshotUtils;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.model.IWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckIn extends FireBaseModel implements Parcelable, Cloneable, IWidget {

    private final static String TAG = "CheckIn";
    private final String id;
    private final String chatRoomId;

    private String title;
    private String type;
    private List<Option> options;
    /**
     * Index into options, or -1 for none. It survives a metadata reload and is reapplied to the
     * new list by position.
     */
    private int selected;
    private boolean hasMeta;
    /**
     * True from the moment a single-value listener is added until that listener fires or is
     * cancelled. It stops a second fetch from starting.
     */
    private boolean pollingMeta;
    private LiveChannel liveChannel;
    /**
     * Maps each id to the same Option objects held in options. Every place that replaces options
     * rebuilds this map.
     */
    private Map<String, Option> optionsMap;

    /**
     * Only the most recent callback passed to getMeta(Callback) is kept. It is told when the
     * pending fetch ends.
     */
    private Callback callback;

    public interface Callback {
        void onMetaReady(CheckIn checkIn);

        void getMetaError(CheckIn checkIn);
    }

    public CheckIn(String path, String id, String chatRoomId) {
        super(path);
        this.id = id;
        this.chatRoomId = chatRoomId;

        options = new ArrayList();
        hasMeta = false;
        pollingMeta = false;
        selected = -1;
        // Placeholder channel. ChatRoomInfo replaces it through setLiveChannel when the room has a
        // channel.
        liveChannel = new LiveChannel("channel");
        optionsMap = new HashMap();
    }

    private DatabaseReference getDatabaseReference() {
        return LiveChat.getInstance().getDatabase().getReference().child("checkIn").child(id);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void fillFromDataSnapshot(DataSnapshot dataSnapshot) throws FormatException {
        if (dataSnapshot.hasChild("users")) {

            // Each child of users is keyed by option id and holds a count; for example users {a:
            // 3} gives Option a with number 3. The cast expects the Long that Firebase returns for
            // whole numbers. Options are appended to the list, not replaced.
            for (DataSnapshot optionSnapshot : dataSnapshot.child("users").getChildren()) {
                Option option = new Option(optionSnapshot.getKey());
                option.setNumber((long) optionSnapshot.getValue());
                options.add(option);
                optionsMap.put(option.getId(), option);

            }
        }

        // Does not start another fetch while one is pending.
        if (!pollingMeta) {
            DatabaseReference databaseReference = getDatabaseReference();

            getMeta(databaseReference);
        }
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public CheckIn getClone() {
        try {
            // Object.clone copies fields shallowly. The list and map are replaced and each Option
            // is cloned, but liveChannel is still shared with the original.
            CheckIn checkIn = (CheckIn) this.clone();
            checkIn.options = new ArrayList();
            checkIn.optionsMap = new HashMap();
            for (Option option : options) {
                Option optionClone = (Option) option.clone();
                checkIn.options.add(optionClone);
                checkIn.optionsMap.put(optionClone.getId(), optionClone);
            }
            // A copy without metadata gets its own fetch. pollingMeta is cleared, and a null
            // callback replaces the shared one, so the copy's fetch notifies no one.
            if (!checkIn.hasMeta) {
                checkIn.pollingMeta = false;
                checkIn.getMeta((Callback) null);
            }
            return checkIn;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();

        }
        // Null only when cloning is refused.
        return null;
    }

    @Override
    public int getWidgetType() {
        return 2;
    }

    public String getId() {
        return id;
    }

    public LiveChannel getLiveChannel() {
        return liveChannel;
    }

    public void getMeta(DatabaseReference databaseReference) {
        // Captured so the anonymous listener can pass this object to the callback.
        final CheckIn checkIn = this;

        // A single-value listener fires once and is then removed, so each call ends in one
        // onDataChange or one onCancelled.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                title = DataSnapshotUtils.getString(dataSnapshot, "title");
                type = DataSnapshotUtils.getString(dataSnapshot, "type");
                // child returns a snapshot even for a missing key. A missing options node
                // therefore gives an empty option list and still sets hasMeta.
                DataSnapshot optionsSnapshot = dataSnapshot.child("options");
                if (optionsSnapshot != null) {
                    // Counts are saved by id before the list is rebuilt, because fetched options
                    // carry no counts. An id absent from users gets 0; for example, counts {a:3}
                    // with fetched options a and b give a=3 and b=0.
                    Map<String, Long> optionNumbers = new HashMap<>();
                    for (Option option : options) {
                        optionNumbers.put(option.getId(), option.getNumber());
                    }
                    List<Option> newOptions = new ArrayList<>();
                    optionsMap.clear();
                    for (DataSnapshot optionSnapshot : optionsSnapshot.getChildren()) {
                        try {
                            Option option = new Option(optionSnapshot.getKey());
                            option.fillFromDataSnapshot(optionSnapshot);
                            option.setNumber(optionNumbers.get(option.getId()) == null ? 0 : optionNumbers.get(option.getId()));
                            newOptions.add(option);
                            optionsMap.put(option.getId(), option);
                        } catch (FormatException e) {
                            e.printStackTrace();

                        }

                    }
                    options = newOptions;
                    // Applied by position, so the flag lands on whichever option now sits at the
                    // old index.
                    if (selected > -1 && selected < options.size()) {
                        options.get(selected).selected = true;
                    }
                    hasMeta = true;
                }
                if (callback != null) {
                    if (hasMeta) {
                        callback.onMetaReady(checkIn);
                    } else {
                        callback.getMetaError(checkIn);
                    }
                }
                // Reset after notifying. If hasMeta is still false, the next getMeta(Callback)
                // starts a fresh fetch.
                pollingMeta = false;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                pollingMeta = false;
                if (callback != null) {
                    callback.getMetaError(checkIn);
                }
            }
        });
        pollingMeta = true;
    }

    public Option getOption(String optionId) {
        return optionsMap.get(optionId);
    }

    public List<Option> getOptions() {
        return options;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Null when nothing is selected or the index lies outside the current list.
     */
    public Option getSelectedOption() {
        if (options.size() > 0 && selected > -1 && selected < options.size()) {
            return options.get(selected);
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean hasCompleteMeta() {
        return hasMeta;
    }

    public void setLiveChannel(LiveChannel liveChannel) {
        this.liveChannel = liveChannel;
    }

    /**
     * Flags move by position: the option at the old index is cleared and the one at the new index
     * is set. An index of -1 or past the end skips that side. For example, with three options,
     * setSelected(2) after 0 clears options[0] and flags options[2].
     */
    public void setSelected(int selected) {
        int oldSelected = this.selected;
        this.selected = selected;
        // clear the previous selection's flag and set the new one
        Option oldOption = null;
        Option newOption = null;
        if (options.size() > 0) {
            oldOption = oldSelected > -1 && oldSelected < options.size() ? options.get(oldSelected) : null;
            newOption = selected > -1 && selected < options.size() ? options.get(selected) : null;
        }
        if (oldOption != null) {
            oldOption.selected = false;
        }
        if (newOption != null) {
            newOption.selected = true;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor. liveChannel, optionsMap and callback are not
        // written; the map is rebuilt when reading.
        dest.writeString(path);
        dest.writeString(id);
        dest.writeString(chatRoomId);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeTypedList(options);
        dest.writeInt(selected);
        dest.writeByte((byte) (hasMeta ? 1 : 0));
        dest.writeByte((byte) (pollingMeta ? 1 : 0));

    }

    /**
     * Calls back at once when metadata is present; a null callback would throw on that path.
     * Otherwise it stores the callback, replacing any earlier one, and starts a fetch only if none
     * is pending.
     */
    public void getMeta(Callback callback) {
        if (hasMeta) {
            callback.onMetaReady(this);
        } else {
            this.callback = callback;
            if (!pollingMeta) {
                DatabaseReference databaseReference = getDatabaseReference();
                getMeta(databaseReference);
            }

        }
    }

    public static final Parcelable.Creator<CheckIn> CREATOR = new Parcelable.Creator<CheckIn>() {
        @Override
        public CheckIn createFromParcel(Parcel source) {
            return new CheckIn(source);
        }

        @Override
        public CheckIn[] newArray(int size) {
            return new CheckIn[size];
        }
    };

    public CheckIn(Parcel in) {
        super(in.readString());
        id = in.readString();
        chatRoomId = in.readString();
        title = in.readString();
        type = in.readString();
        options = in.createTypedArrayList(Option.CREATOR);
        selected = in.readInt();
        hasMeta = in.readByte() != 0;
        // The written pollingMeta byte is read only to keep the read position, then ignored. A
        // restored object has no listener, so a later getMeta(Callback) can fetch again.
        in.readByte();
        pollingMeta = false;
        optionsMap = new HashMap();
        for (Option option : options) {
            optionsMap.put(option.getId(), option);
        }
        // Not parceled, so a restored check-in gets the same placeholder as a new one.
        liveChannel = new LiveChannel("channel");
    }

    /**
     * One selectable check-in option. selected is set through CheckIn.setSelected, or restored
     * when the options are read.
     */
    public static class Option implements IFirebaseModel, Parcelable, Cloneable {
        private final String id;
        private String colorString;
        /**
         * ARGB value derived from colorString in fillFromDataSnapshot.
         */
        private int color;
        private String iconUrl;
        private String tintIconUrl;
        private String name;
        private String description;
        /**
         * Vote count taken from the room's users node and set by CheckIn. fillFromDataSnapshot
         * leaves it untouched.
         */
        private long number;
        private boolean selected;

        public Option(String id) {
            this.id = id;
            this.selected = false;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Shallow copy. Every field is a String or a primitive, so changes to the copy's
            // fields do not reach the original.
            return super.clone();
        }

        @Override
        public void fillFromDataSnapshot(DataSnapshot dataSnapshot) throws FormatException {
            this.colorString = DataSnapshotUtils.getString(dataSnapshot, "color");
            // colorString is hex RGB with the alpha byte forced opaque; for example "FF8800" gives
            // 0xFFFF8800, and a missing color gives opaque black. A non-hex string makes
            // Integer.parseInt throw NumberFormatException.
            this.color = colorString == null ? 0xFF000000 : 0xFF000000 | Integer.parseInt(colorString, 16);
            this.iconUrl = DataSnapshotUtils.getString(dataSnapshot, "iconUrl");

            this.tintIconUrl = DataSnapshotUtils.getString(dataSnapshot, "tintIconUrl");
            this.name = DataSnapshotUtils.getString(dataSnapshot, "name");
            this.description = DataSnapshotUtils.getString(dataSnapshot, "desc");
        }

        public int getColor() {
            return color;
        }

        public String getColorString() {
            return colorString;
        }

        public String getDescription() {
            return description;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getNumber() {
            return number;
        }

        public String getTintIconUrl() {
            return tintIconUrl;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setNumber(long number) {
            this.number = number;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order must match Option(Parcel).
            dest.writeString(this.id);
            dest.writeString(this.colorString);
            dest.writeInt(this.color);
            dest.writeString(this.iconUrl);
            dest.writeString(this.tintIconUrl);
            dest.writeString(this.name);
            dest.writeString(this.description);
            dest.writeLong(this.number);
            dest.writeByte((byte) (this.selected ? 1 : 0));
        }

        public static final Creator<Option> CREATOR = new Creator<Option>() {
            @Override
            public Option createFromParcel(Parcel source) {
                return new Option(source);
            }

            @Override
            public Option[] newArray(int size) {
                return new Option[size];
            }
        };

        public Option(Parcel in) {
            this.id = in.readString();
            this.colorString = in.readString();
            this.color = in.readInt();
            this.iconUrl = in.readString();
            this.tintIconUrl = in.readString();
            this.name = in.readString();
            this.description = in.readString();
            this.number = in.readLong();
            this.selected = in.readByte() != 0;
        }

        @Override
        public String toString() {
            return "Option{" +
                    "id='" + id + '\'' +
                    ", colorString='" + colorString + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", tintIconUrl='" + tintIconUrl + '\'' +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", number=" + number +
                    ", selected=" + selected +
                    ", color=" + color +
                    '}';
        }
    }
}
