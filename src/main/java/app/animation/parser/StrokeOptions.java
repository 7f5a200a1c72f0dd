/*
 * Names selected by index: nm 0, c 1, o 2, tr 3, hd 4.
 */
package app.animation.parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

public class StrokeOptions {
    public static JsonReader.Options strokeOptions = JsonReader.Options.of("nm", "c", "o", "tr", "hd");
}
