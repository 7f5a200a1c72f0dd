/*
 * Lists every display that the DisplayManager reports and writes four lines for each one. Each key
 * is prefixed with the display id, for example "0.name=" and "0.rotation=", so the lines of
 * several displays stay apart.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Each display of the device: id, name, size, rotation, refresh rate and metrics.
 */
public final class DisplayManagerCollector {

    private DisplayManagerCollector() {}

    public static String collectDisplays(Context context) {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        StringBuilder sb = new StringBuilder();
        for (Display display : manager.getDisplays()) {
            // Each display gets a fresh DisplayMetrics, which getMetrics fills and which is
            // written through its toString.
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            sb.append(display.getDisplayId()).append(".name=").append(display.getName()).append('\n');
            sb.append(display.getDisplayId()).append(".rotation=").append(display.getRotation()).append('\n');
            sb.append(display.getDisplayId()).append(".refreshRate=").append(display.getRefreshRate()).append('\n');
            sb.append(display.getDisplayId()).append(".metrics=").append(metrics).append('\n');
        }
        return sb.toString();
    }
}
