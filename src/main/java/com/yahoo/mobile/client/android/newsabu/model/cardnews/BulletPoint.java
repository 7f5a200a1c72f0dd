/*
 * A bullet-point news card built on NewsCard, adding a description, an optional background image,
 * bullet items and references. It is parsed from JSON or restored from a Parcel. Parsing skips
 * single bad entries instead of failing the card, and drops items whose text is blank. isValid is
 * false when no items remain, and getType reports 4. The Parcel constructor reads the fields in
 * the order writeToParcel writes them, after the superclass data.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletPoint extends NewsCard {
    private static final String BULLET_POINTS = "bullet_points";
    public static final Parcelable.Creator<BulletPoint> CREATOR = new Parcelable.Creator<BulletPoint>() {
        public BulletPoint createFromParcel(Parcel in) {
            // Always passes false as the isNativeAd argument when restoring from a Parcel.
            return new BulletPoint(in, false);
        }

        public BulletPoint[] newArray(int size) {
            return new BulletPoint[size];
        }
    };
    private static final String DESC = "desc";
    private static final String REFERENCES = "references";
    private BgImage bgImage;
    private ArrayList<BulletPointItem> bulletPointItems;
    private String desc;
    private ArrayList<Reference> references;

    public BulletPoint(JSONObject data) throws JSONException {
        super(data);
        // optString yields "" when "desc" is absent, so desc is never null after JSON parsing.
        this.desc = data.optString("desc");
        // A missing or non-object "bg_image" leaves bgImage null. A present object without "url"
        // makes BgImage throw, and that exception is not caught here, so it fails the whole card.
        JSONObject jsonObject = data.optJSONObject("bg_image");
        if (jsonObject != null) {
            this.bgImage = new BgImage(jsonObject);
        }
        // With no "bullet_points" array, bulletPointItems stays null; with an empty array it
        // becomes an empty list.
        JSONArray jsonArray = data.optJSONArray(BULLET_POINTS);
        if (jsonArray != null) {
            this.bulletPointItems = new ArrayList();
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // Each entry is parsed on its own, so a non-object element or one missing "text"
                // is logged and skipped. Example: [{"text":"a"},{"id":"x"},{"text":"  "}] keeps
                // one item.
                try {
                    BulletPointItem temp = new BulletPointItem(jsonArray.getJSONObject(i));
                    // Text that is null or only whitespace is excluded.
                    if (!(temp.getText() == null || temp.getText().trim().isEmpty())) {
                        this.bulletPointItems.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        JSONArray referenceArrays = data.optJSONArray(REFERENCES);
        if (referenceArrays != null) {
            this.references = new ArrayList();
            int count = referenceArrays.length();
            for (int i = 0; i < count; i++) {
                // Only a JSONException from an entry is caught, which skips that reference; any
                // other exception escapes the constructor.
                try {
                    this.references.add(new Reference(referenceArrays.getJSONObject(i)));
                } catch (JSONException jse) {
                    jse.printStackTrace();
                }
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Compares the superclass state first, then desc, bgImage, items and references, each in a
     * null-safe way; list equality is element by element, in order.
     */
    public boolean equals(Object o) {
        boolean equal = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        BulletPoint that = (BulletPoint) o;
        if (this.desc != null) {
            if (!this.desc.equals(that.desc)) {
                return false;
            }
        } else if (that.desc != null) {
            return false;
        }
        if (this.bgImage != null) {
            if (!this.bgImage.equals(that.bgImage)) {
                return false;
            }
        } else if (that.bgImage != null) {
            return false;
        }
        if (this.bulletPointItems != null) {
            if (!this.bulletPointItems.equals(that.bulletPointItems)) {
                return false;
            }
        } else if (that.bulletPointItems != null) {
            return false;
        }
        if (this.references != null) {
            equal = this.references.equals(that.references);
        } else if (that.references != null) {
            equal = false;
        }
        return equal;
    }

    @Nullable
    public BgImage getBgImage() {
        return this.bgImage;
    }

    @Nullable
    public List<BulletPointItem> getBulletPointItems() {
        return this.bulletPointItems;
    }

    public String getDesc() {
        return this.desc;
    }

    @Nullable
    public List<Reference> getReferences() {
        return this.references;
    }

    /**
     * True only when the list exists and holds at least one reference.
     */
    public boolean hasReferences() {
        return (this.references == null || this.references.isEmpty()) ? false : true;
    }

    public int hashCode() {
        int i = 0;
        // Follows the field order of equals:
        // ((((super*31+desc)*31+bgImage)*31+items)*31+references), with null counted as 0.
        int hashCode = ((super.hashCode() * 31) + (this.desc != null ? this.desc.hashCode() : 0)) * 31;
        if (this.bgImage != null) {
            i = this.bgImage.hashCode();
        } else {
            i = 0;
        }
        hashCode = (hashCode + i) * 31;
        if (this.bulletPointItems != null) {
            i = this.bulletPointItems.hashCode();
        } else {
            i = 0;
        }
        hashCode = (hashCode + i) * 31;
        if (this.references != null) {
            i = this.references.hashCode();
        } else {
            i = 0;
        }
        return hashCode + i;
    }

    public int getType() {
        return 4;
    }

    public boolean hasMainTitle() {
        return true;
    }

    public boolean hasTitle() {
        return true;
    }

    /**
     * CardStack.fillFromJson keeps only cards for which this returns true, so a bullet card with
     * no non-blank items is dropped from its stack.
     */
    public boolean isValid() {
        return (this.bulletPointItems == null || this.bulletPointItems.isEmpty()) ? false : true;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, and the Parcel constructor reads the superclass first too.
        // The order after that (desc, bgImage, items, references) must match the reads below.
        // writeTypedList marks a null list, so a null list comes back as null.
        super.writeToParcel(dest, flags);
        dest.writeString(this.desc);
        dest.writeParcelable(this.bgImage, flags);
        dest.writeTypedList(this.bulletPointItems);
        dest.writeTypedList(this.references);
    }

    public BulletPoint(Parcel in, boolean isNativeAd) {
        super(in, isNativeAd);
        this.desc = in.readString();
        this.bgImage = (BgImage) in.readParcelable(BgImage.class.getClassLoader());
        this.bulletPointItems = in.createTypedArrayList(BulletPointItem.CREATOR);
        this.references = in.createTypedArrayList(Reference.CREATOR);
    }
}
