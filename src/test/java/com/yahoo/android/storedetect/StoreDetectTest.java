/*
 * Tests how StoreDetect chooses between the installer recorded for the app and the store apps
 * present on the device. installPackage puts a bare package into Robolectric's shadow
 * PackageManager, so presence is all a store has here. Each test calls refreshCache before
 * detecting, and the second one also checks the reported confidence.
 */
package com.yahoo.android.storedetect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreDetectTest {

    private static void installPackage(Application app, String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** With no installer recorded, an installed store app is the answer: Play before Amazon. */
    @Test
    public void availableStoreIsFoundWhenNoInstallerIsRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        StoreDetect.refreshCache(app);
        // With no store installed and no installer recorded, the answer is INSTALLER_UNKNOWN.
        assertEquals(StoreDetect.INSTALLER_UNKNOWN, StoreDetect.detectInstallerOrAvailableAppStore(app));

        // refreshCache is not called again between the installs, yet the answer follows each one.
        installPackage(app, StoreDetect.PACKAGE_AMAZON);
        assertEquals(StoreDetect.INSTALLER_AMAZON, StoreDetect.detectInstallerOrAvailableAppStore(app));

        installPackage(app, StoreDetect.PACKAGE_GOOGLE);
        assertEquals(StoreDetect.INSTALLER_GOOGLE, StoreDetect.detectInstallerOrAvailableAppStore(app));
    }

    /** The recorded installer wins over the stores present, with high confidence. */
    @Test
    public void recordedInstallerWins() {
        Application app = RuntimeEnvironment.getApplication();
        installPackage(app, StoreDetect.PACKAGE_GOOGLE);
        // The installer is recorded against the app's own package as PACKAGE_AMAZON while
        // PACKAGE_GOOGLE is installed. refreshCache runs after both changes.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), StoreDetect.PACKAGE_AMAZON);
        StoreDetect.refreshCache(app);
        assertEquals(StoreDetect.INSTALLER_AMAZON, StoreDetect.detectInstallerOrAvailableAppStore(app));
        assertEquals(StoreDetect.CONFIDENCE_HIGH, StoreDetect.getDetectionConfidence(app));
    }
}
