/*
 * Registers as a component callback that ignores configuration changes and low-memory signals and
 * passes only trim-memory levels to the lifecycle data provider.
 */
package analytics.uploader;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.yahoo.uda.yi13n.impl.LifeCycleDataProvider;

/**
 * Forwards trim-memory callbacks to the lifecycle data provider.
 */
public class LifecycleCallbacks implements ComponentCallbacks2 {


    public final LifeCycleDataProvider dataProvider;

    public LifecycleCallbacks(LifeCycleDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // No action
    }

    @Override
    public void onLowMemory() {
        // No action
    }

    @Override
    public void onTrimMemory(int level){
        // The level is passed unchanged; interpreting it is left to the provider.
        dataProvider.handleOnTrimMemoryCallback(level);
    }
}
