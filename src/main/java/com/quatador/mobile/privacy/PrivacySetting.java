package com.quatador.mobile.privacy;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Privacy regimes, told apart by the jurisdiction of the account's consent record. */
public enum PrivacySetting {
    USA("US", "CCPA");

    private final String[] jurisdictions;

    PrivacySetting(String... jurisdictions) {
        this.jurisdictions = jurisdictions;
    }

    /** True when the stored consent record of {@code account} (the device when null) is under this regime. */
    public boolean isActive(@NonNull Context context, @Nullable IPrivacyAccount account) {
        ConsentRecord record = PrivacyTrapsManager.getInstance(context)
                .getConsentRecordByGuid(PrivacyPreferences.getAccountKey(account));
        if (record == null || record.consentValues == null) {
            return false;
        }
        String jurisdiction = record.consentValues.get("jurisdictionType");
        for (String name : jurisdictions) {
            if (name.equalsIgnoreCase(jurisdiction)) {
                return true;
            }
        }
        return false;
    }
}
