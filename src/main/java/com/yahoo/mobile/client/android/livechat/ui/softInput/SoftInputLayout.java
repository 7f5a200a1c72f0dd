/*
 * Builds the chat input bar in code as one horizontal row and hands out its parts to
 * SoftInputController. Each constructor runs init, which adds the children in their on-screen
 * order: start slot, input container (edit text plus sticker button), send button, end slot. The
 * two slots stay hidden until a view is set, and the controller is made once and kept, tied to the
 * first activity and theme passed in.
 */
package com.yahoo.mobile.client.android.livechat.ui.softInput;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.livechat.R;

/**
 * The chat input bar: an optional start view (the check-in avatar), the edit text with the sticker
 * button, the send button and an optional end view (the shopping cart). {@link SoftInputController}
 * drives it.
 */
public class SoftInputLayout extends LinearLayout {

    private FrameLayout customStart;
    private FrameLayout customEnd;
    private LinearLayout inputContainer;
    private CustomEditText editText;
    private ImageView ivStickerControl;
    private TextView sendButton;
    /**
     * Made lazily by getController and kept for the life of this view.
     */
    private SoftInputController controller;

    public SoftInputLayout(Context context) {
        super(context);
        init(context);
    }

    public SoftInputLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoftInputLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final int padding = getResources().getDimensionPixelSize(R.dimen.softinput_padding);
        // One height serves the slots, the send button and the square sticker button, so the bar's
        // fixed-height parts line up.
        final int height = getResources().getDimensionPixelSize(R.dimen.softinput_edit_container_height);

        customStart = new FrameLayout(context);
        customStart.setVisibility(GONE);
        addView(customStart, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));

        inputContainer = new LinearLayout(context);
        inputContainer.setOrientation(HORIZONTAL);
        inputContainer.setGravity(Gravity.CENTER_VERTICAL);
        inputContainer.setPadding(padding, 0, padding, 0);
        editText = new CustomEditText(context);
        editText.setHint(R.string.livechat_input_hint);
        editText.setBackground(null);
        // The edit text grows with its text up to four lines, and beyond that it scrolls.
        editText.setMaxLines(4);
        // Zero width with weight 1 gives the edit text all the container width that the sticker
        // button leaves.
        inputContainer.addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ivStickerControl = new ImageView(context);
        ivStickerControl.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        inputContainer.addView(ivStickerControl, new LayoutParams(height, height));
        // Likewise, the container takes whatever width the bar's wrap-content slots and send
        // button leave.
        addView(inputContainer, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        sendButton = new TextView(context);
        sendButton.setText(R.string.livechat_send);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setPadding(padding, 0, padding, 0);
        // It starts disabled, and nothing in this class enables it.
        sendButton.setEnabled(false);
        addView(sendButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));

        customEnd = new FrameLayout(context);
        customEnd.setVisibility(GONE);
        addView(customEnd, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
    }

    /**
     * The controller of this bar, made on the first call; later calls return the same one.
     */
    public SoftInputController getController(@NonNull Activity activity, @NonNull SoftInputTheme theme) {
        // Once a controller exists, the activity and theme of later calls are ignored.
        if (controller == null) {
            controller = new SoftInputController(this, activity, theme);
        }
        return controller;
    }

    public void setCustomStartView(View view, int width, int height) {
        setCustom(customStart, view, width, height);
    }

    public void setCustomEndView(View view, int width, int height) {
        setCustom(customEnd, view, width, height);
    }

    private static void setCustom(FrameLayout slot, View view, int width, int height) {
        // Clearing first keeps at most one view in a slot, and a null view then just hides the
        // emptied slot.
        slot.removeAllViews();
        if (view == null) {
            slot.setVisibility(GONE);
            return;
        }
        // The view sits centred in the slot at the given size, in pixels or a LayoutParams
        // constant such as WRAP_CONTENT.
        slot.addView(view, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        slot.setVisibility(VISIBLE);
    }

    /**
     * @return the end view, or null when none is set.
     */
    @Nullable
    public View getCustomEnd() {
        // Returns the FrameLayout slot that wraps the end view, not the view itself.
        return customEnd.getChildCount() > 0 ? customEnd : null;
    }

    public View getInputContainer() {
        return inputContainer;
    }

    public CustomEditText getEditText() {
        return editText;
    }

    public ImageView getIvStickerControl() {
        return ivStickerControl;
    }

    public View getSendButton() {
        return sendButton;
    }
}
