/*
 * Immutable major.minor.patch version. Equality, hashing and ordering all follow the three
 * numbers, and the dotted string is built once in the constructor.
 */
package com.yahoo.mobile.client.share.android.ads.core.info;

public class YMAdSDKVersion implements Comparable<YMAdSDKVersion> {
    public final int major;

    public final int minor;

    public final int patch;

    public final String versionString;

    public YMAdSDKVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        // For example, (13, 3, 3) gives "13.3.3"; toString and hashCode both reuse this string.
        this.versionString = major + "." + minor + "." + patch;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof YMAdSDKVersion) {
            YMAdSDKVersion otherYMAdSDKVersion = (YMAdSDKVersion) other;
            return major == otherYMAdSDKVersion.major && minor == otherYMAdSDKVersion.minor && patch == otherYMAdSDKVersion.patch;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Versions that are equal have identical strings, so this stays consistent with equals.
        return versionString.hashCode();
    }

    @Override
    public String toString() {
        return versionString;
    }

    @Override
    public int compareTo(YMAdSDKVersion other) {
        if (this == other) return 0;
        // A null other sorts below any version.
        if (other == null) return 1;
        // Compares field by field and returns the first non-zero difference; for example, 1.2.3
        // against 1.4.0 gives -2 from the minor numbers.
        int majorDiff = this.major - other.major;
        if (majorDiff != 0) return majorDiff;
        int minorDiff = this.minor - other.minor;
        if (minorDiff != 0) return minorDiff;
        return this.patch - other.patch;
    }
}
