package com.google.android.gms.ads.internal;

/**
 * A marker type: the second parameter of a constructor that the code keeps apart from the
 * Parcelable one (BreakingNews.BreakingNewsItem). It carries nothing.
 */
public final class a_2 {
    private a_2() {}
}
