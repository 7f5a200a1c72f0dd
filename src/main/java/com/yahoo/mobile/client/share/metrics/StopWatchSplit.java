/*
 * Holds one timed interval whose start and end are set after construction, and reports the metric
 * value as the end minus the start in string form.
 */
package com.yahoo.mobile.client.share.metrics;

public class StopWatchSplit implements IMetricsLoggable {

    public String label = null;
    public String metricName = null;
    public MetricsUnit metricUnit = MetricsUnit.none;
    public long endTime;
    public long startTime;

    public StopWatchSplit(String label, String metricName, MetricsUnit unit) {
        this.label = label;
        this.metricName = metricName;
        this.metricUnit = unit;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getMetricName() {
        return metricName;
    }

    @Override
    public String getMetricUnit() {
        return metricUnit.name();
    }
    
    /**
     * For example, start 1000 and end 1250 give "250"; with start 1000 and end 900 the result is
     * "0".
     */
    @Override
    public String getMetricValue(){
    	//endTime is initialized to 0. If setEnd(long) wasn't called, the difference would be negative.
    	//To account for this, return 0 instead
    	return (endTime<startTime) ? "0" : String.valueOf(endTime - startTime);
    }

    /**
     * No unit conversion happens here; the reported value keeps whatever time unit the caller used
     * for both ends.
     */
    public void setEnd(long endTimeInMillis) {
        this.endTime = endTimeInMillis;
    }

    public void setStart(long startTimeInMillis) {
        this.startTime = startTimeInMillis;
    }
}
