/*
 * Immutable AutoValue description of a playback break: type, id, timing, size, active flag, break
 * items and custom info. Instances come from builder(), which pre-fills every primitive and an
 * empty item list, so build() succeeds with nothing else set. The ad-group and break-item methods
 * from the Break interface have no logic of their own; each passes this instance to
 * BreakAdGroupHelper.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Break;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakAdGroupHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@AutoValue
public abstract class SapiBreak implements Break {

    @Nullable
    public abstract String getBreakType();

    @Override
    @Nullable
    public abstract String getType();

    @Override
    @Nullable
    public abstract String getId();

    @Override
    public abstract float getStartOffset();

    @Override
    public abstract float getStartTime();

    @Override
    public abstract float getBackToLiveDuration();

    /**
     * Width and height are not part of the Break interface, and builder() sets both to 0.
     */
    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Defaults to false, so a break built without active(true) reports itself inactive.
     */
    @Override
    public abstract boolean getActive();

    @Override
    @Nullable
    public abstract List<SapiBreakItem> getBreakItems();

    @Override
    @Nullable
    public abstract Map<String, String> getCustomInfo();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder breakType(String breakType);

        public abstract Builder type(String type);

        public abstract Builder id(String id);

        public abstract Builder startOffset(float startTime);

        public abstract Builder startTime(float startTime);

        public abstract Builder backToLiveDuration(float backToLiveDuration);

        public abstract Builder width(int width);

        public abstract Builder height(int height);

        public abstract Builder active(boolean active);

        public abstract Builder breakItems(List<SapiBreakItem> breakItems);

        public abstract Builder customInfo(Map<String, String> customInfo);

        public abstract SapiBreak build();
    }

    /**
     * Each call creates a new empty ArrayList, so no two builders share one item list. The
     * nullable breakType, type, id and customInfo stay null unless set, and any setter called
     * after these defaults overrides them.
     */
    public static Builder builder() {
        return new $AutoValue_SapiBreak.Builder()
                .startOffset(0)
                .startTime(0)
                .backToLiveDuration(0)
                .width(0)
                .height(0)
                .active(false)
                .breakItems(new ArrayList<SapiBreakItem>());
    }

    @Override
    public boolean isAdGroupWatched() {
        return BreakAdGroupHelper.isAdGroupWatched(this);
    }

    @Override
    public boolean hasAdGroupKey() {
        return BreakAdGroupHelper.hasAdGroupKey(this);
    }

    @Override
    public String getAdGroupKey() {
        return BreakAdGroupHelper.getAdGroupKey(this);
    }

    @Override
    public void setAdGroupKey(String adGroupKey) {
        BreakAdGroupHelper.setAdGroupKey(this, adGroupKey);
    }

    @Override
    public boolean hasBreakItems() {
        return BreakAdGroupHelper.hasAnyBreakItems(this);
    }

    @Override
    public void addBreakItem(BreakItem breakItem) {
        BreakAdGroupHelper.addBreakItem(this, breakItem);
    }

    @Override
    public void removeBreakItem(BreakItem breakItem) {
        BreakAdGroupHelper.removeBreakItem(this, breakItem);
    }

    @Override
    public BreakItem firstBreakItemOrNull() {
        return BreakAdGroupHelper.getFirstBreakItem(this);
    }
}
