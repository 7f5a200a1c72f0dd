package com.yahoo.mobile.client.share.metrics;

/**
 * Units of a metric value.
 */
public enum MetricsUnit {
    none
}
