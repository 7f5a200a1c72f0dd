/*
 * Parses the channel list response into promotions and channel categories and tracks which
 * categories already have their channels. Categories whose subchannels came with the response are
 * also put in availableChannelCategories; the rest wait for loadMore, which fills them from a
 * later list, and needLoadMore reports whether any remain. Per-item parse errors are printed and
 * skipped.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class represent channels information.
 */

public class ChannelOverview implements BaseModel {
    private List<Promotion> promotions;
    private List<ChannelCategory> channelCategories;
    /**
     * loadMore treats its size as the index in channelCategories at which filling resumes.
     */
    private List<ChannelCategory> availableChannelCategories;

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // The lists are recreated on every call, so refilling discards earlier results and the
        // getters return non-null lists after a fill.
        promotions = new ArrayList<Promotion>();
        channelCategories = new ArrayList<ChannelCategory>();
        availableChannelCategories = new ArrayList<>();
        try {
            // promotions is optional through optJSONArray, while a missing channels key throws in
            // getJSONArray and is caught below, leaving channelCategories empty.
            JSONArray jsonArray = json.optJSONArray("promotions");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        Promotion promotion = new Promotion();
                        promotion.fillFromJson(jsonArray.getJSONObject(i));
                        promotions.add(promotion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            jsonArray = json.getJSONArray("channels");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        ChannelCategory category = new ChannelCategory();
                        category.fillFromJson(jsonArray.getJSONObject(i));
                        channelCategories.add(category);
                        // With subchannels present a category is in both lists; without them it
                        // stays only in channelCategories until loadMore fills it.
                        if (category.getChannels() != null) {
                            availableChannelCategories.add(category);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof ChannelOverview)) {
            return false;
        }
        ChannelOverview other = (ChannelOverview) object;
        List<Promotion> otherPromotions = other.getPromotions();
        if (promotions.size() != otherPromotions.size()) {
            return false;
        }

        for (int i = 0; i < promotions.size(); i++ ) {
            Promotion promotion1 = promotions.get(i);
            Promotion promotion2 = otherPromotions.get(i);
            if (!promotion1.getUuid().equals(promotion2.getUuid()) || !promotion1.getTitle().equals(promotion2.getTitle()) || !promotion1.getDescription().equals(promotion2.getDescription())) {
                return false;
            }
        }

        List<ChannelCategory> otherChannelCategories = other.getChannelCategories();
        if (channelCategories.size() != otherChannelCategories.size()) {
            return false;
        }
        for (int i = 0; i < channelCategories.size(); i++ ) {
            ChannelCategory category1 = channelCategories.get(i);
            ChannelCategory category2 = otherChannelCategories.get(i);
            if (!category1.getTitle().equals(category2.getTitle()) || !category1.getUrl().equals(category2.getUrl())) {
                return false;
            }
        }

        return true;
    }

    public List<ChannelCategory> getAvailableChannelCategories() {
        return availableChannelCategories;
    }

    public List<ChannelCategory> getChannelCategories() {
        return channelCategories;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    /**
     * To load more channel outsource
     * @param moreChannelCategories
     * @return List<ChannelCategory> loaded from out source.
     */
    public List<ChannelCategory> loadMore( List<ChannelCategory> moreChannelCategories) {
        HashMap<String, List<Channel>> outsourceChannelMap = new HashMap<>();

        for (ChannelCategory category : moreChannelCategories) {
            // Outsourced categories are keyed by url and the others by uuid; a later duplicate key
            // replaces the earlier list.
            outsourceChannelMap.put(category.isOutsource() ? category.getUrl() : category.getUuid(), category.getChannels());
        }

        List<ChannelCategory> newAdded = new ArrayList<>();
        // Starts at the first pending index: with 5 categories and 3 available, indices 3 and 4
        // are tried in turn.
        for (int i = availableChannelCategories.size(); i < channelCategories.size(); i++) {
            ChannelCategory category = channelCategories.get(i);
            List<Channel> outSourceChannels = outsourceChannelMap.get(category.isOutsource() ? category.getUrl() : category.getUuid());
            // Stops at the first pending category without a match, so later ones wait for another
            // call even if they were in the input.
            if (outSourceChannels == null) {
                break;
            }
            category.setChannels(outSourceChannels);
            availableChannelCategories.add(category);
            newAdded.add(category);
        }
        return newAdded;
    }

    /**
     * True while some categories lack channels, e.g. 5 categories with 3 available gives 2, which
     * is above 0.
     */
    public boolean needLoadMore() {
        return channelCategories.size() - availableChannelCategories.size() > 0 ;
    }

}
