/*
 * Formats a count for display: 1500 becomes "1.5K", 2500000 becomes "2.5M", and values below 1000
 * stay plain digits.
 */
package com.yahoo.mobile.common.util;

public class FollowCountConverter {

  public static String getStringOfCount(int count) {
    if (count >= 1000000) {
      return String.format("%3.1fM", (float) count / 1000000f);
    }

    if (count >= 1000) {
      return String.format("%3.1fK", (float) count / 1000f);
    }

    return String.valueOf(count);
  }
}
