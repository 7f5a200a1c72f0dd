/*
 * Static helpers that read colors, points, point lists and floats from a streaming JSON reader,
 * accepting the shapes a value may take (bare number, array or object) and consuming that value.
 * Point coordinates are multiplied by the caller's scale; colors and floats are not.
 */
package app.animation.parser;

import android.graphics.Color;
import android.graphics.PointF;

import androidx.annotation.ColorInt;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JsonValueParsers {
    /**
     * When selecting names inside a point object, index 0 is x and index 1 is y.
     */
    public static final JsonReader.Options pointOptions = JsonReader.Options.of("x", "y");

    public static @ColorInt
    int parseColor(JsonReader reader)
            throws IOException {
        reader.beginArray();
        // Channels arrive as fractions 0..1 and are truncated to 0..255; for [1, 0.5, 0] this
        // gives r 255, g 127, b 0.
        int r = (int) (reader.nextDouble() * 255);
        int g = (int) (reader.nextDouble() * 255);
        int b = (int) (reader.nextDouble() * 255);
        // A fourth entry such as alpha is skipped, so the color is always fully opaque.
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
        return Color.argb(255, r, g, b);
    }

    public static PointF parsePoint(JsonReader reader, float scale)
            throws IOException {
        switch (reader.peek()) {
            case BEGIN_ARRAY:
                reader.beginArray();
                float x = (float) reader.nextDouble();
                float y = (float) reader.nextDouble();
                // Entries beyond x and y are skipped before the array is closed.
                while (reader.peek() != JsonReader.Token.END_ARRAY) {
                    reader.skipValue();
                }
                reader.endArray();
                return new PointF(x * scale, y * scale);
            // Object form: a missing x or y stays 0, and unknown keys are skipped with their
            // values.
            case BEGIN_OBJECT:
                reader.beginObject();
                float xr = 0f;
                float yr = 0f;
                while (reader.hasNext()) {
                    switch (reader.selectName(pointOptions)) {
                        case 0:
                            xr = parseFloat(reader);
                            break;
                        case 1:
                            yr = parseFloat(reader);
                            break;
                        default:
                            reader.skipName();
                            reader.skipValue();
                    }
                }
                reader.endObject();
                return new PointF(xr * scale, yr * scale);
            // Bare number form: the reader is already inside an array opened by the caller, so
            // this reads two numbers, skips the rest and leaves closing the array to the caller.
            case NUMBER:
                float x2 = (float) reader.nextDouble();
                float y2 = (float) reader.nextDouble();
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                return new PointF(x2 * scale, y2 * scale);
            default:
                throw new IllegalArgumentException("Unknown point starts with " + reader.peek());
        }
    }

    public static List<PointF> parsePointList(JsonReader reader, float scale)
            throws IOException {
        List<PointF> points = new ArrayList<>();
        reader.beginArray();
        // Each point is its own nested array; parsePoint then sees a NUMBER token and reads it as
        // above, and the loop stops at the outer array's end.
        while (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
            reader.beginArray();
            points.add(parsePoint(reader, scale));
            reader.endArray();
        }
        reader.endArray();
        return points;
    }

    public static float parseFloat(JsonReader reader)
            throws IOException {
        JsonReader.Token token = reader.peek();
        switch (token) {
            // A single-element array such as [3.5] yields 3.5; extra entries are ignored.
            case BEGIN_ARRAY:
                reader.beginArray();
                float f = (float) reader.nextDouble();
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                reader.endArray();
                return f;
            case NUMBER:
                return (float) reader.nextDouble();
            default:
                throw new IllegalArgumentException("Unknown value for token of type " + token);
        }
    }
}
