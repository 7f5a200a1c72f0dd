/*
 * Backs a list of experiments, one row per experiment, with a check box for each variant so the
 * user can pick at most one variant per experiment. The constructor seeds selectedVariants with
 * each experiment's active variant name. Check box listeners then overwrite that map as boxes are
 * checked or unchecked, and callers read it back through getExperimentWithSelectedBuckt. The
 * selecting flag is shared by all rows and stops the listener from reacting to the unchecks it
 * causes itself.
 */
package com.yahoo.android.yconfig.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.yahoo.android.yconfig.R;
import com.yahoo.android.yconfig.internal.Experiment;
import com.yahoo.android.yconfig.internal.Variant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExperimentListAdapter extends BaseAdapter {
    /**
     * Current choice per experiment; a null value means no box is checked for that experiment, and
     * keys depend on Experiment's own equals and hashCode.
     */
    public final Map<Experiment, String> selectedVariants;
    public final List<Experiment> experiments;
    /**
     * Re-entrancy guard for onCheckedChanged: true means a change came from the user, false means
     * it came from the listener's own setChecked calls.
     */
    public boolean selecting = true;

    public ExperimentListAdapter(Collection<Experiment> experiments) {
        // Copied into a list so rows can be addressed by position.
        this.experiments = new ArrayList<>(experiments);
        this.selectedVariants = new HashMap<>();
        for (Experiment experiment : experiments) {
            // Preselects the active variant, which can differ from the assigned variant that
            // getView labels as default.
            selectedVariants.put(experiment, experiment.getActiveVariantName());
        }
    }

    @Override
    public int getCount() {
        return experiments.size();
    }

    /**
     * returns the Map which contains the experiments and the selected buckets.
     * The selected buckets are not necessarily the active buckets
     */
    public Map<Experiment, String> getExperimentWithSelectedBuckt() {
        // Returns the live map, not a copy, so later clicks in the list still change what the
        // caller holds.
        return selectedVariants;
    }

    @Override
    public Object getItem(int i) {
        return experiments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id matches an experiment only while the list order
        // is unchanged.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        // A fresh row is inflated on every call, so its check boxes are always rebuilt from
        // selectedVariants rather than from a reused view's state.
        View row = LayoutInflater.from(context).inflate(R.layout.row_experiment, null);
        final Experiment experiment = experiments.get(position);
        TextView experimentName = row.findViewById(R.id.experiment_name);
        experimentName.setText(experiment.getName());
        final ViewGroup variantGroup = row.findViewById(R.id.variant_selection_group);
        for (Object o : experiment.getVariants().values()) {
            Variant variant = (Variant) o;
            final CheckBox rb = new CheckBox(context);
            String name = variant.getName();
            // Only the visible label gets the " (default)" suffix; the tag and the map value keep
            // the bare variant name.
            rb.setText(name.equals(experiment.getAssignedVariantName()) ? name + " (default)" : name);
            final String variantName = name;
            rb.setTag(variantName);
            // Checked before the listener is attached below, so restoring the state does not write
            // back into selectedVariants.
            if (name.equals(selectedVariants.get(experiment))) {
                // take the last active cached value
                rb.setChecked(true);
            }

            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Calls arriving while selecting is false are the listener's own
                    // setChecked(false) calls on sibling boxes; returning here stops them from
                    // writing null over the new choice.
                    if (!selecting) {
                        return;
                    }
                    selecting = false;
                    // there can only be a single buck for a given user for a given experiment.
                    if (b) {
                        // Example: with A checked, checking B stores B and then unchecks A; A's
                        // listener returns early at the guard, so the map keeps B.
                        selectedVariants.put(experiment, variantName);
                        ViewGroup parent = ((ViewGroup) compoundButton.getParent());
                        //go through all check boxes of this variant group and uncheck everything else.
                        int childCount = parent.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View v = parent.getChildAt(i);
                            if (v == compoundButton) {
                                continue;
                            }
                            if (v instanceof CheckBox) {
                                ((CheckBox) v).setChecked(false);
                            }
                        }
                    } else {
                        // Unchecking the only checked box by hand leaves the experiment with a
                        // null selection.
                        selectedVariants.put(experiment, null);
                    }
                    // Reopens the guard so the next user click is handled.
                    selecting = true;
                }
            });
            variantGroup.addView(rb);
        }
        return row;
    }

}
