/*
 * Describes how a rendered ad looks (colors, per-language texts, icons, privacy link, layout URL
 * and tile icon placement) and builds that description from server data. A Builder gathers values
 * into its RenderPolicyData, either through setters or through populate, which reads named keys
 * from one render section map. Each supplied value is recorded as a bit in the data's mask. merge
 * copies from another builder only the fields whose bit is set there, so unset fields never
 * overwrite real ones. buildUp and buildUpClone give a policy a clone of the data, and the getters
 * then read from that object.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;
import android.view.Gravity;

import com.flurry.android.internal.AdImage;
import com.yahoo.mobile.client.share.android.ads.core.info.YMAdSDKVersion;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdRenderPolicy extends AdPolicy {

    /**
     * Corner where the tile ad icon is placed; each constant keeps its string form in name, which
     * getGravity compares against.
     */
    public enum TileAdIconGravity {
        TOP_LEFT("top_left"),
        TOP_RIGHT("top_right");

        private String name;

        private TileAdIconGravity(String name) {
            this.name = name;
        }

        /**
         * Only the exact, case-sensitive string "top_right" maps to TOP_RIGHT. Any other text,
         * such as "TOP_RIGHT" or "bottom", yields TOP_LEFT, and a null argument throws
         * NullPointerException from the equals call.
         */
        public static TileAdIconGravity getValueOf(String aline) {
            TileAdIconGravity retVal;
            if (aline.equals("top_right")) {
                retVal = TOP_RIGHT;
            } else {
                //fallback defaulting to top left
                retVal = TOP_LEFT;
            }
            return retVal;
        }

        /**
         * Converts the stored name to Android Gravity flags: TOP_RIGHT gives Gravity.TOP |
         * Gravity.RIGHT, and TOP_LEFT gives Gravity.TOP | Gravity.LEFT.
         */
        public int getGravity() {
            return name.equals("top_right") ?
                    Gravity.TOP | Gravity.RIGHT :
                    Gravity.TOP | Gravity.LEFT;
        }
    }

    /**
     * Extra render values a subtype can expose for app name, category, downloads and install
     * labels; the String getters take a language so the text can vary per locale.
     */
    public interface CPIAdRenderPolicy {
        int getAppNameTextColor();

        int getCategoryTextColor();

        String getDownloadsText(String lang);

        int getDownloadsTextColor();

        String getInstallText(String lang);

        int getInstallTextColor();

        double getMinAppRatingVisibility();
    }

    /**
     * Extra render values for call-to-action buttons, a c2c button icon and learn-more text;
     * CPCCardPhoneAdRenderPolicy implements it from its own CPCRenderPolicyData.
     */
    public interface CPCAdRenderPolicy {
        String getC2cButtonIconUrl();

        int getCtaButtonBackgroundColor();

        int getCtaButtonBorderColor();

        int getCtaButtonTextColor();

        int getCtaButtonTextSize();

        String getLearnMoreText(String lang);

        int getLearnMoreTextColor();
    }

    /**
     * Assigned by buildUp or buildUpClone. Every getter below reads it without a null check, so a
     * policy that never received data throws NullPointerException on access.
     */
    public RenderPolicyData renderPolicyData;

    public int getBackgroundColor() {
        return renderPolicyData.backgroundColor;
    }

    public int getTitleTextColor() {
        return renderPolicyData.titleTextColor;
    }

    public int getDescTextColor() {
        return renderPolicyData.descTextColor;
    }

    public int getSponsorTextTextColor() {
        return renderPolicyData.sponsorTextTextColor;
    }

    /**
     * The localized getters pass the per-language map filled by populate, setters or merge to
     * getStringForLocale, together with the caller's language.
     */
    public String getSponsorTextText(String lang) {
        return getStringForLocale(renderPolicyData.sponsorTextMap, lang);
    }

    public int getSponsorTextColor() {
        return renderPolicyData.sponsorTextColor;
    }

    public AdImage getAdIcon() {
        return renderPolicyData.adIcon;
    }

    public URL getPrivacyPolicyURL() {
        return renderPolicyData.privacyPolicyUrl;
    }

    public String getLayoutUrl() {
        return renderPolicyData.layoutUrl;
    }

    public String getSignature() {
        return renderPolicyData.signature;
    }

    public String getVideoReplayText(String lang) {
        return getStringForLocale(renderPolicyData.videoReplayTextMap, lang);
    }

    public String getVideoErrorText(String lang) {
        return getStringForLocale(renderPolicyData.videoErrorTextMap, lang);
    }

    public boolean isVideoSplitViewEnabled() {
        return renderPolicyData.videoSplitViewEnabled;
    }

    public boolean isTileAdIconVisible() {
        return renderPolicyData.tileAdIconVisible;
    }

    public AdImage getTileAdIcon() {
        return renderPolicyData.tileAdIcon;
    }

    public TileAdIconGravity getTileAdIconGravity() {
        return renderPolicyData.tileAdIconGravity;
    }

    /**
     * Fills the policy passed in rather than allocating one: the caller supplies an instance of
     * the concrete subclass, which is cast and given renderPolicyData.clone(). When this policy
     * has no data, the target keeps whatever it already held.
     */
    @Override
    public AdRenderPolicy buildUpClone(AdPolicy policy) throws CloneNotSupportedException {
        AdRenderPolicy clone = (AdRenderPolicy) policy;

        if (renderPolicyData != null) {
            clone.renderPolicyData = renderPolicyData.clone();
        }
        return clone;
    }

    /**
     * Collects render values before a policy exists. Concrete subclasses supply create and their
     * own sections; this class handles the shared render fields and their mask bits.
     */
    public static abstract class Builder extends AdPolicy.Builder {

        public RenderPolicyData renderPolicyData;

        /**
         * Each builder owns its own RenderPolicyData; setters and populate mark fields in its mask
         * as they are supplied.
         */
        public Builder() {
            this.renderPolicyData = new RenderPolicyData();
        }

        public Builder setBackgroundColor(int backgroundColor) {
            RenderPolicyData data = renderPolicyData;
            data.backgroundColor = backgroundColor;
            // Bit 2 marks the background color as supplied. merge copies the color only when this
            // bit is set, so an unset color in another builder never replaces a real one.
            data.mask |= 2;
            return this;
        }

        public Builder setTitleTextColor(int titleTextColor) {
            RenderPolicyData data = renderPolicyData;
            data.titleTextColor = titleTextColor;
            data.mask |= 4;
            return this;
        }

        public Builder setDescTextColor(int descTextColor) {
            RenderPolicyData data = renderPolicyData;
            data.descTextColor = descTextColor;
            data.mask |= 8;
            return this;
        }

        public Builder setSponsorTextTextColor(int sponsorTextTextColor) {
            RenderPolicyData data = renderPolicyData;
            data.sponsorTextTextColor = sponsorTextTextColor;
            data.mask |= 0x10;
            return this;
        }

        public Builder setSponsorTextColor(int sponsorTextColor) {
            RenderPolicyData data = renderPolicyData;
            data.sponsorTextColor = sponsorTextColor;
            data.mask |= 0x20;
            return this;
        }

        public Builder setAdIcon(AdImage adIcon) {
            RenderPolicyData data = renderPolicyData;
            data.adIcon = adIcon;
            data.mask |= 0x80;
            return this;
        }

        public Builder setPrivacyPolicyURL(URL privacyPolicyURL) {
            RenderPolicyData data = renderPolicyData;
            data.privacyPolicyUrl = privacyPolicyURL;
            // populate sets the same field and bit 0x40 when it parses adIconClickUrl, so this
            // setter and that key write one value.
            data.mask |= 0x40;
            return this;
        }

        /**
         * The layout URL and signature are stored together; populate and merge also handle them as
         * a pair.
         */
        public Builder setLayourUrl(String layoutUrl, String signature) {
            renderPolicyData.setLayoutUrl(layoutUrl, signature);
            return this;
        }

        public Builder setIsVideoSplitViewEnabled(boolean enable) {
            RenderPolicyData data = renderPolicyData;
            data.videoSplitViewEnabled = enable;
            data.mask |= 0x1000;
            return this;
        }

        public Builder setSponsorTextText(String language, String sponsorText) {
            renderPolicyData.setSponsorText(language, sponsorText);
            return this;
        }

        public Builder setSponsorTextTextMap(Map<String, String> sponsorTextMap) {
            renderPolicyData.setSponsorTextMap(sponsorTextMap);
            return this;
        }

        /**
         * Reads one render section map. Each known key that is present overwrites its field, and
         * absent keys leave earlier values alone, which lets fill layer several sections. Some
         * values are cast straight to String, Boolean or JSONArray, so a key holding another type
         * throws ClassCastException instead of being skipped.
         */
        public void populate(Map<String, Object> renderData, Context context) {
            if (renderData == null) {
                return;
            }

            RenderPolicyData data = renderPolicyData;
            // Both checks are needed: a present key whose value is not a JSONObject is ignored
            // instead of failing the cast. Each language key is added to the sponsor texts one at
            // a time.
            if (renderData.containsKey("sponsorTextText")
                    && renderData.get("sponsorTextText") instanceof JSONObject) {
                JSONObject sponsorTexts = (JSONObject) renderData.get("sponsorTextText");
                Iterator<String> languages = sponsorTexts.keys();
                while (languages.hasNext()) {
                    String language = languages.next();
                    try {
                        data.setSponsorText(language, sponsorTexts.getString(language));
                    } catch (JSONException e) {
                        // entries that are not strings are skipped
                    }
                }
            }
            // Each color key is checked first, so a section without it keeps the builder's current
            // color; getColor converts the raw map value.
            if (renderData.containsKey("backgroundColor")) {
                data.setBackgroundColor(getColor(renderData.get("backgroundColor")));
            }
            if (renderData.containsKey("titleTextColor")) {
                data.setTitleTextColor(getColor(renderData.get("titleTextColor")));
            }
            if (renderData.containsKey("descTextColor")) {
                data.setDescTextColor(getColor(renderData.get("descTextColor")));
            }
            if (renderData.containsKey("sponsorTextTextColor")) {
                data.setSponsorTextTextColor(getColor(renderData.get("sponsorTextTextColor")));
            }
            if (renderData.containsKey("sponsorTextColor")) {
                data.setSponsorTextColor(getColor(renderData.get("sponsorTextColor")));
            }
            if (renderData.containsKey("adIconUrls")) {
                // getAdImage receives both key names and reads the icon sources and size from the
                // same section.
                data.setAdIcon(getAdImage(renderData, context, "adIconUrls", "adIconSize"));
            }
            if (renderData.containsKey("adIconClickUrl")) {
                // This key feeds the same field getPrivacyPolicyURL returns. The mask bit is set
                // only after the URL parses, so a bad string changes neither the field nor the
                // bit.
                String clickUrl = (String) renderData.get("adIconClickUrl");
                try {
                    data.privacyPolicyUrl = new URL(clickUrl);
                    data.mask |= 0x40;
                } catch (MalformedURLException e) {
                    // an invalid URL leaves the previous value in place
                }
            }
            if (renderData.containsKey("layoutUriData")) {
                JSONArray layouts = (JSONArray) renderData.get("layoutUriData");
                // One version object is built and compared against each entry's maxVersion and
                // minVersion arrays.
                YMAdSDKVersion version = new YMAdSDKVersion(13, 3, 3);
                // every entry whose version range includes this SDK version overrides the layout
                for (int i = 0; i < layouts.length(); i++) {
                    try {
                        JSONObject layout = layouts.getJSONObject(i);
                        // Because matches keep overwriting, the last matching entry in array order
                        // wins; if entries 0 and 2 both match, entry 2's layoutUri and signature
                        // remain.
                        if (data.isVersionInRange(version, layout.getJSONArray("maxVersion"),
                                layout.getJSONArray("minVersion"))) {
                            // Both strings are read before either field is assigned, so an entry
                            // missing its signature throws first and never leaves a new URL paired
                            // with an old signature.
                            String layoutUri = layout.getString("layoutUri");
                            String signature = layout.getString("signature");
                            data.layoutUrl = layoutUri;
                            data.signature = signature;
                            data.mask |= 0x200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed entry is skipped, so the layout URL, signature and bit
                        // 0x200 from an earlier matching entry stay as they were.
                    }
                }
            }
            // The map is created on the first string entry, so a section with no string entries
            // leaves it null and bit 0x400 unset. Languages are added or replaced key by key; e.g.
            // an existing {en:A} plus a section with {fr:B} gives {en:A, fr:B}.
            if (renderData.containsKey("videoReplayText")
                    && renderData.get("videoReplayText") instanceof JSONObject) {
                JSONObject replayTexts = (JSONObject) renderData.get("videoReplayText");
                Iterator<String> languages = replayTexts.keys();
                while (languages.hasNext()) {
                    String language = languages.next();
                    try {
                        String replayText = replayTexts.getString(language);
                        if (data.videoReplayTextMap == null) {
                            data.videoReplayTextMap = new HashMap<>();
                        }
                        data.videoReplayTextMap.put(language, replayText);
                        data.mask |= 0x400;
                    } catch (JSONException e) {
                        // entries that are not strings are skipped
                    }
                }
            }
            // Same pattern as the replay texts, using videoErrorTextMap and bit 0x800.
            if (renderData.containsKey("videoErrorText")
                    && renderData.get("videoErrorText") instanceof JSONObject) {
                JSONObject errorTexts = (JSONObject) renderData.get("videoErrorText");
                Iterator<String> languages = errorTexts.keys();
                while (languages.hasNext()) {
                    String language = languages.next();
                    try {
                        String errorText = errorTexts.getString(language);
                        if (data.videoErrorTextMap == null) {
                            data.videoErrorTextMap = new HashMap<>();
                        }
                        data.videoErrorTextMap.put(language, errorText);
                        data.mask |= 0x800;
                    } catch (JSONException e) {
                        // entries that are not strings are skipped
                    }
                }
            }
            if (renderData.containsKey("isSplitViewEnabled")) {
                // A value that is not a Boolean, such as the string "true", throws
                // ClassCastException.
                data.setVideoSplitViewEnabled((Boolean) renderData.get("isSplitViewEnabled"));
            }
            if (renderData.containsKey("tileAdIconVisible")) {
                // Unboxing into the boolean field means a null value throws NullPointerException.
                data.tileAdIconVisible = (Boolean) renderData.get("tileAdIconVisible");
                data.mask |= 0x2000;
            }
            if (renderData.containsKey("tileAdIconUrls")) {
                // Bit 0x4000 is set whenever the key exists, whatever getAdImage returns, so merge
                // will copy that result as it is.
                data.tileAdIcon = getAdImage(renderData, context, "tileAdIconUrls", "tileAdIconSize");
                data.mask |= 0x4000;
            }
            if (renderData.containsKey("tileAdIconGravity")) {
                // An unrecognized gravity string becomes TOP_LEFT through getValueOf but still
                // sets bit 0x8000, so it overrides an earlier TOP_RIGHT during merge.
                data.tileAdIconGravity =
                        TileAdIconGravity.getValueOf((String) renderData.get("tileAdIconGravity"));
                data.mask |= 0x8000;
            }
        }

        /**
         * Assigns a clone of the builder's data to the cast target policy. If clone throws
         * CloneNotSupportedException, the policy is returned with whatever data it had.
         */
        @Override
        public AdRenderPolicy buildUp(AdPolicy policy) {
            AdRenderPolicy clone = (AdRenderPolicy) policy;
            try {
                clone.renderPolicyData = renderPolicyData.clone();
            } catch (CloneNotSupportedException cnse) {
            }
            return clone;
        }

        /**
         * Overlays another builder's supplied values onto this one. With this builder's background
         * black and the other's white with bit 2 set, the result is white; without bit 2 it stays
         * black. The argument must be an AdRenderPolicy.Builder or the cast throws
         * ClassCastException; null, or other data that is null, changes nothing.
         */
        @Override
        public Builder merge(AdPolicy.Builder other) {
            if (other == null) {
                return this;
            }
            Builder builder = (Builder) other;
            RenderPolicyData data = renderPolicyData;
            RenderPolicyData otherData = builder.renderPolicyData;
            if (otherData != null) {
                // Bit 0x100 stands for the sponsor text map; nothing in this class sets it
                // directly.
                if ((otherData.mask & 0x100) != 0) {
                    data.setSponsorTextMap(otherData.sponsorTextMap);
                }
                if ((otherData.mask & 2) != 0) {
                    data.setBackgroundColor(otherData.backgroundColor);
                }
                if ((otherData.mask & 4) != 0) {
                    data.setTitleTextColor(otherData.titleTextColor);
                }
                if ((otherData.mask & 8) != 0) {
                    data.setDescTextColor(otherData.descTextColor);
                }
                if ((otherData.mask & 0x10) != 0) {
                    data.setSponsorTextTextColor(otherData.sponsorTextTextColor);
                }
                if ((otherData.mask & 0x20) != 0) {
                    data.setSponsorTextColor(otherData.sponsorTextColor);
                }
                if ((otherData.mask & 0x80) != 0) {
                    data.setAdIcon(otherData.adIcon);
                }
                if ((otherData.mask & 0x40) != 0) {
                    data.setPrivacyPolicyUrl(otherData.privacyPolicyUrl);
                }
                if ((otherData.mask & 0x200) != 0) {
                    data.setLayoutUrl(otherData.layoutUrl, otherData.signature);
                }
                // The video text maps are merged with putAll rather than replaced, so this
                // builder's {en:A, fr:B} merged with the other's {en:C} gives {en:C, fr:B}.
                if ((otherData.mask & 0x400) != 0) {
                    Map<String, String> replayMap = otherData.videoReplayTextMap;
                    if (data.videoReplayTextMap == null) {
                        data.videoReplayTextMap = new HashMap<>();
                    }
                    data.videoReplayTextMap.putAll(replayMap);
                    data.mask |= 0x400;
                }
                if ((otherData.mask & 0x800) != 0) {
                    Map<String, String> errorMap = otherData.videoErrorTextMap;
                    if (data.videoErrorTextMap == null) {
                        data.videoErrorTextMap = new HashMap<>();
                    }
                    data.videoErrorTextMap.putAll(errorMap);
                    data.mask |= 0x800;
                }
                if ((otherData.mask & 0x1000) != 0) {
                    data.setVideoSplitViewEnabled(otherData.videoSplitViewEnabled);
                }
                if ((otherData.mask & 0x2000) != 0) {
                    data.tileAdIconVisible = otherData.tileAdIconVisible;
                    data.mask |= 0x2000;
                }
                if ((otherData.mask & 0x4000) != 0) {
                    data.tileAdIcon = otherData.tileAdIcon;
                    data.mask |= 0x4000;
                }
                if ((otherData.mask & 0x8000) != 0) {
                    data.tileAdIconGravity = otherData.tileAdIconGravity;
                    data.mask |= 0x8000;
                }
            }
            return this;
        }

        /**
         * Reads only the "_render" section; a missing section yields null, and populate returns
         * without change.
         */
        public Builder fill(Map<String, Map<String, Object>> fullAdData, Context context) {
            if (fullAdData != null) {
                populate(fullAdData.get("_render"), context);
            }
            return this;
        }

        /**
         * Sections are populated in list order, so a key found in a later section overwrites the
         * same key from an earlier one; missing sections are skipped by populate's null check.
         */
        public Builder fill(Map<String, Map<String, Object>> fullAdData, Context context,
                List<String> renderSections) {
            if (fullAdData != null && renderSections != null) {
                for (String renderSection : renderSections) {
                    populate(fullAdData.get(renderSection), context);
                }
            }
            return this;
        }
    }
}
