/*
 * Roboto text view that uses an EmojiTextViewHelper for emoji rendering. init sets the helper's
 * transformation method once, and changes to all-caps and input filters also pass through the
 * helper.
 */
package com.yahoo.android.fonts;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.emoji.widget.EmojiTextViewHelper;

public class RobotoEmojiTextView extends RobotoTextView {
    public boolean initialized;
    public EmojiTextViewHelper emojiTextViewHelper;

    public RobotoEmojiTextView(Context context) {
        super(context);
        init();
    }

    public RobotoEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RobotoEmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    /**
     * Created on first use, so it exists even when an override runs before this class's fields are
     * set up.
     */
    private EmojiTextViewHelper getEmojiTextViewHelper() {
        if (emojiTextViewHelper == null) {
            emojiTextViewHelper = new EmojiTextViewHelper(this);
        }
        return emojiTextViewHelper;
    }
    public final void init() {
        if (initialized) return;
        initialized = true;

        getEmojiTextViewHelper().updateTransformationMethod();
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        // The superclass is updated first, and the helper then adjusts its own all-caps handling.
        getEmojiTextViewHelper().setAllCaps(allCaps);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // Filters go to the helper first, and the superclass stores the array the helper returns.
        super.setFilters(getEmojiTextViewHelper().getFilters(filters));
    }
}
