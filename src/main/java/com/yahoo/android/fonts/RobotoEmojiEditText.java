/*
 * Roboto edit text that routes input connections, key handling and an emoji count limit through an
 * EmojiEditTextHelper. Each constructor calls init, which reads maxEmojiCount from the XML
 * attributes and wraps the current key listener. Later listener and input-connection calls pass
 * through the same helper.
 */
package com.yahoo.android.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiEditTextHelper;

public class RobotoEmojiEditText extends RobotoEditText {
    public boolean initialized;
    public EmojiEditTextHelper emojiEditTextHelper;

    public RobotoEmojiEditText(Context context) {
        super(context);
        init(null, 0);
    }

    public RobotoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two-argument form looks up defaults from the theme's editTextStyle attribute.
        init(attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public RobotoEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @NonNull
    private EmojiEditTextHelper getEmojiEditTextHelper() {
        // Created on first use, so any overridden method reached before this class's fields are
        // set up, such as during the superclass constructor, still gets a helper.
        if (emojiEditTextHelper == null) {
            emojiEditTextHelper = new EmojiEditTextHelper(this);
        }
        return emojiEditTextHelper;
    }

    public final void init(@Nullable AttributeSet attrs, int defStyle) {
        // init is public, so the flag turns repeat calls into no-ops and keeps them from
        // re-reading attributes and resetting the limit.
        if (initialized) return;
        initialized = true;

        // With no attrs, or with attrs that lack the attribute, the limit is
        // Integer.MAX_VALUE.
        int maxEmojiCount = Integer.MAX_VALUE;
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    androidx.emoji.R.styleable.EmojiEditText, defStyle, 0);
            maxEmojiCount = typedArray.getInteger(androidx.emoji.R.styleable.EmojiEditText_maxEmojiCount, Integer.MAX_VALUE);
            // Recycled right after reading, as TypedArray requires.
            typedArray.recycle();
        }

        setMaxEmojiCount(maxEmojiCount);
        // Passes the current listener back through the overridden setKeyListener so that the
        // helper wraps it.
        setKeyListener(super.getKeyListener());
    }

    public int getMaxEmojiCount() {
        return getEmojiEditTextHelper().getMaxEmojiCount();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        // The helper wraps the connection the superclass created, after the superclass has filled
        // outAttrs.
        return getEmojiEditTextHelper().onCreateInputConnection(ic, outAttrs);
    }

    @Override
    public void setKeyListener(KeyListener keyListener) {
        super.setKeyListener(getEmojiEditTextHelper().getKeyListener(keyListener));
    }

    public void setMaxEmojiCount(@IntRange(from = 0) int maxEmojiCount) {
        getEmojiEditTextHelper().setMaxEmojiCount(maxEmojiCount);
    }
}
