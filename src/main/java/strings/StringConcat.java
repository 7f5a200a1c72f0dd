package strings;

/**
 * String joins the program's code makes in several places: two parts, a middle part between two,
 * and a builder with two more parts.
 */
public final class StringConcat {
    private StringConcat() {}

    public static String concatPair(String first, String second) {
        return first + second;
    }

    public static String concatAround(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }

    public static String concatTriple(StringBuilder builder, String second, String third) {
        return builder.append(second).append(third).toString();
    }
}
