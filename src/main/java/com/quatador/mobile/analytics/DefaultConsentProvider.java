/*
 * Answers analytics consent queries from PrivacyTrapsManager, bound to the application context:
 * the consent record map, sell-information opt-out and GDPR jurisdiction. On a consent change it
 * sets computeConsentStatus's result as Snoopy's global "consent" parameter.
 */
package com.quatador.mobile.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quatador.mobile.privacy.ConsentRecord;
import com.quatador.mobile.privacy.PrivacyTrapsManager;

import java.util.Map;

/** The consent that analytics uses when the app gives no provider: the consent SDK's current record. */
public class DefaultConsentProvider extends ConsentProvider {

    private final Context context;

    public DefaultConsentProvider(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Map<String, String> getConsentRecord() {
        return PrivacyTrapsManager.with(context).getConsentRecord();
    }

    @Override
    public void notifyConsentChanged(ConsentRecord consentRecord) {
        // The record passed in is not read.
        YSNSnoopy.getInstance().setGlobalParameter("consent", computeConsentStatus());
    }

    @Override
    public boolean isSellInformationOptedOut() {
        ConsentRecord record = PrivacyTrapsManager.with(context).getCurrentConsentRecord();
        // With no current record, this reports not opted out.
        return record != null && record.isSellOptedOut();
    }

    @Override
    public boolean isGdprJurisdiction() {
        return PrivacyTrapsManager.with(context).isGDPR();
    }
}
