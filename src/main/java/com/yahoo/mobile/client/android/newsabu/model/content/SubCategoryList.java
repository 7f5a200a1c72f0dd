/*
 * Builds a list of Category entries from the "subcategories" object's "result" array and carries
 * that list, plus a parent string, across Parcels. The parent is never read from JSON; only
 * setParent or a parcel sets it.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subcategory list model.
 *
 */
public class SubCategoryList implements BaseModel, Parcelable {

    private List<Category> list = new ArrayList<>();

    private String parent;

    public SubCategoryList() {
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // Clearing first means a missing or empty subcategories object or result array leaves the
        // list empty rather than stale.
        if (!list.isEmpty()) {
            list.clear();
        }

        JSONObject items = json.optJSONObject("subcategories");
        if (items != null && items.length() != 0) {
            JSONArray array = items.optJSONArray("result");
            if (array == null || array.length() == 0) {
                return;
            }

            int length = array.length();
            for (int i = 0; i < length; ++i) {
                // getJSONObject throws JSONException if an element is not an object, which stops
                // the loop and keeps the categories added before it.
                JSONObject categoryJson = array.getJSONObject(i);
                Category category = new Category();
                // Every entry built here gets type 10; only id and display_name come from the
                // JSON.
                category.setType(10);

                category.setId(JsonUtils.getString(categoryJson, "id"));
                category.setDisplayName(JsonUtils.getString(categoryJson, "display_name"));
                list.add(category);
            }
        }

    }

    public List<Category> getList() {
        return list;
    }

    public String getParent() {
        return parent;
    }

    /**
     * Copies the given elements into the existing list instead of keeping the caller's list; a
     * null argument makes addAll throw NullPointerException.
     */
    public void setList(List<Category> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The list is written before the parent, matching the order SubCategoryList(Parcel) reads
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        dest.writeString(parent);
    }

    public SubCategoryList(Parcel in) {
        list = in.createTypedArrayList(Category.CREATOR);
        parent = in.readString();
    }

    public static final Creator<SubCategoryList> CREATOR = new Creator<SubCategoryList>() {
        @Override
        public SubCategoryList createFromParcel(Parcel source) {
            return new SubCategoryList(source);
        }

        @Override
        public SubCategoryList[] newArray(int size) {
            return new SubCategoryList[size];
        }
    };
}
