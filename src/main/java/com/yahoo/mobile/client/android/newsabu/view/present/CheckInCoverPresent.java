/*
 * Builds the check-in tutorial cover by inflating its layout and binding the badge inside it to a
 * UserTagPresent. The presenter holds an image URL and a background color, and passes both to the
 * badge on inflate. In a UserTagPresent a background color of 0 is replaced by the cool_grey
 * resource. Only the image URL is written to a Parcel and read back from it.
 */
package com.yahoo.mobile.client.android.newsabu.view.present;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.view.BadgeView;

public class CheckInCoverPresent extends Present {

    /**
     * Lets the platform recreate instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<CheckInCoverPresent> CREATOR = new Parcelable.Creator<CheckInCoverPresent>() {
        @Override
        public CheckInCoverPresent createFromParcel(Parcel source) {
            return new CheckInCoverPresent(source);
        }

        @Override
        public CheckInCoverPresent[] newArray(int size) {
            return new CheckInCoverPresent[size];
        }
    };

    private String imageUrl;
    private int backgroundColor;

    public CheckInCoverPresent(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // Inflated without attaching to parent, so the caller must add the returned view itself.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_tutorial_checkin_cover, parent, false);

        BadgeView userTag = (BadgeView) layout.findViewById(R.id.fl_badge);
        userTag.bind(new UserTagPresent(layout.getResources(), imageUrl, backgroundColor));

        return layout;
    }


    /**
     * Supplies badge data from the given Resources on each call, except the background color,
     * which is fixed in the constructor.
     */
    public static class UserTagPresent implements BadgeView.BadgePresent {

        private Resources res;
        private String iconUrl;
        private int backgroundColor = 0;

        public UserTagPresent(Resources res, String iconUrl, int backgroundColor) {
            this.res = res;
            this.iconUrl = iconUrl;
            // A value of 0 means no color was given, so the cool_grey resource is used; any other
            // value is kept as passed.
            this.backgroundColor = (0 == backgroundColor)? res.getColor(R.color.cool_grey) : backgroundColor;
        }

        @Override
        public int getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public int[] getIconSize() {
            // The icon fills the avatar minus one stroke on each side. For example, a 48 px avatar
            // with a 2 px stroke gives a 44 by 44 px icon.
            int size = res.getDimensionPixelSize(R.dimen.userProfile_avatar_size) - res.getDimensionPixelSize(R.dimen.userProfile_avatar_stroke_width) * 2;
            return new int[] {size, size};
        }

        @Override
        public String getIconUrl() {
            return iconUrl;
        }

        @Override
        public int getStrokeColor() {
            return res.getColor(R.color.white);
        }

        @Override
        public int getStrokeWidth() {
            return res.getDimensionPixelOffset(R.dimen.checkin_popup_cover_stroke_width);
        }

        @Override
        public int getUnknownTextSizeDp() {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CheckInCoverPresent(String imageUrl, int backgroundColor) {
        this.imageUrl = imageUrl;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
    }

    /**
     * Reads back the single string that writeToParcel writes, in the same order.
     */
    public CheckInCoverPresent(Parcel in) {
        this.imageUrl = in.readString();
    }
}
