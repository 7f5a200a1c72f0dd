/*
 * Value holder for one analytics event: type, name, time, params, metadata, context strings,
 * trigger, tags and extras. The main constructor keeps the caller's collections as given. The copy
 * constructor duplicates only params and tags. toString renders the name, trigger and params
 * followed by a user-generated flag.
 */
package com.quatador.mobile.analytics;

import androidx.annotation.NonNull;

import app.strings.StringHelper;
import app.strings.UriBuilders;

import com.quatador.mobile.analytics.YSNSnoopy.YSNEventTrigger;
import com.quatador.mobile.analytics.YSNSnoopy.YSNEventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YSNEvent {
    public final YSNEventType type;
    public final List<String> tags;
    public final String contextA;
    public final String contextB;
    public final String contextC;
    public final List<Map<String, String>> metadataList;
    public final String name;
    public final long timestampMs;
    public final boolean userGenerated;
    public final YSNEventTrigger trigger;
    public final Map<String, Object> extras;
    public final long durationMs;
    /**
     * The only non-final field, so holders can swap in a different params map after construction.
     */
    public Map<String, Object> params;

    public YSNEvent(YSNEventType type, String name, long timestampMs, Map<String, Object> params, List<Map<String, String>> metadataList, boolean isUserInitiated, String contextA, String contextB, String contextC, long durationMs, YSNEventTrigger trigger, List<String> tags, Map<String, Object> extras) {
        this.type = type;
        this.name = name;
        this.timestampMs = timestampMs;
        // Collections are stored by reference here, so later changes made by the caller show
        // through in the event.
        this.params = params;
        this.tags = tags;
        this.userGenerated = isUserInitiated;
        this.metadataList = metadataList;
        this.contextA = contextA;
        this.contextB = contextB;
        this.contextC = contextC;
        this.durationMs = durationMs;
        this.trigger = trigger;
        this.extras = extras;
    }

    public YSNEvent(@NonNull YSNEvent e) {
        // A null source raises UnsupportedOperationException rather than NullPointerException.
        if (e == null) {
            throw new UnsupportedOperationException("Cannot create YSNEvent with a null object");
        }
        this.type = e.type;
        this.name = e.name;
        this.timestampMs = e.timestampMs;
        // params and tags get new top-level containers, so adding or removing entries on the copy
        // leaves the source unchanged; their elements, metadataList and extras stay shared.
        this.params = e.params != null ? new HashMap<>(e.params) : null;
        this.tags = e.tags != null ? new ArrayList<>(e.tags) : null;
        this.userGenerated = e.userGenerated;
        this.metadataList = e.metadataList;
        this.contextA = e.contextA;
        this.contextB = e.contextB;
        this.contextC = e.contextC;
        this.durationMs = e.durationMs;
        this.trigger = e.trigger;
        this.extras = e.extras;
    }

    @Override
    public String toString() {
        // A null name or trigger prints as the text null.
        String outstring = this.name + " " + this.trigger + " ";
        if (this.params != null) {
            outstring = StringHelper.newBuilder(outstring).append(this.params.toString()).toString();
        }
        // The flag is written as 1 or 0
        int userGeneratedFlag = this.userGenerated ? 1 : 0;
        // The flag is appended through UriBuilders.appendParam under the usergenf= key; a null
        // params map contributes nothing, leaving only the name and trigger before it.
        return UriBuilders.appendParam(outstring, "usergenf=").append(String.valueOf(userGeneratedFlag)).toString();
    }
}
