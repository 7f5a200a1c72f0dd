/*
 * Lazily created singleton map of enabled feed sections, rebuilt from a semicolon list in the
 * shared store and keyed by id in stored order. Building the map also picks the current section
 * and saves that choice back to the store. reset swaps in a freshly loaded instance, so later
 * getInstance calls see the stored list again.
 */
package com.yahoo.mobile.client.android.newsabu.model;

import com.yahoo.mobile.common.store.SharedStore;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

public class FeedSections extends LinkedHashMap<String, FeedSection> {
    private static final long serialVersionUID = 1L;

    public static final int NUM_FOCUS_NEWS = 1;
    public static final String PREF_SECTION_LIST_DEFAULT = "SectionListDefault";
    public static final String PREF_SECTION_LIST = "SectionList";
    public static final String PREF_SECTION_SELECTED = "SectionSelected";

    private static FeedSections feedSections = null;

    private String currentSection = "";

    public static FeedSections getInstance() {
        if (feedSections == null) {
            feedSections = new FeedSections();
        }
        return feedSections;
    }
    
    private FeedSections() {
        super();
        
        String sections = SharedStore.getInstance().getString(PREF_SECTION_LIST, "");
        
        // StringUtils.split drops empty tokens, so an empty stored list yields no sections.
        String[] sectionList = StringUtils.split(sections, ";");

        int count = 0;        
        // Each entry has the form "id,flag", and only two-part entries whose flag is "1" are kept.
        // For "a,1;b,0;c,1;d,1" the map holds a, c and d, and c becomes current as the enabled
        // entry at index 1. With fewer than two enabled entries, currentSection stays empty.
        for (String section : sectionList) {
            String[] infos = section.split(",");
            if ((infos.length == 2) && (infos[1].equals("1"))) {
                if (count == NUM_FOCUS_NEWS) { // focus news is [1]
                    setCurrentSection(infos[0]);
                }
                put(infos[0], new FeedSection(infos[0]));
                count++;
            }
        } 
    }
    
    public String getCurrentSection() {
        return currentSection;
    }

    public void setCurrentSection(final String section) {
        currentSection = section;
        SharedStore.getInstance().setString(PREF_SECTION_SELECTED, currentSection);
    }

    public void reset() {
        feedSections = new FeedSections();
    }
}
