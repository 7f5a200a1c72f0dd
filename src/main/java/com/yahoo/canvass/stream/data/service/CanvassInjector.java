package com.yahoo.canvass.stream.data.service;

import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.ui.DaggerStreamComponent;
import com.yahoo.canvass.stream.ui.StreamComponent;
import com.yahoo.canvass.stream.ui.StreamModule;
import com.yahoo.canvass.userprofile.inject.UserProfileModule;
import com.yahoo.canvass.utility.inject.UtilityModule;

/**
 * Holds the single StreamComponent shared through static access.
 */
public class CanvassInjector {

    private  static StreamComponent streamComponent;

    /**
     * Gets an instance of the {@link StreamComponent}
     * @return {@link StreamComponent}
     */
    public static StreamComponent getDaggerStreamComponent() {
        // Returns null until the configuration overload has run at least once.
        return streamComponent;
    }

    /**
     * Creates an instance of the {@link StreamComponent}
     * @param canvassConfiguration configuration the modules are built from
     * @return {@link StreamComponent}
     */
    public static synchronized StreamComponent getDaggerStreamComponent(Canvass.Config canvassConfiguration) {
        // Every call builds a fresh component and replaces the stored one. Callers still holding
        // the previous component keep using it.
        streamComponent = DaggerStreamComponent.builder()
                .streamModule(new StreamModule(canvassConfiguration.getContext()))
                .serviceModule(new ServiceModule(canvassConfiguration))
                .utilityModule(new UtilityModule())
                .userProfileModule(new UserProfileModule())
                .build();

        return streamComponent;
    }
}
