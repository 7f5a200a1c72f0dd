/*
 * Models a breaking-news banner: a label prefix, one or more headline items each with an optional
 * link, and two sets of background-start, background-end and font colors. fillFromNcpResult builds
 * everything from an NcpBreakingNews result, taking the label and color scheme from its first item
 * and a link for every item. Filling from JSON is not supported and throws. The banner and its
 * items travel through Android parcels, where every read must mirror the matching write in order
 * and length.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.livechat.BouncyCastleHelper;
import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.client.android.newsabu.ncp_model.NcpBreakingNews;
import com.yahoo.mobile.client.android.newsabu.ncp_model.NcpBreakingNewsItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakingNews implements BaseModel, Parcelable {
    /**
     * Slots in the three-element prefixColor and textColor arrays.
     */
    public static final int INDEX_COLOR_BG_START = 0;
    public static final int INDEX_COLOR_BG_END = 1;
    public static final int INDEX_COLOR_FONT = 2;

    /**
     * Values for BreakingNewsItem.linkType; they say how link is read: a web address for URL, a
     * content ID for UUID, and no link for NONE.
     */
    public static final int LINK_TYPE_NONE = 0;
    public static final int LINK_TYPE_URL = 1;
    public static final int LINK_TYPE_UUID = 2;

    private final String TAG = BreakingNews.class.getSimpleName();

    ///////////////////////////////////////////////////////////////////////////
    // item class
    ///////////////////////////////////////////////////////////////////////////
    public static class BreakingNewsItem implements Parcelable {
        private String text;
        private String link = null;
        /**
         * Starts false and only setContentReady changes it; it is not written to the parcel, so a
         * parceled copy always comes back false.
         */
        private boolean contentReady = false;

        private int linkType = LINK_TYPE_NONE;

        public BreakingNewsItem() {

        }

        public String getLink() {
            return link;
        }

        public int getLinkType() {
            return linkType;
        }

        public String getText() {
            return text;
        }

        // is content ready to be displayed
        public boolean isContentReady() {
            return contentReady;
        }

        // set if content is ready to be displayed
        public void setContentReady(boolean contentReady) {
            this.contentReady = contentReady;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // link is written only when linkType is not NONE, and the parcel constructor reads it
            // under the same test, so the two must change together.
            dest.writeString(text);
            dest.writeInt(linkType);
            if (linkType != LINK_TYPE_NONE) {
                dest.writeString(link);
            }
        }

        /**
         * Reads text, then linkType, then the conditional link, mirroring writeToParcel.
         */
        private BreakingNewsItem(Parcel in) {
            text = in.readString();
            linkType = in.readInt();
            if (linkType != LINK_TYPE_NONE) {
                link = in.readString();
            } else {
                link = null;
            }
        }

        public BreakingNewsItem(Parcel in, com.google.android.gms.ads.internal.PairEventParams unused) {
            this(in);
        }

        public static final Parcelable.Creator<BreakingNewsItem> CREATOR
                = new Parcelable.Creator<BreakingNewsItem>() {
            public BreakingNewsItem createFromParcel(Parcel in) {
                return new BreakingNewsItem(in);
            }

            public BreakingNewsItem[] newArray(int size) {
                return new BreakingNewsItem[size];
            }
        };

        ///////////////////////////////////////////////////////////////////////////
        // setters
        ///////////////////////////////////////////////////////////////////////////
        public static void setText(BreakingNewsItem breakingNews, String text) {
            breakingNews.text = text;
        }

        public static void setLink(BreakingNewsItem breakingNews, String link) {
            breakingNews.link = link;
        }

        public static void setLinkType(BreakingNewsItem breakingNews, int linkType) {
            breakingNews.linkType = linkType;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // optional, for override display
    ///////////////////////////////////////////////////////////////////////////
    private boolean hide;
    public boolean getHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    /**
     * Each array holds background start, background end and font colors at the INDEX_COLOR_ slots;
     * all three are 0 until set.
     */
    private int[] prefixColor = new int[]{0, 0, 0};
    private int[] textColor = new int[]{0, 0, 0};
    /**
     * Returns the live array, so a caller's writes change this banner's colors.
     */
    public int[] getPrefixColor() {
        return prefixColor;
    }

    public int[] getTextColor() {
        return textColor;
    }
    /**
     * Overwrites the existing arrays in place rather than replacing them.
     */
    public void setPrefixColor(int bgStart, int bgEnd, int font) {
        prefixColor[INDEX_COLOR_BG_START] = bgStart;
        prefixColor[INDEX_COLOR_BG_END] = bgEnd;
        prefixColor[INDEX_COLOR_FONT] = font;
    }
    public void setTextColor(int bgStart, int bgEnd, int font) {
        textColor[INDEX_COLOR_BG_START] = bgStart;
        textColor[INDEX_COLOR_BG_END] = bgEnd;
        textColor[INDEX_COLOR_FONT] = font;
    }

    // headers
    private String prefix;
    /**
     * Null until fillFromNcpResult or the parcel constructor fills it.
     */
    private BreakingNewsItem[] items = null;

    public BreakingNews() {

    }

    /**
     * Prepends "#" so Color.parseColor reads the eight-digit strings below as alpha followed by
     * RGB.
     */
    private static int parseColor(String hex) {
        return Color.parseColor("#" + hex);
    }

    private void setupColors(final NcpBreakingNewsItem firstItem) {
        // Colors follow the first item's severity only; NONE reuses the MEDIUM set, and any
        // severity with no case here leaves both arrays as they were.
        switch (firstItem.getSeverity()) {
            case LOW:
                prefixColor[INDEX_COLOR_BG_START] = parseColor("FF009AD6");
                prefixColor[INDEX_COLOR_BG_END] = parseColor("FF0F69FF");
                prefixColor[INDEX_COLOR_FONT] = parseColor("FFFFFFFF");
                textColor[INDEX_COLOR_BG_START] = parseColor("E60057C7");
                textColor[INDEX_COLOR_BG_END] = parseColor("E60057C7");
                textColor[INDEX_COLOR_FONT] = parseColor("FFFFFFFF");
                break;

            case MEDIUM:
                prefixColor[INDEX_COLOR_BG_START] = parseColor("FFCC008C");
                prefixColor[INDEX_COLOR_BG_END] = parseColor("FFFF333A");
                prefixColor[INDEX_COLOR_FONT] = parseColor("FFFFFFFF");
                textColor[INDEX_COLOR_BG_START] = parseColor("E6FD6E1A");
                textColor[INDEX_COLOR_BG_END] = parseColor("E6FD6E1A");
                textColor[INDEX_COLOR_FONT] = parseColor("FFFFFFFF");
                break;

            case HIGH:
                prefixColor[INDEX_COLOR_BG_START] = parseColor("FF494848");
                prefixColor[INDEX_COLOR_BG_END] = parseColor("FF151515");
                prefixColor[INDEX_COLOR_FONT] = parseColor("FFFFFFFF");
                textColor[INDEX_COLOR_BG_START] = parseColor("E63D3C3C");
                textColor[INDEX_COLOR_BG_END] = parseColor("E63D3C3C");
                textColor[INDEX_COLOR_FONT] = parseColor("FFFFFFFF");
                break;
            case NONE:
                // same colors as medium severity
                prefixColor[INDEX_COLOR_BG_START] = parseColor("FFCC008C");
                prefixColor[INDEX_COLOR_BG_END] = parseColor("FFFF333A");
                prefixColor[INDEX_COLOR_FONT] = parseColor("FFFFFFFF");
                textColor[INDEX_COLOR_BG_START] = parseColor("E6FD6E1A");
                textColor[INDEX_COLOR_BG_END] = parseColor("E6FD6E1A");
                textColor[INDEX_COLOR_FONT] = parseColor("FFFFFFFF");
                break;
        }
    }

    /**
     * Always throws UnsupportedOperationException; instances are filled only through
     * fillFromNcpResult or a parcel.
     */
    @Override
    @Deprecated
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        // use fillFromNcpResult instead
        throw new UnsupportedOperationException("should use fillFromNcpResult instead");
    }

    /**
     * The item list must be non-empty, as get(0) throws IndexOutOfBoundsException on an empty
     * list. Each call rebuilds items as a fresh array sized to the list.
     */
    public void fillFromNcpResult(@NonNull NcpBreakingNews ncpBreakingNews) {
        List<NcpBreakingNewsItem> itemList = ncpBreakingNews.getItems();

        NcpBreakingNewsItem firstItem = itemList.get(0);
        setupColors(firstItem);

        prefix = firstItem.getLabel();

        // Cleared on every fill, undoing any earlier setHide(true).
        hide = false;

        // create items
        items = new BreakingNewsItem[itemList.size()];
        final int MAX_COUNT = itemList.size();
        for (int i = 0; i < MAX_COUNT; i++) {
            NcpBreakingNewsItem currentItem =itemList.get(i);
            items[i] = new BreakingNewsItem();
            BreakingNewsItem.setText(items[i], currentItem.getTitle());

            // determine link type
            String uri = currentItem.getLinkUrl();
            String uuid = currentItem.getContentId();
            String type = currentItem.getContentType();

            // Link choice: a content ID of type WEBPAGE that also has a URL uses the URL;
            // otherwise any content ID becomes a UUID link; with no content ID a URL is used; with
            // neither there is no link. For example, content ID "x" of a non-WEBPAGE type with URL
            // "u" yields link "x" and LINK_TYPE_UUID.
            if (uuid != null && type.equalsIgnoreCase("WEBPAGE") && uri != null) {
                // content type webpage and has link, use link as webpage
                BreakingNewsItem.setLink(items[i], uri);
                BreakingNewsItem.setLinkType(items[i], BreakingNews.LINK_TYPE_URL);
            }
            else if (uuid != null) {
                // has uuid, use uuid
                BreakingNewsItem.setLink(items[i], uuid);
                BreakingNewsItem.setLinkType(items[i], LINK_TYPE_UUID);
            }
            else if (uri != null) {
                // if uuid is null, use link as webpage
                // use webpage
                BreakingNewsItem.setLink(items[i], uri);
                BreakingNewsItem.setLinkType(items[i], LINK_TYPE_URL);
            }
            else {
                BreakingNewsItem.setLink(items[i], null);
                BreakingNewsItem.setLinkType(items[i], LINK_TYPE_NONE);
            }
        }
    }

    public String getPrefix() {
        return prefix;
    }

    public BreakingNewsItem[] getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prefix);

        // hide goes out as a one-element boolean array; the reader must supply an array of the
        // same length.
        boolean[] flagList = new boolean[] {hide};
        dest.writeBooleanArray(flagList);
        dest.writeIntArray(prefixColor);
        dest.writeIntArray(textColor);

        // Flags of 0 are passed to each item's writeToParcel.
        dest.writeTypedArray(items, 0);
    }

    private BreakingNews(Parcel in) {
        prefix = in.readString();

        // The initial true is only a placeholder that readBooleanArray overwrites.
        boolean[] flagList = new boolean[] {true};
        in.readBooleanArray(flagList);
        hide = flagList[0];

        // readIntArray fills the existing three-element arrays, so the written arrays must have
        // the same length.
        in.readIntArray(prefixColor);
        in.readIntArray(textColor);

        // createTypedArray rebuilds each item through BreakingNewsItem.CREATOR.
        items = in.createTypedArray(BreakingNewsItem.CREATOR);
    }

    public BreakingNews(Parcel in, BouncyCastleHelper unused) {
        this(in);
    }

    public static final Parcelable.Creator<BreakingNews> CREATOR
            = new Parcelable.Creator<BreakingNews>() {
        public BreakingNews createFromParcel(Parcel in) {
            return new BreakingNews(in);
        }

        public BreakingNews[] newArray(int size) {
            return new BreakingNews[size];
        }
    };
}
