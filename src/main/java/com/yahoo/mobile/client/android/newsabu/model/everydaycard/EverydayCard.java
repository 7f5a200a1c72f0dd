/*
 * Base class for the daily-info cards. It extends WidgetItem with an update timestamp kept as a
 * string, fills url from the result object when the WidgetItem parse left it empty, and appends
 * tsUpdate to the parcel. Subclasses call super.fillFromJson first and then read their own fields
 * from getResult(). They write their own fields after super.writeToParcel, and each one supplies
 * isValidData.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.common.util.JsonUtils;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EverydayCard extends WidgetItem {
    public static final String TAG = "EverydayCard";
    public static final String CATEGORY_EVERYDAY = "Daily Info";
    public final static String CATEGORY_EVENT_NAME_EVERYDAY = "daily_info";

    public static final int ID_WEATHER = 1;
    public static final int ID_OIL_PRICE = 2;
    public static final int ID_AIR_QUALITY = 3;
    public static final int ID_HOROSCOPE = 4;
    public static final int ID_STOCK_US = 5;
    public static final int ID_STOCK_TW = 6;
    public static final int ID_LOTTERY = 7;

    public static final String RESULT = "result";
    public static final String URL = "url";
    public static final String TS_UPDATE = "ts_update";

    public String tsUpdate;

    public EverydayCard() {}

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);

        // Only an empty url is replaced, so a url already set by the WidgetItem parse takes
        // priority over the one inside the result object.
        if (StringUtils.isEmpty(this.url)) {
            JSONObject result = getResult();
            if (result != null) {
                this.url = JsonUtils.getString(result, URL);
            }
        }
    }

    public String getFormattedDateFromTsUpdate(String pattern){
        // Long.parseLong throws NumberFormatException when tsUpdate is null or not numeric. A
        // value of "0" formats as the epoch instant in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // tsUpdate holds epoch milliseconds
        return simpleDateFormat.format(Long.parseLong(tsUpdate));
    }

    public String getTsUpdate() {
        return tsUpdate;
    }

    public void setTsUpdate(String tsUpdate) {
        this.tsUpdate = tsUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // This is written after WidgetItem's fields. The Parcel constructor reads it at the same
        // position, and subclass fields come after it.
        out.writeString(tsUpdate);
    }

    public EverydayCard(Parcel in) {
        super(in);
        tsUpdate = in.readString();
    }

    /**
     * Each subclass reports here whether its parsed data is complete enough to use.
     */
    public abstract boolean isValidData();
}
