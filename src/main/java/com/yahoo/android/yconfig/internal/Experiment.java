package com.yahoo.android.yconfig.internal;

import java.util.HashMap;
import java.util.Map;

public class Experiment implements Comparable<Experiment> {

    public static final String EXPERIMENT_NAME_DEFAULT = "default";
    public final static String VARIANT_NAME_NONE = "___none___";
    public String name; // name of the experiment
    public Map<String, Variant> variants; // all available variants
    public String assignedVariantName; // the assigned variant name
    public String overriddenVariantName; // the overridden variant name

    public Experiment() {
        variants = new HashMap<String, Variant>();
    }

    /**
     * The copy shares the same variants map, so changes to variants through either object show in
     * both.
     */
    public Experiment(final Experiment exp) {
        name = exp.name;
        variants = exp.variants;
        assignedVariantName = exp.assignedVariantName;
        overriddenVariantName = exp.overriddenVariantName;
    }

    /**
     * Keyed by variant name. A later variant with the same name replaces the earlier one.
     */
    public void add(final Variant v) {
        variants.put(v.getName(), v);
    }

    /**
     * Get the name of the experiment.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of the experiment.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get a map of all variants available for this experiment.
     */
    public Map<String, Variant> getVariants() {
        return variants;
    }

    /**
     * Set a map of all variants available for this experiment.
     */
    public void setVariantList(Map<String, Variant> variants) {
        this.variants = variants;
    }

    /**
     * Get the name of the assigned variant.
     */
    public String getAssignedVariantName() {
        return assignedVariantName;
    }

    /**
     * Set the name of the assigned variant.
     */
    public void setAssignedVariantName(String assignedVariantName) {
        this.assignedVariantName = assignedVariantName;
    }

    /**
     * Get the name of the variant overridden for this experiment.
     */
    public String getOverriddenVariantName() {
        return overriddenVariantName;
    }

    /**
     * Set the name of the variant overridden for this experiment.
     */
    public void setOverriddenVariantName(String overriddenVariantName) {
        this.overriddenVariantName = overriddenVariantName;
    }

    /**
     * Get a {@link Variant} object based on the variant name
     */
    public Variant getVariantByName(String variantName) {
        return variants.get(variantName);
    }

    /**
     * Get the active variant for this experiment, depending on overrides and assignment.
     */
    public Variant getActiveVariant() {

        // An override takes precedence over the assignment. Overriding with VARIANT_NAME_NONE
        // yields no active variant even when one is assigned. A name missing from variants also
        // yields null.
        if (getOverriddenVariantName() != null) {
            // if this experiment has an overridden variant assigned then we return it
            if (getOverriddenVariantName().equals(VARIANT_NAME_NONE)) {
                return null;
            }
            return variants.get(getOverriddenVariantName());
        } else if (getAssignedVariantName() != null) {
            // if not we return the assigned variant
            return variants.get(getAssignedVariantName());
        }

        // otherwise return null
        return null;
    }

    /**
     * Get the name of the active variant.
     * 
     * @see #getActiveVariant()
     */
    public String getActiveVariantName() {
        Variant v = getActiveVariant();
        if (v != null) {
            return v.getName();
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("name=" + name);
        sb.append(", variants=" + variants.toString());
        sb.append(", assigned=" + assignedVariantName);
        sb.append(", overridden=" + overriddenVariantName);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        // Compares only active variant names. Experiments with different names or variant maps are
        // equal when their active variant names match, or when both are null.
        return compareTo((Experiment) other) == 0;
    }

    @Override
    public int compareTo(Experiment another) {
        String s1 = getActiveVariantName();
        String s2 = another.getActiveVariantName();
        // A null active name sorts before any non-null one.
        if ((s1 == null) ^ (s2 == null)) {
            return (s1 == null) ? -1 : 1;
        }
        return ((s1 == null) && (s2 == null)) ? 0 : s1.compareTo(s2);
    }
}
