/*
 * Keeps compiled regular-expression lists for login, allow-list and short URLs in a process-wide
 * singleton. setConfig only stores the JSON object found under url_whitelist in the app config.
 * The next checkPattern call compiles its loginPage, shorturl and whitelist arrays into lists that
 * replace the old ones, then drops the JSON so later checks reuse the compiled patterns. Until a
 * config is set, every check returns false.
 */
package com.yahoo.mobile.client.android.newsabu.minibrowser;

import androidx.annotation.VisibleForTesting;

import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle Mini Browser Config
 *
 * Usage:
 * 1. call getInstance() since singleton
 * 2. call checkPattern()
 *
 */

public class MiniBrowserConfigManager {

    private static MiniBrowserConfigManager sInstance = new MiniBrowserConfigManager();

    /**
     * Static, so an instance swapped in by setAllowListConfigsInstance is used by every caller.
     */
    private static AllowListConfigs allowListConfigs = new AllowListConfigs();

    public enum PatternType {
        /**
         * Each constant carries the matching AllowListConfigs int, which checkPattern uses to pick
         * a list.
         */
        LOGIN(AllowListConfigs.LOGIN), ALLOW_LIST(AllowListConfigs.ALLOWLIST), SHORT_URL(AllowListConfigs.SHORTURL);

        private int type;

        private PatternType(int type) {
            this.type = type;
        }

        public static int getType(PatternType type) {
            return type.type;
        }
    }

    private MiniBrowserConfigManager() { }

    public static MiniBrowserConfigManager getInstance() {
        return sInstance;
    }

    public boolean checkPattern(String url, PatternType type) {
        return allowListConfigs.checkPattern(url, PatternType.getType(type));
    }

    @VisibleForTesting
    public void setAllowListConfigsInstance(AllowListConfigs instance) {
        allowListConfigs = instance;
    }

    public void setConfig(ConfigManager mConfigManager) {
        allowListConfigs.setPatterns(mConfigManager.getAppConfig().getJSONObject("url_whitelist"));
    }

    public static class AllowListConfigs {

        private static final String TAG = "MiniBrowserUrlInterceptor";

        public static final int LOGIN = 0;
        public static final int ALLOWLIST = 1;
        public static final int SHORTURL = 2;

        private List<Pattern> logInPatterns = new ArrayList<>();
        private List<Pattern> allowListPatterns = new ArrayList<>();
        private List<Pattern> shortUrlPatterns = new ArrayList<>();

        /**
         * Pending JSON from setPatterns; null once it has been compiled into the lists.
         */
        private JSONObject patternsObject = null;

        /**
         * Each entry is compiled as a regex. Entries that cannot be read as strings or compiled are
         * logged and skipped; a null or empty array adds nothing.
         */
        private void updatePatterns(JSONArray jsonArray, List<Pattern> list) {
            if (jsonArray != null && jsonArray.length() > 0) {
                for(int index = 0; index < jsonArray.length(); index++) {
                    try {
                        NewsLog.d(TAG, "updatePatterns - " + jsonArray.getString(index));
                        list.add(Pattern.compile(jsonArray.getString(index)));
                    } catch (JSONException | PatternSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Runs only when new JSON is pending. All three lists are cleared before refilling, so a
         * key missing from the new config leaves that list empty. Nulling patternsObject means
         * each setPatterns causes one compilation.
         */
        private void checkUpdate() {
            if (patternsObject != null) {
                logInPatterns.clear();
                allowListPatterns.clear();
                shortUrlPatterns.clear();
                updatePatterns(patternsObject.optJSONArray("loginPage"), logInPatterns);
                updatePatterns(patternsObject.optJSONArray("shorturl"), shortUrlPatterns);
                updatePatterns(patternsObject.optJSONArray("whitelist"), allowListPatterns);
                patternsObject = null;
            }
        }

        /**
         * Patterns are tested with matches(), so a pattern must cover the whole URL: a.* matches
         * abc but not xabc. An unknown type returns false before any list is searched.
         */
        public boolean checkPattern(String url, int type) {

            checkUpdate();

            List<Pattern> patterns = null;
            switch(type) {
                case LOGIN:
                    patterns = logInPatterns;
                    break;
                case ALLOWLIST:
                    patterns = allowListPatterns;
                    break;
                case SHORTURL:
                    patterns = shortUrlPatterns;
                    break;
                default:
                    return false;
            }

            for(Pattern pattern : patterns) {
                if (pattern.matcher(url).matches()) {
                    NewsLog.d(TAG, "checkPattern " + type + " return " + "true" + " url = " + url);
                    return true;
                }
            }
            NewsLog.d(TAG, "checkPattern " + type + " return " + "false" + " url = " + url);

            return false;
        }

        public void setPatterns(JSONObject areaObjects) {
            patternsObject = areaObjects;
        }
    }

}
