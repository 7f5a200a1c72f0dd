/*
 * Shows a screen where the user picks a variant for each experiment and applies the picks to the
 * config manager. onCreate wires the buttons, shows a progress dialog and starts loader 0.
 * ExperimentLoader fetches all experiments and variants off the main thread, and onLoadFinished
 * hides the progress and installs an ExperimentListAdapter. The OK button reads the adapter's
 * selection map and passes each experiment name with its chosen variant to selectVariant; Cancel
 * just finishes the activity.
 */
package com.yahoo.android.yconfig.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.R;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.Experiment;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.Collection;
import java.util.Map;

public class OptInActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Collection<Experiment>> {
    /**
     * Key of an intent extra for launching in test mode.
     */
    public static final String EXTRA_KEY_TEST_MODE = "optinactivity_test_mode";

    /**
     * Assigned only in onLoadFinished, once the experiments have loaded.
     */
    public ExperimentListAdapter adapter;
    public ListView listView;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.optin);
        listView = findViewById(R.id.experiment_list);
        final Button btnOK = findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
                // Every entry in the map is sent, including experiments left at their active
                // variant and those whose value became null after unchecking.
                Map<Experiment, String> selectedBuckets = adapter.getExperimentWithSelectedBuckt();
                for (Map.Entry<Experiment, String> selection: selectedBuckets.entrySet()) {
                    ConfigManagerImpl configManager = ((ConfigManagerImpl) ConfigManager.getInstance(getApplicationContext()));
                    Experiment experiment = selection.getKey();
                    String variant = selection.getValue();
                    // The config manager is keyed by experiment name, so the name rather than the
                    // Experiment object is passed.
                    configManager.selectVariant(experiment.getName(), variant);
                }
            }
        });
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
                finish();
            }
        });
        setProgressBarIndeterminateVisibility(true);
        // Stays on screen until onLoadFinished dismisses it.
        progressDialog = ProgressDialog.show(this,"Loading", "Loading possible experiments and buckets...");

        // Loader id 0 with no arguments; if the activity is recreated, initLoader reconnects to
        // the existing loader and delivers its last result instead of loading again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Collection<Experiment>> onCreateLoader(int i, @Nullable Bundle bundle) {
        return new ExperimentLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Collection<Experiment>> loader, Collection<Experiment> experiments) {
        setProgressBarIndeterminateVisibility(false);
        progressDialog.dismiss();
        // A new adapter per delivered result, so selections held by a previous adapter are
        // dropped.
        adapter = new ExperimentListAdapter(experiments);
        listView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Collection<Experiment>> loader) {

    }

    /**
     * Runs the experiment fetch on a background thread and hands the result to the activity's
     * loader callbacks.
     */
    public static class ExperimentLoader extends AsyncTaskLoader<Collection<Experiment>> {
        public Context context;
        public ExperimentLoader(@NonNull Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Collection<Experiment> loadInBackground() {
            ConfigManagerImpl configManager = ((ConfigManagerImpl) ConfigManager.getInstance(context));
            // Populates the manager before getExperiments is read on the next line.
            configManager.loadAllExperimentsAndVariants();
            return configManager.getExperiments().values();
        }

        @Override
        public void onStartLoading() {
            super.onStartLoading();
            // AsyncTaskLoader does not start work by itself when started; without forceLoad
            // onLoadFinished would never run and the progress dialog would stay up.
            forceLoad();
        }
    }
}
