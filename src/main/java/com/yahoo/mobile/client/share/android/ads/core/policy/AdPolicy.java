/*
 * Defines the abstract base for ad policies, static helpers that turn loosely typed values from
 * parsed JSON into ints, floats, colors, typeface styles, locale text maps and density-matched
 * images, and nested data holders for each policy area. Most helpers return 0 or null on bad input
 * instead of throwing. Each holder keeps public fields beside an int bit set (flags or mask), and
 * its setters, put methods and populate OR in a bit for every field they touch. The merge methods
 * copy only fields whose bit is set in the other instance, so an explicit value overrides and an
 * unset one leaves the existing value alone. Copying is split in two steps: Builder.build calls
 * create then buildUp, and clone calls createClone then buildUpClone, so subclasses supply the
 * empty instance and then fill it.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;

import com.flurry.android.impl.ads.internal.AdImageImpl;
import com.flurry.android.internal.AdImage;
import com.yahoo.mobile.client.share.android.ads.core.info.YMAdSDKVersion;
import com.yahoo.mobile.client.share.android.ads.core.util.LayoutUrlSecurityFilterUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every policy type; subclasses supply the two clone hooks below and their own Builder.
 */
public abstract class AdPolicy implements Cloneable
{
    
    /**
     * Subclasses implement create to make an empty policy of their type, buildUp to copy the
     * builder's settings into it, and merge to combine another builder's settings; build chains
     * the first two.
     */
    public static abstract class Builder
    {
        public Builder()
        {
        }
        
        public abstract AdPolicy create();
        
        /**
         * Receives the instance that create made and returns it filled, so build can return the
         * same object it passed in.
         */
        public abstract AdPolicy buildUp(AdPolicy policy);
        
        public abstract Builder merge(Builder builder);
        
        @SuppressWarnings("unchecked")
        public final <T extends AdPolicy> T build()
        {
            // create runs first, so buildUp always fills a fresh instance rather than one already
            // handed out. The caller names the policy type its builder makes.
            return (T) buildUp(create());
        }
        
    }
    
    /**
     * First clone step: returns an empty instance of the subclass's own type for buildUpClone to
     * fill.
     */
    public abstract AdPolicy createClone() throws CloneNotSupportedException;
    
    /**
     * Second clone step: copies this policy's state into the given instance and returns it; how
     * deep nested data is copied is up to the subclass.
     */
    public abstract AdPolicy buildUpClone(AdPolicy policy) throws CloneNotSupportedException;
    
    @Override
    public AdPolicy clone() throws CloneNotSupportedException
    {
        // Object.clone is not used here, so the copy has exactly the type and content the two
        // hooks give it.
        return buildUpClone(createClone());
    }
    
    /**
     * Only a boxed Integer converts; anything else fails the cast, the ClassCastException is
     * caught, and the result is 0, the same as for null. Example: Integer 7 gives 7, while Long 7L
     * or the String "7" gives 0.
     */
    public static int getInt(Object value)
    {
        int result=0;
        if (value!=null) {
            try
            {
                return ((Integer) value).intValue();
            } catch (RuntimeException e)
            {}
        }
        return result;
    }
    
    /**
     * Accepts only a Double, narrowed to float, or an Integer, widened; any other type, including
     * Long or a numeric String, falls through to 0f. Example: Double 1.5 gives 1.5f, Integer 3
     * gives 3.0f.
     */
    public static float getFloat(Object value)
    {
        float result=0f;
        if (value!=null){
            try
            {
                if (value instanceof Double)
                {
                    result=((Double) value).floatValue();
                    return result;
                }
                if (value instanceof Integer)
                {
                    result=((Integer) value).intValue();
                    return result;
                }
            } catch (RuntimeException e)
            {}
        }
        return result;
    }
    
    /**
     * Returns the text for the given locale, falling back to the "*" entry.
     */
    public static String getStringForLocale(Map<String,String> map,String locale)
    {
        // An empty or null locale returns null even when the map has a "*" entry. Example: with
        // {"en-US": "Hi", "*": "Hello"}, "en-US" gives "Hi", "fr" gives "Hello", and without the
        // "*" entry "fr" gives null. Keys must match exactly; no language-only fallback is tried.
        if ((TextUtils.isEmpty(locale)) || (map==null))
        {
            return null;
        }
        if (map.containsKey(locale))
        {
            return map.get(locale);
        }
        if (map.containsKey("*"))
        {
            return map.get("*");
        }
        return null;
    }
    
    /**
     * Copies each key of a JSONObject into a new HashMap of strings, skipping any key whose
     * getString throws. A value that is not a JSONObject, null included, returns null, and so does
     * an object that yields no entries, so callers need to test only for null.
     */
    public static Map<String,String> buildStringMap(Object value)
    {
        HashMap<String, String> result;
        if (!(value instanceof JSONObject))
        {
            result=null;
        } else {
            result=new HashMap<>();
            JSONObject json=(JSONObject) value;
            Iterator it=json.keys();
            while (it.hasNext()) {
                String key=(String)it.next();
                try {
                    String text=json.getString(key);
                    result.put(key, text);
                } catch (JSONException e) { }
            }
            if(result.isEmpty()) {
                result=null;
            }
        }
        return result;
    }
    
    /**
     * Maps an exact, case-sensitive style name to an int style: "bold" gives Typeface.BOLD,
     * "bold_italic" 3, "italic" 2 and "normal" 0. Null, non-String values and unknown names all
     * give 0, so they render like "normal".
     */
    public static int getStyle(Object value)
    {
        int style=0;
        if (value==null) {
            style=0;
        } else {
            if ("bold".equals(value)) {
                style=Typeface.BOLD;
            } else if("bold_italic".equals(value)) {
                style=3;
            } else if("normal".equals(value)) {
                style=0;
            } else if("italic".equals(value)) {
                style=2;
            }
        }
        return style;
    }
    
