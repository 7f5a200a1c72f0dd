/*
 * Parses version strings such as OS versions into major, minor and patch numbers and orders them
 * part by part. A string that does not start with digits parses as 0.0.0.
 */
package com.yahoo.android.yconfig.internal.featureconfig.metatags;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version "major[.minor[.patch]]" (anything after the numbers, like "-beta", is ignored).
 */
public class SemanticVersion implements Comparable<SemanticVersion> {
    private static final Pattern VERSION = Pattern.compile("^(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?.*$");

    public final int major;
    public final int minor;
    public final int patch;

    public SemanticVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static boolean isSemanticVersionValid(String version) {
        return version != null && VERSION.matcher(version.trim()).matches();
    }

    /** The version that the string starts with; 0.0.0 when it has none. */
    public static SemanticVersion getSemanticVersionFromOSVersionString(String version) {
        // Leading and trailing spaces are trimmed before matching, as in isSemanticVersionValid.
        Matcher matcher = version == null ? null : VERSION.matcher(version.trim());
        if (matcher == null || !matcher.matches()) {
            return new SemanticVersion(0, 0, 0);
        }
        return new SemanticVersion(parse(matcher.group(1)), parse(matcher.group(2)), parse(matcher.group(3)));
    }

    private static int parse(String part) {
        // A missing minor or patch counts as 0, so "7" equals "7.0.0".
        if (part == null) {
            return 0;
        }
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            // Digits too large for an int, such as "99999999999", become Integer.MAX_VALUE and
            // sort above every other version.
            return Integer.MAX_VALUE;
        }
    }

    /** "major.minor.patch", every part written. */
    public static String convertShortVersionString(SemanticVersion version) {
        return version.major + "." + version.minor + "." + version.patch;
    }

    @Override
    public int compareTo(SemanticVersion other) {
        // Major decides first, then minor, then patch; 2.0.0 sorts after 1.9.9.
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        if (minor != other.minor) {
            return Integer.compare(minor, other.minor);
        }
        return Integer.compare(patch, other.patch);
    }

    @Override
    public String toString() {
        return convertShortVersionString(this);
    }
}
