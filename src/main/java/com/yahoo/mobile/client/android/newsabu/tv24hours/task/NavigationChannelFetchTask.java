/*
 * Loads the channel categories used for navigation and keeps two fallbacks so that a failed
 * request can still return a list. On success the parsed categories go into a process-wide soft
 * reference and a 15-entry LRU map keyed by uuid. They are also stored as a delimited string in
 * SharedStore. On failure the task returns the soft-referenced list if the collector has not
 * cleared it. Otherwise it rebuilds categories from the stored string, reusing LRU entries whose
 * uuid matches. It returns null when neither fallback yields data.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.LruCache;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;
import com.yahoo.mobile.common.store.SharedStore;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NavigationChannelFetchTask is used to fetch list of channel categories.
 */
public class NavigationChannelFetchTask extends
		AsyncTask<Void, Void, List<ChannelCategory>> {
	/**
	 * The garbage collector may clear this soft reference under memory pressure; the stored string
	 * then becomes the remaining fallback.
	 */
	private static SoftReference<List<ChannelCategory>> navChannelCategoriesRef;
	/**
	 * Created lazily on the first successful fetch; with CACHE_SIZE 15, a 20-category response
	 * keeps only the last 15 categories put.
	 */
	private static LruCache<String, ChannelCategory> categoryCache;
	private static final int CACHE_SIZE = 15;
	private static final String CACHE_NAVIGATION = "cache_navigation";
	
	/**
	 * Serializes the updates to the soft reference, the LRU map and the stored string, so
	 * concurrent tasks do not interleave their writes.
	 */
	private static Object sLock = new Object();

	@Override
	public List<ChannelCategory> doInBackground(Void... params) {
		// build URI
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.path("/v1/tv/channel_nav");
		uriBuilder.appendQueryParameter("region", "AU");

		try {
			JSONObject response = JsonHttpClientFactory.getHrClient().get(uriBuilder.build().toString());
			// Only the first element of "result" is read, and its "channels" array holds the
			// categories.
			JSONArray array = response.getJSONObject("tv_channel_nav")
					.getJSONArray("result").getJSONObject(0)
					.getJSONArray("channels");
			List<ChannelCategory> out = new ArrayList<>();
			List<String> cacheValue = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				// A malformed entry is skipped on its own, so it neither fails the fetch nor
				// reaches any cache.
				try {
					ChannelCategory newChannelCategory = new ChannelCategory();
					newChannelCategory.fillFromJson(array.getJSONObject(i));
					out.add(newChannelCategory);
					// Each line is uuid,title,url,alias; StringUtils.join writes a null field as
					// empty text, for example "u1,News,,news".
					String cacheLine = StringUtils.join(newChannelCategory.getUuid(),
							",", newChannelCategory.getTitle(), ",",
							newChannelCategory.getUrl(), ",", newChannelCategory.getAlias());
					cacheValue.add(cacheLine);
				} catch (Exception e) {
					// skip one entry due to parsing fail.
				}
			}
			
			synchronized(sLock) {
				navChannelCategoriesRef = new SoftReference<>(out);
				if(categoryCache == null) {
					categoryCache = new LruCache<>(CACHE_SIZE);
				}
				for(ChannelCategory category : out) {
					categoryCache.put(category.getUuid(), category);
				}
			
				// Lines are joined with ";", so two categories give
				// "u1,News,/news,news;u2,Sport,/sport,sport", and that string outlives the
				// in-memory caches.
				SharedStore.getInstance().setString(CACHE_NAVIGATION, 
						StringUtils.join(cacheValue, ";"));
			}
			
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			List<ChannelCategory> out = null;
			// The first fallback is the list from the last successful fetch, if the soft reference
			// still holds it.
			if (navChannelCategoriesRef != null) {
				out = navChannelCategoriesRef.get();
			}
			if (out == null) {
				try {
					String navigationCache = SharedStore.getInstance()
							.getString(CACHE_NAVIGATION, "");
					// An empty or absent stored string leaves out null, and null is returned.
					if (!StringUtils.isEmpty(navigationCache)) {
						out = new ArrayList<>();
						String[] lines = StringUtils.split(navigationCache, ";");
						for (int i = 0; i < lines.length; i++) {
							// splitPreserveAllTokens keeps empty fields, so "u1,News,,news" still
							// yields four tokens and token[3] stays in range.
							String[] token = StringUtils.splitPreserveAllTokens(lines[i], ",");
							ChannelCategory category = null;
							if(categoryCache != null) {
								// The LRU copy is preferred because it is the object that
								// fillFromJson filled, whereas the rebuilt one passes null as its
								// fifth argument.
								category = categoryCache.get(token[0]);
							}
							if(category == null) {
								category = new ChannelCategory(token[0], token[1], token[2], token[3], null);
							}
							out.add(category);
						}
					}
				} catch (Exception ex) {
					// Any error while parsing the stored string abandons the fallback, and the
					// task returns null.
					ex.printStackTrace();
					return null;
				}
			}

			return out;
		}
	}

}
