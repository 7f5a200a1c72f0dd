/*
 * Parses a questionnaire listing response into a page of Item entries and carries it between
 * Android components through a Parcel. fillFromJson walks questionnairelist.result, reading the
 * page offset and total, and turns each element of items into an Item. Each Item's own
 * fillFromJson reads the item fields and folds its result_stats array into a map keyed by result
 * id, plus a running participant total. The static helpers map the type string to the TYPE_
 * constants and back. Each class writes its fields to a Parcel in one fixed order and its Parcel
 * constructor reads them back in that same order, so the two must always change together.
 */
package com.yahoo.mobile.client.android.newsabu.model.smartcontent;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;
import com.yahoo.mobile.common.util.ParcelableUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireList implements BaseModel, Parcelable {

    /**
     * Set only by the constructors; fillFromJson never touches it, so it keeps the value given at
     * construction.
     */
    private String category;
    /**
     * Page position and overall size, copied from the result object; the list size may differ from
     * total when only part of the set is returned.
     */
    private int offset;
    private int total;

    @NonNull
    private List <Item> list = new ArrayList <>();

    public QuestionnaireList(String category) {this.category = category; }

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        // getJSONObject throws JSONException when questionnairelist or its result object is
        // missing, so the whole parse fails instead of giving an empty page.
        JSONObject resultJsonObj = jsonObject.getJSONObject("questionnairelist").getJSONObject("result");
        offset = JsonUtils.getInt(resultJsonObj, "offset");
        total = JsonUtils.getInt(resultJsonObj, "total");
        // optJSONArray yields null when items is absent or not an array, and that case leaves the
        // list unchanged instead of failing.
        JSONArray jsonArray = resultJsonObj.optJSONArray("items");

        if (jsonArray != null) {
            int length = jsonArray
                    .length();

            for (int i = 0; i < length; i++) {
                // Each element must be an object. A non-object element throws and ends the loop,
                // and the items parsed before it stay in the list.
                JSONObject itemJson = jsonArray.getJSONObject(i);
                Item item = new Item();
                item.fillFromJson(itemJson);
                list.add(item);
            }
        }
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    @NonNull
    public List <Item> getList() {
        return list;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotal() {
        return total;
    }

    public static class Item implements BaseModel, Parcelable {

        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {}
        /**
         * Also the fallback for any type string other than quiz, aptitude or poll, including null.
         */
        public static final int TYPE_ALL = 0;
        public static final int TYPE_QUIZ = 1;
        public static final int TYPE_APTITUDE = 2;
        public static final int TYPE_POLL = 3;

        private String id;
        private int type;
        private String status;
        private String title;
        private String description;
        private String thumbnail;
        private String category;
        private boolean login;
        private boolean promote;
        private String region;
        private int updatedAt;
        private String editor;
        private String spaceId;
        private String property;
        private int startedAt;
        private int endedAt;

        @NonNull
        private LinkedHashMap <String, ResultStats> resultStats = new LinkedHashMap <>();

        /**
         * Sum of the count of every parsed result_stats entry, not the size of the map; counts 3
         * and 5 give 8. setParticipantCount can overwrite it.
         */
        private int participantCount = 0;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getEditor() {
            return editor;
        }

        public String getRegion() {
            return region;
        }

        public String getCategory() {
            return category;
        }

        public String getDescription() {
            return description;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public int getUpdatedAt() {
            return updatedAt;
        }

        public int getStartedAt() {
            return startedAt;
        }

        public int getEndedAt() {
            return endedAt;
        }

        public boolean isLogin() {
            return login;
        }

        public String getSpaceId() {
            return spaceId;
        }

        public String getProperty() {
            return property;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Case-insensitive, so ACTIVE or Active also count; a null status gives false.
         */
        public boolean isStatusActive() {
            return "active".equalsIgnoreCase(status);
        }

        public boolean isPromote() {
            return promote;
        }

        @NonNull
        public LinkedHashMap <String, ResultStats> getResultStats() {
            return resultStats;
        }

        public int getParticipantCount() {
            return participantCount;
        }

        public void setParticipantCount(int participantCount) {
            this.participantCount = participantCount;
        }

        /**
         * Returns -1 when no result with that id was parsed, so callers can tell a missing result
         * from a count of 0.
         */
        public int getResultCount(String id) {
            ResultStats resultStats = this.resultStats.get(id);
            return null == resultStats ? -1 : resultStats.getCount();
        }

        @Override
        public void fillFromJson(JSONObject jsonObject) throws JSONException {

            id = JsonUtils.getString(jsonObject, "id");
            // The raw string is not kept. Unknown values collapse to TYPE_ALL, so converting back
            // with convertTypeToString yields an empty string.
            type = convertTypeString(JsonUtils.getString(jsonObject, "type"));
            status = JsonUtils.getString(jsonObject, "status");
            title = JsonUtils.getString(jsonObject, "title");
            description = JsonUtils.getString(jsonObject, "description");
            thumbnail = JsonUtils.getString(jsonObject, "thumbnail");
            category = JsonUtils.getString(jsonObject, "category");
            login = JsonUtils.getBoolean(jsonObject, "login");
            promote = JsonUtils.getBoolean(jsonObject, "promote");
            region = JsonUtils.getString(jsonObject, "region");
            updatedAt = JsonUtils.getInt(jsonObject, "updated_at");
            editor = JsonUtils.getString(jsonObject, "editor");
            spaceId = JsonUtils.getString(jsonObject, "spaceid");
            property = JsonUtils.getString(jsonObject, "property");
            startedAt = JsonUtils.getInt(jsonObject, "started_at");
            endedAt = JsonUtils.getInt(jsonObject, "ended_at");

            JSONArray jsonArray = jsonObject.optJSONArray("result_stats");
            if (jsonArray != null) {
                int length = jsonArray
                        .length();

                for (int i = 0; i < length; i++) {
                    JSONObject resultStatsJson = jsonArray.getJSONObject(i);
                    ResultStats resultsStats = new ResultStats();
                    resultsStats.fillFromJson(resultStatsJson);
                    this.resultStats.put(resultsStats.getId(), resultsStats);

                    // Adds to the existing total rather than resetting it, so repeated ids are
                    // counted each time even though the map keeps only the last value. Two entries
                    // with id a and counts 2 and 3 leave a map value of 3 and a total of 5.
                    participantCount += resultsStats.getCount();
                }
            }
        }

        public Item() {}

        @Override
        public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeInt(type);
            dest.writeString(status);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(thumbnail);
            dest.writeString(category);
            dest.writeByte(login ? (byte) 1 : (byte) 0);
            dest.writeByte(promote ? (byte) 1 : (byte) 0);
            dest.writeString(region);
            dest.writeInt(updatedAt);
            dest.writeString(editor);
            dest.writeString(spaceId);
            dest.writeString(property);
            dest.writeInt(startedAt);
            dest.writeInt(endedAt);

            ParcelableUtils.writeParcelableMapWithStringKey(dest, flags, resultStats);
            dest.writeInt(participantCount);
        }

        public Item(Parcel in) {
            id = in.readString();
            type = in.readInt();
            status = in.readString();
            title = in.readString();
            description = in.readString();
            thumbnail = in.readString();
            category = in.readString();
            // Any nonzero byte reads as true, matching the 1 or 0 written above.
            login = in.readByte() != 0;
            promote = in.readByte() != 0;
            region = in.readString();
            updatedAt = in.readInt();
            editor = in.readString();
            spaceId = in.readString();
            property = in.readString();
            startedAt = in.readInt();
            endedAt = in.readInt();

            // Replaces the initially empty map with the one read back, so the class passed here
            // must match the value type written.
            resultStats = ParcelableUtils.readParcelableMapWithStringKey(in, ResultStats.class);
            participantCount = in.readInt();
        }

        public static final Parcelable.Creator <Item> CREATOR = new Parcelable.Creator <Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    /**
     * Exact, case-sensitive match: quiz maps to TYPE_QUIZ, while Poll or null fall through to
     * TYPE_ALL.
     */
    public static int convertTypeString(String type) {

        if ("quiz".equals(type)) {
            return Item.TYPE_QUIZ;
        }
        if ("aptitude".equals(type)) {
            return Item.TYPE_APTITUDE;
        }
        if ("poll".equals(type)) {
            return Item.TYPE_POLL;
        }

        return Item.TYPE_ALL;
    }

    /**
     * Inverse of convertTypeString for the three named types. TYPE_ALL and any other int return an
     * empty string, not null.
     */
    public static String convertTypeToString(int type) {

        String result = "";
        switch (type) {

            case Item.TYPE_QUIZ:
                result = "quiz";
                break;

            case Item.TYPE_APTITUDE:
                result = "aptitude";
                break;

            case Item.TYPE_POLL:
                result = "poll";
                break;
        }

        return result;
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeInt(offset);
        dest.writeInt(total);
        dest.writeTypedList(list);

    }

    public QuestionnaireList(Parcel in) {
        category = in.readString();
        offset = in.readInt();
        total = in.readInt();
        // Replaces the initial empty list with a fresh list built through Item.CREATOR.
        list = in.createTypedArrayList(Item.CREATOR);

    }

    public static final Parcelable.Creator <QuestionnaireList> CREATOR = new Parcelable.Creator <QuestionnaireList>() {
        @Override
        public QuestionnaireList createFromParcel(Parcel in) {
            return new QuestionnaireList(in);
        }

        @Override
        public QuestionnaireList[] newArray(int size) {
            return new QuestionnaireList[size];
        }
    };
}
