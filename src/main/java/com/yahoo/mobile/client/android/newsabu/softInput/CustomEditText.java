package com.yahoo.mobile.client.android.newsabu.softInput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    public interface ImeKeyListener {
        boolean onKeyPreIme(EditText editText, int keyCode, KeyEvent event);
    }

    private ImeKeyListener imeKeyListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // When a listener is set, its return value replaces the default handling entirely and the
        // superclass is not consulted; setting the listener to null restores the default.
        if (imeKeyListener != null) {
            return imeKeyListener.onKeyPreIme(this, keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setImeKeyListener(final ImeKeyListener imeKeyListener) {
        this.imeKeyListener = imeKeyListener;
    }
}
