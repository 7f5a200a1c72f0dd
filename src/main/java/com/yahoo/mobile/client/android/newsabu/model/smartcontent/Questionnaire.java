/*
 * Models a scored questionnaire. fillFromJson reads questions, each with scored options and
 * optional references, and results, each with a score range and optional references, from a nested
 * JSON object. getResultByTotalScore then picks the result whose range holds a given total. Base
 * fields come from QuestionnaireList.Item, and every nested type rebuilds itself from JSON and
 * from a Parcel; each writeToParcel order must match its Parcel constructor. The lists only grow,
 * so filling the same instance twice appends rather than replaces.
 */
package com.yahoo.mobile.client.android.newsabu.model.smartcontent;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Questionnaire extends QuestionnaireList.Item {

    private int createdAt;
    private int enableMultipleVote;

    /**
     * Both lists start empty, so a default-constructed instance returns empty lists, not null; the
     * Parcel constructor replaces them with lists read from the Parcel.
     */
    private List<Question> questionList = new ArrayList<>();
    private List<Result> resultList = new ArrayList<>();

    public Questionnaire() {}

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // Expects the layout questionnaire.result[]; getJSONObject and getJSONArray throw
        // JSONException when either level is missing.
        JSONObject jsonQuestionnaire = json.getJSONObject("questionnaire");
        JSONArray jsonQuestionnaireArray = jsonQuestionnaire.getJSONArray("result");
        for (int i = 0, s = jsonQuestionnaireArray.length(); i < s; i++) {
            JSONObject jsonObject = jsonQuestionnaireArray.getJSONObject(i);

            // Each entry in the result array refills the base and scalar fields, so with several
            // entries the last one's values win. Questions and results from every entry are
            // appended to the same two lists.
            super.fillFromJson(jsonObject);

            createdAt = JsonUtils.getInt(jsonObject, "created_at");
            enableMultipleVote = JsonUtils.getInt(jsonObject, "enable_multiple_vote");

            // optJSONArray returns null when the key is absent, so an entry without questions or
            // results is skipped instead of failing.
            JSONArray jsonQuestionListArray = jsonObject.optJSONArray("questions");
            if (jsonQuestionListArray != null) {
                for (int j = 0, size = jsonQuestionListArray.length(); j < size; j++) {
                    JSONObject jsonQuestion = jsonQuestionListArray.getJSONObject(j);
                    Question question = new Question();
                    question.fillFromJson(jsonQuestion);
                    questionList.add(question);
                }
            }

            JSONArray jsonResultListArray = jsonObject.optJSONArray("results");
            if (jsonResultListArray != null) {
                for (int j = 0, size = jsonResultListArray.length(); j < size; j++) {
                    JSONObject jsonResult = jsonResultListArray.getJSONObject(j);
                    Result result = new Result();
                    result.fillFromJson(jsonResult);
                    resultList.add(result);
                }
            }
        }
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public int getEnableMultipleVote() {
        return enableMultipleVote;
    }

    @NonNull
    public List<Question> getQuestionList() {
        return questionList;
    }

    /**
     * Each range is "low:high" with both ends inclusive. The first result in list order whose
     * range holds the total wins. Example: for ranges "0:10" then "10:20", a totalScore of 10
     * returns the first. A range that is null, has no colon or holds a non-number throws inside
     * the try, is logged and skipped. null is returned when no result matches.
     */
    public Result getResultByTotalScore(float totalScore) {
        for (Result result : resultList) {
            try {
                // With no colon, split yields one element and range[1] throws
                // ArrayIndexOutOfBoundsException, which the catch below absorbs.
                String[] range = result.getRange().split(":");
                if (totalScore >= Float.parseFloat(range[0]) &&
                        totalScore <= Float.parseFloat(range[1])) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @NonNull
    public List<Result> getResultList() {
        return resultList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first, and the Parcel constructor calls super(in) first
        // to read them back in the same position.
        super.writeToParcel(dest, flags);
        // Typed lists are read back with each element type's CREATOR, in this same order.
        dest.writeTypedList(this.questionList);
        dest.writeTypedList(this.resultList);
        dest.writeInt(this.createdAt);
        dest.writeInt(this.enableMultipleVote);
    }

    public Questionnaire(Parcel in) {
        super(in);
        this.questionList = in.createTypedArrayList(Question.CREATOR);
        this.resultList = in.createTypedArrayList(Result.CREATOR);
        this.createdAt = in.readInt();
        this.enableMultipleVote = in.readInt();
    }

    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel source) {
            return new Questionnaire(source);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    /**
     * One question. options is required and parsed in order, references are optional, and
     * numberForOptions is stored as read without any check against the size of options.
     */
    public static class Question implements BaseModel, Parcelable {

        private String id;
        private String title;
        private String explanation;
        private String image;
        private int numberForOptions;
        private List<Option> options = new ArrayList<>();
        private List<Reference> references = new ArrayList<>();

        public Question() {}

        @Override
        public void fillFromJson(JSONObject json) throws JSONException {
            id = JsonUtils.getString(json, "id");
            title = JsonUtils.getString(json, "title");
            explanation = JsonUtils.getString(json, "explanation");
            image = JsonUtils.getString(json, "image");
            numberForOptions = JsonUtils.getInt(json, "number_for_options");

            // getJSONArray throws when options is missing, failing the whole questionnaire parse;
            // references below use optJSONArray and may be absent.
            JSONArray optionsJson = json.getJSONArray("options");
            for (int i = 0, length = optionsJson.length(); i < length; i++) {
                JSONObject optionJson = optionsJson.getJSONObject(i);
                Option option = new Option();
                option.fillFromJson(optionJson);
                options.add(option);
            }

            JSONArray referencesJson = json.optJSONArray("references");
            if (referencesJson != null) {
                for (int i = 0, length = referencesJson.length(); i < length; i++) {
                    JSONObject referenceJson = referencesJson.getJSONObject(i);
                    Reference reference = new Reference();
                    reference.fillFromJson(referenceJson);
                    references.add(reference);
                }
            }
        }

        public String getExplanation() {
            return explanation;
        }

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public int getNumberForOptions() {
            return numberForOptions;
        }

        public List<Option> getOptions() {
            return options;
        }

        public List<Reference> getReferences() {
            return references;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeString(this.explanation);
            dest.writeString(this.image);
            // This order, id, title, explanation, image, count, options, references, must match
            // the Question Parcel constructor.
            dest.writeInt(this.numberForOptions);
            dest.writeTypedList(this.options);
            dest.writeTypedList(this.references);
        }

        public Question(Parcel in) {
            this.id = in.readString();
            this.title = in.readString();
            this.explanation = in.readString();
            this.image = in.readString();
            this.numberForOptions = in.readInt();
            this.options = in.createTypedArrayList(Option.CREATOR);
            this.references = in.createTypedArrayList(Reference.CREATOR);
        }

        public static final Creator<Question> CREATOR = new Creator<Question>() {
            @Override
            public Question createFromParcel(Parcel source) {
                return new Question(source);
            }

            @Override
            public Question[] newArray(int size) {
                return new Question[size];
            }
        };

        /**
         * One answer choice with a score. equals and hashCode cover all four fields, so options
         * with the same id but a different title, image or score are unequal.
         */
        public static class Option implements BaseModel, Parcelable {

            private String id;
            private String title;
            private String image;
            private int score;

            public Option() {}

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                // getClass rather than instanceof, so an instance of a subclass is never equal to
                // a plain Option.
                if (o == null || getClass() != o.getClass()) return false;

                Option option = (Option) o;

                if (score != option.score) return false;
                if (id != null ? !id.equals(option.id) : option.id != null) return false;
                if (title != null ? !title.equals(option.title) : option.title != null)
                    return false;
                return image != null ? image.equals(option.image) : option.image == null;

            }

            @Override
            public int hashCode() {
                int result = id != null ? id.hashCode() : 0;
                result = 31 * result + (title != null ? title.hashCode() : 0);
                result = 31 * result + (image != null ? image.hashCode() : 0);
                result = 31 * result + score;
                return result;
            }

            @Override
            public void fillFromJson(JSONObject json) throws JSONException {
                id = JsonUtils.getString(json, "id");
                title = JsonUtils.getString(json, "title");
                image = JsonUtils.getString(json, "image");
                // The score is an int, while getResultByTotalScore takes a float total.
                score = JsonUtils.getInt(json, "score");
            }

            public String getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public int getScore() {
                return score;
            }

            public String getTitle() {
                return title;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.id);
                dest.writeString(this.title);
                dest.writeString(this.image);
                dest.writeInt(this.score);
            }

            public Option(Parcel in) {
                this.id = in.readString();
                this.title = in.readString();
                this.image = in.readString();
                this.score = in.readInt();
            }

            public static final Creator<Option> CREATOR = new Creator<Option>() {
                @Override
                public Option createFromParcel(Parcel source) {
                    return new Option(source);
                }

                @Override
                public Option[] newArray(int size) {
                    return new Option[size];
                }
            };
        }
    }

    /**
     * One outcome, selected when a total score falls inside its range string; it carries its own
     * optional references.
     */
    public static class Result implements BaseModel, Parcelable {

        private String id;
        private String title;
        private String comment;
        private String image;
        private String range;

        private List<Reference> references = new ArrayList<>();

        public Result() {}

        @Override
        public void fillFromJson(JSONObject json) throws JSONException {
            id = JsonUtils.getString(json, "id");
            title = JsonUtils.getString(json, "title");
            comment = JsonUtils.getString(json, "comment");
            image = JsonUtils.getString(json, "image");
            // getResultByTotalScore reads this as "low:high", both parts parsed as floats.
            range = JsonUtils.getString(json, "range");

            JSONArray referencesJson = json.optJSONArray("references");
            if (referencesJson != null) {
                for (int i = 0, length = referencesJson.length(); i < length; i++) {
                    JSONObject referenceJson = referencesJson.getJSONObject(i);
                    Reference reference = new Reference();
                    reference.fillFromJson(referenceJson);
                    references.add(reference);
                }
            }
        }

        public String getComment() {
            return comment;
        }

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getRange() {
            return range;
        }

        public List<Reference> getReferences() {
            return references;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeString(this.comment);
            dest.writeString(this.image);
            dest.writeString(this.range);
            // Written last, so the Result Parcel constructor reads the references after the five
            // strings.
            dest.writeTypedList(this.references);
        }

        public Result(Parcel in) {
            this.id = in.readString();
            this.title = in.readString();
            this.comment = in.readString();
            this.image = in.readString();
            this.range = in.readString();
            this.references = in.createTypedArrayList(Reference.CREATOR);
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel source) {
                return new Result(source);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }

    /**
     * A text and link pair with an id, shared by Question and Result; it is parsed from each
     * reference object in their references arrays.
     */
    public static class Reference implements BaseModel, Parcelable {

        private String id;
        private String text;
        private String url;

        public Reference() {}

        @Override
        public void fillFromJson(JSONObject json) throws JSONException {
            id = JsonUtils.getString(json, "id");
            text = JsonUtils.getString(json, "text");
            url = JsonUtils.getString(json, "url");
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as id, text, url, which is the order the Reference Parcel constructor reads
            // them.
            dest.writeString(this.id);
            dest.writeString(this.text);
            dest.writeString(this.url);
        }

        public Reference(Parcel in) {
            this.id = in.readString();
            this.text = in.readString();
            this.url = in.readString();
        }

        public static final Creator<Reference> CREATOR = new Creator<Reference>() {
            @Override
            public Reference createFromParcel(Parcel source) {
                return new Reference(source);
            }

            @Override
            public Reference[] newArray(int size) {
                return new Reference[size];
            }
        };
    }
}
