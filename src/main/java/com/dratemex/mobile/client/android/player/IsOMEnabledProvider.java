package com.dratemex.mobile.client.android.player;

/** Says whether open measurement (OM SDK ad verification) is switched on. */
public interface IsOMEnabledProvider {
    boolean isOMEnabled();
}
