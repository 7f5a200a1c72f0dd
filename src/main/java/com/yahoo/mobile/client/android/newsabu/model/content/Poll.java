/*
 * Models one poll: its id, category, state, dates, vote count, question text and images, and its
 * choices. It can be filled from JSON, from a constructor or from a Parcel. fillFromJson reads the
 * top-level fields, then the nested "question" object, then the "choices" array, which is turned
 * into PollChoice objects. choicesSize is stored apart from the choice list. fillFromJson and
 * setChoices set it from the list, the twelve-argument constructor takes it directly, and the
 * Parcel carries it without the choices themselves.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * poll model
 */
public class Poll implements Serializable, BaseModel, Parcelable {
    private static final long serialVersionUID = -124469391481767791L;

    private String uuid;           //** id

    private String category;
    private String state;
    private int activeDate;           //** activeDate
    private int expireDate;           //** expireDate
    private int votes;                //** numberOfVotes
    private int choicesSize;          //** get size from choices

    private String questionUrl;       // url
    private String questionText;      // text
    private String questionDesc;      // description
    private String questionThumbnailUrl;  // thumbnail
    private String questionCardImageUrl;  // card

    /**
     * volatile makes the reference swap in setChoices visible across threads; it does not make
     * changes inside the list atomic.
     */
    private volatile List<PollChoice> choices = new ArrayList<PollChoice>();

    public static final String STR_STATE_ACTIVE = "active";
    public static final String STR_STATE_EXPIRED = "expired";


    public Poll() {

    }

    /**
     * Leaves choicesSize at 0 and choices as the empty initial list.
     */
    public Poll(String category, String uuid, String state, int activeDate, int expireDate, int numberOfVotes, String questionUrl, String questionText,
                String questionDesc, String questionThumbnailUrl, String questionCardImageUrl) {
        super();
        this.category = category;
        this.uuid = uuid;
        this.state = state;
        this.activeDate = activeDate;
        this.expireDate = expireDate;
        this.votes = numberOfVotes;
        this.questionUrl = questionUrl;
        this.questionText = questionText;
        this.questionDesc = questionDesc;
        this.questionThumbnailUrl = questionThumbnailUrl;
        this.questionCardImageUrl = questionCardImageUrl;
    }

    public Poll(String category, String uuid, String state, int activeDate, int expireDate, int numberOfVotes, String questionUrl, String questionText,
                String questionDesc, String questionThumbnailUrl, String questionCardImageUrl, int choicesSize) {
        super();
        this.category = category;
        this.uuid = uuid;
        this.state = state;
        this.activeDate = activeDate;
        this.expireDate = expireDate;
        this.votes = numberOfVotes;
        this.questionUrl = questionUrl;
        this.questionText = questionText;
        this.questionDesc = questionDesc;
        this.questionThumbnailUrl = questionThumbnailUrl;
        this.questionCardImageUrl = questionCardImageUrl;
        this.choicesSize = choicesSize;
    }

    /**
     * Sets only id, state and vote count; every other field stays null or 0.
     */
    public Poll(String id, String state, int numVotes) {
        super();
        this.uuid = id;
        this.state = state;
        this.votes = numVotes;
    }

    @Override
    public void fillFromJson(JSONObject jsonPoll) throws JSONException {

        // A null object leaves every field unchanged.
        if (jsonPoll != null) {
            uuid = JsonUtils.getString(jsonPoll, "id");

            state = JsonUtils.getString(jsonPoll, "state");
            activeDate = JsonUtils.getInt(jsonPoll, "activeDate");
            expireDate = JsonUtils.getInt(jsonPoll, "expireDate");
            votes = JsonUtils.getInt(jsonPoll, "numberOfVotes");
            category = JsonUtils.getString(jsonPoll, "category");

            // question
            JSONObject jsonQuestion = JsonUtils.getJSONObject(jsonPoll, "question");
            // The question fields keep their earlier values when "question" is absent.
            if (jsonQuestion != null) {
                questionUrl = JsonUtils.getString(jsonQuestion, "url");
                questionText = JsonUtils.getString(jsonQuestion, "text");
                questionDesc = JsonUtils.getString(jsonQuestion, "description");
                questionThumbnailUrl = JsonUtils.getString(jsonQuestion, "thumbnail");
                questionCardImageUrl = JsonUtils.getString(jsonQuestion, "card");
            }

            // choices
            JSONArray choiceArray = JsonUtils.getJSONArray(jsonPoll, "choices");
            if (choiceArray != null) {
                int nSize = choiceArray.length();

                for (int i = 0; i < nSize; i++) {
                    JSONObject jsonChoice = choiceArray.getJSONObject(i);
                    if (jsonChoice != null) {
                        PollChoice choice = new PollChoice();
                        choice.fillFromJson(jsonChoice);
                        // Choices are appended to the existing list, so filling one Poll twice
                        // accumulates choices, and choicesSize counts them all.
                        choices.add(choice);
                    }
                }
                // Set only when "choices" is present; otherwise the earlier value stays.
                choicesSize = choices.size();
            }
        }
    }

