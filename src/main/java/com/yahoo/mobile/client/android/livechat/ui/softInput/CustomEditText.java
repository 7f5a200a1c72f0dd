/*
 * Edit text that lets a single outside listener take over key handling before the input method
 * sees the event, falling back to the default behaviour when no listener is set.
 */
package com.yahoo.mobile.client.android.livechat.ui.softInput;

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

  public CustomEditText(Context context, AttributeSet attr) {
    super(context, attr);
  }

  public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (imeKeyListener != null) {
      // The listener's result replaces the superclass call entirely, and returning true consumes
      // the event.
      return imeKeyListener.onKeyPreIme(this, keyCode, event);
    } else {
      return super.onKeyPreIme(keyCode, event);
    }
  }

  /**
   * Replaces any earlier listener; passing null restores the default handling.
   */
  public void setImeKeyListener(ImeKeyListener imeKeyListener) {
    this.imeKeyListener = imeKeyListener;
  }
}
