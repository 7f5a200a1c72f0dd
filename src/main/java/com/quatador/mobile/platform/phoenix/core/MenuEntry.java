/*
 * Turns a menu JSON object into a flat list for display. parseMenu first reads the "groups" array
 * into RawGroup and RawItem objects. It then emits, for each group in order, one header entry
 * followed by one entry per item, so sections become rows. Missing string fields default to the
 * empty string.
 */
package com.quatador.mobile.platform.phoenix.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MenuEntry - hold either a menu header or a menu item.
 */
public class MenuEntry {
     /**
      * In entries built by parseMenu exactly one of header and item is non-null, which tells a
      * header row from an item row.
      */
     public MenuHeader header;
     public MenuItem item;

    public static class MenuHeader {
         public String title;
    }

    public static class MenuItem {
         public String title;
         public String desc;
         public String href;
         public String authLevel;
    }

    /** Parses menu {@link JSONObject}, flattens into a {@link MenuEntry} list  */
    public static List<MenuEntry> parseMenu(JSONObject rootObject) throws JSONException {
        // getJSONArray and getJSONObject throw JSONException when the key is missing or the value
        // has the wrong type, so one malformed group or item fails the whole parse.
        JSONArray jsonArray = rootObject.getJSONArray("groups");
        List<RawGroup> rawGroups = new ArrayList<>();
        if (null != jsonArray) {
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                if (null != jsonObj) {
                    RawGroup group = new RawGroup();
                    group.title = jsonObj.optString("title", "");
                    JSONArray jsonArrayItems =  jsonObj.getJSONArray("items");
                    List<RawItem> rawItems = new ArrayList<>();
                    if (null != jsonArrayItems) {
                        for (int j = 0, size2 = jsonArrayItems.length(); j < size2; j++) {
                            JSONObject jsonObjItem = jsonArrayItems.getJSONObject(j);
                            RawItem item = null;
                            if (null != jsonObjItem) {
                                item = new RawItem();
                                item.title = jsonObjItem.optString("title", "");
                                item.desc  = jsonObjItem.optString("desc", "");
                                item.href  = jsonObjItem.optString("href", "");
                                item.authLevel =  jsonObjItem.optString("authLevel", "");
                            }
                            // Items keep their array order, which becomes their row order under
                            // the group's header.
                            rawItems.add(item);
                        }
                    }
                    group.items = rawItems;
                    rawGroups.add(group);
                }
            }
        }
        // For example, group A with items x and y and group B with an empty items array flatten to
        // header A, item x, item y, header B; B yields only its header.
        List<MenuEntry> result = new ArrayList<>();
        for (RawGroup group : rawGroups) {
            String title = group.title; List<RawItem> rawItems = group.items;
            if (null != title) {
                MenuEntry entry = new MenuEntry();
                MenuEntry.MenuHeader header = new MenuEntry.MenuHeader();
                header.title = title;
                entry.header = header;
                entry.item = null;
                result.add(entry);
            }
            if (null != rawItems && !rawItems.isEmpty()) {
                for (RawItem rawItem : rawItems) {
                    MenuEntry entry = new MenuEntry();
                    entry.header = null;
                    MenuEntry.MenuItem item = new MenuEntry.MenuItem();
                    entry.item = item;
                    item.title = rawItem.title;
                    item.desc = rawItem.desc;
                    item.href = rawItem.href;
                    item.authLevel = rawItem.authLevel;
                    result.add(entry);
                }
            }
        }
        return result;
    }

    /**
     * Intermediate holders filled during the first pass; they do not appear in the returned list.
     */
    public static class RawGroup {
        public String title;
        public List<RawItem> items;
    }
    public static class RawItem {
        public String title;
        public String desc;
        public String href;
        public String authLevel;
    }
}
