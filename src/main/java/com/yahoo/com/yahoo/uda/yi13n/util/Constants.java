/*
 * Time spans held as longs: one 365-day year is 31,536,000 seconds, and one day is 86,400,000
 * milliseconds.
 */
package com.yahoo.com.yahoo.uda.yi13n.util;

public class Constants {
    public static final long ONE_YR_SECONDS = 365L * 24 * 60 * 60;
    public static final long ONE_DAY_MILLISECONDS = 24L * 60 * 60 * 1000;
}
