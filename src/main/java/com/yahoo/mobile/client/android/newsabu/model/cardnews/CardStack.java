/*
 * Models one card stack fetched as JSON. fillFromJson takes the first element of cardstack.result,
 * copies its metadata, and builds NewsCard instances from its cards array, keeping only valid
 * ones. A failure on a required field is rethrown as a JSONException carrying the body, while a
 * failure on a single card is only logged. writeToParcel and the Parcel constructor share one
 * field order. getYouCardIdFromUrl pulls a stack id out of a link.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardStack implements BaseModel, Parcelable {
    private static final String CARDS = "cards";
    public static final Creator<CardStack> CREATOR = new Creator<CardStack>() {
        public CardStack createFromParcel(Parcel in) {
            return new CardStack(in);
        }

        public CardStack[] newArray(int size) {
            return new CardStack[size];
        }
    };
    private static final String CARDSTACK = "cardstack";
    private static final String CREATE_TIME = "create_time";
    private static final String DESC = "desc";
    private static final String ID = "id";
    private static final String INTERNAL = "internal";
    private static final String MODIFIED_TIME = "modified_time";
    private static final String PROFILE_ID = "profile_id";
    private static final String PROMOTE = "promote";
    private static final String PROPERTY = "property";
    private static final String REGION = "region";
    private static final String RESULT = "result";
    private static final String STATUS = "status";
    private static final String TAGS = "tags";
    private static final String THUMBNAIL = "thumbnail";
    private static final String TITLE = "title";
    /**
     * The first %s is the lower-cased region and the second is the stack id.
     */
    private static final String URL_FORMAT = "https://%s.youcard.yahoo.com/cardstack/%s";
    private BgImage bgImage;
    /**
     * Starts empty, so a fresh stack reports isEmpty. fillFromJson appends and never clears this
     * list, so calling it twice holds cards from both bodies, while the scalar fields take the
     * later values.
     */
    private ArrayList<NewsCard> cards = new ArrayList();
    private int createTime;
    private String desc;
    private String id;
    private boolean internal;
    private int modifiedTime;
    private String profileId;
    private String property;
    private boolean promote;
    private String region;
    private String status;
    private String[] tags;
    private String thumbnail;
    private String title;

    public CardStack() {
    }

    /**
     * Expects a body of the form {"cardstack":{"result":[{...}]}}; only element 0 is read.
     */
    public void fillFromJson(JSONObject body) throws JSONException {
        try {
            JSONArray array = body.getJSONObject(CARDSTACK).getJSONArray("result");
            JSONObject data = array.getJSONObject(0);
            // Each getString or getJSONObject throws when its key is missing, and the outer catch
            // turns that into the parsing error. Fields assigned before the failure stay set.
            this.id = data.getString("id");
            this.title = data.getString(TITLE);
            this.desc = data.optString(DESC);
            this.property = data.getString(PROPERTY);
            this.region = data.getString("region");
            this.status = data.getString("status");
            // optInt gives 0 when the time field is absent.
            this.createTime = data.optInt(CREATE_TIME);
            this.modifiedTime = data.optInt(MODIFIED_TIME);
            this.bgImage = new BgImage(data.getJSONObject("bg_image"));
            this.thumbnail = data.getString(THUMBNAIL);
            this.profileId = data.getString(PROFILE_ID);
            // true only when the value is exactly 1; for example, 2 or a missing key gives false.
            this.internal = data.optInt(INTERNAL, 0) == 1;
            // tags stays null when the "tags" array is absent.
            JSONArray jsonArray = data.optJSONArray(TAGS);
            if (jsonArray != null) {
                int length = jsonArray.length();
                this.tags = new String[length];
                for (int i = 0; i < length; i++) {
                    this.tags[i] = jsonArray.getString(i);
                }
            }
            this.promote = data.optInt(PROMOTE, 0) == 1;
            // "cards" is required, but each card is parsed inside its own try. A card that throws,
            // comes back null from newInstance, or fails isValid is left out, and the rest are
            // kept.
            JSONArray cardsArray = data.getJSONArray(CARDS);
            for (int i = 0; i < cardsArray.length(); i++) {
                JSONObject card = cardsArray.getJSONObject(i);
                try {
                    NewsCard newsCard = NewsCard.newInstance(card, this.id);
                    if (newsCard != null && newsCard.isValid()) {
                        this.cards.add(newsCard);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new JSONException("parsing error: " + body);
        }
    }

    public int describeContents() {
        return 0;
    }

    public BgImage getBgImage() {
        return this.bgImage;
    }

    /**
     * Returns null rather than throwing for any index outside 0 to size-1.
     */
    public NewsCard getCard(int positionInViewPager) {
        if (this.cards == null || this.cards.isEmpty() || positionInViewPager < 0 || positionInViewPager >= this.cards.size()) {
            return null;
        }
        return this.cards.get(positionInViewPager);
    }

    public List<NewsCard> getCards() {
        if (this.cards == null) {
            return null;
        }
        // Returns a shallow copy, so adding to or removing from the result does not change the
        // stack.
        return new ArrayList(this.cards);
    }

    public int getCardsCount() {
        return this.cards == null ? 0 : this.cards.size();
    }

    public int getCreateTime() {
        return this.createTime;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getId() {
        return this.id;
    }

    public int getModifiedTime() {
        return this.modifiedTime;
    }

    public String getProfileId() {
        return this.profileId;
    }

    public String getProperty() {
        return this.property;
    }

    public String getRegion() {
        return this.region;
    }

    public String getStatus() {
        return this.status;
    }

    public String[] getTags() {
        return this.tags;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return String.format(URL_FORMAT, new Object[]{(this.region != null && !this.region.isEmpty() ? this.region : "AU").toLowerCase(), this.id});
    }

    public boolean hasTags() {
        return this.tags != null && this.tags.length > 0;
    }

    public boolean isEmpty() {
        return this.cards == null || this.cards.isEmpty();
    }

    public boolean isInternal() {
        return this.internal;
    }

    public boolean isPromote() {
        return this.promote;
    }

    /**
     * The order of these writes is the order the Parcel constructor reads. Booleans go as single
     * bytes, 1 or 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.property);
        dest.writeString(this.region);
        dest.writeString(this.status);
        dest.writeInt(this.createTime);
        dest.writeInt(this.modifiedTime);
        dest.writeParcelable(this.bgImage, flags);
        dest.writeString(this.thumbnail);
        dest.writeString(this.profileId);
        dest.writeByte((byte) (this.internal ? 1 : 0));
        dest.writeStringArray(this.tags);
        dest.writeByte((byte) (this.promote ? 1 : 0));
        dest.writeTypedList(this.cards);
    }

    public CardStack(Parcel in) {
        boolean internal;
        boolean promote = false;
        this.id = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.property = in.readString();
        this.region = in.readString();
        this.status = in.readString();
        this.createTime = in.readInt();
        this.modifiedTime = in.readInt();
        this.bgImage = (BgImage) in.readParcelable(BgImage.class.getClassLoader());
        this.thumbnail = in.readString();
        this.profileId = in.readString();
        // Any non-zero byte reads back as true.
        if (in.readByte() != (byte) 0) {
            internal = true;
        } else {
            internal = false;
        }
        this.internal = internal;
        this.tags = in.createStringArray();
        if (in.readByte() != (byte) 0) {
            promote = true;
        }
        this.promote = promote;
        this.cards = in.createTypedArrayList(NewsCard.CREATOR);
    }

    public static String getYouCardIdFromUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            Matcher m = Pattern.compile("^(?:(?:https?:)?\\/\\/)?(?:(?:(?:tw|hk)\\.news\\.yahoo\\.com\\/cardstack)|(?:(?:tw|hk)\\.youcard\\.yahoo\\.com\\/cardstack))\\/([0-9a-z-]+)(?:.*)?$").matcher(url);
            if (m.matches()) {
                return m.group(1);
            }
        }
        return null;
    }
}
