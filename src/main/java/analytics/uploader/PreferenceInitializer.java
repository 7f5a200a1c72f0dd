/*
 * Initializes the serializer's batch state: names the shared preferences file after the app
 * package, loads the stored batch number, and keeps an editor for later writes.
 */
package analytics.uploader;

import com.yahoo.uda.yi13n.impl.NetworkSerializer;
import com.yahoo.uda.yi13n.internal.Utils;

/**
 * Task that sets up the batch preferences of the serializer.
 */

public class PreferenceInitializer implements  Runnable {
    public final NetworkSerializer serializer;

    public PreferenceInitializer(NetworkSerializer serializer) {
        this.serializer = serializer;
    }

    @Override
    public void run() {
        NetworkSerializer.fallbackValue = Utils.getPackageName(serializer.context) + "I13NBATCH";
        long batchNumber = 1L;
        try {
            // Any failure here keeps the default of 1, so numbering restarts from 1.
            batchNumber = serializer.context.getApplicationContext().getSharedPreferences(NetworkSerializer.fallbackValue, 0)
                    .getLong("I13NBATCHNUM", 1L);
        } catch (Exception e) {
        }
        serializer.batchNumber = batchNumber;
        try {
            // If getting the editor fails, prefsEditor keeps its earlier value.
            serializer.prefsEditor = serializer.context.getApplicationContext().getSharedPreferences(NetworkSerializer.fallbackValue, 0).edit();
        } catch (Exception e) {
        }
    }
}
