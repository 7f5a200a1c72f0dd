package com.quatador.mobile.analytics;

import java.util.List;
import java.util.Map;

/** Where {@link YSNSnoopy} sends its events and global parameters. */
public interface EventForwarder {

    void forwardEvent(String name, YSNSnoopy.YSNEventType type, Map<String, Object> params,
                      List<Map<String, String>> linkedViews);

    void setGlobalParameter(String key, Object value);

    void removeGlobalParameter(String key);
}
