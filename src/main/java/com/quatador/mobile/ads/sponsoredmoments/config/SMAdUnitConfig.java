/*
 * Records which ad formats the app accepts, mapping each format in a HashMap to the template that
 * renders it, along with one overall unit type set at construction. A format counts as supported
 * once it maps to a non-null template. The one-argument addAdunit assigns the sponsored moments
 * template and refuses the formats that doesFormatRequireTemplate flags, so those must go through
 * the two-argument overload.
 */
package com.quatador.mobile.ads.sponsoredmoments.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to store the configuration for the ads that is desired by the app.
 * Keeps a map of the ad formats and their templates in order to determine
 * if a requested format is supported.
 */
public class SMAdUnitConfig {

    /**
     *  Ad Unit Formats
     */
    public enum SMAdUnitFormat {
        ADUNIT_FORMAT_PORTRAIT_IMAGE, ADUNIT_FORMAT_PORTRAIT_VIDEO,
        ADUNIT_FORMAT_DYNAMIC_MOMENTS, ADUNIT_FORMAT_PLAYABLE_MOMENTS,
        ADUNIT_FORMAT_AR_MOMENTS,ADUNIT_FORMAT_PANORAMA,
        ADUNIT_FORMAT_3D, ADUNIT_FORMAT_NATIVE_UPGRADE,
        ADUNIT_FORMAT_LARGECARD, ADUNIT_FORMAT_LARGECARD_CAROUSEL,
        ADUNIT_FORMAT_SCROLLABLE_VIDEO, ADUNIT_FORMAT_LARGECARD_COLLECTION,
        ADUNIT_FORMAT_DISPLAY_CARD, ADUNIT_FORMAT_DISPLAY_OUTSTREAM;
    }

    public enum SMAdUnitTemplate {
        ADUNIT_TEMPLATE_SPONSORED_MOMENTS,
        ADUNIT_TEMPLATE_GRAPHICAL_AD,
        ADUNIT_TEMPLATE_GENERIC_LARGECARD,
        ADUNIT_TEMPLATE_LARGECARD_COLLECTION,
        ADUNIT_TEMPLATE_PENCIL_AD,
        ADUNIT_TEMPLATE_GENERIC_DISPLAY
    }

    public enum SMAdUnitType {
        ADUNIT_TYPE_SINGLE, ADUNIT_TYPE_STREAM, ADUNIT_TYPE_COLLECTION, ADUNIT_TYPE_DISPLAY
    }

    public SMAdUnitType adUnitType;
    public Map<SMAdUnitFormat, SMAdUnitTemplate> adUnitTemplates = new HashMap<>();

    public SMAdUnitConfig() {
        this.adUnitType = SMAdUnitType.ADUNIT_TYPE_SINGLE;
    }

    public SMAdUnitConfig(SMAdUnitType adUnitType) {
        this.adUnitType = adUnitType;
    }

    public boolean addAdunit(SMAdUnitFormat adUnitFormat) {
        boolean added = false;
        // For example, ADUNIT_FORMAT_PORTRAIT_IMAGE is stored with
        // ADUNIT_TEMPLATE_SPONSORED_MOMENTS and true is returned, while ADUNIT_FORMAT_3D leaves
        // the map unchanged and false is returned.
        if (!doesFormatRequireTemplate(adUnitFormat)) {
            adUnitTemplates.put(adUnitFormat, SMAdUnitTemplate.ADUNIT_TEMPLATE_SPONSORED_MOMENTS);
            added = true;
        }
        return added;
    }

    public boolean doesFormatRequireTemplate(SMAdUnitFormat format) {
        // A null format throws NullPointerException from the enum switch, and every format not
        // listed falls through to false.
        switch(format) {
            case ADUNIT_FORMAT_3D:
            case ADUNIT_FORMAT_SCROLLABLE_VIDEO:
                return true;
        }
        return false;
    }

    public SMAdUnitType getAdUnitType() {
        return adUnitType;
    }

    public SMAdUnitTemplate getConfiguredTemplate(SMAdUnitFormat format) {
        return adUnitTemplates.get(format);
    }

    public boolean isSupported(SMAdUnitFormat format) {
        return adUnitTemplates.get(format) != null;
    }

    public boolean isSupported(SMAdUnitFormat format, SMAdUnitTemplate template) {
        // Enum constants compare correctly with ==. A format registered with a null template fails
        // the first check, so it is never reported as supported.
        return adUnitTemplates.get(format) != null && getConfiguredTemplate(format) == template;
    }

    public void addAdunit(SMAdUnitFormat format, SMAdUnitTemplate template) {
        // Skips the doesFormatRequireTemplate check, so any format can be added here, and adding
        // the same format again replaces its template.
        adUnitTemplates.put(format, template);
    }
}
