/*
 * Groups the analytics enums and typed parameter keys used across the package. Most enums wrap a
 * constant of a YSNSnoopy or YSNContainer nested enum in a public final field, and several reuse
 * its toString. Callers pass Config values, and code that reaches the wrapped layer reads that
 * field. ColdStart instead carries its own string key, and ReasonCode carries an int. EventParam
 * and TelemetryParam hold TypeSafeMap.Key constants whose generic type fixes the value each name
 * accepts, which EventParamMap and ColdStartParamMap rely on.
 */
package com.quatador.mobile.analytics;

import java.util.List;
import java.util.Map;

public final class Config {
  /**
   * Any instantiation throws, so Config serves only as a namespace for its nested types and
   * constants.
   */
  public Config() {
    throw new UnsupportedOperationException();
  }

  public enum Environment {
    DEVELOPMENT(YSNSnoopy.YSNEnvironment.DEVELOPMENT),
    DOGFOOD(YSNSnoopy.YSNEnvironment.DOGFOOD),
    PRODUCTION(YSNSnoopy.YSNEnvironment.PRODUCTION);

    public final YSNSnoopy.YSNEnvironment environment;

    Environment(YSNSnoopy.YSNEnvironment environment) {
      this.environment = environment;
    }

    @Override
    public String toString() {
      return environment.toString();
    }
  }

  public enum LogLevel {
    NONE(YSNSnoopy.YSNLogLevel.YSNLogLevelNone),
    BASIC(YSNSnoopy.YSNLogLevel.YSNLogLevelBasic),
    VERBOSE(YSNSnoopy.YSNLogLevel.YSNLogLevelVerbose);

    public final YSNSnoopy.YSNLogLevel level;

    /**
     * Maps by position: the wrapped constant's ordinal indexes values(), so ordinal 0 gives NONE,
     * 1 gives BASIC and 2 gives VERBOSE. This holds only while both enums declare their constants
     * in the same order, and an ordinal above 2 throws ArrayIndexOutOfBoundsException.
     */
    public static LogLevel YSNLogLevelToLogLevel(YSNSnoopy.YSNLogLevel level) {
      return LogLevel.values()[level.ordinal()];
    }

    LogLevel(YSNSnoopy.YSNLogLevel level) {
      this.level = level;
    }

    /**
     * Delegates to the wrapped level's getVal rather than using this enum's ordinal.
     */
    public int getVal() {
      return this.level.getVal();
    }
  }

  public enum Flavor {
    DEVELOPMENT(YSNSnoopy.YSNFlavor.DEVELOPMENT),
    DOGFOOD(YSNSnoopy.YSNFlavor.DOGFOOD),
    PRODUCTION(YSNSnoopy.YSNFlavor.PRODUCTION);

    public final YSNSnoopy.YSNFlavor flavor;

    Flavor(YSNSnoopy.YSNFlavor flavor) {
      this.flavor = flavor;
    }

    @Override
    public String toString() {
      return flavor.toString();
    }
  }

  public enum EventType {
    STANDARD(YSNSnoopy.YSNEventType.STANDARD),
    /**
     * The name differs from the wrapped SCREENVIEW, and EventType overrides no toString, so this
     * constant prints as SCREEN_VIEW.
     */
    SCREEN_VIEW(YSNSnoopy.YSNEventType.SCREENVIEW),
    TIMED_START(YSNSnoopy.YSNEventType.TIMED_START),
    TIMED_END(YSNSnoopy.YSNEventType.TIMED_END),
    NOTIFICATION(YSNSnoopy.YSNEventType.NOTIFICATION);

    public final YSNSnoopy.YSNEventType eventType;

    EventType(YSNSnoopy.YSNEventType eventType) {
      this.eventType = eventType;
    }
  }

  public enum EventTrigger {
    LIFECYCLE(YSNSnoopy.YSNEventTrigger.LIFECYCLE),
    SCROLL(YSNSnoopy.YSNEventTrigger.SCROLL),
    SWIPE(YSNSnoopy.YSNEventTrigger.SWIPE),
    ZOOM(YSNSnoopy.YSNEventTrigger.ZOOM),
    ROTATE_SCREEN(YSNSnoopy.YSNEventTrigger.ROTATE_SCREEN),
    TAP(YSNSnoopy.YSNEventTrigger.TAP),
    SCREEN_VIEW(YSNSnoopy.YSNEventTrigger.SCREEN_VIEW),
    NOTIFICATION(YSNSnoopy.YSNEventTrigger.NOTIFICATION),
    UNCATEGORIZED(YSNSnoopy.YSNEventTrigger.UNCATEGORIZED);

    public final YSNSnoopy.YSNEventTrigger eventTrigger;

    EventTrigger(YSNSnoopy.YSNEventTrigger eventTrigger) {
      this.eventTrigger = eventTrigger;
    }

    @Override
    public String toString() {
      return eventTrigger.toString();
    }
  }

  /**
   * ColdStart wraps nothing, and toString yields its event key, e.g. FRESH_CONTENT prints as
   * cold_start_fresh_content.
   */
  public enum ColdStart {
    FRESH_CONTENT("cold_start_fresh_content"),
    NO_CONTENT("cold_start_no_content"),
    STALE_CONTENT("cold_start_stale_content"),
    CONTENT_REFRESH("cold_start_content_refresh");