    /**
     * Reads an image whose URL is chosen by screen density from the entry under imageKey,
     * with optional width and height from the entry under sizeKey.
     */
    public static AdImage getAdImage(Map<String,Object> map,Context context,String imageKey,String sizeKey)
    {
        AdImage adImage=null;
        // Every failure in this block is caught below and leaves adImage null: a missing or
        // non-object image entry, a malformed URL, a size entry that is not a JSONObject, a
        // non-integer width or height, or a null map or context. Callers therefore see only two
        // outcomes, an image or null.
        try {
            if (map.containsKey(imageKey))
            {
                if (map.get(imageKey) instanceof JSONObject)
                {
                    JSONObject urls=(JSONObject) map.get(imageKey);
                    // The density name is tried as the key first and "default" second. Example: on
                    // a 320 dpi screen with {"xhdpi": u1, "default": u2} the URL is u1; with only
                    // {"default": u2} it is u2; with neither key no image is made. On an unlisted
                    // density both lookups use the same "default" key.
                    String devicePixelDensity=getDevicePixelDensity(context);
                    String urlString;
                    if (urls.has(devicePixelDensity))
                    {
                        urlString=urls.getString(devicePixelDensity);
                    }
                    else
                    {
                        urlString=null;
                    }
                    if (urlString == null && urls.has("default"))
                    {
                        urlString=urls.getString("default");
                    }
                    if (urlString != null)
                    {
                        URL url=new URL(urlString);
                        // -1 marks a dimension the size entry did not give; width and height are
                        // read separately, so one can be set while the other stays -1.
                        int width=-1;
                        int height=-1;
                        if (map.containsKey(sizeKey))
                        {
                            // The cast means a size entry of any other type throws
                            // ClassCastException, which discards the whole image, URL included,
                            // rather than only the size.
                            JSONObject size=(JSONObject) map.get(sizeKey);
                            if (size.has("width"))
                            {
                                width=size.getInt("width");
                            }
                            if (size.has("height"))
                            {
                                height=size.getInt("height");
                            }
                        }
                        // Reached only after the URL parsed and the optional sizes were read
                        // without error.
                        adImage=new AdImageImpl(url,width,height);
                    }
                }
            }
        } catch (MalformedURLException e) {
        } catch (JSONException e) {
        } catch (RuntimeException e) {
        }
        return adImage;
    }
    
    /**
     * Parses a String through Color.parseColor, e.g. "#FF0000" gives 0xFFFF0000. A null or
     * non-String value, or text that parseColor rejects with IllegalArgumentException, gives 0,
     * the same int as "#00000000", so a failed parse and an explicit transparent black look alike.
     */
    public static int getColor(Object value)
    {
        try
        {
            if ((value != null) && ((value instanceof String)))
            {
                return Color.parseColor((String)value);
            }
        } catch (RuntimeException e) {}
        return 0;
    }
    
    /**
     * Returns a name only for an exact densityDpi match in the switch; any other value returns
     * "default", which getAdImage also uses as its fallback key. Example: 480 gives "xxhdpi", 420
     * gives "default". The context must be non-null.
     */
    public static String getDevicePixelDensity(Context context)
    {
        switch (context.getResources().getDisplayMetrics().densityDpi)
        {
            case 120: 
                return "ldpi";
            case 160: 
                return "mdpi";
            case 240: 
                return "hdpi";
            case 320: 
                return "xhdpi";
            case 480: 
                return "xxhdpi";
            case 640: 
                return "xxxhdpi";
            case 213: 
                return "tv";
            case 400: 
                return "d400";
        }
        return "default";
    }
    
    /**
     * Holds four int layout values whose bits let code tell a value set through its setter from
     * one still at its default of 0.
     */
    public static final class CarouselUnitPolicyData
        implements Cloneable
    {
        // The carousel unit policy's fields; each setter sets its bit in flags.
        public int adMargin = 0;
        public int adOverlap = 0;

        public final void setAdMargin(int adMargin) {
            this.adMargin = adMargin;
            this.flags |= 0x2;
        }

        public final void setAdOverlap(int adOverlap) {
            this.adOverlap = adOverlap;
            this.flags |= 0x4;
        }

        /**
         * Starts at 0, meaning nothing set; setters only OR bits in and nothing here ever clears
         * them.
         */
        public int flags = 0;
        public int itemCount = 0;
        public int spacing = 0;
        
        /**
         * Object.clone copies every int field, flags included, so the copy keeps the record of
         * which values were set and shares nothing with the original.
         */
        public final CarouselUnitPolicyData clone() throws CloneNotSupportedException
        {
            return ((CarouselUnitPolicyData)super.clone());
        }
        
        public final void setItemCount(int itemCount)
        {
            this.itemCount = itemCount;
            this.flags = (0x2 | this.flags);
        }
        
        public final void setSpacing(int spacing)
        {
            this.spacing = spacing;
            this.flags = (0x4 | this.flags);
        }
    }
    
