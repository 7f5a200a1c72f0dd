/*
 * Names selected by index: nm 0, p 1, s 2, r 3, hd 4.
 */
package app.animation.parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

public class RectangleOptions {
    public static JsonReader.Options rectangleOptions = JsonReader.Options.of("nm", "p", "s", "r", "hd");
}
