package com.quatador.mobile.analytics;

import androidx.annotation.Nullable;

import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.impl.YI13NImpl;

/** The instrumentation (YI13N) instance that events and telemetry are sent through. */
final class YI13NProvider {

    private YI13NProvider() {
    }

    @Nullable
    static YI13N getInstance() {
        return YI13NImpl.getInstance();
    }
}