    /**
     * Call-to-action button colors, text size and icon URL, plus localized learn-more text. Bits
     * in flags: 0x2 learn-more color, 0x4 learn-more text, 0x8 button text size, 0x10, 0x20 and
     * 0x40 button text, background and border colors, 0x80 icon URL.
     */
    public static final class CPCRenderPolicyData
        implements Cloneable
    {
        public int ctaButtonBackgroundColor = 0;
        public int ctaButtonBorderColor = 0;
        public int ctaButtonTextColor = 0;
        /**
         * Stays 12 until set; merge takes another instance's size only when that instance has bit
         * 0x8.
         */
        public int ctaButtonTextSize = 12;
        public String c2cButtonIconUrl = "";
        public int flags = 0;
        public Map<String, String> learnMoreText = null;
        public int learnMoreTextColor = 0;
        
        public final CPCRenderPolicyData clone() throws CloneNotSupportedException
        {
            // Object.clone alone would leave both instances sharing one learnMoreText map; copying
            // it into a new HashMap keeps later puts or merges on the clone from changing the
            // original. The strings themselves are shared; they are immutable.
            CPCRenderPolicyData clone = ((CPCRenderPolicyData)super.clone());
            if (this.learnMoreText != null) {
                clone.learnMoreText = new HashMap(this.learnMoreText);
            }
            return clone;
        }
        
        /**
         * Applies other on top of this: a field is copied only when other's flags has its bit, and
         * the same bit is then set here, so the value also counts as set if this is later merged
         * into another instance. Learn-more text is combined key by key, not replaced. Example:
         * this holds {"en": "More"}, other holds {"fr": "Plus"} with bit 0x4, and the result holds
         * both. A null other changes nothing.
         */
        public final void merge(CPCRenderPolicyData other)
        {
            if (other == null) {
                return;
            }
            if ((0x4 & other.flags) != 0) {
                putAllLearnMoreText(other.learnMoreText);
            }
            if ((0x2 & other.flags) != 0) {
                setLearnMoreTextColor(other.learnMoreTextColor);
            }
            if ((0x8 & other.flags) != 0) {
                setCtaButtonTextSize(other.ctaButtonTextSize);
            }
            if ((0x10 & other.flags) != 0)
            {
                this.ctaButtonTextColor = other.ctaButtonTextColor;
                this.flags = (0x10 | this.flags);
            }
            if ((0x20 & other.flags) != 0)
            {
                this.ctaButtonBackgroundColor = other.ctaButtonBackgroundColor;
                this.flags = (0x20 | this.flags);
            }
            if ((0x40 & other.flags) != 0)
            {
                this.ctaButtonBorderColor = other.ctaButtonBorderColor;
                this.flags = (0x40 | this.flags);
            }
            if ((0x80 & other.flags) != 0)
            {
                this.c2cButtonIconUrl = other.c2cButtonIconUrl;
                this.flags = (0x80 | this.flags);
            }
        }
        
        /**
         * Creates the map on first use, then adds every entry, overwriting matching keys and
         * keeping the rest; bit 0x4 is set even when map is empty.
         */
        public final void putAllLearnMoreText(Map<String, String> map)
        {
            if (this.learnMoreText == null) {
                this.learnMoreText = new HashMap();
            }
            this.learnMoreText.putAll(map);
            this.flags = (0x4 | this.flags);
        }
        
        public final void setLearnMoreTextColor(int learnMoreTextColor)
        {
            this.learnMoreTextColor = learnMoreTextColor;
            this.flags = (0x2 | this.flags);
        }
        
        public final void setCtaButtonTextSize(int ctaButtonTextSize)
        {
            this.ctaButtonTextSize = ctaButtonTextSize;
            this.flags = (0x8 | this.flags);
        }
        
        /**
         * Reads the map produced from JSON key by key; only keys present change a field and set
         * its bit, so absent keys keep earlier values. Colors go through getColor, so a bad color
         * string stores 0 and still marks the field as set.
         */
        public final void populate(Map map)
        {
            if (map.containsKey("learnMoreText"))
            {
                // When the value is not a JSONObject or yields no entries, buildStringMap returns
                // null and neither the text map nor bit 0x4 changes.
                Map<String,String> textMap = AdPolicy.buildStringMap(map.get("learnMoreText"));
                if (textMap != null) {
                    putAllLearnMoreText(textMap);
                }
            }
            if (map.containsKey("learnMoreTextColor")) {
                setLearnMoreTextColor(AdPolicy.getColor(map.get("learnMoreTextColor")));
            }
            if (map.containsKey("ctaButtonTextSize")) {
                // The size must arrive as a String of digits, e.g. "14" gives 14; a number type
                // fails the cast, non-digit text throws NumberFormatException, and populate lets
                // either reach its caller.
                setCtaButtonTextSize(Integer.parseInt((String)map.get("ctaButtonTextSize")));
            }
            if (map.containsKey("ctaButtonTextColor"))
            {
                this.ctaButtonTextColor = AdPolicy.getColor(map.get("ctaButtonTextColor"));
                this.flags = (0x10 | this.flags);
            }
            if (map.containsKey("ctaButtonBackgroundColor"))
            {
                this.ctaButtonBackgroundColor = AdPolicy.getColor(map.get("ctaButtonBackgroundColor"));
                this.flags = (0x20 | this.flags);
            }
            if (map.containsKey("ctaButtonBorderColor"))
            {
                this.ctaButtonBorderColor = AdPolicy.getColor(map.get("ctaButtonBorderColor"));
                this.flags = (0x40 | this.flags);
            }
            if (map.containsKey("c2cButtonIconUrl"))
            {
                // Stored as given with no conversion; a value that is not a String throws
                // ClassCastException out of populate.
                this.c2cButtonIconUrl = ((String)map.get("c2cButtonIconUrl"));
                this.flags = (0x80 | this.flags);
            }
        }
        
        /**
         * Single-entry form of putAllLearnMoreText: adds or replaces one locale key and sets the
         * same bit 0x4.
         */
        public final void putLearnMoreText(String key, String value)
        {
            if (this.learnMoreText == null) {
                this.learnMoreText = new HashMap();
            }
            this.learnMoreText.put(key, value);
            this.flags = (0x4 | this.flags);
        }
    }
    
    /**
     * Two int settings, each with a setter that ORs a bit into flags; clone copies both values
     * along with the flags.
     */
    public static final class CPIInteractionPolicyData
        implements Cloneable
    {
        // The CPI interaction policy's field; its setter sets its bit in flags.
        public int showMarketTimeout = 0;

        public final void setShowMarketTimeout(int showMarketTimeout) {
            this.showMarketTimeout = showMarketTimeout;
            this.flags |= 0x2;
        }

        /**
         * Starts at 0, meaning nothing set; the setters never clear bits.
         */
        public int flags = 0;
        public int interactionType = 0;
        
        public final CPIInteractionPolicyData clone() throws CloneNotSupportedException
        {
            return ((CPIInteractionPolicyData)super.clone());
        }
        
        public final void setInteractionType(int interactionType)
        {
            this.interactionType = interactionType;
            this.flags = (0x2 | this.flags);
        }
    }
    
