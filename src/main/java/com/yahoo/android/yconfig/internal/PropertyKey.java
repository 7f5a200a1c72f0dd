package com.yahoo.android.yconfig.internal;

/**
 * A config property: its domain (an SDK or the app) and its name. Written as "domain:name".
 */
public class PropertyKey {
    public static final char SEPARATOR = ':';

    public final String domain;
    public final String name;

    public PropertyKey(String domain, String name) {
        this.domain = domain == null ? "" : domain;
        this.name = name == null ? "" : name;
    }

    /** The key written by toString; a string without a separator is a name in no domain. */
    public static PropertyKey parse(String property) {
        int index = property.indexOf(SEPARATOR);
        if (index < 0) {
            return new PropertyKey("", property);
        }
        return new PropertyKey(property.substring(0, index), property.substring(index + 1));
    }

    public String getDomain() {
        return domain;
    }

    /** The property's key within its domain. */
    public String getKey() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PropertyKey)) {
            return false;
        }
        PropertyKey other = (PropertyKey) o;
        return domain.equals(other.domain) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return 31 * domain.hashCode() + name.hashCode();
    }

    @Override
    public String toString() {
        return domain + SEPARATOR + name;
    }
}
