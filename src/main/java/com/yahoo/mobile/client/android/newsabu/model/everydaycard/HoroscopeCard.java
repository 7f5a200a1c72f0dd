/*
 * Holds one day's horoscope card. fillFromJson copies a name, a date, four integer scores, four
 * lucky strings and a comment from the object that getResult() returns once the superclass has
 * handled the input. setExtension then adds an optional "more" link and a video Content.
 * isValidData gates the card on name, date and comment alone. The card moves between components as
 * a Parcelable, so writeToParcel and the Parcel constructor must list the fields in the same
 * order, after the superclass part.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.common.util.NewsLog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopeCard extends EverydayCard {

    public static final String HOROSCOPE = "horoscope";
    public static final String NAME = "name";
    public static final String DATE = "date";
    public static final String OVERALL = "overall";
    public static final String MONEY = "money";
    public static final String LOVE = "love";
    public static final String BUSINESS = "business";
    public static final String LUCKY_PERSON = "lucky_person";
    public static final String LUCKY_NUMBER = "lucky_number";
    public static final String LUCKY_TIME = "lucky_time";
    public static final String LUCKY_PLACE = "lucky_place";
    public static final String COMMENT = "comment";
    public static final String VIDEO_CONTENT = "video";
    public static final String MORE = "more";

    /**
     * Android uses this to rebuild cards from a Parcel; createFromParcel delegates to the Parcel
     * constructor, which must mirror writeToParcel.
     */
    public static final Parcelable.Creator<HoroscopeCard> CREATOR = new Parcelable.Creator<HoroscopeCard>() {
        @Override
        public HoroscopeCard createFromParcel(Parcel source) {
            return new HoroscopeCard(source);
        }

        @Override
        public HoroscopeCard[] newArray(int size) {
            return new HoroscopeCard[size];
        }
    };
    private String name;
    private String date;
    private int overall;
    private int money;
    private int love;
    private int business;
    private String luckyPerson;
    private String luckyNumber;
    private String luckyTime;
    private String luckyPlace;
    private String comment;
    /**
     * Set only by setMore, so both stay null when the result has no "more" object.
     */
    private String moreWording, moreChannelUuid;
    /**
     * Null when the result lacks "video" or "more", or when parsing either of them fails inside
     * setExtension.
     */
    private Content videoContent;

    /**
     * Leaves ints at 0 and strings null until fillFromJson or setters fill them.
     */
    public HoroscopeCard() {

    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // The superclass runs first because the fields below are read from getResult(); if that
        // returns null, every field keeps its prior value and no error is raised.
        super.fillFromJson(json);

        try {
            JSONObject jsonObject = getResult();
            if (jsonObject != null) {
                // getString and getInt throw when a key is missing, so a single absent required
                // field aborts the whole parse.
                setName(jsonObject.getString(NAME));
                setDate(jsonObject.getString(DATE));
                setOverall(jsonObject.getInt(OVERALL));
                setMoney(jsonObject.getInt(MONEY));
                setLove(jsonObject.getInt(LOVE));
                setBusiness(jsonObject.getInt(BUSINESS));
                setLuckyPerson(jsonObject.getString(LUCKY_PERSON));
                setLuckyNumber(jsonObject.getString(LUCKY_NUMBER));
                setLuckyTime(jsonObject.getString(LUCKY_TIME));
                setLuckyPlace(jsonObject.getString(LUCKY_PLACE));
                setComment(jsonObject.getString(COMMENT));
                // Unlike the required fields above, failures in the optional extension are
                // swallowed inside setExtension and do not fail the card.
                setExtension(jsonObject);
            }
        } catch (Exception e) {
            NewsLog.e("EverydayCard", "json parsing error: ", e);
            // The original exception reaches only the log; callers get a JSONException carrying
            // the full input text.
            throw new JSONException("parsing error: " + json);
        }
    }

    @Override
    public int getWidgetType() {
        // Fixed widget type for this card; the other cards here return 107, 109 and 102.
        return 101;
    }

    @Override
    public boolean isValidData() {
        // isEmpty treats null and "" alike, so a card parsed without a name, date or comment is
        // invalid; scores of 0 and empty lucky fields still pass.
        return !(StringUtils.isEmpty(name)
                || StringUtils.isEmpty(date)
                || StringUtils.isEmpty(comment));
    }

    public int getBusiness() {
        return business;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public int getLove() {
        return love;
    }

    public String getLuckyNumber() {
        return luckyNumber;
    }

    public String getLuckyPerson() {
        return luckyPerson;
    }

    public String getLuckyPlace() {
        return luckyPlace;
    }

    public String getLuckyTime() {
        return luckyTime;
    }

    public int getMoney() {
        return money;
    }

    public String getMoreChannelUuid() {
        return moreChannelUuid;
    }

    public String getMoreWording() {
        return moreWording;
    }

    public String getName() {
        return name;
    }

    public int getOverall() {
        return overall;
    }

    public Content getVideoContent(){
        return videoContent;
    }

    public void setBusiness(int business) {
        this.business = business;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * getJSONObject throws when a key is absent, so both "more" and "video" must exist; any
     * exception is caught and only clears videoContent, letting the card load without the
     * extension.
     */
    public void setExtension(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                JSONObject moreJson, videoJson;
                moreJson = jsonObject.getJSONObject(MORE);
                videoJson = jsonObject.getJSONObject(VIDEO_CONTENT);
                if ((moreJson != null) && (videoJson != null)) {
                    // setMore runs before the video is parsed, so if Content parsing then fails,
                    // the "more" fields stay set while videoContent is reset to null.
                    setMore(moreJson);
                    videoContent = new Content();
                    videoContent.fillFromJson(videoJson);
                }
            }
        } catch (Exception e) {
            videoContent = null;
            e.printStackTrace();
        }
    }

    public void setLove(int love) {
        this.love = love;
    }

    public void setLuckyNumber(String luckyNumber) {
        this.luckyNumber = luckyNumber;
    }

    public void setLuckyPerson(String luckyPerson) {
        this.luckyPerson = luckyPerson;
    }

    public void setLuckyPlace(String luckyPlace) {
        this.luckyPlace = luckyPlace;
    }

    public void setLuckyTime(String luckyTime) {
        this.luckyTime = luckyTime;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /**
     * Both keys are required; a missing one throws, and setExtension catches that when it is the
     * caller.
     */
    public void setMore(JSONObject jsonObject) throws JSONException {
        moreWording = jsonObject.getString("wording");
        moreChannelUuid = jsonObject.getString("channel_uuid");
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data comes first in the parcel, matching the super(source) call that starts
        // the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(date);
        dest.writeInt(overall);
        dest.writeInt(money);
        dest.writeInt(love);
        dest.writeInt(business);
        dest.writeString(luckyPerson);
        dest.writeString(luckyNumber);
        dest.writeString(luckyTime);
        dest.writeString(luckyPlace);
        dest.writeString(comment);
        dest.writeString(moreWording);
        dest.writeString(moreChannelUuid);
        // A null videoContent is written as null and reads back as null.
        dest.writeParcelable(videoContent, flags);
    }

    public HoroscopeCard(Parcel source) {
        super(source);
        name = source.readString();
        date = source.readString();
        overall = source.readInt();
        money = source.readInt();
        love = source.readInt();
        business = source.readInt();
        luckyPerson = source.readString();
        luckyNumber = source.readString();
        luckyTime = source.readString();
        luckyPlace = source.readString();
        comment = source.readString();
        moreWording = source.readString();
        moreChannelUuid = source.readString();
        // Content's class loader lets the nested Parcelable be recreated as a Content.
        videoContent = source.readParcelable(Content.class.getClassLoader());
    }
}
