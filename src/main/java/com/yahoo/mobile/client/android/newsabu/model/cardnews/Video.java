/*
 * Models a video card whose source URL is classified and rewritten into an embed URL when the card
 * is built from JSON. convertUrl tries three patterns in order and returns a two-element array of
 * type code and URL, which getVideoTypeFromConvertInfo and getUrlFromConvertInfo unpack. A URL
 * matching no pattern keeps TYPE_UNKNOWN and its original text, and isValid then rejects the card.
 * Provider details are optional. A Parcel restore reads the already converted values back in
 * writeToParcel's order without converting again.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.yahoo.mobile.common.util.NewsLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Video extends NewsCard {

    private static final String TAG = "Video";

    private static final String DESC = "desc";
    private static final String PROVIDER = "provider";
    private static final String NAME = "name";
    private static final String URL = "url";

    public static final int TYPE_YOUTUBE = 0;
    public static final int TYPE_YAHOO_VIDEO = 1;
    public static final int TYPE_UNKNOWN = -1;

    /**
     * Source-only IntDef, so lint checks that videoType values come from the three constants; it
     * adds nothing at run time.
     */
    @IntDef({TYPE_YOUTUBE, TYPE_YAHOO_VIDEO, TYPE_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private String desc;
    private String providerName;
    private String providerUrl;

    /**
     * Holds the code returned by convertUrl; TYPE_UNKNOWN when the URL matched no known pattern.
     */
    private @Type int videoType;
    private String url;

    public Video(@NonNull final JSONObject json) throws JSONException {
        super(json);
        desc = json.getString(DESC);
        final Object[] convertUrlInfo = convertUrl(json.getString(URL));

        videoType = getVideoTypeFromConvertInfo(convertUrlInfo);
        url = getUrlFromConvertInfo(convertUrlInfo);

        // The provider block is optional: without it both provider fields stay null, while a block
        // lacking name or url gives empty strings through optString.
        final JSONObject providerJson = json.optJSONObject(PROVIDER);
        if (providerJson != null) {
            providerName = providerJson.optString(NAME);
            providerUrl = providerJson.optString(URL);
        }
    }

    // See {@link com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard.hasTitle}
    @Override
    public boolean hasTitle() {
        return true;
    }

    // See {@link com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard.hasMainTitle}
    @Override
    public boolean hasMainTitle() {
        return true;
    }

    @Override
    public int getType() {
        return 6;
    }

    public String getDesc() {
        return desc;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderUrl() {
        return providerUrl;
    }

    public @Type int getVideoType() {
        return videoType;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final Video video = (Video) o;

        if (desc != null ? !desc.equals(video.desc) : video.desc != null) return false;
        if (providerName != null ? !providerName.equals(video.providerName) : video.providerName != null)
            return false;
        if (providerUrl != null ? !providerUrl.equals(video.providerUrl) : video.providerUrl != null)
            return false;
        if (videoType != video.videoType) return false;
        return url != null ? url.equals(video.url) : video.url == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (providerName != null ? providerName.hashCode() : 0);
        result = 31 * result + (providerUrl != null ? providerUrl.hashCode() : 0);
        result = 31 * result + videoType;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid() {
        // An unknown type keeps the raw URL, which may be non-empty, so the type check alone
        // rejects unmatched links; the emptiness check covers a null or empty URL.
        return this.videoType != TYPE_UNKNOWN && !StringUtils.isEmpty(url);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(desc);
        dest.writeString(providerName);
        dest.writeString(providerUrl);
        // url is written before videoType, and the parcel constructor must read them in that same
        // order.
        dest.writeString(url);
        dest.writeInt(videoType);
    }

    public Video(final Parcel in, boolean cached) {
        super(in, cached);
        desc = in.readString();
        providerName = in.readString();
        providerUrl = in.readString();
        url = in.readString();
        videoType = in.readInt();
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(final Parcel in) {
            return new Video(in, false);
        }

        @Override
        public Video[] newArray(final int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static Object[] convertUrl(final String url) {
        if (StringUtils.isNotEmpty(url)) {
            final String youTubeRegex = "^((?:https?:)?\\/\\/)?((?:www|m)\\.)?((?:youtube\\.com|youtu.be))(\\/(?:[\\w\\-]+\\?v=|embed\\/|v\\/)?)([\\w\\-]+)(\\S+)?$";
            final Pattern youTube = Pattern.compile(youTubeRegex);
            final Matcher youTubeMatcher = youTube.matcher(url);
            if (youTubeMatcher.matches()) {

                return new Object[]{TYPE_YOUTUBE,
                        new StringBuilder("https://www.youtube.com/embed/")
                                .append(youTubeMatcher.group(5)).toString()};
            }

            // Matches a host that starts with tw. or hk. and ends in the domain named in the
            // pattern. Group 1 is that region and group 2 is the trailing name ending in .html;
            // these fill the region and file-name slots of the embed URL built below.
            final String yahooVideoAltRegex = "^(?:(?:https?:)?\\/\\/)?(tw|hk)\\.\\S+\\.yahoo\\.com\\/(?:\\S+\\/)?(\\S+\\.html)\\S*";
            final Pattern yahooVideoAlt = Pattern.compile(yahooVideoAltRegex);
            final Matcher yahooVideoAltMatcher = yahooVideoAlt.matcher(url);

            if (yahooVideoAltMatcher.matches()) {
                return new Object[]{TYPE_YAHOO_VIDEO,
                        new StringBuilder("https://")
                                .append(yahooVideoAltMatcher.group(1))
                                .append(".tv.yahoo.com/embed/")
                                .append(yahooVideoAltMatcher.group(2)).toString()};
            }

            // Tried only after the previous pattern fails. Here the region is the country suffix
            // after the domain, so group 2 is the region and group 3 the .html name, while group
            // 1, an optional subdomain, goes unused.
            final String yahooVideoRegex = "^(?:(?:https?:)?\\/\\/)?(\\S+\\.)?yahoo\\.com\\.(tw|hk)\\/(?:\\S+\\/)?(\\S+\\.html)\\S*";
            final Pattern yahooVideo = Pattern.compile(yahooVideoRegex);
            final Matcher yahooVideoMatcher = yahooVideo.matcher(url);
            if (yahooVideoMatcher.matches()) {
                return new Object[]{TYPE_YAHOO_VIDEO,
                        new StringBuilder("https://")
                                .append(yahooVideoMatcher.group(2))
                                .append(".tv.yahoo.com/embed/")
                                .append(yahooVideoMatcher.group(3)).toString()};
            }
        }

        // Reached for a null or empty URL as well as for an unmatched one; the input comes back
        // unchanged beside TYPE_UNKNOWN.
        NewsLog.e(TAG, "(YouCard Video) Unknown type " + url);
        return new Object[]{
                TYPE_UNKNOWN, url
        };
    }

    /**
     * @param convertInfo The returned objects from convertUrl()
     * @return video type
     */
    public static @Type int getVideoTypeFromConvertInfo(Object[] convertInfo) {
        // Anything but a two-element array gives TYPE_UNKNOWN. So does a first element that is not
        // an Integer, whose cast throws a ClassCastException that is logged here.
        if (convertInfo != null && convertInfo.length == 2) {
            int type;
            try {
                type = (int) convertInfo[0];
                return type;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return TYPE_UNKNOWN;
    }

    /**
     * @param convertInfo The returned objects from convertUrl()
     * @return an embed URL
     */
    public static String getUrlFromConvertInfo(Object[] convertInfo) {
        // Mirrors getVideoTypeFromConvertInfo: a wrong-length array or a non-String second element
        // gives null. For unknown URLs this returns the original input, not an embed URL.
        if (convertInfo != null && convertInfo.length == 2) {
            String url;
            try {
                url = (String) convertInfo[1];
                return url;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
