/*
 * Widget item of type 140 that describes one scheduled program, taken from the first entry of the
 * result "array", with a live flag and a deeplink. fillFromJson sets the live flag from the type
 * of the program's first video. It reuses the existing ProgramParcelable only when that object's
 * current flag matches the new one, and replaces it otherwise. equals compares the program, the
 * deeplink and the live flag.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ProgramParcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveScheduleWidgetItem extends WidgetItem {

    @Nullable private ProgramParcelable mProgram;
    private boolean mIsCurrent;
    private String mDeeplink;

    public LiveScheduleWidgetItem() {}

    @Override
    public int getWidgetType() {
        return 140;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        LiveScheduleWidgetItem that = (LiveScheduleWidgetItem) obj;

        // When this item's program or deeplink is null, the result is false even against an
        // equal-looking item; only the identity check above can return true then.
        return (mProgram != null && mDeeplink != null && this.mProgram.equals(that.getProgram())
                && this.mDeeplink.equals(that.getDeeplink())
                && this.mIsCurrent == that.isCurrent());
    }

    @Nullable
    public ProgramParcelable getProgram() {
        return mProgram;
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);

        // The first "array" entry must be a JSON object. A missing or empty array throws
        // JSONException, and a non-object element fails the cast.
        JSONObject program =
                (JSONObject) getResult().getJSONArray("array").get(0);
        // The flag is true only when the first video's type is exactly "live".
        this.mIsCurrent = "live"
                .equals(((JSONObject) program.getJSONArray("videos").get(0))
                        .getString("type"));

        // The program is rebuilt when absent or when its current flag differs, so it is always
        // constructed with the matching flag. If the flag matches, the same object is refilled.
        if (this.mProgram == null) {
            this.mProgram = new ProgramParcelable(mIsCurrent);
        } else if (this.mProgram.isCurrent() != mIsCurrent) {
            this.mProgram = new ProgramParcelable(mIsCurrent);
        }

        this.mProgram.fillFromJson(program);

        // The deeplink comes from the top-level json, not the result. A missing key throws after
        // the program has already been updated.
        this.mDeeplink = json.getString("deeplink");
    }

    public boolean isCurrent() {
        return mIsCurrent;
    }

    public String getDeeplink() {
        return mDeeplink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order program, flag, deeplink must match the Parcel constructor, which reads after
        // super(in).
        dest.writeParcelable(mProgram, flags);
        dest.writeByte(this.mIsCurrent ? (byte) 1 : (byte) 0);
        dest.writeString(this.mDeeplink);
    }

    public LiveScheduleWidgetItem(Parcel in) {
        super(in);
        this.mProgram = in.readParcelable(Program.class.getClassLoader());
        // The flag is stored as byte 1 for true and 0 for false.
        this.mIsCurrent = in.readByte() == 1;
        this.mDeeplink = in.readString();
    }

    public static final Parcelable.Creator<LiveScheduleWidgetItem> CREATOR =
            new Parcelable.Creator<LiveScheduleWidgetItem>() {
                @Override
                public LiveScheduleWidgetItem createFromParcel(Parcel source) {
                    return new LiveScheduleWidgetItem(source);
                }

                @Override
                public LiveScheduleWidgetItem[] newArray(int size) {
                    return new LiveScheduleWidgetItem[size];
                }
            };
}