    public int getActiveDate() {
        return activeDate;
    }

    public String getCategory() {
        return category;
    }

    public List<PollChoice> getChoices() {
        return choices;
    }

    public int getChoicesSize() {
        return choicesSize;
    }

    public int getExpireDate() {
        return expireDate;
    }

    public String getQuestionCardImageUrl() {
        return questionCardImageUrl;
    }

    public String getQuestionDesc() {
        return questionDesc;
    }

    public String getQuestionText() {
        return questionText;
    }

    /**
     *
     * @param limit
     * @return the substring with a length limit from the question text
     */
    public String getQuestionTextByLen(int limit) {
        // Returns the first limit characters when limit is between 0 and the text length;
        // otherwise it returns the whole text. For example, "Which team" with limit 5 gives
        // "Which", while limit 20 or -1 gives the full string.
        String strRet = questionText;
        if (limit >= 0 && limit <= questionText.length()) {
            strRet = questionText.substring(0, limit);
        }

        return strRet;
    }

    public String getQuestionThumbnailUrl() {
        return questionThumbnailUrl;
    }

    public String getQuestionUrl() {
        return questionUrl;
    }

    public String getState() {
        return state;
    }

    public String getUuid() {
        return uuid;
    }

    public int getVotes() {
        return votes;
    }

    /**
     * Only the state "expired" counts; "active" or any other value returns false.
     */
    public boolean isExpired() {
        return state.equals(STR_STATE_EXPIRED);
    }

    /**
     *
     * @return true, if it is a poll with only 2 choices
     */
    public boolean isPKMode() {
        // Uses choicesSize rather than choices, so it still answers for a Poll rebuilt from a
        // Parcel, whose choice list is empty.
        return getChoicesSize() == 2;
    }

    /**
     * Keeps the given list by reference and sets choicesSize to match it.
     */
    public void setChoices(List<PollChoice> choices) {
        this.choices = choices;
        this.choicesSize = this.choices.size();
    }

    // ---------------------------------------
    // implements Parcelable
    // ---------------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the scalar and string fields; the order must match the private Parcel
        // constructor.
        dest.writeString(uuid);
        dest.writeString(category);
        dest.writeString(state);
        dest.writeInt(activeDate);
        dest.writeInt(expireDate);
        dest.writeInt(votes);
        dest.writeInt(choicesSize);
        dest.writeString(questionText);
        dest.writeString(questionUrl);
        dest.writeString(questionDesc);
        dest.writeString(questionThumbnailUrl);
        dest.writeString(questionCardImageUrl);
    }

    /**
     * Reads in write order; choices stays empty while choicesSize holds the count that was sent.
     */
    private Poll(Parcel in) {
        this.uuid = in.readString();
        this.category = in.readString();
        this.state = in.readString();
        this.activeDate = in.readInt();
        this.expireDate = in.readInt();
        this.votes = in.readInt();
        this.choicesSize = in.readInt();
        this.questionText = in.readString();
        this.questionUrl = in.readString();
        this.questionDesc = in.readString();
        this.questionThumbnailUrl = in.readString();
        this.questionCardImageUrl = in.readString();
    }

    public static final Creator<Poll> CREATOR = new Creator<Poll>() {
        public Poll createFromParcel(Parcel source) {
            return new Poll(source);
        }

        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };
}
