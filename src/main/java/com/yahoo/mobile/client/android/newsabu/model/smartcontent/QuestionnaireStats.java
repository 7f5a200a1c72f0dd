/*
 * Parses the vote statistics of one questionnaire into nested maps and carries them through a
 * Parcel. fillFromJson takes the first entry of questionnairestats.result and keys each
 * question_stats entry by question id, each holding its option counts keyed by option id. It keys
 * each result_stats entry by result id while summing result counts into the participant total. The
 * lookup methods walk those maps and return -1 for any absent id. Each writeToParcel and its
 * matching Parcel constructor must keep the same field order.
 */
package com.yahoo.mobile.client.android.newsabu.model.smartcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;
import com.yahoo.mobile.common.util.ParcelableUtils;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireStats implements BaseModel, Parcelable{
    private String id;
    private int tsUpdate;

    /**
     * Both maps keep JSON order of first appearance; a repeated id replaces the value in place.
     */
    private LinkedHashMap <String, QuestionStats> questionStatsList = new LinkedHashMap <>();
    private LinkedHashMap <String, ResultStats> resultStatsList = new LinkedHashMap <>();

    private int participantCount = 0;

    /**
     * questionnaire_id overwrites this id once fillFromJson reaches a result entry. If result is
     * absent, the id stays as given.
     */
    public QuestionnaireStats(String id) {this.id = id;}

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {

        // A missing questionnairestats object throws. A missing result array just returns, leaving
        // the constructor id and empty maps.
        JSONArray resultJsonArr = jsonObject.getJSONObject("questionnairestats").optJSONArray("result");
        if (null == resultJsonArr) {
            return;
        }

        // only the first result entry is used
        jsonObject = resultJsonArr.getJSONObject(0);

        // An empty result array has already thrown JSONException at index 0, so reaching here
        // means at least one entry exists.
        id = JsonUtils.getString(jsonObject, "questionnaire_id");
        tsUpdate = JsonUtils.getInt(jsonObject, "ts_update");

        // Unlike the list model, question_stats and result_stats are required here: getJSONArray
        // throws if either is missing.
        JSONArray jsonArray = jsonObject.getJSONArray("question_stats");
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject questionStatsJson = jsonArray.getJSONObject(i);
            QuestionStats questionStats = new QuestionStats();
            questionStats.fillFromJson(questionStatsJson);
            questionStatsList.put(questionStats.getId(), questionStats);
        }

        jsonArray = jsonObject.getJSONArray("result_stats");
        length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject resultStatsJson = jsonArray.getJSONObject(i);
            ResultStats resultStats = new ResultStats();
            resultStats.fillFromJson(resultStatsJson);
            resultStatsList.put(resultStats.getId(), resultStats);

            // Sums every result count, repeated ids included; counts 4 and 6 give 10 even if the
            // map keeps only the 6.
            participantCount += resultStats.getCount();
        }
    }

    public String getId() {
        return id;
    }

    public int getTsUpdate() {
        return tsUpdate;
    }

    public LinkedHashMap <String, QuestionStats> getQuestionStatsList() {
        return questionStatsList;
    }

    public LinkedHashMap <String, ResultStats> getResultStatsList() {
        return resultStatsList;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    /**
     * -1 signals an unknown result id, distinct from a stored count of 0.
     */
    public int getResultCount(String id) {
        ResultStats resultStats = this.resultStatsList.get(id);
        return null == resultStats ? -1: resultStats.getCount();
    }

    /**
     * Resolves the question first, then the option. For example, if question q1 exists but has no
     * option o9, the result is -1, the same as for an unknown question.
     */
    public int getQuestionOptionCount(String questionId, String optionId) {
        QuestionStats questionStats = questionStatsList.get(questionId);
        if (null == questionStats) {return -1;}
        LinkedHashMap <String, OptionCount> optionCountsList = questionStats.getOptionCountsList();
        if (null == optionCountsList) {return -1;}
        OptionCount optionCount = optionCountsList.get(optionId);
        return null == optionCount ? -1 : optionCount.getCount();
    }

    /**
     * Leaves id null and both maps empty until fillFromJson runs.
     */
    public QuestionnaireStats() {}

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(tsUpdate);

        ParcelableUtils.writeParcelableMapWithStringKey(dest, flags, questionStatsList);
        ParcelableUtils.writeParcelableMapWithStringKey(dest, flags, resultStatsList);
        dest.writeInt(participantCount);
    }

    public QuestionnaireStats(Parcel in) {

        id = in.readString();
        tsUpdate = in.readInt();
        questionStatsList = ParcelableUtils.readParcelableMapWithStringKey(in, QuestionStats.class);
        resultStatsList = ParcelableUtils.readParcelableMapWithStringKey(in, ResultStats.class);
        participantCount = in.readInt();

    }

    public static final Parcelable.Creator <QuestionnaireStats> CREATOR = new Parcelable.Creator <QuestionnaireStats>() {
        @Override
        public QuestionnaireStats createFromParcel(Parcel in) {
            return new QuestionnaireStats(in);
        }

        @Override
        public QuestionnaireStats[] newArray(int size) {
            return new QuestionnaireStats[size];
        }
    };

    /**
     * Option counts for one question, keyed by option id in order of first appearance.
     */
    public static class QuestionStats implements BaseModel, Parcelable {
        private String id;
        private LinkedHashMap <String, OptionCount> optionCountsList = new LinkedHashMap <>();

        public QuestionStats() {}

        @Override
        public void fillFromJson(JSONObject jsonObject) throws JSONException {
            id = JsonUtils.getString(jsonObject, "question_id");

            // option_counts is required; if it is absent, getJSONArray throws and the whole
            // statistics parse fails.
            JSONArray jsonArray = jsonObject.getJSONArray("option_counts");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject optionCountJsonObj = jsonArray.getJSONObject(i);
                OptionCount optionCount = new OptionCount();
                optionCount.fillFromJson(optionCountJsonObj);
                optionCountsList.put(optionCount.getId(), optionCount);
            }
        }

        public String getId() {
            return id;
        }

        public LinkedHashMap <String, OptionCount> getOptionCountsList() {
            return optionCountsList;
        }

        @Override
        public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);

            ParcelableUtils.writeParcelableMapWithStringKey(dest, flags, optionCountsList);
        }

        public QuestionStats(Parcel in) {
            id = in.readString();
            optionCountsList = ParcelableUtils.readParcelableMapWithStringKey(in, OptionCount.class);
        }

        public static final Parcelable.Creator <QuestionStats> CREATOR = new Parcelable.Creator <QuestionStats>() {
            @Override
            public QuestionStats createFromParcel(Parcel in) {
                return new QuestionStats(in);
            }

            @Override
            public QuestionStats[] newArray(int size) {
                return new QuestionStats[size];
            }
        };
    }

    /**
     * Tally for one option, read from option_id and count.
     */
    public static class OptionCount implements BaseModel, Parcelable {
        private String id;
        private int count;

        public OptionCount() {}

        @Override
        public void fillFromJson(JSONObject jsonObject) throws JSONException {

            id = JsonUtils.getString(jsonObject, "option_id");
            count = JsonUtils.getInt(jsonObject, "count");
        }

        public String getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        @Override
        public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(id);
            dest.writeInt(count);
        }

        public OptionCount(Parcel in) {

            id = in.readString();
            count = in.readInt();
        }

        public static final Parcelable.Creator <OptionCount> CREATOR = new Parcelable.Creator <OptionCount>() {
            @Override
            public OptionCount createFromParcel(Parcel in) {
                return new OptionCount(in);
            }

            @Override
            public OptionCount[] newArray(int size) {
                return new OptionCount[size];
            }
        };
    }
}
