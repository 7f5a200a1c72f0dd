/*
 * Presents the follow tutorial cover by inflating a fixed layout without attaching it to the
 * parent. It holds no state, so writeToParcel writes nothing and the Parcel constructor reads
 * nothing. CREATOR lets the platform recreate it from a Parcel.
 */
package com.yahoo.mobile.client.android.newsabu.view.present;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.R;

public class FollowPopupPresent extends Present {

    public static final Parcelable.Creator<FollowPopupPresent> CREATOR = new Parcelable.Creator<FollowPopupPresent>() {
        @Override
        public FollowPopupPresent createFromParcel(Parcel source) {
            return new FollowPopupPresent(source);
        }

        @Override
        public FollowPopupPresent[] newArray(int size) {
            return new FollowPopupPresent[size];
        }
    };

    @Override
    public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        return inflater.inflate(R.layout.view_tutorial_follow_cover, parent, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes no data, so the matching Parcel constructor must read none.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public FollowPopupPresent() {
    }

    public FollowPopupPresent(Parcel in) {
    }
}
