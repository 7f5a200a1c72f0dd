package com.dratemex.mobile.client.android.unifiedplayer.ui;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dratemex.mobile.client.android.unifiedplayer.ui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String VIDEO_SDK_NAME = "vsdk-android";
  public static final String VSDK_VER = "8.20.2";
  @Deprecated
  public static final String APPLICATION_ID = "com.dratemex.mobile.client.android.unifiedplayer.ui";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "8.20.2";
}
