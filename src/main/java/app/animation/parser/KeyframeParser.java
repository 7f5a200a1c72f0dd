/*
 * Turns one keyframe JSON value into a Keyframe. A static value is read directly by the value
 * parser. An animated keyframe object supplies the start frame, start and end values, easing
 * control points, a hold flag and path tangents, and an interpolator is chosen from these: linear
 * for hold, a cubic path interpolator when both control points are present, otherwise linear. Path
 * interpolators are shared through a static cache keyed by a hash of their control points.
 */
package app.animation.parser;

import android.graphics.PointF;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.collection.SparseArrayCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.utils.Utils;
import com.airbnb.lottie.value.Keyframe;

import java.io.IOException;
import java.lang.ref.WeakReference;

@SuppressWarnings({"NullAway.Init", "RestrictTo"})
public class KeyframeParser {

    // Created lazily and guarded by the class lock; values are weak references, so an interpolator
    // no longer used elsewhere can be collected and is rebuilt on the next miss.
    public static SparseArrayCompat<WeakReference<Interpolator>> pathInterpolatorCache;
    public static final Interpolator linearInterpolator = new LinearInterpolator();

    // selectName returns the index in this list: t 0, s 1, e 2, o 3, i 4, h 5, to 6, ti 7; other
    // keys give -1 and are skipped.
    public static JsonReader.Options keyframeOptions =
            JsonReader.Options.of("t", "s", "e", "o", "i", "h", "to", "ti");

    public static <T> Keyframe<T> parseKeyframe(
            JsonReader reader, LottieComposition composition, float scale, ValueParser<T> valueParser, boolean animated)
            throws IOException {
        // Static values are built from the parsed value alone, with no frame, easing or tangents
        // read.
        if (!animated) {
            T startValue = valueParser.parse(reader, scale);
            return new Keyframe<>(startValue);
        }

        T startValue = null;
        T endValue = null;
        Interpolator interpolator = null;
        float startFrame = 0f;
        PointF cp1 = null;
        PointF cp2 = null;
        PointF pathCp1 = null;
        PointF pathCp2 = null;
        boolean hold = false;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(keyframeOptions)) {
                case 0: {
                    startFrame = (float) reader.nextDouble();
                    break;
                }
                case 1: {
                    startValue = valueParser.parse(reader, scale);
                    break;
                }
                case 2: {
                    endValue = valueParser.parse(reader, scale);
                    break;
                }
                case 3: {
                    cp1 = JsonValueParsers.parsePoint(reader, scale);
                    break;
                }
                case 4: {
                    cp2 = JsonValueParsers.parsePoint(reader, scale);
                    break;
                }
                case 5: {
                    // Only an integer 1 marks a hold keyframe; any other number leaves it eased.
                    hold = reader.nextInt() == 1;
                    break;
                }
                case 6: {
                    pathCp1 = JsonValueParsers.parsePoint(reader, scale);
                    break;
                }
                case 7: {
                    pathCp2 = JsonValueParsers.parsePoint(reader, scale);
                    break;
                }
                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();

        // A hold keeps the start value for the whole span, so the end value is set to it and the
        // easing does not matter.
        if (hold) {
            interpolator = linearInterpolator;
            //noinspection unchecked
            endValue = startValue;
        } else {
            // Control points were already multiplied by scale when parsed, so x is clamped to plus
            // or minus scale and y to plus or minus 100 before hashing. Example: scale 2 and raw
            // o.x 0.3 give 0.6, within range, and 0.3 again after the division below.
            if (cp1 != null && cp2 != null) {
                //noinspection SuspiciousNameCombination
                cp1.x = MiscUtils.clamp(cp1.x, -scale, scale);
                cp1.y = MiscUtils.clamp(cp1.y, -100f, 100f);
                cp2.x = MiscUtils.clamp(cp2.x, -scale, scale);
                //noinspection SuspiciousNameCombination
                cp2.y = MiscUtils.clamp(cp2.y, -100f, 100f);

                // The cache key is this hash of the four clamped values, so equal curves reuse one
                // interpolator.
                int hash = Utils.hashFor(cp1.x, cp1.y, cp2.x, cp2.y);
                WeakReference<Interpolator> interpolatorRef;
                synchronized (KeyframeParser.class) {
                    if (pathInterpolatorCache == null) {
                        pathInterpolatorCache = new SparseArrayCompat<>();
                    }

                    // Only the lookup is synchronized; a missing interpolator is built outside the
                    // lock, so two threads may both build and store one.
                    interpolatorRef = pathInterpolatorCache.get(hash);
                }

                if (interpolatorRef != null) {
                    interpolator = interpolatorRef.get();
                }

                if (interpolatorRef == null || interpolator == null) {
                    // Not cached yet or already collected: build the interpolator from the
                    // control points, normalized by the scale.
                    cp1.x /= scale;
                    cp1.y /= scale;
                    cp2.x /= scale;
                    cp2.y /= scale;
                    try {
                        interpolator =
                                PathInterpolatorCompat.create(cp1.x, cp1.y, cp2.x, cp2.y);
                    } catch (IllegalArgumentException e) {
                        //noinspection ConstantConditions
                        if (e.getMessage().equals("The Path cannot loop back on itself.")) {
                            // Clamp the x control points so the path does not loop back.
                            interpolator =
                                    PathInterpolatorCompat.create(
                                            Math.min(cp1.x, 1),
                                            cp1.y,
                                            Math.max(cp2.x, 0),
                                            cp2.y);
                        } else {
                            // Any other failure from the control points falls back to linear
                            // easing.
                            interpolator = new LinearInterpolator();
                        }
                    }
                    try {
                        WeakReference<Interpolator> ref = new WeakReference<>(interpolator);
                        synchronized (KeyframeParser.class) {
                            pathInterpolatorCache.put(hash, ref);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // Caching is best effort; the interpolator is still used.
                    }
                }
            } else {
                // If either control point is missing, the keyframe eases linearly.
                interpolator = linearInterpolator;
            }
        }

        // pathCp1 and pathCp2 are attached after construction and stay null for keyframes without
        // to or ti entries.
        Keyframe<T> keyframe = new Keyframe<>(composition, startValue, endValue, interpolator, startFrame, null);
        keyframe.pathCp1 = pathCp1;
        keyframe.pathCp2 = pathCp2;
        return keyframe;
    }

}
