package com.dratemex.mobile.client.android.mediaitemprovider.data.ping;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;

import java.util.List;

/**
 * Answer to a live ping: break items to add and when to ping next (seconds).
 */
public interface PingInfo {
    List<BreakItem> getBreakItems();

    double getNextTime();
}
