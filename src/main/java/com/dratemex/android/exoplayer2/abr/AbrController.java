/*
 * Runs three rules (ResolutionRule, BufferRule, BandwidthRule) over one AbrInput and merges their
 * suggestions into a single stream index. Each call overwrites the per-rule suggestion and reason
 * arrays and combines them. It then hands those same arrays, plus the winning reason, to the
 * optional AbrAnalytics.
 */
package com.dratemex.android.exoplayer2.abr;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Unifies input of all ABR rules to figure out the best matching index that can be selected.
 */
public class AbrController {

    public static int NO_IDEAL_SELECTED_INDEX = -1;
    
    public final AbrRule[] rules;
    public final int[] suggestedIndexes;

    /**
     * List of reasons supplied by each ABR rule.
     */
    public final String[] reasons;

    public final AbrAnalytics analytics;

    public AbrController(AbrAnalytics analytics) {
        super();
        this.analytics = analytics;
        rules = new AbrRule[] {
            new ResolutionRule(),
            new BufferRule(),
            new BandwidthRule()
        };
        suggestedIndexes = new int[rules.length];
        reasons = new String[rules.length];
    }

    /**
     * Returns -1 with NO_REASON when the input is invalid. Analytics then still receives the
     * arrays as the last valid call left them, or all zeros before any valid call.
     */
    public int getNextStreamIndex(@NonNull final AbrInput abrInput,
                                  @NonNull final BandwidthMeter bandwidthMeter) {
        int nextStreamIndex = AbrRule.NO_ESTIMATE;
        String switchReason = AbrRule.NO_REASON;
        if (abrInput.isValidAbrInput()) {
            Pair<Integer, String> ruleInput;
            for (int i = 0; i < rules.length; i++) {
                ruleInput = rules[i].getNextStreamIndex(abrInput, bandwidthMeter);
                suggestedIndexes[i] = ruleInput.first;
                reasons[i] = ruleInput.second;
            }

            // The first rule with an estimate sets both the index and the reason, and later rules
            // may only raise the index. For suggestions {-1, 2, 1} the result is 2 with the second
            // rule's reason; for {0, -1, 3} it is 3 with the first rule's reason.
            boolean initialized = false;
            for (int i = 0; i < suggestedIndexes.length; i++) {
                if (suggestedIndexes[i] != AbrRule.NO_ESTIMATE) {
                    if (!initialized) {
                        nextStreamIndex = suggestedIndexes[i];
                        switchReason = reasons[i];
                        initialized = true;
                    } else {
                        nextStreamIndex = Math.max(nextStreamIndex, suggestedIndexes[i]);
                    }
                }
            }
        }

        if (analytics != null) {
            analytics.setSuggestedIndexes(suggestedIndexes);
            analytics.setReasons(reasons);
            analytics.setSwitchReason(switchReason);
        }

        return nextStreamIndex;
    }
}
