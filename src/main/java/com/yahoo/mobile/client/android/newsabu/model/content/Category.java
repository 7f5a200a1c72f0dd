/*
 * Describes a news category: its ID, display name, type, two flags, raw parameters and a theme
 * with parsed colors. fillFromJson and setThemes store the theme as JSON text and decode its color
 * strings into ARGB ints, setting the theme text and the three color fields together. The same ten
 * fields are written to and read from a parcel in one fixed order, and equals and hashCode compare
 * all of them.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements BaseModel, Parcelable {

    public static final String ID_CARD_HOME = "cardhome";
    public static final String ID_HOT = "popular";
    public static final String ID_TOP_STORIES = "topstories";
    public static final String ID_MY_FOLLOW = "myfollow";

    /**
     * TYPE_ values for type; fillFromJson never sets type, so it stays 0 unless setType or a
     * parcel supplies it.
     */
    public static final int TYPE_STANDARD = 1; // normal category
    public static final int TYPE_SUB = 10;

    /**
     * Double-brace initialization makes MY_FOLLOW an anonymous subclass, so equals, which compares
     * getClass(), never finds it equal to a plain Category, even one with the same ID.
     */
    public static final Category MY_FOLLOW = new Category() {{
        setId(ID_MY_FOLLOW);
    }};

    /**
     * Source-only annotation marking int parameters that hold a TYPE_ value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private int type;
    private String id;
    private String displayName;
    private String themes;
    private String parameters;
    private boolean isFixed;
    private boolean isEntry;

    @ColorInt
    private int themeColor;

    @ColorInt
    private int navigationBarStartColor;
    @ColorInt
    private int navigationBarEndColor;

    public Category() {
    }

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        id = JsonUtils.getString(jsonObject, "id");
        displayName = JsonUtils.getString(jsonObject, "display_name");
        setThemes(jsonObject.optJSONObject("themes"));
        // optBoolean gives false when a flag is missing.
        isFixed = jsonObject.optBoolean("is_fixed");
        isEntry = jsonObject.optBoolean("is_entry");
        // parameters is stored as the array's JSON text and only when the array has entries; an
        // absent or empty array leaves any earlier value in place.
        JSONArray params = jsonObject.optJSONArray("parameters");
        if (params != null && params.length() > 0) {
            parameters = params.toString();
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    @ColorInt
    public int getNavigationBarEndColor() {
        return navigationBarEndColor;
    }

    @ColorInt
    public int getNavigationBarStartColor() {
        return navigationBarStartColor;
    }

    public String getParameters() {
        return parameters;
    }

    @ColorInt
    public int getThemeColor() {
        return themeColor;
    }

    public String getThemes() {
        return themes;
    }

    public int getType() {
        return type;
    }

    public boolean isEntry() {
        return isEntry;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsEntry(boolean isEntry) {
        this.isEntry = isEntry;
    }

    public void setIsFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    /**
     * Parses the text and applies it like a JSON theme; empty text is ignored, and malformed JSON
     * is printed and skipped, leaving the current theme and colors.
     */
    public void setThemes(String themes) {
        if (!StringUtils.isEmpty(themes)) {
            try {
                setThemes(new JSONObject(themes));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setType(@Type int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "{" +
                id +
                ", " + displayName +
                ", " + type +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as bytes; the order must match Category(Parcel).
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeString(id);
        out.writeString(displayName);
        out.writeString(themes);
        out.writeByte((byte) (isFixed ? 1 : 0));
        out.writeByte((byte) (isEntry ? 1 : 0));
        out.writeString(parameters);
        out.writeInt(themeColor);
        out.writeInt(navigationBarStartColor);
        out.writeInt(navigationBarEndColor);
    }

    public Category(Parcel in) {
        type = in.readInt();
        id = in.readString();
        displayName = in.readString();
        themes = in.readString();
        isFixed = in.readByte() != 0;
        isEntry = in.readByte() != 0;
        parameters = in.readString();
        themeColor = in.readInt();
        navigationBarStartColor = in.readInt();
        navigationBarEndColor = in.readInt();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Null or empty hex yields 0. Long.decode accepts both "0x" and "#" prefixes.
     */
    private static @ColorInt int getColor(String hex) {
        if (StringUtils.isEmpty(hex)) {
            return 0;
        }

        // Long.decode reads a value with no prefix as decimal and throws NumberFormatException on
        // bad text; intValue keeps the low 32 bits, so an eight-digit hex value keeps its alpha
        // byte.
        @ColorInt final int color = Long.decode(hex).intValue();
        // add an opaque alpha channel when the value has only 6 hex digits
        final boolean isAlphaMissing = (hex.startsWith("0x") && hex.length() == 8)
                || (hex.startsWith("#") && hex.length() == 7);
        // For "#336699" (length 7) the result is 0x336699 | 0xFF000000 = 0xFF336699; "#80336699"
        // has length 9 and is returned as decoded.
        return isAlphaMissing ? color | 0xFF000000 : color;
    }

    private void setThemes(JSONObject themes) {
        // A null or empty theme object changes nothing, keeping the previous theme and colors.
        if (themes == null || themes.length() == 0) {
            return;
        }

        this.themes = themes.toString();

        // optString returns an empty string for a missing color, which getColor turns into 0.
        this.themeColor = getColor(themes.optString("color"));

        JSONArray colors = themes.optJSONArray("navigationBarColorList");
        // Missing positions also come back empty and become 0, so a one-element list gives an end
        // color of 0.
        if (colors != null) {
            this.navigationBarStartColor = getColor(colors.optString(0));
            this.navigationBarEndColor = getColor(colors.optString(1));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category category = (Category) o;

        // Compares the same fields hashCode mixes, keeping the two consistent.
        if (type != category.type) return false;
        if (isFixed != category.isFixed) return false;
        if (isEntry != category.isEntry) return false;
        if (themeColor != category.themeColor) return false;
        if (navigationBarStartColor != category.navigationBarStartColor) return false;
        if (navigationBarEndColor != category.navigationBarEndColor) return false;
        if (id != null ? !id.equals(category.id) : category.id != null) return false;
        if (displayName != null ? !displayName.equals(category.displayName) : category.displayName != null)
            return false;
        if (themes != null ? !themes.equals(category.themes) : category.themes != null)
            return false;
        return parameters != null ? parameters.equals(category.parameters) : category.parameters == null;
    }

    @Override
    public int hashCode() {
        // Mixes the fields equals compares with the usual multiplier of 31; null strings count as
        // 0.
        int result = type;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (themes != null ? themes.hashCode() : 0);
        result = 31 * result + (isFixed ? 1 : 0);
        result = 31 * result + (isEntry ? 1 : 0);
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        result = 31 * result + themeColor;
        result = 31 * result + navigationBarStartColor;
        result = 31 * result + navigationBarEndColor;
        return result;
    }
}
