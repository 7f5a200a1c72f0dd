/*
 * Reads a property's keyframe list. A string value is treated as an expression and yields an empty
 * list with a warning. Otherwise the "k" entry of the object is parsed into static or animated
 * keyframes by KeyframeParser, and the list is then linked so each keyframe knows where it ends.
 */
package app.animation.parser;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.animation.keyframe.PathKeyframe;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.value.Keyframe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"RestrictTo", "WeakerAccess"})
public class KeyframeListParser {

    // Only "k" is matched, at index 0; every other key in the property object is skipped.
    public static JsonReader.Options expressionOptions = JsonReader.Options.of("k");

    public static <T> List<Keyframe<T>> parseKeyframes(JsonReader reader, LottieComposition composition, float scale, ValueParser<T> valueParser)
            throws IOException {
        List<Keyframe<T>> keyframes = new ArrayList<>();

        if (reader.peek() == JsonReader.Token.STRING) {
            composition.addWarning("Lottie doesn't support expressions.");
            return keyframes;
        }

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(expressionOptions)) {
                case 0:
                    if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                        reader.beginArray();
                        // The opening bracket is already consumed here, so the value parser starts
                        // at the first number of a static array value.
                        if (reader.peek() == JsonReader.Token.NUMBER) {
                            // For properties in which the static value is an array of numbers.
                            keyframes.add(KeyframeParser.parseKeyframe(reader, composition, scale, valueParser, false));
                        } else {
                            // Otherwise the array holds keyframe objects, each parsed as animated.
                            while (reader.hasNext()) {
                                keyframes.add(KeyframeParser.parseKeyframe(reader, composition, scale, valueParser, true));
                            }
                        }
                        reader.endArray();
                    } else {
                        // A non-array value, such as a single number, becomes one static keyframe.
                        keyframes.add(KeyframeParser.parseKeyframe(reader, composition, scale, valueParser, false));
                    }
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        linkKeyframes(keyframes);

        return keyframes;

    }

    /**
     * Sets each keyframe's end frame to the start frame of the next keyframe, and its missing
     * end value to the next keyframe's start value.
     */
    public static <T> void linkKeyframes(List<? extends Keyframe<T>> keyframes) {
        // Example: start frames 0, 10 and 20 give end frames 10 and 20 to the first two; the last
        // keyframe's end frame is left as parsed.
        int size = keyframes.size();
        for (int i = 0; i < size - 1; i++) {
            Keyframe<T> keyframe = keyframes.get(i);
            Keyframe<T> nextKeyframe = keyframes.get(i + 1);
            keyframe.endFrame = nextKeyframe.startFrame;

            if (keyframe.endValue == null && nextKeyframe.startValue != null) {
                keyframe.endValue = nextKeyframe.startValue ;
                // The path depends on the end value, so it is rebuilt.
                if (keyframe instanceof PathKeyframe) {
                    ((PathKeyframe) keyframe).createPath();
                }
            }
        }

        Keyframe<T> lastKeyframe = keyframes.get(size - 1);
        // A lone keyframe is never removed, even with missing values.
        if ((lastKeyframe.startValue == null || lastKeyframe.endValue == null) && keyframes.size() > 1) {
            // Drop a trailing keyframe that lacks a start or end value.
            keyframes.remove(lastKeyframe);
        }
    }

}
