/*
 * Names selected by index: nm 0, mm 1, hd 2.
 */
package app.animation.parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

public class MaskOptions {
    public static final JsonReader.Options maskOptions = JsonReader.Options.of("nm", "mm", "hd");
}
