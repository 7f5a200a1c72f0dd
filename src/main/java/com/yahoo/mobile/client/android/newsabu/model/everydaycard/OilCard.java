/*
 * Card for fuel prices. fillFromJson copies eight price strings (the cpc_* and fpcc_* keys), an
 * update time and the change fields from getResult(), and also sets the inherited ts_update value
 * and url. changeValue is replaced by UNCHANGED_VALUE when change equals UNCHANGED. changeTime
 * keeps only the text before the first comma. isValidData needs changeInfo and changeValue, and
 * the thirteen string fields travel through Parcel in a fixed order.
 */
package com.yahoo.mobile.client.android.newsabu.model.everydaycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.common.util.NewsLog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OilCard extends EverydayCard {

    public static final String CPC_92         = "cpc_92";
    public static final String CPC_95         = "cpc_95";
    public static final String CPC_98         = "cpc_98";
    public static final String CPC_DIESEL     = "cpc_diesel";
    public static final String FPCC_92        = "fpcc_92";
    public static final String FPCC_95        = "fpcc_95";
    public static final String FPCC_98        = "fpcc_98";
    public static final String FPCC_DIESEL    = "fpcc_diesel";
    public static final String OIL_PRICE      = "oil_price";
    public static final String UPDATE_TIME    = "update_time";
    public static final String CHANGE_INFO    = "change_info";
    public static final String CHANGE         = "change";
    public static final String CHANGE_VALUE   = "change_value";
    public static final String CHANGE_TIME    = "change_time";
    /**
     * Compared case-sensitively with equals against the "change" value in fillFromJson.
     */
    public static final String UNCHANGED       = "Unchanged";
    public static final String UNCHANGED_VALUE = "不調整";

    public static final Parcelable.Creator<OilCard> CREATOR = new Parcelable.Creator<OilCard>() {
        @Override
        public OilCard createFromParcel(Parcel source) {
            return new OilCard(source);
        }

        @Override
        public OilCard[] newArray(int size) {
            return new OilCard[size];
        }
    };

    private String cpc92;
    private String cpc95;
    private String cpc98;
    private String cpcDiesel;
    private String fpcc92;
    private String fpcc95;
    private String fpcc98;
    private String fpccDiesel;
    private String changeInfo;
    private String updateTime;
    private String change;
    private String changeValue;// 如果Change=Unchanged, 則此值以不調整取代
    private String changeTime;

    public OilCard() {

    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        super.fillFromJson(json);
        // Setters run in sequence, so if a later key is missing, the fields set before the failure
        // keep their new values when the JSONException is thrown.
        try {
            JSONObject jsonObject = getResult();
            if (jsonObject != null) {
                setCpc92(jsonObject.getString(CPC_92));
                setCpc95(jsonObject.getString(CPC_95));
                setCpc98(jsonObject.getString(CPC_98));
                setCpcDiesel(jsonObject.getString(CPC_DIESEL));
                setFpcc92(jsonObject.getString(FPCC_92));
                setFpcc95(jsonObject.getString(FPCC_95));
                setFpcc98(jsonObject.getString(FPCC_98));
                setFpccDiesel(jsonObject.getString(FPCC_DIESEL));
                // setTsUpdate is not declared in this class and is inherited from EverydayCard, as
                // is url below.
                setTsUpdate(jsonObject.getString("ts_update"));
                setUpdateTime(jsonObject.getString(UPDATE_TIME));
                setChangeInfo(jsonObject.getString(CHANGE_INFO));
                String tempChange = jsonObject.getString(CHANGE);
                setChange(tempChange);

                // equals is called on the constant, so a null change cannot throw here; when
                // change is "Unchanged", change_value is never read and may be absent from the
                // response.
                if (UNCHANGED.equals(tempChange)) {
                    setChangeValue(UNCHANGED_VALUE);
                } else {
                    setChangeValue(jsonObject.getString(CHANGE_VALUE));
                }
                // The change_info text goes through setChangeTime, so changeTime becomes the part
                // of that text before its first comma.
                setChangeTime(jsonObject.getString(CHANGE_INFO));
                // url is read last, so a response without it fails after every other field has
                // been set.
                url = jsonObject.getString("url");
            }
        } catch (Exception e) {
            NewsLog.e("EverydayCard", "json parsing error: ", e);
            throw new JSONException("parsing error: " + json);
        }
    }

    @Override
    public int getWidgetType() {
        return 102;
    }

    @Override
    public boolean isValidData() {

        // When change is "Unchanged", changeValue is the non-empty constant, so validity then
        // depends on changeInfo alone; the price fields are not checked.
        return !(StringUtils.isEmpty(changeInfo) || StringUtils.isEmpty(changeValue));
    }

    public String getChange() {
        return change;
    }

    public String getChangeInfo() {
        return changeInfo;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public String getChangeValue() {
        return changeValue;
    }

    public String getCpc92() {
        return cpc92;
    }

    public String getCpc95() {
        return cpc95;
    }

    public String getCpc98() {
        return cpc98;
    }

    public String getCpcDiesel() {
        return cpcDiesel;
    }

    public String getFpcc92() {
        return fpcc92;
    }

    public String getFpcc95() {
        return fpcc95;
    }

    public String getFpcc98() {
        return fpcc98;
    }

    public String getFpccDiesel() {
        return fpccDiesel;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public void setChangeInfo(String changeInfo) {
        this.changeInfo = changeInfo;
    }

    /**
     * A null input leaves the previous changeTime in place.
     */
    public void setChangeTime(String changeTime) {
        if (null == changeTime) {
            return;
        }
        // split takes a regex, and a comma has no special meaning in one; "a,b" keeps "a", ""
        // splits to [""] and keeps "", and "," yields no parts because trailing empty strings are
        // dropped.
        String[] data = changeTime.split(",");
        if (data.length > 0) {
            this.changeTime = data[0];
        } else {
            // Reached only when split returns no parts, as with ",", so the whole input is stored
            // unchanged.
            this.changeTime = changeTime;
        }
    }

    public void setChangeValue(String changeValue) {
        this.changeValue = changeValue;
    }

    public void setCpc92(String cpc92) {
        this.cpc92 = cpc92;
    }

    public void setCpc95(String cpc95) {
        this.cpc95 = cpc95;
    }

    public void setCpc98(String cpc98) {
        this.cpc98 = cpc98;
    }

    public void setCpcDiesel(String cpcDiesel) {
        this.cpcDiesel = cpcDiesel;
    }

    public void setFpcc92(String fpcc92) {
        this.fpcc92 = fpcc92;
    }

    public void setFpcc95(String fpcc95) {
        this.fpcc95 = fpcc95;
    }

    public void setFpcc98(String fpcc98) {
        this.fpcc98 = fpcc98;
    }

    public void setFpccDiesel(String fpccDiesel) {
        this.fpccDiesel = fpccDiesel;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these thirteen strings in exactly this order after the
        // superclass data; url and tsUpdate are not written here.
        super.writeToParcel(dest, flags);
        dest.writeString(cpc92);
        dest.writeString(cpc95);
        dest.writeString(cpc98);
        dest.writeString(cpcDiesel);
        dest.writeString(fpcc92);
        dest.writeString(fpcc95);
        dest.writeString(fpcc98);
        dest.writeString(fpccDiesel);
        dest.writeString(changeInfo);
        dest.writeString(updateTime);
        dest.writeString(change);
        dest.writeString(changeValue);
        dest.writeString(changeTime);
    }

    public OilCard(Parcel source) {
        super(source);
        cpc92 = source.readString();
        cpc95 = source.readString();
        cpc98 = source.readString();
        cpcDiesel = source.readString();
        fpcc92 = source.readString();
        fpcc95 = source.readString();
        fpcc98 = source.readString();
        fpccDiesel = source.readString();
        changeInfo = source.readString();
        updateTime = source.readString();
        change = source.readString();
        changeValue = source.readString();
        changeTime = source.readString();
    }
}
