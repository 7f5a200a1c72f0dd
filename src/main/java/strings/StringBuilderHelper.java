package strings;

public final class StringBuilderHelper {

    /** A builder that starts with the tag between the given prefix and suffix. */
    public static StringBuilder newTaggedBuilder(String prefix, String tag, String suffix) {
        return new StringBuilder().append(prefix).append(tag).append(suffix);
    }
}
