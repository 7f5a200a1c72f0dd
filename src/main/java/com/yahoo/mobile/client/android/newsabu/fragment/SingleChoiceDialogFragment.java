/*
 * Shows a dialog with a single-choice radio list, an optional title and OK and/or Cancel buttons,
 * and reports the user's pick to a SingleChoiceListener tagged with a request id. Callers
 * configure an instance through the setters before it is shown. onCreateView builds one radio
 * button per choice, whose id equals its list position, then wires the buttons according to
 * buttonType. Clicks and immediate checks go through handleClick or onCheckedChanged, which notify
 * the listener and dismiss. Choices, title, button type and default index survive recreation
 * through the saved-instance bundle, while reqId lives in the fragment arguments.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;

import com.yahoo.mobile.client.android.newsabu.R;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialogFragment extends DialogFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "SingleChoiceDialogFragment";

    /**
     * These values pick the button layout in initButtonLayout; any value other than
     * TYPE_ONE_BUTTON or TYPE_CANCEL_BUTTON falls to the switch's default branch, which shows both
     * buttons.
     */
    public static final int TYPE_ONE_BUTTON = 0;
    public static final int TYPE_TWO_BUTTON = 1;
    public static final int TYPE_CANCEL_BUTTON = 2;

    /**
     * Kept only in source, this marker flags int fields and parameters that are meant to hold one
     * of the TYPE_ constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BUTTON_TYPE {
    }

    /**
     * KEY_REQ_ID is read from the fragment arguments; the other keys are used only in the
     * saved-instance bundle.
     */
    private static final String KEY_REQ_ID = "key_req_id";
    private static final String KEY_CHOICE_LIST = "key_choice_list";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_BUTTON_TYPE = "key_button_type";
    private static final String KEY_INDEX = "key_index";

    /**
     * Echoed back in every listener call so one host can tell several dialogs apart; it stays 0
     * when no arguments were set.
     */
    private int reqId;
    @Nullable
    private String title;
    @Nullable
    private List<String> choiceList;
    private int index = -1; //default selected by none

    @BUTTON_TYPE
    private int buttonType = TYPE_TWO_BUTTON; //0 = OK, 1 = OK & Cancel, 2 = Cancel (select on check)

    private SingleChoiceListener listener;

    private RadioGroup radioGroup;
    private TextView tvTitle;

    private boolean fixedScrollViewHeight = true; // false = scroll view wraps its content

    /**
     * Stores reqId in the arguments, which the framework keeps across recreation, so onCreate can
     * read it back each time.
     */
    public static SingleChoiceDialogFragment getInstance(int reqId) {
        final Bundle args = new Bundle();
        args.putInt(KEY_REQ_ID, reqId);

        SingleChoiceDialogFragment bottomSheetCaptionFragment = new SingleChoiceDialogFragment();
        bottomSheetCaptionFragment.setArguments(args);
        return bottomSheetCaptionFragment;
    }

    public static SingleChoiceDialogFragment getInstance() {
        return new SingleChoiceDialogFragment();
    }

    /**
     * Walks the list backwards and inserts each button at position 0, so the final order matches
     * the list: for ["A","B","C"], C is added, then B before it, then A, giving A, B, C with ids
     * 0, 1 and 2.
     */
    private void fillChoice() {
        if (choiceList == null) {
            return;
        }

        for (int i = choiceList.size() - 1; i >= 0; i--) {
            String choice = choiceList.get(i);
            RadioButton btn = new AppCompatRadioButton(new ContextThemeWrapper(getContext(), R.style.SingleChoice_RadioButton));
            btn.setClickable(true);
            btn.setText(choice);
            // Using the list position as the view id lets getCheckedRadioButtonId and
            // onCheckedChanged report the chosen index directly.
            btn.setId(i);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 20dp to pixels for the current screen density, giving the gap below each
            // button.
            int dp20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    20, getResources().getDisplayMetrics());
            params.setMargins(0, 0, 0, dp20);

            radioGroup.addView(btn, 0, params);
        }
    }

    /**
     * Shows, hides and wires the OK and Cancel buttons and places Cancel; must run after
     * radioGroup is assigned because every branch sets its check listener.
     */
    private void initButtonLayout(View parent) {
        View btnOk = parent.findViewById(R.id.btnOk);
        View btnCancel = parent.findViewById(R.id.btnCancel);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnCancel.getLayoutParams();
        switch (buttonType) {
            case TYPE_ONE_BUTTON: {
                btnOk.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);

                btnOk.setOnClickListener(this);
                btnCancel.setOnClickListener(null);
                radioGroup.setOnCheckedChangeListener(null);

                // With OK visible, Cancel sits to its left with no extra right margin.
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.btnOk);
                layoutParams.rightMargin = 0;
                break;
            }

            default: {
                btnOk.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);

                btnOk.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                radioGroup.setOnCheckedChangeListener(null);

                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.btnOk);
                layoutParams.rightMargin = 0;
                break;
            }

            case TYPE_CANCEL_BUTTON: {
                btnOk.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);

                btnOk.setOnClickListener(null);
                btnCancel.setOnClickListener(this);
                // Only in this mode does checking a choice report onSelected and close the dialog
                // at once.
                radioGroup.setOnCheckedChangeListener(this);

                // With OK gone, Cancel is pinned to the right edge, keeping the dialog's edge
                // margin.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = getResources()
                        .getDimensionPixelSize(R.dimen.dialog_action_margin_to_edge);
                break;
            }
        }
        btnCancel.setLayoutParams(layoutParams);
    }

    /**
     * Both buttons report the checked id, which is the choice index or -1 when nothing is checked,
     * and then dismiss the dialog.
     */
    private void handleClick(View view) {
        if (view.getId() == R.id.btnOk) {
            int index = radioGroup.getCheckedRadioButtonId();
            if (listener != null) {
                listener.onSelected(reqId, index);
            }
        } else if (view.getId() == R.id.btnCancel) {
            int index = radioGroup.getCheckedRadioButtonId();
            if (listener != null) {
                listener.onCanceled(reqId, index);
            }
        }
        // dismissAllowingStateLoss avoids an exception when the host's state has already been
        // saved.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listening parent fragment takes precedence over the activity; if neither implements
        // the interface, the listener set by setListener is kept.
        if (getParentFragment() instanceof SingleChoiceDialogFragment.SingleChoiceListener) {
            listener = (SingleChoiceDialogFragment.SingleChoiceListener) getParentFragment();
        } else if (getActivity() instanceof SingleChoiceDialogFragment.SingleChoiceListener) {
            listener = (SingleChoiceDialogFragment.SingleChoiceListener) getActivity();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (listener != null) {
            listener.onSelected(reqId, checkedId);
        }
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored values replace anything set through the setters, so a recreated dialog shows
        // the same choices and selection.
        if (savedInstanceState != null) {
            choiceList = savedInstanceState.getStringArrayList(KEY_CHOICE_LIST);
            title = savedInstanceState.getString(KEY_TITLE);
            buttonType = savedInstanceState.getInt(KEY_BUTTON_TYPE);
            index = savedInstanceState.getInt(KEY_INDEX);
        }

        Bundle args = getArguments();
        if (args != null) {
            reqId = args.getInt(KEY_REQ_ID, 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog's own title bar is removed because the layout carries its own title view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflating without a parent means the root's layout parameters come from the dialog
        // window.
        final View view = inflater.inflate(R.layout.fragment_single_choice, null);
        radioGroup = view.findViewById(R.id.rgSingleChoice);

        fillChoice();
        // Checking before initButtonLayout attaches onCheckedChanged keeps the default selection
        // from reporting and dismissing; check(-1) leaves nothing selected.
        radioGroup.check(index);

        // Let the scroll view wrap its content instead of keeping the layout's height
        if(!fixedScrollViewHeight) {
            View svScroll = view.findViewById(R.id.svScroll);
            ViewGroup.LayoutParams params = svScroll.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            svScroll.setLayoutParams(params);
        }

        initButtonLayout(view);

        tvTitle = (TextView) view.findViewById(R.id.title);
        // A null or empty title hides the title view entirely.
        if (title == null || title.isEmpty()) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.listener = null;
        // Detaching the check listener stops later changes to the discarded group from reaching
        // onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list is copied into an ArrayList because the bundle accepts only that type for
        // string lists.
        outState.putStringArrayList(KEY_CHOICE_LIST, choiceList != null ? new ArrayList<>(choiceList) : null);
        outState.putString(KEY_TITLE, title);
        outState.putInt(KEY_BUTTON_TYPE, buttonType);
        outState.putInt(KEY_INDEX, index);
    }

    /**
     * Interface to handle event when user click positive or negative button
     */
    public interface SingleChoiceListener {
        /**
         * Occurs when user click negative button (Cancel)
         *
         * @param requestId - request id in SingleChoiceDialogFragment instance
         */
        void onCanceled(int requestId, int buttonId);

        /**
         * Occurs when user click positive button (OK)
         *
         * @param requestId - request id in SingleChoiceDialogFragment instance
         */
        void onSelected(int requestId, int buttonId);
    }

    public void setTitle(String str) {
        title = str;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * Takes effect only when the view is next built, so call it before the dialog is shown;
     * setChoices and setDefaultSelected behave the same way.
     */
    public void setButtonStyle(@BUTTON_TYPE int buttonStyle) {
        this.buttonType = buttonStyle;
    }

    public void setChoices(List<String> choices) {
        choiceList = choices;
    }

    /**
     * Pass a position in the choice list, or -1 to select nothing.
     */
    public void setDefaultSelected(int index) {
        this.index = index;
    }

    /**
     * A null argument is ignored, leaving any existing listener in place.
     */
    public void setListener(SingleChoiceListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Set this to true in order to keep the scrollView's layout height
     * And set this to false if need scrollView to wrap height
     */
    public void setFixedScrollViewHeight(boolean fixedScrollViewHeight) {
        this.fixedScrollViewHeight = fixedScrollViewHeight;
    }

    /**
     * For this class the Embrace click hook runs before the shared click handling.
     */
    @Override
    public void onClick(View view) {
        // Subclasses with another class id skip the click hook
        if ($_getClassId() != $_classId) {
            handleClick(view);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        handleClick(view);
    }

    /**
     * onClick compares this value with $_getClassId to decide whether to run the click hook.
     */
    public static long $_classId = 70873338L;
    public long $_getClassId() {
        return $_classId;
    }
}
