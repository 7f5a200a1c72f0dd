package com.valsatec.mobile.client.android.opss;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.valsatec.mobile.client.android.opss";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "8.20.2";

  public static final String LIBRARY_PACKAGE_NAME = "com.valsatec.mobile.client.android.opss";
  // Field from build type: release
  public static final String VIDEO_SDK_NAME = "vsdk-android";
  public static final String VSDK_VER = "8.20.2";
}
