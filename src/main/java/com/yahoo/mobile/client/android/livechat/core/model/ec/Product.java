/*
 * Parses a shop product from JSON, records which list it came from, and carries it through Android
 * Parcels. The constructor checks the "property" string against seven known values and throws on
 * anything else. It then reads the remaining fields leniently with defaults, dropping unknown
 * shipping codes and any promotion that fails to parse. Shipping codes and option strings are kept
 * as sets. The Parcel constructor and writeToParcel serialize these sets as lists and must visit
 * every field in the same order.
 */
package com.yahoo.mobile.client.android.livechat.core.model.ec;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.livechat.core.model.JsonModel;
import com.yahoo.mobile.client.share.logging.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product extends JsonModel {

    private static final String TAG = "Product";

    /**
     * Category values chosen from the list name in the constructor; NONE covers any list name
     * other than the two recognised ones.
     */
    public static final int NONE = -1;
    public static final int FEATURED = 0;
    public static final int RELATED = 1;

    /**
     * SOURCE retention means these marker annotations exist only in source and leave nothing at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE) public @interface Category {}
    
    /**
     * Shipping method codes mapped from the JSON strings "1", "2" and "3".
     */
    public static final int TO_HOME = 1;
    public static final int TO_CONV_STORE = 2;
    public static final int EIGHT_HOURS = 3;

    @Retention(RetentionPolicy.SOURCE) public @interface Ship {}

    /**
     * Accepted values of the "property" field; the constructor rejects any other string.
     */
    public static final String BIGDEAL = "bigdeal";
    public static final String AUCTION = "auction";
    public static final String STORE = "store";
    public static final String SHOPPING = "shopping";
    public static final String HK_DEALS = "hkdeals";
    public static final String HK_BRAND_STORE = "hkbrandstore";
    public static final String HK_AUCTION = "hkauction2";

    @Retention(RetentionPolicy.SOURCE) public @interface Property {}

    /**
     * Values that may appear in the "option" array and are tested with hasOption.
     */
    public static final String BID = "isbid";
    public static final String BARGAIN = "bargain";

    @Retention(RetentionPolicy.SOURCE) public @interface Option {}

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(final Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(final int size) {
            return new Product[size];
        }
    };

    private String id;
    private String title;
    private int marketPrice;
    private int currentPrice;
    private String link;
    private String image;
    private String seller;
    @Property private String property;
    @Category private int category;
    /**
     * Backed by a HashSet, so repeated codes or options in the JSON are stored once and iteration
     * order is not defined.
     */
    private Set<Integer> shippings;
    private Set<String> options;
    private String shortDesc;
    private List<Promotion> promotions;

    public Product(final JSONObject product, final String listName) throws JSONException {
        super(product);
        // getString throws JSONException when "property" is absent, so a null never reaches the
        // switch.
        final String property = product.getString("property");
        switch (property) {
            case HK_BRAND_STORE:
            case AUCTION:
            case SHOPPING:
            case BIGDEAL:
            case STORE:
            case HK_DEALS:
            case HK_AUCTION:
                break;
            default:
                // Any property outside the seven constants stops construction with an unchecked
                // exception rather than a JSONException.
                throw new RuntimeException("Wrong property type");
        }
        this.property = property;
        // The literal is on the left, so a null listName falls through to NONE instead of
        // throwing.
        if ("ec_featured_list".equals(listName)) {
            this.category = FEATURED;
        } else if ("ec_related_list".equals(listName)) {
            this.category = RELATED;
        } else {
            this.category = NONE;
        }
        // When a key is missing or can't be converted, id and link default to null, title to the
        // empty string, and both prices to -1.
        this.id = product.optString("id", null);
        this.title = product.optString("title", "");
        this.marketPrice = product.optInt("marketPrice", -1);
        this.currentPrice = product.optInt("currentPrice", -1);
        this.link = product.optString("itemUrl", null);
        // The image URL sits two arrays deep: the first element of "image" holds its own "image"
        // array, and the URL is that array's first element's "url". If either array is absent or
        // empty, image stays "".
        JSONArray imgUrls = product.optJSONArray("image");
        this.image = "";
        if (imgUrls != null && imgUrls.length() > 0) {
            imgUrls = imgUrls.optJSONObject(0).optJSONArray("image");
            if (imgUrls != null && imgUrls.length() > 0) {
                this.image = imgUrls.optJSONObject(0).optString("url", "");
            }
        }
        this.shortDesc = product.optString("shortDesc", null);
        // shipping
        JSONArray shippings = product.optJSONArray("shipping");
        this.shippings = new HashSet<>();
        if (shippings != null && shippings.length() > 0) {
            for (int i = 0; i < shippings.length(); i++) {
                // optString yields "" for a missing value, so such entries match no code and are
                // skipped; codes other than 1, 2 and 3 are ignored too.
                final String strType = shippings.optString(i);
                if ("1".equals(strType)) {
                    this.shippings.add(TO_HOME);
                } else if ("2".equals(strType)) {
                    this.shippings.add(TO_CONV_STORE);
                } else if ("3".equals(strType)) {
                    this.shippings.add(EIGHT_HOURS);
                }
            }
        }

        JSONObject extra = product.optJSONObject("extra");
        // seller is set only from extra.seller.title; when either object is missing, it stays
        // null.
        if (extra != null) {
            extra = extra.optJSONObject("seller");
            this.seller = extra != null ? extra.optString("title", null) : null;
        }

        this.promotions = new ArrayList<>();
        final JSONArray promos = product.optJSONArray("promotion");
        if (promos != null && promos.length() > 0) {
            for (int i = 0; i < promos.length(); i++) {
                // Each promotion is parsed on its own, so one bad entry is logged and skipped
                // while the rest are kept in their original order.
                try {
                    final JSONObject item = promos.getJSONObject(i);
                    final Promotion promotion = new Promotion(item);
                    this.promotions.add(promotion);
                } catch (Exception e) {
                    Log.e(TAG, "get promotion fail i  = " + i + " m = " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        final JSONArray opt = product.optJSONArray("option");
        this.options = new HashSet<>();
        if (opt != null && opt.length() > 0) {
            for (int i = 0; i < opt.length(); i++) {
                // A failed read is printed and skipped, so options holds only the entries that
                // were read.
                try {
                    this.options.add(opt.getString(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Product(final Parcel in) {
        // The base class reads first; the fields below must follow the exact order and types
        // written by writeToParcel.
        super(in);
        this.id = in.readString();
        this.title = in.readString();
        this.marketPrice = in.readInt();
        this.currentPrice = in.readInt();
        this.link = in.readString();
        this.image = in.readString();
        this.seller = in.readString();
        this.property = in.readString();
        this.category = in.readInt();
        // The sets travel as lists and are rebuilt as HashSets, so their order after unparcelling
        // need not match the sender's.
        this.shippings = new HashSet<>(parseListFromParcel(in, Integer.class));
        this.options = new HashSet<>(parseListFromParcel(in, String.class));
        this.shortDesc = in.readString();
        // Paired with writeTypedList, which is written last; both rely on Promotion's own parcel
        // layout.
        this.promotions = in.createTypedArrayList(Promotion.CREATOR);
    }

    /**
     * Reads a list written with writeList, using the element class's loader to resolve the values;
     * the result is always a new list.
     */
    private <T> List<T> parseListFromParcel(final Parcel in, final Class<T> clazz) {
        final List<T> list = new ArrayList<>();
        in.readList(list, clazz.getClassLoader());
        return list;
    }

    /**
     * Returns the internal list, not a copy, so changes made by a caller affect this product; the
     * same holds for getShippings.
     */
    public List<Promotion> getPromotions() {
        return promotions;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    /**
     * True only for an exact, case-sensitive match in the set read from "option", for example
     * hasOption(BID) when the array contains "isbid".
     */
    public boolean hasOption(@Option final String option) {
        return this.options.contains(option);
    }

    public Set<Integer> getShippings() {
        return shippings;
    }

    public String getSeller() {
        return seller;
    }

    public int getCategory() {
        return category;
    }

    public String getProperty() {
        return property;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public int getCurrentPrice() {
        return currentPrice;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        // Leaves out the shippings, options and promotions collections.
        return "Product{" +
               "id='" + id + '\'' +
               ", title='" + title + '\'' +
               ", marketPrice=" + marketPrice +
               ", currentPrice=" + currentPrice +
               ", link='" + link + '\'' +
               ", image='" + image + '\'' +
               ", seller='" + seller + '\'' +
               ", category=" +  category +
               ", property=" + property +
               ", shortDesc='" + shortDesc + '\'' +
               '}';
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.marketPrice);
        dest.writeInt(this.currentPrice);
        dest.writeString(this.link);
        dest.writeString(this.image);
        dest.writeString(this.seller);
        dest.writeString(this.property);
        dest.writeInt(this.category);
        // The sets are copied into ArrayLists because writeList takes a List; the Parcel
        // constructor reads them back with readList.
        dest.writeList(new ArrayList<>(this.shippings));
        dest.writeList(new ArrayList<>(this.options));
        dest.writeString(this.shortDesc);
        // Written last to match createTypedArrayList at the end of the Parcel constructor.
        dest.writeTypedList(this.promotions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
