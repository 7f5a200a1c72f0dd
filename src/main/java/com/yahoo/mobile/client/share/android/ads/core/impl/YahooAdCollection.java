/*
 * Collects fetched ad units per ad space name for one registration ID. fetchListener is the
 * callback for a fetch: on success it stamps regID on every new unit, appends the units to any
 * already stored for that space and then tells completeListener; on failure it only reports regID
 * and the error code. getYahooAdUnitList reads the stored lists back.
 */
package com.yahoo.mobile.client.share.android.ads.core.impl;

import com.yahoo.mobile.client.share.android.ads.AdSpace;
import com.yahoo.mobile.client.share.android.ads.AdUIManager;
import com.yahoo.mobile.client.share.android.ads.YahooAdOptions;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.helper.AdFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@link YahooAdCollection} is a collection of ad units and their relative
 * parameter, kept per ad space name for one registration ID.
 */
public class YahooAdCollection {
	public AdFetcher.AdFetcherCompleteListener completeListener;
	public List<AdSpace> adSpaceList;
	public String regID;
	public int fetchThreshold = 1;
	/**
	 * Keys are ad space names; each value keeps growing across fetches, since new units are
	 * appended to it.
	 */
	public Map<String, List<YahooAdUnit>> yahooAdUnitsMap;
	public AdUIManager adUIManager;
	public YahooAdOptions adOptions;

	public AdUIManager.AdFetchListener fetchListener = new AdUIManager.AdFetchListener() {

		@Override
		public void onAdFetched(Map<String, List<YahooAdUnit>> adUnits) {
			for (Map.Entry<String, List<YahooAdUnit>> adUnitEntry : adUnits
					.entrySet()) {
				String adSpaceName = adUnitEntry.getKey();
				List<YahooAdUnit> newYahooAdUnitList = adUnitEntry.getValue();
				// set regID to recently retrieved adUnits
				for (YahooAdUnit newAdUnit : newYahooAdUnitList) {
					((YahooAdUnitImpl) newAdUnit).setRegID(regID);
				}
				List<YahooAdUnit> prevYahooAdUnitList = yahooAdUnitsMap
						.get(adSpaceName);
				// The first fetch for a space starts a new list, and later fetches extend the
				// stored one, so earlier units stay. Example: 2 stored units plus 3 fetched give a
				// list of 5.
				if (prevYahooAdUnitList == null) {
					prevYahooAdUnitList = new ArrayList<YahooAdUnit>();
				}
				// append new and existing adUnits
				prevYahooAdUnitList.addAll(newYahooAdUnitList);
				// Needed to store a newly created list; for an existing list it puts back the same
				// list.
				yahooAdUnitsMap.put(adSpaceName, prevYahooAdUnitList);
			}
			// The listener is optional: with none set the fetched units are only stored.
			if (completeListener != null) {
				completeListener.onAdFetchSuccess(regID);
			}
			Ylog.d("YahooAdCollection", "fetch success");
		}

		@Override
		public void onAdFetchFailure(String errorCode) {
			if (completeListener != null) {
				completeListener.onAdFetchFailure(regID, errorCode);
			}
			Ylog.e("YahooAdCollection",
					"Fetch fail for errorCode: " + errorCode);
		}
	};

	public YahooAdCollection(String regID, List<AdSpace> adSpaceList,
			int fetchThreshold, AdUIManager adUIManager, YahooAdOptions adOptions ) {
		this.regID = regID;
		this.adSpaceList = adSpaceList;
		this.fetchThreshold = fetchThreshold;
		yahooAdUnitsMap = new ConcurrentHashMap<String, List<YahooAdUnit>>();
		this.adUIManager = adUIManager;
		this.adOptions = adOptions;
	}

	/**
	 * Returns the {@link YahooAdUnit} list for a given <em>adSpaceName</em>,
	 * or an empty list if there is none.
	 */
	public List<YahooAdUnit> getYahooAdUnitList(String adSpaceName) {
		List<YahooAdUnit> yahooAdUnitList = yahooAdUnitsMap.get(adSpaceName);
		// A missing space yields a new empty list that is not stored, so adding to it leaves the
		// collection unchanged, whereas a stored list is returned as is.
		if (yahooAdUnitList == null) {
			yahooAdUnitList = new ArrayList<YahooAdUnit>();
		}
		return yahooAdUnitList;
	}

	/**
	 * Replaces any earlier listener; passing null stops the success and failure reports.
	 */
	public void setAdFetcherCompleteListener(
			AdFetcher.AdFetcherCompleteListener completeListener) {
		this.completeListener = completeListener;
	}
}
