/*
 * Immutable value holding the three Nielsen application settings of an analytics configuration.
 * The nested builder collects the values through chained setters, and build passes them to the
 * private constructor, the only way to create an instance. equals, hashCode and toString are all
 * derived from the three fields, any of which may be null.
 */
package com.dratemex.mobile.client.android.videoconfig;

import androidx.annotation.Nullable;

public final class NielsenAnalyticsConfigImpl extends AnalyticsConfig {
  public final String nielsenAppId;
  public final String nielsenAppName;
  public final String nielsenAppVersion;

  private NielsenAnalyticsConfigImpl(String nielsenAppId, String nielsenAppName,
      String nielsenAppVersion) {
    this.nielsenAppId = nielsenAppId;
    this.nielsenAppName = nielsenAppName;
    this.nielsenAppVersion = nielsenAppVersion;
  }

  @Override @Nullable public String getNielsenAppId() {
    return nielsenAppId;
  }

  @Override @Nullable public String getNielsenAppName() {
    return nielsenAppName;
  }

  @Override @Nullable public String getNielsenAppVersion() {
    return nielsenAppVersion;
  }

  @Override public String toString() {
    return "AnalyticsConfig{"
        + "nielsenAppId=" + nielsenAppId + ", "
        + "nielsenAppName=" + nielsenAppName + ", "
        + "nielsenAppVersion=" + nielsenAppVersion
        + "}";
  }

  /**
   * Compares against any AnalyticsConfig through its getters, not only this class, so another
   * subclass reporting the same three values counts as equal. A null field matches only null on
   * the other side; for example, an id of null and an id of "" are unequal.
   */
  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AnalyticsConfig) {
      AnalyticsConfig that = (AnalyticsConfig) o;
      return ((this.nielsenAppId == null) ? (that.getNielsenAppId() == null) :
          this.nielsenAppId.equals(that.getNielsenAppId()))
          && ((this.nielsenAppName == null) ? (that.getNielsenAppName() == null) :
          this.nielsenAppName.equals(that.getNielsenAppName()))
          && ((this.nielsenAppVersion == null) ? (that.getNielsenAppVersion() == null) :
          this.nielsenAppVersion.equals(that.getNielsenAppVersion()));
    }
    return false;

  }

  /**
   * Starts at 1 and, for each field in order, multiplies by 1000003 and XORs in that field's hash,
   * with null counting as 0; int overflow wraps silently. Two instances with the same three values
   * get the same hash.
   */
  @Override public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (nielsenAppId == null) ? 0 : nielsenAppId.hashCode();
    h$ *= 1000003;
    h$ ^= (nielsenAppName == null) ? 0 : nielsenAppName.hashCode();
    h$ *= 1000003;
    h$ ^= (nielsenAppVersion == null) ? 0 : nielsenAppVersion.hashCode();
    return h$;

  }

  /**
   * Mutable builder whose fields start null and stay null unless a setter is called, so build with
   * no setters yields a config whose three getters return null. Each setter returns the builder
   * for chaining, and each build call creates a separate instance.
   */
  public static final class NielsenAnalyticsConfigBuilderImpl extends AnalyticsConfig.Builder {
    public String nielsenAppId;
    public String nielsenAppName;
    public String nielsenAppVersion;

    @Override public Builder setNielsenAppId(String nielsenAppId) {
      this.nielsenAppId = nielsenAppId;
      return this;
    }

    @Override public Builder setNielsenAppName(String nielsenAppName) {
      this.nielsenAppName = nielsenAppName;
      return this;
    }

    @Override public Builder setNielsenAppVersion(String nielsenAppVersion) {
      this.nielsenAppVersion = nielsenAppVersion;
      return this;
    }

    @Override public AnalyticsConfig build() {
      return new NielsenAnalyticsConfigImpl(
          nielsenAppId,
          nielsenAppName,
          nielsenAppVersion);
    }
  }

}
