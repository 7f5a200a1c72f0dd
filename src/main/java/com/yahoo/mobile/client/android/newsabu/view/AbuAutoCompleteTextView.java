/*
 * Auto-complete field that filters on any input, including empty text, because enoughToFilter
 * always returns true. On construction it also tries to keep its drop-down shown by calling
 * setDropDownAlwaysVisible through reflection.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.lang.reflect.Method;

public class AbuAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    // Keep the drop down visible through a hidden API, looked up by reflection
    private void init() {
        try {
            // getMethod finds only public methods, inherited ones included; any lookup or invoke
            // failure is printed and the view works without it.
            Method method = getClass().getMethod("setDropDownAlwaysVisible", boolean.class);
            method.invoke(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AbuAutoCompleteTextView(Context context) {
        super(context);
        // Each constructor calls init after super, so the reflected call acts on a fully built
        // view.
        init();
    }

    public AbuAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbuAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