    /**
     * Text colors for app name, category, install and downloads text, localized install and
     * downloads text, and a rating threshold. Bits in flags: 0x2 install color, 0x4 install text,
     * 0x8 rating threshold, 0x10 downloads text, 0x20 downloads color, 0x40 app name color, 0x80
     * category color.
     */
    public static final class CPIRenderPolicyData
        implements Cloneable
    {
        public int appNameTextColor = 0;
        public int categoryTextColor = 0;
        public Map<String, String> downloadsText = null;
        public int downloadsTextColor = 0;
        public int flags = 0;
        public Map<String, String> installText = null;
        public int installTextColor = 0;
        public double minAppRatingVisibility = 0.0;
        
        public final CPIRenderPolicyData clone() throws CloneNotSupportedException
        {
            // Both text maps are copied into new HashMaps so that puts on the clone leave the
            // original's maps unchanged; every other field is a primitive or null-able map already
            // handled.
            CPIRenderPolicyData clone = ((CPIRenderPolicyData)super.clone());
            if (this.installText != null) {
                clone.installText = new HashMap(this.installText);
            }
            if (this.downloadsText != null) {
                clone.downloadsText = new HashMap(this.downloadsText);
            }
            return clone;
        }
        
        /**
         * Same rule as the other merges: a field is copied only when other has its bit, and the
         * bit is then set here too. Each bit maps to its own field, so the order of the checks
         * does not change the result. Example: other with flags 0x22 copies just the downloads and
         * install colors. Text maps are merged key by key.
         */
        public final void merge(CPIRenderPolicyData other)
        {
            if (other == null) {
                return;
            }
            if ((0x10 & other.flags) != 0) {
                putAllDownloadsText(other.downloadsText);
            }
            if ((0x20 & other.flags) != 0) {
                setDownloadsTextColor(other.downloadsTextColor);
            }
            if ((0x4 & other.flags) != 0) {
                putAllInstallText(other.installText);
            }
            if ((0x2 & other.flags) != 0) {
                setInstallTextColor(other.installTextColor);
            }
            if ((0x8 & other.flags) != 0) {
                setMinAppRatingVisibility(other.minAppRatingVisibility);
            }
            if ((0x40 & other.flags) != 0)
            {
                this.appNameTextColor = other.appNameTextColor;
                this.flags = (0x40 | this.flags);
            }
            if ((0x80 & other.flags) != 0)
            {
                this.categoryTextColor = other.categoryTextColor;
                this.flags = (0x80 | this.flags);
            }
        }
        
        /**
         * Creates the map on first use, then adds all entries, overwriting matching keys; sets bit
         * 0x10 even for an empty map.
         */
        public final void putAllDownloadsText(Map<String, String> map)
        {
            if (this.downloadsText == null) {
                this.downloadsText = new HashMap();
            }
            this.downloadsText.putAll(map);
            this.flags = (0x10 | this.flags);
        }
        
        public final void setDownloadsTextColor(int downloadsTextColor)
        {
            this.downloadsTextColor = downloadsTextColor;
            this.flags = (0x20 | this.flags);
        }
        
        public final void putAllInstallText(Map<String, String> map)
        {
            if (this.installText == null) {
                this.installText = new HashMap();
            }
            this.installText.putAll(map);
            this.flags = (0x4 | this.flags);
        }
        
        /**
         * Single-entry form of putAllInstallText, setting the same bit 0x4.
         */
        public final void putInstallText(String key, String value)
        {
            if (this.installText == null) {
                this.installText = new HashMap();
            }
            this.installText.put(key, value);
            this.flags = (0x4 | this.flags);
        }
        
        public final void setInstallTextColor(int installTextColor)
        {
            this.installTextColor = installTextColor;
            this.flags = (0x2 | this.flags);
        }
        
        public final void setMinAppRatingVisibility(double minAppRatingVisibility)
        {
            this.minAppRatingVisibility = minAppRatingVisibility;
            this.flags = (0x8 | this.flags);
        }
        
        /**
         * Same pattern as the other populate methods: only keys present change fields, each
         * through its setter or with its bit set directly. Text maps that buildStringMap turns
         * into null leave the field and its bit unchanged.
         */
        public final void populate(Map map)
        {
            if (map.containsKey("downloadsText"))
            {
                Map textMap = AdPolicy.buildStringMap(map.get("downloadsText"));
                if (textMap != null) {
                    putAllDownloadsText(textMap);
                }
            }
            if (map.containsKey("downloadsTextColor")) {
                setDownloadsTextColor(AdPolicy.getColor(map.get("downloadsTextColor")));
            }
            if (map.containsKey("appNameTextColor"))
            {
                this.appNameTextColor = AdPolicy.getColor(map.get("appNameTextColor"));
                this.flags = (0x40 | this.flags);
            }
            if (map.containsKey("categoryTextColor"))
            {
                this.categoryTextColor = AdPolicy.getColor(map.get("categoryTextColor"));
                this.flags = (0x80 | this.flags);
            }
            if (map.containsKey("installText"))
            {
                Map textMap = AdPolicy.buildStringMap(map.get("installText"));
                if (textMap != null) {
                    putAllInstallText(textMap);
                }
            }
            if (map.containsKey("installTextColor")) {
                setInstallTextColor(AdPolicy.getColor(map.get("installTextColor")));
            }
            if (map.containsKey("minAppRatingVisibility")) {
                // The value must be a boxed Double; an Integer value throws ClassCastException,
                // which populate does not catch.
                setMinAppRatingVisibility(((Double)map.get("minAppRatingVisibility")).doubleValue());
            }
            if (map.containsKey("downloadsTextColor")) {
                setDownloadsTextColor(AdPolicy.getColor(map.get("downloadsTextColor")));
            }
        }
        
        /**
         * Single-entry form of putAllDownloadsText, setting the same bit 0x10.
         */
        public final void putDownloadsText(String key, String value)
        {
            if (this.downloadsText == null) {
                this.downloadsText = new HashMap();
            }
            this.downloadsText.put(key, value);
            this.flags = (0x10 | this.flags);
        }
    }
    
