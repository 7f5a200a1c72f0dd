/*
 * Widget item of type 23 that holds a list of game entries. After WidgetItem parses the shared
 * fields, fillFromJson reads the "array" under getResult() and turns each element into a
 * GameModuleContent. Parceling writes the base state first and then the typed list, and the Parcel
 * constructor reads them back in the same order.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameModuleGroup extends WidgetItem {

    private List<GameModuleContent> itemList = new ArrayList<>();

    public GameModuleGroup() {}

    @Override
    public int getWidgetType() {
        return 23;
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // A null json returns before super is called, so the base fields are not touched either.
        if (json == null) {
            return;
        }

        super.fillFromJson(json);

        JSONObject results = getResult();
        // A missing "array" leaves itemList empty.
        JSONArray array = JsonUtils.getJSONArray(results, "array");

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                GameModuleContent lineup = new GameModuleContent();
                // getJSONObject throws for an element that is not an object, which stops the parse
                // partway through.
                lineup.fillFromJson(item);
                // Items are appended, so parsing twice into the same instance accumulates entries.
                itemList.add(lineup);
            }
        }
    }

    public List<GameModuleContent> getGameList() {
        return itemList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state must be written first because the Parcel constructor calls super(in) before
        // it reads the list.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(itemList);
    }

    public GameModuleGroup(Parcel in) {
        super(in);
        // The list read from the Parcel replaces the one built by the field initializer.
        this.itemList = in.createTypedArrayList(GameModuleContent.CREATOR);
    }

    public static final Parcelable.Creator<GameModuleGroup> CREATOR = new Parcelable.Creator<GameModuleGroup>() {
        @Override
        public GameModuleGroup createFromParcel(Parcel source) {
            return new GameModuleGroup(source);
        }

        @Override
        public GameModuleGroup[] newArray(int size) {
            return new GameModuleGroup[size];
        }
    };
}
