package com.dratemex.mobile.client.android.videoconfig.config;

import com.google.gson.annotations.SerializedName;

/**
 * The device models that need the video surface workaround, as the remote config lists them.
 */
public class DeviceWhiteList {
    @SerializedName("surface_workaround_device_whitelist")
    public String[] deviceWhiteList;
}