    /**
     * Expandable settings, paging values and request header and param maps, each recorded by a bit
     * in flags. The text setters store a copy of the given map, while setHeaders and setParams
     * keep the caller's map itself, so later changes by the caller show through.
     */
    public static final class ExpandablePolicyData
        implements Cloneable
    {
        // The expandable render policy's fields; each setter sets its bit in flags.
        public int infoIconAreaWidth = 0;
        public int expandAnimDuration = 0;
        public Map<String, String> expandText = null;
        public Map<String, String> collapseText = null;
        public Map<String, String> playVideoText = null;

        public final void setInfoIconAreaWidth(int infoIconAreaWidth) {
            this.infoIconAreaWidth = infoIconAreaWidth;
            this.flags |= 0x1;
        }

        public final void setExpandAnimDuration(int expandAnimDuration) {
            this.expandAnimDuration = expandAnimDuration;
            this.flags |= 0x2;
        }

        public final void setExpandText(Map<String, String> expandText) {
            // A null argument clears the text yet still sets bit 0x4, so null counts as an
            // explicitly set value.
            this.expandText = expandText == null ? null : new HashMap<>(expandText);
            this.flags |= 0x4;
        }

        public final void setCollapseText(Map<String, String> collapseText) {
            // Same as setExpandText: null clears the field and still sets bit 0x8.
            this.collapseText = collapseText == null ? null : new HashMap<>(collapseText);
            this.flags |= 0x8;
        }

        public Map<String, String> extras = null;
        public int flags = 0;
        public Map<String, String> headers = null;
        public int pageCount = 0;
        public int pageSize = 0;
        public Map<String, String> params = null;
        
        /**
         * A shallow copy: the clone shares every map with the original, so putting into a map of
         * one is seen by the other.
         */
        public final ExpandablePolicyData clone() throws CloneNotSupportedException
        {
            return ((ExpandablePolicyData)super.clone());
        }
        
        public final void setPageSize(int pageSize)
        {
            this.pageSize = pageSize;
            this.flags = (0x1 | this.flags);
        }
        
        public final void setPageCount(int pageCount)
        {
            this.pageCount = pageCount;
            this.flags = (0x2 | this.flags);
        }
        
        /**
         * Keeps the reference given, not a copy.
         */
        public final void setHeaders(Map<String, String> headers)
        {
            this.headers = headers;
            this.flags = (0x4 | this.flags);
        }
        
        /**
         * Keeps the reference given, not a copy.
         */
        public final void setParams(Map<String, String> params)
        {
            this.params = params;
            this.flags = (0x8 | this.flags);
        }
    }
    
