/*
 * Turns the ad verifications of a VAST response into VastInfo records on a live in-stream break
 * item. The constructor stores both objects. The parse method wraps the response in a helper that
 * reports how many verification groups exist. If there are any, it builds one VastInfo per group,
 * each with a JavaScript resource, a vendor and a parameters string, and passes the full list to
 * the break item in one call. With no groups it only logs, and the break item is left as it was.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data;

import android.text.TextUtils;
import android.util.Log;

import com.dratemex.mobile.client.android.mediaitemprovider.data.vast.VastResponseWithAdVerifications;
import com.dratemex.mobile.client.android.mediaitemprovider.data.vast.VastResponseWithAdVerificationsHelperUsingUplynkPreplayAdScheme;

import java.util.ArrayList;
import java.util.List;

public class VastResponseWithAdVerificationsUsingUplynkPreplayAdSchemeParsing {
    private VastResponseWithAdVerifications vastResponse;
    private LiveInStreamBreakItem liveInStreamBreakItem;
    private static final String TAG = VastResponseWithAdVerificationsUsingUplynkPreplayAdSchemeParsing.class.getName();
    public VastResponseWithAdVerificationsUsingUplynkPreplayAdSchemeParsing(VastResponseWithAdVerifications vastResponse, LiveInStreamBreakItem liveInStreamBreakItem) {
        this.vastResponse = vastResponse;
        this.liveInStreamBreakItem = liveInStreamBreakItem;
    }

    public void parseVastResponseWithAdVerificationsUsingUplynkPreplayAdScheme(){
        VastResponseWithAdVerificationsHelperUsingUplynkPreplayAdScheme vastResponseHelper = new VastResponseWithAdVerificationsHelperUsingUplynkPreplayAdScheme(this.vastResponse);
        // Only a positive count builds records. Zero or a negative count goes to the log branch.
        int adVerificationsSize = vastResponseHelper.getAdVerificationsSize();
        if (adVerificationsSize > 0) {
            updateVastInfoIteratingAdVerificationsWithUplynkPreplayAdScheme(adVerificationsSize, vastResponseHelper);
        }
        else {
            // "EventMessage.id" is joined to the id with no separator, so an id of 42 logs as
            // "EventMessage.id42".
            Log.d(TAG, "No Verifications found, Ignoring creative id = "
                    + this.vastResponse.creativeId
                    + " in EventMessage.id"
                    + liveInStreamBreakItem.getId());
        }
    }

    private void updateVastInfoIteratingAdVerificationsWithUplynkPreplayAdScheme(int adVerificationsSize, VastResponseWithAdVerificationsHelperUsingUplynkPreplayAdScheme vastResponseHelper){
        // These are declared outside the loop over i and reset for each i. Each VastInfo gets what
        // the last inner pass for that i left, or empty strings if none ran.
        String jsResource = "";
        String vendor = "";
        String parameters = "";

        // The capacity is only a hint. The list ends with exactly adVerificationsSize entries in
        // group order, because each pass over i adds one.
        List<LiveInStreamBreakItem.VastInfo> vastInfos = new ArrayList<>(adVerificationsSize);

        for (int i = 0; i < adVerificationsSize; i++) {
            jsResource = "";
            vendor = "";
            parameters = "";
            for (int j = 0; j < vastResponseHelper.getVerifications(i).size(); j++) {
                // Takes the second entry's resource when the first's is empty and a second entry
                // exists, otherwise the first's.
                jsResource = TextUtils.isEmpty(vastResponseHelper.getVerifications(i).get(0).javaScriptResource)
                        && vastResponseHelper.getVerifications(i).size() > 1 ?
                        vastResponseHelper.getVerifications(i).get(1).javaScriptResource :
                        vastResponseHelper.getVerifications(i).get(0).javaScriptResource;

                // The vendor is taken only when group i has at least one verification entry.
                // Otherwise it keeps the empty string set above.
                vendor = vastResponseHelper.getVendor(i);

                // Parameters use the same fallback as jsResource. With entries holding "" and
                // "p=1" the result is "p=1". With "p=0" first it is "p=0". A single entry with
                // empty parameters keeps that empty value.
                parameters = TextUtils.isEmpty(vastResponseHelper.getVerifications(i).get(0).verificationParameters)
                        && vastResponseHelper.getVerifications(i).size() > 1 ?
                        vastResponseHelper.getVerifications(i).get(1).verificationParameters :
                        vastResponseHelper.getVerifications(i).get(0).verificationParameters;
            }
            vastInfos.add(new LiveInStreamBreakItem.VastInfo(jsResource, vendor, parameters));
        }
        // The break item gets the list once, after every group is processed, so it never sees a
        // partial list.
        this.liveInStreamBreakItem.updateVastInfos(vastInfos);
    }
}
