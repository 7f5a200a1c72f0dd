package com.flurry.android.bridge.analytics;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryModule;

import java.util.ArrayList;
import java.util.List;

/** What the agent offers to bridged modules: its API key, a version check and add-on registration. */
public final class AnalyticsBridge {
    /** The agent's version; modules built for another major version do not fit it. */
    public static final String AGENT_VERSION = "13.3.3";

    private AnalyticsBridge() {
    }

    public static String getApiKey() {
        return FlurryAgent.getApiKey();
    }

    public static final class Module {
        private static final List<FlurryModule> sAddOns = new ArrayList<>();

        private Module() {
        }

        public static boolean isFlurryVersionCompatible(String moduleName, String moduleVersion) {
            boolean compatible = moduleVersion != null
                    && major(moduleVersion).equals(major(AGENT_VERSION));
            if (!compatible) {
                Log.w("AnalyticsBridge", moduleName + " " + moduleVersion + " does not fit agent " + AGENT_VERSION);
            }
            return compatible;
        }

        private static String major(String version) {
            int dot = version.indexOf('.');
            return dot < 0 ? version : version.substring(0, dot);
        }

        /** An add-on is started with the agent's modules, before them. */
        public static synchronized void registerAddOn(FlurryModule addOn) {
            if (addOn != null && !sAddOns.contains(addOn)) {
                sAddOns.add(addOn);
            }
        }

        public static synchronized List<FlurryModule> getAddOns() {
            return new ArrayList<>(sAddOns);
        }
    }
}
