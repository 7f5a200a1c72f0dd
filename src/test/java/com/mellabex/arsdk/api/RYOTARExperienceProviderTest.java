/*
 * Tests two static helpers of RYOTARExperienceProvider: the device support check and the rewriting
 * of an experience list's JSON with a carousel index. Both run against the shared application
 * context, and tearDown clears the static DebugLog service locator so that state does not carry
 * into the next test.
 */
package com.mellabex.arsdk.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;

import com.mellabex.arsdk.core.DebugLog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The provider's static API: the support check and the carousel index written into the JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RYOTARExperienceProviderTest {

    @After
    public void tearDown() {
        DebugLog.INSTANCE.setServiceLocator(null);
    }

    @Test
    public void supportCheckNeedsOpenGles3ThenFallsBackTo3dWithoutArCore() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // A camera alone is not enough: with no OpenGL ES 3 configuration the device is
        // UNSUPPORTED.
        assertEquals(ARSupportedState.UNSUPPORTED, RYOTARExperienceProvider.isSupported(app));

        ConfigurationInfo gles3 = new ConfigurationInfo();
        // Android packs the major GL ES version into the upper 16 bits, so 0x30000 reports version
        // 3.0.
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        // Meeting the GL requirement raises the result only to ONLY_3D_SUPPORTED.
        assertEquals(ARSupportedState.ONLY_3D_SUPPORTED, RYOTARExperienceProvider.isSupported(app));
    }

    @Test
    public void carouselIndexIsSetInEveryModeUnlessAnExperienceHasNone() throws Exception {
        String json = "[{\"modes\":[{\"mode\":\"BACK_PLACE\"},{\"mode\":\"FRONT_FACE\",\"selected_carousel_index\":0}]}]";
        JSONArray modes = new JSONArray(RYOTARExperienceProvider.setSelectedCarouselIndex(json, 2))
                .getJSONObject(0).getJSONArray("modes");
        assertEquals(2, modes.getJSONObject(0).getInt("selected_carousel_index"));
        // Every mode entry gets the index: the BACK_PLACE entry gains 2, and the FRONT_FACE
        // entry's 0 is overwritten with 2.
        assertEquals(2, modes.getJSONObject(1).getInt("selected_carousel_index"));

        String withoutModes = "[{\"modes\":[{}]},{\"uid\":\"x\"}]";
        // A mode object with no mode key and an experience with no modes are left alone, and the
        // returned string equals the input exactly.
        assertEquals(withoutModes, RYOTARExperienceProvider.setSelectedCarouselIndex(withoutModes, 1));
    }
}
