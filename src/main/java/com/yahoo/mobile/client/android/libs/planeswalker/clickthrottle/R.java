package com.yahoo.mobile.client.android.libs.planeswalker.clickthrottle;

public final class R {

  private R() {}

  public static final class id {

    private id() {}

    public static final int clickthrottle_data;

    static {
      clickthrottle_data = 2131362148;
    }

  }

}
