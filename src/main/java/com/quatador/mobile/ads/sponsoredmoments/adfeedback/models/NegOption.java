package com.quatador.mobile.ads.sponsoredmoments.adfeedback.models;

/**
 * One negative feedback option of the ad feedback config: its id and its text.
 */
public class NegOption {
    public int id;
    public String value;
}
