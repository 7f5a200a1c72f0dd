/*
 * Parses one e-commerce item from a JSON object into typed fields and carries it between Android
 * components as a Parcelable. The JSON constructor maps the "property" string and the list name
 * passed in by the caller to int constants. It then reads the prices, the link, the first image
 * URL, the seller name, the shipping options and the promotions, and fills in defaults for missing
 * keys. The Parcel constructor and CREATOR rebuild an instance from what writeToParcel wrote, so
 * both sides must handle the same fields in the same order. The getters return the instance's own
 * set and list objects.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model.ec;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.tv24hours.model.JsonModel;
import com.yahoo.mobile.common.util.NewsLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product model that hold the ec item info.
 */
public class Product extends JsonModel {
    private static final String TAG = "Product";
    /**
     * Values for the property field, set from the JSON "property" string. They share numbers with
     * the category values below, so the two fields cannot be told apart by value alone.
     */
    public static final int STORE = 0;
    public static final int SHOPPING = 1;
    public static final int BIGDEAL = 2;

    /**
     * Codes stored in the shippings set, mapped from the strings "1" and "2" in the JSON shipping
     * array. EIGHT_HOURS below is the third code and is mapped from "3".
     */
    public static final int TO_HOME = 1;
    public static final int TO_CONV_STORE = 2;

    /**
     * Values for the category field, chosen from the list name passed to the JSON constructor.
     * NONE covers any other name, including null.
     */
    public static final int FEATURED = 0;
    public static final int RELATED = 1;
    public static final int NONE = -1;

    public static final int EIGHT_HOURS = 3;

    /**
     * Source-only marker annotations with no members and no list of allowed values, so they only
     * document which constant group a field holds.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Category {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Ship {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Property {

    }

    private String id;
    private String title;
    /**
     * Prices are ints and are -1 when the key is missing or not numeric.
     */
    private int marketPrice;
    private int currentPrice;
    private String link;
    private String image;
    private String seller;
    /**
     * Shipping codes without duplicates. The set is empty but non-null after JSON parsing, and is
     * null after unparcelling only when the parcel flag was 0.
     */
    private Set<Integer> shippings;
    @Category
    private int category;
    @Property
    private int property;
    private String shortDesc;
    /**
     * Null rather than empty when there are no parsed promotions, so callers must check for null.
     */
    private List<Promotion> promotions;

