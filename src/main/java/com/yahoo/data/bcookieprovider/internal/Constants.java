package com.yahoo.data.bcookieprovider.internal;

public class Constants {
    public static final long ONE_YR_SECONDS = 365L * 24 * 60 * 60;
    /** A max age of 0 makes a cookie expired at once. */
    public static final long COOKIE_EXPIRED_SECONDS = 0;
    /** The domain that the device cookies are set for. */
    public static final String COOKIE_DOMAIN = ".yahoo.com";
    /** The 32 digits of the base-32 form of a B cookie. */
    public static final char[] ENCODE_ARRAY = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v'};
}
