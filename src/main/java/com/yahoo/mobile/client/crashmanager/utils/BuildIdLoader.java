/*
 * Finds the build id once per process and caches it in static fields. getBuildId first looks for
 * the string resource YCM_BUILD_UUID in the app's package. Only if that yields null does it read
 * the first line of build_uuid.txt from the class loader's resources.
 */
package com.yahoo.mobile.client.crashmanager.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BuildIdLoader {
    public static String buildId;
    public static boolean buildIdLoaded = false;

    public static String readBuildIdFile() {
        String fileBuildId = null;

        // Read the build_uuid file from the class loader's resources.
        BufferedReader reader = null;
        try {
            String resourceName = "build_uuid.txt";
            InputStream in = BuildIdLoader.class.getClassLoader().getResourceAsStream(resourceName);
            if (in == null) {
                Log.warn("No such resource: %s", resourceName);
            } else {
                reader = new BufferedReader(new InputStreamReader(in));
                String line = reader.readLine();

                // Only the first line counts: a missing, empty or whitespace-only line leaves the
                // result null.
                if (line != null) {
                    line = line.trim();
                    if (!line.isEmpty()) {
                        fileBuildId = line;
                    }
                }
            }
        } catch (IOException e) {
            Log.exception(e, "in BuildIdLoader.readBuildIdFile");
        } catch (RuntimeException e) {
            Log.exception(e, "in BuildIdLoader.readBuildIdFile");
        } finally {
            Util.safeClose(reader);
        }
        return fileBuildId;
    }

    /**
     * Synchronized, so concurrent first calls do one lookup and all of them see the same cached
     * value.
     */
    public static synchronized String getBuildId(Context context) {
        if (!buildIdLoaded) {
            String resourceBuildId = null;
            try {
                Resources resources = context.getResources();
                String appPackage = context.getPackageName();
                String resourceName = "YCM_BUILD_UUID";
                int resourceId = resources.getIdentifier(resourceName, "string", appPackage);
                // getIdentifier returns 0 when the package has no string resource of that name.
                if (resourceId == 0) {
                    Log.warn("No such resource: %s in %s", resourceName, appPackage);
                } else {
                    resourceBuildId = resources.getString(resourceId);
                }
            } catch (RuntimeException e) {
                Log.exception(e, "in BuildIdLoader.readBuildIdString");
            }
            // A null from both sources is cached too, because buildIdLoaded is set either way.
            // Setting buildIdLoaded back to false makes the next call look the id up again.
            buildId = resourceBuildId;
            if (buildId == null) {
                buildId = readBuildIdFile();
            }
            // Make sure we don't repeatedly read the file.
            buildIdLoaded = true;
            Log.debug("build_uuid: %s", buildId);
        }
        return buildId;
    }
}
