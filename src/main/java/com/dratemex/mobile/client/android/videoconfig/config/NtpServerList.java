package com.dratemex.mobile.client.android.videoconfig.config;

import com.google.gson.annotations.SerializedName;

/**
 * The NTP servers used for live sync, as the remote config lists them.
 */
public class NtpServerList {
    @SerializedName("ntp_server_list")
    public String[] ntpServerList;
}
