/*
 * A dialog with a message, an optional title and one or two buttons, laid side by side or stacked.
 * getInstance puts the title, message and cancel flag into the arguments. The button style, button
 * texts and listener are set through setters, and onCreateView reads them only once, when it
 * builds the view. onCreate restores saved state first and then lets the arguments replace title,
 * message and cancel flag, while onSaveInstanceState keeps the style and texts. The listener is
 * not saved, so after re-creation it is null until set again and the buttons only dismiss.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.yahoo.mobile.client.android.newsabu.R;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * For wrapping any simple alert. There are three types available:
 * TYPE_ONE_BUTTON: show only one OK button
 * TYPE_TWO_BUTTON: show one OK button and one Cancel button
 * TYPE_TWO_BUTTON_VERTICAL: show the OK and Cancel buttons stacked vertically
 * Call setOnButtonClickListener to receive the button clicks.
 * <p/>
 * Default button type is TYPE_TWO_BUTTON
 */
public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Keys shared by the argument bundle and the saved-state bundle.
     */
    private static final String KEY_MSG = "key_msg";
    private static final String KEY_BUTTON_TYPE = "key_button_type";
    private static final String KEY_CANCELABLE = "key_cancelable";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_OK_TEXT = "key_ok_text";
    private static final String KEY_CANCEL_TEXT = "key_cancel_text";

    public static final int TYPE_ONE_BUTTON = 0;
    public static final int TYPE_TWO_BUTTON = 1;
    public static final int TYPE_TWO_BUTTON_VERTICAL = 2;

    private @Nullable String contentMsg;
    private @Nullable String titleText;
    /**
     * Kept unless setButtonStyle or saved state changes it.
     */
    private int buttonType = TYPE_TWO_BUTTON;
    private boolean cancelable = true;
    private OnButtonClickListener listener = null;

    private String okButtonText;
    private String cancelButtonText;

    private TextView tvTitle;
    private TextView tvContent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state holds the style and button texts. The title is not saved, so it comes back
        // only from the arguments below.
        if (savedInstanceState != null) {
            titleText = savedInstanceState.getString(KEY_TITLE);
            contentMsg = savedInstanceState.getString(KEY_MSG);
            buttonType = savedInstanceState.getInt(KEY_BUTTON_TYPE);
            cancelable = savedInstanceState.getBoolean(KEY_CANCELABLE);
            okButtonText = savedInstanceState.getString(KEY_OK_TEXT);
            cancelButtonText = savedInstanceState.getString(KEY_CANCEL_TEXT);
        }

        // Read after saved state, so the argument values win for these three fields. getInstance
        // always stores KEY_CANCELABLE; a missing key would read as false.
        Bundle arg = getArguments();
        if (arg != null) {
            titleText = arg.getString(KEY_TITLE);
            contentMsg = arg.getString(KEY_MSG);
            cancelable = arg.getBoolean(KEY_CANCELABLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        // Removes the window's own title bar so that the layout's title view is used instead.
        // requestFeature must run before the dialog's content is set.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if(!cancelable) {
            // Both the fragment flag and the dialog flags are set, so neither back press nor a
            // touch outside closes the dialog.
            setCancelable(false);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        return mDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters from the container are not applied to
        // the root view.
        View v = inflater.inflate(R.layout.fragment_alert_dialog, null);
        tvContent = (TextView)v.findViewById(R.id.content);
        tvContent.setText(contentMsg);
        tvTitle  = (TextView)v.findViewById(R.id.title);
        // A null or empty title leaves the title view with its layout visibility.
        if(!TextUtils.isEmpty(titleText)) {
            tvTitle.setText(titleText);
            tvTitle.setVisibility(View.VISIBLE);
        }
        View btnOK, btnCancel;
        // Only TYPE_TWO_BUTTON_VERTICAL uses the stacked group. Any other value, including one
        // outside the three types, uses the side-by-side group.
        if (buttonType == TYPE_TWO_BUTTON_VERTICAL) {
            btnOK = v.findViewById(R.id.btnOk_vertical);
            btnCancel = v.findViewById(R.id.btnCancel_vertical);
            v.findViewById(R.id.buttons).setVisibility(View.GONE);
            v.findViewById(R.id.buttons_vertical).setVisibility(View.VISIBLE);
        } else {
            btnOK = v.findViewById(R.id.btnOk);
            btnCancel = v.findViewById(R.id.btnCancel);
            v.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
            v.findViewById(R.id.buttons_vertical).setVisibility(View.GONE);
        }
        btnOK.setOnClickListener(this);
        // The cast needs the OK view to be a TextView; a null text keeps the layout's label.
        if(okButtonText != null) {
            ((TextView)btnOK).setText(okButtonText);
        }
        // Example: with TYPE_ONE_BUTTON the cancel view is hidden and gets no click listener; with
        // the default TYPE_TWO_BUTTON it is shown and wired.
        if(buttonType == TYPE_ONE_BUTTON) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setOnClickListener(this);
            btnCancel.setVisibility(View.VISIBLE);
            if(cancelButtonText != null) {
                ((TextView)btnCancel).setText(cancelButtonText);
            }
        }


        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_MSG, contentMsg);
        outState.putInt(KEY_BUTTON_TYPE, buttonType);
        outState.putBoolean(KEY_CANCELABLE, cancelable);
        outState.putString(KEY_OK_TEXT, okButtonText);
        outState.putString(KEY_CANCEL_TEXT, cancelButtonText);
    }

    private void handleClick(View v) {
        // Both orientations are handled alike, so the listener sees no difference between the
        // side-by-side and the stacked buttons.
        if (v.getId() == R.id.btnOk
            || v.getId() == R.id.btnOk_vertical) {
            if (listener != null) listener.onOKClick();
        } else if (v.getId() == R.id.btnCancel
            || v.getId() == R.id.btnCancel_vertical) {
            if (listener != null) listener.onCancelClick();
        }


        // Runs whether or not a listener is set. The state-loss variant does not fail when the
        // dialog closes after its state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Only the instrumented class itself runs the click hook; subclasses skip it.
        if ($_getClassId() != $_classId) {
            handleClick(v);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        handleClick(v);
    }

    /**
     * SOURCE retention keeps the type only for build-time checks; at run time it is a plain int.
     */
    @IntDef({
        TYPE_ONE_BUTTON,
        TYPE_TWO_BUTTON,
        TYPE_TWO_BUTTON_VERTICAL
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BUTTON_TYPE{}

    /**
     * Read only in onCreateView, so it must be set before the view is built.
     */
    public void setButtonStyle(@BUTTON_TYPE int buttonType) {
        this.buttonType = buttonType;
    }

    public void setCancelButtonText(String text) {
        this.cancelButtonText = text;
    }

    public void setOkButtonText(String text) {
        this.okButtonText = text;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {
        void onOKClick();
        void onCancelClick();
    }

    public static AlertDialogFragment getInstance(String message) {
        return getInstance(message, true);
    }

    public static AlertDialogFragment getInstance(String message, boolean cancelable) {
        return getInstance(null, message, cancelable);
    }

    /**
     * Example: getInstance("Saved") passes a null title, which is not stored, so the title view
     * stays as in the layout; cancelable is true.
     */
    public static AlertDialogFragment getInstance(String title, String message, boolean cancelable) {
        AlertDialogFragment mInstance = new AlertDialogFragment();
        Bundle arg = new Bundle();
        if(!TextUtils.isEmpty(title)) {
            arg.putString(KEY_TITLE, title);
        }
        arg.putString(KEY_MSG, message);
        arg.putBoolean(KEY_CANCELABLE, cancelable);
        mInstance.setArguments(arg);
        return mInstance;
    }
    public static long $_classId = 2499783254L;
    public long $_getClassId() {
        return $_classId;
    }

}