    /**
     * Feedback settings: an enable switch, icons, sizes, layout values and many localized text
     * maps, each recorded by a bit in flags. The putAll methods add into an existing map, creating
     * it first if needed; the text setters replace the field with a copy of the argument; the
     * image setters store the image given.
     */
    public static final class FeedbackPolicyData
        implements Cloneable
    {
        public Map<String, String> answers = null;
        public Map<String, List<Pair<String, String>>> choices = null;
        public AdImage closeIcon = null;
        public int columns = 0;
        public Map<String, String> descriptions = null;
        public boolean enabled = false;
        public Map<String, String> extras = null;
        public int flags = 0;
        public int gravity = 0;
        public int height = 0;
        public AdImage icon = null;
        public Map<String, String> labels = null;
        public int maxLength = 0;
        public Map<String, String> options = null;
        public int padding = 0;
        public int sizeLimit = 0;
        public Map<String, String> tags = null;
        public Map<String, String> textColors = null;
        public int textSize = 0;
        public Map<String, String> titles = null;
        public int width = 0;
        
        /**
         * super.clone copies references, so the clone shares every map, the choices and options
         * structures and every image with the original; a putAll through either instance changes
         * the map both see.
         */
        public final FeedbackPolicyData clone() throws CloneNotSupportedException
        {
            return ((FeedbackPolicyData)super.clone());
        }
        
        // The ad feedback policy's fields; each setter sets its bit in flags.
        public int feedbackBackgroundColor = 0;
        public int feedbackInfoTextColor = 0;
        public int feedbackOptionsColor = 0;
        public int feedbackTextColor = 0;
        public int hiddenSubtextColor = 0;
        public int hiddenTextColor = 0;
        public int submittedSubtextColor = 0;
        public int submittedTextColor = 0;
        public AdImage feedbackIcon = null;
        public AdImage hideIcon = null;
        public Map<String, String> feedbackInfoText = null;
        public Map<String, String> feedbackSubmitText = null;
        public Map<String, String> feedbackText = null;
        public Map<String, String> hiddenSubtext = null;
        public Map<String, String> hiddenText = null;
        public Map<String, String> hideText = null;
        public Map<String, String> submittedSubtext = null;
        public Map<String, String> submittedText = null;
        public Map<String, List<Pair<String, String>>> feedbackOptions = null;

        public final void setFeedbackBackgroundColor(int feedbackBackgroundColor) {
            this.feedbackBackgroundColor = feedbackBackgroundColor;
            this.flags |= 0x800;
        }

        public final void setFeedbackInfoTextColor(int feedbackInfoTextColor) {
            this.feedbackInfoTextColor = feedbackInfoTextColor;
            this.flags |= 0x40000;
        }

        public final void setFeedbackOptionsColor(int feedbackOptionsColor) {
            this.feedbackOptionsColor = feedbackOptionsColor;
            this.flags |= 0x8000;
        }

        public final void setFeedbackTextColor(int feedbackTextColor) {
            this.feedbackTextColor = feedbackTextColor;
            this.flags |= 0x2000;
        }

        public final void setHiddenSubtextColor(int hiddenSubtextColor) {
            this.hiddenSubtextColor = hiddenSubtextColor;
            this.flags |= 0x20;
        }

        public final void setHiddenTextColor(int hiddenTextColor) {
            this.hiddenTextColor = hiddenTextColor;
            this.flags |= 0x8;
        }

        public final void setSubmittedSubtextColor(int submittedSubtextColor) {
            this.submittedSubtextColor = submittedSubtextColor;
            this.flags |= 0x400;
        }

        public final void setSubmittedTextColor(int submittedTextColor) {
            this.submittedTextColor = submittedTextColor;
            this.flags |= 0x100;
        }

        public final void setFeedbackIcon(AdImage feedbackIcon) {
            this.feedbackIcon = feedbackIcon;
            this.flags |= 0x40;
        }

        public final void setHideIcon(AdImage hideIcon) {
            this.hideIcon = hideIcon;
            this.flags |= 0x80000;
        }

        public final void setFeedbackInfoText(Map<String, String> feedbackInfoText) {
            // A null argument clears the text but still sets bit 0x20000, making null an explicit
            // value; the same holds for each text setter below.
            this.feedbackInfoText = feedbackInfoText == null ? null : new HashMap<>(feedbackInfoText);
            this.flags |= 0x20000;
        }

        public final void setFeedbackSubmitText(Map<String, String> feedbackSubmitText) {
            this.feedbackSubmitText = feedbackSubmitText == null ? null : new HashMap<>(feedbackSubmitText);
            this.flags |= 0x10000;
        }

        public final void setFeedbackText(Map<String, String> feedbackText) {
            this.feedbackText = feedbackText == null ? null : new HashMap<>(feedbackText);
            this.flags |= 0x1000;
        }

        public final void setHiddenSubtext(Map<String, String> hiddenSubtext) {
            this.hiddenSubtext = hiddenSubtext == null ? null : new HashMap<>(hiddenSubtext);
            this.flags |= 0x10;
        }

        public final void setHiddenText(Map<String, String> hiddenText) {
            this.hiddenText = hiddenText == null ? null : new HashMap<>(hiddenText);
            this.flags |= 0x4;
        }

        public final void setHideText(Map<String, String> hideText) {
            this.hideText = hideText == null ? null : new HashMap<>(hideText);
            this.flags |= 0x100000;
        }

        public final void setSubmittedSubtext(Map<String, String> submittedSubtext) {
            this.submittedSubtext = submittedSubtext == null ? null : new HashMap<>(submittedSubtext);
            this.flags |= 0x200;
        }

        public final void setSubmittedText(Map<String, String> submittedText) {
            this.submittedText = submittedText == null ? null : new HashMap<>(submittedText);
            this.flags |= 0x80;
        }

        /**
         * enabled starts false, so a freshly made instance stays off until this setter or direct
         * assignment turns it on.
         */
        public final void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            this.flags = (0x2 | this.flags);
        }
        
        public final void setSizeLimit(int sizeLimit)
        {
            this.sizeLimit = sizeLimit;
            this.flags = (0x800 | this.flags);
        }
        
        public final void setIcon(AdImage icon)
        {
            this.icon = icon;
            this.flags = (0x40 | this.flags);
        }
        
        /**
         * Adds to labels rather than replacing it: keys in map overwrite, other keys stay. The bit
         * is set even for an empty map.
         */
        public final void putAllLabels(Map<String, String> map)
        {
            if (this.labels == null) {
                this.labels = new HashMap();
            }
            this.labels.putAll(map);
            this.flags = (0x4 | this.flags);
        }
        
        public final void setTextSize(int textSize)
        {
            this.textSize = textSize;
            this.flags = (0x20 | this.flags);
        }
        
        public final void putAllTextColors(Map<String, String> map)
        {
            if (this.textColors == null) {
                this.textColors = new HashMap();
            }
            this.textColors.putAll(map);
            this.flags = (0x10 | this.flags);
        }
        
        public final void setWidth(int width)
        {
            this.width = width;
            this.flags = (0x100 | this.flags);
        }
        
        public final void putAllTitles(Map<String, String> map)
        {
            if (this.titles == null) {
                this.titles = new HashMap();
            }
            this.titles.putAll(map);
            this.flags = (0x80 | this.flags);
        }
        
        public final void setHeight(int height)
        {
            this.height = height;
            this.flags = (0x400 | this.flags);
        }
        
        public final void putAllDescriptions(Map<String, String> map)
        {
            if (this.descriptions == null) {
                this.descriptions = new HashMap();
            }
            this.descriptions.putAll(map);
            this.flags = (0x200 | this.flags);
        }
        
        public final void setMaxLength(int maxLength)
        {
            this.maxLength = maxLength;
            this.flags = (0x8 | this.flags);
        }
        
        public final void putAllAnswers(Map<String, String> map)
        {
            if (this.answers == null) {
                this.answers = new HashMap();
            }
            this.answers.putAll(map);
            this.flags = (0x10000 | this.flags);
        }
        
        /**
         * Creates options on first use, then merges entries in, overwriting matching keys and
         * keeping the others.
         */
        public final void putAllOptions(Map<String, String> map)
        {
            if (this.options == null) {
                this.options = new HashMap();
            }
            this.options.putAll(map);
            this.flags = (0x20000 | this.flags);
        }
        
        public final void putAllExtras(Map<String, String> map)
        {
            if (this.extras == null) {
                this.extras = new HashMap();
            }
            this.extras.putAll(map);
            this.flags = (0x1000 | this.flags);
        }
        
        public final void putAllTags(Map<String, String> map)
        {
            if (this.tags == null) {
                this.tags = new HashMap();
            }
            this.tags.putAll(map);
            this.flags = (0x100000 | this.flags);
        }
        
