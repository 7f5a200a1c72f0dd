/*
 * Config event listener that, once setup finishes, runs a ShadowfaxConfigUpdateTask on AsyncTask's
 * shared serial executor, off the calling thread. Experiment-load and error events are ignored.
 * The task reaches the context through this listener.
 */
package com.yahoo.android.yconfig.shadowfax;

import android.content.Context;
import android.os.AsyncTask;

import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerEventListener;

public class ShadowfaxConfigListener implements ConfigManagerEventListener {
    public final Context context;

    public ShadowfaxConfigListener(ShadowfaxConfig instance, Context context) {
        this.context = context;
    }

    @Override
    public void onSetupFinished() {
        AsyncTask.execute(new ShadowfaxConfigUpdateTask(this));
    }

    @Override
    public void onLoadExperiments() {
        // Nothing to do
    }

    @Override
    public void onError(ConfigManagerError error) {
        // Nothing to do
    }
}
