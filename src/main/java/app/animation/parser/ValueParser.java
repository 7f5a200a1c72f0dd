/*
 * Contract for reading one value of type V from the reader, given a scale factor.
 */
package app.animation.parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

@SuppressWarnings({"RestrictTo", "WeakerAccess"})
public interface ValueParser<V> {
    V parse(JsonReader reader, float scale)
            throws IOException;
}
