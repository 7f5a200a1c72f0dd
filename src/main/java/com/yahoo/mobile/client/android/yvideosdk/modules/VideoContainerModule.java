/*
 * Dagger module exposing the SDK's background Handler under the name background, cached once per
 * video container scope.
 */
package com.yahoo.mobile.client.android.yvideosdk.modules;

import android.os.Handler;

import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.component.VideoContainerScope;

import dagger.Provides;

import javax.inject.Named;

@dagger.Module
public class VideoContainerModule {

    @VideoContainerScope
    @Named("background")
    @Provides
    public Handler provideBackgroundHandler(YVideoSdk yVideoSdk) {
        return yVideoSdk.getBackgroundHandler();
    }
}