        public final void setGravity(int gravity)
        {
            this.gravity = gravity;
            this.flags = (0x2000 | this.flags);
        }
        
        public final void setColumns(int columns)
        {
            this.columns = columns;
            this.flags = (0x40000 | this.flags);
        }
        
        public final void setPadding(int padding)
        {
            this.padding = padding;
            this.flags = (0x8000 | this.flags);
        }
        
        public final void setCloseIcon(AdImage closeIcon)
        {
            this.closeIcon = closeIcon;
            this.flags = (0x80000 | this.flags);
        }
    }
    
    /**
     * Render settings for one ad: layout values, images, link, click URL, extras, colors, sponsor
     * text, privacy URL, layout URL and video options. Two bit sets are kept: flags for the layout
     * and content setters, and mask for the color, icon, sponsor, privacy, layout URL and
     * split-view setters.
     */
    public static final class RenderPolicyData
        implements Cloneable
    {
        public Map<String, String> attributes = null;
        public URL clickUrl = null;
        /**
         * Defaults to true, unlike the feedback enabled field; no setter touches it.
         */
        public boolean enabled = true;
        public Map<String, String> extras = null;
        public int flags = 0;
        public boolean expanded = false;
        public AdImage icon = null;
        public AdRenderPolicy.TileAdIconGravity gravity = AdRenderPolicy.TileAdIconGravity.TOP_LEFT;
        public AdImage image = null;
        public int layoutType = 0;
        public Map<String, String> labels = null;
        public String linkLabel = null;
        public String linkUrl = null;
        public int margin = 0;
        public int orientation = 0;
        public int padding = 0;
        public int iconSize=0;
        // The ad render policy's fields; each has a bit in mask, which merge reads.
        public int mask = 0;
        public int backgroundColor = 0;
        public int titleTextColor = 0;
        public int descTextColor = 0;
        public int sponsorTextTextColor = 0;
        public int sponsorTextColor = 0;
        public Map<String, String> sponsorTextMap = null;
        public AdImage adIcon = null;
        public URL privacyPolicyUrl = null;
        public String layoutUrl = null;
        public String signature = null;
        public Map<String, String> videoReplayTextMap = null;
        public Map<String, String> videoErrorTextMap = null;
        public boolean videoSplitViewEnabled = false;
        public boolean tileAdIconVisible = false;
        public AdImage tileAdIcon = null;
        public AdRenderPolicy.TileAdIconGravity tileAdIconGravity = AdRenderPolicy.TileAdIconGravity.TOP_LEFT;

        public final void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            mask |= 0x2;
        }

        public final void setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            mask |= 0x4;
        }

        public final void setDescTextColor(int descTextColor) {
            this.descTextColor = descTextColor;
            mask |= 0x8;
        }

        public final void setSponsorTextTextColor(int sponsorTextTextColor) {
            this.sponsorTextTextColor = sponsorTextTextColor;
            mask |= 0x10;
        }

        public final void setSponsorTextColor(int sponsorTextColor) {
            this.sponsorTextColor = sponsorTextColor;
            mask |= 0x20;
        }

        public final void setPrivacyPolicyUrl(URL privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            mask |= 0x40;
        }

        public final void setAdIcon(AdImage adIcon) {
            this.adIcon = adIcon;
            mask |= 0x80;
        }

        /**
         * Adds or replaces one entry keyed by language, creating the map first if needed;
         * setSponsorTextMap instead replaces the whole map with a copy, and both set bit 0x100.
         */
        public final void setSponsorText(String language, String text) {
            if (sponsorTextMap == null) {
                sponsorTextMap = new HashMap<>();
            }
            sponsorTextMap.put(language, text);
            mask |= 0x100;
        }

        public final void setSponsorTextMap(Map<String, String> sponsorTextMap) {
            this.sponsorTextMap = sponsorTextMap == null ? null : new HashMap<>(sponsorTextMap);
            mask |= 0x100;
        }

        /**
         * URL and signature are stored as given and share one bit, so they are always set
         * together.
         */
        public final void setLayoutUrl(String layoutUrl, String signature) {
            this.layoutUrl = layoutUrl;
            this.signature = signature;
            mask |= 0x200;
        }

        public final void setVideoSplitViewEnabled(boolean enabled) {
            this.videoSplitViewEnabled = enabled;
            mask |= 0x1000;
        }
        
        /**
         * Checks that version lies between the minimum (minVersionArray) and the
         * maximum (maxVersionArray), both inclusive and given as three numbers each.
         */
        public final boolean isVersionInRange(YMAdSDKVersion version, JSONArray maxVersionArray, JSONArray minVersionArray)
        {
            // Both bounds must be arrays of exactly three entries; null or any other length
            // returns false without looking at version.
            if ((maxVersionArray == null) || (minVersionArray == null) || (maxVersionArray.length() != 3) || (minVersionArray.length() != 3)) {
                return false;
            }
            try
            {
                // getInt throws JSONException for an entry that is missing or not numeric, which
                // the catch turns into false. Example: min [1, 0, 0] and max [2, 0, 0] build
                // versions 1.0.0 and 2.0.0.
                YMAdSDKVersion minVersion = new YMAdSDKVersion(minVersionArray.getInt(0),minVersionArray.getInt(1),minVersionArray.getInt(2));
                YMAdSDKVersion maxVersion = new YMAdSDKVersion(maxVersionArray.getInt(0),maxVersionArray.getInt(1),maxVersionArray.getInt(2));
                // version must be non-null; a NullPointerException from compareTo is not a
                // JSONException, so it is not caught here.
                return (version.compareTo(minVersion) >= 0) && (version.compareTo(maxVersion) <= 0);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        
        public final RenderPolicyData clone() throws CloneNotSupportedException
        {
            // Only extras is copied into a new map; attributes, labels, the text maps, URLs and
            // images stay shared between the clone and the original.
            RenderPolicyData clone = ((RenderPolicyData)super.clone());
            if (this.extras != null) {
                clone.extras = new HashMap(this.extras);
            }
            return clone;
        }
        
        public final void setImage(AdImage image)
        {
            this.image = image;
            this.flags = (0x80 | this.flags);
        }
        
        public final void setOrientation(int orientation)
        {
            this.orientation = orientation;
            this.flags = (0x2 | this.flags);
        }
        
        public final void setLayoutType(int layoutType)
        {
            this.layoutType = layoutType;
            this.flags = (0x4 | this.flags);
        }
        
        public final void setIconSize(int iconSize)
        {
            this.iconSize = iconSize;
            this.flags = (0x8 | this.flags);
        }
        
        public final void setExpanded(boolean expanded)
        {
            this.expanded = expanded;
            this.flags = (0x1000 | this.flags);
        }
        
        /**
         * Sets the link only if the URL passes the security filter; otherwise clears the URL.
         */
        public final void setLink(Object url, Object label)
        {
            // The link is accepted only when url is a non-empty String, label is non-null and the
            // security filter returns true. Example: an empty string or an Integer url skips
            // straight to clearing linkUrl.
            if ((url != null) && (label != null) && (!url.equals("")) && ((url instanceof String)))
            {
                String urlString = (String)url;
                if (LayoutUrlSecurityFilterUtil.urlSecurityFilter(urlString))
                {
                    this.linkUrl = urlString;
                    // label must be a String; any other type throws ClassCastException here, after
                    // linkUrl has already been assigned.
                    this.linkLabel = (String)label;
                    this.flags = (0x200 | this.flags);
                    return;
                }
            }
            // On rejection only linkUrl is cleared; linkLabel and bit 0x200 keep whatever an
            // earlier accepted call left.
            this.linkUrl = null;
        }
        
        public final void setClickUrl(URL clickUrl)
        {
            this.clickUrl = clickUrl;
            this.flags = (0x40 | this.flags);
        }
        
        public final void setMargin(int margin)
        {
            this.margin = margin;
            this.flags = (0x20 | this.flags);
        }
        
        /**
         * Shares bit 0x100 and the extras map with putAllExtras; a single entry is added or
         * replaced, and the map is created on first use.
         */
        public final void putExtra(String key, String value)
        {
            if (this.extras == null) {
                this.extras = new HashMap();
            }
            this.extras.put(key, value);
            this.flags = (0x100 | this.flags);
        }
        
        public final void setPadding(int padding)
        {
            this.padding = padding;
            this.flags = (0x10 | this.flags);
        }
        
        /**
         * Adds all entries to extras, overwriting matching keys; sets bit 0x100 even for an empty
         * map.
         */
        public final void putAllExtras(Map<String, String> map)
        {
            if (this.extras == null) {
                this.extras = new HashMap();
            }
            this.extras.putAll(map);
            this.flags = (0x100 | this.flags);
        }
    }
    
    /**
     * Holds the minimum time between requests, with bit FLAG_MIN_TIME_BETWEEN_REQUESTS in mask
     * marking an explicitly set value.
     */
    public static final class SDKPolicyData
        implements Cloneable
    {
        public static final int FLAG_MIN_TIME_BETWEEN_REQUESTS = 1;
        public int mask = 0;
        /**
         * Starts at the AdSDKPolicy default, so an unpopulated instance still holds a usable
         * value, but with mask 0 a merge never copies it.
         */
        public long minTimeBetweenRequests = AdSDKPolicy.DEFAULT_MIN_TIME_BETWWEEN_REQUESTS;
        
        public final SDKPolicyData clone() throws CloneNotSupportedException
        {
            return ((SDKPolicyData)super.clone());
        }
        
        public final void merge(SDKPolicyData other)
        {
            if (other == null) {
                return;
            }
            // minTimeBetweenRequests is copied only when other set it explicitly through
            // setMinTimeBetweenRequests or a merge.
            if ((FLAG_MIN_TIME_BETWEEN_REQUESTS & other.mask) != 0) {
                setMinTimeBetweenRequests(other.minTimeBetweenRequests);
            }
        }
        
        /**
         * A null map or missing key leaves the value and mask alone. The value may be a Long or an
         * Integer, e.g. Integer 30000 is widened to 30000L; a Double or any other type fails the
         * Integer cast and throws ClassCastException.
         */
        public final void populate(Map<String, Object> map, Context context)
        {
            if ((map != null) && (map.containsKey("minTimeBetweenRequests")))
            {
                if (map.get("minTimeBetweenRequests") instanceof Long) {
                    setMinTimeBetweenRequests(((Long)map.get("minTimeBetweenRequests")).longValue());
                } else {
                    setMinTimeBetweenRequests(((Integer)map.get("minTimeBetweenRequests")).intValue());
                }
            }
        }
        
        public final void setMinTimeBetweenRequests(long minTimeBetweenRequests)
        {
            this.mask =(FLAG_MIN_TIME_BETWEEN_REQUESTS | this.mask);
            this.minTimeBetweenRequests = minTimeBetweenRequests;
        }
    }
    
    /**
     * Size and background color with their bits in separate sets: size in flags, background color
     * in mask, so code that checks one set does not see the other field.
     */
    public static final class UnitPolicyData
        implements Cloneable
    {
        // The unit policy's field; its setter sets its bit in mask.
        public int mask = 0;
        public int backgroundColor = 0;

        public final void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            this.mask |= 0x2;
        }

        public int flags = 0;
        public int size = 0;
        
        /**
         * Both bit sets and both values are primitives, so the copy is fully independent.
         */
        public final UnitPolicyData clone() throws CloneNotSupportedException
        {
            return ((UnitPolicyData)super.clone());
        }
        
        public final void setSize(int size)
        {
            this.size = size;
            this.flags = (0x2 | this.flags);
        }
    }
    
}
