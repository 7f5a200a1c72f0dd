package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.content.res.Resources;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;

/**
 * Custom SwitchPreference that renders its own toggle switch widget.
 */
public class FujifySwitchPreference extends SwitchPreference {

    private Switch switchWidget;
    /**
     * Own copy of the checked state, starting false. isChecked() returns this field instead of the
     * base class state.
     */
    private boolean isChecked = false;

    public FujifySwitchPreference(Context context) {
        super(context);
        init();
    }

    public FujifySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FujifySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Store the value of the switch in the preferences file.
        setPersistent(true);
        setWidgetLayoutResource(R.layout.fujify_switch_widget);
    }

    /**
     * Returns the stored checked state, which tracks the most recent value
     * of the toggle switch.
     */
    @Override
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Sets the internal value of the switch widget. Only updates the Switch widget
     * if it exists, so it is safe to call prior to rendering.
     */
    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
        if(switchWidget != null) {
            switchWidget.setChecked(checked);
        }
        // Writes to the preferences on every call, including the one made in each onBindView().
        persistBoolean(checked);
    }

    /**
     * Executed every time the Preference view is bound. This is where we
     * initialize and prepare the Switch object inside the fujify_switch_widget
     * layout with the proper initial value and listener.
     */
    @Override
    public void onBindView(View view) {
        // Looked up again on every bind because the bound view can change. Later setChecked()
        // calls update whichever switch was bound last.
        switchWidget = view.findViewById(R.id.fujify_switch_widget);

        // Swallow clicks on the row so only the switch changes the value.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        if (switchWidget != null) {
            // The stored value goes into the switch before the listener is set, so binding reports
            // no change the user never made.
            switchWidget.setOnCheckedChangeListener(null);
            switchWidget.setChecked(isChecked);
            switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                    // Save the current value.
                    setChecked(on);
                    // Fire the 'onChange' action for the switch to notify any parent components.
                    OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
                    if (listener != null) {
                        listener.onPreferenceChange(FujifySwitchPreference.this, on);
                    }
                }
            });
        }
        // Writes the stored value back to the preferences (the bound switch already holds it)
        // before the base class binds the rest of the row.
        setChecked(isChecked);
        super.onBindView(view);

        if(view instanceof ViewGroup){
            TextView summaryTv = findSummaryView((ViewGroup)view);
            if(summaryTv != null){
                Context context = view.getContext();
                // getDimensionPixelSize already returns pixels, so the size is set in PX to avoid
                // scaling it twice.
                summaryTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.fujify_settings_text_size_medium));
                summaryTv.setTextColor(ContextCompat.getColor(context, R.color.fujify_settings_text_medium));
            }
        }
    }

    /**
     * Sets the initial value of the preference and its widget.
     *
     * @param restorePersistedValue {@code true} to restore the persisted value;
     *     {@code false} to use the given <code>defaultValue</code>.
     * @param defaultValue The fallback value that we'd like to store.
     */
    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // With no stored value, the current field (false at first) is the fallback. When not
        // restoring, defaultValue must be a Boolean, because null fails on unboxing.
        setChecked(restorePersistedValue ? getPersistedBoolean(isChecked) : (Boolean)defaultValue);
    }

    private TextView findSummaryView(ViewGroup parent){
        // Finds the framework's summary TextView by name at runtime. getIdentifier returns 0 when
        // the id does not exist, and then null is returned.
        int summaryId = Resources.getSystem().getIdentifier("summary", "id", "android");
        if(summaryId != 0){
            View summaryView = parent.findViewById(summaryId);
            if(summaryView instanceof TextView){
                return (TextView)summaryView;
            }
        }
        return null;
    }
}
