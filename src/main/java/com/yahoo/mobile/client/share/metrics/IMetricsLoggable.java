package com.yahoo.mobile.client.share.metrics;

/**
 * A metric that {@link MetricsLogger} can log.
 */
public interface IMetricsLoggable {
    String getLabel();

    String getMetricName();

    String getMetricUnit();

    String getMetricValue();
}
