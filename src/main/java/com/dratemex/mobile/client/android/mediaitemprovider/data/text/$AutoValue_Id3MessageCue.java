/*
 * Immutable value class behind Id3MessageCue. It holds eight properties and bases toString, equals
 * and hashCode on all of them. Its Builder keeps properties in boxed fields so it can tell "never
 * set" from zero. build checks that every required property was set, then creates the concrete
 * AutoValue_Id3MessageCue subclass. toBuilder loads an existing cue into a new Builder, so a copy
 * can differ in one property. Only type, parsedContent and rawData may be null.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.text;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.util.Arrays;

abstract class $AutoValue_Id3MessageCue extends Id3MessageCue {

  private final String type;

  private final String underlyingType;

  private final long startTimeMS;

  private final long rawStartTimeMS;

  private final long durationMS;

  private final int cueIndex;

  private final JsonObject parsedContent;

  private final byte[] rawData;

  public $AutoValue_Id3MessageCue(
      @Nullable String type,
      String underlyingType,
      long startTimeMS,
      long rawStartTimeMS,
      long durationMS,
      int cueIndex,
      @Nullable JsonObject parsedContent,
      @Nullable byte[] rawData) {
    this.type = type;
    // underlyingType is the one reference property that must not be null. type, parsedContent and
    // rawData are annotated as nullable and stored without checks.
    if (underlyingType == null) {
      throw new NullPointerException("Null underlyingType");
    }
    this.underlyingType = underlyingType;
    this.startTimeMS = startTimeMS;
    this.rawStartTimeMS = rawStartTimeMS;
    this.durationMS = durationMS;
    this.cueIndex = cueIndex;
    this.parsedContent = parsedContent;
    this.rawData = rawData;
  }

  @Nullable
  @Override
  public String getType() {
    return type;
  }

  @Override
  public String getUnderlyingType() {
    return underlyingType;
  }

  @Override
  public long getStartTimeMS() {
    return startTimeMS;
  }

  @Override
  public long getRawStartTimeMS() {
    return rawStartTimeMS;
  }

  @Override
  public long getDurationMS() {
    return durationMS;
  }

  @Override
  public int getCueIndex() {
    return cueIndex;
  }

  @Nullable
  @Override
  public JsonObject getParsedContent() {
    return parsedContent;
  }

  @Nullable
  @Override
  public byte[] getRawData() {
    return rawData;
  }

  @Override
  public String toString() {
    // rawData is printed with Arrays.toString, so its bytes appear, for example [1, 2], instead of
    // the array's identity.
    return new StringBuilder("Id3MessageCue{")
            .append("type=")
            .append(type)
            .append(", ")
            .append("underlyingType=")
            .append(underlyingType)
            .append(", ")
            .append("startTimeMS=")
            .append(startTimeMS)
            .append(", ")
            .append("rawStartTimeMS=")
            .append(rawStartTimeMS)
            .append(", ")
            .append("durationMS=")
            .append(durationMS)
            .append(", ")
            .append("cueIndex=")
            .append(cueIndex)
            .append(", ")
            .append("parsedContent=")
            .append(parsedContent)
            .append(", ")
            .append("rawData=")
            .append(Arrays.toString(rawData))
            .append("}")
            .toString();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Id3MessageCue is accepted and compared through its getters. When the other object is
    // also this generated class, its rawData field is read directly instead of through the getter.
    if (o instanceof Id3MessageCue) {
      Id3MessageCue that = (Id3MessageCue) o;
      // type and parsedContent are compared with null checks. rawData is compared by content
      // through Arrays.equals, so two cues whose equal bytes sit in different arrays are equal.
      return ((this.type == null) ? (that.getType() == null) : this.type.equals(that.getType()))
          && (this.underlyingType.equals(that.getUnderlyingType()))
          && (this.startTimeMS == that.getStartTimeMS())
          && (this.rawStartTimeMS == that.getRawStartTimeMS())
          && (this.durationMS == that.getDurationMS())
          && (this.cueIndex == that.getCueIndex())
          && ((this.parsedContent == null) ? (that.getParsedContent() == null) : this.parsedContent.equals(that.getParsedContent()))
          && (Arrays.equals(this.rawData, (that instanceof $AutoValue_Id3MessageCue) ? ((($AutoValue_Id3MessageCue) that).rawData) : that.getRawData()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next field's hash, so field order
    // changes the result. Arrays.hashCode on rawData matches the content comparison in equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (type == null) ? 0 : type.hashCode();
    h$ *= 1000003;
    h$ ^= underlyingType.hashCode();
    h$ *= 1000003;
    // A long is folded into an int by XORing its high and low halves. For example, (1L << 32) | 5
    // gives high 1 and low 5, and 1 XOR 5 is 4.
    h$ ^= (int) ((startTimeMS >>> 32) ^ startTimeMS);
    h$ *= 1000003;
    h$ ^= (int) ((rawStartTimeMS >>> 32) ^ rawStartTimeMS);
    h$ *= 1000003;
    h$ ^= (int) ((durationMS >>> 32) ^ durationMS);
    h$ *= 1000003;
    h$ ^= cueIndex;
    h$ *= 1000003;
    h$ ^= (parsedContent == null) ? 0 : parsedContent.hashCode();
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(rawData);
    return h$;
  }

  @Override
  public Id3MessageCue.Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * Builds cues step by step. Every setter returns the builder so calls can be chained, and build
   * checks that the required fields are present.
   */
  public static final class Builder extends Id3MessageCue.Builder {
    private String type;
    private String underlyingType;
    /**
     * These fields are boxed so that null means never set. Id3MessageCue.builder presets them to
     * -1, so only a bare Builder can leave them unset.
     */
    private Long startTimeMS;
    private Long rawStartTimeMS;
    private Long durationMS;
    private Integer cueIndex;
    private JsonObject parsedContent;
    private byte[] rawData;
    public Builder() {
    }
    /**
     * Values are copied through getters, so this works for any Id3MessageCue, not just instances
     * of this class.
     */
    private Builder(Id3MessageCue source) {
      this.type = source.getType();
      this.underlyingType = source.getUnderlyingType();
      this.startTimeMS = source.getStartTimeMS();
      this.rawStartTimeMS = source.getRawStartTimeMS();
      this.durationMS = source.getDurationMS();
      this.cueIndex = source.getCueIndex();
      this.parsedContent = source.getParsedContent();
      this.rawData = source.getRawData();
    }
    @Override
    public Id3MessageCue.Builder type(@Nullable String type) {
      this.type = type;
      return this;
    }
    @Override
    public Id3MessageCue.Builder underlyingType(String underlyingType) {
      // A null is rejected at once, so the error points at this call rather than appearing later
      // at build.
      if (underlyingType == null) {
        throw new NullPointerException("Null underlyingType");
      }
      this.underlyingType = underlyingType;
      return this;
    }
    @Override
    public Id3MessageCue.Builder startTimeMS(long startTimeMS) {
      this.startTimeMS = startTimeMS;
      return this;
    }
    @Override
    public Id3MessageCue.Builder rawStartTimeMS(long rawStartTimeMS) {
      this.rawStartTimeMS = rawStartTimeMS;
      return this;
    }
    @Override
    public Id3MessageCue.Builder durationMS(long durationMS) {
      this.durationMS = durationMS;
      return this;
    }
    @Override
    public Id3MessageCue.Builder cueIndex(int cueIndex) {
      this.cueIndex = cueIndex;
      return this;
    }
    @Override
    public Id3MessageCue.Builder parsedContent(@Nullable JsonObject parsedContent) {
      this.parsedContent = parsedContent;
      return this;
    }
    @Override
    public Id3MessageCue.Builder rawData(@Nullable byte[] rawData) {
      this.rawData = rawData;
      return this;
    }
    @Override
    public Id3MessageCue build() {
      // All missing names are collected before throwing, so one exception lists them all. A bare
      // Builder with only underlyingType set fails with "Missing required properties: startTimeMS
      // rawStartTimeMS durationMS cueIndex".
      String missing = "";
      if (this.underlyingType == null) {
        missing += " underlyingType";
      }
      if (this.startTimeMS == null) {
        missing += " startTimeMS";
      }
      if (this.rawStartTimeMS == null) {
        missing += " rawStartTimeMS";
      }
      if (this.durationMS == null) {
        missing += " durationMS";
      }
      if (this.cueIndex == null) {
        missing += " cueIndex";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The boxed values are unboxed here, after the checks above have made sure none of them is
      // null.
      return new AutoValue_Id3MessageCue(
          this.type,
          this.underlyingType,
          this.startTimeMS,
          this.rawStartTimeMS,
          this.durationMS,
          this.cueIndex,
          this.parsedContent,
          this.rawData);
    }
  }

}
