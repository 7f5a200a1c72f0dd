/*
 * Holds the look and text of an ad's feedback and hide screens: colors, icons, per-locale strings
 * and per-locale lists of feedback options. The nested Builder gathers these values into one
 * FeedbackPolicyData. It takes them from the "_feedback" entry of a config map (fill, then
 * populate), from its own setters, or from another builder through merge. merge copies a field
 * only when that field's flag bit is set in the source. buildUp hands a clone of the gathered data
 * to a policy made by create, and the policy's getters then read that data. Every getter
 * dereferences feedbackData, so it must be assigned before any getter runs.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;
import android.util.Pair;

import com.flurry.android.internal.AdImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdFeedbackPolicy extends AdPolicy {
    /**
     * Holds every value the getters return. It is assigned by Builder.buildUp or by buildUpClone
     * and stays null on a policy made only through the constructor.
     */
    public FeedbackPolicyData feedbackData;

    /**
     * Copies this policy's data into other, which must be an AdFeedbackPolicy or the cast throws
     * ClassCastException. When feedbackData is null, dest keeps whatever data it already had.
     * Otherwise dest gets the object returned by FeedbackPolicyData.clone, not this instance's own
     * object.
     */
    @Override
    public AdPolicy buildUpClone(AdPolicy other) throws CloneNotSupportedException {
        AdFeedbackPolicy dest = (AdFeedbackPolicy) other;

        if (feedbackData != null) {
            dest.feedbackData = feedbackData.clone();
        }
        return dest;
    }


    /**
     * Returns a new, empty AdFeedbackPolicy whose feedbackData is still null; buildUpClone is what
     * gives it data.
     */
    @Override
    public AdPolicy createClone() throws CloneNotSupportedException {
        return new AdFeedbackPolicy();
    }

    public int getFeedbackBackgroundColor() {
        return this.feedbackData.feedbackBackgroundColor;
    }

    public AdImage getFeedbackIcon() {
        return feedbackData.feedbackIcon;
    }

    /**
     * Like the other locale-taking string getters, delegates the choice of string for the locale
     * to AdPolicy.getStringForLocale, passing the per-locale map as stored.
     */
    public String getFeedbackInfoText(String locale) {
        return AdPolicy.getStringForLocale(feedbackData.feedbackInfoText, locale);
    }

    public int getFeedbackInfoTextColor() {
        return feedbackData.feedbackInfoTextColor;
    }

    /**
     * Looks the locale up by exact key with Map.get, without going through getStringForLocale. It
     * returns null when no options map exists or the map has no list under that locale. For
     * example, with options stored only under "en", a call with "en-US" returns null.
     */
    public List<Pair<String, String>> getFeedbackOptions(final String locale) {
        if (feedbackData.feedbackOptions != null) {
            return feedbackData.feedbackOptions.get(locale);
        }
        return null;
    }

    public int getFeedbackOptionsColor() {
        return feedbackData.feedbackOptionsColor;
    }

    public String getFeedbackSubmitText(String locale) {
        return AdPolicy.getStringForLocale(feedbackData.feedbackSubmitText, locale);
    }

    public String getFeedbackText(String locale) {
        return AdPolicy.getStringForLocale(feedbackData.feedbackText, locale);
    }

    public int getFeedbackTextColor() {
        return this.feedbackData.feedbackTextColor;
    }

    public String getHiddenSubtext(String locale) {
        return AdPolicy.getStringForLocale(feedbackData.hiddenSubtext, locale);
    }

    public int getHiddenSubtextColor() {
        return this.feedbackData.hiddenSubtextColor;
    }

    public String getHiddenText(String locale) {
        return AdPolicy.getStringForLocale(feedbackData.hiddenText, locale);
    }

    public int getHiddenTextColor() {
        return this.feedbackData.hiddenTextColor;
    }

    public AdImage getHideIcon() {
        return feedbackData.hideIcon;
    }

    public String getHideText(String locale) {
        return AdPolicy.getStringForLocale(feedbackData.hideText, locale);
    }

    public String getSubmittedSubtext(String locale) {
        return AdPolicy.getStringForLocale(feedbackData.submittedSubtext, locale);
    }

    public int getSubmittedSubtextColor() {
        return this.feedbackData.submittedSubtextColor;
    }

    public String getSubmittedText(String locale) {
        return AdPolicy.getStringForLocale(feedbackData.submittedText, locale);
    }

    public int getSubmittedTextColor() {
        return this.feedbackData.submittedTextColor;
    }

    /**
     * Reads the enabled value last set through the builder or merge. A policy built from a builder
     * that never set it gets whatever default FeedbackPolicyData has.
     */
    public boolean isEnabled() {
        return this.feedbackData.enabled;
    }

    public AdFeedbackPolicy() {
    }



    /**
     * Builds an AdFeedbackPolicy step by step. Each setter stores a value and ORs a distinct bit
     * into feedbackData.flags; for example, setEnabled sets 2 and setHideText sets 0x100000. merge
     * uses those bits to tell which fields were ever set.
     */
    public static class Builder extends AdPolicy.Builder {
        /**
         * Accumulates all values and flag bits for this builder. It is never null unless a caller
         * replaces it, since the field is public.
         */
        public FeedbackPolicyData feedbackData = new FeedbackPolicyData();

        /**
         * Reads only the "_feedback" entry of the config list and ignores every other key. A null
         * list or a missing entry leaves the builder unchanged, and the method returns this for
         * chaining.
         */
        public Builder fill(final Map<String,  Map<String, Object>> configList, Context context) {
            if (configList != null) {
                Map<String, Object> config = configList.get("_feedback");
                if (config != null) {
                    populate(config, context);
                }
            }
            return this;
        }

        /**
         * Applies each recognised key only when the config contains it, so missing keys keep the
         * values already in the builder. For the string keys, AdPolicy.buildStringMap converts the
         * value into a locale-to-text map. When that conversion returns null, the earlier text
         * stays in place.
         */
        public void populate(Map<String, Object> config, Context context) {
            if (config==null) {
                return;
            }
            if (config.containsKey("enabled")) {
                // The value is cast to Boolean and unboxed into the setter's argument.
                feedbackData.setEnabled((Boolean) config.get("enabled"));
            }
            if (config.containsKey("feedbackIconUrls")) {
                // The icon is built from two keys: the URL key that triggers this step and a
                // separate size key, both passed to AdPolicy.getAdImage along with the context.
                feedbackData.setFeedbackIcon(AdPolicy.getAdImage(config, context, "feedbackIconUrls", "feedbackIconSize"));
            }
            if (config.containsKey("hiddenTextColor")) {
                feedbackData.setHiddenTextColor(AdPolicy.getColor(config.get("hiddenTextColor")));
            }
            if (config.containsKey("hiddenText")) {
                Map<String, String> texts = AdPolicy.buildStringMap(config.get("hiddenText"));
                if (texts != null) {
                    feedbackData.setHiddenText(texts);
                }
            }
            if (config.containsKey("hiddenSubtextColor")) {
                feedbackData.setHiddenSubtextColor(AdPolicy.getColor(config.get("hiddenSubtextColor")));
            }
            if (config.containsKey("hiddenSubtext")) {
                Map<String, String> texts = AdPolicy.buildStringMap(config.get("hiddenSubtext"));
                if (texts != null) {
                    feedbackData.setHiddenSubtext(texts);
                }
            }
            if (config.containsKey("hideIconUrls")) {
                // Same pattern as the feedback icon, using the hide icon's URL and size keys.
                feedbackData.setHideIcon(AdPolicy.getAdImage(config, context, "hideIconUrls", "hideIconSize"));
            }
            if (config.containsKey("submittedTextColor")) {
                feedbackData.setSubmittedTextColor(AdPolicy.getColor(config.get("submittedTextColor")));
            }
            if (config.containsKey("submittedText")) {
                Map<String, String> texts = AdPolicy.buildStringMap(config.get("submittedText"));
                if (texts != null) {
                    feedbackData.setSubmittedText(texts);
                }
            }
            if (config.containsKey("submittedSubtextColor")) {
                feedbackData.setSubmittedSubtextColor(AdPolicy.getColor(config.get("submittedSubtextColor")));
            }
            if (config.containsKey("submittedSubtext")) {
                Map<String, String> texts = AdPolicy.buildStringMap(config.get("submittedSubtext"));
                if (texts != null) {
                    feedbackData.setSubmittedSubtext(texts);
                }
            }
            if (config.containsKey("feedbackBackgroundColor")) {
                feedbackData.setFeedbackBackgroundColor(AdPolicy.getColor(config.get("feedbackBackgroundColor")));
            }
            if (config.containsKey("feedbackTextColor")) {
                feedbackData.setFeedbackTextColor(AdPolicy.getColor(config.get("feedbackTextColor")));
            }
            if (config.containsKey("feedbackText")) {
                Map<String, String> texts = AdPolicy.buildStringMap(config.get("feedbackText"));
                if (texts != null) {
                    feedbackData.setFeedbackText(texts);
                }
            }
            if (config.containsKey("feedbackOptionsColor")) {
                feedbackData.setFeedbackOptionsColor(AdPolicy.getColor(config.get("feedbackOptionsColor")));
            }
            // Expects a JSONObject whose keys are locales, each mapping to an array of objects
            // with "value" and "text" strings. For example, {"en":[{"value":"a","text":"A"}]}
            // stores under "en" the list [Pair("a","A")].
            if (config.containsKey("feedbackOptions")) {
                // A non-JSONObject value here throws ClassCastException out of populate.
                JSONObject optionsJson = (JSONObject) config.get("feedbackOptions");
                if (optionsJson != null) {
                    // Creates the options map lazily so options stored earlier for other locales
                    // are kept.
                    if (feedbackData.feedbackOptions == null) {
                        feedbackData.feedbackOptions = new HashMap<>();
                    }
                    // On an empty JSONObject, Android's org.json returns null from names(). In
                    // that case no locale is added and the 0x4000 flag is not set, although the
                    // map created above stays in place.
                    JSONArray locales = optionsJson.names();
                    if (locales != null) {
                        try {
                            // Parses locale by locale; a locale key already in the map has its
                            // whole list replaced by the newly parsed one.
                            for (int i = 0; i < locales.length(); i++) {
                                String locale = locales.getString(i);
                                JSONArray entries = optionsJson.getJSONArray(locale);
                                List<Pair<String, String>> options = new ArrayList<>();
                                for (int j = 0; j < entries.length(); j++) {
                                    JSONObject entry = entries.getJSONObject(j);
                                    String value = entry.getString("value");
                                    String text = entry.getString("text");
                                    options.add(new Pair<>(value, text));
                                }
                                // A locale's list is stored only after all of its entries parse. A
                                // malformed entry stops the loop before this put, so that locale
                                // and any later ones are not stored.
                                feedbackData.feedbackOptions.put(locale, options);
                            }
                        } catch (JSONException e) {
                            // options parsed before a malformed entry are kept
                        }
                        // Marks options as set whenever the JSON had locale names, even if parsing
                        // stopped early. This way merge still carries over whatever was parsed.
                        feedbackData.flags |= 0x4000;
                    }
                }
            }
            if (config.containsKey("feedbackSubmitText")) {
                Map<String, String> texts = AdPolicy.buildStringMap(config.get("feedbackSubmitText"));
                if (texts != null) {
                    feedbackData.setFeedbackSubmitText(texts);
                }
            }
            if (config.containsKey("feedbackInfoTextColor")) {
                feedbackData.setFeedbackInfoTextColor(AdPolicy.getColor(config.get("feedbackInfoTextColor")));
            }
            if (config.containsKey("feedbackInfoText")) {
                Map<String, String> texts = AdPolicy.buildStringMap(config.get("feedbackInfoText"));
                if (texts != null) {
                    feedbackData.setFeedbackInfoText(texts);
                }
            }
            if (config.containsKey("hideText")) {
                Map<String, String> texts = AdPolicy.buildStringMap(config.get("hideText"));
                if (texts != null) {
                    feedbackData.setHideText(texts);
                }
            }
        }

        /**
         * Sets the enabled value and flag bit 2, which merge checks before copying it.
         */
        public Builder setEnabled(boolean enabled) {
            this.feedbackData.enabled = enabled;
            this.feedbackData.flags |= 2;
            return this;
        }

        public Builder setFeedbackBackgroundColor(int feedbackBackgroundColor) {
            this.feedbackData.feedbackBackgroundColor = feedbackBackgroundColor;
            this.feedbackData.flags |= 0x800;
            return this;
        }

        public Builder setFeedbackIcon(AdImage feedbackIcon) {
            this.feedbackData.feedbackIcon = feedbackIcon;
            this.feedbackData.flags |= 0x40;
            return this;
        }

        /**
         * Creates the map on first use; a later call for the same locale overwrites the earlier
         * text. The text setters for hidden, submitted, feedback, submit, info and hide strings
         * below all follow this pattern, each with its own flag bit.
         */
        public Builder setFeedbackInfoText(String locale, String feedbackInfoText) {
            if (this.feedbackData.feedbackInfoText == null) {
                this.feedbackData.feedbackInfoText = new HashMap<>();
            }
            this.feedbackData.feedbackInfoText.put(locale, feedbackInfoText);
            this.feedbackData.flags |= 0x20000;
            return this;
        }

        public Builder setFeedbackInfoTextColor(int feedbackInfoTextColor) {
            this.feedbackData.feedbackInfoTextColor = feedbackInfoTextColor;
            this.feedbackData.flags |= 0x40000;
            return this;
        }

        /**
         * Appends one option pair to the locale's list rather than replacing it. Two calls for
         * "en" with p1 and then p2 leave [p1, p2] under "en".
         */
        public Builder setFeedbackOptions(String locale, Pair<String, String> options) {
            if (this.feedbackData.feedbackOptions == null) {
                this.feedbackData.feedbackOptions = new HashMap<>();
            }
            // Builds a fresh list and copies any existing entries into it, so the list previously
            // stored under this locale is never changed in place. This matters when that list came
            // in through merge's putAll and is shared with another builder.
            ArrayList<Pair<String, String>> list = new ArrayList<>();
            if (this.feedbackData.feedbackOptions.containsKey(locale)) {
                list.addAll(this.feedbackData.feedbackOptions.get(locale));
            }
            list.add(options);
            this.feedbackData.feedbackOptions.put(locale, list);
            this.feedbackData.flags |= 0x4000;
            return this;
        }

        public Builder setFeedbackOptionsColor(int feedbackOptionsColor) {
            this.feedbackData.feedbackOptionsColor = feedbackOptionsColor;
            this.feedbackData.flags |= 0x8000;
            return this;
        }

        public Builder setFeedbackSubmitText(String locale, String feedbackSubmitText) {
            if (this.feedbackData.feedbackSubmitText == null) {
                this.feedbackData.feedbackSubmitText = new HashMap<>();
            }
            this.feedbackData.feedbackSubmitText.put(locale, feedbackSubmitText);
            this.feedbackData.flags |= 0x10000;
            return this;
        }

        public Builder setFeedbackText(String locale, String feedbackText) {
            if (this.feedbackData.feedbackText == null) {
                this.feedbackData.feedbackText = new HashMap<>();
            }
            this.feedbackData.feedbackText.put(locale, feedbackText);
            this.feedbackData.flags |= 0x1000;
            return this;
        }

        public Builder setFeedbackTextColor(int feedbackTextColor) {
            this.feedbackData.feedbackTextColor = feedbackTextColor;
            this.feedbackData.flags |= 0x2000;
            return this;
        }

        public Builder setHiddenSubtext(String locale, String hiddenSubtext) {
            if (this.feedbackData.hiddenSubtext == null) {
                this.feedbackData.hiddenSubtext = new HashMap<>();
            }
            this.feedbackData.hiddenSubtext.put(locale, hiddenSubtext);
            this.feedbackData.flags |= 0x10;
            return this;
        }

        public Builder setHiddenSubtextColor(int hiddenSubtextColor) {
            this.feedbackData.hiddenSubtextColor = hiddenSubtextColor;
            this.feedbackData.flags |= 0x20;
            return this;
        }

        public Builder setHiddenText(String locale, String hiddenText) {
            if (this.feedbackData.hiddenText == null) {
                this.feedbackData.hiddenText = new HashMap<>();
            }
            this.feedbackData.hiddenText.put(locale, hiddenText);
            this.feedbackData.flags |= 4;
            return this;
        }

        public Builder setHiddenTextColor(int hiddenTextColor) {
            this.feedbackData.hiddenTextColor = hiddenTextColor;
            this.feedbackData.flags |= 8;
            return this;
        }

        public Builder setHideIcon(AdImage hideIcon) {
            this.feedbackData.hideIcon = hideIcon;
            this.feedbackData.flags |= 0x80000;
            return this;
        }

        public Builder setHideText(String locale, String hideText) {
            if (this.feedbackData.hideText == null) {
                this.feedbackData.hideText = new HashMap<>();
            }
            this.feedbackData.hideText.put(locale, hideText);
            this.feedbackData.flags |= 0x100000;
            return this;
        }

        public Builder setSubmittedSubtext(String locale, String submittedSubtext) {
            if (this.feedbackData.submittedSubtext == null) {
                this.feedbackData.submittedSubtext = new HashMap<>();
            }
            this.feedbackData.submittedSubtext.put(locale, submittedSubtext);
            this.feedbackData.flags |= 0x200;
            return this;
        }

        public Builder setSubmittedSubtextColor(int submittedSubtextColor) {
            this.feedbackData.submittedSubtextColor = submittedSubtextColor;
            this.feedbackData.flags |= 0x400;
            return this;
        }

        public Builder setSubmittedText(String locale, String submittedText) {
            if (this.feedbackData.submittedText == null) {
                this.feedbackData.submittedText = new HashMap<>();
            }
            this.feedbackData.submittedText.put(locale, submittedText);
            this.feedbackData.flags |= 0x80;
            return this;
        }

        public Builder setSubmittedTextColor(int submittedTextColor) {
            this.feedbackData.submittedTextColor = submittedTextColor;
            this.feedbackData.flags |= 0x100;
            return this;
        }

        /**
         * Gives dest the object returned by FeedbackPolicyData.clone, so the built policy does not
         * hold the builder's own data instance. dest must be an AdFeedbackPolicy, normally the one
         * from create. If clone throws CloneNotSupportedException, dest keeps the data it already
         * had.
         */
        @Override
        public AdFeedbackPolicy buildUp(AdPolicy other) {
            AdFeedbackPolicy dest = (AdFeedbackPolicy) other;

            try {
                dest.feedbackData = feedbackData.clone();
            } catch (CloneNotSupportedException e) {
            }

            return dest;
        }

        @Override
        public AdFeedbackPolicy create() {
            return new AdFeedbackPolicy();
        }

        /**
         * Overlays the source builder onto this one. A field is copied only when its flag bit is
         * set in the source, so unset source fields never overwrite values here. A null source
         * returns this unchanged, and a source that is not an AdFeedbackPolicy.Builder makes the
         * cast throw ClassCastException.
         */
        @Override
        public Builder merge(final AdPolicy.Builder policy) {
            if (policy == null) {
                return this;
            }

            Builder src = (Builder) policy;
            FeedbackPolicyData srcData = src.feedbackData;
            if (srcData != null) {
                // Each bit test pairs one flag with the field its builder setter marks, for
                // example 8 with hiddenTextColor and 4 with hiddenText. A new field needs a
                // matching pair here as well as its own bit in the setter.
                if ((srcData.flags & 2) != 0) {
                    feedbackData.setEnabled(srcData.enabled);
                }
                if ((srcData.flags & 8) != 0) {
                    feedbackData.setHiddenTextColor(srcData.hiddenTextColor);
                }
                if ((srcData.flags & 4) != 0) {
                    feedbackData.setHiddenText(srcData.hiddenText);
                }
                if ((srcData.flags & 0x20) != 0) {
                    feedbackData.setHiddenSubtextColor(srcData.hiddenSubtextColor);
                }
                if ((srcData.flags & 0x10) != 0) {
                    feedbackData.setHiddenSubtext(srcData.hiddenSubtext);
                }
                if ((srcData.flags & 0x100) != 0) {
                    feedbackData.setSubmittedTextColor(srcData.submittedTextColor);
                }
                if ((srcData.flags & 0x80) != 0) {
                    feedbackData.setSubmittedText(srcData.submittedText);
                }
                if ((srcData.flags & 0x400) != 0) {
                    feedbackData.setSubmittedSubtextColor(srcData.submittedSubtextColor);
                }
                if ((srcData.flags & 0x200) != 0) {
                    feedbackData.setSubmittedSubtext(srcData.submittedSubtext);
                }
                if ((srcData.flags & 0x800) != 0) {
                    feedbackData.setFeedbackBackgroundColor(srcData.feedbackBackgroundColor);
                }
                if ((srcData.flags & 0x2000) != 0) {
                    feedbackData.setFeedbackTextColor(srcData.feedbackTextColor);
                }
                if ((srcData.flags & 0x1000) != 0) {
                    feedbackData.setFeedbackText(srcData.feedbackText);
                }
                if ((srcData.flags & 0x8000) != 0) {
                    feedbackData.setFeedbackOptionsColor(srcData.feedbackOptionsColor);
                }
                // Options are combined per locale rather than replaced as a whole. If this builder
                // holds "en" and "fr" and the source holds only "en", then "en" takes the source's
                // list and "fr" stays. The source lists are put in directly, not copied.
                if ((srcData.flags & 0x4000) != 0) {
                    Map<String, List<Pair<String, String>>> srcOptions = srcData.feedbackOptions;
                    if (feedbackData.feedbackOptions == null) {
                        feedbackData.feedbackOptions = new HashMap<>();
                    }
                    feedbackData.feedbackOptions.putAll(srcOptions);
                    // The flag is set here directly because options are written to the map rather
                    // than through a setter.
                    feedbackData.flags |= 0x4000;
                }
                if ((srcData.flags & 0x10000) != 0) {
                    feedbackData.setFeedbackSubmitText(srcData.feedbackSubmitText);
                }
                if ((srcData.flags & 0x40000) != 0) {
                    feedbackData.setFeedbackInfoTextColor(srcData.feedbackInfoTextColor);
                }
                if ((srcData.flags & 0x20000) != 0) {
                    feedbackData.setFeedbackInfoText(srcData.feedbackInfoText);
                }
                // The icons are copied as the source holds them, using the same flag bits their
                // builder setters set: 0x80000 for the hide icon and 0x40 for the feedback icon.
                if ((srcData.flags & 0x80000) != 0) {
                    feedbackData.setHideIcon(srcData.hideIcon);
                }
                if ((srcData.flags & 0x40) != 0) {
                    feedbackData.setFeedbackIcon(srcData.feedbackIcon);
                }
                // Checked last, but its bit 0x100000 is independent of all the others, so the
                // order of these checks does not change the result.
                if ((srcData.flags & 0x100000) != 0) {
                    feedbackData.setHideText(srcData.hideText);
                }
            }

            return this;
        }

    }
}
