/*
 * Reads a product entry from a DataSnapshot when it is constructed, mapping the imgUrl, itemUrl,
 * price, text and time keys into fields. These are exposed through getters and toString; unlike
 * the other models here, it is not Parcelable.
 */
package com.yahoo.mobile.client.android.livechat.core.model.firebase;

import android.nfc.FormatException;

import com.google.firebase.database.DataSnapshot;
import com.yahoo.mobile.client.android.livechat.core.DataSnapshotUtils;

public class LightProduct extends FireBaseModel {
    private String image;
    private String link;
    private String price;
    private String message;
    private long time;

    public LightProduct(String path, DataSnapshot dataSnapshot) throws FormatException {
        super(path);
        // Filling in the constructor means every instance is populated. An exception thrown while
        // filling propagates out of the constructor.
        fillFromDataSnapshot(dataSnapshot);
    }

    @Override
    public void fillFromDataSnapshot(DataSnapshot dataSnapshot) throws FormatException {
        this.image = DataSnapshotUtils.getString(dataSnapshot, "imgUrl");
        this.link = DataSnapshotUtils.getString(dataSnapshot, "itemUrl");
        this.price = DataSnapshotUtils.getString(dataSnapshot, "price");
        this.message = DataSnapshotUtils.getString(dataSnapshot, "text");
        this.time = DataSnapshotUtils.getLong(dataSnapshot, "time");
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public String getPrice() {
        return price;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // The bg_message_light label prints the message field, which comes from the text key.
        return "LightProduct{" +
                "path='" + path + '\'' +
                ", image='" + image + '\'' +
                ", link='" + link + '\'' +
                ", price='" + price + '\'' +
                ", bg_message_light='" + message + '\'' +
                ", time=" + time +
                '}';
    }
}
