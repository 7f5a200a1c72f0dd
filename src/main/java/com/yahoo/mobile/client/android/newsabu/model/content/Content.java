/*
 * Content represents one feed item, such as a story, video, slideshow, outlink, card news, widget
 * or ad. It is built in one of three ways: from a JSON object through fillFromJson, from an Ad, or
 * from values passed to a constructor. It travels between Android components as a Parcelable.
 * fillFromJson normalizes the type: unsupported types that have a link become outlinks, and items
 * it rejects are left with a null type that isValid reports as invalid. writeToParcel and the
 * Parcel constructor must stay in exact step, including the slideshow block that is only present
 * for that type. equals compares identity, text and image fields, while hashCode hashes a subset
 * of those fields.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.flurry.android.internal.AdImage;
import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStack;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.common.util.ContentHtmlUtil;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content implements BaseModel, Parcelable {

    /**
     * Holds the types fillFromJson keeps as they are; the static block fills it once. Ad,
     * collection, mmsdk_ad and blog are not in it, so JSON items carrying those types become
     * outlinks or are rejected.
     */
    private static final Set<String> sSupportType = new HashSet<>();

    public static final String TYPE_STORY = "story";
    public static final String TYPE_VIDEO = "cavideo";
    public static final String TYPE_SLIDE_SHOW = "slideshow";
    public static final String TYPE_OUTLINK = "outlink";
    public static final String TYPE_CARDNEWS = "cardnews";
    public static final String TYPE_AD = "ad";
    public static final String TYPE_WIDGET = "widget";
    public static final String TYPE_COLLECTION = "collection";
    public static final String TYPE_MMSDK_AD = "mmsdk_ad";
    public static final String TYPE_BLOGPOST = "blog";
    public static final String LINK_URL = "link_url_";
    public static final String LOGO_URL = "logo_url_";

    /**
     * Shown in place of a duration when the first stream reports zero or fewer seconds.
     */
    public static final String VIDEO_LIVE_DURATION = "--:--";

    public static final String TAG_IMAGE_ORIGINAL = "original";
    /**
     * Tags are compared against ImageResolution.getTag() in getTagImage.
     */
    public static final String TAG_IMAGE_THUMBNAIL = "square-170";
    public static final String TAG_IMAGE_CARD = "fit-width-640";

    public static final String PUBLISHED_TIMEFORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String PUBLISHED_TIMEZONE = "UTC";

    static {
        sSupportType.add(TYPE_STORY);
        sSupportType.add(TYPE_VIDEO);
        sSupportType.add(TYPE_SLIDE_SHOW);
        sSupportType.add(TYPE_OUTLINK);
        sSupportType.add(TYPE_WIDGET);
        sSupportType.add(TYPE_CARDNEWS);
    }

    /**
     * A null type returns false because the set never holds null.
     */
    public static boolean isSupport(String type) {
        return sSupportType.contains(type);
    }

    private String uuid;
    private String title;
    private String overrideTitle;
    private String type;
    private String link;
    private long tsPublished;
    private long tsUpdated;
    private String publisher;
    private String summary;
    private String content;
    /**
     * Starts as an empty string so that equals can call duration.equals for videos; setDuration
     * refuses null.
     */
    private String duration = "";
    private String featured;
    /**
     * Holds a comma-joined list of package uuids, while the next field holds the matching titles
     * joined by "#!#"; setPackageNews(List) builds both.
     */
    private String package_news = "";
    private String package_news_titles = "";
    private String image_publisher;
    private String thumbnailUrl;
    private String cardImageUrl;
    private String videoUuid = "";
    private Ad ad = null;
    private ImageResolution mainImage;
    private ImageResolution videoImage;
    private List<ImageResolution> thumbnails;
    private CommentInfo commentInfo;
    private List<Content> packages;
    /**
     * For slideshows this holds the List<Image> parsed by fillFromJson; writeToParcel casts it to
     * ArrayList<Image>.
     */
    private Object appendContent;
    private String originalImageUrl;
    private String originalImageWidth;
    /**
     * Not parcelled, so an item restored from a Parcel has position 0.
     */
    private int pos;

    /**
     * isRead is not parcelled and comes back false; isLived is set from the first video stream's
     * live flag.
     */
    private boolean isRead = false;
    private boolean isSaved = false;
    private boolean isLived = false;

    private String widgetType;
    private WidgetItem widgetItem;

    /**
     * Not parcelled; it lives only on this instance.
     */
    private ContentVideoManager.RetainedState videoRetainedState;

    public Content() {
    }

    public Content(String uuid, String title) {
        this(uuid, title, null);
    }

    public Content(String uuid, String title, String type) {
        this(uuid, title, type, null);
    }

    public Content(String uuid, String title, String type, String link) {
        this.uuid = uuid;
        this.title = title;
        this.type = type;
        this.link = link;
    }

    public Content(String uuid, String title, String link, String type, long tsPublished,
            String publisher, String image_publisher, String videoUuid,
            String duration, String summary, int pos) {

        this.uuid = uuid;
        this.title = title;
        this.link = link;
        this.type = type;
        this.tsPublished = tsPublished;
        this.publisher = publisher;
        this.image_publisher = image_publisher;
        this.videoUuid = videoUuid;
        this.duration = duration;
        this.summary = summary;
        this.pos = pos;
    }

    /**
     * The uuid is the ad's creative id. The thumbnail is picked by getAdImage, and the card image
     * comes from the 1200x627 image; each URL stays null when its image is missing.
     */
    public Content(Ad ad) {
        uuid = ad.getCreativeId();
        this.ad = ad;
        type = Content.TYPE_AD;
        title = ad.getHeadline();
        publisher = ad.getSponsor();
        AdImage adImage = getAdImage(ad);
        if (adImage != null) {
            thumbnailUrl = adImage.getURL().toString();
        }
        AdImage cardImage = ad.get1200By627Image();
        if (cardImage != null) {
            cardImageUrl = cardImage.getURL().toString();
        }
    }

    /**
     * Tries 180x180, then 627x627, then 82x82, and returns the first that is present; it returns
     * null for a null ad or when none are present.
     */
    private AdImage getAdImage(final Ad ad) {
        if (ad != null) {
            if (ad.get180By180Image() != null) {
                return ad.get180By180Image();
            } else if (ad.get627By627Image() != null) {
                return ad.get627By627Image();
            } else if (ad.get82By82Image() != null) {
                return ad.get82By82Image();
            }
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field. Each optional image is
     * preceded by a one-element boolean array flag. featured, thumbnailUrl, cardImageUrl,
     * image_publisher, the package fields, the original image fields, ad and widgetItem are not
     * written, so they come back as their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(overrideTitle);
        dest.writeString(type);
        dest.writeString(link);
        dest.writeLong(tsPublished);
        dest.writeLong(tsUpdated);
        dest.writeString(publisher);
        dest.writeString(summary);
        dest.writeString(content);
        dest.writeString(duration);
        dest.writeString(videoUuid);
        dest.writeString(widgetType);

        if (mainImage != null) {
            dest.writeBooleanArray(new boolean[]{true});
            dest.writeParcelable(mainImage, flags);
        } else {
            dest.writeBooleanArray(new boolean[]{false});
        }

        // A null list is written as a null marker, which createTypedArrayList reads back as null.
        dest.writeTypedList(thumbnails);

        if (videoImage != null) {
            dest.writeBooleanArray(new boolean[]{true});
            dest.writeParcelable(videoImage, flags);
        } else {
            dest.writeBooleanArray(new boolean[]{false});
        }

        dest.writeParcelable(commentInfo, flags);

        // The reader checks the same type, which it has already read, to decide whether this block
        // exists, so the two sides agree on the stream layout.
        if (TYPE_SLIDE_SHOW.equals(type)) {
            if (appendContent != null) {
                ArrayList<Image> items = (ArrayList<Image>) appendContent;
                dest.writeBooleanArray(new boolean[]{true});
                dest.writeTypedList(items);
            } else {
                dest.writeBooleanArray(new boolean[]{false});
            }
        }

        // Booleans are written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(isSaved ? 1 : 0);
        dest.writeInt(isLived ? 1 : 0);
    }

    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * Reads fields in the exact order writeToParcel wrote them; any change on one side shifts
     * every later read.
     */
    public Content(final Parcel inParcel) {
        uuid = inParcel.readString();
        title = inParcel.readString();
        overrideTitle = inParcel.readString();
        type = inParcel.readString();
        link = inParcel.readString();
        tsPublished = inParcel.readLong();
        tsUpdated = inParcel.readLong();
        publisher = inParcel.readString();
        summary = inParcel.readString();
        content = inParcel.readString();
        duration = inParcel.readString();
        videoUuid = inParcel.readString();
        widgetType = inParcel.readString();
        // The array must be length 1 to match the written flag, because readBooleanArray rejects a
        // length mismatch.
        boolean[] data = new boolean[1];
        inParcel.readBooleanArray(data);
        if (data[0]) {
            mainImage = inParcel.readParcelable(ImageResolution.class.getClassLoader());
        }
        thumbnails = inParcel.createTypedArrayList(ImageResolution.CREATOR);
        data = new boolean[1];
        inParcel.readBooleanArray(data);
        if (data[0]) {
            videoImage = inParcel.readParcelable(ImageResolution.class.getClassLoader());
        }
        commentInfo = inParcel.readParcelable(CommentInfo.class.getClassLoader());

        if (Content.TYPE_SLIDE_SHOW.equals(this.type)) {
            data = new boolean[1];
            inParcel.readBooleanArray(data);
            if (data[0]) {
                appendContent = inParcel.createTypedArrayList(Image.CREATOR);
            }
        }

        isSaved = inParcel.readInt() == 1;
        isLived = inParcel.readInt() == 1;

    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Appends the link on a new line after the summary; for example, summary "Rain" and link "L"
     * give "Rain\nL". A null summary yields "" even when a link exists.
     */
    public String getSummaryDisplayMessage() {
        StringBuilder sb = new StringBuilder();
        if (summary != null) {
            sb.append(summary);
            if (link != null) {
                sb.append("\n");
                sb.append(link);
            }
        }

        return sb.toString();
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public Object getAppendContent() {
        return this.appendContent;
    }

    public void setAppendContent(Object appendContent) {
        this.appendContent = appendContent;
    }

    public String getTitle() {
        return title;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    /**
     * Falls back to the original image URL when no card image was set.
     */
    public String getCardImageUrl() {
        return cardImageUrl != null ? cardImageUrl : originalImageUrl;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Null is ignored, which keeps the previous value and keeps duration non-null.
     */
    public void setDuration(String duration) {
        if (duration != null) {
            this.duration = duration;
        }
    }

    public String getFeatured() {
        return featured;
    }

    public String getImagePublisher() {
        return image_publisher;
    }

    public void setImagePublisher(String pubImage) {
        this.image_publisher = pubImage;
    }

    public String getLink() {
        return link;
    }

    public long getPublished() {
        return tsPublished;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public ImageResolution getMainImage() {
        return mainImage;
    }

    public void setMainImage(ImageResolution mainImage) {
        this.mainImage = mainImage;
    }

    public ImageResolution getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(ImageResolution videoImage) {
        this.videoImage = videoImage;
    }

    /**
     * Lazily creates an empty list, so callers such as getTagImage never see null.
     */
    public List<ImageResolution> getThumbnails() {
        if (thumbnails == null) {
            thumbnails = new ArrayList<>();
        }

        return thumbnails;
    }

    public String getVideoUuid() {
        return videoUuid;
    }

    /**
     * True only for a non-null, non-empty video uuid.
     */
    public boolean hasVideoUuid() {
        if (videoUuid == null || "".equals(videoUuid)) {
            return false;
        }

        return true;
    }

    public void setOriginalImageUrl(String url) {
        this.originalImageUrl = url;
    }

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public void setOriginalImageWidth(String width) {
        this.originalImageWidth = width;
    }

    public String getOriginalImageWidth() {
        return this.originalImageWidth;
    }

    /**
     * The flag selects XML rules (used for JSON titles) or HTML4 rules (used by unescapeHtml4);
     * null passes through.
     */
    private String unescape(String string, boolean xml) {
        if (string == null) {
            return null;
        } else if (xml) {
            return StringEscapeUtils.unescapeXml(string);
        } else {
            return StringEscapeUtils.unescapeHtml4(string);
        }
    }

    @Override
    public void fillFromJson(JSONObject jo) throws JSONException {
        if (jo == null) {
            return;
        }

        type = JsonUtils.getString(jo, "type");

        // Widget items keep only their id and widget type, and their title becomes "". All other
        // fields keep whatever values they held before.
        if ("widget".equals(type)) {
            uuid = JsonUtils.getString(jo, "widget_id");
            widgetType = JsonUtils.getString(jo, "widget_type");
            title = "";
            return;
        }

        uuid = JsonUtils.getString(jo, "uuid");
        // An empty or missing override_title does not reset overrideTitle, so a value from an
        // earlier fill survives.
        title = unescape(JsonUtils.getString(jo, "title"), true);
        String overrideTitleString = JsonUtils.getString(jo, "override_title");
        if (StringUtils.isNotEmpty(overrideTitleString)) {
            overrideTitle = unescape(overrideTitleString, true);
        }
        link = JsonUtils.getString(jo, "link");
        tsPublished = JsonUtils.getLong(jo, "published_at");
        tsUpdated = JsonUtils.getLong(jo, "ts_update");
        // Summary becomes "" when the key is absent rather than whatever getString returns.
        summary = jo.has("summary") ? JsonUtils.getString(jo, "summary") : "";
        publisher = JsonUtils.getString(jo, "publisher");
        final String contentHtml = JsonUtils.getString(jo, "content");
        content = ContentHtmlUtil.preprocessContentHtml(contentHtml);
        videoUuid = JsonUtils.getString(jo, "video_uuid");

        // A story without content becomes an outlink. Any unsupported type, including null,
        // becomes an outlink when it has a link. Without a link the type is set to null and
        // parsing stops, so images and extras from any earlier fill are left in place. For
        // example, "blog" with a link becomes "outlink", and "blog" without one becomes invalid.
        if (content == null && TYPE_STORY.equals(type)) {
            type = TYPE_OUTLINK;
        } else if (!isSupport(type)) {
            if (StringUtils.isEmpty(link)) {
                type = null;
                return;
            } else {
                type = TYPE_OUTLINK;
            }
        }

        // Card news takes its uuid from the card id in its link and is dropped without one
        if (TYPE_CARDNEWS.equals(type) && StringUtils.isEmpty(uuid = CardStack.getYouCardIdFromUrl(link))) {
            type = null;
            return;
        }

        // Images are reset so that a refill does not keep an old main image. thumbnails is
        // replaced only when "resolutions" is present, so an older list can remain.
        mainImage = null;
        if (jo.has("main_image")) {
            JSONObject mainImageJSON = jo.getJSONObject("main_image");
            if (mainImageJSON.has("original_url")) {
                // original_width and original_height must be present alongside original_url, or
                // getInt throws JSONException.
                mainImage = new ImageResolution(mainImageJSON.getString("original_url"), mainImageJSON.getInt("original_width"),
                        mainImageJSON.getInt("original_height"), TAG_IMAGE_ORIGINAL);
            }
            JSONArray thumbsInfo = JsonUtils.getJSONArray(mainImageJSON, "resolutions");
            if (thumbsInfo != null) {
                thumbnails = new ArrayList<>();
                for (int i = 0; i < thumbsInfo.length(); i++) {
                    // Entries that are not objects are skipped, but an object missing url, width,
                    // height or tag throws.
                    JSONObject tempJson = thumbsInfo.optJSONObject(i);
                    if (tempJson != null) {
                        ImageResolution resolution = new ImageResolution(tempJson.getString("url"), tempJson.getInt("width"),
                                tempJson.getInt("height"), tempJson.getString("tag"));
                        thumbnails.add(resolution);
                    }
                }
            }
        }

        videoImage = null;
        if (jo.has("video_thumbnail")) {
            JSONObject videoImageJSON = jo.getJSONObject("video_thumbnail");
            videoImage = new ImageResolution(videoImageJSON.getString("original_url"), videoImageJSON.getInt("original_width"),
                    videoImageJSON.getInt("original_height"), TAG_IMAGE_ORIGINAL);
        }

        // Reset so that a type without extras ends with an empty duration and no append content.
        duration = "";
        appendContent = null;
        final JSONArray fallbacks;
        // The duration is read from the first stream only. For example, 125 seconds gives "02:05",
        // and 0 gives "--:--".
        if (TYPE_STORY.equals(type)) {
            if ((fallbacks = JsonUtils.getJSONArray(jo, "streams")) != null && fallbacks.length() > 0) {
                int seconds = JsonUtils.getInt(fallbacks.getJSONObject(0), "duration");
                duration = seconds > 0 ? DateUtils.formatElapsedTime(seconds) : VIDEO_LIVE_DURATION;
            }

        } else if (TYPE_SLIDE_SHOW.equals(type)) {
            // Every entry must be a JSON object, or getJSONObject throws. The parsed list is an
            // ArrayList, which satisfies the cast in writeToParcel.
            if ((fallbacks = JsonUtils.getJSONArray(jo, "slideshow")) != null && fallbacks.length() > 0) {
                List<Image> items = new ArrayList<>();
                for (int i = 0; i < fallbacks.length(); i++) {
                    Image image = new Image();
                    image.fillFromJson(fallbacks.getJSONObject(i));
                    items.add(image);
                }
                appendContent = items;
            }

        } else if (TYPE_VIDEO.equals(type)) {
            if ((fallbacks = JsonUtils.getJSONArray(jo, "streams")) != null && fallbacks.length() > 0) {
                JSONObject fbJson = fallbacks.getJSONObject(0);
                int seconds = JsonUtils.getInt(fbJson, "duration");
                duration = seconds > 0 ? DateUtils.formatElapsedTime(seconds) : VIDEO_LIVE_DURATION;
                // isLived is only updated for videos that have streams; for other types it keeps
                // its prior value.
                isLived = JsonUtils.getBoolean(fbJson, "live");
            }
        }
    }

    /**
     * Applies the HTML4 unescaping rules to summary, title and publisher. Null fields stay null.
     */
    public void unescapeHtml4() {
        summary = unescape(summary, false);
        title = unescape(title, false);
        publisher = unescape(publisher, false);
    }

    public String getPackageNews() {
        return package_news;
    }

    public void setPackageNews(String package_news) {
        this.package_news = package_news;
    }

    /**
     * For example, items with uuids "a" and "b" and titles "X" and "Y" give "a,b" and "X#!#Y". A
     * null list leaves both strings empty. A null uuid or title is appended as the text null.
     */
    public void setPackageNews(List<Content> list) {
        packages = list;
        package_news = "";
        package_news_titles = "";
        if (packages != null) {
            int i = 0;
            for (Content c : packages) {
                if (i > 0) {
                    package_news += ",";
                    package_news_titles += "#!#";
                }
                package_news += c.getUuid();
                package_news_titles += c.getTitle();

                ++i;
            }
        }

    }

    public List<Content> getPackages() {
        return packages;
    }

    public String getPackageNewsTitles() {
        return package_news_titles;
    }

    public void setPackageNewsTitles(String package_news_titles) {
        this.package_news_titles = package_news_titles;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    public boolean isLived() {
        return isLived;
    }

    public WidgetItem getWidgetItem() {
        return widgetItem;
    }

    public String getWidgetType() {
        return widgetType;
    }

    /**
     * The item is stored only when its type equals this widgetType; a mismatched or null item is
     * ignored, so this cannot clear the field.
     */
    public void setWidgetItem(final WidgetItem widgetItem) {
        if (widgetType != null && widgetItem != null && widgetType.equals(widgetItem.getType())) {
            this.widgetItem = widgetItem;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Content content = (Content) o;

        //@formatter:off
        return !(uuid != null ? !uuid.equals(content.uuid) : content.uuid != null)
                && !(title != null ? !title.equals(content.title) : content.title != null)
                && !(type != null ? !type.equals(content.type) : content.type != null)
                && !(link != null ? !link.equals(content.link) : content.link != null)
                && tsPublished == content.tsPublished
                && tsUpdated == content.tsUpdated
                && !(publisher != null ? !publisher.equals(content.publisher) : content.publisher != null)
                && !(summary != null ? !summary.equals(content.summary) : content.summary != null)
                && !(mainImage != null ? !mainImage.equals(content.mainImage) : content.mainImage != null)
                && !(videoImage != null ? !videoImage.equals(content.videoImage) : content.videoImage != null)
                && !(TYPE_VIDEO.equals(type) && !duration.equals(content.duration));
        //@formatter:on
    }

    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        return result;
    }

    /**
     * An empty string also counts as invalid; fillFromJson rejects items by setting type to null.
     */
    public boolean isValid() {
        // Valid content should never have null type
        return !StringUtils.isEmpty(type);
    }

    public boolean isOutLink() {
        return TYPE_OUTLINK.equals(type);
    }

    public boolean isStory() {
        return type != null ? type.equals(TYPE_STORY) : false;
    }

    public boolean isVideo() {
        return type != null ? type.equals(TYPE_VIDEO) : false;
    }

    public boolean isSlideShow() {
        return type != null ? type.equals(TYPE_SLIDE_SHOW) : false;
    }

    public boolean isCollection() {
        return type != null ? type.equals(TYPE_COLLECTION) : false;
    }

    /**
     * The match is case-insensitive, unlike the other type checks.
     */
    public boolean isYahooAd() {
        return TYPE_AD.equalsIgnoreCase(type);
    }

    public boolean isAolAd() {
        return TYPE_MMSDK_AD.equalsIgnoreCase(type);
    }

    public boolean isAd() {
        return isYahooAd() || isAolAd();
    }

    /**
     * Only the exact string "1" counts as featured.
     */
    public boolean isFeatured() {
        return "1".equals(featured);
    }

    public void setPos(final int newPos) {
        this.pos = newPos;
    }

    public int getPos() {
        return pos;
    }

    public Ad getAd() {
        return ad;
    }

    // Only for AOL Ad and will set the type to Content.TYPE_MMSDK_AD
    public static Content newInstanceForAolAd() {
        return new Content(TYPE_MMSDK_AD);
    }

    /**
     * The uuid is derived from the type's hashCode, so every instance made this way shares one
     * uuid. The text fields are set to "" rather than left null.
     */
    private Content(final String type) {
        this.uuid = String.valueOf(type.hashCode());
        this.ad = null;
        this.type = type;
        this.title = "";
        this.publisher = "";
        this.thumbnailUrl = "";
        this.cardImageUrl = "";
    }

    /**
     * Falls back to title when the override is null or empty.
     */
    public String getOverrideTitle() {
        return StringUtils.isNotEmpty(overrideTitle) ? overrideTitle : title;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    /**
     * Returns 0 when no comment info is attached.
     */
    public int getCommentCount() {
        return commentInfo == null ? 0 : commentInfo.getCount();
    }

    /**
     * An exact tag match is returned at once. Otherwise the last thumbnail tagged "original" is
     * used, and failing that mainImage, which may be null. For example, thumbnails tagged
     * "square-170" and "original" and a request for "fit-width-640" return the "original" entry.
     * Each thumbnail needs a non-null tag.
     */
    public ImageResolution getTagImage(String imageTag) {
        ImageResolution matchedImage = null;
        for (ImageResolution resolution : getThumbnails()) {
            if (resolution.getTag().equals(imageTag)) {
                return resolution;
            } else if (TAG_IMAGE_ORIGINAL.equals(resolution.getTag())) {
                matchedImage = resolution;
            }
        }

        return matchedImage != null ? matchedImage : mainImage;
    }

    @Nullable
    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public void setVideoRetainedState(ContentVideoManager.RetainedState retainedState) {
        this.videoRetainedState = retainedState;
    }

    public ContentVideoManager.RetainedState getVideoRetainedState() {
        return videoRetainedState;
    }

}
