package com.quatador.mobile.analytics.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.YSNSnoopy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PartnerAttributionTest {

    /** PartnerManager and LocalBroadcastManager (which hands on its first application) are process singletons. */
    @Before
    public void freshSingletons() throws Exception {
        PartnerManager.instance = null;
        Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
    }

    private static void referrer(Application app, String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        ShadowLooper.idleMainLooper();
    }

    /** The store's install referrer (the manifest's receiver) is kept, becomes a global analytics parameter, and
     *  reaches the waiting PartnerManager, whose partner code is the AppsFlyer pid of a partnership install;
     *  a later referrer changes nothing. */
    @Test
    public void installReferrerGivesThePartnerCode() {
        Application app = RuntimeEnvironment.getApplication();
        PartnerManager partners = PartnerManager.getInstance(app, Config.LogLevel.NONE);
        assertNull(partners.getPartnerCode());
        assertNull(partners.getCampaignId());

        String link = "pid=partner7&af_tranid=t1&af_sub1=Partnerships";
        referrer(app, link);
        assertEquals("partner7", partners.getPartnerCode());
        assertEquals(link, YSNSnoopy.getInstance().globalParams.get("referrer"));

        referrer(app, "pid=other&af_tranid=t2&af_sub1=Partnerships");
        assertEquals("partner7", PartnerManager.getInstance(app, Config.LogLevel.NONE).getPartnerCode());
    }

    /** A referrer that is no partnership link is the partner code as it stands. */
    @Test
    public void organicReferrerIsThePartnerCodeItself() {
        Application app = RuntimeEnvironment.getApplication();
        PartnerManager partners = PartnerManager.getInstance(app, Config.LogLevel.NONE);
        referrer(app, "utm_source=google-play&utm_medium=organic");
        assertEquals("utm_source=google-play&utm_medium=organic", partners.getPartnerCode());
    }
}