    /**
     * Throws JSONException when "property" is absent and RuntimeException when it is none of
     * store, shopping or bigdeals, so the caller decides whether to skip the item.
     */
    public Product(JSONObject object, String categoryName) throws JSONException {
        super(object);
        String propertyName = object.getString("property");
        if ("store".equals(propertyName)) {
            property = Product.STORE;
        } else if ("shopping".equals(propertyName)) {
            property = Product.SHOPPING;
        } else if ("bigdeals".equals(propertyName)) {
            property = Product.BIGDEAL;
        } else {
            throw new RuntimeException("Wrong property type");
        }
        if ("ec_featured_list".equals(categoryName)) {
            category = Product.FEATURED;
        } else if ("ec_related_list".equals(categoryName)) {
            category = Product.RELATED;
        } else {
            category = Product.NONE;
        }

        // id, link and shortDesc default to null when absent, while title defaults to an empty
        // string.
        id = object.optString("id", null);
        title = object.optString("title", "");

        marketPrice = object.optInt("marketPrice", -1);
        currentPrice = object.optInt("currentPrice", -1);

        link = object.optString("itemUrl", null);

        // Takes the URL at image[0].image[0].url. For example, {"image":[{"image":[{"url":"u"}]}]}
        // gives "u", and an empty or missing array at either level leaves the empty string.
        JSONArray imageArray = object.optJSONArray("image");
        image = "";
        if (imageArray != null && imageArray.length() > 0) {
            JSONArray imgs = imageArray.optJSONObject(0).optJSONArray("image");
            if (imgs != null && imgs.length() > 0) {
                image = imgs.optJSONObject(0).optString("url", "");
            }
        }

        shortDesc = object.optString("shortDesc", null);

        JSONArray shipping = object.optJSONArray("shipping");
        shippings = new HashSet<>();
        if (shipping != null && shipping.length() > 0) {
            // Unknown codes are ignored and repeats collapse in the set, so ["1","3","1","9"]
            // yields {TO_HOME, EIGHT_HOURS}.
            for (int i = 0; i < shipping.length(); i++) {
                String s = shipping.optString(i);
                if ("1".equals(s)) {
                    shippings.add(TO_HOME);
                } else if ("2".equals(s)) {
                    shippings.add(TO_CONV_STORE);
                } else if ("3".equals(s)) {
                    shippings.add(EIGHT_HOURS);
                }
            }
        }

        // seller stays null when either "extra" or "extra.seller" is missing.
        if (object.optJSONObject("extra") != null) {
            JSONObject jsonSeller = object.optJSONObject("extra").optJSONObject("seller");
            seller = jsonSeller == null ? null : jsonSeller.optString("title", null);
        }


        JSONArray promo = object.optJSONArray("promotion");
        if (promo != null && promo.length() > 0) {
            promotions = new ArrayList<>();
            for (int i = 0; i < promo.length(); i++) {
                // A promotion that fails to parse is logged and skipped, so one bad entry does not
                // drop the whole product.
                try {
                    promotions.add(new Promotion(promo.getJSONObject(i)));
                } catch (Exception e) {
                    NewsLog.e(TAG, "get promotion fail i  = " + i + " m = " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Turns a list where every entry failed into null, so that case looks the same as a
            // missing array.
            if (promotions.size() == 0) {
                promotions = null;
            }
        } else {
            promotions = null;
        }
    }

    public int getCategory() {
        return category;
    }

    public int getCurrentPrice() {
        return currentPrice;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public int getProperty() {
        return property;
    }

    public String getSeller() {
        return seller;
    }

    public Set<Integer> getShippings() {
        return shippings;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Product{");
        sb.append("id='").append(id).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", marketPrice=").append(marketPrice);
        sb.append(", currentPrice=").append(currentPrice);
        sb.append(", link='").append(link).append('\'');
        sb.append(", image='").append(image).append('\'');
        sb.append(", seller='").append(seller).append('\'');
        sb.append(", category=").append(category);
        sb.append(", property=").append(property);
        sb.append(", shortDesc='").append(shortDesc).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.marketPrice);
        dest.writeInt(this.currentPrice);
        dest.writeString(this.link);
        dest.writeString(this.image);
        dest.writeString(this.seller);
        dest.writeInt(this.property);
        dest.writeInt(this.category);

        // Writes a presence flag before the data because the set is sent as an ArrayList copy. The
        // Parcel constructor reads this flag to decide whether a list follows.
        if (this.shippings != null) {
            dest.writeInt(1);
            dest.writeList(new ArrayList<>(this.shippings));
        } else {
            dest.writeInt(0);
        }

        dest.writeString(this.shortDesc);
        // writeTypedList records a null list as a length of -1, which createTypedArrayList turns
        // back into null, so a product without promotions stays null after the round trip.
        dest.writeTypedList(this.promotions);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts and corrupts every field after the change.
     */
    public Product(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.marketPrice = in.readInt();
        this.currentPrice = in.readInt();
        this.link = in.readString();
        this.image = in.readString();
        this.seller = in.readString();
        this.property = in.readInt();
        this.category = in.readInt();
        // Flag 0 leaves shippings null. Flag 1 reads the list back with the Integer class loader
        // and rebuilds the set.
        if (in.readInt() > 0) {
            List<Integer> temp = new ArrayList<>();
            in.readList(temp, Integer.class.getClassLoader());
            this.shippings = new HashSet<>(temp);
        }

        this.shortDesc = in.readString();
        this.promotions = in.createTypedArrayList(Promotion.CREATOR);
    }

    /**
     * Used by Android to unparcel Product instances, including those inside typed lists.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
