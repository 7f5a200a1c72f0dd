/*
 * Names selected by index: nm 0, ind 1, ks 2, hd 3.
 */
package app.animation.parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

public class LayerOptions {
    public static JsonReader.Options layerOptions = JsonReader.Options.of("nm", "ind", "ks", "hd");
}
