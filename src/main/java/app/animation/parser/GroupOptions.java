/*
 * Names selected by index: nm is 0, hd 1, it 2.
 */
package app.animation.parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

public class GroupOptions {
    public static JsonReader.Options groupOptions = JsonReader.Options.of("nm", "hd", "it");
}
