/*
 * Models a chart news card parsed from JSON into a tree: each Charts entry owns a DataSet, the
 * DataSet owns Data series, and each series owns Value points. The chart's type string becomes
 * TYPE_LINE, TYPE_BAR or TYPE_PIE and is passed down, so every point in that chart is built as the
 * same Value subclass. The Chart constructor drops any chart or reference entry that fails to
 * parse instead of failing the whole card. isValid then reports whether at least one chart
 * survived. Each class writes and reads its parcel fields in one fixed order, and Chart appends
 * its own fields after those handled by NewsCard.
 */
package com.yahoo.mobile.client.android.newsabu.model.cardnews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chart extends NewsCard {

    private static final String DESC = "desc";
    private static final String CHARTS = "charts";
    private static final String REFERENCES = "references";

    public static class Charts implements Parcelable {

        /**
         * Because the IntDef is retained only in source, lint checks that only the three TYPE_
         * constants are assigned or passed as a chart type.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                TYPE_LINE,
                TYPE_BAR,
                TYPE_PIE
        })
        public @interface Type {
        }

        public static final int TYPE_LINE = 0;
        public static final int TYPE_BAR = 1;
        public static final int TYPE_PIE = 2;

        public final String id;
        public final String title;
        public final String desc;
        public final @Type int type;
        public final String region;
        public final int width;
        public final int height;
        public final String editor;
        public final int createdTime;
        public final int modifiedTime;
        public final DataSet dataSet;

        public Charts(JSONObject jsonObject) throws JSONException {
            // Metadata uses opt getters, so an absent key yields an empty string or 0 rather than
            // an exception; only type and data_set are required.
            id = jsonObject.optString("id");
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            // Maps the type name to its int constant. For example, "bar" becomes TYPE_BAR (1),
            // while a name such as "area" throws, and Chart's constructor then skips that chart.
            switch (jsonObject.getString("type")) {
                case "line":
                    type = TYPE_LINE;
                    break;
                case "bar":
                    type = TYPE_BAR;
                    break;
                case "pie":
                    type = TYPE_PIE;
                    break;
                default:
                    throw new JSONException("unknown charts type: " + jsonObject.getString("type"));
            }
            region = jsonObject.optString("region");
            width = jsonObject.optInt("width");
            height = jsonObject.optInt("height");
            editor = jsonObject.optString("editor");
            createdTime = jsonObject.optInt("create_time");
            modifiedTime = jsonObject.optInt("modified_time");
            // The resolved type is passed down so DataSet and Data build points of the matching
            // Value subclass.
            dataSet = new DataSet(type, jsonObject.getJSONObject("data_set"));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flag) {
            out.writeString(id);
            out.writeString(title);
            out.writeString(desc);
            out.writeInt(type);
            out.writeString(region);
            out.writeInt(width);
            out.writeInt(height);
            out.writeString(editor);
            out.writeInt(createdTime);
            out.writeInt(modifiedTime);
            out.writeParcelable(dataSet, flag);
        }


        public Charts(Parcel in) {
            id = in.readString();
            title = in.readString();
            desc = in.readString();
            type = in.readInt();
            region = in.readString();
            width = in.readInt();
            height = in.readInt();
            editor = in.readString();
            createdTime = in.readInt();
            modifiedTime = in.readInt();
            dataSet = in.readParcelable(DataSet.class.getClassLoader());
        }

        public static final Creator<Charts> CREATOR = new Creator<Charts>() {
            public Charts createFromParcel(Parcel in) {
                return new Charts(in);
            }

            public Charts[] newArray(int length) {
                return new Charts[length];
            }
        };
    }

    /**
     * Units and series for one chart: x_axis_unit, y_axis_unit and data are required, and unit is
     * optional.
     */
    public static class DataSet implements Parcelable {

        public final String unit;
        public final String xAxisUnit;
        public final String yAxisUnit;
        public final List<Data> data;

        /**
         * type is not stored here; it is only forwarded to each Data. A failure in any one series
         * throws out of this constructor and so drops the whole chart.
         */
        public DataSet(int type, JSONObject jsonObject) throws JSONException {
            unit = jsonObject.optString("unit");
            xAxisUnit = jsonObject.getString("x_axis_unit");
            yAxisUnit = jsonObject.getString("y_axis_unit");

            final JSONArray jsonArray = jsonObject.getJSONArray("data");
            data = new ArrayList<>();
            for (int i = 0, length = jsonArray.length(); i < length; ++i) {
                data.add(new Data(type, jsonArray.getJSONObject(i)));
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flag) {
            out.writeString(unit);
            out.writeString(xAxisUnit);
            out.writeString(yAxisUnit);
            // writeList records each element's class along with its contents, which lets readList
            // in the Parcel constructor rebuild the Data objects.
            out.writeList(data);
        }


        public DataSet(Parcel in) {
            unit = in.readString();
            xAxisUnit = in.readString();
            yAxisUnit = in.readString();
            data = new ArrayList<>();
            // The list is created first because readList appends into an existing list rather than
            // returning a new one.
            in.readList(data, Data.class.getClassLoader());
        }

        public static final Creator<DataSet> CREATOR = new Creator<DataSet>() {
            public DataSet createFromParcel(Parcel in) {
                return new DataSet(in);
            }

            public DataSet[] newArray(int length) {
                return new DataSet[length];
            }
        };
    }

    public static class Data implements Parcelable {

        public final String id;
        public final String title;
        public final String color;
        public final List<Value> valueList;

        public Data(@Charts.Type int type, JSONObject jsonObject) throws JSONException {
            id = jsonObject.getString("id");
            title = jsonObject.getString("title");
            color = jsonObject.getString("color");

            final JSONArray jsonArray = jsonObject.getJSONArray("values");
            valueList = new ArrayList<>();
            for (int i = 0, length = jsonArray.length(); i < length; ++i) {
                // Each point is parsed with the chart-wide type. For example, in a bar chart every
                // point needs id, label, show_label, value, x and y, or the chart is dropped.
                valueList.add(createValue(type, jsonArray.getJSONObject(i)));
            }
        }

        /**
         * Picks the Value subclass for the chart type; for example, TYPE_PIE (2) builds a
         * PieValue. The final throw covers any int outside the three constants.
         */
        private Value createValue(@Charts.Type int type, JSONObject jsonObject) throws JSONException {
            switch (type) {
                case Charts.TYPE_LINE:
                    return new LineValue(jsonObject);
                case Charts.TYPE_BAR:
                    return new BarValue(jsonObject);
                case Charts.TYPE_PIE:
                    return new PieValue(jsonObject);
            }
            throw new JSONException("unknown charts type: " + type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flag) {
            out.writeString(id);
            out.writeString(title);
            out.writeString(color);
            // Each element is written with its concrete class, so line, bar and pie points come
            // back as their own subclasses when read.
            out.writeList(valueList);
        }


        public Data(Parcel in) {
            id = in.readString();
            title = in.readString();
            color = in.readString();
            valueList = new ArrayList<>();
            in.readList(valueList, Value.class.getClassLoader());
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            public Data[] newArray(int length) {
                return new Data[length];
            }
        };
    }

    /**
     * Base type for the three point kinds; getChartsType reports which constant a point belongs
     * to. It does not implement Parcelable itself, so each subclass supplies its own parcel code.
     */
    public static abstract class Value {
        @Charts.Type
        public abstract int getChartsType();
    }

    /**
     * One line-chart point with a string x and an int y; all three keys are required.
     */
    public static class LineValue extends Value implements Parcelable {

        public final String id;
        public final String x;
        public final int y;

        public LineValue(JSONObject jsonObject) throws JSONException {
            id = jsonObject.getString("id");
            x = jsonObject.getString("x");
            y = jsonObject.getInt("y");
        }

        @Override
        public @Charts.Type
        int getChartsType() {
            return Charts.TYPE_LINE;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flag) {
            out.writeString(id);
            out.writeString(x);
            out.writeInt(y);
        }


        public LineValue(Parcel in) {
            id = in.readString();
            x = in.readString();
            y = in.readInt();
        }

        public static final Parcelable.Creator<LineValue> CREATOR = new Creator<LineValue>() {
            public LineValue createFromParcel(Parcel in) {
                return new LineValue(in);
            }

            public LineValue[] newArray(int length) {
                return new LineValue[length];
            }
        };
    }

    public static class BarValue extends Value implements Parcelable {

        public final String id;
        public final String label;
        public final boolean isShowLabel;
        public final int value;
        public final String x;
        public final int y;

        public BarValue(JSONObject jsonObject) throws JSONException {
            id = jsonObject.getString("id");
            label = jsonObject.getString("label");
            isShowLabel = jsonObject.getBoolean("show_label");
            value = jsonObject.getInt("value");
            x = jsonObject.getString("x");
            y = jsonObject.getInt("y");
        }

        @Override
        public @Charts.Type
        int getChartsType() {
            return Charts.TYPE_BAR;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flag) {
            out.writeString(id);
            out.writeString(label);
            // Stores the boolean as one byte, 1 or 0, which the Parcel constructor reads back as
            // nonzero meaning true.
            out.writeByte((byte) (isShowLabel ? 1 : 0));
            out.writeInt(value);
            out.writeString(x);
            out.writeInt(y);
        }


        public BarValue(Parcel in) {
            id = in.readString();
            label = in.readString();
            isShowLabel = in.readByte() != 0;
            value = in.readInt();
            x = in.readString();
            y = in.readInt();
        }

        public static final Parcelable.Creator<BarValue> CREATOR = new Creator<BarValue>() {
            public BarValue createFromParcel(Parcel in) {
                return new BarValue(in);
            }

            public BarValue[] newArray(int length) {
                return new BarValue[length];
            }
        };
    }


    /**
     * One pie slice, carrying its own color separate from the color of the Data series that holds
     * it.
     */
    public static class PieValue extends Value implements Parcelable {

        public final String id;
        public final String label;
        public final boolean isShowLabel;
        public final String color;
        public final int value;

        public PieValue(JSONObject jsonObject) throws JSONException {
            id = jsonObject.getString("id");
            label = jsonObject.getString("label");
            isShowLabel = jsonObject.getBoolean("show_label");
            color = jsonObject.getString("color");
            value = jsonObject.getInt("value");
        }

        @Override
        public @Charts.Type
        int getChartsType() {
            return Charts.TYPE_PIE;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flag) {
            out.writeString(id);
            out.writeString(label);
            out.writeByte((byte) (isShowLabel ? 1 : 0));
            out.writeString(color);
            out.writeInt(value);
        }


        public PieValue(Parcel in) {
            id = in.readString();
            label = in.readString();
            isShowLabel = in.readByte() != 0;
            color = in.readString();
            value = in.readInt();
        }

        public static final Parcelable.Creator<PieValue> CREATOR = new Creator<PieValue>() {
            public PieValue createFromParcel(Parcel in) {
                return new PieValue(in);
            }

            public PieValue[] newArray(int length) {
                return new PieValue[length];
            }
        };
    }

    /**
     * cardstackId comes from the caller rather than the JSON, and is used only to build the chart
     * URL and for parceling.
     */
    private String desc;

    private List<Charts> charts;
    private List<Reference> references;
    private String cardstackId;

    /**
     * NewsCard parses the shared card fields first; desc and charts are required here, and each
     * chart entry that throws is logged and skipped. For example, three chart entries whose second
     * has an unknown type leave a list of two.
     */
    public Chart(JSONObject jsonObject, String cardstackId) throws JSONException {
        super(jsonObject);
        desc = jsonObject.getString(DESC);
        JSONArray chartsJsonArray = jsonObject.getJSONArray(CHARTS);
        charts = new ArrayList<>();
        for(int i = 0, length = chartsJsonArray.length(); i < length; ++i) {
            try {
                charts.add(new Charts(chartsJsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Optional: when absent or not an array, references stays null, which getReferences
        // exposes and hasReferences treats as none.
        JSONArray referencesJsonArray = jsonObject.optJSONArray(REFERENCES);
        if (referencesJsonArray != null) {
            references = new ArrayList<>();
            for (int i = 0, length = referencesJsonArray.length(); i < length; ++i) {
                try {
                    references.add(new Reference(referencesJsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.cardstackId = cardstackId;
    }

    public String getChartUrl() {
        // Formats cardstackId followed by this card's id into the chart page address.
        return String.format("https://charts.example/cardstack/chart/%1s/%2s",
                cardstackId,
                getId()
        );
    }

    public List<Charts> getCharts() {
        return charts;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public boolean hasMainTitle() {
        return true;
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Nullable
    public List<Reference> getReferences() {
        return references;
    }

    /**
     * False both when charts is null and when every entry failed to parse; isValid uses this to
     * reject a card with nothing to draw.
     */
    public boolean hasCharts() {
        return charts != null && !charts.isEmpty();
    }

    public boolean hasReferences() {
        return references != null && !references.isEmpty();
    }

    @Override
    public boolean isValid() {
        return hasCharts();
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Chart chart = (Chart) o;

        if (desc != null ? !desc.equals(chart.desc) : chart.desc != null) return false;
        if (charts != null ? !charts.equals(chart.charts) : chart.charts != null) return false;
        return references != null ? references.equals(chart.references) : chart.references == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (charts != null ? charts.hashCode() : 0);
        result = 31 * result + (references != null ? references.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // NewsCard's fields go first; the Parcel constructor reads them back through super before
        // reading Chart's own four fields in this order.
        super.writeToParcel(dest, flags);
        dest.writeString(desc);
        dest.writeTypedList(charts);
        // writeTypedList writes a null list as a marker that createTypedArrayList turns back into
        // null, so a card without references keeps it null.
        dest.writeTypedList(references);
        dest.writeString(cardstackId);
    }

    public Chart(Parcel in, boolean flag) {
        // flag is handed straight to NewsCard's Parcel constructor; CREATOR always passes false.
        super(in, flag);
        desc = in.readString();
        charts = in.createTypedArrayList(Charts.CREATOR);
        references = in.createTypedArrayList(Reference.CREATOR);
        cardstackId = in.readString();
    }

    public static final Creator<Chart> CREATOR = new Creator<Chart>() {
        @Override
        public Chart createFromParcel(Parcel in) {
            return new Chart(in, false);
        }

        @Override
        public Chart[] newArray(int size) {
            return new Chart[size];
        }
    };
}
