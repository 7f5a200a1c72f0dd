/*
 * Carries a metric whose value is already a string, fixed at construction and returned unchanged
 * by the IMetricsLoggable getters.
 */
package com.yahoo.mobile.client.share.metrics;

/**
 * GenericMetric is a loggable metric with a label, name, value and unit.
 */
public class GenericMetric implements IMetricsLoggable {
    public String label = null;
    public String metricName = null;
    /**
     * The constructor always overwrites this default with the unit it is given.
     */
    public MetricsUnit metricUnit = MetricsUnit.none;
    public String metricValue = null;


    public GenericMetric(String label, String metricName, String metricValue, MetricsUnit unit) {
        this.label = label;
        this.metricName = metricName;
        this.metricValue = metricValue;
        this.metricUnit = unit;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getMetricName() {
        return this.metricName;
    }

    @Override
    public String getMetricUnit() {
        // The unit is reported as its enum constant name, for example "none" for MetricsUnit.none.
        return this.metricUnit.name();
    }

    @Override
    public String getMetricValue() {
        return this.metricValue;
    }


}
