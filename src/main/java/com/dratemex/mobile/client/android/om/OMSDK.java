/*
 * Holds the one process-wide open measurement object. On the first call, createAndActivateOMSDK
 * activates the OMID library and creates the partner; getINSTANCE returns that object and throws
 * until it exists. isActivated also asks the library whether it is active. The static methods
 * synchronize on the class, so concurrent first calls still create a single instance.
 */
package com.dratemex.mobile.client.android.om;

import android.content.Context;

import com.iab.omid.library.verizonmedia.Omid;
import com.iab.omid.library.verizonmedia.adsession.Partner;

/**
 * The open measurement SDK of the player: activated once, it gives the partner and the service
 * script that ad sessions are created with.
 */
public class OMSDK {

    public static final String PARTNER_NAME = "Verizonmedia1";
    public static final String PARTNER_VERSION = "8.20.2";

    private static OMSDK instance;

    private final Partner partner;
    private final String omidJsServiceContent;

    private OMSDK(Context context) {
        Omid.activate(context);
        partner = Partner.createPartner(PARTNER_NAME, PARTNER_VERSION);
        omidJsServiceContent = "";
    }

    /**
     * Later calls, even with another context, keep the first instance.
     */
    public static synchronized void createAndActivateOMSDK(Context context) {
        if (instance == null) {
            instance = new OMSDK(context);
        }
    }

    public static synchronized OMSDK getINSTANCE() {
        if (instance == null) {
            throw new IllegalStateException("OMSDK was not created");
        }
        return instance;
    }

    public static synchronized boolean isActivated() {
        return instance != null && Omid.isActive();
    }

    public static String getServiceScriptVersion() {
        return Omid.getVersion();
    }

    public Partner getPartner() {
        return partner;
    }

    public String getOmidJsServiceContent() {
        return omidJsServiceContent;
    }
}