    private String key;

    ColdStart(String key) {
      this.key = key;
    }

    @Override
    public String toString() {
      return key;
    }
  }

  public enum EventContainerType {
    UNKNOWN(YSNContainer.ContainerType.UNKNOWN),
    WIDGET(YSNContainer.ContainerType.WIDGET);

    public final YSNContainer.ContainerType containerType;

    EventContainerType(YSNContainer.ContainerType containerType) {
      this.containerType = containerType;
    }

    @Override
    public String toString() {
      return containerType.toString();
    }
  }

  /**
   * The int value is not unique: PERSONALIZATION, PUSH_NOTIFICATION and ALWAYS_YI13N all carry 2,
   * so a value cannot be mapped back to a single constant.
   */
  public enum ReasonCode {
    PERSONALIZATION(2),
    PUSH_NOTIFICATION(2),
    TELEMETRY(8),
    ALWAYS_YI13N(2),
    USER_ANALYTICS(3);

    public final int value;

    ReasonCode(int value) {
      this.value = value;
    }
  }

  /**
   * Collection of Type-Safe keys for Event parameters
   */
  public static final class EventParam {
    public EventParam() {
      throw new UnsupportedOperationException();
    }

    /**
     * Each Key's type argument is inferred from the field's declared type, so the field's generic
     * type, not the name string, restricts what can be put through it.
     */
    public static final TypeSafeMap.Key<Boolean> USER_INTERACTION = TypeSafeMap.Key.with("userInteraction");
    public static final TypeSafeMap.Key<ReasonCode> REASON_CODE = TypeSafeMap.Key.with("reasonCode");
    public static final TypeSafeMap.Key<Long> SPACE_ID = TypeSafeMap.Key.with("spaceId");
    public static final TypeSafeMap.Key<String> SDK_NAME = TypeSafeMap.Key.with("sdkName");
    public static final TypeSafeMap.Key<List<Map<String, String>>> LINKED_VIEWS = TypeSafeMap.Key.with("linkedViews");
    /**
     * Uses the same name string as TelemetryParam.CUSTOM_PARAMS but is typed Map<String, ?>, so
     * values of any type are accepted here.
     */
    public static final TypeSafeMap.Key<Map<String, ?>> CUSTOM_PARAMS = TypeSafeMap.Key.with("custom_params");
    public static final TypeSafeMap.Key<String> LOG_DIRECT_HOST_NAME = TypeSafeMap.Key.with("log_direct_host_name");
    public static final TypeSafeMap.Key<List<String>> PARAM_PRIORITY = TypeSafeMap.Key.with("paramPriority");
  }

  /**
   * Collection of Type-Safe keys for Telemetry event parameters
   */
  public static final class TelemetryParam {
    public TelemetryParam() {
      throw new UnsupportedOperationException();
    }

    public static final TypeSafeMap.Key<Boolean> APP_STATE = TypeSafeMap.Key.with("appstate");
    public static final TypeSafeMap.Key<Boolean> IGNORE_SAMPLING = TypeSafeMap.Key.with("ignoreSampling");
    public static final TypeSafeMap.Key<Long> BYTES_RECEIVED = TypeSafeMap.Key.with("bytesReceived");
    public static final TypeSafeMap.Key<Long> BYTES_SENT = TypeSafeMap.Key.with("bytesSent");
    /**
     * The millisecond timing keys take Long, while NUMBER_OF_RETRIES is this class's only Integer
     * key.
     */
    public static final TypeSafeMap.Key<Long> CONNECT = TypeSafeMap.Key.with("connectMilliseconds");
    public static final TypeSafeMap.Key<Long> DNS_RESOLUTION = TypeSafeMap.Key.with("dnsResolutionMilliseconds");
    public static final TypeSafeMap.Key<Long> FIRST_BYTE = TypeSafeMap.Key.with("firstByteMilliseconds");
    public static final TypeSafeMap.Key<Integer> NUMBER_OF_RETRIES = TypeSafeMap.Key.with("numberOfRetries");
    public static final TypeSafeMap.Key<Long> SSL_TIME = TypeSafeMap.Key.with("sslTimeMilliseconds");
    public static final TypeSafeMap.Key<Long> START_TIME_IN_MILLIS = TypeSafeMap.Key.with("startInMillis");
    public static final TypeSafeMap.Key<Long> UPLOAD = TypeSafeMap.Key.with("uploadMilliseconds");
    /**
     * ColdStartParamMap.withDefaults writes "unknown" here, and its networkType setter overwrites
     * it.
     */
    public static final TypeSafeMap.Key<String> NETWORK_TYPE = TypeSafeMap.Key.with("networkType");
    public static final TypeSafeMap.Key<String> REQUEST_ID = TypeSafeMap.Key.with("requestId");
    public static final TypeSafeMap.Key<String> SERVER_IP = TypeSafeMap.Key.with("serverip");
    public static final TypeSafeMap.Key<String> SESSION_ID = TypeSafeMap.Key.with("sessionId");

    /**
     * ColdStartParamMap.customParams stores under this key, so cold-start custom parameters must
     * map String to String.
     */
    public static final TypeSafeMap.Key<Map<String, String>> CUSTOM_PARAMS = TypeSafeMap.Key.with("custom_params");
  }
}
